package com.dalvotix.client.myhome.visitor.entity;

import java.io.Serializable;

/**
 * One "popular listen" entry of the home feed, parsed with Gson: a song list (type 1) or a lead
 * song (type 2) with its id, title, cover, play and song counts, and a tag flag.
 */
public class PopularListen implements Serializable {
    private int type;
    private String pl_id;
    private String title;
    private String cover;
    private long play_num;
    private long song_num;
    private int tag;

    public int getType() {
        return type;
    }

    public String getPl_id() {
        return pl_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public long getPlay_num() {
        return play_num;
    }

    public long getSong_num() {
        return song_num;
    }

    public int getTag() {
        return tag;
    }
}
