package com.dalvotix.client.farm.util;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

/**
 * The rank songs kept for the app's lifetime, which the search page offers to play (empty until
 * filled).
 */
public class SongQueue {
    private static final ArrayList<Song> songs = new ArrayList<>();

    public static ArrayList<Song> getSongs() {
        return songs;
    }
}
