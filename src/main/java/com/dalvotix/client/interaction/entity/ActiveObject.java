package com.dalvotix.client.interaction.entity;

import java.io.Serializable;

/**
 * An activity ad (content_type 7): title, cover and page url. Read with Gson from the "detail" of a feed ad (InAD.getData); status 0 means withdrawn.
 */
public class ActiveObject implements Serializable {
    private String content_id;
    private String title;
    private String img;
    private int status = 1;
    private String url;
    public String getContent_id() {
        return content_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
