package com.dalvotix.client.polling;

import android.content.Context;

import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;

/**
 * Reads the polled counts that the "mine" tab shows, from the stored unread counts.
 */
public class PollPrefs {

    /** All unread messages (see UnreadCounts.getTotalUnread). */
    public static int getMessageTotal(Context context) {
        return UnreadCounts.getTotalUnread(context);
    }

    /** Unread news of joined, released and funded activities. */
    public static int getActivityCount(Context context) {
        int id = UserApi.getUserId();
        return ToolUtils.getPrefValue(PollingService.PREFS_NAME, context, PollingService.KEY_ACTIVITY_JOIN_COUNT + id, 0)
                + ToolUtils.getPrefValue(PollingService.PREFS_NAME, context, PollingService.KEY_ACTIVITY_RELEASE_COUNT + id, 0)
                + ToolUtils.getPrefValue(PollingService.PREFS_NAME, context, PollingService.KEY_ACTIVITY_FUNDING_COUNT + id, 0);
    }

    /** 1 until the fans grade page has been opened. */
    public static int getFirstFansGrade(Context context) {
        return UnreadCounts.getFansGrade(context);
    }
}
