/*
 * Lists circles in a RecyclerView behind a fixed first entry that opens HOFActivity, and marks
 * circles that changed since the user last opened them. Position 0 gets view type 1 and a FirstVH
 * with no data, so getItemCount and getItem shift the data list by one. VH shows each circle's
 * image, title and attend tag. It also compares the circle's update time against a per-user map of
 * last-seen times that is read from a file cache. Opening a circle records its current update time
 * and writes the whole map back to the cache.
 */
package com.dalvotix.client.interaction.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.active.HOFActivity;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.interaction.DynamicUmsReporter;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

public class TopAllCircleAdapter extends TempletRecyclerViewAdapter3{

    /**
     * The cache file name ends with the current user id, so each user keeps a separate map. It is
     * read once, when the adapter is built, and a null result is treated as having no recorded
     * times.
     */
    private JavaObjectFileUtil<HashMap<String,Long>> refreshTimeCache = new JavaObjectFileUtil<>(MyApplication.getContext(),"fcous_circle_refresh_time"+UserApi.getUserId());
    private HashMap<String, Long> refreshTimes = refreshTimeCache.getObject();


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
    }

    public TopAllCircleAdapter(PathInfo path, ArrayList list) {
            super(path, list);
    }

        /**
         * View type 1 occurs only at position 0, so there is exactly one FirstVH row and every
         * other row is a VH.
         */
        public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
            if (viewType != 1)
                return new VH(inflate2(R.layout.adapter_supc_top_circle_item, parent, false), this);
            else
                return new FirstVH(inflate2(R.layout.adapter_supc_top_circle_item_first, parent, false), this);
    }

    @Override
    public int getItemCount() {
        // One extra row for the fixed entry, so an empty data list still shows it.
        return super.getItemCount() + 1;
    }

    // 第一项是名人堂入口，数据下标后移一位
    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        }
        // Row n reads data item n-1, so row 1 shows the first circle.
        return super.getItem(position-1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position==0) {
            return 1;
        }
        return 0;
    }

    public class VH extends TempletBaseVH2<CmyInfoListDetailEntity> {
            private View redDot;
            private FrescoDraweeView photoView;
        private TextView nameView;
        private TextView tagView;

        public VH(View itemView, PathInfo path) {
                super(itemView, path);
            }
            @Override
            protected void initViews(View view) {
                photoView= (FrescoDraweeView) view.findViewById(R.id.photo);
                nameView = (TextView) view.findViewById(R.id.name);
                redDot = view.findViewById(R.id.red_dot);
                tagView = (TextView) view.findViewById(R.id.tag);
            }

            @Override
            protected void setupListeners() {
                itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        DynamicUmsReporter.reportQzTypeClick("关注",data.getId());
                        // The circle id is parsed as an int here, so a non-numeric id makes
                        // Integer.parseInt throw before the dot is cleared or the time is saved.
                        ActivityUtils.toCmyInfoListActivity(VH.this,data.getTitle(),Integer.parseInt(data.getId()),data.getImage(),-1);
                        // Hides the dot at once and records the update time just seen. After the
                        // save, bindView keeps the dot hidden until the circle's update time grows
                        // again.
                        redDot.setVisibility(View.GONE);
                        if (refreshTimes == null) {
                            // Created on first use when the cache held nothing.
                            refreshTimes = new HashMap<>();
                        }
                        refreshTimes.put(data.getId(),data.getUpdate_time());
                        refreshTimeCache.saveObject(refreshTimes);
                    }
                });
            }

            @Override
            protected void bindView(int position) {
                photoView.setImageURI(data.getImage());
               nameView.setText(data.getTitle());
                // The tag shows only when is_attend is exactly 1.
                if (data.getIs_attend() == 1) {
                    tagView.setVisibility(View.VISIBLE);
                } else {
                    tagView.setVisibility(View.GONE);
                }
                // The dot appears only for circles already in the map whose stored time is older.
                // A stored 100 with an update time of 150 shows it, while a circle never opened,
                // or a missing map, shows no dot.
                if (refreshTimes != null && refreshTimes.get(data.getId()) != null ) {
                    if ( refreshTimes.get(data.getId())<data.getUpdate_time()){
                        redDot.setVisibility(View.VISIBLE);
                    } else {
                        redDot.setVisibility(View.GONE);
                    }
                } else {
                    redDot.setVisibility(View.GONE);
                }
            }
        }

    public class FirstVH extends TempletBaseVH2 {
        private FrescoDraweeView photoView;
        public FirstVH(View itemView, PathInfo path) {
            super(itemView, path);
        }

        @Override
        protected void initViews(View view) {
            photoView = (FrescoDraweeView) view.findViewById(R.id.photo);
            photoView.setImageResId(R.drawable.bg_circle_fcous_all);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Opens HOFActivity with fixed extras (big_id "4", a fixed title and an empty
                    // userid), then reports the click.
                    Intent intent = new Intent(getContext(), HOFActivity.class);
                    intent.putExtra("big_id", "4");
                    intent.putExtra("title", "名人堂");
                    intent.putExtra("userid", "");
                    startActivity(intent);
                    DynamicUmsReporter.reportClick20125();
                }
            });
        }

        /**
         * Nothing to bind per position, since the image is set once in initViews.
         */
        @Override
        protected void bindView(int position) {

        }
    }
}
