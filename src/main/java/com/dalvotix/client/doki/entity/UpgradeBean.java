/*
 * Carries a level-upgrade result (levelNumber, ID, NN, levelName, time, rankNum, a level image, a
 * QR code string and a saved image path) and can be shared through ShareContent. Its share methods
 * return the same fixed codes and text as DokiShareEntity and use saveImgPath as the image, so
 * that path must be set before sharing.
 */
package com.dalvotix.client.doki.entity;

import com.zaltatro.common.share3.ShareContent;

public class UpgradeBean implements ShareContent {
    private int levelNumber;
    private int ID;
    private String NN;
    private String levelName;
    private String time;
    /**
     * rankNum and qr_code start as empty strings rather than null, so their getters return
     * non-null until a setter or parser stores null. The other String fields start as null.
     */
    private String rankNum = "";
    private String saveImgPath;
    private String levelImg;
    private String qr_code="";

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }


    public String getRankNum() {
        return rankNum;
    }

    public void setRankNum(String rankNum) {
        this.rankNum = rankNum;
    }

    public String getSaveImgPath() {
        return saveImgPath;
    }

    public void setSaveImgPath(String saveImgPath) {
        this.saveImgPath = saveImgPath;
    }


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNN() {
        return NN;
    }

    public void setNN(String NN) {
        this.NN = NN;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public String getLevelImg() {
        return levelImg;
    }

    public void setLevelImg(String levelImg) {
        this.levelImg = levelImg;
    }

    @Override
    public int getShareType() {
        return 114;
    }

    @Override
    public int getInShareType() {
        return 1002;
    }

    @Override
    public String getShareSubtitleTitle() {
        return "";
    }

    @Override
    public String getShareTitle() {
        return "";
    }

    @Override
    public String getShareContent() {
        // homeUrl is not declared here, and this class extends nothing and implements only
        // ShareContent, so it is a constant of that interface.
        return "来5sing为音乐人打榜，赢粉丝勋章（更多音乐人，尽在5sing音乐："+ homeUrl;
    }

    @Override
    public String getShareWebpageUrl() {
        return "";
    }

    @Override
    public String getShareMusicUrl() {
        return "";
    }

    @Override
    public String getShareBitmapUrl() {
        // Returns saveImgPath as it stands, which is null before setSaveImgPath is called.
        return getSaveImgPath();
    }

    @Override
    public String getShareCopyContent() {
        return "";
    }
}
