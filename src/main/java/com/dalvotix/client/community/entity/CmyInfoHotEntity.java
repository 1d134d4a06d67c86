package com.dalvotix.client.community.entity;

/**
 * A pinned or essence post at the top of a circle's post list (top_fine_post), read with Gson.
 * manage_type 10 marks an essence post.
 */
public class CmyInfoHotEntity implements java.io.Serializable {
    private int post_id;
    private String title;
    private int manage_type;

    public int getPost_id() {
        return post_id;
    }

    public String getTitle() {
        return title;
    }

    public int getManage_type() {
        return manage_type;
    }
}
