/*
 * Carries a Comments object together with an action code, DO_DELETE or DO_CHANGE, so a receiver
 * can tell whether the current comment was removed or changed.
 */
package com.dalvotix.client.myhome.message.entity;

import com.dalvotix.client.model.Comments;

/**
 * Des当前评论状态改变的bean
 */
public class CurrentCommentEvent {

    private Comments comments;
    /**
     * Holds DO_DELETE (1) or DO_CHANGE (2). The no-argument constructor leaves it at 0, which
     * matches neither.
     */
    private int what;
    public static final int DO_DELETE=1;//删除当前评论
    public static final int DO_CHANGE=2;//改变当前评论

    public CurrentCommentEvent(){}

    public CurrentCommentEvent(int what,Comments comments){
        this.what=what;
        this.comments=comments;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public Comments getComments() {
        return comments;
    }

    public void setComments(Comments comments) {
        this.comments = comments;
    }
}
