/*
 * Queries the device MediaStore for MP4 videos of at least three seconds on a background thread,
 * builds a LocalVideoEntity for each row whose file still exists, and reports the list through the
 * logic callback. Rows come newest first by modification date. An empty result is reported as
 * 32503 with the result message, and a non-empty one as 32500 with the entity list as return
 * object.
 */
package com.dalvotix.client.videorecord.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.vlog.localvideo.LocalVideoEntity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 描述 本地视频加载
 */
public class LocalVideoLoader extends ListLogic<LocalVideoEntity> {


    /**
     * 创建逻辑实例
     *
     * @param tag           父级tag
     * @param logicCallback 逻辑回调
     */
    public LocalVideoLoader(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * Parameters are ignored. Each call starts its own thread and cursor, so overlapping calls run
     * in parallel and each reports separately.
     */
    public void load(Object... params) {
        loadLocalVideos();
    }

    /**
     * 获取手机中的视频信息
     */
    private void loadLocalVideos() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<LocalVideoEntity> entities = new ArrayList<>();
                ArrayList<Integer> videoIds = new ArrayList<>();
                // Only the external video collection is queried.
                Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String projection[] = new String[]{
                        MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_MODIFIED
                };

                // The selection binds MIME type video/mp4 and DURATION >= 3000. MediaStore stores
                // duration in milliseconds, so a 2999 ms clip is excluded and a 3000 ms clip is
                // kept. Sorting by DATE_MODIFIED desc puts the most recently modified video first.
                Cursor cursor = MyApplication.getContext().getContentResolver().query(
                        contentUri,
                        projection,
                        MediaStore.Video.Media.MIME_TYPE + "=? and " + MediaStore.Video.Media.DURATION + ">=? ",
                        new String[]{"video/mp4", String.valueOf(3000)},
                        MediaStore.Video.Media.DATE_MODIFIED + " desc");
                // A null cursor, which the content resolver can return, is treated like an empty
                // result and ends up reported as 32503.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        videoIds.add(id);
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        int duration = (int) cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        // Integer division turns bytes into kilobytes, e.g. 5,242,880 bytes
                        // becomes 5120, and any file under 1024 bytes becomes 0.
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)) / 1024;
                        File file = new File(path);
                        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        // MediaStore's DATE_MODIFIED is in seconds since the epoch, not
                        // milliseconds.
                        long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                        String thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        // Rows whose DATA path no longer points to a regular file are skipped, so
                        // files that are deleted but still indexed do not appear.
                        if (file.isFile()) {
                            entities.add(new LocalVideoEntity(path, "", duration, size, title, date, id));
                        }
                    }
                    cursor.close();
                }

                LogicResult logicResult = new LogicResult();
                if (entities.size() == 0) {
                    logicResult.setSuccess(false);
                    // As with the draft loader, the callback is made from this worker thread.
                    logicCallback(logicResult.getMessage(), 32503);
                } else {
                    logicResult.setSuccess(true);
                    logicResult.setReturnObject(entities);
                    logicCallback(logicResult, 32500);
                }
            }
        }).start();
    }

    @Override
    protected ArrayList<LocalVideoEntity> parseResponse(String response, LogicResult result) throws JSONException {
        return null;
    }
}
