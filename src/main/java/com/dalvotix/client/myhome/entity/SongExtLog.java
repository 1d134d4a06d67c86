package com.dalvotix.client.myhome.entity;

import java.io.Serializable;

/**
 * One song of the song-promotion (推广) log, parsed with Gson: the song, when it was added and
 * the promotion state.
 */
public class SongExtLog implements Serializable {
    private String song_id;
    private String song_type;
    private String song_name;
    private String add_time;
    private String status;
    private int status_int;

    public String getSong_id() {
        return song_id;
    }

    public String getSong_type() {
        return song_type;
    }

    public String getSong_name() {
        return song_name;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getStatus() {
        return status;
    }

    public int getStatus_int() {
        return status_int;
    }
}
