package com.dalvotix.client.live.socket.message;

/**
 * Base of the room messages about one user, named by id and nickname.
 */
public abstract class NamedUserMessage {
    private int userId;
    private String nickName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
