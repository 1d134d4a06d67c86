package com.dalvotix.client.doki.entity;

/**
 * One week of a weekly support board, read with Gson from the period list: its year, week number and the text shown for it.
 */
public class WeekBean {
    private String year;
    private String week;
    private String showConetnt;

    public String getYear() {
        return year;
    }

    public String getWeek() {
        return week;
    }

    public String getShowConetnt() {
        return showConetnt;
    }
}
