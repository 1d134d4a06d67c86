/*
 * Presents a danmaku SendUser as a Sendable by returning its public fields directly, with no
 * copying or checks. A null sendUser makes any getter throw NullPointerException.
 */
package com.dalvotix.client.play.model;

import com.dalvotix.client.myhome.message.entity.Sendable;

import master.flame.danmaku.danmaku.model.SendUser;

public class SendUserSendable implements Sendable {
    public SendUser sendUser;

    public SendUserSendable(SendUser sendUser) {
        this.sendUser = sendUser;
    }

    @Override
    public String getRootId() {
        return sendUser.rootId;
    }

    @Override
    public String getRootKind() {
        return sendUser.rootKind;
    }

    @Override
    public String getCommentId() {
        return sendUser.commentId;
    }

    @Override
    public String getCommentUserId() {
        return sendUser.commentUserId;
    }

    @Override
    public String getReplyId() {
        return sendUser.replyId;
    }

    @Override
    public String getReplyUserId() {
        return sendUser.replyUserId;
    }

    /**
     * The root owner user id is taken from the SendUser's bigV field.
     */
    @Override
    public int getRootOwnerUserId() {
        return sendUser.bigV;
    }
}
