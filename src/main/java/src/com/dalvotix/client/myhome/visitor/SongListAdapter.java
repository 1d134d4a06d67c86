/*
 * Shows song lists of any DJSongList subtype as rows of an AdapterView, each with a cover image,
 * name and song count. Callers append through addItems, which notifies observers. getView reuses
 * row views through a holder kept in the view tag and falls back to building a fresh row if
 * binding throws.
 */
package com.dalvotix.client.myhome.visitor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SongListAdapter<T extends DJSongList> extends BaseAdapter implements View.OnClickListener {

    /**
     * Backing list for every row; getCount and getItemAt read it directly.
     */
    private ArrayList<T> items = new ArrayList<>();

    public Context context;
    private final Object lock = new Object();
    private LayoutInflater inflater;

    public SongListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void addItems(Collection<? extends T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so changes made through it skip notifyDataSetChanged.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public T getItemAt(int positon) {
        return items.get(positon);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Caches the three row views found in initViews so bind can run again on a recycled row
     * without new lookups.
     */
    private class SongListHolder {

        private FrescoDraweeView iconView;
        private TextView countView;
        private TextView nameView;

        public void initViews(View root) {
            iconView = (FrescoDraweeView) root.findViewById(R.id.songlist_icon);
            nameView = (TextView) root.findViewById(R.id.songlist_name);
            countView = (TextView) root.findViewById(R.id.songs_count);
        }

        public void bind(int position) {
            T item = getItemAt(position);
            countView.setText(item.getSongCount() + "首");
            // A non-empty URL loads through Fresco, while an empty string shows the skin's
            // no-picture drawable.
            if (item != null && item.getPhotoUrl() != null) {
                if (!TextUtils.isEmpty(item.getPhotoUrl())) {
                    iconView.setImageURI(item.getPhotoUrl());
                } else {
                    iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.songlist_no_pic));
                }
            }
            nameView.setText(item.getName());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongListHolder groupHolder = null;
        View view = convertView;
        try {
            // A null convertView means a new row: it is inflated, given a holder and tagged.
            // Otherwise the holder stored in the tag is reused.
            if (view == null) {
                groupHolder = new SongListHolder();
                view = inflater.inflate(R.layout.item_mysonglist, null);
                groupHolder.initViews(view);
                view.setTag(groupHolder);
            } else {
                groupHolder = (SongListHolder) view.getTag();
            }
            groupHolder.bind(position);
        } catch (Exception e) {
            e.printStackTrace();
            view = createRowView(position, view, parent, R.layout.item_mysonglist);
        }
        return view;
    }

    /**
     * Always inflates a new row, ignoring convertView, and binds the given position through a new
     * holder. The view is not tagged, so the next reuse of it creates a new holder.
     */
    private View createRowView(int groupPosition, View convertView, ViewGroup parent, int resId) {
        View rowView = inflater.inflate(resId, null);
        SongListHolder groupHolder = new SongListHolder();
        groupHolder.initViews(rowView);
        groupHolder.bind(groupPosition);
        return rowView;
    }
}
