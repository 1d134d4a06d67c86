/*
 * Stores songs and playlist state through Android ContentResolver calls on two tables: a playlist
 * table, where the playlist_name column separates the play queue, play history, collection and
 * scanned local songs, and a select table that keeps a selected index per name. Each song row
 * carries the song as a JSON string built by getSong_Text and its user as a JSON string built by
 * getUser_Text. Readers rebuild Song objects with SongParser, then copy back the ext1 to ext3
 * columns (from name, poster, word). Collection rows also carry Loacl_State: 1 when collected, 2
 * when cancelled, -1 after a reset or clear. Most readers filter with "< 2" or "!= 2", so
 * cancelled rows stay stored until clearSongStateToDB removes them. Most methods are static
 * synchronized, so they share one class lock.
 */
package com.zaltatro.android.player;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.song.SongParser;
import com.dalvotix.client.localmusic.pinyin.PinyinSort;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class KGDBMusicOperation {
    
	/**
	 * playlist_name value for the current play queue. The same value keys the queue's row in the
	 * select table, used by savePlayListSelect(Context,int) and getPlayListSelect(Context).
	 */
	public static String PLAYLIST_NAME = "playlist_history";
	  /**
	   * playlist_name value for play history. getSongToDB compares against it with equals and
	   * sorts these rows by write_time descending; insertHistoryPlayList writes them.
	   */
	  public static String HISTORY_NAME = "playlist_name_default";
    
    
    /**
     * playlist_name value for the collection. Reads of it are also filtered by the current user_id
     * and by Loacl_State.
     */
    public static String COLLECTION_NAME = "collection_history";
  /**
   * playlist_name value for scanned local songs, written by addLocalSongs and read by the
   * queryLocalSongs* methods.
   */
  public static String  LOCAL_SONGS= "local_songs";

    /**
     * Inserts one queue row without first updating a matching row, unlike addSongToDB. Returns the
     * new row id parsed from the returned uri, or -1 when the insert gives no uri or serializing
     * fails. song must be non-null, because only JSONException is caught.
     */
    public static synchronized long insertPlayList(Context context, Song song){
        try {
            
            ContentValues values = new ContentValues();
            values.put("playlist_name", PLAYLIST_NAME);
            values.put("song_id", song.getId());
            values.put("song_key", NetPlayControler.getCacheKey(song));
            values.put("user_id", UserApi.getUserId());
            values.put("song_text", getSong_Text(song));
            values.put("user_text", getUser_Text(song.getUser()));
            values.put("write_time", System.currentTimeMillis());
            values.put("ext1", song.getFromName());
            values.put("ext2", "");
            values.put("ext3", "");
            values.put("ext4", "");
            values.put("ext5", "");
            
            // getUser_Text returns "" for a null user, so user_text is always set here, possibly
            // to an empty string.
            Uri uri = context.getContentResolver().insert(KugouMusic.KugouMusicPlaylist.CONTENT_URI, values);
            
            if (null != uri) {
                return ContentUris.parseId(uri);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            KGLog.e("DB", "获取保存DB数据异常3");
        }
        return -1;
    }
    
    /**
     * Updates every row whose song_key equals song.getKey(), in every playlist, since
     * playlist_name is not part of the where clause. playlist_name and write_time are left
     * unchanged. Does nothing for a null song.
     */
    public static synchronized void updatePlayList(Context context, Song song){
        try {
            if(null == song){
                return;
            }
            ContentValues values = new ContentValues();
            values.put("song_id", song.getId());
            values.put("song_key", NetPlayControler.getCacheKey(song));
            values.put("user_id", UserApi.getUserId());
            values.put("song_text", getSong_Text(song));
            values.put("user_name", song.getUserName());
            // When the song has no user, user_text is left out of the update, so the stored value
            // stays as it was.
            if(null != song.getUser()){
            	values.put("user_text", getUser_Text(song.getUser()));
            }
          
                values.put("ext1", song.getFromName());
                values.put("ext2", song.getPoster());
                values.put("ext3", song.getWord());
                values.put("ext4", song.isFM()?1:0);
                values.put("ext5", song.getComments());
            
            context.getContentResolver().update(KugouMusic.KugouMusicPlaylist.CONTENT_URI, values, "song_key = ? ", new String[] { String.valueOf(song.getKey())});
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Upserts a batch into playlist showName: each song first updates its row, and only unmatched
     * songs are queued for one bulkInsert at the end. Always returns 0. localstate must be null or
     * a decimal integer; any other text throws NumberFormatException, which is not caught.
     */
    public static synchronized int collectSongsToDB(Context context, ArrayList<Song> songs,String showName,String localstate){
        ContentValues[] cv = new ContentValues[songs.size()];
        // The loop runs from the last index down, so earlier songs get the same or a later
        // write_time. For songs [A,B,C], C is stamped first and A last, and a write_time DESC read
        // (as getSongToDB does for the collection) lists A, B, C.
        for(int i=songs.size()-1;i>=0;i--){
        		try {
                    Song song = songs.get(i);
                    
                    ContentValues values = new ContentValues();
                    values.put("playlist_name", showName);
                    values.put("song_id", song.getId());
                    values.put("song_key", NetPlayControler.getCacheKey(song));
                    values.put("user_id", UserApi.getUserId());
                    values.put("song_text", getSong_Text(song));
                    if(null != song.getUser()){
                    	values.put("user_text", getUser_Text(song.getUser()));
                    }
                    
                    if(null != localstate){
                    	values.put("Loacl_State", Integer.parseInt(localstate));
                    }
                    
                    if (!TextUtils.isEmpty(song.getDir())) {
                    	values.put("folder_name", song.getDir());
                    }
                    
                    values.put("user_name", song.getUserName());
                    values.put("ext1", song.getFromName());
                    values.put("ext2", song.getPoster());
                    values.put("ext3", song.getWord());
                    values.put("ext4", "");
                    values.put("ext5", song.getComments());
                    
            		int num = context.getContentResolver().update(KugouMusic.KugouMusicPlaylist.CONTENT_URI, values, "song_key = ? and playlist_name= ? ", new String[] {String.valueOf(song.getKey()),showName});
            		// write_time is added, and the row queued for insert, only when no existing row matched.
            		if(num <= 0){
            			values.put("write_time", System.currentTimeMillis());
                        // cv keeps one slot per song index. A slot is filled only here, so songs
                        // that matched an existing row, or whose JSON failed, leave their slot
                        // empty.
                        cv[i] = values;
            		}
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
        	
        }
        context.getContentResolver().bulkInsert(KugouMusic.KugouMusicPlaylist.CONTENT_URI,cv);
        return 0;
    }
    
    
    /**
     * Upserts one song into showName: update first, insert only if no row matched. Returns the new
     * row id after an insert, or the count of updated rows. If the insert returns no uri, it
     * returns that count, which is 0. Returns -1 only when serializing fails.
     */
    public static synchronized long addSongToDB(Context context, Song song,String showName,String localstate) {
        try {
            ContentValues values = new ContentValues();
            values.put("playlist_name", showName);
            values.put("song_id", song.getId());
            values.put("song_key", NetPlayControler.getCacheKey(song));
            values.put("user_id", UserApi.getUserId());
            values.put("song_text", getSong_Text(song));
            if(null != song.getUser()){
            	values.put("user_text", getUser_Text(song.getUser()));
            }
            
            if(null != localstate){
            	values.put("Loacl_State", Integer.parseInt(localstate));
            }
            values.put("ext1", song.getFromName());
              values.put("ext2", song.getPoster());
            values.put("ext3", song.getWord());
            values.put("ext4", "");
            values.put("ext5", song.getComments());
            
    		int num = context.getContentResolver().update(KugouMusic.KugouMusicPlaylist.CONTENT_URI, values, "song_key = ? and playlist_name= ? ", new String[] {String.valueOf(song.getKey()),showName});
    		// write_time is set only on the insert path, so an update keeps the row's first
    		// write_time. Re-adding a song that is already in history does not change its place in
    		// the write_time order.
    		if(num <= 0){
    			values.put("write_time", System.currentTimeMillis());

    			Uri uri = context.getContentResolver().insert(KugouMusic.KugouMusicPlaylist.CONTENT_URI, values);
    			if (null != uri) {
    				return ContentUris.parseId(uri);
    			}
    		}
    		return num;
        }
        catch (JSONException e) {
            e.printStackTrace();
            KGLog.e("DB", "获取保存DB数据异常4");
        }
        return -1;
    }
    
    /**
     * Reads all rows of one playlist into Songs. Collection rows are limited to the current user
     * with Loacl_State below 2 and sorted newest first. History is sorted newest first, and every
     * other name oldest first. showName must be non-null because equals is called on it.
     */
    public static final ArrayList<Song> getSongToDB(Context context,String showName) {

        Cursor c = null;
        ArrayList<Song> songs = new ArrayList<Song>();
        String gort = "write_time asc";
        if (showName.equals(HISTORY_NAME)) {
            gort = "write_time DESC";
        }
        if (showName.equals(COLLECTION_NAME)) {
        	c = context.getContentResolver().query(KugouMusic.KugouMusicPlaylist.CONTENT_URI, null, "playlist_name = ? and user_id = ? and Loacl_State < ?",
              		new String[] { String.valueOf(showName),UserApi.getUserId()+"","2" }, "write_time DESC");
        }else {
        	c = context.getContentResolver().query(KugouMusic.KugouMusicPlaylist.CONTENT_URI, null, "playlist_name = ? ",
                    new String[] { String.valueOf(showName)}, gort);
		}
        if (null != c) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                String songXmlText = c.getString(c.getColumnIndexOrThrow("song_text"));
                String userXmlText = c.getString(c.getColumnIndexOrThrow("user_text"));
                String fromName = c.getString(c.getColumnIndexOrThrow("ext1"));
                String poster = c.getString(c.getColumnIndexOrThrow("ext2"));
                String word = c.getString(c.getColumnIndexOrThrow("ext3"));
                // The ext4 value is read and discarded. Every song returned here gets
                // setFM(false), whatever was stored.
                c.getInt(c.getColumnIndexOrThrow("ext4"));

                try {
                    JSONObject jsonObject = new JSONObject(songXmlText);
                    Song song = SongParser.parseSongFields(jsonObject);
                    
                    if (showName.equals(COLLECTION_NAME)) {
                    	song.setPlayPage("我页面");
                    	song.setPlaySource("我的收藏");
					}
                    
                    song.setFromName(fromName);
                    song.setPoster(poster);
                    song.setWord(word);
                    song.setFM(false);

                    // A row with user_text is kept only when its parsed user has an id above 0. A
                    // row with null or empty user_text is kept with no user set. A row whose JSON
                    // fails to parse is logged and skipped.
                    if (null != userXmlText && userXmlText.length() > 0) {
                        JSONObject jsonUser = new JSONObject(userXmlText);
                        User user = SongParser.parseUser(jsonUser);
                        if (user.getId()>0) {
                            song.setUser(user);
                            songs.add(song);
                        }
                    }
                    else {
                        songs.add(song);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    KGLog.e("DB", "获取保存DB数据异常1");
                }
            }
            c.close();
        }
        return songs;
    }
    
    /**
     * Writes the selected index first, then appends all songs as new queue rows. Existing
     * PLAYLIST_NAME rows are not deleted here.
     */
    public static synchronized void savePlayList(Context context, Playlist pl){
        savePlayListSelect(context, pl.getSelectedIndex());
        bulkInsertSongToDB(context, pl);
    }
    
    
    
    /**
     * Bulk-inserts a Playlist as queue rows without write_time, storing isFM as 1 or 0 in ext4.
     * Songs with isPT() true are skipped and leave their slot in cv unfilled. Any exception,
     * including a null song reaching isPT(), is caught and logged before bulkInsert runs, so
     * nothing is inserted.
     */
    @Deprecated
    public static void bulkInsertSongToDB(Context context, Playlist pl) {
        try {
            ContentValues[] cv = new ContentValues[pl.size()];
            for(int i=0; i<pl.size(); i++){
                Song song = pl.getSong(i);
                if(song.isPT()){
                    continue;
                }
                if(song!=null){
                    
                    ContentValues values = new ContentValues();
                    values.put("playlist_name", PLAYLIST_NAME);
                    values.put("song_id", song.getId());
                    values.put("song_key", NetPlayControler.getCacheKey(song));
                    values.put("user_id", UserApi.getUserId());
                    values.put("song_text", getSong_Text(song));
                    values.put("user_name", song.getUserName());
                    if(null != song.getUser()){
                        values.put("user_text", getUser_Text(song.getUser()));
                    }
                    
                    values.put("ext1", song.getFromName());
                    values.put("ext2", song.getPoster());
                    values.put("ext3", song.getWord());
                    values.put("ext4", song.isFM()?1:0);
                    values.put("ext5", song.getComments());

                    cv[i] = values;
                }
            }
            
            context.getContentResolver().bulkInsert(KugouMusic.KugouMusicPlaylist.CONTENT_URI, cv);
        }
        catch (Exception e) {
            e.printStackTrace();
            KGLog.e("DB", "获取保存DB数据异常4");
        }
    }
    
    /**
     * Same row building as the Playlist overload, but for a List. The size is read once, so the
     * list must not change size during the call.
     */
    public static void bulkInsertSongToDB(Context context, List<Song> listSong) {
        try {
            int listSize = listSong.size();
            ContentValues[] cv = new ContentValues[listSize];
            for(int i=0; i<listSize; i++){
                Song song = listSong.get(i);
                if(song.isPT()){
                    continue;
                }
                if(song!=null){
                    
                    ContentValues values = new ContentValues();
                    values.put("playlist_name", PLAYLIST_NAME);
                    values.put("song_id", song.getId());
                    values.put("song_key", NetPlayControler.getCacheKey(song));
                    values.put("user_id", UserApi.getUserId());
                    values.put("song_text", getSong_Text(song));
                    values.put("user_name", song.getUserName());
                    if(null != song.getUser()){
                        values.put("user_text", getUser_Text(song.getUser()));
                    }
                    
                    values.put("ext1", song.getFromName());
                    values.put("ext2", song.getPoster());
                    values.put("ext3", song.getWord());
                    values.put("ext4", song.isFM()?1:0);
                    values.put("ext5", song.getComments());

                    cv[i] = values;
                }
            }
            
            context.getContentResolver().bulkInsert(KugouMusic.KugouMusicPlaylist.CONTENT_URI, cv);
        }
        catch (Exception e) {
            e.printStackTrace();
            KGLog.e("DB", "获取保存DB数据异常4");
        }
    }

    /**
     * Inserts a single queue row with no write_time. It does not check for an existing row, and
     * returns nothing. Does nothing when s is null; other exceptions are logged.
     */
    public static void addSongToPlayList(Context context, Song s) {
        try {
            if(null == s){
                return;
            }
            ContentValues values = new ContentValues();
            values.put("playlist_name", PLAYLIST_NAME);
            values.put("song_id", s.getId());
            values.put("song_key", NetPlayControler.getCacheKey(s));
            values.put("user_id", UserApi.getUserId());
            values.put("song_text", getSong_Text(s));
            values.put("user_name", s.getUserName());
            if(null != s.getUser()){
            	values.put("user_text", getUser_Text(s.getUser()));
            }
            
            values.put("ext1", s.getFromName());
            values.put("ext2", s.getPoster());
            values.put("ext3", s.getWord());
            values.put("ext4", s.isFM()?1:0);
            values.put("ext5", s.getComments());
            
            context.getContentResolver().insert(KugouMusic.KugouMusicPlaylist.CONTENT_URI, values);
        }
        catch (Exception e) {
            e.printStackTrace();
            KGLog.e("DB", "获取保存DB数据异常4");
        }
    }

    /**
     * Upserts the queue's selected index in the select table. It updates the row named
     * PLAYLIST_NAME and inserts only when no row was updated. ext1 is "" here, so
     * clearPlayListSelect, which deletes only rows marked "DynamicPageIndex", leaves this row in
     * place.
     */
    public static synchronized void savePlayListSelect(Context context, int index) {
 
        KGLog.e("infox", "savePlayListSelect:"+index);
        ContentValues values = new ContentValues();
        values.put("playlist_name", PLAYLIST_NAME);
        values.put("selected", index);
        values.put("write_time", System.currentTimeMillis());
        values.put("ext1", "");
        values.put("ext2", "");
        values.put("ext3", "");
        values.put("ext4", "");
        values.put("ext5", "");

        int i = context.getContentResolver().update(KugouMusic.KugouMusicPlaylistSelect.CONTENT_URI,
                values,
                "playlist_name = ? ",
                new String[] {String.valueOf(PLAYLIST_NAME)});
        
        if (i <= 0) {
            context.getContentResolver().insert(KugouMusic.KugouMusicPlaylistSelect.CONTENT_URI,
                    values);
        }
    }
    
    /**
     * Returns the selected column of the last matching row, or 0 when context is null, no row
     * exists, or any exception occurs.
     */
    public static synchronized int getPlayListSelect(Context context) {
        int index = 0;
        Cursor c = null;
        try {
            if(null == context){
                return index;
            }
            c = context.getContentResolver().query(KugouMusic.KugouMusicPlaylistSelect.CONTENT_URI,
                    null,
                    "playlist_name = ? ",
                    new String[] { String.valueOf(PLAYLIST_NAME) },
                    null);
        
            if (null != c) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    index = c.getInt(c.getColumnIndexOrThrow("selected"));
                }
                c.close();
            }
        }
        catch (Exception e) {
            // failures are ignored; the last read index is returned
        }
        return index;
    }
    
    
    /**
     * Same upsert as the queue overload, but keyed by showName. ext1 is set to "DynamicPageIndex"
     * so that clearPlayListSelect can remove all such rows at once.
     */
    public static synchronized void savePlayListSelect(Context context,  int index, String showName) {

    	 KGLog.e("infox", "savePlayListSelect:"+index);
         ContentValues values = new ContentValues();
         values.put("playlist_name", showName);//需要替换成分类下标定义的常量
         values.put("selected", index);
         values.put("write_time", System.currentTimeMillis());
         values.put("ext1", "DynamicPageIndex");
         values.put("ext2", "");
         values.put("ext3", "");
         values.put("ext4", "");
         values.put("ext5", "");

         int i = context.getContentResolver().update(KugouMusic.KugouMusicPlaylistSelect.CONTENT_URI,
                 values,
                 "playlist_name = ? ",
                 new String[] {String.valueOf(showName)});
         
         if (i <= 0) {
             context.getContentResolver().insert(KugouMusic.KugouMusicPlaylistSelect.CONTENT_URI,
                     values);
         
        }
    }   
    
    public static synchronized void clearPlayListSelect(Context context){
    	// Deletes only select rows whose ext1 is "DynamicPageIndex", which are the ones written by
    	// the showName overload of savePlayListSelect.
    	context.getContentResolver().delete(KugouMusic.KugouMusicPlaylistSelect.CONTENT_URI, "ext1 = ? ", new String[] { String.valueOf("DynamicPageIndex") });
    }
    
    
    
    /**
     * Like getPlayListSelect(Context), but for any name and without a try block: context must be
     * non-null, and a query failure is thrown to the caller. Returns 0 when no row matches.
     */
    public static synchronized int getPlayListSelect(Context context, String showName) {
        int index = 0;
        Cursor c = null;
            c = context.getContentResolver().query(KugouMusic.KugouMusicPlaylistSelect.CONTENT_URI,
                    null,
                    "playlist_name = ? ",
                    new String[] { String.valueOf(showName) },
                    null);
        
        if (null != c) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                index = c.getInt(c.getColumnIndexOrThrow("selected"));
            }
            c.close();
        }
        return index;
    }
    

    
    /**
     * Rebuilds the queue from PLAYLIST_NAME rows in write_time ascending order, then restores the
     * stored selected index. The index is not checked against the list size.
     */
    public static synchronized Playlist openPlayList(Context context) {
        Playlist pl = new Playlist();
        pl.addAll(getSongToDB(context, PLAYLIST_NAME));
        pl.setSelectedIndex(getPlayListSelect(context));
        return pl;
    }
    
    
    
    /**
     * True when at least one queue row with this song_key was deleted.
     */
    public static synchronized boolean deletePlayList(Context context, String key) {
        return context.getContentResolver().delete(KugouMusic.KugouMusicPlaylist.CONTENT_URI,
                "song_key = ? and playlist_name = ?",
                new String[] { String.valueOf(key), PLAYLIST_NAME }) > 0;
    }




    /**
     * For each non-null song, deletes its file when isLocal is true and the path is not empty, and
     * stops playback when it is the song now playing. It then passes (playlist_name, song_key)
     * pairs as a batch to bulkInsert on CONTENT_URI_DELETE_SONGS. Null songs leave their slot in
     * cv unfilled. The playing song is fetched again for each song, and its getKey() must be
     * non-null.
     */
    public static synchronized void deleteAllPlayList(Context context,ArrayList<Song> songs,boolean isLocal){
    	int nu = songs.size();
    	ContentValues[] cv = new ContentValues[nu];
		for (int i = 0; i < songs.size(); i++) {
			Song song = songs.get(i);
			if (null != song) {
				if (!TextUtils.isEmpty(song.getFilePath())&&isLocal) {
					FileUtil.deleteFile(song.getFilePath());
				}
				Song ss = PlaybackServiceUtil.getPlayerSong();
				if (ss != null && ss.getKey().equals(song.getKey())) {
					PlaybackServiceUtil.stop();
				}
				ContentValues values = new ContentValues();
                values.put("playlist_name", PLAYLIST_NAME);//需要替换成分类下标定义的常量
                values.put("song_key", song.getKey());
                cv[i] = values;
			}
		}
		context.getContentResolver().bulkInsert(KugouMusic.KugouMusicPlaylist.CONTENT_URI_DELETE_SONGS,
				cv);
    }
    
    /**
     * True when at least one history row with this song_key was deleted.
     */
    public static synchronized boolean deletePlayHistoryList(Context context, String key) {
        return context.getContentResolver().delete(KugouMusic.KugouMusicPlaylist.CONTENT_URI,
                "song_key = ? and playlist_name = ?",
                new String[] { String.valueOf(key), HISTORY_NAME }) > 0;
    }

    
    
    /**
     * Deletes every row with this playlist_name for all users. True if any row was removed.
     */
    public static synchronized boolean deletePlayListAll(Context context, String showName) {
        return context.getContentResolver().delete(KugouMusic.KugouMusicPlaylist.CONTENT_URI,
                "playlist_name = ? ",
                new String[] { String.valueOf(showName) }) > 0;
    }
    
    /**
     * Serializes a song into the compact JSON stored in song_text. SongParser.parseSongFields
     * reads it back in getSongToDB, getCollectionSongs, getArraySong and completeLocalScan. The
     * file size is written under both "SS" and "fileSize". "ST" is put twice with the same value,
     * and JSONObject.put keeps the last one. The user is not included here; it goes separately
     * into user_text.
     */
    public static String getSong_Text(Song s) throws JSONException {
        
        JSONObject o = new JSONObject();
        o.put("FN", s.getFileName());
        o.put("ID", s.getId());
        o.put("ST", s.getStatus());
        o.put("SW", s.getLyrics());
        o.put("SN", s.getName());
        o.put("RQ", s.getRq());
        o.put("SK", s.getType());
        o.put("DD", s.isDownload());
        o.put("S", s.getSinger());
        o.put("ZQ", s.getCompose());
        o.put("WO", s.getArranger());
        o.put("ZC", s.getWrite());
        o.put("HY", s.getMixdown());
        o.put("M", s.getAfflatus());
        o.put("LV", s.getLove());
        o.put("PT", s.getScore());
        o.put("CT", s.getCreatTime());
        o.put("SC", s.getSC());
        o.put("SCSR", s.getSCSR());
        o.put("img", s.getPoster());
        o.put("word", s.getWord());
        o.put("SS", s.getFileSize());
        o.put("duration", s.getDuration());
        o.put("hash", s.getHash());
        o.put("filePath", s.getFilePath());
        o.put("fileSize", s.getFileSize());
        o.put("dynamicWords", s.getDynamicWords());
        o.put("FM", s.isFM());
        o.put("ST",s.getStatus());
        o.put("Post_id",s.getPost_id());
       
        if (s.getUser() != null) {
		}
        
        return o.toString();
    }
    
    /**
     * Serializes a user into the JSON stored in user_text. It returns "" for null, which every
     * reader treats as having no user. "SC" is put twice, and JSONObject.put replaces the key, so
     * the stored "SC" is getSC() and the getDyue() value is not kept.
     */
    public static String getUser_Text(User u) throws JSONException {
          
        
        if (u == null) {
        	return "";
        }
        
        JSONObject o = new JSONObject();
        o.put("ID", u.getId());
        o.put("NN", u.getName());
        o.put("I", u.getPhoto());
        o.put("YCRQ", 0);//无用信息
        o.put("FCRQ", u.getRq());
        o.put("TFS", u.getTotalFans());
        o.put("TFD", u.getTotalFriend());
        o.put("M", u.getMemo());
        o.put("VT", u.getVT());
        o.put("TBZ", u.getTBZ());
        o.put("TYC", u.getTYC());
        o.put("TFC", u.getTFC());
        o.put("SC", u.getDyue());
        o.put("BG", u.getBackgroundImage());
        o.put("CC", u.getCC());
        o.put("SC", u.getSC());
        o.put("Bigv", u.getBigv());
        o.put("isXt", u.getIsXt());
        o.put("whiteList", u.getWhiteList());

        return o.toString();
    }

    /**
     * History songs, newest first, through the HISTORY_NAME branch of getSongToDB.
     */
    public static ArrayList<Song> getHistoryPlayList(Context context) {
        return KGDBMusicOperation.getSongToDB(context, HISTORY_NAME);
    }

    public static synchronized long insertHistoryPlayList(Context context, Song song) {
        // Songs with isPT() true, status -2 or -3, or isKugou() true are not recorded, and -1 is
        // returned. Any other song is upserted, so a replay keeps its first write_time.
        if (song.isPT() || song.getStatus()==-2||song.getStatus()==-3||song.isKugou()) {
            return -1;
        }
        
        return KGDBMusicOperation.addSongToDB(context, song, HISTORY_NAME, null);
        
    }
    

    //                                                收藏操作
    public static synchronized boolean deleteSongToDB(Context context, String key,String Showname) {
		// Hard delete of one song from a named playlist, for all users. True when a row was
		// removed.
		int a = context.getContentResolver().delete(KugouMusic.KugouMusicPlaylist.CONTENT_URI, "song_key = ? and playlist_name= ? ", new String[] {String.valueOf(key),Showname});
		 return a>0?true:false;
	 }

    /**
     * Soft delete: sets Loacl_State to 2 on matching rows instead of removing them. Readers that
     * filter "< 2" or "!= 2" then skip the row, and clearSongStateToDB deletes it later. The
     * update does not filter by user.
     */
    public static synchronized boolean cancleCollectionSong(Context mContext, String key,String Showname) {
    	ContentValues cv = new ContentValues();
    	cv.put("Loacl_State", 2);
		int a = mContext.getContentResolver().update(KugouMusic.KugouMusicPlaylist.CONTENT_URI, cv, "song_key = ? and playlist_name= ? ", new String[] {String.valueOf(key),Showname});
		 return a>0?true:false;
	 }

    /**
     * Collects one song with Loacl_State 1, using addSongToDB's update-then-insert.
     */
    public static synchronized long collectOneSong(Context context, Song song,String Showname) {
    	return KGDBMusicOperation.addSongToDB(context, song,Showname,"1");
    }

    /**
     * Batch form of collectOneSong with Loacl_State 1; always returns 0.
     */
    public static synchronized int collectSongsToDB(Context context, ArrayList<Song> songs,String Showname) {
    	return KGDBMusicOperation.collectSongsToDB(context,songs,Showname,"1");
    }

    /**
     * Returns the current user's collection rows whose Loacl_State equals localstate exactly,
     * oldest first. Unlike getSongToDB, the parsed user is attached whatever its id, so no row is
     * dropped for its user.
     */
    public static synchronized ArrayList<Song> getCollectionSongs(Context context,String localstate) {

        Cursor c = null;
        ArrayList<Song> songs = new ArrayList<Song>();

            c = context.getContentResolver().query(KugouMusic.KugouMusicPlaylist.CONTENT_URI, null, "playlist_name = ? and user_id = ? and Loacl_State = ?",
              		new String[] { String.valueOf(COLLECTION_NAME),UserApi.getUserId()+"",localstate }, "write_time ASC");
        if (null != c) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                String songXmlText = c.getString(c.getColumnIndexOrThrow("song_text"));
                String userXmlText = c.getString(c.getColumnIndexOrThrow("user_text"));
                String fromName = c.getString(c.getColumnIndexOrThrow("ext1"));
                String poster = c.getString(c.getColumnIndexOrThrow("ext2"));
                String word = c.getString(c.getColumnIndexOrThrow("ext3"));

                try {
                    JSONObject jsonObject = new JSONObject(songXmlText);
                    Song song = SongParser.parseSongFields(jsonObject);
                    song.setFromName(fromName);
                    song.setPoster(poster);
                    song.setWord(word);
                    
                    KGLog.e("infox", "user_text:"+userXmlText);
                    if (userXmlText != null && userXmlText.length() > 0) {
                        JSONObject jsonUser = new JSONObject(userXmlText);
                        User user = SongParser.parseUser(jsonUser);
                        song.setUser(user);
                    }
                    
                    songs.add(song);
                    
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    KGLog.e("DB", "获取保存DB数据异常1");
                }
            }
            c.close();
        }
        
        return songs;
    }

