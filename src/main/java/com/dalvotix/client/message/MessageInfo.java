/*
 * Serializable holder for one message-list entry as MessageInfoParser fills it from JSON: the ids
 * of the two users and of the message, the text, a category, send and read flags, an update time
 * and the related user as a Letter. The two flags stay strings exactly as the JSON gives them
 * rather than booleans.
 */
package com.dalvotix.client.message;

import java.io.Serializable;

public class MessageInfo implements Serializable {
    private String id;
    private String userId;
    private String otherUserId;
    private String messageId;
    private String content;
    private String category;


    /**
     * Filled with optString, so a missing key stores an empty string rather than null.
     */
    private String isSend;
    private String isRead;
    private long updateTime;
    /**
     * Stays null unless the JSON carries a non-null relationUser object.
     */
    private Letter relationUser;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(String otherUserId) {
        this.otherUserId = otherUserId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSend(String send) {
        isSend = send;
    }

    public String getRead() {
        return isRead;
    }

    public void setRead(String read) {
        isRead = read;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Letter getRelationUser() {
        return relationUser;
    }

    public void setRelationUser(Letter relationUser) {
        this.relationUser = relationUser;
    }
}
