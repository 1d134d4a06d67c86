package com.dalvotix.client.community.entity;

import java.io.Serializable;

/**
 * The signed-in user's application to create a circle (circle/get_block_apply). status 4 means
 * approved, and block_id is then the new circle.
 */
public class BlockApply implements Serializable {
    private int apply_id;
    private int block_id;
    private int group_id;
    private int status;
    private String name;
    private String description;
    private String img_url;
    /** The reason the applicant gave. */
    private String member_name;

    public int getApply_id() {
        return apply_id;
    }

    public int getBlock_id() {
        return block_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getMember_name() {
        return member_name;
    }
}
