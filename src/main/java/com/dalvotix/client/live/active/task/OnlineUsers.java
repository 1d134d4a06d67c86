/*
 * Counts viewers with a task on the main thread that posts itself again every 30 s. Each run
 * starts a worker thread that fetches the audience list for the current room, counts its entries
 * and posts the count back to the main thread. The running flag links start, stop and both
 * threads: once stop clears it, no further count is posted and the chain of runs ends. leave works
 * on its own, apart from start and stop.
 */
package com.dalvotix.client.live.active.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalvotix.client.live.LiveApi;
import com.dalvotix.client.live.MessageParser;
import com.dalvotix.client.live.event.ViewerCountEvent;
import com.dalvotix.client.live.manager.RoomPoller;
import com.dalvotix.client.myhome.UserApi;
import com.zaltatro.framework.component.log.Logger;
import com.ypy.eventbus.EventBus;

/**
 * Counts the open live room's viewers every 30 s while started, from the room's audience list,
 * and posts each count as a ViewerCountEvent.
 */
public class OnlineUsers {
    private static final long PERIOD_MS = 30000L;

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private int roomId;

    public OnlineUsers(Activity activity) {
        this.activity = activity;
    }

    /** Tells the live server, on a worker thread, that the user left the room. */
    public static void leave(int roomId) {
        // The room is removed from the set of rooms the user is in before the server is told.
        RoomPoller.getRooms().remove(Integer.valueOf(roomId));
        new RoomPoller().exitRoom(roomId);
    }

    public void start(int roomId) {
        this.roomId = roomId;
        // While already running, start only changes the room; the next run counts the new one.
        if (!running) {
            running = true;
            mainHandler.post(countTask);
        }
    }

    public void stop() {
        running = false;
        // A fetch already under way still finishes, but its count is not posted unless start runs
        // again first.
        mainHandler.removeCallbacks(countTask);
    }

    private final Runnable countTask = new Runnable() {
        @Override
        public void run() {
            if (!running || activity.isFinishing()) {
                return;
            }
            // Copied so the worker counts the room of this run even if start changes roomId
            // meanwhile.
            final int room = roomId;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String answer = LiveApi.getInstance().getAudienceList(room, String.valueOf(UserApi.getUserId()));
                        // The count is the number of parsed entries: a list of 12 gives
                        // ViewerCountEvent(12).
                        final int count = MessageParser.parseAudienceInfos(answer).size();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (running) {
                                    EventBus.getDefault().post(new ViewerCountEvent(count));
                                }
                            }
                        });
                    } catch (Exception e) {
                        // A failed fetch posts nothing; the next run is already scheduled.
                        Logger.debug("OnlineUsers", "count failed: " + e.getMessage());
                    }
                }
            }).start();
            // Scheduled as soon as the thread starts, not when the fetch ends, so runs stay 30 s
            // apart however long a fetch takes.
            mainHandler.postDelayed(this, PERIOD_MS);
        }
    };
}
