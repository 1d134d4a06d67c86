/*
 * A base list adapter that keeps its own copy of the items and answers count, item and id from
 * that copy; subclasses provide the views.
 */
package com.dalvotix.client.live.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {

    public ItemListAdapter(List<T> _items) {
        setItems(_items);
    }

    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor calls setItems.
     */
    protected ArrayList<T> items = new ArrayList<T>();

    public void setItems(List<T> _items) {
        // The items are copied, so later changes to the caller's list do not show here; passing
        // null leaves the adapter empty.
        items.clear();
        if (_items != null) {
            items.addAll(_items);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        // A position out of range returns null instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }
}
