package com.dalvotix.client.interaction.entity;

import java.io.Serializable;

/**
 * A competition found by "搜索比赛" (getReleaseActivityList), read with Gson.
 */
public class CompetitionSearchEntity implements Serializable {
    private String activity_title;
    private String url;
    private String nickName;
    private String userImg;
    private int signup_number;
    private int status;

    public String getActivity_title() {
        return activity_title;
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

    public int getSignup_number() {
        return signup_number;
    }

    public int getStatus() {
        return status;
    }
}
