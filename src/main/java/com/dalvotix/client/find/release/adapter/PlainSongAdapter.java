/*
 * Song list adapter that hands the song list and hosting activity to the SongListAdapter
 * superclass constructor.
 */
package com.dalvotix.client.find.release.adapter;

import android.app.Activity;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

public class PlainSongAdapter extends SongListAdapter {
    public PlainSongAdapter(Activity activity, ArrayList<Song> songs, String title) {
        super(songs, activity);
    }
}
