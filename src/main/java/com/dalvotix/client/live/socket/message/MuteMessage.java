/*
 * MuteMessage holds the muted user's id, nickname and text, each filled through its setter. Until
 * then, the id stays 0 and the strings stay null.
 */
package com.dalvotix.client.live.socket.message;

/**
 * A user muted in the live room.
 */
public class MuteMessage {
    private int userId;
    private String nickName;
    private String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Prints all three fields and quotes the strings, so an unset one shows as 'null'.
        return "MuteMessage{userId=" + userId + ", nickName='" + nickName + "', content='" + content + "'}";
    }
}
