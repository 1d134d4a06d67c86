package com.dalvotix.client.live.socket.message;

/**
 * Base of the room messages that carry only a text (the live show or the room updated, the scene
 * moved).
 */
public abstract class ContentMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + "content=" + content + "}";
    }
}
