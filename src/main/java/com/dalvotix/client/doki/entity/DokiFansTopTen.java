/*
 * Groups two lists of DokiFansTopTenEntity rows, day and total, each with its own long value and
 * rank string, plus one more rank string. It only stores what a parser or caller sets.
 */
package com.dalvotix.client.doki.entity;

import java.util.ArrayList;

public class DokiFansTopTen {

    private long dayValue;
    private long totalValue;
    private String rank;
    private String dayRank;
    private String totalRank;
    /**
     * Both lists stay null until they are set or filled from data, so readers must check for null
     * before iterating, because a missing list is not an empty one.
     */
    private ArrayList<DokiFansTopTenEntity> day;
    private ArrayList<DokiFansTopTenEntity> total;

    public long getDayValue() {
        return dayValue;
    }

    public void setDayValue(long dayValue) {
        this.dayValue = dayValue;
    }

    public long getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(long totalValue) {
        this.totalValue = totalValue;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getDayRank() {
        return dayRank;
    }

    public void setDayRank(String dayRank) {
        this.dayRank = dayRank;
    }

    public String getTotalRank() {
        return totalRank;
    }

    public void setTotalRank(String totalRank) {
        this.totalRank = totalRank;
    }

    public ArrayList<DokiFansTopTenEntity> getDay() {
        return day;
    }

    public void setDay(ArrayList<DokiFansTopTenEntity> day) {
        this.day = day;
    }

    public ArrayList<DokiFansTopTenEntity> getTotal() {
        return total;
    }

    public void setTotal(ArrayList<DokiFansTopTenEntity> total) {
        this.total = total;
    }


}
