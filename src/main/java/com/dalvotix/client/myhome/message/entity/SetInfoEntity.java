/*
 * Seven independent int switches, each with a plain getter and setter. A new instance has every
 * switch at 0, which by the class comment means off, so an unfilled entity reads as all
 * notifications disabled.
 */
package com.dalvotix.client.myhome.message.entity;

import java.io.Serializable;

/**
 * The notification switches of a user (1 on, 0 off): comments, letters, @me, collects, likes,
 * scout finds and shares.
 */
public class SetInfoEntity implements Serializable {
    /**
     * The setters store any int as given, so a value such as 2 or -1 passes through unchanged;
     * callers must keep to the 1/0 convention themselves.
     */
    private int comment;
    private int letter;
    private int at;
    private int collect;
    private int like;
    private int starFind;
    private int share;

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getLetter() {
        return letter;
    }

    public void setLetter(int letter) {
        this.letter = letter;
    }

    public int getAt() {
        return at;
    }

    public void setAt(int at) {
        this.at = at;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getStarFind() {
        return starFind;
    }

    public void setStarFind(int starFind) {
        this.starFind = starFind;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }
}
