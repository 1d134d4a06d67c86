/*
 * Lists community plates in a RecyclerView, capping the shown data at six entries and binding each
 * one into an inner holder that shows image, title, post count and one status badge. The adapter
 * keeps a tab id that the holders read on click to choose a numeric argument for opening the
 * plate's info list, so setTabId should be called before items are tapped. onCreateViewHolder
 * routes through createHolder, so every view type yields the same holder.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.ums.events.PageEvents;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.business.CarePlateView;

import java.util.ArrayList;

public class PlateAdapter3 extends TempletRecyclerViewAdapter2 {



    public PlateAdapter3(PathInfo iPath, ArrayList n) {
        super(iPath, n);
    }

    private int viewMode = 1;
    /**
     * Defaults to empty, which the click handler maps to its last case, 2.
     */
    private String tabId = "";

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    @Override
    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        // The return value of super.createHolder is not used; the holder built here is always a VH
        // from item_plate3, with this adapter passed as its PathInfo.
        super.createHolder(parent, viewType);
        return new VH(inflater.inflate(R.layout.item_plate3, parent, false), PlateAdapter3.this);
    }

    // Shows at most the first six plates
    @Override
    public void setData(ArrayList n) {
        // Null is forwarded unchanged. For a nine-item list, items 0 to 5 are copied into a new
        // list and the caller's list is not changed; lists of six or fewer are passed through as
        // they are.
        if(n==null) {
            super.setData(n);
            return;
        }
        if(n.size() > 6) {
            ArrayList temp = new ArrayList();
            for(int i=0;i<6;i++){
                temp.add(n.get(i));
            }
            super.setData(temp);
        } else {
            super.setData(n);
        }
    }

    public class VH extends TempletBaseVH2<Plate> {

        private FrescoDraweeView photo;
        private ImageView tagView;

        private TextView nameView;
        private TextView popularityView;
        private CarePlateView careView;

        public VH(View itemView, PathInfo iPath) {
            super(itemView, iPath);
        }

        @Override
        protected void initViews(View itemView) {
            this.photo = itemView.findViewById(R.id.photo);
            this.tagView = itemView.findViewById(R.id.tag);
            this.nameView = itemView.findViewById(R.id.name);
            this.popularityView = itemView.findViewById(R.id.popularity_tv);
            this.careView = itemView.findViewById(R.id.care_tv);
            this.careView.setVisibility(View.GONE);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the tab id to the index argument: "-1" gives 0, "-2" gives 1, and any
                    // other id, including the empty default, gives 2.
                    int id = TextUtils.equals(PlateAdapter3.this.tabId,"-1")?0:TextUtils.equals(PlateAdapter3.this.tabId,"-2")?1:2;
                    //参数topicid
                    PageEvents.reportClick1057(data.getId());
                    // The plate id must be a numeric string, since Integer.parseInt throws
                    // NumberFormatException otherwise.
                    ActivityUtils.toCmyInfoListActivity(itemView.getContext(), data.getTitle(), Integer.parseInt(data.getId()), data.getImage(),id,VH.this,"发现页","首页热圈推荐");
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Placeholder entries hide the photo instead of loading an image.
            if (data.isAdd()) {
                photo.setVisibility(View.GONE);
            } else {
                photo.setVisibility(View.VISIBLE);
                photo.setImageURI(data.getImage());
            }
            nameView.setText(data.getTitle());
            popularityView.setText("贴数："+ToolUtils.getFormatNumber(data.getPost_cnt()));
            // A fast-up value of 1 takes priority over a circle apply status of 1; with neither
            // set, the badge is hidden so a recycled row does not keep an earlier badge.
            if (data.getFast_up() == 1) {
                tagView.setVisibility(View.VISIBLE);

                tagView.setImageResource(R.drawable.fast_up_icon);
            } else if (data.getCircle_apply_status() == 1) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.block_supported_icon);
            } else {
                tagView.setVisibility(View.GONE);
            }


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup,viewType);
    }

}
