/*
 * Serializable holder pairing a song list with a package-private boolean flag; the list is kept as
 * the same reference the caller passed in.
 */
package com.dalvotix.client.ums.report;

import com.dalvotix.client.model.Song;

import java.io.Serializable;
import java.util.List;

public class SongListFlagResult implements Serializable {
    private List<Song> songs;
    boolean flag;

    public SongListFlagResult(List<Song> l, boolean f) {
        songs = l;
        flag = f;
    }

    public boolean getFlag() {
        return flag;
    }

    public List<Song> getSongs() {
        return songs;
    }
}
