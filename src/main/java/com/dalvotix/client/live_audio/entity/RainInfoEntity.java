/*
 * Holds a reply made of an int number, a double need amount, a tips string, and the errcode and
 * msg pair. There is no logic. Fields left unset read as 0, 0.0 or null.
 */
package com.dalvotix.client.live_audio.entity;

public class RainInfoEntity {

    private int number;
    /**
     * need is a double, so amounts with fractions survive.
     */
    private double need;
    private String tips;
    private int errcode;
    private String msg;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public double getNeed() {
        return need;
    }

    public void setNeed(double need) {
        this.need = need;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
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
}
