/*
 * Holds gift-wall statistics as a serializable value object: a gift count, a people count, a send
 * value and two string lists, each exposed through plain accessors.
 */
package com.dalvotix.client.myhome.giftwall.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类描述：数据统计
 */
public class GiftWallCount implements Serializable{
    private int giftNumber;//送礼数
    private int peopleNumber;//人数
    private int send;
    private List<String> numberList;//数字集合
    private List<String> valueList;

    /**
     * Returns true only when both the gift total and the people total are 0; send and the two
     * lists play no part.
     */
    public boolean isEmpty(){
        return giftNumber == 0 && peopleNumber == 0;
    }

    public int getGiftNumber() {
        return giftNumber;
    }

    public void setGiftNumber(int giftNumber) {
        this.giftNumber = giftNumber;
    }

    public int getPeopleNumber() {
        return peopleNumber;
    }

    public void setPeopleNumber(int peopleNumber) {
        this.peopleNumber = peopleNumber;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public List<String> getNumberList() {
        return numberList;
    }

    public void setNumberList(List<String> numberList) {
        this.numberList = numberList;
    }

    public List<String> getValueList() {
        return valueList;
    }

    public void setValueList(List<String> valueList) {
        this.valueList = valueList;
    }
}
