/*
 * Generic list adapter backed by an ArrayList, whose count, positional access and item ids come
 * straight from the list and its indexes.
 */
package com.zaltatro.svedit.backgroundmusic.musicselect.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected ArrayList<T> items = new ArrayList<>();

    public boolean hasMore = false;

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions, negatives included, return null instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
