/*
 * Handles download broadcasts. The open, list and hide notification actions look up the download
 * row named by the intent's data URI, then open the file, forward a click, or clear the
 * notification. A completion broadcast moves the finished file from DOWNLOAD_DIR into the
 * configured download directory. onReceive is the single entry point and lazily builds the
 * RealSystemFacade that the notification helpers use to cancel notifications and send broadcasts.
 */
package com.zaltatro.framework.download.provider;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.android.qmethod.pandoraex.wrapper.CursorQueryHelper;
import com.zaltatro.android.qmethod.pandoraex.wrapper.TelephonyIdReader;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.news.Downloads;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.DownloadActivity;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class DownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "FileDownloadReceiver";

    /**
     * Computed once at class initialization and ending in a slash. onComplete only moves files
     * that resolve inside it, and falls back to it when the configured directory cannot be
     * created.
     */
    public static final String DOWNLOAD_DIR = ImageConfig.getStorageRoot() + "/5sing/download/";

    public static String DOWNLOAD_ACTION = "download_action";

    /**
     * Created on the first onReceive call. hideNotification and sendNotificationClickedIntent
     * dereference it without a null check.
     */
    SystemFacade mSystemFacade = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mSystemFacade == null) {
            mSystemFacade = new RealSystemFacade(context);
        }
        String action = intent.getAction();
        // A broadcast without an action is dropped, so the equals calls below never see null.
        if (action != null) {
            KGLog.d("DownloadReceiver", "下载：" + action);
        } else {
            KGLog.d("DownloadReceiver", "NULL空");
            return;
        }

        // The three notification actions share one handler that tells them apart again. Any other
        // action except DOWNLOAD_COMPLETE is ignored.
        if (action.equals("com.zaltatro.action.DOWNLOAD_OPEN") || action.equals("com.zaltatro.action.DOWNLOAD_LIST") || action
                .equals("com.zaltatro.action.DOWNLOAD_HIDE")) {
            handleNotificationBroadcast(context, intent);
        } else if (action.equals("com.zaltatro.action.DOWNLOAD_COMPLETE")) {
            onComplete(intent,context);
            // The event is recorded whether or not onComplete moved the file.
            MobclickAgent.onEvent(context, "downloadSuccess");
        }

    }

    /**
     * Nothing happens when the id extra is missing (-1), the path is empty or not a regular file,
     * the configured directory equals DOWNLOAD_DIR as a string, or the source does not resolve
     * inside DOWNLOAD_DIR.
     */
    private void onComplete(Intent intent,Context context) {
        KGLog.d("dl", "下载完成");
        long id = intent.getLongExtra("extra_download_id", -1);
        String url = intent.getStringExtra("extra_download_url");
        if (id == -1) {
            KGLog.d("dl", "id=-1");
            return;
        }

        String path = intent.getStringExtra("extra_download_path");
        if (path != null && path.length() > 0) {

            String dir = ImageConfig.getDownloadDir();
            File srcFile = new File(path);
            if (srcFile.isFile() && !dir.equals(DOWNLOAD_DIR) && isInsideDir(srcFile, DOWNLOAD_DIR)) {
                File desDir = new File(dir);
                if (!desDir.exists()) {
                    // If the configured directory cannot be created, the file is renamed inside
                    // DOWNLOAD_DIR instead. dir is rebuilt with a trailing slash so the
                    // concatenation below still forms a path.
                    if (!desDir.mkdirs()) {
                        desDir = new File(DOWNLOAD_DIR);
                        desDir.mkdirs();
                        dir = desDir.getAbsolutePath() + "/";
                    }
                }

                // The name is appended directly to dir, so dir must end with a separator. For
                // example, if ToolUtils.getExtName(url) returned ".mp3", source abc becomes dir +
                // "abc.mp3".
                File desFile = new File(dir + srcFile.getName() + ToolUtils.getExtName(url));
                // Refuses a destination whose canonical form falls outside dir, such as one
                // produced by separators or dot segments in the appended text.
                if (!isInsideDir(desFile, dir)) {
                    KGLog.d("dl", "复制失败：" + path);
                    return;
                }

                // Passing true makes renameFile delete the source if it has to fall back to a
                // move.
                if (renameFile(srcFile.getAbsolutePath(), desFile.getAbsolutePath(), true)) {
                    KGLog.d("dl", "复制成功：" + desFile.getAbsolutePath());
                } else {
                    KGLog.d("dl", "复制失败：" + path);
                }
            }

        }
    }

    /**
     * Both paths are resolved canonically, following links and ".." segments, and the file must
     * start with the base plus a separator. With base /a/dl, /a/dl/x.mp3 passes, while
     * /a/dl2/x.mp3 and /a/dl itself fail. An IOException counts as outside.
     */
    private static boolean isInsideDir(File file, String baseDir) {
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static String getPhone() {
        Build build = new Build();

        // A null number is replaced with an empty string, so callers never receive null.
        String phoneNum = TelephonyIdReader.getPhoneNumber();
        if (phoneNum == null) {
            phoneNum = "";
        }
        return phoneNum;
    }

    private void handleNotificationBroadcast(Context context, Intent intent) {
        Uri downloadUri = intent.getData();
        String action = intent.getAction();
        if (Constants.LOGVV) {
            if (action.equals("com.zaltatro.action.DOWNLOAD_OPEN")) {
                KGLog.d("DownloadManager", "Receiver open for " + downloadUri);
            } else if (action.equals("com.zaltatro.action.DOWNLOAD_LIST")) {
                KGLog.d("DownloadManager", "Receiver list for " + downloadUri);
            } else {
                KGLog.d("DownloadManager", "Receiver hide for " + downloadUri);
            }
        }

        // A null cursor or an empty result means the broadcast is ignored.
        Cursor cursor = CursorQueryHelper.query(context.getContentResolver(), downloadUri, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                return;
            }

            // Open also hides the notification. List leaves the notification in place.
            if (action.equals("com.zaltatro.action.DOWNLOAD_OPEN")) {
                openDownload(context, cursor);
                hideNotification(context, downloadUri, cursor);
            } else if (action.equals("com.zaltatro.action.DOWNLOAD_LIST")) {
                sendNotificationClickedIntent(intent, cursor, context);
            } else { // ACTION_HIDE
                hideNotification(context, downloadUri, cursor);
            }
        } finally {
            // Runs on every path, including the early return for an empty cursor and exceptions
            // from column lookups.
            cursor.close();
        }
    }

    private void hideNotification(Context context, Uri downloadUri, Cursor cursor) {
        int status;
        int visibility;
        // The facade uses one shared notification id, so this clears the notification whichever
        // download the row is. Because it runs before the column lookups, it still happens if one
        // of them throws.
        mSystemFacade.cancelNotification();


        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        visibility = cursor.getInt(cursor.getColumnIndexOrThrow("visibility"));
        // a completed download shown with notify-completed visibility becomes visible-only
        if (Downloads.isStatusCompleted(status) && visibility == 1) {
            ContentValues values = new ContentValues();
            values.put("visibility", Integer.valueOf(0));
            context.getContentResolver().update(downloadUri, values, null, null);
        }
    }

    private void openDownload(Context context, Cursor cursor) {
        String fileData = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
        Uri path = Uri.parse(fileData);
        if (path.getScheme() == null) {
            path = Uri.fromFile(new File(fileData));
        }
        Intent activityIntent = new Intent(Intent.ACTION_VIEW);
        activityIntent.setDataAndType(path, mimeType);

        // A receiver context is not an Activity, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(activityIntent);
        } catch (ActivityNotFoundException ex) {
            // When no app handles the MIME type, the failure is only logged; the caller still
            // hides the notification.
            Log.d("DownloadManager", "no activity for " + mimeType, ex);
        }
    }

    /**
     * A row without a package, or a non-public-API row without a class, returns before anything is
     * sent. DownloadActivity therefore only opens after a broadcast has gone out.
     */
    private void sendNotificationClickedIntent(Intent intent, Cursor cursor, Context context) {

        String pckg = cursor.getString(cursor.getColumnIndexOrThrow("notificationpackage"));

        if (pckg == null) {
            return;
        }
        String clazz = cursor.getString(cursor.getColumnIndexOrThrow("notificationclass"));
        Intent appIntent = null;
        Boolean isPublicApi =
                (cursor.getInt(cursor.getColumnIndex("is_public_api")) != 0);
        if (isPublicApi) {
            appIntent = new Intent("com.zaltatro.action.DOWNLOAD_NOTIFICATION_CLICKED");
            appIntent.setPackage(pckg);
        } else {
            if (clazz == null) {
                return;
            }
            appIntent = new Intent("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
            appIntent.setClassName(pckg, clazz);
            // The extra defaults to true, so an intent lacking it gets the whole
            // Downloads.CONTENT_URI. Only an explicit false targets one row; id 7 gives
            // CONTENT_URI/7.
            if (intent.getBooleanExtra("multiple", true)) {
                appIntent.setData(Downloads.CONTENT_URI);
            } else {
                long downloadId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                appIntent.setData(ContentUris.withAppendedId(Downloads.CONTENT_URI,
                        downloadId));
            }
        }
        mSystemFacade.sendBroadcast(appIntent);
        Intent intent2 = new Intent(context, DownloadActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.setAction(DOWNLOAD_ACTION);
        context.startActivity(intent2);
        Song song= PlayerFacade.getCurrentSong();
        // Playback stops only when the current song reports isPT and the player is playing,
        // paused, or in play mode 3.
        if (song!=null&&song.isPT()&&(PlayerFacade.isPlaying()||PlayerFacade.isPaused()||PlayerFacade.getPlayMode()==3)) {
            PlayerFacade.stop();
            KGLog.d("lcxc", "歌曲播放中，离开新歌评分页次数");
            MobclickAgent.onEvent(MyApplication.getContext(), "Score", "ScoreLeave");
        }
    }

    /**
     * FileUtil.rename is tried first. FileUtil.moveFile runs only if the rename fails, and move
     * then deletes oldPath after a successful fallback, so the flag has no effect when the rename
     * succeeds. The result is true if either step succeeded.
     */
    public static boolean renameFile(String oldPath, String newPath, boolean move) {
        boolean f = FileUtil.rename(oldPath, newPath);
        if (!f) {

            f = FileUtil.moveFile(oldPath, newPath);
            if (f && move) {
                FileUtil.deleteFile(oldPath);
            }
        }
        return f;
    }

}
