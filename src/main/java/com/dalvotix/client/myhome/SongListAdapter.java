package com.dalvotix.client.myhome;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.adapter.BaseSongListAdapter;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;

/**
 * List adapter with a single view type. Rows are built entirely by the base adapter.
 */
public class SongListAdapter extends BaseSongListAdapter {

    public SongListAdapter(ArrayList<Song> sl, Activity act, Handler handler) {
        super(sl, act, handler);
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
