package com.dalvotix.client.live.base;

/**
 * The room helper of BaseLiveRoomActivity2: its controllers follow the room screen's life.
 */
public class RoomHelper extends AbstractRoomHelper {
}
