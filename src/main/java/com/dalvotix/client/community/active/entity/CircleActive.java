/*
 * Holds one circle activity, with fields named after the snake_case keys listed below. It also
 * implements ShareContent, so the same object can feed the share flow. The share methods build a
 * page URL from id, use img as the picture and put title into fixed promotional texts. Being
 * Serializable, an instance can be written with Java serialization.
 */
package com.dalvotix.client.community.active.entity;

import com.zaltatro.common.share3.ShareContent;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;

import java.io.Serializable;

/**
 * 活动实体类
 */
public class CircleActive implements ShareContent, Serializable {


    /**
     * create_time : 0
     * follow_user_id : 0
     * follow_user_nickname :
     * id : 0
     * img :  活动封面图
     * is_top : 0           是否置顶，1是置顶 0不是置顶
     * join_follows : 0
     * memo : 活动内容
     * post_num : 0
     * status : 0
     * title : 活动标题
     * update_time :
     * user_id : 0
     */


    private int create_time;
    private int follow_user_id;
    private String follow_user_nickname;
    private int id;
    private String img;
    private int is_top;
    /**
     * is_manager is not in the key list above and is a boolean, unlike the int flag is_top; its
     * getter is named isIs_manager.
     */
    private boolean is_manager;
    private int join_follows;
    private String memo;
    private int post_num;
    private int status;
    private String title;
    /**
     * update_time is kept as a String, while create_time is an int.
     */
    private String update_time;
    private int user_id;

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public int getFollow_user_id() {
        return follow_user_id;
    }

    public void setFollow_user_id(int follow_user_id) {
        this.follow_user_id = follow_user_id;
    }

    public String getFollow_user_nickname() {
        return follow_user_nickname;
    }

    public void setFollow_user_nickname(String follow_user_nickname) {
        this.follow_user_nickname = follow_user_nickname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public int getJoin_follows() {
        return join_follows;
    }

    public void setJoin_follows(int join_follows) {
        this.join_follows = join_follows;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getPost_num() {
        return post_num;
    }

    public void setPost_num(int post_num) {
        this.post_num = post_num;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public boolean isIs_manager() {
        return is_manager;
    }

    public void setIs_manager(boolean is_manager) {
        this.is_manager = is_manager;
    }

    @Override
    public String toString() {
        // Only the title is included, so two activities with the same title print the same.
        return "CircleActive{" +
                "title='" + title + '\'' +
                '}';
    }

    @Override
    public String getShareWebpageUrl() {
        // The share link depends only on id, e.g. id 57 yields a URL ending in "?id=57", and an
        // unset id gives "?id=0".
        return "https://circle.example/topic/circle/event.html?id="+id;
    }

    @Override
    public String getShareBitmapUrl() {
        return img;
    }

    @Override
    public String getShareContent() {
        // The two %s slots are filled with title and then the share URL; a null title is printed
        // as "null" by String.format.
        return String.format("5sing圈子活动#%s#正火热开展中~\n快来5sing，与小伙伴一起发贴参与圈子活动吧！ %s", title, getShareWebpageUrl());
    }

    @Override
    public String getShareTitle() {
        return String.format("5sing圈子活动#%s#正火热开展中~", title);
    }

    @Override
    public String getShareMusicUrl() {
        // An activity has no music link, so this is null.
        return null;
    }

    @Override
    public String getShareCopyContent() {
        // The copy text is identical to getShareContent, URL included.
        return getShareContent();
    }

    /**
     * Because the class is Serializable, serializing an instance with a non-null source_block also
     * needs CmyInfoListDetailEntity to be serializable, or writing fails with
     * NotSerializableException.
     */
    private CmyInfoListDetailEntity source_block; //源圈子

    public CmyInfoListDetailEntity getSource_block() {
        return source_block;
    }

    public void setSource_block(CmyInfoListDetailEntity source_block) {
        this.source_block = source_block;
    }

    @Override
    public int getInShareType() {
        // getInShareType and getShareType return constants that do not depend on any field of the
        // activity.
        return 4;
    }

    @Override
    public int getShareType() {
        return 121;
    }

    @Override
    public String getShareSubtitleTitle() {
        // The subtitle equals the second line of getShareContent without the URL, just as
        // getShareTitle equals its first line.
        return "快来5sing，与小伙伴一起发贴参与圈子活动吧！";
    }

}
