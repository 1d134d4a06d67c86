/*
 * Shows up to six plates as items with a picture, title, formatted post count and an optional
 * badge, and opens a plate's list screen on click. The adapter keeps a play page and play source,
 * and each click passes both on to that screen; they are null until set. The owner sets tabType,
 * which picks the tab index the opened screen receives. The adapter passes itself as the path
 * parent of each holder.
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
import com.dalvotix.client.model.SongPlaySource;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.business.CarePlateView;

import java.util.ArrayList;

public class PlateAdapter2 extends TempletRecyclerViewAdapter2 implements SongPlaySource {

    private int layoutMode = 1;
    private String tabType = "";
    private String playPage,
            playSource;

    public PlateAdapter2(PathInfo path, ArrayList datas) {
        super(path, datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setTabType(String type) {
        this.tabType = type;
    }

    @Override
    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        super.createHolder(parent, viewType);
        return new VH(inflater.inflate(R.layout.item_plate2, parent, false), this);
    }

    @Override
    public void setData(ArrayList datas) {
        // A list longer than six is copied into a new list of its first six entries; shorter and
        // null lists go to the base adapter unchanged.
        if (datas == null)
            super.setData(datas);
        else {
            if (datas.size() > 6) {
                ArrayList<Plate> plates = new ArrayList<>();
                for (int i = 0; i < 6; i++) {
                    plates.add((Plate) datas.get(i));
                }
                super.setData(plates);
            } else {
                super.setData(datas);
            }
        }
    }

    //泛型要根据返回的Data数据对像结构来定, 显示数据和点击事件一个VH管理
    public class VH extends TempletBaseVH2<Plate> {

        private FrescoDraweeView photoView;
        private ImageView tagView;
        private TextView nameView, popularityView;
        private CarePlateView careView;

        public VH(View convertView, PathInfo parent) {
            super(convertView, parent);
        }

        @Override
        protected void initViews(View convertView) {
            photoView = (FrescoDraweeView) convertView.findViewById(R.id.photo);
            tagView = (ImageView) convertView.findViewById(R.id.tag);
            nameView = (TextView) convertView.findViewById(R.id.name);
            popularityView = (TextView) convertView.findViewById(R.id.popularity_tv);
            careView = (CarePlateView) convertView.findViewById(R.id.care_tv);
            // Hidden once when the views are found; this holder never shows it again.
            careView.setVisibility(View.GONE);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tabType "-1" opens tab 0 and "-2" opens tab 1; any other value, including
                    // the default empty string, opens tab 2.
                    int tab;
                    if (TextUtils.equals(tabType, "-1"))
                        tab = 0;
                    else if (TextUtils.equals(tabType, "-2"))
                        tab = 1;
                    else
                        tab = 2;
                    // The holder itself is passed as the path source, and the plate id must parse
                    // as a decimal integer or parseInt throws.
                    ActivityUtils.toCmyInfoListActivity(itemView.getContext(), ((Plate) data).getTitle(), Integer.parseInt(((Plate) data).getId()), ((Plate) data).getImage(), tab, VH.this, getPlayPage(), getPlaySource());
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // An add entry gets no picture but still shows its title, count and badge like any
            // other entry.
            if (((Plate) data).isAdd()) {
                photoView.setVisibility(View.GONE);
            } else {
                photoView.setVisibility(View.VISIBLE);
                photoView.setImageURI(((Plate) data).getImage());
            }
            nameView.setText(((Plate) data).getTitle());
            popularityView.setText("贴数：" + ToolUtils.getFormatNumber(((Plate) data).getPost_cnt()));
            // fast_up comes first, so a plate with fast_up 1 and circle_apply_status 1 shows only
            // the fast-up icon.
            if (((Plate) data).getFast_up() == 1) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.fast_up_icon);
            } else if (((Plate) data).getCircle_apply_status() == 1) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.block_supported_icon);
            } else
                tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Stored on the adapter so every holder's click handler can pass the same values on.
     */
    @Override
    public String getPlaySource() {
        return playSource;
    }

    @Override
    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    @Override
    public String getPlayPage() {
        return playPage;
    }

    @Override
    public void setPlayPage(String playPage) {
        this.playPage = playPage;
    }
}
