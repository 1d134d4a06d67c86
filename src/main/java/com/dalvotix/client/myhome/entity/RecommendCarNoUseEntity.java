package com.dalvotix.client.myhome.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An unused song-recommendation card of the "unusedList" answer: its number, status and the
 * times it is valid from and to; the answer's "rule" lines are gathered in rule.
 */
public class RecommendCarNoUseEntity implements Serializable {
    private String recCardNo;
    private int status;
    private int startTime;
    private int stopTime;
    private ArrayList<String> rule = new ArrayList<>();

    public String getRecCardNo() {
        return recCardNo;
    }

    public void setRecCardNo(String recCardNo) {
        this.recCardNo = recCardNo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

    public ArrayList<String> getRule() {
        return rule;
    }
}
