package com.dalvotix.client.doki.entity;

/**
 * One month of a monthly support board, built by the page from the board's start month: period counts months from the start.
 */
public class MonthBean {
    private int period;
    private String year;
    private String month;

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }
    /**
     * The text shown for the month on the picker and above the board.
     */
    public String getShowConetnt() {
        return year + "年" + month + "月";
    }
}
