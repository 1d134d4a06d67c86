package com.dalvotix.client.polling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by PollingAlarm; (re)starts the polling while someone is signed in.
 */
public class PollingReceiver extends BroadcastReceiver {

    private static final long INTERVAL_MS = 5 * 60 * 1000L;

    /** How often the alarm wakes the receiver, in milliseconds. */
    public static long getInterval() {
        return INTERVAL_MS;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PollingHelper.startPolling(context);
    }
}
