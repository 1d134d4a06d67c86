/*
 * Wraps a response made of an errcode, a msg and a list of FansEntity rows stored under the name
 * day. The list stays null until setDay is called.
 */
package com.dalvotix.client.live_audio.entity;

import java.util.List;

public class FansListJsonEntity {

    private int errcode;
    private String msg;
    private List<FansEntity> day;

    public List<FansEntity> getDay() {
        return day;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setDay(List<FansEntity> day) {
        this.day = day;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
