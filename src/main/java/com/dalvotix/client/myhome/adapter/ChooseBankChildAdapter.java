/*
 * Shows a list of bank child entries, one name per row, and reports the tapped entry to a
 * listener. setEntities swaps in a new list and refreshes every row; each holder caches the entity
 * it was last bound to so its debounced click handler can hand that entity to the listener. Row
 * views are inflated with the activity held through a weak reference.
 */
package com.dalvotix.client.myhome.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.entity.BankChildEntity;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChooseBankChildAdapter extends BasePathAdapter {

    /**
     * Held weakly so the adapter does not keep the activity alive; row inflation uses it as the
     * context.
     */
    private WeakReference<Activity> activityRef;
    private List<BankChildEntity> entities;
    private BankChildListener listener;

    public ChooseBankChildAdapter(Activity context, PathInfo pathInfo) {
        super(pathInfo);
        activityRef = new WeakReference<>(context);
    }

    /**
     * Stores the given list without copying and rebinds all rows at once.
     */
    public void setEntities(List<BankChildEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    public void setListener(BankChildListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder(((BaseViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Every row uses the same layout; viewType is ignored.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh = new ChooseBankChildAdapter.VH(LayoutInflater.from(activityRef.get()).inflate(R.layout.item_choose_rank, parent, false), this);
        return vh;
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows.
        return entities != null && entities.size() > 0 ? entities.size() : 0;
    }

    private class VH extends BaseViewHolder {

        protected BankChildEntity entity;
        private TextView nameView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            nameView = itemView.findViewById(R.id.name_tv);
            // The listener is looked up at click time, so it may be set after rows exist, and the
            // entity passed is the one from this holder's latest bind.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onBankChildSelected(VH.this.entity);
                    }
                }
            });
        }

        @Override
        public void bindData(int position) {
            // Cached on the holder so the click handler reports the entry currently shown in this
            // row.
            this.entity = entities.get(position);
            nameView.setText(entity.getName());
        }
    }

    public interface BankChildListener {
        void onBankChildSelected(BankChildEntity entity);
    }
}
