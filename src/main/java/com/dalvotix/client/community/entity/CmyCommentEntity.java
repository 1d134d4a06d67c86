/*
 * Serializable data holder for one comment: its text, the sending and receiving users' ids and
 * nicknames, the sender's image, an int flag named from_is_sv, a timestamp, a region string and a
 * status. Apart from accessors, its only logic is value equality. equals and hashCode cover the
 * same ten fields, so instances with equal values hash alike and behave consistently as set
 * members or map keys.
 */
package com.dalvotix.client.community.entity;

import java.io.Serializable;

public class CmyCommentEntity implements Serializable {

    private String content;
    private String from_nickname;
    private int comment_id;
    private int from_user_id;
    private int is_post_user;
    private String to_nickname;
    private int to_user_id;
    private int from_is_sv;
    private String from_img;
    private long timestamp;

    public void setIp_region(String ip_region) {
        this.ip_region = ip_region;
    }

    /**
     * ip_region and Status are stored and exposed but take no part in equals or hashCode, so two
     * comments that differ only in these compare equal.
     */
    private String ip_region;

    public String getIp_region() {
        return ip_region;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    private int Status;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getIs_post_user() {
        return is_post_user;
    }

    public void setIs_post_user(int is_post_user) {
        this.is_post_user = is_post_user;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    public int getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(int to_user_id) {
        this.to_user_id = to_user_id;
    }

    public int getFrom_is_sv() {
        return from_is_sv;
    }

    public void setFrom_is_sv(int from_is_sv) {
        this.from_is_sv = from_is_sv;
    }

    public String getFrom_img() {
        return from_img;
    }

    public void setFrom_img(String from_img) {
        this.from_img = from_img;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom_nickname() {
        return from_nickname;
    }

    public void setFrom_nickname(String from_nickname) {
        this.from_nickname = from_nickname;
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public int getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(int from_user_id) {
        this.from_user_id = from_user_id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means an instance of a subclass never equals a plain
        // CmyCommentEntity.
        if (o == null || getClass() != o.getClass()) return false;

        CmyCommentEntity that = (CmyCommentEntity) o;

        if (comment_id != that.comment_id) return false;
        if (from_user_id != that.from_user_id) return false;
        if (is_post_user != that.is_post_user) return false;
        if (to_user_id != that.to_user_id) return false;
        if (from_is_sv != that.from_is_sv) return false;
        if (timestamp != that.timestamp) return false;
        // content, from_nickname, to_nickname and from_img are dereferenced directly here and in
        // hashCode, so these four must be non-null on this object before either method is called.
        // A null in the other object's field just yields false.
        if (!content.equals(that.content)) return false;
        if (!from_nickname.equals(that.from_nickname)) return false;
        if (!to_nickname.equals(that.to_nickname)) return false;
        return from_img.equals(that.from_img);

    }

    @Override
    public int hashCode() {
        int result = content.hashCode();
        result = 31 * result + from_nickname.hashCode();
        result = 31 * result + comment_id;
        result = 31 * result + from_user_id;
        result = 31 * result + is_post_user;
        result = 31 * result + to_nickname.hashCode();
        result = 31 * result + to_user_id;
        result = 31 * result + from_is_sv;
        result = 31 * result + from_img.hashCode();
        // Folds the 64-bit timestamp into 32 bits by XOR of its high and low halves; for example,
        // 2^32+1 gives 2^32 after the XOR, which casts to 0.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }
}
