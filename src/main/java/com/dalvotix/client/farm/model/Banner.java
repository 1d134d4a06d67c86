/*
 * Holds a banner slide's fields and has no logic of its own. BannerJumpUtils reads the link to
 * choose where a tap goes, and copies id, title, link and image into a Topic.
 */
package com.dalvotix.client.farm.model;

import java.io.Serializable;

/**
 * One banner slide as the banner parsers fill it: id, title, image ("thumb"), link ("url") and
 * the link's behaviour ("url_type").
 */
public class Banner implements Serializable {
    /**
     * The fixed serialVersionUID lets saved or passed banners be read back, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String imgUrl;
    /**
     * When this is null or empty, BannerJumpUtils.jump does nothing. The scheme "wusingapps" sends
     * the link to MainActivity.
     */
    private String linkUrl;
    private String behaviorType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getBehaviorType() {
        return behaviorType;
    }

    public void setBehaviorType(String behaviorType) {
        this.behaviorType = behaviorType;
    }
}
