/*
 * Event payload wrapping a single Song in a public field.
 */
package com.dalvotix.client.find.release.event;

import com.dalvotix.client.model.Song;

public class SongItem {
    public Song song;

    public SongItem(Song song) {
        this.song = song;
    }
}
