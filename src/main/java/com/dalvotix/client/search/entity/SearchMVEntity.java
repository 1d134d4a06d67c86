package com.dalvotix.client.search.entity;

import java.io.Serializable;

/**
 * A video in the search results (go/searchVideos), parsed with Gson. Type 1 is a short video
 * opened in the video-record player, any other type an MV.
 */
public class SearchMVEntity implements Serializable {

    private String id;
    private int type;
    private String title;
    private String cover_url;
    private String cover_time;
    private String click;
    private String nickname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getCover_time() {
        return cover_time;
    }

    public void setCover_time(String cover_time) {
        this.cover_time = cover_time;
    }

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
