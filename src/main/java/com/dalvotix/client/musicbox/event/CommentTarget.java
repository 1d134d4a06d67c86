/*
 * Plain holder that pairs an int type with a Comments object through getters and setters.
 */
package com.dalvotix.client.musicbox.event;

import com.dalvotix.client.model.Comments;

public class CommentTarget {

	private int type;
	private Comments comments;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public Comments getComments() {
		return comments;
	}
	public void setComments(Comments comments) {
		this.comments = comments;
	}
	
	
}
