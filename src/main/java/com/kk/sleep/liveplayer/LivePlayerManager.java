package com.kk.sleep.liveplayer;

import android.content.Context;
import android.content.Intent;

import com.dalvotix.client.MyApplication;

/**
 * Controls the live room's audio service from the app's screens.
 */
public final class LivePlayerManager {

    private LivePlayerManager() {
    }

    /** Stops the live audio service if it is running (leaving a room for another one). */
    public static void stop() {
        if (!InternalPlaybackService.isRunning) {
            return;
        }
        Context context = MyApplication.getContext();
        if (context != null) {
            context.stopService(new Intent(context, InternalPlaybackService.class));
        }
    }
}
