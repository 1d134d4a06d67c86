/*
 * Serializable bean for one topic. Gson fills it from response JSON in SubjectListRequest and
 * SubjectPagedRequest, and SubjectAdapter reads its image, title and ExtMsg for each row. Every
 * field has a plain getter and setter, with no checks or derived values.
 */
package com.dalvotix.client.subject.entity;

import java.io.Serializable;

public class SubjectDetail implements Serializable {

    /**
     * Gson maps JSON keys to field names by default, so these capitalised names must match the
     * response keys exactly; a renamed field is left at its default value.
     */
    private int ID;
    private int Status;
    /**
     * CreateTime and UpdateTime are ints, so the server must send values within int range for Gson
     * to parse them.
     */
    private int CreateTime;
    /**
     * IsJoin, IsHot and IsTop are int flags rather than booleans and are stored exactly as sent.
     */
    private int IsJoin;
    private String Title;
    private String Img;
    private int Popularity;
    private int IsHot;
    private int HotOrder;
    private int IsTop;
    private String Intro;
    private int UpdateTime;
    private int TotalPerson;
    private String ExtMsg;
    private boolean IsNull;
    /**
     * Pv is kept as a String, unlike the numeric counters, so it is passed through without
     * parsing.
     */
    private String Pv;

    public String getPv() {
        return Pv;
    }

    public void setPv(String pv) {
        Pv = pv;
    }

    public int getIsJoin() {
        return IsJoin;
    }

    public void setIsJoin(int isJoin) {
        IsJoin = isJoin;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(int updateTime) {
        UpdateTime = updateTime;
    }

    public int getTotalPerson() {
        return TotalPerson;
    }

    public void setTotalPerson(int totalPerson) {
        TotalPerson = totalPerson;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getPopularity() {
        return Popularity;
    }

    public void setPopularity(int popularity) {
        Popularity = popularity;
    }

    public int getIsHot() {
        return IsHot;
    }

    public void setIsHot(int isHot) {
        IsHot = isHot;
    }

    public int getHotOrder() {
        return HotOrder;
    }

    public void setHotOrder(int hotOrder) {
        HotOrder = hotOrder;
    }

    /**
     * Gson fills IsNull like the other fields; this getter adds the is prefix to a field already
     * named IsNull.
     */
    public boolean isIsNull() {
        return IsNull;
    }

    public void setIsNull(boolean isNull) {
        IsNull = isNull;
    }

    public String getIntro() {
        return Intro;
    }

    public void setIntro(String intro) {
        Intro = intro;
    }

    public int getIsTop() {
        return IsTop;
    }

    public void setIsTop(int isTop) {
        IsTop = isTop;
    }

    public String getExtMsg() {
        return ExtMsg;
    }

    public void setExtMsg(String extMsg) {
        ExtMsg = extMsg;
    }

    public int getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(int createTime) {
        CreateTime = createTime;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
