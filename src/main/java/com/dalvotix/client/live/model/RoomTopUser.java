package com.dalvotix.client.live.model;

/**
 * A user shown at the head of the gift dialog (the giver and the receiver): only the avatar is read.
 */
public class RoomTopUser {
    public String userId;
    public String avatar;

    public String getAvatar() {
        return avatar;
    }
}
