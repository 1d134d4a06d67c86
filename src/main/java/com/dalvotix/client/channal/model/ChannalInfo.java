/*
 * Holds the display data of one channel as a Serializable bean, so it can travel as an Intent
 * extra (ChannalDetailActivity2 reads it from "channal"). All fields are plain strings except the
 * int status. Identity rests only on the channel id: equals ignores every other field, so a bean
 * built from an id alone matches a fully loaded one.
 */
package com.dalvotix.client.channal.model;

import java.io.Serializable;

public class ChannalInfo implements Serializable {

    /**
     * Only setType writes this field; it is read back through getFollowerCount and printed by
     * toString, and no getter is named after it.
     */
    private String type;
    //logo
    private String logo;
    //频道名称
    private String name;
    //频道id
    private String channalId;
    //频道大图
    private String image;
    //频道介绍文字
    private String shortName;
    private String featureIcon;

    /**
     * Kept as a string; nothing here parses or checks it.
     */
    private String number;

    /**
     * An int that stays 0 until setStatus is called; toString leaves it out.
     */
    private int status;

    public void setType(String type) {
        this.type = type;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannalId(String channalId) {
        this.channalId = channalId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setFeatureIcon(String featureIcon) {
        this.featureIcon = featureIcon;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The follower count ("UT" of the channel answer), kept in type.
     */
    public String getFollowerCount() {
        return type;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getChannalId() {
        return channalId;
    }

    public String getImage() {
        return image;
    }

    public String getShortName() {
        return shortName;
    }

    public String getFeatureIcon() {
        return featureIcon;
    }

    public ChannalInfo() {
    }

    /**
     * Sets only the id and leaves the other fields null, which is enough for comparisons because
     * equals looks at the id alone.
     */
    public ChannalInfo(String id){
        this.channalId = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ChannalInfo)) return false;
        // Two instances with the same id are equal even when their names, images or status differ.
        return ((ChannalInfo)obj).getChannalId().equals(getChannalId());
    }

    @Override
    public String toString() {
        // Labels each field with a short key, and null fields print as the text null.
        return "Channal{" +
                "UT='" + type + '\'' +
                ", LI='" + logo + '\'' +
                ", NA='" + name + '\'' +
                ", ID='" + channalId + '\'' +
                ", IM='" + image + '\'' +
                ", SN='" + shortName + '\'' +
                ", ISF='" + featureIcon + '\'' +
                ", NU='" + number+'\''+
                '}';
    }
}
