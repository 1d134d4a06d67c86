/*
 * Lists extra privacy options as rows, each with a title and a label for the option's current
 * numeric value. Tapping a row passes its OtherPrivacyEntity to the listener given at
 * construction, which decides what to edit.
 */
package com.dalvotix.client.setting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.setting.entity.OtherPrivacyEntity;

import java.util.ArrayList;

public class OtherPrivacySettingAdapter extends TempletRecyclerViewAdapter3 {
    private OnPrivacyItemClickListener itemClickListener;

    public interface OnPrivacyItemClickListener {
        void onItemClick(OtherPrivacyEntity item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public OtherPrivacySettingAdapter(PathInfo pathInfo, ArrayList<OtherPrivacyEntity> list, OnPrivacyItemClickListener listener) {
        super(pathInfo, list);
        this.itemClickListener = listener;
    }

    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as the PathInfo argument, which compiles because this
        // adapter type is a PathInfo.
        return new VH(inflate2(R.layout.adapter_other_privacy, parent, false),this);
    }

    private class VH extends TempletBaseVH2<OtherPrivacyEntity> {
        private TextView titleView;
        private TextView valueView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View rootView) {
            titleView = (TextView) rootView.findViewById(R.id.titleTv);
            valueView = (TextView) rootView.findViewById(R.id.valueTv);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // With a null listener, rows ignore taps.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(data);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            titleView.setText(data.title);
            // Values 2, 1 and 0 map to three fixed labels. Any other value leaves the label empty,
            // so such a row shows only its title.
            String value = data.value == 2 ? "所有人" : data.value == 1 ? "好友" : data.value == 0 ? "仅自己" : "";
            valueView.setText(value);
        }
    }
}
