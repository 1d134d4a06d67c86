package com.dalvotix.client.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "com.dalvotix.client.download.success.action" while NewPlayActivity is open: a download
 * finished, so the worker reads the playing song's download state again (message 24577) for the
 * download button.
 */
class DownloadSuccessReceiver extends BroadcastReceiver {

    private final NewPlayActivity activity;

    DownloadSuccessReceiver(NewPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.sendEmptyBackgroundMessage(24577);
    }
}
