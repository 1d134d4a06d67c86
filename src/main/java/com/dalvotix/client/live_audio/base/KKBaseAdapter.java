package com.dalvotix.client.live_audio.base;

import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter that keeps its own item list and hands each row to a KKBaseViewHolder for binding.
 */
public abstract class KKBaseAdapter<T> extends BasePathAdapter {

    private List<T> items = new ArrayList<T>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates must be a KKBaseViewHolder, or this cast throws.
        bindItem((KKBaseViewHolder) holder, position);
    }

    public KKBaseAdapter(PathInfo path) {
        super(path);
    }


    /**
     * A null list is ignored and the current items stay. Otherwise the previous list, if a different one, is emptied
     * and the caller's list is used directly, not copied.
     */
    public void setItems(List<T> mList) {
        if (mList != null) {
            if (this.items != mList) {
                this.items.clear();
            }
            this.items = mList;
            notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void bindItem(KKBaseViewHolder<T> holder, int position) {
        holder.bindData(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
