/*
 * Adapts a song list to rows inflated from player_list_pop_item, reusing row views through a
 * ViewHolder kept as the view's tag. Selection state lives outside the rows in two maps that share
 * one cache key, so toggleSelection, clearSelection and leaving select mode change both together
 * and then redraw, while getView only reads the song map to set each mark. The first constructor
 * sets select mode and leaves the download listener null; the second sets the listener and leaves
 * select mode off, so only that one shows download buttons.
 */
package com.dalvotix.client.play;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.player.NetPlayControler;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the play queue in a ListView: number, song name and singer; the playing song is
 * marked. In select mode a row shows whether it is selected. Selections are keyed by the song's
 * cache key, in one map for the songs and one for their positions.
 */
public class PlayListAdapter extends BaseAdapter {

    private final ArrayList<Song> songs;
    private final Context context;
    private boolean selectMode;
    private final HashMap<String, Song> selectedSongs = new HashMap<String, Song>();
    private final HashMap<String, Integer> selectedPositions = new HashMap<String, Integer>();
    /** Gets clicks on a row's download button, whose tag is the row position. */
    private View.OnClickListener downloadListener;

    public PlayListAdapter(ArrayList<Song> songs, Context context, boolean selectMode) {
        this.songs = songs;
        this.context = context;
        this.selectMode = selectMode;
    }

    public PlayListAdapter(ArrayList<Song> songs, Context context, View.OnClickListener downloadListener) {
        this.songs = songs;
        this.context = context;
        this.downloadListener = downloadListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not song ids, so they shift when songs before a row are removed.
        return position;
    }

    /** Redraws the rows, so the playing song's mark follows the player. */
    public void refresh() {
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /** Leaving select mode drops the selection. */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            selectedSongs.clear();
            selectedPositions.clear();
        }
        notifyDataSetChanged();
    }

    public HashMap<String, Song> getSelectedSongs() {
        return selectedSongs;
    }

    public HashMap<String, Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public void toggleSelection(Song song, int position) {
        // Songs are matched by cache key, so two queue entries that give the same key share one
        // selected state and one stored position.
        String key = NetPlayControler.getCacheKey(song);
        if (selectedSongs.containsKey(key)) {
            selectedSongs.remove(key);
            selectedPositions.remove(key);
        } else {
            selectedSongs.put(key, song);
            selectedPositions.put(key, Integer.valueOf(position));
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedSongs.clear();
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.player_list_pop_item, parent, false);
            holder = new ViewHolder();
            holder.numberView = (TextView) convertView.findViewById(R.id.number);
            holder.nameView = (TextView) convertView.findViewById(R.id.songName);
            holder.userView = (TextView) convertView.findViewById(R.id.songUser);
            holder.markView = (ImageView) convertView.findViewById(R.id.delete_img);
            holder.downloadView = convertView.findViewById(R.id.down_load);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Song song = songs.get(position);
        // The download view may be missing from the layout, so it is touched only when found; its
        // tag is set on every bind because a recycled row can come back at a different position.
        if (holder.downloadView != null) {
            holder.downloadView.setVisibility(downloadListener != null ? View.VISIBLE : View.GONE);
            holder.downloadView.setTag(Integer.valueOf(position));
            holder.downloadView.setOnClickListener(downloadListener);
        }
        // Numbers are one-based and zero-padded below ten: position 0 shows "01", position 8 shows
        // "09", position 9 shows "10".
        holder.numberView.setText(position + 1 < 10 ? "0" + (position + 1) : String.valueOf(position + 1));
        holder.nameView.setText(song.getName());
        holder.userView.setText(song.getUser() != null ? song.getUser().getName() : "");
        Song playing = MyApplication.getInstance().getCurrentPlaySong();
        // The activated state marks the playing song through Song.equals; with no song playing no
        // row is marked.
        convertView.setActivated(playing != null && playing.equals(song));
        if (selectMode) {
            holder.markView.setVisibility(View.VISIBLE);
            // The mark is selected when this song's cache key is in the selected map, so the state
            // survives row recycling.
            holder.markView.setSelected(selectedSongs.containsKey(NetPlayControler.getCacheKey(song)));
        } else {
            holder.markView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Keeps a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private static class ViewHolder {
        TextView numberView;
        TextView nameView;
        TextView userView;
        ImageView markView;
        View downloadView;
    }
}
