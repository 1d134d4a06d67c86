package com.dalvotix.client.myhome.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Sign-in calendar data ("data" of the sign list reply), parsed with Gson: the current and the
 * previous month's days, streak, rate, reward beans, make-up cards and the user's bean balance.
 */
public class CallBackMode implements Serializable {
    private TimeBean curentTime;
    private TimeBean lastTime;
    private List<MonthBean> thisMonth;
    private List<MonthBean> lastMonth;
    private String days;
    private String rate;
    private int doudou;
    private String introduce;
    private int card;
    private int myDouDou;

    public TimeBean getCurentTime() {
        return curentTime;
    }

    public TimeBean getLastTime() {
        return lastTime;
    }

    public List<MonthBean> getThisMonth() {
        return thisMonth;
    }

    public List<MonthBean> getLastMonth() {
        return lastMonth;
    }

    public String getDays() {
        return days;
    }

    public String getRate() {
        return rate;
    }

    public int getDoudou() {
        return doudou;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getCard() {
        return card;
    }

    public int getMyDouDou() {
        return myDouDou;
    }

    public static class TimeBean implements Serializable {
        private String year;
        private String month;
        private String day;

        public String getYear() {
            return year;
        }

        public String getMonth() {
            return month;
        }

        public String getDay() {
            return day;
        }
    }

    /** One day of a month: status 1 = signed; doudou = beans a make-up sign of that day costs. */
    public static class MonthBean implements Serializable {
        private int status;
        private int doudou;

        public int getStatus() {
            return status;
        }

        public int getDoudou() {
            return doudou;
        }
    }
}
