package com.dalvotix.client.myhome.musiciancenter.entity;

import java.io.Serializable;

/**
 * The musician-centre header data, parsed with Gson from the "data" of the musician info reply:
 * name, avatar, works count, yesterday's plays and new fans, settle status and the musician's own
 * circle (owner_block_id 0 means none yet).
 */
public class NewMusician implements Serializable {
    private int user_id;
    private String name;
    private String avatar;
    private int total_works;
    private long yesterday_play_num;
    private long yesterday_fans_inc;
    private int musician_settle_status;
    private int owner_block_id;

    public int getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getTotal_works() {
        return total_works;
    }

    public long getYesterday_play_num() {
        return yesterday_play_num;
    }

    public long getYesterday_fans_inc() {
        return yesterday_fans_inc;
    }

    public int getMusician_settle_status() {
        return musician_settle_status;
    }

    public int getOwner_block_id() {
        return owner_block_id;
    }
}
