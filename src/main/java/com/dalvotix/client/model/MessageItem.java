package com.dalvotix.client.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A message of the old message list ("与我相关"): its id (the paging cursor), who wrote it, its
 * text and time, and its replies. lastReply is a reply taken out of the list at lastReplyIndex
 * while a new reply is written; -1 means none is out.
 */
public class MessageItem implements Serializable {
    private String id;
    private User fromUser;
    private String content;
    private String timeText;
    private ArrayList<ReplyMessage> replies = new ArrayList<>();
    private ReplyMessage lastReply;
    private int lastReplyIndex = -1;
    private String lastReplyId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public User getFromUser() {
        return fromUser;
    }

    public String getContent() {
        return content;
    }

    public String getTimeText() {
        return timeText;
    }

    public ArrayList<ReplyMessage> getReplies() {
        return replies;
    }

    public ReplyMessage getLastReply() {
        return lastReply;
    }

    public int getLastReplyIndex() {
        return lastReplyIndex;
    }

    public void setLastReplyIndex(int lastReplyIndex) {
        this.lastReplyIndex = lastReplyIndex;
    }

    public String getLastReplyId() {
        return lastReplyId;
    }
}
