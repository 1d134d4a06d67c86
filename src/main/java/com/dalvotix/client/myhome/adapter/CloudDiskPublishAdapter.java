/*
 * Shows cloud-disk publish groups, each a titled row holding its own vertical list of works. Each
 * holder builds one nested CloudDiskPublishWroksAdapter when its views are created and on every
 * bind replaces that adapter's data with the group's works, or with an empty list. The title is
 * built from the group's type code, and a user set on this adapter is forwarded to the nested
 * adapter at bind time.
 */
package com.dalvotix.client.myhome.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.object.NearlestWorks;

import java.util.ArrayList;

/**
 * 我 => 我的云盘
 * Desc: 云盘发布作品列表适配器
 */
public class CloudDiskPublishAdapter extends TempletRecyclerViewAdapter3 {

    private RecyclerView.RecycledViewPool viewPool;
    private User user;

    public CloudDiskPublishAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        return new CloudDiskPublishAdapter.VH(inflate2(R.layout.item_cloud_desk_nearlest_publish, parent, false), this);
    }

    public void setViewPool(RecyclerView.RecycledViewPool viewPool) {
        this.viewPool = viewPool;
    }

    /**
     * Only passed on to nested adapters during bind, so set it before rows are bound for it to
     * appear.
     */
    public void setUser(User user) {
        this.user = user;
    }

    class VH extends TempletBaseVH2<NearlestWorks.Publish> {

        private RecyclerView recyclerView;
        private TextView titleView;
        private CloudDiskPublishWroksAdapter worksAdapter;

        public VH(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            recyclerView = rootView.findViewById(R.id.rv);
            titleView = rootView.findViewById(R.id.title);

            // Each row owns its nested adapter for its whole life; binding only swaps that
            // adapter's data.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            worksAdapter = new CloudDiskPublishWroksAdapter(this, null);
            recyclerView.setAdapter(worksAdapter);
        }

        @Override
        protected void setupListeners() {
        }

        @Override
        protected void bindView(int position) {
            // The type code becomes the title suffix, so type 4 gives 发布Vlog and an unknown code
            // gives 发布作品.
            titleView.setText(String.format("发布%s", getTypeName(data.getType())));
            // Null or empty works clear the nested adapter so nothing from its last bind remains.
            if (null != data.getWorks() && !data.getWorks().isEmpty()) {
                worksAdapter.setData(data.getWorks());
                // A null user leaves whatever user the nested adapter already had.
                if (null != user){
                    worksAdapter.setUser(user);
                }
                worksAdapter.notifyDataSetChanged();
            } else {
                worksAdapter.setData(new ArrayList<>());
                worksAdapter.notifyDataSetChanged();
            }
        }

        private String getTypeName(int type) {
            // Codes 1, 2 and 3 all map to the song label; every code outside 1 to 6 falls back to
            // the generic works label.
            switch (type) {
                case 1:
                case 2:
                case 3:
                    return "歌曲";

                case 4:
                    return "Vlog";

                case 5:
                    return "视频";

                case 6:
                    return "专辑";

                default:
                    return "作品";

            }
        }

    }
}
