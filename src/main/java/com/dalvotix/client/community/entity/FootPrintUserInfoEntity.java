package com.dalvotix.client.community.entity;

import java.io.Serializable;

/**
 * The musician of a support circle's footprint (足迹) page (curr_user), read with Gson.
 */
public class FootPrintUserInfoEntity implements Serializable {
    private String uid;
    private String nickname;
    private String img;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImg() {
        return img;
    }
}
