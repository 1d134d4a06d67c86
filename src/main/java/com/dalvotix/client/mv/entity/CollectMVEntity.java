/*
 * Holds one MV row for the collected and own-video lists and also serves as that row's share
 * payload. Gson fills the fields by name, and the author's fields through UserBean's keys and
 * alternates. The ShareContent methods build the share link, image, titles and copy text from
 * those same fields, so the share output depends on id, cover_url, title and user being set.
 */
package com.dalvotix.client.mv.entity;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.share3.ShareContent;

import java.io.Serializable;

/**
 * An MV in a collected/own-video list, as Gson reads it: id, cover, title, status ("1".."3"
 * under review, "-1" failed, "-2" deleted, "-3" taken down), type, play count and the author.
 */
public class CollectMVEntity implements ShareContent, Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String cover_url;
    private String title;
    /**
     * Starts as "0" when the JSON omits status, but an explicit JSON null still overwrites it,
     * which is why getStatus checks for null again.
     */
    private String status = "0";
    private int type;
    private String play;
    private UserBean user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Never null: callers switch on it.
     */
    public String getStatus() {
        return status == null ? "0" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPlay() {
        return play;
    }

    public void setPlay(String play) {
        this.play = play;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    @Override
    public String getShareMusicUrl() {
        // Always null, so the webpage link is the only address shared for an MV.
        return null;
    }

    @Override
    public String getShareWebpageUrl() {
        // Fills id into the MV_SHARE_URL template that comes from ShareContent, so the link
        // changes with each MV's id.
        return String.format(MV_SHARE_URL, id);
    }

    @Override
    public String getShareBitmapUrl() {
        return cover_url;
    }

    @Override
    public int getShareType() {
        return 111;
    }

    @Override
    public int getInShareType() {
        return 4;
    }

    @Override
    public String getShareTitle() {
        return title;
    }

    @Override
    public String getShareSubtitleTitle() {
        // Empty rather than null when there is no author, so the subtitle never shows the text
        // "null".
        return user != null ? user.getNN() : "";
    }

    @Override
    public String getShareContent() {
        return getShareCopyContent();
    }

    @Override
    public String getShareCopyContent() {
        // Falls back to "TA" when the author or the nickname is missing. For example, nickname
        // "abc" gives "分享 abc 的视频  <link> ". The double space before the link and the trailing
        // space are part of the text.
        return String.format("分享 %s 的视频  %s ", user != null && user.getNN() != null ? user.getNN() : "TA", getShareWebpageUrl());
    }

    /**
     * The author, in the server's short keys (ID, NN, I).
     */
    public static class UserBean implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Accepts ID, id or user_id, so author objects from endpoints that use different keys
         * parse into the same field. An absent id stays 0.
         */
        @SerializedName(value = "ID", alternate = {"id", "user_id"})
        private int ID;
        @SerializedName(value = "NN", alternate = {"nickname"})
        private String NN;
        @SerializedName(value = "I", alternate = {"img"})
        private String I;

        public int getId() {
            return ID;
        }

        public void setId(int id) {
            this.ID = id;
        }

        public String getNN() {
            return NN;
        }

        public void setNN(String NN) {
            this.NN = NN;
        }

        public String getI() {
            return I;
        }

        public void setI(String i) {
            this.I = i;
        }
    }
}
