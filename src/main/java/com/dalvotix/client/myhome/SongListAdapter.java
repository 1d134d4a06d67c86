package com.dalvotix.client.myhome;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

/**
 * List adapter with a single view type. Rows are built entirely by the base adapter.
 */
public class SongListAdapter extends com.dalvotix.client.adapter.SongListAdapter {

    public SongListAdapter(ArrayList<Song> sl, Activity act, Handler handler) {
        super(sl, act, handler);
    }

    /** The works list's form: the rows post to the UI handler; the background handler and song type are the list's own. */
    public SongListAdapter(ArrayList<Song> sl, Activity act, Handler backgroundHandler, Handler uiHandler, String songType) {
        super(sl, act, uiHandler);
    }

    /** Takes the song out of the rows; call notifyDataSetChanged after. */
    public void removeSong(Song song) {
        songs.remove(song);
    }

    @Override
    public int getCount() {
        // A null song list shows as empty.
        if (songs == null)
            return 0;
        else
            return songs.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = super.getView(position, view, parent);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

}
