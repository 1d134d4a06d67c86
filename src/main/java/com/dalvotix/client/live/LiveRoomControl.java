package com.dalvotix.client.live;

/**
 * What the live room screen lets the parts of the room act on.
 */
public interface LiveRoomControl {
}
