package com.zaltatro.common.player.manager.provider;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the player's notices: state changes and foreground notices go to the main process
 * through {@link PlayStateNotifier}; control actions go to the player service as broadcasts.
 */
public final class PlaybackBroadcaster {

    private PlaybackBroadcaster() {
    }

    /** A notice with data for the main UI (for example the delayed foreground state notice). */
    public static void sendBroadcast(Context context, String action, String data) {
        PlayStateNotifier.notifyActionChanged(context, action, data);
    }

    /** A playback state change (prepared, start, end, error, ...) for the main UI. */
    public static void broadcast(Context context, String action) {
        PlayStateNotifier.notifyPlayChanged(context, action);
    }

    /** Asks the main UI to show the mobile-data warning before playing. */
    public static void broadcast(Context context) {
        PlayStateNotifier.showNetworkWarnPlay(context);
    }

    /** A control action (notification and lyric buttons) for the player service's receiver. */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
