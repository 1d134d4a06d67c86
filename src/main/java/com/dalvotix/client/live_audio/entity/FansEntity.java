/*
 * Plain mutable holder for one fan-list row: nickname, richLevel, userLogo, wsingId and a total.
 * Each field has one getter and one setter, and the setters do no checks.
 */
package com.dalvotix.client.live_audio.entity;

public class FansEntity {
    private String nickName;
    private int richLevel;
    /**
     * total is a String rather than a number, so the caller must parse it before doing any
     * arithmetic with it.
     */
    private String total;
    private String userLogo;
    private int wsingId;

    public String getNickName() {
        return nickName;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public String getTotal() {
        return total;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public int getWsingId() {
        return wsingId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public void setWsingId(int wsingId) {
        this.wsingId = wsingId;
    }
}
