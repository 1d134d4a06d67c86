/*
 * Serializable holder pairing a song list with a flag telling whether more songs follow. The list
 * reference is stored as passed, not copied.
 */
package com.dalvotix.client.ums.model;

import com.dalvotix.client.model.Song;

import java.io.Serializable;
import java.util.List;

public class SongListHolder implements Serializable {
    private List<Song> songs;
    private boolean more;

    public SongListHolder(List<Song> songs, boolean more) {
        this.songs = songs;
        this.more = more;
    }

    public boolean hasMore() {
        return more;
    }

    public List<Song> getSongs() {
        return songs;
    }
}
