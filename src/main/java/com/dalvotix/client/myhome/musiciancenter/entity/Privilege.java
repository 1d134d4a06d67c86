package com.dalvotix.client.myhome.musiciancenter.entity;

import java.io.Serializable;

/**
 * One musician privilege of the musician centre, parsed with Gson from data.list: its icon and
 * its caption.
 */
public class Privilege implements Serializable {
    private String img;
    private String sub_title;

    public String getImg() {
        return img;
    }

    public String getSub_title() {
        return sub_title;
    }
}
