package com.dalvotix.client.live.session;

import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.myhome.UserApi;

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

    /** True when the signed-in user hosts the open room. */
    public static boolean isHost() {
        return roomInfo != null && roomInfo.userId != null
                && roomInfo.userId.equals(String.valueOf(UserApi.getUserId()));
    }

    /** The user's role in the open room (the room info's userRole), 0 while no room is open. */
    public static int getRole() {
        return roomInfo == null ? 0 : roomInfo.userRole;
    }
}
