/*
 * Stores one grade-level entry with ID, NN, level, levelName, an image string, tagId and mainTag,
 * as filled by Gson or by setters. It computes nothing.
 */
package com.dalvotix.client.doki.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 成长值等级实体类
 */

public class FansGradeEntity {

    private int ID;
    private String NN;
    private int level;
    private String levelName;
    @SerializedName(value="I",alternate = {"levelImg"})
    private String levelImg;
    private int tagId;
    private int mainTag;

    public int getMainTag() {
        return mainTag;
    }

    public void setMainTag(int mainTag) {
        this.mainTag = mainTag;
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelImg() {
        return levelImg;
    }

    public void setLevelImg(String levelImg) {
        this.levelImg = levelImg;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }
}
