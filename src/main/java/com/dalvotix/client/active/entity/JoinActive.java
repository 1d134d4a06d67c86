/*
 * Has only getters, so its values come solely from Gson filling the fields by reflection and
 * cannot be changed afterwards.
 */
package com.dalvotix.client.active.entity;

/**
 * A work taking part in a competition, read with Gson from the user's joined-activities list.
 */
public class JoinActive {
    private String id;
    private String actName;
    private String actUrl;
    private String img;
    private String songName;
    private int songType;
    private String url;
    /**
     * The count and vote fields are strings, so they must be parsed before any arithmetic or
     * numeric sorting.
     */
    private String number;
    private String voteNumber;

    public String getId() {
        return id;
    }

    public String getActName() {
        return actName;
    }

    public String getActUrl() {
        return actUrl;
    }

    public String getImg() {
        return img;
    }

    public String getSongName() {
        return songName;
    }

    public int getSongType() {
        return songType;
    }

    public String getUrl() {
        return url;
    }

    public String getNumber() {
        return number;
    }

    public String getVoteNumber() {
        return voteNumber;
    }
}
