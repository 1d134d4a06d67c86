/*
 * Builds system notifications for push messages and the Intent that opens MainActivity from one.
 * buildNotification is a static helper that gets its builder from DownloadNotificationOperation
 * under the "push" key and makes the notification high priority and auto-cancelling.
 * createPushIntent packs the payload and message ids as extras. A lazily created shared instance
 * reads the app name from resources once, when it is constructed.
 */
package com.dalvotix.client.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zaltatro.framework.download.provider.news.DownloadNotificationOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;

public class PushNotifier {
    /**
     * Set by the first getInstance call and reused by every later one.
     */
    private static PushNotifier instance = null;
    // 在状态栏显示通知信息
    private NotificationManager notificationManager = null;
    private String appName;

    public static PushNotifier getInstance() {
        if (instance == null) {
            instance = new PushNotifier();
        }
        return instance;
    }

    /**
     * Reads through MyApplication's context, so that context must already exist when getInstance
     * is first called.
     */
    public PushNotifier() {
        appName = MyApplication.getContext().getResources().getString(R.string.app_name);
    }

    public static Notification buildNotification(Context context,
                                                 String title, String content, PendingIntent intent,
                                                 int smallIconId, NotificationManager notificationManager) {
        NotificationCompat.Builder notification = DownloadNotificationOperation.getNotificationBuilder(context, notificationManager, "push");
        notification.setSmallIcon(smallIconId);
        notification.setContentTitle(title);
        notification.setContentText(content);
        notification.setWhen(System.currentTimeMillis());
        notification.setContentIntent(intent);
        // Auto-cancel removes the notice from the status bar once its content intent is tapped.
        notification.setAutoCancel(true);
        // 1 equals NotificationCompat.PRIORITY_HIGH; on Android 8 and later the channel's
        // importance applies instead.
        notification.setPriority(1);
        notification.setCategory(NotificationCompat.CATEGORY_CALL);
        notification.setDefaults(Notification.DEFAULT_LIGHTS);

        // Android 10 及以上：锁屏时以全屏视图弹出
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // The same PendingIntent serves as both the tap action and the full-screen action, so
            // both lead to the same screen.
            notification.setFullScreenIntent(intent, true);
        }
        return notification.build();
    }


    //push 消息额外有意图
    public Intent createPushIntent(String data, String msgIds) {
        Intent intent = new Intent(MyApplication.getContext(), MainActivity.class);
        intent.putExtra("Push", data);
        intent.putExtra("msgId", msgIds);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //如果活动在设备上不存在，它将在新任务的根目录下启动。
        return intent;
    }
}
