/*
 * Builds the video list from a media store query of external MP4 videos instead of from a server
 * response. requestVideos starts a background thread that queries the video table and drops rows
 * whose file no longer exists. It builds LocalVideoEntity objects in newest-modified-first order.
 * The result goes through logicCallback: code 32500 with the list when at least one video was
 * found, otherwise code 32503 with the result's message.
 */
package com.dalvotix.client.vlog.localvideo;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 本地视频数据获取
 */
public class LocalVideoLogic extends ListLogic<LocalVideoEntity> {

    @Override
    protected ArrayList<LocalVideoEntity> parseList(String json, LogicResult logicResult) throws JSONException {
        // Not used for this data source, which scanVideos fills instead.
        return null;
    }

    /**
     * Any arguments are ignored, and each call starts a fresh scan.
     */
    public void requestVideos(Object... params) {
        scanVideos();
    }

    /**
     * 扫描视频
     */
    private void scanVideos() {
        // The query and file checks run on a new thread, so the callback is invoked from that
        // thread, not the main thread.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<LocalVideoEntity> tmp = new ArrayList<>();
                        ArrayList<Integer> ids = new ArrayList<>();
                        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        // Keeps video/mp4 rows whose DURATION, which the media store records in
                        // milliseconds, is at least 3000 (3 seconds). Rows are sorted by
                        // modification time, newest first.
                        Cursor cursor = MyApplication.getContext().getContentResolver().query(contentUri,
                                new String[]{
                                        MediaStore.Video.Media._ID,
                                        MediaStore.Video.Media.DATA,
                                        MediaStore.Video.Media.DURATION,
                                        MediaStore.Video.Media.SIZE,
                                        MediaStore.Video.Media.DISPLAY_NAME,
                                        MediaStore.Video.Media.DATE_MODIFIED
                                },
                                MediaStore.Video.Media.MIME_TYPE + "=? and " + MediaStore.Video.Media.DURATION + ">=? ",
                                new String[]{"video/mp4", String.valueOf(3000)},
                                MediaStore.Video.Media.DATE_MODIFIED + " desc");
                        // A null cursor is treated like no rows and is reported as failure.
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                                ids.add(videoId);
                                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                                // Read as an int, then widened into the entity's long millisecond
                                // field.
                                int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                                // Converts bytes to kilobytes by integer division, e.g. 2,097,152
                                // becomes 2048.
                                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)) / 1024;
                                File videoFile = new File(path);
                                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                                long modifyTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                                String thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                                // Rows whose file is missing are skipped. thumbPath starts empty,
                                // so the adapter shows the video file until the activity fills it.
                                if(videoFile.isFile())
                                    tmp.add(new LocalVideoEntity(path, "", duration, size, displayName, modifyTime, videoId));
                            }
                            cursor.close();
                        }

                        LogicResult logicResult=new LogicResult();
                        // An empty result is reported as failure with code 32503, passing only the
                        // message.
                        if (tmp.size()==0){
                            logicResult.setSuccess(false);
                            logicCallback(logicResult.getMessage(),32503);
                        }else {
                            logicResult.setSuccess(true);
                            logicResult.setReturnObject(tmp);
                            logicCallback(logicResult,32500);
                        }
                    }
                }
        ).start();
    }

    public LocalVideoLogic(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }
}
