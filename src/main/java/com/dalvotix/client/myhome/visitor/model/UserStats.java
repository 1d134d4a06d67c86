package com.dalvotix.client.myhome.visitor.model;

/**
 * Mutable holder for song, follow and fan counts plus a signature, each with a getter and a
 * setter. state has a setter but no getter here. The counts start at zero and signature starts as
 * null.
 */
public class UserStats {
    private int state = 0;

    public void setState(int state) {
        this.state = state;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    private int songCount;
    private int followCount;
    private String signature;
    private int fansCount;
}
