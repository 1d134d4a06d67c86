/*
 * Plain record of a user a private message could not be sent to; the id can be set but is read
 * only by toString.
 */
package com.dalvotix.client.myhome.letter;

/**
 * 私信发送失败的用户
 */
public class FailedUser {
    private int userId;

    private String name;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "FailedUser [id=" + userId + ", name=" + name + "]";
    }

}
