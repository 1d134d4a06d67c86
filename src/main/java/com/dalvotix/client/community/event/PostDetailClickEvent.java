package com.dalvotix.client.community.event;

/**
 * Posted on EventBus when the post card shown on a post's own detail page is tapped, so that page
 * handles the tap instead of opening itself again.
 */
public class PostDetailClickEvent {
}
