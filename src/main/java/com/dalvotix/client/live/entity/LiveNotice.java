package com.dalvotix.client.live.entity;

/**
 * A notice shown in a live room.
 */
public class LiveNotice {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
