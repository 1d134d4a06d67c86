/*
 * Builds each row as a plain TextView in code, reusing a recycled view only when it is a TextView.
 * The list is raw-typed and each item is cast to Song, so it must hold only Song objects.
 * setCurrentSong stores the song and redraws the rows, and getView compares ids to choose the
 * highlight colour.
 */
package com.dalvotix.client.play;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.DataStore;

import java.util.List;

/**
 * Rows of PlayActivity's play list: "song - singer", the current song highlighted. It shows the
 * list it is given, so the screen's changes to that list appear on notifyDataSetChanged.
 */
class PlaylistAdapter extends BaseAdapter {

    private static final int CURRENT_COLOR = Color.rgb(0x3c, 0xc8, 0x8c);

    private final Context context;
    private final Handler handler;
    private final List songs;
    private Song currentSong;

    PlaylistAdapter(Context context, Handler handler, List songs) {
        this.context = context;
        this.handler = handler;
        this.songs = songs;
    }

    /** Marks the playing song; rows are matched by id. */
    void setCurrentSong(Song song) {
        currentSong = song;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row;
        if (convertView instanceof TextView) {
            row = (TextView) convertView;
        } else {
            row = new TextView(context);
            // Padding, single-line ellipsizing and text size are set only on new rows; recycled
            // rows keep them, and each bind changes only the text and colour.
            int padding = DataStore.dipToPx(context, 12f);
            row.setPadding(padding, padding, padding, padding);
            row.setSingleLine(true);
            row.setEllipsize(TextUtils.TruncateAt.END);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        Song song = (Song) songs.get(position);
        String title = song.getName();
        // The singer is added only when non-empty, so a row reads "name - singer" or just the
        // name.
        if (!TextUtils.isEmpty(song.getSinger())) {
            title = title + " - " + song.getSinger();
        }
        row.setText(title);
        // Matching by id instead of by instance highlights the row even when currentSong is a
        // different Song object for the same song.
        boolean current = currentSong != null && currentSong.getId() == song.getId();
        row.setTextColor(current ? CURRENT_COLOR : Color.WHITE);
        return row;
    }
}
