/*
 * Shows preset top-up options in a grid, with two values per cell. The cell whose position equals
 * selectedPosition is highlighted. A tap records the position, reports it to an optional listener
 * and refreshes every cell so only one stays highlighted. An owner can also set the selection from
 * outside through setSelectedPosition.
 */
package com.dalvotix.client.myhome.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.myhome.entity.BePayBean;

import java.util.ArrayList;

public class BePayCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<BePayBean> payItems = new ArrayList<>();
    private int selectedPosition = 0;
    private OnItemSelectListener listener;

    /**
     * With null data the empty list is kept. Otherwise the caller's list object is used directly,
     * not copied.
     */
    public BePayCenterAdapter(ArrayList<BePayBean> data) {
        if (data != null) {
            payItems = data;
        }
    }

    /**
     * Accepts any int. A value that matches no position, such as 1000, leaves every cell
     * unselected.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CenterItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_be_pay_center_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CenterItemHolder) holder).bind(payItems.get(position), position);
    }

    @Override
    public int getItemCount() {
        return payItems.size();
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        public void onItemSelected(int position);
    }


    private class CenterItemHolder extends RecyclerView.ViewHolder {
        private TextView priceText;
        private TextView sourcePriceText;

        public CenterItemHolder(View itemView) {
            super(itemView);
            this.priceText = ((TextView) itemView.findViewById(R.id.jd_price_tv));
            this.sourcePriceText = ((TextView) itemView.findViewById(R.id.source_price_tv));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than captured at
                    // construction, so it stays correct after the holder is recycled.
                    selectedPosition = getAdapterPosition();
                    if (listener != null) {
                        listener.onItemSelected(selectedPosition);
                    }
                    // A full refresh is needed so the previously highlighted cell is rebound and
                    // cleared.
                    BePayCenterAdapter.this.notifyDataSetChanged();
                }
            });
        }

        public void bind(BePayBean item, int position) {
            this.sourcePriceText.setText(String.valueOf(item.getNewX()));
            this.priceText.setText(String.valueOf(item.getComments()));
            // The selected state is set on both the row and the source-price text in both
            // branches, so a recycled cell never keeps a stale highlight.
            if (selectedPosition == position) {
                itemView.setSelected(true);
                sourcePriceText.setSelected(true);
            } else {
                itemView.setSelected(false);
                sourcePriceText.setSelected(false);
            }
        }
    }
}
