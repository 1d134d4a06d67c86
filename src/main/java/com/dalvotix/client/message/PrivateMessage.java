package com.dalvotix.client.message;

import com.dalvotix.client.model.User;

import java.io.Serializable;

/**
 * One private message as the message list shows it: its sender, its send time in seconds, its
 * HTML content and its read status ("0" read, anything else unread).
 */
public class PrivateMessage implements Serializable {
    private User user;
    private long time;
    private String content;
    private String readStatus;

    public User getUser() {
        return user;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getReadStatus() {
        return readStatus;
    }
}
