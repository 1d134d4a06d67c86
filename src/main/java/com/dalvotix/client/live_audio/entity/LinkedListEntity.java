/*
 * Holds one linked-user list response: errcode and msg, a connected count, a total, a systemtime
 * stamp, a tips string and the LinkedUserEntity rows. It only stores values. Nothing ties total or
 * connected to the list size, so callers must not assume total equals list.size().
 */
package com.dalvotix.client.live_audio.entity;

import java.util.List;

public class LinkedListEntity {

    private int connected;
    private int errcode;
    private String msg;
    private int total;
    private long systemtime;
    /**
     * This is null until setList is called. getList returns this same reference rather than a
     * copy, so changes made through it change this object.
     */
    private List<LinkedUserEntity> list;
    private String tips;

    public int getConnected() {
        return connected;
    }

    public int getErrcode() {
        return errcode;
    }

    public List<LinkedUserEntity> getList() {
        return list;
    }

    public String getMsg() {
        return msg;
    }

    public long getSystemtime() {
        return systemtime;
    }

    public String getTips() {
        return tips;
    }

    public int getTotal() {
        return total;
    }

    public void setConnected(int connected) {
        this.connected = connected;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setList(List<LinkedUserEntity> list) {
        this.list = list;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSystemtime(long systemtime) {
        this.systemtime = systemtime;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
