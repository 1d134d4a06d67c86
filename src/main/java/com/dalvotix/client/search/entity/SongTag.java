package com.dalvotix.client.search.entity;

import java.io.Serializable;

/**
 * A search suggestion ("songs" in the reply); musician matches are added with only their
 * nickname as songName.
 */
public class SongTag implements Serializable {

    private String songName;

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }
}
