/*
 * Adapts a list of label strings to a single-choice RecyclerView list. Each row shows its string,
 * only the row at selectedIndex is drawn as selected, and a tap passes the row's string, wrapped
 * in an ItemHolder, to the adapter's listener. setSelectedIndex only stores the position, so
 * callers must refresh the adapter to redraw the rows.
 */
package com.dalvotix.client.active.funding.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;

import java.util.ArrayList;

public class ChoiceFundingTypeAdapter extends TempletRecyclerViewAdapter3 {
    /**
     * Position of the highlighted row; it starts at 0, so the first item is highlighted until
     * changed.
     */
    private int selectedIndex = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public ChoiceFundingTypeAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    public TempletBaseVH2 buildViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as the holder's PathInfo.
        return new VH(inflate2(R.layout.item_choice_funding_type, parent, false), this);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public class VH extends TempletBaseVH2<String> {
        private TextView titleView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored when no listener is set. The holder's data is read at click
                    // time, so a recycled holder reports the row it last bound.
                    if (ChoiceFundingTypeAdapter.this.listener != null) {
                        ItemHolder itemHolder = new ItemHolder();
                        itemHolder.setData(VH.this.data);
                        ChoiceFundingTypeAdapter.this.listener.itemCallBack(itemHolder);
                    }
                }
            });
        }
        @Override
        protected void bindView(int position) {
            // Both branches are needed because holders are recycled and would otherwise keep the
            // selected state of an earlier row.
            if (position == selectedIndex) {
                titleView.setSelected(true);
            } else {
                titleView.setSelected(false);
            }
            titleView.setText(data);
        }

        @Override
        protected void setupListeners() {

        }

    }
}
