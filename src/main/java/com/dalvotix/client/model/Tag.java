package com.dalvotix.client.model;

import java.io.Serializable;

/**
 * One of a user's tags: its id, owner, name, picture, and whether it is an empty slot.
 */
public class Tag implements Serializable {
    private int id;
    private int userId;
    private String tagName;
    private String tagImg;
    private boolean isNull;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagImg(String tagImg) {
        this.tagImg = tagImg;
    }

    public void setIsNull(boolean isNull) {
        this.isNull = isNull;
    }
}
