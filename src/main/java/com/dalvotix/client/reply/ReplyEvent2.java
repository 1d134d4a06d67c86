/*
 * Event posted on the default EventBus by CommonReplyFragment. type tells which fields are filled:
 * the fragment posts 1 or 2 with text, 3 carries the deleted reply's CommentRequest, and 4 carries
 * a reply with its comment id as text.
 */
package com.dalvotix.client.reply;

import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.play.CommentRequest;

public class ReplyEvent2 {
    public ReplyEvent2(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public ReplyEvent2(String key, Replys reply) {
        this.type = 4;
        this.text = key;
        this.reply = reply;
    }

    public ReplyEvent2(CommentRequest deleteItem) {
        this.type = 3;
        this.replyInfo = deleteItem;
    }

    public int type;
    public Replys reply;
    public String text;
    public Comments comments;
    public CommentRequest replyInfo;
    public String key;
}
