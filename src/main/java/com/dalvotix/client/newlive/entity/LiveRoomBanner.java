package com.dalvotix.client.newlive.entity;

/**
 * One banner above the live room list: the room it opens, its picture, ad, link and share URLs, title and type.
 */
public class LiveRoomBanner {
    private int id;
    private String adUrl;
    private String image;
    private String linkUrl;
    private String shareUrl;
    private String title;
    private int type;

    public void setId(int id) {
        this.id = id;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
