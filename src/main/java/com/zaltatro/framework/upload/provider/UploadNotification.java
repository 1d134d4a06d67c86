/*
 * Posts and cancels upload result notifications. The completed and failure entry points both go
 * through showNotification. That method trims the extension from the file name, builds styled text
 * with the name coloured and a underlined "tap to view" link, and posts a high-priority
 * notification that opens MyWorkActivity. The record's _id is the notification id, so each upload
 * has at most one visible notification and cancelNotification(Service, int) removes it.
 */
package com.zaltatro.framework.upload.provider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.download.provider.news.DownloadNotificationOperation;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.MyWorkActivity;

public class UploadNotification {

    private static final String ACTION = "com.zaltatro.action.upload";


    public static void completedNotification(Service s, UploadInfo downloadInfo) {
         // Using _id as the notification id means a later result for the same upload replaces the
         // earlier notification instead of stacking.
         showNotification(s, downloadInfo.file_name,"上传完成", downloadInfo._id);
    }


    public static void failureNotification(Service s, UploadInfo downloadInfo) {
        showNotification(s, downloadInfo.file_name,"上传失败", downloadInfo._id);

    }



    private static void showNotification(Service s, String fileName,String msg, int notifyId) {
        // indexOf > 0 leaves a name that starts with a dot, such as ".mp3", whole. For
        // "song.v2.mp3" only the last extension is removed, giving "song.v2".
        if (!TextUtils.isEmpty(fileName) && fileName.indexOf(".") > 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        NotificationManager mNotificationManager = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "upload";
        NotificationCompat.Builder mBuilder = DownloadNotificationOperation.getNotificationBuilder(s, mNotificationManager, channelId);
        mBuilder.setSmallIcon(R.drawable.sing_icon_client);
        SpannableStringBuilder contentText = new SpannableStringBuilder();
        SpannableString str1 = new SpannableString(fileName + msg+"，");
        int primary = SkinManager.getInstance().getInteger(R.color.b_color_c8);
        // Forces full alpha. For example, a colour read as 0x00336699 becomes 0xFF336699.
        primary |= 0xFF000000; //不透明
        // Only the file-name characters are coloured. The message and the trailing comma keep the
        // default colour.
        str1.setSpan(new ForegroundColorSpan(primary), 0, fileName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.append(str1);

        SpannableString strGo = new SpannableString("点击查看");
        strGo.setSpan(new ForegroundColorSpan(primary), 0, strGo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strGo.setSpan(new UnderlineSpan(), 0, strGo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.append(strGo);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        String title = s.getString(com.zaltatro.framework.R.string.app_name);
        style.setBigContentTitle(title).bigText(contentText);

        mBuilder.setStyle(style);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setCategory(NotificationCompat.CATEGORY_CALL);

        mBuilder.setContentText(contentText);
        mBuilder.setContentTitle(s.getString(com.zaltatro.framework.R.string.app_name));

        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setShowWhen(true);

        Intent intent = new Intent(s, MyWorkActivity.class);
        // CLEAR_TOP brings an existing MyWorkActivity forward rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(s, 0, intent, 0);

        mBuilder.setContentIntent(pendingIntent);
        // Tapping the notification dismisses it, and this is combined with the PendingIntent set
        // just above.
        mBuilder.setAutoCancel(true);

        Notification build = mBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mBuilder.setFullScreenIntent(pendingIntent, true);
        }
        mNotificationManager.notify(notifyId, build);
    }

    public static void cancelNotification(Service s) {
        NotificationManager mNotificationManager = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    public static void cancelNotification(Service s,int notifyId) {
        NotificationManager mNotificationManager = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pass the upload's _id to remove the notification that showNotification posted for it.
        mNotificationManager.cancel(notifyId);
    }



}
