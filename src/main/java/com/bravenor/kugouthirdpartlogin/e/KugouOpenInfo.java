/*
 * Serializable holder for login results: the authorization code, access token and its expiry,
 * openid, and basic profile fields. All fields are filled through setters. code and sex have no
 * getters and are visible only through toString.
 */
package com.bravenor.kugouthirdpartlogin.e;

import java.io.Serializable;

public class KugouOpenInfo implements Serializable {

    private String code; //授权后得到的code
    private String accessToken;
    /**
     * Kept as the string received rather than parsed into a number.
     */
    private String expiresIn;
    private String openid;
    private String nickname; // String	用户酷狗昵称
    private int sex;
    private String pic;

    public KugouOpenInfo() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public String toString() {
        // The labels use snake_case, such as access_token and expires_in, rather than the Java
        // field names.
        return "KugouOpenInfo [code=" + code + ", access_token=" + accessToken + ", expires_in=" + expiresIn + ", openid=" + openid + ", nickname=" + nickname + ", sex=" + sex + ", pic=" + pic + "]";
    }
}
