/*
 * Plain serializable holder for one notice. Each field has its own getter and setter with no
 * checks or conversion, so the String fields stay null until set and bigv stays 0. Nothing here
 * links the fields to each other; what the values of type or action mean is decided by the code
 * that fills and reads this object.
 */
package com.dalvotix.client.myhome.message.entity;

import java.io.Serializable;

/**
 * One notice of the "notifications" message list (likes, collects, comments on works and
 * dynamics): who acted, what, on which content, and when.
 */
public class Notification implements Serializable {
    /**
     * type and action are stored exactly as given; nothing here limits them to a fixed set of
     * values.
     */
    private String type;
    private String action;
    private String title;
    private String content;
    private String contentId;
    private String image;
    /**
     * songKind, dynamicid and dynamictype are kept as strings, ids included, so callers must
     * compare them as text.
     */
    private String songKind;
    private String dynamicid;
    private String dynamictype;
    /**
     * userId and touserId are two separate strings; nothing here ties either one to the signed-in
     * user.
     */
    private String userId;
    private String touserId;
    private String nickName;
    /**
     * bigv is the only int field, so an unset value reads as 0 rather than null.
     */
    private int bigv;
    /**
     * time and createTime are stored independently; setting one leaves the other untouched.
     */
    private String time;
    private String createTime;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSongKind() {
        return songKind;
    }

    public void setSongKind(String songKind) {
        this.songKind = songKind;
    }

    public String getDynamicid() {
        return dynamicid;
    }

    public void setDynamicid(String dynamicid) {
        this.dynamicid = dynamicid;
    }

    public String getDynamictype() {
        return dynamictype;
    }

    public void setDynamictype(String dynamictype) {
        this.dynamictype = dynamictype;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTouserId() {
        return touserId;
    }

    public void setTouserId(String touserId) {
        this.touserId = touserId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getBigv() {
        return bigv;
    }

    public void setBigv(int bigv) {
        this.bigv = bigv;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
