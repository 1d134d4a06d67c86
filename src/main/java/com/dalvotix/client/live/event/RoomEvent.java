package com.dalvotix.client.live.event;

/**
 * Posted on EventBus when the room sends a notice that changes what the room's tabs list; the tabs
 * reload on it.
 */
public class RoomEvent {
}
