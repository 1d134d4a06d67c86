package com.dalvotix.client.myhome.visitor.entity;

import java.io.Serializable;

/**
 * A fan on a user's gift wall (filled by hand from the reply or with Gson): the fan's id,
 * nickname, avatar, big-V flag, rank, number of gifts and their gold-bean and bean values.
 */
public class GiftWallFans implements Serializable {
    private int uid;
    private String nickname;
    private String img;
    private int Bigv;
    private int rank;
    private int num;
    private double gd_sum;
    private double dd_sum;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickname;
    }

    public void setNickName(String nickName) {
        this.nickname = nickName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getBigV() {
        return Bigv;
    }

    public void setBigV(int bigV) {
        this.Bigv = bigV;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getNum() {
        return num;
    }

    /** The gift count, sent as "num". */
    public void setNum(int num) {
        this.num = num;
    }

    public double getGd_sum() {
        return gd_sum;
    }

    public void setGd_sum(double gd_sum) {
        this.gd_sum = gd_sum;
    }

    public double getDd_sum() {
        return dd_sum;
    }

    public void setDd_sum(double dd_sum) {
        this.dd_sum = dd_sum;
    }
}
