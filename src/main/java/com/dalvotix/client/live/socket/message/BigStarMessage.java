package com.dalvotix.client.live.socket.message;

/**
 * A big star (a top giver) came into the live room.
 */
public class BigStarMessage {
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

    @Override
    public String toString() {
        return "BigStarMessage{" + "userId=" + userId + ", " + "nickName=" + nickName + "}";
    }
}
