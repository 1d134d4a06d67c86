package com.dalvotix.client.live.socket.message;

/**
 * A user's info in a live room, or a user entering it.
 */
public class UserMessage {
    private int userId;
    private String nickName;
    private int level;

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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "UserMessage{" + "userId=" + userId + ", " + "nickName=" + nickName + ", " + "level=" + level + "}";
    }
}
