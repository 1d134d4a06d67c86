/*
 * Holds a sign-in result: the day count and the current and next q_num and y_num values as
 * Strings, plus a list of RuleBean entries that pair a days string with text. Both classes
 * implement Serializable so an instance can go through Java serialization.
 */
package com.dalvotix.client.doki.entity;

import java.io.Serializable;
import java.util.List;

public class DokiSignEntity implements Serializable{

    /**
     * Every counter here, days included, is a String, so parse it before comparing, because as
     * text "10" sorts before "9".
     */
    private String days;
    private String q_num;
    private String y_num;
    private String next_q_num;
    private String next_y_num;
    /**
     * Serializing this object also serializes the list. That works only while RuleBean and the
     * List implementation are both Serializable; otherwise writeObject throws
     * NotSerializableException.
     */
    private List<RuleBean> rule;

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getQ_num() {
        return q_num;
    }

    public void setQ_num(String q_num) {
        this.q_num = q_num;
    }

    public String getY_num() {
        return y_num;
    }

    public void setY_num(String y_num) {
        this.y_num = y_num;
    }

    public String getNext_q_num() {
        return next_q_num;
    }

    public void setNext_q_num(String next_q_num) {
        this.next_q_num = next_q_num;
    }

    public String getNext_y_num() {
        return next_y_num;
    }

    public void setNext_y_num(String next_y_num) {
        this.next_y_num = next_y_num;
    }

    public List<RuleBean> getRule() {
        return rule;
    }

    public void setRule(List<RuleBean> rule) {
        this.rule = rule;
    }

    public static class RuleBean implements Serializable {

        private String days;
        private String text;

        public String getDays() {
            return days;
        }

        public void setDays(String days) {
            this.days = days;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
