package com.dalvotix.client.interaction.entity;

import java.io.Serializable;

/**
 * An MV ad (content_type 5). type is "video" (MV) or "videos" (MV record). Read with Gson from the "detail" of a feed ad (InAD.getData); status 0 means withdrawn.
 */
public class MVObject implements Serializable {
    private String content_id;
    private String title;
    private String img;
    private int status = 1;
    private String type;
    private String cover_url;
    private long play;
    private long duration;
    private int screen_type;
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

    public String getType() {
        return type;
    }

    public String getCover_url() {
        return cover_url;
    }

    public long getPlay() {
        return play;
    }

    public long getDuration() {
        return duration;
    }

    public int getScreenType() {
        return screen_type;
    }

    public String getIMVDuratin() {
        return String.valueOf(duration);
    }
}
