package com.dalvotix.client.search.entity;

import java.io.Serializable;

/**
 * An album in the search results (go/searchAlbums), parsed with Gson. The owner's nickname is
 * filled in afterwards from user_id.
 */
public class SearchAlbumEntity implements Serializable {

    private int id;
    private String title;
    private String cover_url;
    private String nickname;
    private String createDate;
    private int user_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
