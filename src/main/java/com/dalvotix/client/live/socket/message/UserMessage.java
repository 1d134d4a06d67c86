package com.dalvotix.client.live.socket.message;

/**
 * A user's info in a live room, or a user entering it.
 */
public class UserMessage extends NamedUserMessage {
    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "UserMessage{" + "userId=" + getUserId() + ", " + "nickName=" + getNickName() + ", " + "level=" + level + "}";
    }
}
