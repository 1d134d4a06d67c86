/*
 * Carries one comment action through EventBus. eventType selects one of the TYPE_ constants below,
 * and comments and replys hold the first-level comment and, for second-level actions, the reply
 * that the action concerns.
 */
package com.dalvotix.client.musicbox.event;

import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;

public class CommentEvent2 {

	public static final int TYPE_COMMENT_TOP=101;//顶部评论框
	public static final int TYPE_COMMENT_ONE=102;//一级评论回复
	public static final int TYPE_COMMENT_TWO=103;//二级评论回复
	public static final int TYPE_ONE_DELETE=104;//一级评论删除
	public static final int TYPE_TWO_DELETE=105;//二级评论删除
    public static final int TYPE_COMMENT_TWO_RESEND = 106;//二级评论补偿
    public static final int TYPE_COMMENT_ONE_RESEND= 107;//一级评论补偿
	/**
	 * CommentInputBar switches on this value. A value outside 101 to 107 matches no case there, so
	 * after the login check it only focuses the input and shows the keyboard.
	 */
	private int eventType;
    private Comments comments;
    private Replys replys;

    public int getEventType() {
		return eventType;
	}
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
    public Comments getComments() {
        return comments;
    }

    public void setComments(Comments comments) {
        this.comments = comments;
    }

    public Replys getReplys() {
        return replys;
    }

    public void setReplys(Replys replys) {
        this.replys = replys;
    }
}
