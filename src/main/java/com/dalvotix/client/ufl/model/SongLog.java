package com.dalvotix.client.ufl.model;

/**
 * One user action on a song, logged against the song's labels: labels is the "|"-separated label
 * ids and operate the log column the action counts in (for example "play_whole" or "share").
 */
public class SongLog {
    private String labels;
    private String operate;

    public String getLabels() {
        return labels;
    }

    public String getOperate() {
        return operate;
    }
}
