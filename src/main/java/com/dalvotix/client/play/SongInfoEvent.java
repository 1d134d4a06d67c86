/*
 * Holds one song; SongInfoLoader posts it on EventBus after filling in author details.
 */
package com.dalvotix.client.play;

import com.dalvotix.client.model.Song;

public class SongInfoEvent{
    public Song song;

    public SongInfoEvent(Song song) {
        this.song = song;
    }
}
