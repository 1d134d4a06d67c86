package com.dalvotix.client.find.FriendsRelationship.entity;

import java.io.Serializable;

/**
 * A friend found in the phone contacts or on Weibo (FriendsChain/list), read with Gson: the app's
 * user, the name in the address book or on Weibo (realname) and status 1 when already followed.
 */
public class FriendsInfo implements Serializable {
    private String uid;
    private String nickname;
    private String realname;
    private String img;
    private int bigv;
    private int status;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRealname() {
        return realname;
    }

    public String getImg() {
        return img;
    }

    public int getBigv() {
        return bigv;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
