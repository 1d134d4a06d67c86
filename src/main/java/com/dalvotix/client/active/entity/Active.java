/*
 * A plain mutable holder for one activity, with a getter and a setter for each of its fourteen
 * fields and no other logic. Its values are exactly what the caller set, and any field never set
 * stays null or zero.
 */
package com.dalvotix.client.active.entity;

/**
 * One competition of the official or self-built lists: ids and texts as the list loaders parse them, times in milliseconds.
 */
public class Active {
    private int id;
    private String title;
    private String describe;
    private String icon;
    private String shareIcon;
    private String url;
    /**
     * The start and end times are longs, so millisecond values past the int range fit without
     * overflow; a missing time stays 0.
     */
    private long startTime;
    private long endTime;
    /**
     * joinCount is a long and is 0 until set.
     */
    private long joinCount;
    /**
     * status and type are plain ints with no range check, so any value passed to their setters is
     * stored as given.
     */
    private int status;
    private int type;
    /**
     * The underscores carry over to the accessors (getOrganizer_id, setOrganizer_name), so callers
     * must use those exact names.
     */
    private int organizer_id;
    private String organizer_name;
    private String organizer_img;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public void setShareIcon(String shareIcon) {
        this.shareIcon = shareIcon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(long joinCount) {
        this.joinCount = joinCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrganizer_id() {
        return organizer_id;
    }

    public void setOrganizer_id(int organizer_id) {
        this.organizer_id = organizer_id;
    }

    public String getOrganizer_name() {
        return organizer_name;
    }

    public void setOrganizer_name(String organizer_name) {
        this.organizer_name = organizer_name;
    }

    public String getOrganizer_img() {
        return organizer_img;
    }

    public void setOrganizer_img(String organizer_img) {
        this.organizer_img = organizer_img;
    }
}
