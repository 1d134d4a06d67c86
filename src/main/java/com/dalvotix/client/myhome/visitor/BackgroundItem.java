/*
 * Holds one background choice for BackgroundAdapter: the picture URL and display name, a state
 * whose value -1 marks an entry with no picture to load and no use button, and a vip flag that
 * shows the badge when 1.
 */
package com.dalvotix.client.myhome.visitor;

public class BackgroundItem {

    private int state;

    private  String picUrl;

    private  String name;

    private int vip;

    public int getState() {
        return state;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getName() {
        return name;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
