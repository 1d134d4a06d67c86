/*
 * Wraps a single Song in a public field so it travels as one object.
 */
package com.dalvotix.client.localmusic.entity;

import com.dalvotix.client.model.Song;

/**
 * 装载歌曲对象
 */
public class SongHolder {
    public Song song;

    public SongHolder(Song song) {
        this.song = song;
    }
}
