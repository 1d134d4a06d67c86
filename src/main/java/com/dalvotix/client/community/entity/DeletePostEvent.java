package com.dalvotix.client.community.entity;

/**
 * Posted on the EventBus after a post was deleted, so the lists that show it drop it.
 */
public class DeletePostEvent {
    private final Post post;

    public DeletePostEvent(Post post) {
        this.post = post;
    }

    public Post getPost() {
        return post;
    }
}
