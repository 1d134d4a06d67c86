/*
 * Serializable data holder for one topic: image, hot and top flags kept as strings, participant
 * count, title, content id, visit count and a status number. Each field has a plain getter and
 * setter, and none checks or converts its value. status starts at 1, and the other fields start as
 * null or zero until set.
 */
package com.dalvotix.client.interaction.entity;

import java.io.Serializable;

public class SubjectObject implements Serializable {
    //图片地址
    private String Img;
    //话题是否是热门
    private String IsHot;
    //话题是否是置顶
    private String IsTop;
    //参与人数
    private int TotalPerson;
    //标题
    private String Title;
    //话题id
    private String content_id;

    /**
     * Pv's accessors sit above the field itself, which is declared further down.
     */
    public String getPv() {
        return Pv;
    }

    public void setPv(String pv) {
        Pv = pv;
    }

    //访问量
    private String Pv;

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getTotalPerson() {
        return TotalPerson;
    }

    public void setTotalPerson(int totalPerson) {
        TotalPerson = totalPerson;
    }

    public String getIsHot() {
        return IsHot;
    }

    public void setIsHot(String isHot) {
        IsHot = isHot;
    }

    public String getIsTop() {
        return IsTop;
    }

    public void setIsTop(String isTop) {
        IsTop = isTop;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    /**
     * Starts at 1, so an object whose status is never set reports 1 rather than 0.
     */
    private int status = 1;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
