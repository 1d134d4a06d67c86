/*
 * Holds the fields of a coin reply: an error code and message, cost and coin amounts as doubles,
 * three effect-related values and a token as strings, and an int system time. There is no logic
 * here. Each getter returns exactly what was set, and unset fields read as 0, 0.0 or null.
 */
package com.dalvotix.client.live_audio.entity;

public class CoinCallBackEnttiy {

    private int errcode;
    private String msg;
    private double cost;
    private double coin;
    /**
     * isEffect, adtEffect and loopCount are kept as raw strings. Callers that need numbers or
     * flags must parse them, because nothing here checks their format.
     */
    private String isEffect;
    private String adtEffect;
    private String loopCount;
    private int systemtime;
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIsEffect() {
        return isEffect;
    }

    public void setIsEffect(String isEffect) {
        this.isEffect = isEffect;
    }

    public String getAdtEffect() {
        return adtEffect;
    }

    public void setAdtEffect(String adtEffect) {
        this.adtEffect = adtEffect;
    }

    public String getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(String loopCount) {
        this.loopCount = loopCount;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getCoin() {
        return coin;
    }

    public void setCoin(double coin) {
        this.coin = coin;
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
}
