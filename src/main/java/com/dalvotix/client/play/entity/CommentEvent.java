/*
 * Carries one Comments object together with an action code, DO_DELETE or DO_CHANGE, so a receiver
 * can tell which change happened to that comment.
 */
package com.dalvotix.client.play.entity;

import com.dalvotix.client.model.Comments;

public class CommentEvent {
    /**
     * 删除
     */
    public static final int DO_DELETE = 1;
    /**
     * 修改
     */
    public static final int DO_CHANGE = 2;

    private Comments comments;

    /**
     * No check ties this to the constants; the no-arg constructor leaves it 0, which matches
     * neither.
     */
    private int what;

    public CommentEvent() {
    }

    public CommentEvent(Comments comments, int what) {
        this.comments = comments;
        this.what = what;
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
