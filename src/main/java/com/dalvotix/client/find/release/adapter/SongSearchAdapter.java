/*
 * A SongListAdapter built from a song list and an activity, adding nothing of its own.
 */
package com.dalvotix.client.find.release.adapter;

import android.app.Activity;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

public class SongSearchAdapter extends SongListAdapter {

    public SongSearchAdapter(ArrayList<Song> songs, Activity activity) {
        super(songs, activity);
    }

}
