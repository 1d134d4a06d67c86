/*
 * Supplies data for sharing a rank through ShareContent and Shareable. It returns fixed share type
 * codes, a fixed text followed by homeUrl, and saveImgPath as the image to share. The other fields
 * are plain properties with getters and setters, and the share methods do not read them.
 */
package com.dalvotix.client.doki.entity;

import com.zaltatro.common.share3.ShareContent;

public class DokiShareEntity implements ShareContent, com.zaltatro.common.share.model.Shareable {

    @Override
    public int getShareType() {
        // Both codes are fixed and do not depend on any field, and UpgradeBean returns the same
        // pair.
        return 114;
    }

    @Override
    public int getInShareType() {
        return 1002;
    }

    @Override
    public String getShareSubtitleTitle() {
        return "";
    }

    @Override
    public String getShareTitle() {
        return "";
    }

    @Override
    public String getShareContent() {
        // homeUrl is not declared in this class, so it is a constant from one of the implemented
        // interfaces, and the text is the same as UpgradeBean's.
        return "来5sing为音乐人打榜，赢粉丝勋章（更多音乐人，尽在5sing音乐："+ homeUrl;
    }

    @Override
    public String getShareWebpageUrl() {
        return "";
    }


    @Override
    public String getShareMusicUrl() {
        return "";
    }

    @Override
    public String getShareBitmapUrl() {
        // Returns whatever setSaveImgPath stored, so it is null until that setter runs, and the
        // path must be set before sharing.
        return getSaveImgPath();
    }

    @Override
    public String getShareCopyContent() {
        return "";
    }

    /**
     * These fields are package-private, so code in this package can read or write them directly as
     * well as through the accessors.
     */
    int total_music;
    String music_id;
    String music_name;
    String music_qrcode;
    String total_send;
    String followUserName;
    boolean if_first;
    String doki_rank;
    String rule;
    private String saveImgPath;

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public boolean isIf_first() {
        return if_first;
    }

    public void setIf_first(boolean if_first) {
        this.if_first = if_first;
    }

    public String getDoki_rank() {
        return doki_rank;
    }

    public void setDoki_rank(String doki_rank) {
        this.doki_rank = doki_rank;
    }

    public String getSaveImgPath() {
        return saveImgPath;
    }

    public void setSaveImgPath(String saveImgPath) {
        this.saveImgPath = saveImgPath;
    }

    public String getFollowUserName() {
        return followUserName;
    }

    public void setFollowUserName(String followUserName) {
        this.followUserName = followUserName;
    }

    public String getTotal_send() {
        return total_send;
    }

    public void setTotal_send(String total_send) {
        this.total_send = total_send;
    }

    public int getTotal_music() {
        return total_music;
    }

    public void setTotal_music(int total_music) {
        this.total_music = total_music;
    }

    public String getMusic_name() {
        return music_name;
    }

    public void setMusic_name(String music_name) {
        this.music_name = music_name;
    }

    public String getMusic_qrcode() {
        return music_qrcode;
    }

    public void setMusic_qrcode(String music_qrcode) {
        this.music_qrcode = music_qrcode;
    }


}
