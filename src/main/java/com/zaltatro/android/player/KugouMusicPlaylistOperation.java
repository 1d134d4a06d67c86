/*
 * Stores the now-playing list as rows behind PlayerProvider's content URIs and rebuilds Song
 * objects from them. Each row starts from getContentValues, and callers add the position, jump
 * flag or queue key; getBulk reverses that mapping and reads rows in ascending position.
 * Single-row updates and deletes match on the song key column, which holds
 * NetPlayControler.getCacheKey for rows written here. Bulk calls are flushed each time 500 rows
 * pile up, plus once at the end. Most public methods are static synchronized and so exclude each
 * other on the class lock; getBulk and bulkInsert are not, and the selected index is kept apart by
 * KGDBMusicOperation.
 */
package com.zaltatro.android.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.KugouMedia;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 存储正在播放的歌单的数据库操作
 */
public class KugouMusicPlaylistOperation {

    /**
     * Saves the selected index before inserting the songs, so the index and the rows go to two
     * different stores; the rows go through bulkInsert, which skips PT songs.
     */
    @Deprecated
    public static synchronized void savePlayList(Context mContext, Playlist playlist) {
        KGDBMusicOperation.savePlayListSelect(mContext, playlist.getSelectedIndex());
        bulkInsert(mContext, playlist.getList());
    }

    /**
     * Rows come back in position order, and the selected index is restored from KGDBMusicOperation
     * rather than from the rows.
     */
    @Deprecated
    public static synchronized Playlist openPlayList(Context mContext) {
        Playlist playlist = new Playlist();
        playlist.addAll(KugouMusicPlaylistOperation.getBulk(mContext));
        playlist.setSelectedIndex(KGDBMusicOperation.getPlayListSelect(mContext));
        return playlist;
    }

    /**
     * Null selection removes every row under playListUri; returns true only when the provider
     * reports at least one deleted row, so an already empty list gives false.
     */
    public static synchronized boolean deletePlayList(Context mContext) {
        int i = mContext.getContentResolver().delete(PlayerProvider.playListUri, null, null);
        return i > 0;
    }

    /**
     * key is a String, so String.valueOf resolves to valueOf(Object), and a null key becomes the
     * text "null" rather than failing.
     */
    public static synchronized boolean deletePlayList(Context mContext, String key) {
        String[] selecArgs = {
                String.valueOf(key),
        };
        String selection = KugouMusicPlaylistColumns.SONG_KEY + " = ? ";
        int i = mContext.getContentResolver().delete(PlayerProvider.playListUri, selection, selecArgs);
        return i > 0;
    }

    /*删除多首歌*/
    public static synchronized void deleteAllPlayList(Context mContext, ArrayList<Song> list, boolean isDeleteFile) {
        //如果删除列表中有正在播放的歌曲，需要停止一下播放器状态
        boolean playerStopPlay = false;
        // Read once before the loop; each song is compared with equals to find out whether the
        // current song is among those being removed.
        Song playerSong = PlaybackServiceUtil.getPlayerSong();

        int deleted = 0;
        // Each row holds only SONG_KEY, and it is sent through bulkInsert on deleteUri; the
        // provider's returned count is treated as the number deleted.
        CopyOnWriteArrayList<ContentValues> temp_bulk = new CopyOnWriteArrayList<ContentValues>();
        for (int i = 0; i < list.size(); i++) {
            Song song = list.get(i);

            if (playerSong != null && playerSong.equals(song)) {
                playerStopPlay = true;
            }

            ContentValues values = new ContentValues();
            values.put(KugouMusicPlaylistColumns.SONG_KEY, song.getKey());
            temp_bulk.add(values);
            if (temp_bulk.size() == 500) {
                ContentValues[] bulk = new ContentValues[temp_bulk.size()];
                temp_bulk.toArray(bulk);
                int deletedTemp = mContext.getContentResolver().bulkInsert(PlayerProvider.deleteUri, bulk);
                //如果需要删除文件
                if (isDeleteFile) {
                    // The same key-only rows go to the download provider as well, so files are
                    // removed for the same songs.
                    mContext.getContentResolver().bulkInsert(KugouMedia.KugouDownload.CONTENT_URI, bulk);
                }
                deleted += deletedTemp;
                // The batch is cleared only when the provider reports every row deleted. Otherwise
                // it is kept, and the next add makes its size 501, so this branch stops firing and
                // all later rows pile up for the final flush below, together with the kept ones.
                if (deletedTemp == bulk.length) { //全部成功
                    temp_bulk.clear();
                }
            }
        }

        if (temp_bulk.size() > 0) {
            ContentValues[] bulk = new ContentValues[temp_bulk.size()];
            temp_bulk.toArray(bulk);
            int deletedTemp = mContext.getContentResolver().bulkInsert(PlayerProvider.deleteUri, bulk);
            //如果需要删除文件
            if (isDeleteFile) {
                mContext.getContentResolver().bulkInsert(KugouMedia.KugouDownload.CONTENT_URI, bulk);
            }
            deleted += deletedTemp;
        }
        // Called once after all batches; the flag is true only if the current song matched one of
        // the deleted songs.
        PlaybackServiceUtil.batchDelete(playerStopPlay);
    }

