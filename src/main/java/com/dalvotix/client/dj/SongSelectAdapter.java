/*
 * Binds songs to selectable rows whose check icon reflects the hosting activity's current
 * selection. The selection map it reads depends on selectMode: modes 0 and 1 take it from
 * AddDJSongActivity1 and mode 3 from DeleteDJSongActivity. Songs are matched against the map by
 * the key from AddDJSongFragment.buildSongKey.
 */
package com.dalvotix.client.dj;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SongSelectAdapter extends BaseAdapter {

    private ArrayList<Song> songs;
    /**
     * The host activity; rows are inflated from it, and it is cast by mode to the activity that
     * owns the selection map.
     */
    private Activity fragment;

    public SongSelectAdapter(ArrayList<Song> songs, int mode, Activity activity) {
        this.songs = songs;
        this.fragment = activity;
        this.selectMode = mode;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    /**
     * Items and ids are not exposed through these two methods; rows are bound directly from songs
     * by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongSelectViewHolder holder = null;
        if (convertView == null) {
            holder = new SongSelectViewHolder();
            convertView = LayoutInflater.from(fragment).inflate(R.layout.add_dj_item, null);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.is_select);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_song_name);
            holder.singerView = (TextView) convertView.findViewById(R.id.txt_singer_name);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
            convertView.setTag(holder);
        } else {
            holder = (SongSelectViewHolder) convertView.getTag();
        }
        Song s = songs.get(position);
        holder.singerView.setText(s.getUserName());
        holder.nameView.setText(s.getName());
        String key = AddDJSongFragment.buildSongKey(s);
        HashMap<String, Song> selectedSongs = null;
        // The host must be the activity class matching the mode, or the cast fails. Any other mode
        // leaves selectedSongs null, so every row shows the unselected icon.
        if (selectMode == 1 || selectMode == 0) {
            selectedSongs = ((AddDJSongActivity1) fragment).getSelected();
        }
        if (selectMode == 3) {
            selectedSongs = ((DeleteDJSongActivity) fragment).getSelected();
        }
        if (selectedSongs != null && selectedSongs.containsKey(key)) {
            Song temp = selectedSongs.get(key);
            if (temp != null) {
                temp.getFromName();
            }
            // There are three icon states. In modes 0 and 1, a selected song whose fromName is
            // AddDJSongActivity's class name gets selectoked_icon; any other selected song gets
            // selectok_icon; songs not in the map get selectno_icon.
            if ((selectMode == 1 || selectMode == 0) && temp != null && temp.getFromName() != null && temp.getFromName().equals(AddDJSongActivity.class.getName())) {
                holder.checkIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.selectoked_icon));
            } else {
                holder.checkIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.selectok_icon));
            }
        } else {
            holder.checkIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.selectno_icon));
        }
        ToolUtils.setFirstMarginsInAdapter(holder.rootLayout, position, 30, 0);
        // With more than eight songs, the last row gets a 100 dp bottom margin; for example, with
        // 10 songs only position 9 gets it.
        if (songs.size() > 8 && position == songs.size() - 1) {
            StatusBarHelper.setMargins(holder.rootLayout, 0, 0, 0, ToolUtils.dip2px(holder.rootLayout.getContext(), 100));
        }
        return convertView;
    }

    /**
     * Set once by the constructor and read on every getView to pick where the selection map comes
     * from.
     */
    private int selectMode = 0; // 0,1 选择模式 3删除模式

    private class SongSelectViewHolder {
        ImageView checkIcon;
        TextView nameView;
        TextView singerView;
        RelativeLayout rootLayout;
    }
}
