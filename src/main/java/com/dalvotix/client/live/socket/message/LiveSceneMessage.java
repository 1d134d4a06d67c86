package com.dalvotix.client.live.socket.message;

/**
 * The live show moved to another scene.
 */
public class LiveSceneMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "LiveSceneMessage{" + "content=" + content + "}";
    }
}