    /**
     * 更新播放列表中的某一首歌数据
     * 排除掉那些播放相关的字段，只更新歌曲相关的信息
     */
    public static synchronized void updatePlayListSong(Context mContext, Song song) {
        // Uses the same cache key that getContentValues writes into SONG_KEY, so the row is found
        // under the key it was stored with.
        String[] selecArgs = {
                NetPlayControler.getCacheKey(song),
        };
        String selection = KugouMusicPlaylistColumns.SONG_KEY + " = ? ";
        ContentValues values = getContentValues(song);
        // Removes the playback and share fields so their stored values are kept. SONG_KEY,
        // WRITE_TIME (reset to now) and, for UGC songs, INCR_ID are still written.
        values.remove(KugouMusicPlaylistColumns.SONG_ISFM);
        values.remove(KugouMusicPlaylistColumns.SHAREMUSICURL);
        values.remove(KugouMusicPlaylistColumns.ALIAS);
        values.remove(KugouMusicPlaylistColumns.SHAREWEBURL);
        values.remove(KugouMusicPlaylistColumns.UNLOCK);
        values.remove(KugouMusicPlaylistColumns.POST_ID);
        values.remove(KugouMusicPlaylistColumns.PLAYPAGE);
        values.remove(KugouMusicPlaylistColumns.PLAYSOURCE);
        mContext.getContentResolver().update(PlayerProvider.playListUri, values, selection, selecArgs);
    }



