package com.dalvotix.client.community.event;

/**
 * Posted on EventBus to ask the post page's comment bar to open its main input, reset.
 */
public class ShowCommentInputEvent {
}
