/*
 * Groups the numeric limits for red envelopes: maxTotal and minTotal, a minCoin, a maxNum, a
 * dueHour, three speaker values and a tips text. The values are only stored, and nothing here
 * checks that minTotal stays at or below maxTotal.
 */
package com.dalvotix.client.live_audio.entity;

public class RedEnvelopeRule {

    private int maxTotal;
    private int minTotal;
    /**
     * minCoin is the only double among the limits. Comparing it with one of the int fields widens
     * the int to double first.
     */
    private double minCoin;
    private int maxNum;
    private int dueHour;
    private String tips;
    private int speakeMinCoin;
    private int speakerFilterCoin;
    /**
     * The three speaker values are plain ints with no bounds checked here, so zero or negative
     * values pass through unchanged.
     */
    private int speakerFilterNum;

    public int getDueHour() {
        return dueHour;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public int getMaxTotal() {
        return maxTotal;
    }

    public double getMinCoin() {
        return minCoin;
    }

    public int getMinTotal() {
        return minTotal;
    }

    public int getSpeakeMinCoin() {
        return speakeMinCoin;
    }

    public int getSpeakerFilterCoin() {
        return speakerFilterCoin;
    }

    public int getSpeakerFilterNum() {
        return speakerFilterNum;
    }

    public String getTips() {
        return tips;
    }

    public void setDueHour(int dueHour) {
        this.dueHour = dueHour;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setMaxTotal(int maxTotal) {
        this.maxTotal = maxTotal;
    }

    public void setMinCoin(double minCoin) {
        this.minCoin = minCoin;
    }

    public void setMinTotal(int minTotal) {
        this.minTotal = minTotal;
    }

    public void setSpeakeMinCoin(int speakeMinCoin) {
        this.speakeMinCoin = speakeMinCoin;
    }

    public void setSpeakerFilterCoin(int speakerFilterCoin) {
        this.speakerFilterCoin = speakerFilterCoin;
    }

    public void setSpeakerFilterNum(int speakerFilterNum) {
        this.speakerFilterNum = speakerFilterNum;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
