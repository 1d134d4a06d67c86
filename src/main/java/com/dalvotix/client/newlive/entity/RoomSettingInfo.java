/*
 * Response-shaped holder for a room's settings: an error code and message, tip texts, an image
 * path, a topic, a talk status and switch, fee data and a list of TrailerBean time slots. Fee
 * information appears twice, as one talkFees string and as a talkFeeList map from string keys to
 * string values. Accessors pass values and collection references through unchanged with no
 * defaulting, so the list and the map stay null unless set.
 */
package com.dalvotix.client.newlive.entity;

import java.util.List;
import java.util.Map;

public class RoomSettingInfo {

    private String afterTips;
    private String beforeTips;
    /**
     * Defaults to 0 when never set. The class itself never checks it, so any reading of success or
     * failure happens at the caller.
     */
    private int errcode;
    private String imgPath;
    private String msg;
    /**
     * Stored as an int, unlike the long startTime and endTime in TrailerBean, so comparisons
     * against those times widen it to long first.
     */
    private int systemtime;
    private String talkFees;
    private int talkStatus;
    private int talkSwitch;
    private String topic;
    private List<TrailerBean> trailer;
    /**
     * The map setter keeps the caller's Map reference, so later changes to that map show through
     * getTalkFeeList.
     */
    private Map<String, String> talkFeeList;

    public String getAfterTips() {
        return afterTips;
    }

    public String getBeforeTips() {
        return beforeTips;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getMsg() {
        return msg;
    }

    public int getSystemtime() {
        return systemtime;
    }

    public Map<String, String> getTalkFeeList() {
        return talkFeeList;
    }

    public String getTalkFees() {
        return talkFees;
    }

    public int getTalkStatus() {
        return talkStatus;
    }

    public int getTalkSwitch() {
        return talkSwitch;
    }

    public String getTopic() {
        return topic;
    }

    public List<TrailerBean> getTrailer() {
        return trailer;
    }

    public void setAfterTips(String afterTips) {
        this.afterTips = afterTips;
    }

    public void setBeforeTips(String beforeTips) {
        this.beforeTips = beforeTips;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSystemtime(int systemtime) {
        this.systemtime = systemtime;
    }

    public void setTalkFeeList(Map<String, String> talkFeeList) {
        this.talkFeeList = talkFeeList;
    }

    public void setTalkFees(String talkFees) {
        this.talkFees = talkFees;
    }

    public void setTalkStatus(int talkStatus) {
        this.talkStatus = talkStatus;
    }

    public void setTalkSwitch(int talkSwitch) {
        this.talkSwitch = talkSwitch;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setTrailer(List<TrailerBean> trailer) {
        this.trailer = trailer;
    }

    /**
     * Static nested, so instances exist without an enclosing RoomSettingInfo. Each entry holds a
     * String id, start and end times as longs, and an int isNow value.
     */
    public static class TrailerBean {

        private long endTime;
        private String id;
        /**
         * An int rather than a boolean, and no meaning for its values is enforced here.
         */
        private int isNow;
        private long startTime;

        public long getEndTime() {
            return endTime;
        }

        public String getId() {
            return id;
        }

        public int getIsNow() {
            return isNow;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsNow(int isNow) {
            this.isNow = isNow;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }
}
