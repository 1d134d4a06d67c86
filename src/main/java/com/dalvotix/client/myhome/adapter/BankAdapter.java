/*
 * Lists bank entities by name and passes every row click to one listener supplied from outside.
 * Each row view carries its adapter position as a tag, so that listener, which receives only the
 * view, can tell the rows apart. setBankList swaps the list and refreshes the whole view.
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

public class BankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<BankEntity> bankList = new ArrayList<>();
    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setBankList(List<BankEntity> list) {
        // Keeps the caller's list object, so getBankList returns that same instance. getItemCount
        // expects it to be non-null.
        this.bankList = list;
        notifyDataSetChanged();
    }

    public List<BankEntity> getBankList() {
        return this.bankList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BankHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BankHolder) holder).bind(bankList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return bankList.size();
    }

    private class BankHolder extends RecyclerView.ViewHolder {
        private TextView nameText;

        public BankHolder(View itemView) {
            super(itemView);
            nameText = ((TextView) itemView.findViewById(R.id.name_tv));
        }

        public void bind(BankEntity entity, int position) {
            nameText.setText(entity.getBank());
            // The tag is refreshed on each bind, so a recycled row reports its current position
            // rather than the one it was created for.
            itemView.setTag(position);
            // clickListener is read at click time, so a listener set after binding still receives
            // clicks. When none is set, the tap is ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
        }
    }
}
