/*
 * A plain holder for one pending label row: eleven int counts, a name and the row id. Every field
 * has a setter, but only songId has a getter, so the counts written into the object are not read
 * back through this class. Counts stay 0 until set, so a row filled with only some setters carries
 * zero for the rest.
 */
package com.dalvotix.client.ufl.model;

/**
 * The action counts logged for one label row that is waiting for upload. songId holds the row id.
 */
public class PlayStats {
    private int songId;
    private String className;
    private int collect;
    private int comments;
    private int shares;
    private int supports;
    private int downloads;
    private int likes;
    private int playEnd;
    private int play;
    private int loopPlay;
    private int changePlay;
    private int sessionCount;

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public void setSupports(int supports) {
        this.supports = supports;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setPlayEnd(int playEnd) {
        this.playEnd = playEnd;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public void setLoopPlay(int loopPlay) {
        this.loopPlay = loopPlay;
    }

    public void setChangePlay(int changePlay) {
        this.changePlay = changePlay;
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }
}
