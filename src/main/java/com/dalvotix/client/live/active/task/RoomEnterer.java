package com.dalvotix.client.live.active.task;

import android.app.Activity;

import com.dalvotix.client.live.LiveApi;
import com.dalvotix.client.live.manager.RoomPoller;
import com.zaltatro.framework.component.base.BaseException;
import com.zaltatro.framework.component.log.Logger;

/**
 * Tells the live server, on a worker thread, that the user entered a room, and counts the room
 * among the rooms the user is in.
 */
public class RoomEnterer {
    private final Activity activity;

    public RoomEnterer(Activity activity) {
        this.activity = activity;
    }

    public void enter(Activity host, final int roomId) {
        if (host.isFinishing()) {
            return;
        }
        if (!RoomPoller.getRooms().contains(Integer.valueOf(roomId))) {
            RoomPoller.getRooms().add(Integer.valueOf(roomId));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LiveApi.getInstance().enterRoom(roomId);
                } catch (BaseException e) {
                    Logger.debug("RoomEnterer", "enterRoom failed: " + e.getMessage());
                } catch (RuntimeException e) {
                    Logger.debug("RoomEnterer", "enterRoom failed: " + e.getMessage());
                }
            }
        }).start();
    }
}
