/*
 * Finds local media and makes it known to the system media store. scanLocalVideos queries
 * MediaStore on a new thread for mp4 videos at least three seconds long, newest first. For each
 * row whose file still exists, it asks for a micro thumbnail and reads that video's thumbnail
 * rows. scanMediaFolder instead walks a folder tree on the caller's thread and collects files with
 * supported audio or video suffixes, sending a media-mounted broadcast per file below API 19. It
 * then passes the whole list to MediaScannerConnection.
 */
package com.dalvotix.client.videorecord.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LocalVideoUtils {

    private static String TAG = "LocalVideoUtils";

    /**
     * Returns at once; all querying happens on the new thread, and nothing it reads is handed back
     * to the caller.
     */
    public static void scanLocalVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The start time is taken only when debug logging is on, which is also the only
                // case where the elapsed time is logged.
                long ms = 0;
                if(KGLog.isDebug()){
                    ms = System.currentTimeMillis();
                    KGLog.d(TAG, "开始" );
                }
                Uri video_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DISPLAY_NAME,MediaStore.Video.Media.DATE_MODIFIED};
                String selection = MediaStore.Video.Media.MIME_TYPE + "=? and " + MediaStore.Video.Media.DURATION + ">=? ";
                // The duration bound is 3 seconds converted to 3000 ms and is compared against
                // DURATION as a selection argument.
                String[] selectionArgs = {"video/mp4",String.valueOf(TimeUnit.SECONDS.toMillis(3))};
                Cursor videoCursor = MyApplication.getContext().getContentResolver().query(video_uri, projection, selection, selectionArgs, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                if (videoCursor != null) {
                    while (videoCursor.moveToNext()) {
                        int _id = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                        String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        File file = new File(path);
                        // Rows whose DATA path no longer points to a regular file are skipped, so
                        // stale media-store entries get no thumbnail work.
                        if(file.isFile()) {
                            // 生成视频缩略图
                            MediaStore.Video.Thumbnails.getThumbnail(MyApplication.getContext().getContentResolver(), _id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                            // This query runs after getThumbnail for the same _id, so the
                            // thumbnail for this video has already been requested when its rows
                            // are read.
                            String[] projectionThumb = {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA};
                            Cursor videoThumbCursor = MyApplication.getContext().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projectionThumb,
                                    MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{_id + ""}, null);
                            if (videoThumbCursor != null) {
                                while (videoThumbCursor.moveToNext()) {
                                    videoThumbCursor.getString(videoThumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                                }
                                videoThumbCursor.close();
                            }
                        }

                    }
                    videoCursor.close();
                    if(KGLog.isDebug()){
                        KGLog.d(TAG, "查找视频耗时："+(System.currentTimeMillis()-ms));
                    }
                }
            }
        }).start();

    }


    /**
     * Runs synchronously, recursion included, on the calling thread; the cast below holds because
     * the list created here is an ArrayList.
     */
    public static void scanMediaFolder(Context context, File folder) {
        List<String> list = new ArrayList();
        collectMediaFiles(context, folder.getAbsolutePath(), list);
        KGLog.d(TAG, "几个合法文件：" + list.size());
        scanMediaFiles(context, (ArrayList<String>) list);
    }

    //递归收集目录下支持的音视频文件
    public static List<String> collectMediaFiles(Context context, String dirPath, List<String> result) {
        // Appends to result and returns that same list; listFiles gives null when the path is not
        // a readable directory, and result then comes back unchanged.
        File folder = new File(dirPath);
        File[] files = folder.listFiles();
        if (null == files) {
            return result;
        }
        int count = files.length;
        for (int i = 0; i < count; i++) {
            File f = files[i];
            String fileName = f.getName();
            // Only folders whose name starts with a dot are skipped; dot-named files still go
            // through the suffix check.
            if (f.isDirectory()) {
                //不扫描隐藏文件夹
                if (fileName.indexOf(".") != 0) {
                    collectMediaFiles(context, f.getAbsolutePath(), result);
                }
            } else {
                if (isSupportedMediaFile(fileName)) {
                    String filePath = f.getAbsolutePath();
                    // The mounted broadcast is sent for each file as it is found, before the
                    // single batch scan that scanMediaFolder starts afterwards.
                    notifyMediaMounted(context, filePath);
                    result.add(filePath);
                }
            }
        }
        return result;
    }

    //判断是否是支持的音视频格式
    private static boolean isSupportedMediaFile(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return false;
        // Matching uses the lowercased name, so Clip.MP4 becomes clip.mp4 and is accepted; a null
        // or empty name was already rejected above.
        String lowerCaseFilePath = filePath.toLowerCase(Locale.getDefault());
        return lowerCaseFilePath.endsWith(".mp4")
                || lowerCaseFilePath.endsWith(".mp3")
                || lowerCaseFilePath.endsWith(".m4a")
                || lowerCaseFilePath.endsWith(".wma")
                || lowerCaseFilePath.endsWith(".ogg")
                || lowerCaseFilePath.endsWith(".aac")
                || lowerCaseFilePath.endsWith(".wav")
                || lowerCaseFilePath.endsWith(".ape")
                || lowerCaseFilePath.endsWith(".flac");
    }

    @SuppressWarnings("deprecation")
    private static void notifyMediaMounted(Context context, String filePath) {
        // On API 19 and above this sends nothing, so the MediaScannerConnection batch is the only
        // notification.
        if (Build.VERSION.SDK_INT < 19) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + filePath)));
        }
    }

    private static void scanMediaFiles(Context context, ArrayList<String> listResult) {
        // A null or empty list starts no scan; the completion callback is empty, so scan results
        // are not reported anywhere.
        if (listResult != null && listResult.size() > 0) {
            MediaScannerConnection.scanFile(context, listResult.toArray(new String[listResult.size()]), null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        }
    }
}
