package com.dalvotix.client.play;

import com.dalvotix.client.model.User;

/**
 * What a private message is sent with: the sender's id, the receiver's id and user, and the text
 * (set when the message is sent).
 */
public class MsgInfo {
    private final String userId;
    private final String targetId;
    private final User toUser;
    private String content;

    public MsgInfo(String userId, String targetId, User toUser) {
        this.userId = userId;
        this.targetId = targetId;
        this.toUser = toUser;
    }

    public String getUserId() {
        return userId;
    }

    public String getTargetId() {
        return targetId;
    }

    public User getToUser() {
        return toUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