/**
 * Counts the current user's collection rows in every state, cancelled ones (2) included.
 */
public static synchronized  int getCollectionCount(Context context){
	   Cursor c = context.getContentResolver().query(KugouMusic.KugouMusicPlaylist.CONTENT_URI, null, "playlist_name = ? and user_id = ? ",
         		new String[] { COLLECTION_NAME,UserApi.getUserId()+"" }, null);
	   int a = 0;
    if(c != null) {
    	a = c.getCount();
    	if (!c.isClosed()) {
			c.close();
		}
    }
    return a;
}

/**
 * Counts the current user's collection rows except cancelled ones. Rows in states 1 and -1 both
 * count.
 */
public static synchronized  int getCollectedCount(Context context){
	   Cursor c = context.getContentResolver().query(KugouMusic.KugouMusicPlaylist.CONTENT_URI, null, "playlist_name = ? and user_id = ? and Loacl_State != ?",
      		new String[] { COLLECTION_NAME,UserApi.getUserId()+"","2" }, null);
	   int a = 0;
 if(c != null) {
 	a = c.getCount();
 	if (!c.isClosed()) {
			c.close();
		}
 }
 return a;
}

    /**
     * True only when a logged-in user (id 1 or more) has a row for this key and playlist with
     * Loacl_State below 2. It returns false when there is no user, no context, no cursor, or no
     * match.
     */
    public static synchronized boolean checkSongToDB(Context mContext,String key, String Showname) {
		if (UserApi.getUserId() < 1) {
			return false;
		}
		if (mContext == null) {
			return false;
		}
    	
    	Cursor c = mContext.getContentResolver().query(KugouMusic.KugouMusicPlaylist.CONTENT_URI, null, "song_key = ? and playlist_name= ?  and Loacl_State < ? and user_id = ?",
        		new String[] { String.valueOf(key),Showname ,"2",String.valueOf(UserApi.getUserId())}, null);
    	if(null == c){
    		return false;
    	}else if(c.getCount() > 0){
        	c.close();
        	return true;
    	}
    	else {
    		c.close();
        	return false;
        }
	}
    // 清空收藏当前的状态
    public static synchronized boolean clearSongStateToDB(Context context,String showname) {
        // First deletes the playlist's cancelled rows (state 2), then sets every remaining row
        // below 2 to -1. Both steps cover all users, and the method always returns true. For
        // example, rows in states 1, 2 and -1 end as one deleted row and two rows at -1, and those
        // still pass "< 2" filters.
        context.getContentResolver().delete(KugouMusic.KugouMusicPlaylist.CONTENT_URI, "playlist_name= ? and Loacl_State= ? ", new String[] { showname,"2"});

        ContentValues cv = new ContentValues();
        cv.put("Loacl_State", -1);
        context.getContentResolver().update(KugouMusic.KugouMusicPlaylist.CONTENT_URI, cv, "playlist_name= ? and Loacl_State< ? ", new String[] { showname,"2"});
        return true;
    }
	

    /**
     * Replaces every row of playlist filter, for all users, with the given songs as current-user
     * rows in Loacl_State -1 that share one write_time. Returns false and changes nothing when
     * songs is null or empty.
     */
    public static synchronized boolean resetSongToDB(Context mContext, String filter,
            ArrayList<Song> songs) {
        if (songs == null) {
            return false;
        }
        if (songs.size() > 0) {
            // tempSongs is a separate copy; clearing it at the end leaves the caller's list as it
            // was.
            ArrayList<Song> tempSongs = new ArrayList<Song>();
            tempSongs.addAll(songs);
            
            //先删除
            clearCollectionSong(mContext, filter);
            int size = tempSongs.size();
            Song song;
            int uid = UserApi.getUserId();
            long currTime = System.currentTimeMillis();
            CopyOnWriteArrayList<ContentValues> cvs = new CopyOnWriteArrayList<ContentValues>();
            for(int i = 0;i<size;i++){
                song = tempSongs.get(i);

                try {
                    ContentValues cv = new ContentValues();
                    cv.put("playlist_name", filter);
                    cv.put("song_id", song.getId());
                    cv.put("song_key", NetPlayControler.getCacheKey(song));
                    cv.put("user_id", uid);
                    cv.put("Loacl_State", -1);
                    cv.put("song_text", getSong_Text(song));
                    if (null != song.getUser()) {
                    	cv.put("user_text", getUser_Text(song.getUser()));
                    }
                    cv.put("write_time", currTime);
                    cv.put("ext1", song.getFromName());
                    cv.put("ext2", song.getPoster());
                    cv.put("ext3", song.getWord());
                    cv.put("ext4", "");
                    cv.put("ext5", song.getComments());
                    cvs.add(cv);
                    
                    //每500条批量插入一次
                    if(cvs.size()>=500){
                    	ContentValues[] batch = new ContentValues[cvs.size()];
                    	mContext.getContentResolver().bulkInsert(KugouMusic.KugouMusicPlaylist.CONTENT_URI, cvs.toArray(batch));
                    	cvs.clear();
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    KGLog.e("fav", "获取保存DB数据异常2");
                    return false;
                }
            }
            // The final flush runs even when cvs is empty (for example, exactly 500 songs),
            // passing an empty array.
            ContentValues[] batch = new ContentValues[cvs.size()];
            mContext.getContentResolver().bulkInsert(KugouMusic.KugouMusicPlaylist.CONTENT_URI, cvs.toArray(batch));
            tempSongs.clear();
            return true;
        } 
        return false;
    }


	/**
	 * Deletes every row of the named playlist for all users, whatever their state.
	 */
	public static void clearCollectionSong(Context mContext, String colllectName) {
		mContext.getContentResolver().delete(KugouMusic.KugouMusicPlaylist.CONTENT_URI, "playlist_name= ? ", new String[] {colllectName});
	}
    
	/**
	 * Bulk-inserts scanned songs as LOCAL_SONGS rows through CONTENT_URI_LOCAL_BULKINSERT and
	 * returns the sum of bulkInsert's counts. Returns -1 for a null or empty list. Null songs are
	 * skipped. For 1100 songs, the batches are 500, 500 and then 100.
	 */
	public static int addLocalSongs(Context context, ArrayList<Song> list, boolean localstate) {
		Log.i("ScanMusicActivity", "插入");
		int ff = -1;
		if (list!=null) {
			int len = list.size();
			if (len==0) {
				return ff;
			}
			
			ff=0;
            CopyOnWriteArrayList<ContentValues> cvs = new CopyOnWriteArrayList<ContentValues>();
            int uid = UserApi.getUserId();
            for(int i = 0;i<len;i++){
                Song song = list.get(i);
                if (null != song) {
                	cvs.add(getArrContentValues(song, localstate, uid));
                	if (cvs.size() == 500) {
                		ContentValues[] cv = new ContentValues[cvs.size()];
                		cvs.toArray(cv);
                		int value = context.getContentResolver().bulkInsert(
                				KugouMusic.KugouMusicPlaylist.CONTENT_URI_LOCAL_BULKINSERT, cv);
                		ff+=value;
						cvs.clear();
					} 
                }
            }

            if (cvs.size()>0) {
            	ContentValues[] cv = new ContentValues[cvs.size()];
        		cvs.toArray(cv);
            	int value = context.getContentResolver().bulkInsert(KugouMusic.KugouMusicPlaylist.CONTENT_URI_LOCAL_BULKINSERT,cv);
            	ff+=value;
			}
            
            Log.i("ScanMusicActivity", "组成cv");
		}
		return ff;
	}
	
	/**
	 * Deletes the LOCAL_SONGS row whose song_key equals s.getKey() and returns the number of rows
	 * removed.
	 */
	public static int deleteLocalSong(Context context, Song s) {
		int i = 0;
		i = context.getContentResolver().delete(KugouMusic.KugouMusicPlaylist.CONTENT_URI, "song_key = ? and playlist_name= ? ",
				new String[] { String.valueOf(s.getKey()), LOCAL_SONGS });

		return i;
	}

	/**
	 * Builds (LOCAL_SONGS, song_key) pairs and passes them as a batch to bulkInsert on
	 * CONTENT_URI_DELETE_SONGS, returning its count. Null songs leave their slot in cv unfilled.
	 */
	public static int deleteLocalSongs(Context context, ArrayList<Song> list) {
		int nu = list.size();
		ContentValues[] cv = new ContentValues[nu];
		for (int i = 0; i < list.size(); i++) {
			Song song = list.get(i);
			if (song != null) {
				ContentValues values = new ContentValues();
				values.put("playlist_name", LOCAL_SONGS);//需要替换成分类下标定义的常量
				values.put("song_key", song.getKey());
				cv[i] = values;
			}
		}
		int value = context.getContentResolver().bulkInsert(KugouMusic.KugouMusicPlaylist.CONTENT_URI_DELETE_SONGS,
				cv);

		return value;
	}

	/**
	 * All local songs ordered by pySort, the sort letter set in getArrContentValues. getArraySong
	 * already closes the cursor, so the isClosed check stops a second close.
	 */
	public static ArrayList<Song> queryLocalSongs(Context context) {
		ArrayList<Song> songs = new ArrayList<Song>();
		Cursor c = context.getContentResolver().query(KugouMusic.KugouMusicPlaylist.CONTENT_URI, null,
				"playlist_name= ? ", new String[] { LOCAL_SONGS },"pySort ASC ");
		if (c != null) {
			songs.addAll(getArraySong(c));
		}
		
		if (null != c && !c.isClosed()) {
			c.close();
		}
		return songs;
	}

	/**
	 * Builds one LOCAL_SONGS row. ext4 is 1 when localstate is true and 2 otherwise. Returns null
	 * when the song or user JSON fails to build.
	 */
	private static ContentValues getArrContentValues(Song song, boolean localstate, int uid) {
		ContentValues values = null;
		try {
			values = new ContentValues();
			values.put("playlist_name", LOCAL_SONGS);//需要替换成分类下标定义的常量
			values.put("song_key", NetPlayControler.getCacheKey(song));
			values.put("song_id", song.getId());
			values.put("user_id", uid);
			values.put("user_name", song.getUserName());
			values.put("song_text", getSong_Text(song));
			if (null != song.getUser()) {
				values.put("user_text", getUser_Text(song.getUser()));
			}
			if (!TextUtils.isEmpty(song.getDir())) {
				values.put("folder_name", song.getDir());
			}
			// user_name is put a second time with the same value, so the row is unchanged by it.
			values.put("user_name", song.getUserName());
			// pySort holds the sort letter of the first character of the trimmed name, and
			// queryLocalSongs orders by it. An empty or blank name gets "".
			if (!TextUtils.isEmpty(song.getName()) && song.getName().trim().length() > 0)
				values.put("pySort", PinyinSort.getSortLetter(song.getName().trim().charAt(0)));
			else
				values.put("pySort", "");
			values.put("ext1", song.getFromName());
			values.put("ext2", song.getPoster());
			values.put("ext3", song.getWord());
			values.put("ext4", localstate?1:2);
			values.put("ext5", song.getComments());
		}
		catch (JSONException e) {
			e.printStackTrace();
			values = null;
		}
		return values;
	}

	/**
	 * Turns each cursor row into a Song and closes the cursor before returning, so callers must
	 * not use it afterwards. A row with no user_text gets a new User named "<unknown>", so songs
	 * from here never have a null user. Rows whose JSON fails are logged and skipped.
	 */
	private static ArrayList<Song> getArraySong(Cursor c) {
		ArrayList<Song> songs = new ArrayList<Song>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			String songXmlText = c.getString(c.getColumnIndexOrThrow("song_text"));
			String userXmlText = c.getString(c.getColumnIndexOrThrow("user_text"));
			String fromName = c.getString(c.getColumnIndexOrThrow("ext1"));
			String poster = c.getString(c.getColumnIndexOrThrow("ext2"));
			String word = c.getString(c.getColumnIndexOrThrow("ext3"));

			try {
				JSONObject jsonObject = new JSONObject(songXmlText);
				Song song = SongParser.parseSongFields(jsonObject);
				song.setFromName(fromName);
				song.setPoster(poster);
				song.setWord(word);
				KGLog.e("infox", "user_text:"+song.getName());
				
				if (userXmlText != null && userXmlText.length() > 0) {
					JSONObject jsonUser = new JSONObject(userXmlText);
					User user = SongParser.parseUser(jsonUser);
					song.setUser(user);
				}
				else {
					User user = new User();
					user.setName("<unknown>");
					song.setUser(user);
				}
				songs.add(song);
			}
			catch (JSONException e) {
				e.printStackTrace();
				KGLog.e("DB", "获取保存DB数据异常1");
			}
		}
		if (null != c && !c.isClosed()) {
			c.close();
		}
		return songs;
	}

	/**
	 * Reads grouped rows from CONTENT_URI_GROUP, passing "user_name" as the selection. Each
	 * group's user comes from its user_text, with the group's counts value stored through setTYC.
	 * A row whose user_text cannot be parsed, including null, is dropped by the catch-all.
	 */
	public static ArrayList<User> queryLocalSongSingerCount(Context context) {
		ArrayList<User> artists = new ArrayList<User>();
		Cursor c = context.getContentResolver().query(KugouMusic.KugouMusicPlaylist.CONTENT_URI_GROUP, null,"user_name",null,null);
		if (c != null) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String name = c.getString(c.getColumnIndexOrThrow("user_name"));
				int counts = c.getInt(c.getColumnIndexOrThrow("counts"));
				String userXmlText = c.getString(c.getColumnIndexOrThrow("user_text"));
				try {
					JSONObject jsonUser = new JSONObject(userXmlText);
					User u = SongParser.parseUser(jsonUser);
					u.setTYC(counts);
					artists.add(u);
					KGLog.e("UserName:"+name);
					KGLog.e("counts:"+counts);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			
		} else {
			KGLog.e(" c is null ");
		}
		if (null != c && !c.isClosed()) {
			c.close();
		}
		return artists;
	}
    /**
     * Same grouped query, passing "folder_name". Each folder is returned as a User whose name is
     * the folder and whose TYC holds the counts value; no JSON is parsed.
     */
    public static ArrayList<User> queryLocalSongDirCount(Context context){
        ArrayList<User> artists = new ArrayList<User>();
        Cursor c = context.getContentResolver().query(KugouMusic.KugouMusicPlaylist.CONTENT_URI_GROUP, null,"folder_name",null,null);
        if(c != null){
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            String dir = c.getString(c.getColumnIndexOrThrow("folder_name"));
            int counts = c.getInt(c.getColumnIndexOrThrow("counts"));
            
            User u = new User();
            u.setName(dir);
            u.setTYC(counts);
            artists.add(u);
            KGLog.e("dir:"+dir);
            KGLog.e("counts:"+counts);
            }
            
        }else{
            KGLog.e(" c is null ");
        }
        if (null != c && !c.isClosed()) {
            c.close();
        }
        return artists;
    }
	
	

	/**
	 * LOCAL_SONGS rows whose user_name matches exactly, in no stated order, each given a user by
	 * getArraySong.
	 */
	public static ArrayList<Song> queryLocalSongsSinger(Context context, String song_Name) {
		ArrayList<Song> songs = new ArrayList<Song>();
		Cursor c = context.getContentResolver().query(KugouMusic.KugouMusicPlaylist.CONTENT_URI, null,
				"playlist_name = ? and user_name = ? ", new String[] { LOCAL_SONGS, song_Name }, null);
		if (c != null) {
			songs.addAll(getArraySong(c));
		}
		if (null != c && !c.isClosed()) {
			c.close();
		}
		return songs;
	}

	/**
	 * Removes LOCAL_SONGS rows whose stored filePath no longer names a regular file. Rows with an
	 * empty filePath are kept. Deletes run one at a time while the cursor is still open, keyed by
	 * the parsed song's getKey().
	 */
	public static void completeLocalScan(Context context) {
		Cursor c = context.getContentResolver().query(KugouMusic.KugouMusicPlaylist.CONTENT_URI, null,
				"playlist_name = ? ", new String[] {LOCAL_SONGS }, null);
		if (c != null) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String songXmlText = c.getString(c.getColumnIndexOrThrow("song_text"));
				try {
					Song song = SongParser.parseSongFields(new JSONObject(songXmlText));
					if (!TextUtils.isEmpty(song.getFilePath())) {
						File file = new File(song.getFilePath());
						if (!file.isFile()) {
							deleteLocalSong(context, song);
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (null != c && !c.isClosed()) {
			c.close();
		}
	}

	/**
	 * LOCAL_SONGS rows whose folder_name matches exactly; folder_name is set only for songs with a
	 * non-empty getDir().
	 */
	public static ArrayList<Song> queryLocalSongsDir(Context context, String folder_name) {
		ArrayList<Song> songs = new ArrayList<Song>();
		Cursor c = context.getContentResolver().query(KugouMusic.KugouMusicPlaylist.CONTENT_URI, null,
				"playlist_name = ? and folder_name = ? ", new String[] { LOCAL_SONGS, folder_name }, null);
		if (c != null) {
			songs.addAll(getArraySong(c));
		}
		if (null != c && !c.isClosed()) {
			c.close();
		}
		return songs;
	}
	
	/**
	 * 查询本地音乐歌曲数目
	 */
	public static int queryLocalSongCount(Context context){
		// The projection is a count(*) expression, so the cursor has one row whose first column is
		// the total. count stays 0 when there is no cursor or no row.
		int count = 0;
		Cursor c = context.getContentResolver()
				.query(KugouMusic.KugouMusicPlaylist.CONTENT_URI,
						new String[] {" count(*) "},//查询语句 "count(*)"返回记录总数 
						"playlist_name = ? ",
						new String[] { LOCAL_SONGS },
						"_id");
		if (c != null) {
			if(c.moveToFirst()){
				count = c.getInt(0);
			}
			c.close();
		}
		return count;
		
	}
}
