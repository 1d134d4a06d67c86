/*
 * Finds local media in two ways. scanVideoThumbnails walks MediaStore's video table on a new
 * thread and asks the system to build a micro thumbnail for each mp4 that still exists on disk.
 * scanFolder walks a directory tree, collects files by extension and hands their paths in one
 * batch to MediaScannerConnection so they enter MediaStore. Before KitKat each collected file also
 * triggers an ACTION_MEDIA_MOUNTED broadcast. The methods share only the log tag and keep no other
 * state.
 */
package com.dalvotix.client.videorecord.util;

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

/**
 * 本地视频查询工具类
 */

public class LocalVideoScanner {
    private static String TAG = "LocalVideoUtils";

    /**
     * 本地扫描
     */
    public static void scanVideoThumbnails() {
        // Runs on a new thread because each row costs a content-resolver query plus a thumbnail
        // build; nothing is returned to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when KGLog.isDebug() is false, and in that case the elapsed time is
                // never computed.
                long curTime = 0l;
                if (KGLog.isDebug()) {
                    //开始时间
                    curTime = System.currentTimeMillis();
                    KGLog.d(TAG, "开始");
                }

                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_MODIFIED
                };
                // Keeps only video/mp4 rows with a duration of at least 3000, which MediaStore
                // stores in milliseconds, so clips under three seconds are left out; the newest
                // modification time comes first.
                Cursor cursor = MyApplication.getContext().getContentResolver().query(uri, projection,
                        MediaStore.Video.Media.MIME_TYPE + "=? and "
                                + MediaStore.Video.Media.DURATION + ">=? ",
                        new String[]{"video/mp4", String.valueOf(3000)},
                        MediaStore.Video.Media.DATE_MODIFIED
                                + " desc");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        //判断文件是否存在
                        File fileIsExists = new File(path);
                        // MediaStore rows can outlive their files, so a path that is missing or is
                        // a directory is skipped before any thumbnail work.
                        if (!fileIsExists.isFile()) {
                            continue;
                        }

                        //生成本地缩略图
                        MediaStore.Video.Thumbnails.getThumbnail(MyApplication.getContext().getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);

                        //+获取缩略图路径
                        String[] thumbColumns = new String[]{
                                MediaStore.Video.Thumbnails._ID,
                                MediaStore.Video.Thumbnails.DATA
                        };
                        // Looks up the thumbnail rows for this video id right after getThumbnail
                        // has been asked to create one; the int id is passed as a string selection
                        // argument.
                        Cursor thumbCursor = MyApplication.getContext().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{id + ""}, null);
                        if (thumbCursor != null) {
                            while (thumbCursor.moveToNext()) {
                                String thum_data = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                            }

                            // Closed per video so thumbnail cursors do not pile up over a long
                            // scan.
                            thumbCursor.close();
                        }
                        //-获取缩略图路径
                    }
                    // The timing log below sits inside the null check, so nothing is logged when
                    // the video query returns null.
                    cursor.close();
                    if (KGLog.isDebug()) {
                        //结束时间
                        long endTime = System.currentTimeMillis();
                        //时间差
                        long diffTime = endTime - curTime;
                        KGLog.d(TAG, "查找视频耗时：" + diffTime);
                    }
                }
            }
        }).start();
    }

    /**
     * local video scan
     */
    public static void scanFolder(Context context, File file) {
        ArrayList<String> audioList = new ArrayList<String>();
        // Starts the recursive walk at the folder's absolute path; the list is filled in place.
        collectMediaFiles(context, file.getAbsolutePath(), audioList);

        KGLog.d(TAG, "几个合法文件：" + audioList.size());
        // An empty list leads to no scan request at all.
        scanFilesForMedia(context, audioList);
    }

    /**
     * 扫描收集所有媒体文件
     * <p>
     * 跳过'.'开头的目录（隐藏目录）
     */
    public static List<String> collectMediaFiles(Context context, String folderPath, List<String> audioList) {
        // listFiles returns null when the path is not a readable directory, and then the list
        // comes back unchanged.
        File[] files = new File(folderPath).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File fileItem = files[i];
                String name = fileItem.getName();
                if (fileItem.isDirectory()) {
                    // Only names whose first character is '.' are skipped, so a.b is walked but
                    // .cache is not.
                    if (name.indexOf(".") != 0) {
                        collectMediaFiles(context, fileItem.getAbsolutePath(), audioList);
                    }
                } else if (isMediaFile(name)) {
                    String path = fileItem.getAbsolutePath();
                    // The broadcast goes out per file, before the batch scan that scanFolder
                    // starts once the walk ends.
                    notifyMediaMounted(context, path);
                    audioList.add(path);
                }
            }
        }
        return audioList;
    }

    /**
     * 是否是媒体文件（按扩展名判断）
     */
    private static boolean isMediaFile(String name) {
        // Null or empty names are never media.
        if (!TextUtils.isEmpty(name)) {
            // Lower-casing makes the extension check case-insensitive: VIDEO.MP4 matches .mp4.
            name = name.toLowerCase(Locale.getDefault());
            if (name.endsWith(".mp4")
                    || name.endsWith(".mp3")
                    || name.endsWith(".m4a")
                    || name.endsWith(".wma")
                    || name.endsWith(".ogg")
                    || name.endsWith(".aac")
                    || name.endsWith(".wav")
                    || name.endsWith(".ape")
                    || name.endsWith(".flac")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通知有个多媒体文件刚刚被插入
     */
    private static void notifyMediaMounted(Context context, String path) {
        // Does something only before KitKat; on later releases the batch scan alone registers the
        // file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String filePath = "file://" + path;
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse(filePath)));
        }
    }

    /**
     * scan for android.providers.MediaStore
     */
    private static void scanFilesForMedia(Context context, ArrayList<String> filePaths) {
        if (filePaths != null && filePaths.size() > 0) {
            // The null MIME-type array lets the scanner infer each type from the file; the
            // listener runs once per path and only logs the content URI it got back.
            MediaScannerConnection.scanFile(context,
                    filePaths.toArray(new String[filePaths.size()]), null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            KGLog.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }
    }
}
