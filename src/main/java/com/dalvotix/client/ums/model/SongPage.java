/*
 * Serializable page of songs plus a flag telling whether another page exists. The list is kept by
 * reference, not copied.
 */
package com.dalvotix.client.ums.model;

import com.dalvotix.client.model.Song;

import java.io.Serializable;
import java.util.List;

public class SongPage implements Serializable {
    boolean more;
    private List<Song> songs;

    public SongPage(List<Song> songs, boolean more) {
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
