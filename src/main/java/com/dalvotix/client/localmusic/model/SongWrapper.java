/*
 * Wraps one Song in a public field set by the constructor.
 */
package com.dalvotix.client.localmusic.model;

import com.dalvotix.client.model.Song;

/**
 * Song的Wrapper类
 */
public class SongWrapper {

    public Song song ;

    public SongWrapper(Song song){
        this.song = song;
    }
}
