/*
 * Wraps a list of Song objects in a single public field set by the constructor.
 */
package com.dalvotix.client.localmusic.model;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

/**
 * 存放歌曲列表的Wrapper
 */
public class SongListWrapper {

    public ArrayList<Song> songs;

    public SongListWrapper(ArrayList<Song> songs){
        this.songs = songs;
    }
}
