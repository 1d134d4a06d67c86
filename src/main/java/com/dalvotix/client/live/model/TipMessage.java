package com.dalvotix.client.live.model;

/**
 * A hint line the chat list shows itself (not sent by the room): the chat is ready, or it could
 * not be loaded and a tap retries.
 */
public class TipMessage {
    public static final int TYPE_READY = 1;
    public static final int TYPE_RETRY = 2;

    private final int type;
    private String content;

    public TipMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
