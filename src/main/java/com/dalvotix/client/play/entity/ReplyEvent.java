/*
 * Carries one Replys object with an action code, DO_DELETE or DO_ADD, so a receiver knows whether
 * that reply was removed or added.
 */
package com.dalvotix.client.play.entity;

import com.dalvotix.client.model.Replys;

public class ReplyEvent {
    /**
     * 删除
     */
    public static final int DO_DELETE = 1;
    /**
     * 增加
     */
    public static final int DO_ADD = 2;

    private Replys reply;

    /**
     * This is 0 after the no-arg constructor. The value 2 means add here but change in
     * CommentEvent.
     */
    private int what;

    public ReplyEvent() {
    }

    public ReplyEvent(Replys reply, int what) {
        this.reply = reply;
        this.what = what;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public Replys getReply() {
        return reply;
    }

    public void setReply(Replys reply) {
        this.reply = reply;
    }
}
