package com.dalvotix.client.community.event;

/**
 * Posted on the EventBus when something in a fan circle (community) has changed.
 */
public class CommunityChangeEvent {
}
