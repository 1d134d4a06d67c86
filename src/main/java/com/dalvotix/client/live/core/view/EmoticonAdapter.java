/*
 * Feeds a grid one square ImageView per Emoticon in the list. Recycled cells are reused, and each
 * drawable is looked up by name when its cell is bound. The list is held as given, so the grid
 * shows whatever it holds when it is next drawn.
 */
package com.dalvotix.client.live.core.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvotix.client.live.entity.Emoticon;

import java.util.List;

/**
 * The cells of one emoticon grid page, each showing the drawable its emoticon names.
 */
public class EmoticonAdapter extends BaseAdapter {
    private final Context context;
    private final List<Emoticon> emoticons;

    public EmoticonAdapter(Context context, List<Emoticon> emoticons) {
        this.context = context;
        this.emoticons = emoticons;
    }

    @Override
    public int getCount() {
        return emoticons.size();
    }

    @Override
    public Object getItem(int position) {
        return emoticons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Any recycled ImageView is reused as it is; only a fresh cell gets its size and scale
        // type.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            // 36 dp in pixels, e.g. 72 at density 2.0; the cast drops any fraction.
            int size = (int) (36 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // Resolved by name on every bind; getIdentifier gives 0 when no drawable has that name.
        int resId = context.getResources().getIdentifier(emoticons.get(position).name, "drawable",
                context.getPackageName());
        imageView.setImageResource(resId);
        return imageView;
    }
}
