package com.dalvotix.client.login.onekey.entity;

import java.io.Serializable;

/**
 * A phone number that has no account yet, as the quick, SMS or one-key login answers it (Gson
 * from the answer's "data"): the encrypted number and its fingerprint, the registration pass and
 * check value, and the profile the user fills in before registering.
 */
public class RegEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String m_no;
    private String m_no_fp;
    private String reg_pass;
    private int check;
    private String nickname;
    private String img;
    private int sex;

    public String getM_no() {
        return m_no;
    }

    public String getM_no_fp() {
        return m_no_fp;
    }

    public String getReg_pass() {
        return reg_pass;
    }

    public int getCheck() {
        return check;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
