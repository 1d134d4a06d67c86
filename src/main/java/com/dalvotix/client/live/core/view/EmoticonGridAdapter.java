/*
 * Works like EmoticonAdapter, but over a list of mixed items. Each cell reuses or builds a 36 dp
 * ImageView, takes the drawable name from the item's type, and resolves it by name. Items of any
 * other type get no name and so resource id 0.
 */
package com.dalvotix.client.live.core.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvotix.client.live.entity.EmoticonItem;
import com.dalvotix.client.live.model.StringPair;

import java.util.List;

/**
 * The cells of one page of a comment input's emoticon grid. Items are StringPairs (drawable name
 * first) or EmoticonItems (drawable name as id); each cell shows that drawable.
 */
public class EmoticonGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held as passed; a wildcard list because both item types may appear in it, even mixed.
     */
    private final List<?> items;

    public EmoticonGridAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            // e.g. 36 × 1.5 = 54 px on a 1.5-density screen.
            int size = (int) (36 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        Object item = items.get(position);
        String name = null;
        if (item instanceof StringPair) {
            name = ((StringPair) item).first;
        } else if (item instanceof EmoticonItem) {
            name = ((EmoticonItem) item).id;
        }
        // A null name skips the lookup. Id 0, which getIdentifier also gives for an unknown name,
        // leaves the cell without an image, so a recycled cell does not keep its old one.
        int resId = name == null ? 0 : context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
        imageView.setImageResource(resId);
        return imageView;
    }
}
