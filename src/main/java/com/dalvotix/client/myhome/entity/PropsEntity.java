package com.dalvotix.client.myhome.entity;

import java.io.Serializable;

/**
 * A prop of the props shop, or one the user owns. own is 1 when the user has bought it, enable 1
 * when it is the one worn, expired 1 when the bought time has run out; richlevel is the wealth
 * level the prop asks for.
 */
public class PropsEntity implements Serializable {
    private int id;
    private String name;
    private String gifUrl;
    private String introduct;
    private int richlevel;
    private int own;
    private int enable;
    private int expired;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getIntroduct() {
        return introduct;
    }

    public int getRichlevel() {
        return richlevel;
    }

    public int getOwn() {
        return own;
    }

    public void setOwn(int own) {
        this.own = own;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getExpired() {
        return expired;
    }
}
