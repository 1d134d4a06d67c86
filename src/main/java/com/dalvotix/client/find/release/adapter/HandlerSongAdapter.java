/*
 * A SongListAdapter whose constructor takes the songs first and the activity second, then passes
 * both to the base.
 */
package com.dalvotix.client.find.release.adapter;

import android.app.Activity;
import android.os.Handler;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

public class HandlerSongAdapter extends SongListAdapter{

	public HandlerSongAdapter(ArrayList<Song> songs, Activity activity, Handler handler) {
		super(songs, activity);
	}
}
