/*
 * Holds a competition's fields exactly as Gson fills them from the server's keys. Only getters are
 * shown, so nothing here changes an instance after it is read.
 */
package com.dalvotix.client.interaction.entity;

import java.io.Serializable;

/**
 * A competition (比赛) of the activity lists, read with Gson. Times are in seconds. status is the
 * competition's state as the server reports it.
 */
public class CompetitionEntity implements Serializable {
    /**
     * The field names are the JSON keys, with no annotations. Renaming a field silently leaves it
     * at null or 0.
     */
    private String activity_title;
    private String describe;
    private String icon;
    private String share_icon;
    private String url;
    private String nickName;
    private String userImg;
    /**
     * In seconds, so multiply by 1000 for Java time in milliseconds. For example, 1500000000
     * becomes 1500000000000.
     */
    private long start_time;
    private long end_time;
    private int join_num;
    private int signup_number;
    private int status;

    public String getActivity_title() {
        return activity_title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getIcon() {
        return icon;
    }

    public String getShare_icon() {
        return share_icon;
    }

    public String getUrl() {
        return url;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserImg() {
        return userImg;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getJoin_num() {
        return join_num;
    }

    public int getSignup_number() {
        return signup_number;
    }

    public int getStatus() {
        return status;
    }
}
