package com.dalvotix.client.live.model;

/**
 * A user in a live room's user list.
 */
public class LiveUser {
    public String userId;
    public String nickName;
    public String userLogo;
}
