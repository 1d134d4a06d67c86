/*
 * Carries a live-session record: user, wsing and room ids as longs, a bean amount as a double,
 * star and rich levels as strings, musician and hasAuth as ints, and the errcode, msg, systemtime
 * and token reply fields. It implements Serializable so the whole record can be passed or stored
 * as one object. Every field is a primitive or a String, so each one serializes along with it.
 * There is no logic, and unset fields read as 0, 0.0 or null.
 */
package com.dalvotix.client.live_audio.entity;

import java.io.Serializable;

public class LiveInfoEntity implements Serializable {

    private long userId;
    private long wsingId;
    private long roomId;
    private double bean;
    /**
     * Both levels are strings here, while RoomInfoEntity holds starLevel as an int. Comparing the
     * two needs a parse.
     */
    private String starLevel;
    private String richLevel;
    private int musician;
    /**
     * Nothing in this class interprets the code. It stays 0 when the reply did not set it.
     */
    private int errcode;
    private String msg;
    private int systemtime;
    private String token;
    private int hasAuth;

    public int getHasAuth() {
        return hasAuth;
    }

    public void setHasAuth(int hasAuth) {
        this.hasAuth = hasAuth;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getWsingId() {
        return wsingId;
    }

    public void setWsingId(long wsingId) {
        this.wsingId = wsingId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public double getBean() {
        return bean;
    }

    public void setBean(double bean) {
        this.bean = bean;
    }

    public String getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(String starLevel) {
        this.starLevel = starLevel;
    }

    public String getRichLevel() {
        return richLevel;
    }

    public void setRichLevel(String richLevel) {
        this.richLevel = richLevel;
    }

    public int getMusician() {
        return musician;
    }

    public void setMusician(int musician) {
        this.musician = musician;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSystemtime() {
        return systemtime;
    }

    public void setSystemtime(int systemtime) {
        this.systemtime = systemtime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
