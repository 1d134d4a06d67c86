/*
 * Plain data holder for one activity record: a post or reply action with its ids, counts,
 * timestamp, status and the related Post. It has no logic; each private field is read and written
 * only through its getter and setter pair. The medal list is typed with Post.MedalBean, not with
 * the MedalBean nested here.
 */
package com.dalvotix.client.community.entity;

import java.io.Serializable;
import java.util.List;

public class FootPrintEntity {

    /**
     * Elements are Post.MedalBean objects, a type separate from the inner MedalBean below.
     */
    private List<Post.MedalBean> medal;
    private String level;
    private int is_like;
    /**
     * The field name and its accessors keep this spelling, so any rename has to change all three
     * together.
     */
    private int commnet_cnt;
    private int reply_like_num;
    private String reply_info;
    private int block_id;
    private int pid;
    private int post_id;
    /**
     * Held as a long, while the other ids and counts here are ints.
     */
    private long create_time;
    private int reply_id;
    /**
     * Kept as a raw int code; nothing in this class interprets its values.
     */
    private int action_type;
    private int post_user_id;
    /**
     * Nests a full Post object rather than only the post_id value held separately above.
     */
    private Post post_info;
    /**
     * Integer status code; its getter and setter sit apart from the other fields' accessors but
     * behave the same.
     */
    private int status;

    public List<Post.MedalBean> getMedal() {
        return medal;
    }

    public void setMedal(List<Post.MedalBean> medal) {
        this.medal = medal;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getCommnet_cnt() {
        return commnet_cnt;
    }

    public void setCommnet_cnt(int commnet_cnt) {
        this.commnet_cnt = commnet_cnt;
    }

    public int getReply_like_num() {
        return reply_like_num;
    }

    public void setReply_like_num(int reply_like_num) {
        this.reply_like_num = reply_like_num;
    }

    public String getReply_info() {
        return reply_info;
    }

    public void setReply_info(String reply_info) {
        this.reply_info = reply_info;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBlock_id() {
        return block_id;
    }

    public void setBlock_id(int block_id) {
        this.block_id = block_id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPost_id() {
        return post_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getReply_id() {
        return reply_id;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public int getAction_type() {
        return action_type;
    }

    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }

    public int getPost_user_id() {
        return post_user_id;
    }

    public void setPost_user_id(int post_user_id) {
        this.post_user_id = post_user_id;
    }

    public Post getPost_info() {
        return post_info;
    }

    public void setPost_info(Post post_info) {
        this.post_info = post_info;
    }

    /**
     * Non-static inner class, so every instance holds a reference to an enclosing FootPrintEntity
     * and cannot be created without one.
     */
    public class MedalBean implements Serializable {

        String url;
        /**
         * The size is kept as text, not as a number.
         */
        String size;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }
}
