package com.dalvotix.client.myhome.entity;

import java.io.Serializable;

/**
 * A banner of the album list, parsed with Gson: its title, image and the target ("type|value"
 * pairs joined by "|").
 */
public class AlbumBannerEntity implements Serializable {
    private String title;
    private String thumb;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }
}
