package com.dalvotix.client.myhome.musiciantask.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Details of one welfare exchange, parsed with Gson: the goods and its kind (good_id), the
 * promoted song, the promotion period and state, the counts it reached, its images and rule text.
 */
public class ExchangeLogDetailEntity implements Serializable {
    private int pid;
    private int good_id;
    private MusicianGoods goods;
    private String song_name;
    private int status_int;
    private String start_time;
    private String end_time;
    private long number;
    private long collect;
    private long comment;
    private long share;
    private ArrayList<String> imags;
    private String rule;

    public int getPid() {
        return pid;
    }

    public int getGood_id() {
        return good_id;
    }

    public void setGood_id(int good_id) {
        this.good_id = good_id;
    }

    public MusicianGoods getGoods() {
        return goods;
    }

    public String getSong_name() {
        return song_name;
    }

    public int getStatus_int() {
        return status_int;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public long getNumber() {
        return number;
    }

    public long getCollect() {
        return collect;
    }

    public long getComment() {
        return comment;
    }

    public long getShare() {
        return share;
    }

    public ArrayList<String> getImags() {
        return imags;
    }

    public String getRule() {
        return rule;
    }
}
