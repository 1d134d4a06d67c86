package com.dalvotix.client.live.manager;

import com.dalvotix.client.live.LiveApi;
import com.zaltatro.framework.component.base.BaseException;
import com.zaltatro.framework.component.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live rooms the user is counted in, and tells the live server when the user leaves one.
 */
public class RoomPoller {
    private static final List<Integer> rooms = new ArrayList<Integer>();

    /** The ids of the rooms the user is in. */
    public static List<Integer> getRooms() {
        return rooms;
    }

    /** Tells the live server, on a worker thread, that the user left the room. */
    public void exitRoom(final int roomId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LiveApi.getInstance().exitRoom(roomId);
                } catch (BaseException e) {
                    Logger.debug("RoomPoller", "exitRoom failed: " + e.getMessage());
                } catch (RuntimeException e) {
                    Logger.debug("RoomPoller", "exitRoom failed: " + e.getMessage());
                }
            }
        }).start();
    }
}
