/*
 * Wraps a ContentResolver to read the external audio table of the Android MediaStore. It can check
 * whether a file path is indexed, list every indexed track, and load the full metadata of one
 * track by path. Each method opens its own cursor and matches rows on the DATA column, which holds
 * the absolute file path. Each closes its cursor before returning, so the only state kept is the
 * resolver taken from the constructor's Context. The scan presenter calls hasSong before and after
 * asking the media scanner to index files, then querySong for each indexed path.
 */
package com.dalvotix.client.localmusic.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.localmusic.entity.LocalSongInfo;
import com.dalvotix.client.permissions.PermissionManager;
import com.dalvotix.client.permissions.PermissionNames;

import java.io.File;
import java.util.ArrayList;

/**
 * 查询有声音乐库工具类
 */
public class MediaStoreQuery {

    /**
     * Obtained once from the Context in the constructor and reused by every query.
     */
    private ContentResolver resolver;

    public MediaStoreQuery(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * 查询媒体库是否存在该歌曲
     *
     * @param path 路径
     * @return 是否存在
     */
    public boolean hasSong(String path) {
        boolean hasExist;
        Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
        String[] proj = {Audio.Media._ID, Audio.Media.DATA};
        // The path goes in as a selection argument rather than being concatenated, so quotes or
        // other special characters in file names do not alter the WHERE clause.
        String whereClause = Audio.Media.DATA + "=?";
        String[] selectionArgs = {path};
        Cursor cursor = resolver.query(uri, proj, whereClause, selectionArgs, null);
        // A null cursor and an empty result both count as absent; only the presence of a first row
        // makes the song exist.
        if (cursor == null || !cursor.moveToFirst()) {
            hasExist = false;
        } else {
            hasExist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return hasExist;
    }

    /**
     * 查询所有音频信息
     *
     * @return 音频信息集
     */
    public ArrayList<LocalSongInfo> querySongs() {
        // Starts empty, so a denied storage permission or a null cursor yields an empty list,
        // never null.
        ArrayList<LocalSongInfo> songs = new ArrayList<>();
        String[] items = new String[]{"_id", "title", "_data"};

        // Nothing is queried unless the storage permissions are reported granted for the
        // application context.
        if (PermissionManager.arePermissionsGranted(MyApplication.getContext(), PermissionNames.STORAGE_PERMISSIONS, true)) {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = resolver.query(uri, items, null, null, null);
            if (cursor != null) {
                songs = new ArrayList<>();
                // Each row becomes a LocalSongInfo holding only id, title and file path; the other
                // fields keep their defaults.
                while (cursor.moveToNext()) {
                    LocalSongInfo info = new LocalSongInfo();
                    info.setId(cursor.getInt(cursor.getColumnIndex(Audio.Media._ID)));
                    info.setTitle(cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE)));
                    info.setFilePath(cursor.getString(cursor.getColumnIndex(Audio.Media.DATA)));
                    songs.add(info);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return songs;
    }

    /**
     * 查询指定路径的音乐
     *
     * @param path 路径
     * @return 音频详细信息
     */
    public LocalSongInfo querySong(String path) {
        // Returned unchanged when no row matches, so callers get an object with a null path and
        // zero duration rather than null.
        LocalSongInfo song = new LocalSongInfo();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] items = new String[]{Audio.Media._ID, Audio.Media.TITLE, Audio.Media.ALBUM,
                Audio.Media.ARTIST, Audio.Media.COMPOSER, Audio.Media.DURATION, Audio.Media.DATA, Audio.Media.ALBUM_KEY, Audio.Media.YEAR,Audio.Media.SIZE};
        String selection = Audio.Media.DATA + "=?";
        String[] args = {path};
        Cursor cursor = resolver.query(uri, items, selection, args, null);
        // Only the first matching row is read if several rows share the same path.
        if (cursor != null && cursor.moveToFirst()) {
            song = new LocalSongInfo();
            song.setId(cursor.getInt(cursor.getColumnIndex(Audio.Media._ID)));
            song.setTitle(cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE)));
            song.setAlbum(cursor.getString(cursor.getColumnIndex(Audio.Media.ALBUM)));
            song.setArtist(cursor.getString(cursor.getColumnIndex(Audio.Media.ARTIST)));
            song.setComposer(cursor.getString(cursor.getColumnIndex(Audio.Media.COMPOSER)));
            song.setDuration(cursor.getLong(cursor.getColumnIndex(Audio.Media.DURATION)));
            song.setFilePath(cursor.getString(cursor.getColumnIndex(Audio.Media.DATA)));
            song.setYear(cursor.getString(cursor.getColumnIndex(Audio.Media.YEAR)));
            song.setFileSize(cursor.getLong(cursor.getColumnIndex(Audio.Media.SIZE)));

            // The directory is derived from the stored path, e.g. /sdcard/Music/a.mp3 gives
            // /sdcard/Music.
            File file = new File(song.getFilePath());
            song.setDir(file.getParent());

        }
        if (cursor != null) {
            cursor.close();
        }
        return song;
    }

}
