/*
 * Carries a list of Song objects, keeping the constructor's list reference rather than a copy.
 */
package com.dalvotix.client.myhome.event;

import com.dalvotix.client.model.Song;

import java.util.List;

public class SongListEvent {
    public List<Song> songs;

    public SongListEvent(List<Song> songs) {
        this.songs = songs;
    }
}
