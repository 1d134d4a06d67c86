package com.dalvotix.client.farm.model;

import java.io.Serializable;

/**
 * A recommended song of the home radio list, read with Gson: the song (id, songType, name, pic,
 * play count and play time) and its singer (userId, nickName, userPic).
 */
public class RecommendBean implements Serializable {
    private long id;
    private String songType;
    private String name;
    private String pic;
    private long playCount;
    private String play_time;
    private int userId;
    private String nickName;
    private String userPic;

    public long getId() {
        return id;
    }

    public String getSongType() {
        return songType;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public long getPlayCount() {
        return playCount;
    }

    public String getPlay_time() {
        return play_time;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserPic() {
        return userPic;
    }
}
