/*
 * Groups a reply entity, a comment entity and a position, all set through setters. It matches
 * ReplyCommentHolder field for field, except that its int is named position, not index.
 */
package com.dalvotix.client.community.event;

import com.dalvotix.client.community.entity.CmyCommentEntity;
import com.dalvotix.client.community.entity.CmyReplyEntity;

public class ReplyCommentState {

    private CmyReplyEntity reply;
    private CmyCommentEntity comment;
    private int position = 0;
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    //回复对象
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


}
