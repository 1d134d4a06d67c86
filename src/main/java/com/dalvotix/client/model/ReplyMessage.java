package com.dalvotix.client.model;

import java.io.Serializable;

/**
 * One reply under a message of the old message list: who wrote it to whom, its text and the
 * message it answers (parentId). status 1 marks a reply still being sent; replyType 1 is a reply
 * to the message itself, 0 a reply to another reply (toUser set).
 */
public class ReplyMessage implements Serializable {
    private String id;
    private String parentId;
    private String content;
    private String userId;
    private String targetId;
    private User fromUser;
    private User toUser;
    private String timeText;
    private int status;
    private int replyType;

    public void setId(String id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public User getFromUser() {
        return fromUser;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }

    public User getToUser() {
        return toUser;
    }

    public void setToUser(User toUser) {
        this.toUser = toUser;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReplyType(int replyType) {
        this.replyType = replyType;
    }
}
