package com.dalvotix.client.myhome.message.entity;

import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.model.User;

import java.io.Serializable;

/**
 * One circle message (post, comment, reply, manager application…), parsed with Gson: its kind, the
 * target it points at, the applicant and application type for manager requests, the circle, who
 * sent it, when (seconds) and its text.
 */
public class BlockMessageEntity implements Serializable {
    private String id;
    private int kind;
    private String targetId;
    private String applyId;
    private String apply_type;
    private Plate plate;
    private User senduser;
    private long createTime;
    private String content;

    public String getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getApplyId() {
        return applyId;
    }

    public String getApply_type() {
        return apply_type;
    }

    public Plate getPlate() {
        return plate;
    }

    public User getSenduser() {
        return senduser;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }
}
