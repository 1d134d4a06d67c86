/*
 * Gson fills the fields from the server's keys, and the ShareContent methods map them onto a
 * web-page share. url is the page, userImg is the picture, and activity_title is both the title
 * and the subtitle. The text and copy content are the title followed by the url.
 */
package com.dalvotix.client.interaction.entity;

import com.zaltatro.common.share3.ShareContent;

import java.io.Serializable;

/**
 * A competition found by "搜索比赛" (getReleaseActivityList), read with Gson. It is shared as the
 * web topic it opens.
 */
public class CompetitionSearchEntity implements ShareContent, Serializable {
    /**
     * The field names are the JSON keys. A renamed field stays null or 0 after reading.
     */
    private String activity_title;
    private String url;
    private String nickName;
    private String userImg;
    private int signup_number;
    private int status;

    public String getActivity_title() {
        return activity_title;
    }

    public String getUrl() {
        return url;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserImg() {
        return userImg;
    }

    public int getSignup_number() {
        return signup_number;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String getShareMusicUrl() {
        // A competition shares as a web page, so it has no music url.
        return null;
    }

    @Override
    public String getShareWebpageUrl() {
        return url;
    }

    @Override
    public String getShareBitmapUrl() {
        return userImg;
    }

    @Override
    public int getShareType() {
        return 101;
    }

    @Override
    public int getInShareType() {
        return 4;
    }

    @Override
    public String getShareTitle() {
        return activity_title;
    }

    @Override
    public String getShareSubtitleTitle() {
        return activity_title;
    }

    @Override
    public String getShareContent() {
        // Gives the same text as the copy content, so both share paths read alike.
        return getShareCopyContent();
    }

    @Override
    public String getShareCopyContent() {
        // Each null part becomes empty, so title "Cup" with a null url gives "Cup ", and both null
        // give a single space.
        return (activity_title == null ? "" : activity_title) + " " + (url == null ? "" : url);
    }
}
