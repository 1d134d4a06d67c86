/*
 * Carries a list of Song objects in one public field; the constructor stores the given list
 * itself, not a copy.
 */
package com.dalvotix.client.localmusic.entity;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

/**
 * 歌曲列表传递
 */
public class SongListHolder {
    public ArrayList<Song> songs;

    public SongListHolder(ArrayList<Song> songs) {
        this.songs = songs;
    }
}
