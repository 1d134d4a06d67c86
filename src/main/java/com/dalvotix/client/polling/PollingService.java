package com.dalvotix.client.polling;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.list.NotifyStatusLoader;
import com.dalvotix.client.util.ToolUtils;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.component.debug.KGLog;

/**
 * While a user is signed in, asks the server for the unread counts (messages, notices, @s,
 * comments, activity news…) once a minute. NotifyStatusLoader stores each count in the
 * preferences under the keys below, suffixed with the user id; the screens read them for their
 * red dots. The service stops itself once nobody is signed in.
 */
public class PollingService extends Service implements BaseLogic.LogicCallback {
    private static final String TAG = "PollingService";
    private static final long POLL_INTERVAL_MS = 60 * 1000L;

    /** Intent action of the polling reminders, and the preferences file of the tab counters. */
    public static final String prefName = "com.dalvotix.client.polling";
    /** Preferences file of the start markers. */
    public static final String pollActionKey = "com.dalvotix.client.poll_action";
    /**
     * Preferences file of the unread counts: the tab counters' file, since the poll
     * (NotifyStatusLoader) writes the activity counts here and "my activities" reads them from prefName.
     */
    public static final String PREFS_NAME = PollingService.prefName;
    public static final String SP_NAME = PREFS_NAME;

    public static final String KEY_MESSAGE_COUNT = "message_count";
    public static final String KEY_SITE_MSG_COUNT = "site_msg_count";
    public static final String KEY_NOTICE_TOTAL_COUNT = "notice_total_count";
    public static final String KEY_ATS_COUNT = "ats_count";
    public static final String KEY_LEAVE_WORD_COUNT = "leave_word_count";
    public static final String KEY_POST_REPLY_COUNT = "post_reply_count";
    public static final String KEY_MUSICIAN_BEAN_DRAW_COUNT = "musician_bean_draw_count";
    public static final String KEY_ACTIVITY_JOIN_COUNT = PollingService.activityJoinKey;
    public static final String KEY_ACTIVITY_RELEASE_COUNT = PollingService.activityReleaseKey;
    public static final String KEY_ACTIVITY_FUNDING_COUNT = PollingService.activityFundingKey;
    public static final String KEY_WEB_MSG_COUNT = "web_msg_count";
    public static final String KEY_WEB_NOTIFICATION_COUNT = "web_notification_count";
    public static final String KEY_BLOCK_SYS_MSG_COUNT = "block_sys_msg_count";
    public static final String KEY_BLOCK_MANAGER_MSG_COUNT = "block_manager_msg_count";
    public static final String KEY_BLOCK_MESSAGE_COUNT = "block_message_count";
    public static final String KEY_BLOCK_MANAGER_MESSAGE_COUNT = "block_manager_message_count";
    public static final String KEY_SYS_MSG = "sys_msg";

    public static final String activityJoinKey = "activity_join_";
    public static final String activityReleaseKey = "activity_release_";
    public static final String activityFundingKey = "activity_funding_";
    public static final String blockKey = "block_notice";
    public static final String blockManagerKey = "block_manager_notice";
    public static final String noReadWebMsgKey = "no_read_web_msg";
    public static final String versionKey = "version_status";
    public static final String isFirstStartKey = "is_first_start_";
    public static final String isStartKey = "is_start_";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NotifyStatusLoader loader;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    /** The signed-in user's stored count of unread notices (system, web, circle). */
    public static int getDefaultCount(Context context) {
        return ToolUtils.getPrefValue(PREFS_NAME, context, KEY_NOTICE_TOTAL_COUNT + UserApi.getUserId(), 0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loader = new NotifyStatusLoader(TAG, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(pollTask);
        handler.post(pollTask);
        return START_STICKY;
    }

    private void poll() {
        String sign = UserApi.getLoginSign(this);
        MyApplication app = MyApplication.getInstance();
        if (TextUtils.isEmpty(sign) || app == null || !app.isLogin) {
            stopSelf();
            return;
        }
        if (ToolUtils.checkNetwork(this)) {
            loader.pollUpdates(sign);
        }
        handler.postDelayed(pollTask, POLL_INTERVAL_MS);
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        KGLog.d(TAG, "poll result " + what);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pollTask);
        if (loader != null) {
            loader.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
