package com.dalvotix.client.play;

/**
 * What a share of a dynamic points at: the dynamic's id and share type ("dynamicWord",
 * "dynamicPhoto", "dynamicSongList" or the song's type) and the sharing user's id.
 */
public class ShareParams {

    private final String id;
    private final String type;
    private String userId;

    public ShareParams(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
