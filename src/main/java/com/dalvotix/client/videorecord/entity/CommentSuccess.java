/*
 * Reports a finished comment action on a video: mvId names the video, and type carries one of
 * TYPE_ADD or TYPE_DEL. Which constructor runs decides the payload: one sets comments, the other
 * replys, and the field not set stays null.
 */
package com.dalvotix.client.videorecord.entity;

import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;

public class CommentSuccess {
    public static final int TYPE_ADD = 1;
    public static final int TYPE_DEL = 2;

    public int type;
    public int mvId;

    public Comments comments;
    public Replys replys;

    public CommentSuccess(int type, int mvId, Comments comments) {
        this.type = type;
        this.mvId = mvId;
        this.comments=comments;
    }

    public CommentSuccess(int type, int mvId, Replys replys) {
        this.type = type;
        this.mvId = mvId;
        this.replys=replys;
    }
}
