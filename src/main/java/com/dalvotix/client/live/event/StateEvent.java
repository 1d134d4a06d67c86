package com.dalvotix.client.live.event;

/**
 * Posted on EventBus when the room's state (live or not, the user's role) changed.
 */
public class StateEvent {
}
