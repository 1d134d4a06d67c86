/*
 * Plain holder for one tone option: name, speed and pitch as strings, an image resource id, and
 * selected and playing flags.
 */
package com.dalvotix.client.community.entity;

public class ToneItem {
    private String toneName;
    private String toneSpeed;
    private String tonePitch;
    private int imgDrawable;
    private boolean bSel;
    private boolean bPlay;

    public boolean isbPlay() {
        return bPlay;
    }

    /**
     * Unlike the other setters, this returns this so calls can be chained.
     */
    public ToneItem setbPlay(boolean bPlay) {
        this.bPlay = bPlay;
        return this;
    }

    public ToneItem() {
    }

    public String getToneName() {
        return toneName;
    }

    public void setToneName(String toneName) {
        this.toneName = toneName;
    }

    public String getToneSpeed() {
        return toneSpeed;
    }

    public void setToneSpeed(String toneSpeed) {
        this.toneSpeed = toneSpeed;
    }

    public String getTonePitch() {
        return tonePitch;
    }

    public void setTonePitch(String tonePitch) {
        this.tonePitch = tonePitch;
    }

    public int getImgDrawable() {
        return imgDrawable;
    }

    public void setImgDrawable(int imgDrawable) {
        this.imgDrawable = imgDrawable;
    }

    /**
     * Exposes the bSel field under the IsSel getter and setter names.
     */
    public boolean getIsSel() {
        return bSel;
    }

    public void setIsSel(boolean bSel) {
        this.bSel = bSel;
    }
}
