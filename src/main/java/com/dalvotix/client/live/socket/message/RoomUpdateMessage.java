package com.dalvotix.client.live.socket.message;

/**
 * The live room's details (title, notice) changed.
 */
public class RoomUpdateMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "RoomUpdateMessage{" + "content=" + content + "}";
    }
}
