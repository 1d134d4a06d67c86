/*
 * Serializable holder for a song list, a code string and a boolean flag; getFlagCode maps the flag
 * to "1" or "2".
 */
package com.dalvotix.client.ums.report;

import com.dalvotix.client.model.Song;

import java.io.Serializable;
import java.util.List;

public class SongListCodeResult implements Serializable {
    private List<Song> songs;
    private String code;
    private boolean flag;

    public SongListCodeResult(List<Song> l, String c, boolean f) {
        // Keeps the caller's list reference, so later changes made through it show up here.
        songs = l;
        code = c;
        flag = f;
    }

    public boolean getFlag() {
        return flag;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public String getCode() {
        return code;
    }

    public String getFlagCode() {
        return flag ? "1" : "2";
    }
}
