/*
 * Holds the state of one red envelope. It has errcode and msg, hasRobbed and isOwner as ints, coin
 * as a float, status, ownerId, sender nickName, userLogo, title and an int systemtime. Every
 * setter stores its argument as given, with no checks or conversion.
 */
package com.dalvotix.client.live_audio.entity;

public class RedEnvelopeInfo {

    private int errcode;
    private String msg;
    /**
     * hasRobbed and isOwner are ints rather than booleans, so callers must test them against
     * numeric values.
     */
    private int hasRobbed;
    /**
     * coin is a float here, but RedEnvelope and RedPackageDetailEntity keep coin as a String, so
     * moving a value between them needs formatting or parsing.
     */
    private float coin;
    private String nickName;
    private String userLogo;
    private String title;
    private int status;
    private String ownerId;
    /**
     * systemtime is an int here but a long in LinkedListEntity, so assigning that value to this
     * field needs an explicit narrowing cast.
     */
    private int systemtime;
    private int isOwner;

    public float getCoin() {
        return coin;
    }

    public int getErrcode() {
        return errcode;
    }

    public int getHasRobbed() {
        return hasRobbed;
    }

    public int getIsOwner() {
        return isOwner;
    }

    public String getMsg() {
        return msg;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getStatus() {
        return status;
    }

    public int getSystemtime() {
        return systemtime;
    }

    public String getTitle() {
        return title;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setCoin(float coin) {
        this.coin = coin;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setHasRobbed(int hasRobbed) {
        this.hasRobbed = hasRobbed;
    }

    public void setIsOwner(int isOwner) {
        this.isOwner = isOwner;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSystemtime(int systemtime) {
        this.systemtime = systemtime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

}
