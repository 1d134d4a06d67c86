package com.dalvotix.client.community.event;

/**
 * Posted on EventBus when a post's photo row is tapped outside its photos.
 */
public class PostItemClickEvent {
}
