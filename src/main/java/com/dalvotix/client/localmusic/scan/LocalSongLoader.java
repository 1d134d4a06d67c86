/*
 * Reads audio entries from Android's external media store through a ContentResolver taken from the
 * given Context. loadAllSongs returns id, title and path for every row, or an empty list when
 * storage permissions are missing. loadSongByPath fetches the full row for one file path, and
 * reads the length from the file itself when the store reports zero duration for a non-empty file.
 * Both methods close their cursor before returning.
 */
package com.dalvotix.client.localmusic.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.localmusic.model.LocalSong;
import com.dalvotix.client.permissions.PermissionHelper;
import com.dalvotix.client.permissions.PermissionNames;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地音乐加载类
 */

public class LocalSongLoader {

    private ContentResolver resolver;


    public LocalSongLoader(Context context){
        resolver = context.getContentResolver();
    }

    /**
     * 加载本地歌曲
     */
    public ArrayList<LocalSong> loadAllSongs() {

        ArrayList<LocalSong> itemList = new ArrayList<>();

        // Without storage permission the query is skipped and the empty list is returned, so
        // callers see the same result as when there are no songs.
        if (!PermissionHelper.hasPermissions(MyApplication.getContext(), PermissionNames.storagePermissions, true)){
            return itemList;
        }

        // Only three columns are requested, so the other LocalSong fields stay null or 0; with no
        // selection or sort order, rows arrive in the provider's own order.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        "_id", "title", "_data"
                },
                null,
                null,
                null);
        // A null cursor leaves the list empty instead of throwing.
        if (cursor != null) {
            itemList = new ArrayList<>();
            while (cursor.moveToNext()) {
                LocalSong item = new LocalSong();
                item.setId(cursor.getInt(cursor
                        .getColumnIndex("_id")));
                item.setTitle(cursor.getString(cursor
                        .getColumnIndex("title")));
                item.setFilePath(cursor
                        .getString(cursor.getColumnIndex("_data")));
                itemList.add(item);
            }
        }
        if (cursor != null) cursor.close();
        return itemList;
    }


    /**
     * 加载歌曲根据路径
     */
    public LocalSong loadSongByPath(String path) {
        // If no row matches, this blank LocalSong is returned rather than null, so callers must
        // check fields such as the file path.
        LocalSong item = new LocalSong();
        // The path is bound as a selection argument and must equal the stored _data value exactly.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        "_id", "title", "album", "artist", "composer", "duration", "_data", "album_key", "year", "_size"
                },
                "_data=?",
                new String[]{path},
                null);
        // Only the first matching row is used.
        if (cursor != null && cursor.moveToFirst()) {
            item = new LocalSong();
            item.setId(cursor.getInt(cursor
                    .getColumnIndex("_id")));
            item.setTitle(cursor.getString(cursor
                    .getColumnIndex("title")));
            item.setAlbum(cursor.getString(cursor
                    .getColumnIndex("album")));
            item.setSinger(cursor
                    .getString(cursor.getColumnIndex("artist")));
            item.setCompose(cursor.getString(cursor.getColumnIndex("composer")));
            item.setDuration(cursor.getLong(cursor
                    .getColumnIndex("duration")));
            item.setFilePath(cursor
                    .getString(cursor.getColumnIndex("_data")));
            item.setYear(cursor.getString(cursor
                    .getColumnIndex("year")));
            //音频文件大小
            item.setFileSize(cursor.getLong(cursor.getColumnIndex("_size")));
            //文件所在文件夹
            item.setDir(new File(item.getFilePath()).getParent());

            //时长为0时从文件中解析时长
            if(item.getDuration()==0 && item.getFileSize()>0){
                //解析歌曲信息
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // Example: a row with duration 0 and _size 4000000 reaches this point, and a
                // retriever value of "215000" becomes 215000 ms. A missing key gives null,
                // Long.parseLong throws, the exception is caught, and the duration stays 0.
                try {
                    retriever.setDataSource(path);
                    //歌曲时长
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    item.setDuration(Long.parseLong(duration));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // release runs even after a failure so the retriever's resources are
                        // freed; a failure inside release is only logged.
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (cursor != null)
            cursor.close();

        return item;
    }
}
