package com.dalvotix.client.search.entity;

import java.io.Serializable;

/**
 * A musician matched by the search suggestions ("member" in the reply).
 */
public class MemberTag implements Serializable {

    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
