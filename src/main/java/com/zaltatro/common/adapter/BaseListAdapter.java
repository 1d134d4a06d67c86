/*
 * ListView adapter base that keeps a non-null item list: null from the constructor or setItems
 * becomes an empty list. getItem returns null outside the range, and item ids are positions.
 */
package com.zaltatro.common.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list of items; subclasses build the rows in getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> items;

    public BaseListAdapter(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // The list is swapped without notifyDataSetChanged, so the caller notifies the view.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves.
        return position;
    }
}
