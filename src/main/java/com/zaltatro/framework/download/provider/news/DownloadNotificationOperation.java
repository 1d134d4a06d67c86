/*
 * Shows and removes the foreground notification of a DownloadService. Callers request a refresh or
 * a removal through the shared instance, and both go through a Handler that drops pending requests
 * and posts one message after a 500 ms delay, so a burst of calls gives a single update. A show
 * message counts matching download rows and either starts the service in the foreground with that
 * count or, at zero rows, schedules a removal. The static builder methods create a low-importance
 * channel where supported and apply shared defaults.
 */
package com.zaltatro.framework.download.provider.news;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.DownloadActivity;
import com.dalvotix.client.myhome.UserApi;

public class DownloadNotificationOperation {
    private static DownloadNotificationOperation me;
    private final int MSG_SHOW_NOTIFICTION = 1;
    private final int MSG_CLOSE_NOTIFICTION = 2;
    private NotificationManager mNotificationManager = null;
    /**
     * Set by init; the handler dereferences it, so init must run before any show or close message
     * is delivered.
     */
    private DownloadService mService;
    /**
     * Delay in milliseconds before a queued show or close runs; a newer request inside this window
     * replaces the older one.
     */
    private int Delayed = 500;

    private DownloadNotificationOperation() {
    }

    public void init(DownloadService service) {
        mService = service;
        mNotificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification();
    }

    public static synchronized DownloadNotificationOperation getInstance() {
        if (me == null) {
            me = new DownloadNotificationOperation();
        }
        return me;
    }

    public synchronized void showNotification() {

    }

    /**
     * Built with the no-argument constructor, so messages run on the Looper of the thread that
     * first constructs the singleton.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_NOTIFICTION: {
                    final String state = String.valueOf(1);
                    final String state2 = String.valueOf(2);
                    final String state3 = String.valueOf(3);
                    final String state4 = String.valueOf(4);

                    final String uid = String.valueOf(UserApi.getUserId());
                    final String uidOther = String.valueOf(-1);
                    // Matches rows whose state is any of the four values above and whose ext4
                    // equals the current user id or -1.
                    String selection = "(state = ? or state = ? or state = ? or state = ?) and (ext4 = ? or ext4 = ? )";
                    String selectionArgs[] = {state,
                            state2,
                            state3,
                            state4,
                            uid, uidOther};

                    int count = KGDBDownloadOperation.getDownloadFileCount(mService, selection, selectionArgs);
                    // With no matching rows there is nothing to show, so a removal is scheduled
                    // instead, running after a further 500 ms.
                    if (count <= 0) {
                        cancelNotification();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(mService, DownloadActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("action", 1);
                    // A fixed request code with FLAG_UPDATE_CURRENT makes every rebuild reuse one
                    // PendingIntent and refresh its extras instead of adding a new one.
                    PendingIntent contentIntent = PendingIntent.getActivity(mService, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification notify = getNotificationBuilder(mService, mNotificationManager, "download").setFullScreenIntent(contentIntent, true).build();
                    // Fields assigned on the built Notification below replace what the builder
                    // set, including the content view, which becomes a custom layout.
                    notify.contentIntent = contentIntent;
                    RemoteViews contentView = new RemoteViews(mService.getPackageName(), R.layout.status_bar_ongoing_event_bar);
                    notify.icon = R.drawable.download_notify_icon;
                    notify.when = System.currentTimeMillis();
                    notify.flags = notify.flags | Notification.FLAG_ONGOING_EVENT;
                    notify.contentView = contentView;
                    contentView.setTextViewText(R.id.notificationTitle, "");

                    // The text says how many songs are downloading and that tapping shows them;
                    // for a count of 3 it begins with "3".
                    String noifStr = String.format("%s首歌曲正在下载,点击查看", String.valueOf(count));
                    contentView.setTextViewText(R.id.notificationTitle, noifStr);
                    // Reusing the same id on each show replaces the current notification instead
                    // of adding another.
                    mService.startForeground(667668, notify);
                    break;
                }
                case MSG_CLOSE_NOTIFICTION: {
                    mService.stopForeground(true);
                    break;
                }
            }
        }
    };

    public synchronized void notifyChangedNotification() {
        KGLog.e("show","notifyChangedNotification");
        // Any pending close is dropped before the show is queued, so new work cancels an earlier
        // removal: a cancel at 0 ms and a change at 200 ms give one show at 700 ms and no close.
        mHandler.removeMessages(MSG_CLOSE_NOTIFICTION);
        mHandler.removeMessages(MSG_SHOW_NOTIFICTION);
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_NOTIFICTION, Delayed);
    }

    public void cancelNotification() {
        // Mirror of notifyChangedNotification: a pending show is dropped and a close runs after
        // the delay unless another change arrives first.
        mHandler.removeMessages(MSG_SHOW_NOTIFICTION);
        mHandler.removeMessages(MSG_CLOSE_NOTIFICTION);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_NOTIFICTION, Delayed);
    }

    public static NotificationCompat.Builder getNotificationBuilder(Context context, NotificationManager notificationManager, String channelKey) {
        return getNotificationBuilder(context, notificationManager, channelKey, null);
    }

    public static NotificationCompat.Builder getNotificationBuilder(Context context, NotificationManager notificationManager, String channelKey, String channelName) {
        // A null or empty channelName makes the channel use the app_name string; below API 26 no
        // channel id comes back and the builder is made without one.
        String channelId = createNotificationChannel(notificationManager, context, channelKey, channelName);
        if (!TextUtils.isEmpty(channelId)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            addNotification(builder);
            return builder;
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            addNotification(builder);
            return builder;
        }
    }

    /**
     * Gives every builder the same priority, group, alert-once and public visibility; sound and
     * vibration are set to null after the defaults.
     */
    private static void addNotification(NotificationCompat.Builder builder) {
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setGroup("5sing");
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setOnlyAlertOnce(true);
        builder.setSound(null);
        builder.setVibrate(null);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    }

    // Channels exist only from Android 8.0 (API 26); below that no channel id is returned
    private static String createNotificationChannel(NotificationManager notificationManager, Context context, String channelKey, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id is a fixed prefix plus channelKey, so each key maps to one channel and
            // repeated calls with the same key reuse that id.
            String channelId = "5sing_channel" + channelKey;
            if (TextUtils.isEmpty(channelName))
                channelName = context.getString(com.zaltatro.framework.R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription("");
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
            return channelId;
        }
        return null;
    }
}
