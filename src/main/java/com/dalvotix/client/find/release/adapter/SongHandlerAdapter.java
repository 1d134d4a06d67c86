/*
 * Declares a SongListAdapter subclass; its constructor passes only the song list and activity to
 * the superclass, so rows come from that superclass.
 */
package com.dalvotix.client.find.release.adapter;

import android.app.Activity;
import android.os.Handler;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

public class SongHandlerAdapter extends SongListAdapter {

    public SongHandlerAdapter(ArrayList<Song> list, Activity activity, Handler mHandler) {
        super(list, activity);
    }
}
