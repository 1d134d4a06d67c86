package com.dalvotix.client.live.socket.message;

/**
 * A big star (a top giver) came into the live room.
 */
public class BigStarMessage extends NamedUserMessage {

    @Override
    public String toString() {
        return "BigStarMessage{" + "userId=" + getUserId() + ", " + "nickName=" + getNickName() + "}";
    }
}
