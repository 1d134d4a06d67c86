/*
 * A SongListAdapter built from a song list and an activity; the constructor forwards those two to
 * the parent.
 */
package com.dalvotix.client.find.release.adapter;

import android.app.Activity;
import android.os.Handler;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

public class SongSearchHandlerAdapter extends SongListAdapter {

    public SongSearchHandlerAdapter(ArrayList<Song> songs, Activity activity, Handler playerHandler) {
        super(songs, activity);
    }

}
