/*
 * Serializable holder for a subscribed tag, with its numeric ID, tag text, owning user id, tag
 * image and an IsNull flag. Each of these has a plain getter and setter with no validation.
 */
package com.dalvotix.client.model;

import java.io.Serializable;

public class Subscribe implements Serializable{
    private static final long serialVersionUID = 1L;
    private int ID;
    private String Tag;
    private int UserId;
    private String TagImg;
    private boolean IsNull;

    public String getTagImg() {
        return TagImg;
    }

    public void setTagImg(String tagImg) {
        TagImg = tagImg;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

	/**
	 * Returns false until setIsNull is called, because boolean fields default to false.
	 */
	public boolean isIsNull() {
		return IsNull;
	}

	public void setIsNull(boolean isNull) {
		IsNull = isNull;
	}
}
