package com.dalvotix.client.polling;

import android.content.Context;
import android.content.Intent;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;

/**
 * Starts and stops PollingService (the unread-count polling) with the main screen, and reads or
 * resets the stored unread count.
 */
public class PollingHelper {

    /** Action of the notifications that open the message screen from polling. */
    public static final String ACTION = "com.dalvotix.client.polling.ACTION";

    /** Starts polling while someone is signed in. */
    public static void startPolling(Context context) {
        MyApplication app = MyApplication.getInstance();
        if (app == null || !app.isLogin) {
            return;
        }
        try {
            context.startService(new Intent(context, PollingService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stops polling; with clearCounts the stored message count is reset too. */
    public static void stopPolling(Context context, boolean clearCounts) {
        context.stopService(new Intent(context, PollingService.class));
        if (clearCounts) {
            updateUnread(context, 0);
        }
    }

    /** Stores the unread message count of the signed-in user. */
    public static void updateUnread(Context context, int count) {
        ToolUtils.writePrefValue(PollingService.PREFS_NAME, context,
                PollingService.KEY_MESSAGE_COUNT + UserApi.getUserId(), count);
    }

    public static int getUnreadCount(Context context) {
        return UnreadCounts.getTotalUnread(context);
    }
}
