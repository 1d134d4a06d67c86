package com.dalvotix.client.myhome.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A song-recommendation card: how many the user holds, its type ("1" or "2"), when it expires
 * (milliseconds) and the rule lines shown with it.
 */
public class RecommendCarEntity implements Serializable {
    private int number;
    private long endTime;
    private String type;
    private ArrayList<String> rule = new ArrayList<>();

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<String> getRule() {
        return rule;
    }
}
