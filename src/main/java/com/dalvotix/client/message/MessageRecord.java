/*
 * Serializable model for one private-message row drawn by MessageListAdapter2: sender and receiver
 * as Letter, text, a send time, a read flag, a delivery state, and a kind that picks how the
 * adapter renders and links the row. week, month and year stay strings and are passed as they are
 * to the rank screens for kinds 2, 3, 6 and 7.
 */
package com.dalvotix.client.message;

import java.io.Serializable;

public class MessageRecord implements Serializable {

    private Letter sender;                //消息发送者

    private Letter receiver;

    private String dateLabel;

    private String id;
    private String content;
    private String week;
    private String month;
    private String year;
    /**
     * Taken from createtime; the adapter multiplies it by 1000 before DateUtil.twoDateDistance,
     * treating it as seconds.
     */
    private long time;
    private boolean read;
    /**
     * One of the STATE_ constants; an unset 0 is drawn like STATE_SENT, with no spinner or alert.
     */
    private int state;
    private int kind;

    /**
     * STATE_SENDING shows the spinner, STATE_UNSENT the tappable alert icon, and STATE_SENT
     * neither; MessageRecordParser marks each record it builds as sent.
     */
    public final static int STATE_SENDING = 1;
    public final static int STATE_UNSENT = 2;
    public final static int STATE_SENT = 3;

    public String getDateLabel() {
        return dateLabel;
    }

    public void setDateLabel(String dateLabel) {
        this.dateLabel = dateLabel;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Letter getSender() {
        return sender;
    }

    public void setSender(Letter sender) {
        this.sender = sender;
    }

    public Letter getReceiver() {
        return receiver;
    }

    public void setReceiver(Letter receiver) {
        this.receiver = receiver;
    }
}
