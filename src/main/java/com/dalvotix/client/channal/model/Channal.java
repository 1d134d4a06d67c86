/*
 * Holds one channel's values as plain strings plus an integer count, filled through setters or,
 * for the id alone, through a constructor. Comparison rests only on the id. Because the class is
 * Serializable, instances can be written with standard Java serialization.
 */
package com.dalvotix.client.channal.model;

import java.io.Serializable;

public class Channal implements Serializable {

    private String listId;
    private String name;
    private String id;
    private String image;
    private String showName;
    private String isShowFocus;
    /**
     * Only numeric field; stays 0 until setCount is called and is left out of toString.
     */
    private int count;
    private String userTag;
    private String number;

    public Channal() {
    }

    /**
     * Sets only the id; every other field stays null and count stays 0.
     */
    public Channal(String channel_id) {
        this.id = channel_id;
    }

    public void setUserTag(String t) {
        userTag = t;
    }

    public void setListId(String id) {
        listId = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setShowName(String showname) {
        showName = showname;
    }

    public void setIsShowFocus(String s) {
        isShowFocus = s;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getListId() {
        return listId;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getShowName() {
        return showName;
    }

    public String getIsShowFocus() {
        return isShowFocus;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object obj) {

        // Only ids are compared: a new Channal("5") equals any Channal whose id is "5", even if
        // names or images differ.
        return this == obj
                || (obj instanceof Channal && ((Channal) obj).getId().equals(getId()));
    }

    @Override
    public String toString() {
        // Labels are abbreviations: UT is userTag, NA is name and ISF is isShowFocus. Null fields
        // print as null.
        return "Channal{" +
                "UT='" + userTag + '\'' +
                ", LI='" + listId + '\'' +
                ", NA='" + name + '\'' +
                ", ID='" + id + '\'' +
                ", IM='" + image + '\'' +
                ", SN='" + showName + '\'' +
                ", ISF='" + isShowFocus + '\'' +
                ", NU='" + number + '\'' +
                '}';
    }
}
