package com.dalvotix.client.live.session;

import com.dalvotix.client.live.model.LiveRoomInfo;

/**
 * The live room the user is in: set when a room's info has loaded, null while no room is open.
 */
public class LiveSession {
    private static LiveRoomInfo roomInfo;

    public static void setRoomInfo(LiveRoomInfo info) {
        roomInfo = info;
    }

    public static LiveRoomInfo getRoomInfo() {
        return roomInfo;
    }

    /** True while a room is open. */
    public static boolean isLiving() {
        return roomInfo != null;
    }

    /** The user's role in the open room (the room info's userRole), 0 while no room is open. */
    public static int getRole() {
        return roomInfo == null ? 0 : roomInfo.userRole;
    }
}
