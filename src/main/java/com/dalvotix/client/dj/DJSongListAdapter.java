/*
 * Binds a list of DJSongList entries to ListView rows, each showing a cover image, a name and a
 * song count. The adapter holds the list and lets callers swap it with setSongLists, append to it
 * with addSongLists or empty it with clear. getView reuses rows through a view holder kept in the
 * row's tag and reads each entry by position.
 */
package com.dalvotix.client.dj;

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

public class DJSongListAdapter extends BaseAdapter {

    private ArrayList<DJSongList> songLists;
    private Context context;

    private LayoutInflater inflater;
    public boolean multiSelect;

    /**
     * A null list is replaced by an empty one, so getCount and clear can rely on songLists being
     * non-null after this constructor.
     */
    public DJSongListAdapter(Context context, ArrayList<DJSongList> songLists) {
        this.context = context;
        if (songLists != null) {
            this.songLists = songLists;
        } else {
            this.songLists = new ArrayList<>();
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * Assigns no list, context or inflater; setSongLists is the shown way to give this instance a
     * list.
     */
    public DJSongListAdapter() {
        super();
    }

    public void clear() {
        songLists.clear();
        notifyDataSetChanged();
    }

    /**
     * Uses the caller's list itself, with null turned into an empty list; unlike clear and
     * addSongLists it does not call notifyDataSetChanged.
     */
    public void setSongLists(ArrayList<DJSongList> songLists) {
        if (songLists != null) {
            this.songLists = songLists;
        } else {
            this.songLists = new ArrayList<>();
        }
    }

    /**
     * Appends to the current list in place; a null argument is ignored and triggers no refresh.
     */
    public void addSongLists(ArrayList<DJSongList> songLists) {
        if (songLists != null) {
            this.songLists.addAll(songLists);
            notifyDataSetChanged();
        }
    }

    public ArrayList<DJSongList> getSongLists() {
        return songLists;
    }

    @Override
    public int getCount() {
        return songLists.size();
    }

    @Override
    public Object getItem(int i) {
        return songLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so an id follows the slot rather than the entry.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DJSongListViewHolder holder;
        if (view == null) {
            holder = new DJSongListViewHolder();
            view = inflater.inflate(R.layout.item_mysonglist, viewGroup, false);
            holder.iconView = (FrescoDraweeView) view.findViewById(R.id.songlist_icon);
            holder.nameView = (TextView) view.findViewById(R.id.songlist_name);
            holder.countView = (TextView) view.findViewById(R.id.songs_count);
            view.setTag(holder);
        } else {
            holder = (DJSongListViewHolder) view.getTag();
        }

        // A null entry is skipped, so none of the row's views are updated for it.
        DJSongList item = songLists.get(i);
        if (item != null) {
            // The count gets a trailing 首, so 12 songs show as 12首; an empty or null photo URL
            // falls back to the skin's no-picture drawable.
            holder.countView.setText(String.format("%s首", item.getSongCount()));
            if (!TextUtils.isEmpty(item.getPhotoUrl())) {
                holder.iconView.setImageURI(item.getPhotoUrl());
            } else {
                holder.iconView.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.songlist_no_pic));
            }

            holder.nameView.setText(item.getName());
        }

        return view;
    }

    private class DJSongListViewHolder {
        private FrescoDraweeView iconView;
        private TextView nameView;
        private TextView countView;
    }
}
