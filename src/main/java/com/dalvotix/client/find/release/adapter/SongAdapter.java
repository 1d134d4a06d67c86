/*
 * Declares a SongListAdapter subclass whose only constructor passes the song list and activity to
 * the superclass.
 */
package com.dalvotix.client.find.release.adapter;

import android.app.Activity;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

public class SongAdapter extends SongListAdapter {

    public SongAdapter(ArrayList<Song> list, Activity activity) {
        super(list, activity);
    }
}
