/*
 * Pairs a Song with an int position, both public fields that the constructor assigns.
 */
package com.dalvotix.client.myhome.event;

import com.dalvotix.client.model.Song;

public class SongPositionEvent {
    public Song song;
    public int position;

    public SongPositionEvent(Song song, int position) {
        this.song = song;
        this.position = position;
    }
}
