/*
 * Mutable bean describing one user by two ids, nickname, logo and an integer onlive field. Setters
 * store values as given with no validation, and every field starts at Java's default of null or 0.
 */
package com.dalvotix.client.newlive.entity;

public class FansRankStartInfoEntity {

    private String nickName;
    /**
     * Stored as a plain int, not a boolean, so any integer value is accepted.
     */
    private int onlive;
    private long userId;
    private String userLogo;
    private long wsingId;

    public String getNickName() {
        return nickName;
    }

    public int getOnlive() {
        return onlive;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public long getWsingId() {
        return wsingId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOnlive(int onlive) {
        this.onlive = onlive;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public void setWsingId(long wsingId) {
        this.wsingId = wsingId;
    }
}
