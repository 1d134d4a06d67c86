/*
 * Wraps a single reply entity, set in the constructor and exposed only through a getter.
 */
package com.dalvotix.client.community.event;

import com.dalvotix.client.community.entity.CmyReplyEntity;

public class ReplyHolder {
    private CmyReplyEntity reply;

    public ReplyHolder(CmyReplyEntity reply) {
        this.reply = reply;
    }

    public CmyReplyEntity getReply() {
        return reply;
    }
}
