/*
 * Holds where a song came from: the playlist's name, cover image, id, a song key and the
 * playlist's song count, all set by the constructor and changeable through the setters.
 */
package com.dalvotix.client.play.entity;

import java.io.Serializable;

/**
 * 来源歌单:包括歌单名称，歌单图片，歌单ID，歌单KEY和歌曲数
 */

public class FromSonglist implements Serializable {
    private String djName;
    private String djPhoto;
    private String djId;
    private String songKey;
    private int djSongCount;//歌曲数

    /**
     * The count comes first, ahead of the strings, unlike the field order. Each value goes through
     * its setter, so any logic added to a setter also runs at construction.
     */
    public FromSonglist(int djSongCount,String djName, String djPhoto, String djId, String songKey) {
        setSongKey(songKey);
        setDjId(djId);
        setDjPhoto(djPhoto);
        setDjName(djName);
        setDjSongCount(djSongCount);
    }

    public String getDjName() {
        return djName;
    }

    public void setDjName(String djName) {
        this.djName = djName;
    }

    public String getDjPhoto() {
        return djPhoto;
    }

    public void setDjPhoto(String djPhoto) {
        this.djPhoto = djPhoto;
    }

    public String getDjId() {
        return djId;
    }

    public void setDjId(String djId) {
        this.djId = djId;
    }

    public String getSongKey() {
        return songKey;
    }

    public void setSongKey(String songKey) {
        this.songKey = songKey;
    }

    public int getDjSongCount() {
        return djSongCount;
    }

    public void setDjSongCount(int djSongCount) {
        this.djSongCount = djSongCount;
    }
}
