/*
 * A plain serializable record, filled one field at a time through its setters; it declares no
 * getters.
 */
package com.dalvotix.client.live.entity;

import java.io.Serializable;

/**
 * One entry of a room's barrage (danmaku) rank, as RankListParser reads it from the server.
 */
public class ChatMessage implements Serializable {
    /**
     * Kept fixed so that objects serialized earlier still deserialize while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String wsingId;
    private int roomId;
    private String nickName;
    private String word;
    /**
     * A long, unlike roomId, so counts beyond int range fit.
     */
    private long hits;
    private String userId;
    private long time;

    public void setWsingId(String wsingId) {
        this.wsingId = wsingId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setHits(long hits) {
        this.hits = hits;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