    /**
     * 获取列表
     */
    public static ArrayList<Song> getBulk(Context mContext) {
        ArrayList<Song> list = new ArrayList<Song>();

        // Sorting ascending on position gives the list order, including rows from
        // insertQueueOperator that were numbered from an anchor position.
        final Cursor c = mContext.getContentResolver().query(PlayerProvider.playListUri,
                null, null, null, KugouMusicPlaylistColumns.POSITION + " asc");

        // A null cursor gives an empty list; on an empty cursor moveToFirst leaves isAfterLast
        // true, so the loop does not run.
        if (c != null) {
            c.moveToFirst();
        }

        while (c != null && !c.isAfterLast()) {
            int songId = c.getInt(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.SONG_ID));
            String songType = c.getString(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.SONG_TYPE));
            String songName = c.getString(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.SONG_NAME));
            String songFilePath = c.getString(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.SONG_FILEPATH));
            long songFileSize = c.getLong(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.SONG_FILESIZE));
            String hash = c.getString(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.SONG_HASH));
            int status = c.getInt(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.STATUS));
            String songIsFM = c.getString(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.SONG_ISFM));
            //存储的值可能是"1"也可能是"true"
            boolean isFM = false;
            if (!TextUtils.isEmpty(songIsFM) && songIsFM.equals("1")) {
                isFM = true;
            } else {
                // Boolean.parseBoolean is true only for "true" in any letter case, so null, empty
                // or any other text gives false.
                isFM = Boolean.parseBoolean(c.getString(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.SONG_ISFM)));
            }
            KGLog.d("songIsFM:" + c.getString(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.SONG_ISFM)));
            // The PT flag reads true only for the text "true", with no "1" fallback as isFM has.
            boolean songIsPtx = Boolean.parseBoolean(c.getString(c
                    .getColumnIndexOrThrow(KugouMusicPlaylistColumns.SONG_PTX)));
            int userId = c.getInt(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.USER_ID));
            String userName = c.getString(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.USER_NAME));
            String userPhoto = c.getString(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.USER_PHOTO));
            int jump = c.getInt(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.JUMP));
            int position = c.getInt(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.POSITION));
            // Read as a long. It is only applied to UGC songs, matching
            // getContentValues, which only writes it for them.
            long incr_id = c.getLong(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.INCR_ID));
            int music_state = c.getInt(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.MUSIC_STATE));
            int post_id = c.getInt(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.POST_ID));

            String shareMusicUrl = c.getString(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.SHAREMUSICURL));
            String shareWebUrl = c.getString(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.SHAREWEBURL));
            String alias = c.getString(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.ALIAS));
            // Any value other than 1, including the 2 written for locked songs, reads as locked.
            boolean unlock = c.getInt(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.UNLOCK)) == 1 ? true : false;

            Song song = new Song();
            song.setId(songId);
            song.setType(songType);
            song.setName(songName);
            song.setFilePath(songFilePath);
            song.setFileSize(songFileSize);
            song.setHash(hash);
            song.setFM(isFM);

            song.setPT(songIsPtx);
            // Only a stored jump value of 1 marks the song for insert-play; 0 and any other value
            // leave it false.
            song.setInsertPlay(jump == 1 ? true : false);

            User user = new User();
            user.setName(userName);
            user.setPhoto(userPhoto);
            user.setId(userId);

            song.setUser(user);
            // Non-UGC songs keep whatever Rq the new Song starts with, since getContentValues
            // never writes INCR_ID for them.
            if (song.isUGC()) {
                song.setRq(incr_id);
            }
            // The song is added before its remaining setters run; the list holds the same object,
            // so those later values still show in the result.
            list.add(song);
            if (KGLog.isDebug()) {
                KGLog.d("PlayerProvider", songName + "     " + position);
            }
            song.setMusicStatus(music_state);
            song.setStatus(status);
            song.setPost_id(post_id);
            //各个分享的url
            song.shareMusicUrl = shareMusicUrl;
            song.shareWebUrl = shareWebUrl;
            song.alias = alias;
            song.unlock = unlock;//是否已解锁
            song.setPlaySource(c.getString(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.PLAYSOURCE)));
            song.setPlayPage(c.getString(c.getColumnIndexOrThrow(KugouMusicPlaylistColumns.PLAYPAGE)));
            c.moveToNext();
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }

        return list;
    }

    /**
     * Builds the row shared by all writes here; POSITION, JUMP, C_KEY and MUSIC_STATE are not set
     * and are added by the callers that need them. song.getUser() is dereferenced, so a song
     * without a user throws NullPointerException.
     */
    private static ContentValues getContentValues(Song song) {
        ContentValues values = new ContentValues();
        values.put(KugouMusicPlaylistColumns.SONG_KEY, NetPlayControler.getCacheKey(song));
        values.put(KugouMusicPlaylistColumns.SONG_ID, song.getId());
        values.put(KugouMusicPlaylistColumns.SONG_TYPE, song.getType());
        values.put(KugouMusicPlaylistColumns.SONG_NAME, song.getName());
        values.put(KugouMusicPlaylistColumns.SONG_FILEPATH, song.getFilePath());
        values.put(KugouMusicPlaylistColumns.SONG_FILESIZE, song.getFileSize());
        values.put(KugouMusicPlaylistColumns.SONG_HASH, song.getHash());
        values.put(KugouMusicPlaylistColumns.SONG_ISFM, song.isFM());
        values.put(KugouMusicPlaylistColumns.SONG_PTX, song.isPT());
        values.put(KugouMusicPlaylistColumns.USER_ID, song.getUser().getId());
        values.put(KugouMusicPlaylistColumns.USER_NAME, song.getUser().getName());
        values.put(KugouMusicPlaylistColumns.USER_PHOTO, song.getUser().getPhoto());
        // Reset on every write, including updatePlayListSong, so it records the last write rather
        // than the first insert.
        values.put(KugouMusicPlaylistColumns.WRITE_TIME, System.currentTimeMillis());
        values.put(KugouMusicPlaylistColumns.STATUS, song.getStatus());
        values.put(KugouMusicPlaylistColumns.POST_ID, song.getPost_id());

        values.put(KugouMusicPlaylistColumns.SHAREMUSICURL, song.shareMusicUrl);
        values.put(KugouMusicPlaylistColumns.SHAREWEBURL, song.shareWebUrl);
        values.put(KugouMusicPlaylistColumns.ALIAS, song.alias);
        values.put(KugouMusicPlaylistColumns.UNLOCK, song.unlock ? 1 : 2);
        values.put(KugouMusicPlaylistColumns.PLAYSOURCE, song.getPlaySource());
        values.put(KugouMusicPlaylistColumns.PLAYPAGE, song.getPlayPage());
        if (song.isUGC()) {
            values.put(KugouMusicPlaylistColumns.INCR_ID, song.getRq());
        }
        return values;
    }

    /**
     * PT songs are skipped, but positions come from the original index plus one, so skipped songs
     * leave gaps: [A, B(PT), C] is stored as A at 1 and C at 3. With 1200 songs the provider gets
     * calls of 500, 500 and 200. Returns the sum of the counts the provider reports.
     */
    public static int bulkInsert(Context mContext, List<Song> playlist) {
        long Start = System.currentTimeMillis();
        CopyOnWriteArrayList<ContentValues> temp_bulk = new CopyOnWriteArrayList<ContentValues>();
        int inserted = 0;
        for (int i = 0; i < playlist.size(); i++) {
            Song song = playlist.get(i);
            if (song.isPT()) {
                continue;
            }
            ContentValues values = getContentValues(song);
            values.put(KugouMusicPlaylistColumns.POSITION, i + 1);
            values.put(KugouMusicPlaylistColumns.JUMP, song.isInsertPlay() ? 1 : 0);
            temp_bulk.add(values);

            if (temp_bulk.size() == 500) {
                ContentValues[] bulk = new ContentValues[temp_bulk.size()];
                temp_bulk.toArray(bulk);
                int insertedTemp = mContext.getContentResolver().bulkInsert(PlayerProvider.playListUri, bulk);
                inserted += insertedTemp;
                // Cleared whatever count comes back, so a short insert is only seen in the
                // returned total.
                temp_bulk.clear();
            }
        }

        if (temp_bulk.size() > 0) {
            ContentValues[] bulk = new ContentValues[temp_bulk.size()];
            temp_bulk.toArray(bulk);
            int insertedTemp = mContext.getContentResolver().bulkInsert(PlayerProvider.playListUri, bulk);
            inserted += insertedTemp;
        }
        if (KGLog.isDebug()) {
            KGLog.d(String.format("插入了%s条数据，耗时%s ms ", inserted, (System.currentTimeMillis() - Start)));
        }
        return inserted;
    }

    /**
     * Sets JUMP to 1 or 0 on every row whose song key equals key; rows are unchanged if none
     * match.
     */
    public static synchronized void updateInsertState(Context mContext, String key, boolean playImmediately) {
        String[] selecArgs = {
                key,
        };
        String selection = KugouMusicPlaylistColumns.SONG_KEY + " = ? ";
        ContentValues values = new ContentValues();
        values.put(KugouMusicPlaylistColumns.JUMP, playImmediately ? 1 : 0);

        mContext.getContentResolver().update(PlayerProvider.playListUri, values, selection, selecArgs);
    }

    /**
     * Writes only this row's POSITION; no other row is renumbered here.
     */
    public static synchronized void updatePosition(Context mContext, String key, int position) {
        String[] selecArgs = {
                key,
        };
        String selection = KugouMusicPlaylistColumns.SONG_KEY + " = ? ";
        ContentValues values = new ContentValues();
        values.put(KugouMusicPlaylistColumns.POSITION, position);

        mContext.getContentResolver().update(PlayerProvider.playListUri, values, selection, selecArgs);
    }

    /**
     * Sends one row to jumpUri that carries the queue key in C_KEY as well as the full song row
     * and jump flag.
     */
    public static synchronized void insertQueueOperator(Context mContext, String key, Song song) {
        ContentValues[] bulk = new ContentValues[1];
        bulk[0] = getInsertContentValues(key, song);

        mContext.getContentResolver().bulkInsert(PlayerProvider.jumpUri, bulk);
    }

    /**
     * 增删记录时需要的数据
     */
    private static ContentValues getInsertContentValues(String key, Song song) {
        ContentValues values = getContentValues(song);
        values.put(KugouMusicPlaylistColumns.C_KEY, key);
        values.put(KugouMusicPlaylistColumns.JUMP, song.isInsertPlay() ? 1 : 0);
        return values;
    }

    /**
     * 更新播放列表中，某一首歌的静音状态
     */
    public static synchronized void updateMusicState(Context mContext, String key, int MuteState) {
        String[] selecArgs = {
                key,
        };
        String selection = KugouMusicPlaylistColumns.SONG_KEY + " = ? ";
        ContentValues values = new ContentValues();
        values.put(KugouMusicPlaylistColumns.MUSIC_STATE, MuteState);

        mContext.getContentResolver().update(PlayerProvider.playListUri, values, selection, selecArgs);
    }

    /**
     * 更新列表中锁定歌曲解锁
     *
     * @param unlock   是否已经已解锁
     */
    public static synchronized void updateLockState(Context mContext, String key, boolean unlock) {
        String[] selecArgs = {
                key,
        };
        String selection = KugouMusicPlaylistColumns.SONG_KEY + " = ? ";
        ContentValues values = new ContentValues();
        values.put(KugouMusicPlaylistColumns.UNLOCK, unlock ? 1 : 2);

        mContext.getContentResolver().update(PlayerProvider.playListUri, values, selection, selecArgs);
    }

    /**
     * 批量插入一些数据，是一首歌接着一首歌排下来
     *
     * @param key      插入在这首歌的后面
     * @param playlist 需要插入的一系列歌曲
     */
    public static synchronized void insertQueueOperator(Context mContext, String key, List<Song> playlist) {
        long Start = System.currentTimeMillis();
        CopyOnWriteArrayList<ContentValues> temp_bulk = new CopyOnWriteArrayList<ContentValues>();

        //每个操作影响到的数据库列表内的数据数量
        int inserted = 0;
        String[] selecArgs = {
                String.valueOf(key),
        };
        String selection = KugouMusicPlaylistColumns.SONG_KEY + "= ?";
        String sortOrder = null;//null不排序
        Cursor cursor = mContext.getContentResolver().query(PlayerProvider.playListUri, null, selection, selecArgs,
                sortOrder);

        // Stays 0 when no row has the given key, so the new songs are numbered from 0.
        int startPos = 0;
        if (cursor != null) {
            // moveToNext on a fresh cursor moves to the first row, so only the first matching
            // row's position is used.
            if (cursor != null && cursor.moveToNext()) {
                startPos = cursor.getInt(cursor.getColumnIndexOrThrow(KugouMusicPlaylistColumns.POSITION));
                KGLog.d("PlayerProvider", cursor.getString(cursor.getColumnIndexOrThrow(KugouMusicPlaylistColumns.SONG_NAME)) + "  :插入的位置：" + startPos);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        for (int i = 0; i < playlist.size(); i++) {
            Song song = playlist.get(i);
            if (song.isPT()) {
                continue;
            }
            ContentValues values = getContentValues(song);
            // The first song takes the anchor's own position value: with the anchor at 5 and three
            // songs, they get 5, 6 and 7. Skipped PT songs leave gaps, as in bulkInsert.
            values.put(KugouMusicPlaylistColumns.POSITION, startPos + i);
            values.put(KugouMusicPlaylistColumns.JUMP, song.isInsertPlay() ? 1 : 0);
            temp_bulk.add(values);
            if (temp_bulk.size() == 500) {
                ContentValues[] bulk = new ContentValues[temp_bulk.size()];
                temp_bulk.toArray(bulk);

                int insertedTemp = mContext.getContentResolver().bulkInsert(
                        PlayerProvider.jumpListUri, bulk);

                // Counts only what jumpListUri reports, and the total is used only for the debug
                // log.
                inserted += insertedTemp;
                temp_bulk.clear();
            }
        }

        if (temp_bulk.size() > 0) {
            ContentValues[] bulk = new ContentValues[temp_bulk.size()];
            temp_bulk.toArray(bulk);

            int insertedTemp = mContext.getContentResolver().bulkInsert(
                    PlayerProvider.jumpListUri, bulk);

            inserted += insertedTemp;
        }
        if (KGLog.isDebug()) {
            KGLog.d(String.format("更新了%s条数据，耗时%s ms ", inserted, (System.currentTimeMillis() - Start)));
        }
    }


}
