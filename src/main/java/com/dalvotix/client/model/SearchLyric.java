/*
 * Plain bean that the search parser fills through its setters. Only the access key, id and score
 * can be read back from it here. It is Serializable so the whole candidate can be put in a Bundle.
 */
package com.dalvotix.client.model;

import java.io.Serializable;

/**
 * One lyric candidate of a lyric search, as LyricSearcher.parseSearchLyric reads it; passed to
 * LyricSearchFragment under "data".
 */
public class SearchLyric implements Serializable {
    /**
     * Pinning the version keeps a serialized candidate readable after compatible changes to the
     * class. Without it, a computed version would change with the class's shape.
     */
    private static final long serialVersionUID = 1L;

    private String accesskey;
    private int adjust;
    private int duration;
    private String id;
    private int krctype;
    private String language;
    private int score;
    private String singer;
    private String song;
    private String uid;

    public String getAccesskey() {
        return accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    public void setAdjust(int adjust) {
        this.adjust = adjust;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKrctype(int krctype) {
        this.krctype = krctype;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
