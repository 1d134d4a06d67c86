package com.dalvotix.client.live.socket.message;

/**
 * The live show's details changed.
 */
public class LiveUpdateMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "LiveUpdateMessage{" + "content=" + content + "}";
    }
}
