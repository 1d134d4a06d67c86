/*
 * Feeds a two-column grid of song-list cards, each showing a square cover, a name and a listener
 * count. Cell width is half the screen width after 30dp is taken off, and the item count is padded
 * to an even number by a hidden trailing cell. The list passed in is kept as given, so items the
 * caller appends appear after notifyDataSetChanged.
 */
package com.dalvotix.client.musicbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class SonglistAdapter extends BaseAdapter {

    private ArrayList<DJSongList> songLists;
    private Context context;
    private LayoutInflater inflater;
    private int itemWidth;
    private int itemHeight;

    public SonglistAdapter(ArrayList<DJSongList> lists, Context ctx) {
        setSongLists(lists);
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        // For example, a 1080px screen where 30dp is 90px gives (1080 - 90) / 2 = 495px per cell,
        // and the height equals the width.
        this.itemWidth = (ToolUtils.getWidth(ctx) - DisplayUtil.dip2px(ctx, 30)) / 2;
        this.itemHeight = itemWidth;
    }

    /**
     * A null list becomes a new empty one; any other list is stored as given.
     */
    public void setSongLists(ArrayList<DJSongList> lists) {
        if (lists == null)
            this.songLists = new ArrayList<DJSongList>();
        else
            this.songLists = lists;
    }

    @Override
    public int getCount() {
        // Five song lists give 5 + 1 = 6 cells and four give 4 + 0 = 4; getItem must not be called
        // for the padding position, which has no list behind it.
        return songLists.size() + songLists.size() % 2;
    }

    @Override
    public Object getItem(int position) {
        return getSongList(position);
    }

    public DJSongList getSongList(int position) {
        return songLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SonglistViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_songlib_songlist, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.MATCH_PARENT);
            convertView.setLayoutParams(params);
            holder = new SonglistViewHolder();
            holder.coverView = (FrescoDraweeView) convertView
                    .findViewById(R.id.iv_songlist_img);
            // An aspect ratio of 1 plus equal width and height params keep every cover square.
            holder.coverView.setAspectRatio(1.0f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            holder.coverView.setLayoutParams(layoutParams);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_songlist_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_songlist_count);
            holder.coverView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
            convertView.setTag(holder);
        } else {
            holder = (SonglistViewHolder) convertView.getTag();
        }
        // The padding position past the last list is hidden with GONE.
        if (position < songLists.size()) {
            convertView.setVisibility(View.VISIBLE);
            DJSongList songList = getSongList(position);
            holder.nameView.setText(songList.getName());
            holder.countView.setText(String.valueOf(songList.getListenersCount()));
            holder.coverView.setResizeOptions(200);
            holder.coverView.setImageURI(songList.getPhotoUrl());
        } else {
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class SonglistViewHolder {
        public TextView nameView;
        public FrescoDraweeView coverView;
        public TextView countView;
    }
}
