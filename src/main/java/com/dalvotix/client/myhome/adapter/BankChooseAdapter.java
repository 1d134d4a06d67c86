/*
 * Shows bank names from a list of BankEntity in item_choose_rank rows and sends every row click to
 * one shared View.OnClickListener. Each bound row carries its position as the view tag, so the
 * listener reads getTag() on the clicked view and looks that index up in getBankList().
 * setBankList swaps in a new list and redraws all rows.
 */
package com.dalvotix.client.myhome.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.myhome.entity.BankEntity;

import java.util.ArrayList;
import java.util.List;

public class BankChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BankEntity> bankList = new ArrayList<BankEntity>();

    private View.OnClickListener itemClickListener;

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and it must not be null because
     * getItemCount calls size() on it.
     */
    public void setBankList(List<BankEntity> bankList) {
        this.bankList = bankList;
        this.notifyDataSetChanged();
    }

    public List<BankEntity> getBankList() {
        return bankList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BankItemHolder holder = new BankItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_rank, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BankItemHolder) holder).bindData(bankList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return bankList.size();
    }

    private class BankItemHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public BankItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
        }

        public void bindData(BankEntity entity, int position) {
            nameView.setText(entity.getBank());
            // The tag is the adapter position at bind time, so a click on the third row hands the
            // listener a view tagged 2.
            itemView.setTag(position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, so a listener set after rows are bound still receives
                    // their clicks.
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v);
                    }
                }
            });
        }
    }

}
