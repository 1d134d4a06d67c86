/*
 * Holds a clicked Song, an int source and the clicked position; position is final and the other
 * two have no setters, so all three are fixed at construction.
 */
package com.dalvotix.client.search.session.item;

import com.dalvotix.client.model.Song;

/**
 * 点击歌曲事件
 */
public class SongClickEvent {
    private final int position;
    private Song song;
    private int source;

    public SongClickEvent( Song song, int source, int position) {
        this.song = song;
        this.source = source;

        this.position = position;
    }

    public Song getSong() {
        return song;
    }


    public int getSource() {
        return source;
    }

    public int getPosition() {
        return position;
    }
}
