package com.dalvotix.client.myhome.visitor.event;

/**
 * Posted on the EventBus when a musician's gift wall has changed, so an open doki page reloads
 * its gift wall.
 */
public class GiftWallChangedEvent {
}
