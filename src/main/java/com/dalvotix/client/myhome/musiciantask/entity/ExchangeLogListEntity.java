package com.dalvotix.client.myhome.musiciantask.entity;

import java.io.Serializable;

/**
 * One row of the welfare exchange log, parsed with Gson: the goods kind, title, time and state.
 */
public class ExchangeLogListEntity implements Serializable {
    private int pid;
    private int good_id;
    private String title;
    private String create_time;
    private String status;
    private int status_int;

    public int getPid() {
        return pid;
    }

    public int getGood_id() {
        return good_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getStatus() {
        return status;
    }

    public int getStatus_int() {
        return status_int;
    }
}
