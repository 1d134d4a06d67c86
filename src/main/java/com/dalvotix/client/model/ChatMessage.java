package com.dalvotix.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One private message of a conversation as the message list shows it: who wrote it to whom, its
 * text, the replies under it and its state (1 while it is still being sent, 0 once sent, -1 when
 * sending failed).
 */
public class ChatMessage implements Serializable {
    private String id;
    private String userId;
    private String targetId;
    private String content;
    private User fromUser;
    private String timeText;
    private int status;
    private ArrayList<ReplyMessage> replies = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<ReplyMessage> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<ReplyMessage> replies) {
        this.replies = replies;
    }
}
