/*
 * Mutable holder for one WeChat login's results, all kept as strings: code and state from the auth
 * response, tokens from the token reply, and profile fields from the userinfo reply.
 * BaseWXEntryActivity fills a single instance step by step through setters and hands it to
 * handlerInfo, so fields from earlier steps are still present when the profile arrives. Several
 * fields, such as state, code, scope and refreshToken, have setters only, and toString is the only
 * place their values are read back.
 */
package com.zaltatro.moe.wx_module;

public class WxAuthInfo {
    private String openId;
    private String accessToken;
    private String refreshToken;
    private String state;
    private String code;
    private String scope;
    private String nickname;
    private String sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    /**
     * Stored as text. The parsers pass String.valueOf of the parsed long, so a missing expires_in
     * becomes "0".
     */
    private String expiresIn;
    /**
     * Taken from unionid in the profile reply, and empty when the reply lacks it.
     */
    private String unionId;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
    public void setState(String state) {
        this.state = state;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    @Override
    public String toString() {
        // Lists every field except expiresIn and unionId, under the label "Build".
        return "Build{" +
                "openId='" + openId + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", state='" + state + '\'' +
                ", code='" + code + '\'' +
                ", scope='" + scope + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex='" + sex + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                '}';
    }
}
