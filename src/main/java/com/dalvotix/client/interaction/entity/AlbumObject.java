package com.dalvotix.client.interaction.entity;

import java.io.Serializable;

/**
 * An album ad (content_type 4). Read with Gson from the "detail" of a feed ad (InAD.getData); status 0 means withdrawn.
 */
public class AlbumObject implements Serializable {
    private String content_id;
    private String title;
    private String img;
    private int status = 1;
    private String user;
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

    /** The owner's name. */
    public String getUser() {
        return user;
    }
}
