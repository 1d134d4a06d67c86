/*
 * Fills each cloud-disk summary tile from a NearlestInfo.Item: background and icon from resource
 * ids, the works count and the item name. The holder finds its views in initViews, attaches a
 * debounced click in setupListeners and fills the views in bindView from its data field. A tap
 * posts a JumpWorksEvent carrying the item's type on the default EventBus and logs the item name.
 */
package com.dalvotix.client.myhome.adapter;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.analytics.UmsEventLogger;
import com.dalvotix.client.myhome.event.JumpWorksEvent;
import com.dalvotix.client.myhome.object.NearlestInfo;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 我 => 云盘
 * Desc: item_cloud_desk_info的item适配器
 */
public class CloudDiskItemAdapter extends TempletRecyclerViewAdapter3 {

    public CloudDiskItemAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        // All tiles share one layout; the adapter itself is passed as the holder's path info.
        return new CloudDiskItemAdapter.VH(inflate2(R.layout.item_cloud_desk_info_item, parent, false), this);
    }

    class VH extends TempletBaseVH2<NearlestInfo.Item> {


        private TextView countView;
        private TextView nameView;
        private ConstraintLayout layout;    // 父布局
        private ImageView iconView;

        public VH(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            layout = rootView.findViewById(R.id.layout);
            iconView = rootView.findViewById(R.id.icon);
            countView = rootView.findViewById(R.id.num);
            nameView = rootView.findViewById(R.id.name);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Nothing is posted if the holder has no item yet.
                    if (null == data) return;
                    // The item type travels on the event, so a subscriber decides which works list
                    // to open.
                    EventBus.getDefault().post(new JumpWorksEvent(data.getType()));
                    UmsEventLogger.reportClick20175((data.getItemName()));
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Background and icon are both resource ids supplied by the item.
            layout.setBackgroundResource(data.getBackgroundRes());
            iconView.setImageResource(data.getIconRes());

            // Converted to text so a numeric count is not taken as a string resource id by
            // setText.
            countView.setText(String.valueOf(data.getWorksCount()));
            nameView.setText(data.getItemName());
        }
    }
}
