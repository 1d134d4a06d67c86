/*
 * Serializable holder for one crowdfunding album record that also supplies the sharing data
 * required by ShareContent. Almost every field is a string with its own getter and setter; the
 * exceptions are status, click, totalDay and lastDay. The share methods derive their results from
 * detailUrl, filename and itemName, so those three must be set before sharing, or the share data
 * carries null. getShareContent builds on getShareCopyContent, which keeps the two texts
 * consistent.
 */
package com.dalvotix.client.active.entity;

import com.zaltatro.common.share3.ShareContent;

import java.io.Serializable;

/**
 * 众筹专辑
 */
public class Funding implements ShareContent, Serializable {

    /**
     * Counts, limits and prices are stored as strings, so any arithmetic or comparison needs
     * parsing by the caller, and a malformed value fails there rather than here.
     */
    private String ProducerID;
    private String artistid;
    private String placeid;
    private String crowdnum;
    private String filename;
    private String targetnum;
    private String tag;
    /**
     * The int fields (status, click, totalDay, lastDay) read as 0 until they are set, so 0 cannot
     * be told apart from a missing value.
     */
    private int status;
    private String maxnum;
    private String limitnum;
    private String price;
    private String itemName;
    private String createtime;
    private String itemid;
    private String cst;
    private String cet;
    private String est;
    private String eet;
    private String FileName235;
    private String FileName625;
    private String memo;
    private String applyUrl;
    private String detailUrl;
    private String categoryID;
    private String cityID;

    /**
     * The getter and setter appear before the field they use; Java allows this, and the field is
     * declared further down.
     */
    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }

    private int click;
    private String st;

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getLimitnum() {
        return limitnum;
    }

    public void setLimitnum(String limitnum) {
        this.limitnum = limitnum;
    }

    public String getProducerID() {
        return ProducerID;
    }

    public void setProducerID(String ProducerID) {
        this.ProducerID = ProducerID;
    }

    public String getArtistid() {
        return artistid;
    }

    public void setArtistid(String artistid) {
        this.artistid = artistid;
    }

    public String getPlaceid() {
        return placeid;
    }

    public void setPlaceid(String placeid) {
        this.placeid = placeid;
    }

    public String getCrowdnum() {
        return crowdnum;
    }

    public void setCrowdnum(String crowdnum) {
        this.crowdnum = crowdnum;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getTargetnum() {
        return targetnum;
    }

    public void setTargetnum(String targetnum) {
        this.targetnum = targetnum;
    }

    public String getMaxnum() {
        return maxnum;
    }

    public void setMaxnum(String maxnum) {
        this.maxnum = maxnum;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCst() {
        return cst;
    }

    public void setCst(String cst) {
        this.cst = cst;
    }

    public String getCet() {
        return cet;
    }

    public void setCet(String cet) {
        this.cet = cet;
    }

    public String getEst() {
        return est;
    }

    public void setEst(String est) {
        this.est = est;
    }

    public String getEet() {
        return eet;
    }

    public void setEet(String eet) {
        this.eet = eet;
    }

    public String getFileName235() {
        return FileName235;
    }

    public void setFileName235(String FileName235) {
        this.FileName235 = FileName235;
    }

    public String getFileName625() {
        return FileName625;
    }

    public void setFileName625(String FileName625) {
        this.FileName625 = FileName625;
    }

    /**
     * Both price totals are strings as well, and no method compares them or derives one from the
     * other.
     */
    private String targetprice;
    private String tatalPrice;

    public String getTargetprice() {
        return targetprice;
    }

    public void setTargetprice(String targetprice) {
        this.targetprice = targetprice;
    }

    public String getTatalPrice() {
        return tatalPrice;
    }

    public void setTatalPrice(String tatalPrice) {
        this.tatalPrice = tatalPrice;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getApplyUrl() {
        return applyUrl;
    }

    public void setApplyUrl(String applyUrl) {
        this.applyUrl = applyUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    private int totalDay;

    public int getTotalDay() {
        return totalDay;
    }

    public void setTotalDay(int totalDay) {
        this.totalDay = totalDay;
    }

    public int getLastDay() {
        return lastDay;
    }

    public void setLastDay(int lastDay) {
        this.lastDay = lastDay;
    }

    private int lastDay;


    @Override
    public String getShareWebpageUrl() {
        // The shared page link is the detail URL as stored, so it is null when detailUrl was never
        // set.
        return getDetailUrl();
    }

    @Override
    public String getShareBitmapUrl() {
        // The share image is the plain filename field, not one of the numbered filename variants.
        return getFilename();
    }

    @Override
    public String getShareMusicUrl() {
        // Albums share no audio link, so this is always null; share consumers must accept a
        // missing music URL.
        return null;
    }

    @Override
    public String getShareSubtitleTitle() {
        // A fixed promotional subtitle returned for every album regardless of its fields;
        // NewFunding returns the same text.
        return "5sing音乐众筹，为你实现音乐梦想！";
    }

    @Override
    public String getShareContent() {
        // Appends the SHARE_CONTENT_SUFFIX constant from ShareContent to the copy text, so any
        // change to the copy format changes this result too.
        return getShareCopyContent() + SHARE_CONTENT_SUFFIX;
    }

    @Override
    public String getShareTitle() {
        return getItemName();
    }

    @Override
    public String getShareCopyContent() {
        // For itemName "Album" and detailUrl "u", the result is the fixed prefix followed by
        // "<Album> u " with a trailing space; a null field is rendered as the text null.
        return String.format("5sing音乐众筹：<%s> %s ", getItemName(), getDetailUrl());
    }

    @Override
    public int getInShareType() {
        // A fixed code identical to the one NewFunding returns, so both record kinds report the
        // same share category.
        return 4;
    }

    @Override
    public int getShareType() {
        return 106;
    }
}
