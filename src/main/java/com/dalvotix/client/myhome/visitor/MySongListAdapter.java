/*
 * Feeds a list widget with song lists: items are appended through addItems, which notifies
 * observers, and each row shows a cover image, the list name and its song count. Rows reuse a
 * holder stored in the view tag. If building or binding a row throws, the exception is printed and
 * a fresh row is inflated and bound without a tag.
 */
package com.dalvotix.client.myhome.visitor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class MySongListAdapter<T extends DJSongList> extends BaseAdapter implements OnClickListener {
    public Context context;
    private LayoutInflater inflater;
    /**
     * getItems hands out this same instance, so changes made through it are not followed by
     * notifyDataSetChanged.
     */
    private ArrayList<T> items = new ArrayList<T>();

    private final Object lock = new Object();

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public MySongListAdapter(Context c) {
        context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Appends in iteration order without dropping duplicates, then notifies so the widget redraws.
     */
    public void addItems(Collection<? extends T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when items are inserted before existing ones.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            SongListViewHolder holder;
            if (null == convertView) {
                holder = new SongListViewHolder();
                convertView = inflater.inflate(R.layout.item_mysonglist, null);
                holder.initViews(convertView);
                convertView.setTag(holder);
            } else {
                // A recycled view carries the holder set when it was first inflated; only its data
                // is rebound.
                holder = (SongListViewHolder) convertView.getTag();
            }
            holder.bind(position);
            return convertView;
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback inflates a new row each time, ignoring convertView, and leaves the
            // row's tag unset.
            return createRowView(position, convertView, parent, R.layout.item_mysonglist);
        }

    }

    private View createRowView(int position, View convertView, ViewGroup parent, int resId) {
        View row = inflater.inflate(resId, null);
        SongListViewHolder holder = new SongListViewHolder();
        holder.initViews(row);
        holder.bind(position);
        return row;
    }

    private class SongListViewHolder {
        private FrescoDraweeView coverView;
        private TextView songCountView;
        private TextView songNameView;

        public void initViews(View v) {
            coverView = (FrescoDraweeView) v.findViewById(R.id.songlist_icon);
            songNameView = (TextView) v.findViewById(R.id.songlist_name);
            songCountView = (TextView) v.findViewById(R.id.songs_count);
        }

        /**
         * The count text is the song count followed by 首. The cover uses the photo URL when it is
         * non-empty and the skin's no-picture drawable when it is empty, and it is left as it was
         * when the URL is null.
         */
        public void bind(int position) {
            DJSongList dj = getItemAt(position);
            songCountView.setText(dj.getSongCount() + "首");
            if (dj != null && dj.getPhotoUrl() != null) {
                if (!TextUtils.isEmpty(dj.getPhotoUrl())) {
                    coverView.setImageURI(dj.getPhotoUrl());

                } else {
                    coverView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.songlist_no_pic));
                }
            }
            songNameView.setText(dj.getName());
        }
    }

    @Override
    public void onClick(View v) {

    }
}
