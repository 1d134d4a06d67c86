/*
 * Describes one online user: admin, star, starlevel and richlevel as ints, and the identity fields
 * userid, wsingid, nickname and userlogo as Strings, plus a talkLimit String. It has no logic
 * beyond one getter and one setter per field.
 */
package com.dalvotix.client.live_audio.entity;

public class OnLineUserEntity {

    private int admin;
    private String nickname;
    private int richlevel;
    private int star;
    private int starlevel;
    /**
     * userid and wsingid are Strings here but ints in LiveOnlineUserEntity.ListBean, so code that
     * moves data between the two must convert them.
     */
    private String userid;
    private String userlogo;
    private String wsingid;
    /**
     * talkLimit is kept as a String, and nothing in this class parses or checks it.
     */
    private String talkLimit;

    public int getAdmin() {
        return admin;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRichlevel() {
        return richlevel;
    }

    public int getStar() {
        return star;
    }

    public int getStarlevel() {
        return starlevel;
    }

    public String getTalkLimit() {
        return talkLimit;
    }

    public String getUserid() {
        return userid;
    }

    public String getUserlogo() {
        return userlogo;
    }

    public String getWsingid() {
        return wsingid;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRichlevel(int richlevel) {
        this.richlevel = richlevel;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setStarlevel(int starlevel) {
        this.starlevel = starlevel;
    }

    public void setTalkLimit(String talkLimit) {
        this.talkLimit = talkLimit;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUserlogo(String userlogo) {
        this.userlogo = userlogo;
    }

    public void setWsingid(String wsingid) {
        this.wsingid = wsingid;
    }
}
