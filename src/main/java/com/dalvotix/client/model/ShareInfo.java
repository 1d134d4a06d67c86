package com.dalvotix.client.model;

import java.io.Serializable;

/**
 * What a share shows: the shared item's id and type, its owner, texts, link and picture. It
 * travels to the share screen as an intent extra; the local image path is filled in once the
 * picture has been loaded.
 */
public class ShareInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private int id;
    private String type;
    private User user;
    private String name;
    private String title;
    private String content;
    private String url;
    private String link;
    private String imageUrl;
    private String imagePath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
