/*
 * Lists payment options as rows that each show two values, and keeps one row marked as selected.
 * The selected index lives in the adapter. A row tap or setSelectedIndex changes it and redraws
 * every row. bind then compares each row's position with it to set the selected state. Only a tap
 * reports the new index to the listener.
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

public class BePayItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<BePayBean> payItems = new ArrayList<>();
    /**
     * Starts at 0, so the first row shows as selected before any tap.
     */
    private int selectedIndex = 0;

    /**
     * A null list keeps the empty default; otherwise the caller's list is used by reference.
     */
    public BePayItemAdapter(ArrayList<BePayBean> payItems) {
        if (payItems != null)
            this.payItems = payItems;
    }

    /**
     * Redraws all rows but does not call the listener, unlike a tap.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BePayItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_be_pay_center_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BePayItemHolder pHolder = (BePayItemHolder) holder;
        pHolder.bind(payItems.get(position), position);
    }

    @Override
    public int getItemCount() {
        return payItems.size();
    }

    private OnItemSelectedListener listener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex);
    }

    private class BePayItemHolder extends RecyclerView.ViewHolder {
        private TextView jdPriceText;
        private TextView sourcePriceText;

        public BePayItemHolder(View view) {
            super(view);
            jdPriceText = view.findViewById(R.id.jd_price_tv);
            sourcePriceText = view.findViewById(R.id.source_price_tv);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current place in the adapter, which stays
                    // right after the holder is recycled for another row.
                    selectedIndex = getAdapterPosition();
                    if (listener != null)
                        listener.onItemSelected(selectedIndex);
                    // A full refresh is needed so that the previously selected row clears its
                    // state too.
                    notifyDataSetChanged();
                }
            });
        }

        public void bind(BePayBean bePayBean, int position) {
            sourcePriceText.setText(String.valueOf(bePayBean.getNewX()));
            jdPriceText.setText(String.valueOf(bePayBean.getComments()));
            // Both the row and the source-price text take the selected state, so selectors on
            // either one can style the chosen option.
            if (selectedIndex == position) {
                itemView.setSelected(true);
                sourcePriceText.setSelected(true);
            } else {
                itemView.setSelected(false);
                sourcePriceText.setSelected(false);
            }
        }
    }
}
