/*
 * Scans the device's shared video index on a background thread for MP4 videos at least three
 * seconds long, newest modified first. Each row whose file still exists becomes a
 * LocalVideoEntity. The list goes back through the inherited logic callback, as success with code
 * 32500 when it is non-empty and otherwise as the result's message with code 32503. A null cursor
 * ends the same way as no matches.
 */
package com.dalvotix.client.videorecord.interaction;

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
import java.util.List;

import org.json.JSONException;

public class LocalVideoScanner extends ListLogic<LocalVideoEntity> {
    public LocalVideoScanner(String tag, BaseLogic.LogicCallback l) {
        super(tag, l);
    }

    @Override
    protected ArrayList<LocalVideoEntity> parseResponse(String response, LogicResult result) throws JSONException {
        return null;
    }

    public void load(Object... arg) {
        scanVideos();
    }

    private void scanVideos() {
        // A new thread is started on every call, so the callback fires off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<LocalVideoEntity> videos = new ArrayList<>();
                List<Integer> audioIds = new ArrayList<>();
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // Every column read below must be in this projection, because getColumnIndex
                // returns -1 for a column that is missing.
                String[] proj = new String[]{MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_MODIFIED
                };
                // The two arguments bind in order to the placeholders: the MIME type video/mp4,
                // and a minimum duration of 3000 milliseconds, so a 2999 ms clip is excluded.
                Cursor cursor = MyApplication.getContext().getContentResolver().query(uri, proj, MediaStore.Video.Media.MIME_TYPE + "=? and " + MediaStore.Video.Media.DURATION + ">=? ",
                        new String[]{"video/mp4", String.valueOf(3000)}, MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc");
                // The query can return null, and then the list stays empty.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        audioIds.add(videoId);
                        String vPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                        // Integer division turns bytes into kilobytes, so 1,536,000 bytes gives
                        // 1500 and anything under 1024 bytes gives 0.
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)) / 1024;

                        File file = new File(vPath);

                        String vStartTime = "";
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        long addedTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));

                        cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        // The index can still list files that were deleted or moved, so only paths
                        // that are still regular files are kept. The result can therefore be
                        // shorter than the number of cursor rows.
                        if (file.isFile()) {
                            videos.add(new LocalVideoEntity(vPath, vStartTime, duration, size, name, addedTime, videoId));
                        }
                    }
                    cursor.close();
                }

                LogicResult result = new LogicResult();
                if (videos.size() == 0) {
                    result.setSuccess(false);
                    logicCallback(result.getMessage(), 32503);
                } else {
                    result.setSuccess(true);
                    result.setReturnObject(videos);
                    logicCallback(result, 32500);
                }
            }
        }).start();

    }
}
