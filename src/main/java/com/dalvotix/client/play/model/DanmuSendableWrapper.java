/*
 * Adapts a DanmuSendable to the Sendable interface by forwarding each getter to the wrapped
 * object. The field is public and read on every call, so reassigning it changes what the getters
 * return. A null field makes any getter throw NullPointerException.
 */
package com.dalvotix.client.play.model;

import com.dalvotix.client.myhome.message.entity.DanmuSendable;
import com.dalvotix.client.myhome.message.entity.Sendable;

public class DanmuSendableWrapper implements Sendable {
    public DanmuSendable sendable;

    public DanmuSendableWrapper(DanmuSendable sendable) {
        this.sendable = sendable;
    }

    public DanmuSendable getSendable() {
        return sendable;
    }

    @Override
    public String getRootId() {
        return sendable.getRootId();
    }

    @Override
    public String getRootKind() {
        return sendable.getRootKind();
    }

    @Override
    public String getCommentId() {
        return sendable.getCommentId();
    }

    @Override
    public String getCommentUserId() {
        return sendable.getCommentUserId();
    }

    @Override
    public String getReplyId() {
        return sendable.getReplyId();
    }

    @Override
    public String getReplyUserId() {
        return sendable.getReplyUserId();
    }

    @Override
    public int getRootOwnerUserId() {
        return sendable.getRootOwnerUserId();
    }
}
