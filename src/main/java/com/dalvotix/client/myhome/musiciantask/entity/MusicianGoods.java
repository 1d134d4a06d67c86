package com.dalvotix.client.myhome.musiciantask.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An item of the musician welfare club, parsed with Gson: its kind (pid 2 sends a push message),
 * title, image, price in 音豆 (and the discounted price while a sale has started), the year's
 * stock, description lines, the exchange statement and the messages a push can carry.
 */
public class MusicianGoods implements Serializable {
    private int pid;
    private String title;
    private String image;
    private int number;
    private double discountNumber;
    private String discount_text;
    private boolean start;
    private int store;
    private ArrayList<String> text;
    private String change;
    private ArrayList<String> sendText;
    private long target;

    public int getPid() {
        return pid;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getNumber() {
        return number;
    }

    public double getDiscountNumber() {
        return discountNumber;
    }

    public String getDiscount_text() {
        return discount_text;
    }

    public boolean isStart() {
        return start;
    }

    public int getStore() {
        return store;
    }

    public ArrayList<String> getText() {
        return text;
    }

    public String getChange() {
        return change;
    }

    public ArrayList<String> getSendText() {
        return sendText;
    }

    /** The count a promotion with this goods aims at. */
    public long getTarget() {
        return target;
    }
}
