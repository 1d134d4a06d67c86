package com.dalvotix.client.live_audio.entity;

import java.io.Serializable;

/**
 * One accompaniment found by the search: its hash key, song and singer, album picture and size,
 * and how far its download has got (haveRead bytes, state 1 waiting ... 5 finished).
 */
public class AccompanimentEntity implements Serializable {
    private String hashKey;
    private String fileName;
    private String singerName;
    private String albumURL;
    private int fileSize;
    private int haveRead;
    private int state;

    public String getHashKey() {
        return hashKey;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getAlbumURL() {
        return albumURL;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getHaveRead() {
        return haveRead;
    }

    public void setHaveRead(int haveRead) {
        this.haveRead = haveRead;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
