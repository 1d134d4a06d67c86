package com.dalvotix.client.polling;

import android.content.Context;

import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ToolUtils;

/**
 * The signed-in user's unread counts as NotifyStatusLoader stored them (PollingService's
 * preferences, keys suffixed with the user id), read for the red dots of the tabs and rows.
 */
public class UnreadCounts {

    private static int get(Context context, String key) {
        return ToolUtils.getPrefValue(PollingService.PREFS_NAME, context, key + UserApi.getUserId(), 0);
    }

    /** Messages, site letters, notices, @s, leave words and post replies together. */
    public static int getTotalUnread(Context context) {
        return get(context, PollingService.KEY_MESSAGE_COUNT)
                + get(context, PollingService.KEY_SITE_MSG_COUNT)
                + get(context, PollingService.KEY_NOTICE_TOTAL_COUNT)
                + get(context, PollingService.KEY_ATS_COUNT)
                + get(context, PollingService.KEY_LEAVE_WORD_COUNT)
                + get(context, PollingService.KEY_POST_REPLY_COUNT);
    }

    /** The unread counts of the "related to me" tab: everything but the site letters. */
    public static int getRelatedCount(Context context) {
        return getTotalUnread(context) - getLetterCount(context);
    }

    /** Musician bean drafts waiting. */
    public static int getMusicianBeanDrawCount(Context context) {
        return get(context, PollingService.KEY_MUSICIAN_BEAN_DRAW_COUNT);
    }

    /** Unread site letters. */
    public static int getLetterCount(Context context) {
        return get(context, PollingService.KEY_SITE_MSG_COUNT);
    }

    public static void setLetterCount(Context context, int count) {
        ToolUtils.writePrefValue(PollingService.PREFS_NAME, context,
                PollingService.KEY_SITE_MSG_COUNT + UserApi.getUserId(), count);
    }

    /** 1 until the fans grade page has been opened (MyFansGradeActivity writes 0). */
    public static int getFansGrade(Context context) {
        return PrefsHelper.getInt(context, "first_in_my_fans_grade", 1);
    }
}
