/*
 * Adapts a list of DJSongList items to rows of the item_mysonglist layout, with cover, name, count
 * and a selected or unselected mark, all drawables taken through SkinManager. The list is held by
 * reference: getSongList returns the very object the rows are drawn from. None of the mutators
 * call notifyDataSetChanged, so callers must refresh the list view themselves after changing it. A
 * null list passed to the constructor or setSongList is replaced by an empty one, so the field is
 * never null.
 */
package com.dalvotix.client.dj;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * Rows for song lists in the delete screen: cover, name, song count and the selection mark of
 * each list (DJSongList.isSelect()).
 */
public class DJSongListAdapter2 extends BaseAdapter {

    private ArrayList<DJSongList> songList;
    private LayoutInflater inflater;

    public DJSongListAdapter2(ArrayList<DJSongList> songList, Context context) {
        this.songList = songList != null ? songList : new ArrayList<DJSongList>();
        inflater = LayoutInflater.from(context);
    }

    public ArrayList<DJSongList> getSongList() {
        return songList;
    }

    public void setSongList(ArrayList<DJSongList> songList) {
        this.songList = songList != null ? songList : new ArrayList<DJSongList>();
    }

    public void clearSongList() {
        songList.clear();
    }

    /**
     * A null argument is ignored; other items are added after the existing ones in their given
     * order.
     */
    public void appendSongList(ArrayList<DJSongList> songs) {
        if (songs != null) {
            songList.addAll(songs);
        }
    }

    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int i) {
        return songList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it shifts when items are inserted or removed before it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Recycled rows reuse the holder kept in the view tag, so the findViewById lookups run
        // once per inflated row.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_mysonglist, viewGroup, false);
            holder.iconView = (FrescoDraweeView) view.findViewById(R.id.songlist_icon);
            holder.nameView = (TextView) view.findViewById(R.id.songlist_name);
            holder.countView = (TextView) view.findViewById(R.id.songs_count);
            holder.selectView = (ImageView) view.findViewById(R.id.arrow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DJSongList item = songList.get(i);
        if (item != null) {
            // The count goes through %s, so a count of 12 is shown as "12首".
            holder.countView.setText(String.format("%s首", item.getSongCount()));
            // A null or empty cover URL shows the skin's no-picture drawable instead of loading an
            // image.
            if (!TextUtils.isEmpty(item.getPhotoUrl())) {
                holder.iconView.setImageURI(item.getPhotoUrl());
            } else {
                holder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.songlist_no_pic));
            }
            holder.nameView.setText(item.getName());
            // The arrow view serves as the selection mark; the state lives in the item, so
            // flipping isSelect and refreshing the list redraws it.
            holder.selectView.setImageDrawable(SkinManager.getInstance().getDrawable(
                    item.isSelect() ? R.drawable.selectok_icon : R.drawable.selectno_icon));
        }
        return view;
    }

    private class ViewHolder {
        private FrescoDraweeView iconView;
        private TextView nameView;
        private TextView countView;
        private ImageView selectView;
    }
}
