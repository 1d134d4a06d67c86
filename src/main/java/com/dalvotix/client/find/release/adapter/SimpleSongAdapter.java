/*
 * A SongListAdapter built from an activity and a song list, which it passes to the base
 * constructor.
 */
package com.dalvotix.client.find.release.adapter;

import android.app.Activity;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

public class SimpleSongAdapter extends SongListAdapter{

	public SimpleSongAdapter(Activity activity, ArrayList<Song> songs, String tag) {
		super(songs, activity);
	}
}
