package com.dalvotix.client.find.FriendsRelationship.entity;

import java.io.Serializable;

/**
 * A contact or Weibo friend who is not in the app yet and can be invited: the name, the phone number
 * or Weibo id (thirdId) and status 1 once invited. Read with Gson.
 */
public class InviteInfo implements Serializable {
    private String realname;
    private String thirdId;
    private int status;

    public String getRealname() {
        return realname;
    }

    public String getThirdId() {
        return thirdId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
