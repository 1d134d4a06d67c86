package com.dalvotix.client.live.entity;

/**
 * Why the live room's sign-in state is reported again: the room state was refreshed, or the
 * request timed out.
 */
public class RoomInfo {
    public static final int TYPE_REFRESH = 1;
    public static final int TYPE_TIMEOUT = 2;

    public final int type;

    public RoomInfo(int type) {
        this.type = type;
    }
}
