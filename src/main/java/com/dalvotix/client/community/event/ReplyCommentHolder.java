/*
 * Mutable carrier for a reply entity, a comment entity and an index, all filled through setters.
 */
package com.dalvotix.client.community.event;

import com.dalvotix.client.community.entity.CmyCommentEntity;
import com.dalvotix.client.community.entity.CmyReplyEntity;

public class ReplyCommentHolder {

    //回复对象
    private CmyReplyEntity reply;
    // 评论
    private CmyCommentEntity comment;
    /**
     * This stays 0 until setIndex is called, so 0 cannot be told apart from an unset index.
     */
    private int index;

    public CmyReplyEntity getReply() {
        return reply;
    }

    public void setReply(CmyReplyEntity reply) {
        this.reply = reply;
    }

    public CmyCommentEntity getComment() {
        return comment;
    }

    public void setComment(CmyCommentEntity comment) {
        this.comment = comment;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
