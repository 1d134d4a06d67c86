/*
 * Static holder for the current live room's id, key and info, so helpers such as DankuRankHelper
 * can read them without references to the room screen.
 */
package com.dalvotix.client.live.rank;

import com.dalvotix.client.live.model.LiveRoomInfo;

/**
 * <p>直播间状态持有者，方便在Helper中获取一些全局变量到的信息</p>
 */
@SuppressWarnings("DefaultFileTemplate")
public final class RoomStateHolder {
    private static int currentRoomId;
    private static String currentKey;
    private static LiveRoomInfo currentRoom;

    public static String getCurrentKey() {
        return currentKey;
    }

    public static LiveRoomInfo getCurrentRoom() {
        return currentRoom;
    }

    /**
     * Closed means no info is held or the room id is 0 or less. Callers should dereference
     * getCurrentRoom only after this returns false.
     */
    public static boolean isRoomClosed() {
        return currentRoom == null || currentRoom.getRoomId() <= 0;
    }
}
