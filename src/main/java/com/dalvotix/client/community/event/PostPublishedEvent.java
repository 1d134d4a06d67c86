package com.dalvotix.client.community.event;

/**
 * Posted on EventBus once a circle post has been published, whether or not the server returned
 * the new post.
 */
public class PostPublishedEvent {
}
