/*
 * Stores and reads playlist songs through a content provider. Each row is keyed by playlist name
 * and song key, and the song and its user are kept as JSON text in song_text and user_text.
 * Writers build ContentValues from a Song, try an update on the matching key and playlist, and
 * insert only when no row changed. Readers query by playlist name, parse the JSON with SongParser,
 * then copy the ext1–ext3 columns back onto the song. A separate selected-playlist table holds the
 * current index of the history playlist. Local library songs sit under one fixed playlist name,
 * with a pinyin sort letter and a folder name used for ordering and grouping.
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
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.zaltatro.framework.download.provider.news.Downloads;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.localmusic.pinyin.PinyinSort;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.parser.SongParser;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistDao {

	/**
	 * These four names are stored as playlist_name values; they are public and non-final, so
	 * reassigning one changes which rows every method below reads and writes.
	 */
	public static String historyPlaylistName = "playlist_history";
	public static String defaultPlaylistName = "playlist_name_default";
    public static String collectionPlaylistName = "collection_history";
    public static String localPlaylistName = "local_songs";
	
	/**
	 * Rewrites existing rows only and never inserts; a null song or a JSON failure leaves the
	 * table untouched.
	 */
	public static synchronized void updateSong(Context context, Song song) {
		if (song == null)
			return;

		try {
			ContentValues values = new ContentValues();
			values.put("song_id", song.getId());
			// The new song_key comes from buildFileKey while the match below uses getKey, so a row
			// found by one key is stored under the other if the two differ.
			values.put("song_key", NetPlayController.buildFileKey(song));
			values.put("user_id", UserApi.getUserId());
			values.put("song_text", songToJson(song));
			values.put("user_name", song.getUserName());
			
			if(song.getUser() != null){
				values.put("user_text", userToJson(song.getUser()));
			}
			
			values.put("ext1", song.getFromName());
			values.put("ext2", song.getPoster());
			values.put("ext3", song.getWord());
			// ext4 holds the FM flag as 1 or 0 here, whereas the playlist save methods blank it.
			values.put("ext4",song.isFM() ? 1 : 0);
			values.put("ext5", song.getComments());

			// Only song_key is matched, so the same song is updated in every playlist that holds
			// it.
			String[] whereArgs = { String.valueOf(song.getKey())};
			context.getContentResolver().update(ProviderContract.PlaylistUris.playlistUri, values, "song_key = ? ",whereArgs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each entry keeps its list index, so the bulk insert sees the songs in list order even though
	 * the loop runs backwards. Only songs whose update matched no row get write_time and are
	 * inserted. The method always returns 0.
	 */
	public static synchronized int saveSongs(Context context, ArrayList<Song> songs, String playlistId,String loaclState) {

		// The array is sized to the whole list, but only songs that needed an insert fill their
		// slot.
		int size = songs.size();
		ContentValues[] cvs = new ContentValues[size];
		for (int i = size - 1; i >= 0; i--) {
			try {
				Song song = songs.get(i);
				
				ContentValues values = new ContentValues();
				values.put("playlist_name", playlistId);
				values.put("song_id", song.getId());
				values.put("song_key", NetPlayController.buildFileKey(song));
				values.put("user_id",UserApi.getUserId());
				values.put("song_text", songToJson(song));
				if (song.getUser() != null) {
					values.put("user_text", userToJson(song.getUser()));
				}
				// Callers pass "1" through addSongsToPlaylist; a non-numeric string throws
				// NumberFormatException, which the JSONException catch does not stop.
				if(loaclState!=null){
					values.put("Loacl_State", Integer.parseInt(loaclState));
				}
				if(!TextUtils.isEmpty(song.getDir()))
					values.put("folder_name",song.getDir());
				values.put("user_name", song.getUserName());
				values.put("ext1", song.getFromName());
				values.put("ext2", song.getPoster());
				values.put("ext3", song.getWord());
				// ext4 is cleared for playlist rows, so the FM flag from updateSong is not kept
				// here.
				values.put("ext4","");
				values.put("ext5", song.getComments());
				String[] whereArgs = { String.valueOf(song.getKey()), playlistId };
				int ret = context.getContentResolver().update(ProviderContract.PlaylistUris.playlistUri, values, "song_key = ? and playlist_name= ? ", whereArgs);
				// A positive count means an existing row was refreshed in place and keeps its old
				// write_time, so its position in time-sorted reads does not change.
				if(ret <= 0){
					values.put("write_time", System.currentTimeMillis());
					cvs[i] = values;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		context.getContentResolver().bulkInsert(ProviderContract.PlaylistUris.playlistUri, cvs);
		return 0;

	}

	/**
	 * Upserts one song. It returns the new row id after an insert and the number of changed rows
	 * after an update. It returns -1 on any exception, and the update count (0 or less) when the
	 * insert gives back no Uri. For example, re-saving a stored song returns 1, while a fresh
	 * insert might return a row id such as 57.
	 */
	public static synchronized long saveSongToPlaylist(Context context, Song song, String playlistId,String loaclState) {
		int ret = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("playlist_name", playlistId);
			values.put("song_id", song.getId());
			values.put("song_key", NetPlayController.buildFileKey(song));
			values.put("user_id", UserApi.getUserId());
			values.put("song_text", songToJson(song));
			if (song.getUser() != null) {
				values.put("user_text", userToJson(song.getUser()));
			}
			if(loaclState!=null){
				values.put("Loacl_State", Integer.parseInt(loaclState));
			}
			
			values.put("ext1", song.getFromName());
			values.put("ext2", song.getPoster());
			values.put("ext3", song.getWord());
			values.put("ext4","");
			values.put("ext5", song.getComments());

			// Rows are matched by getKey, while the stored song_key comes from buildFileKey.
			String[] whereArgs = { String.valueOf(song.getKey()), playlistId };
			
			// For the default playlist, write_time is refreshed even on update. Because
			// getPlaylistSongs sorts that list by write_time DESC, re-saving a song moves it to
			// the top.
			if(!TextUtils.isEmpty(playlistId) && playlistId.equals(defaultPlaylistName)){
				values.put("write_time", System.currentTimeMillis());
			}
			
			ret = context.getContentResolver().update(ProviderContract.PlaylistUris.playlistUri, values, "song_key = ? and playlist_name= ? ", whereArgs);
			if (ret <= 0) {
				values.put("write_time", System.currentTimeMillis());		
				Uri uri = context.getContentResolver().insert(ProviderContract.PlaylistUris.playlistUri, values);		
				if (uri != null) {
					long id = ContentUris.parseId(uri);
					return id;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			KGLog.e("DB", "\u83b7\u53d6\u4fdd\u5b58DB\u6570\u636e\u5f02\u5e384");
			return -1;
		} 

		return ret;
	}

	/**
	 * Returns the songs of one playlist. A null playlistId throws at the first equals call.
	 */
	public static final ArrayList<Song> getPlaylistSongs(Context context, String playlistId) {
		ArrayList<Song> songs = new ArrayList<Song>();
		String[] selArgs = { String.valueOf(playlistId) };
		
		String sortOrder = "";
		// The default list reads newest first, and every other list except the collection reads
		// oldest first.
		if(playlistId.equals(defaultPlaylistName)){
			sortOrder = "write_time DESC";
		}else{
			sortOrder = "write_time asc";
		}
		
		Cursor c = null;
		
		// The collection branch ignores sortOrder. It limits rows to the current user and to
		// Loacl_State below 2, which leaves out rows set to 2 by markLocalState, and reads them
		// newest first.
		if(playlistId.equals(collectionPlaylistName)){
			String selectionArgs[] = {String.valueOf(playlistId),""+UserApi.getUserId(),"2"};
			c = context.getContentResolver().query(ProviderContract.PlaylistUris.playlistUri, null,
					"playlist_name = ? and user_id = ? and Loacl_State < ?", selectionArgs, "write_time DESC");
		}else{
			c = context.getContentResolver().query(ProviderContract.PlaylistUris.playlistUri, null,
					"playlist_name = ? ", selArgs, sortOrder);
		}
		
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				try {
					
					String songstr = c.getString(c.getColumnIndexOrThrow("song_text"));
					String userstr = c.getString(c.getColumnIndexOrThrow("user_text"));
					String note = c.getString(c.getColumnIndexOrThrow("ext1"));
					String poster = c.getString(c.getColumnIndexOrThrow("ext2"));
					String word = c.getString(c.getColumnIndexOrThrow("ext3"));
					// Poster and word are also inside song_text, but the ext column values set
					// next override whatever the parser produced.
					Song song = SongParser.parseSongWithUser(new JSONObject(songstr));
					song.setFromName(note);
					song.setPoster(poster);
					song.setWord(word);
					// FM is forced off for every song read here, whatever ext4 holds.
					song.setFM(false);
					// A row with user_text is kept only when its parsed user id is positive; rows
					// with no user_text are always kept.
					if (userstr != null && userstr.length() > 0) {

						User user = SongParser.parseUser(new JSONObject(userstr));
						if (user.getId() > 0) {
							song.setUser(user);
							songs.add(song);
						}

					} else {
						songs.add(song);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					KGLog.e("DB", "\u83b7\u53d6\u4fdd\u5b58DB\u6570\u636e\u5f02\u5e381");
				} catch(IllegalStateException e){
					e.printStackTrace();
					KGLog.e("DB", "\u83b7\u53d6\u4fdd\u5b58DB\u6570\u636e\u5f02\u5e382");
				}

				c.moveToNext();
			}
			c.close();
		}

		return songs;
	}

	/**
	 * Writes the selected index first and the songs second, both under the history playlist name.
	 */
	public static synchronized void savePlaylist(Context context, Playlist playlist) {
		savePlaylistSelect(context, playlist.getSelectedIndex());
		saveAllSongs(context, playlist);
	}

	@Deprecated
	public static void saveAllSongs(Context context, Playlist playlist) {
		try {
			int size = playlist.size();

			ContentValues[] cvs = new ContentValues[size];
			for (int i = 0; i < size; i++) {

				Song song = playlist.getSong(i);
				if(song.isPT())
					continue;
				
				if (song == null)
					continue;

				ContentValues values = new ContentValues();
				values.put("playlist_name", historyPlaylistName);
				values.put("song_id", song.getId());
				values.put("song_key", NetPlayController.buildFileKey(song));
				values.put("user_id", UserApi.getUserId());
				values.put("song_text", songToJson(song));
				values.put("user_name", song.getUserName());
				if (song.getUser() != null) {
					values.put("user_text", userToJson(song.getUser()));
				}
				values.put("ext1", song.getFromName());
				values.put("ext2", song.getPoster());
				values.put("ext3", song.getWord());
				values.put("ext4",song.isFM() ? 1 : 0);
				values.put("ext5", song.getComments());
				// Slots line up with playlist positions, so the inserted rows keep playlist order.
				cvs[i] = values;
			}

			context.getContentResolver().bulkInsert(ProviderContract.PlaylistUris.playlistUri, cvs);
		} catch (Exception e) {
			e.printStackTrace();
			KGLog.e("DB", "\u83b7\u53d6\u4fdd\u5b58DB\u6570\u636e\u5f02\u5e384");
		}
	}

	/**
	 * Upserts the single selected-index row for the history playlist: it updates on a name match
	 * and inserts when nothing matched.
	 */
	public static synchronized void savePlaylistSelect(Context context, int selectedIndex) {
		KGLog.e("infox", "savePlayListSelect:" + selectedIndex);
		ContentValues cv = new ContentValues();
		cv.put("playlist_name", historyPlaylistName);
		cv.put("selected", selectedIndex);
		cv.put("write_time", System.currentTimeMillis());
		// ext1 is set empty, so this row never matches the tag that deleteDynamicPages deletes by.
		cv.put("ext1","");
		cv.put("ext2","");
		cv.put("ext3","");
		cv.put("ext4","");
		cv.put("ext5","");

		String[] whereArgs = { String.valueOf(historyPlaylistName) };
		int ret = context.getContentResolver().update(ProviderContract.SelectedPlaylistUris.selectedPlaylistUri, cv, "playlist_name = ? ", whereArgs);

		if (ret <= 0) {
			context.getContentResolver().insert(ProviderContract.SelectedPlaylistUris.selectedPlaylistUri, cv);
		}
	}

	/**
	 * Returns 0 when context is null, when no row exists, or on any exception.
	 */
	public static synchronized int getPlaylistSelect(Context context) {
		int select = 0;
		if (context == null)
			return 0;
		try{
		String[] whereArgs = { String.valueOf(historyPlaylistName) };
		Cursor c = context.getContentResolver().query(ProviderContract.SelectedPlaylistUris.selectedPlaylistUri, null,
				"playlist_name = ? ", whereArgs, null);
		if (c != null) {

			c.moveToFirst();
			// Should several rows match, the value from the last row read is the one returned.
			while (!c.isAfterLast()) {
				select = c.getInt(c.getColumnIndexOrThrow("selected"));
				c.moveToNext();
			}
			c.close();
		}
		}catch(Exception e){
		}
		return select;
	}
	
	/**
	 * Deletes selected-table rows whose ext1 holds the DynamicPageIndex tag, whatever their
	 * playlist name.
	 */
	public static synchronized void deleteDynamicPages(Context context){
		String[] whereArgs = {"DynamicPageIndex"};
		context.getContentResolver().delete(ProviderContract.SelectedPlaylistUris.selectedPlaylistUri, "ext1 = ? ", whereArgs);
	}
	
	
	/**
	 * Matches song_key against the given key only within the default playlist; returns true when
	 * at least one row was removed.
	 */
	public static synchronized boolean deleteFromDefault(Context context,String key) {

		String[] whereArgs = { String.valueOf(key),defaultPlaylistName };
		int ret = context.getContentResolver().delete(ProviderContract.PlaylistUris.playlistUri, "song_key = ? and playlist_name = ?", whereArgs);
		return ret > 0;
	}

	/**
	 * Returns false when the default playlist was already empty.
	 */
	public static synchronized boolean clearDefault(Context context) {
		String[] whereArgs = { defaultPlaylistName };
		int ret = context.getContentResolver().delete(ProviderContract.PlaylistUris.playlistUri, "playlist_name = ?", whereArgs);
		return ret > 0;
	}

	/**
	 * Serialises a song into the song_text column with short keys, which readers here turn back
	 * into songs through SongParser.parseSongWithUser.
	 */
	public static String songToJson(Song s) throws JSONException {
		JSONObject sob = new JSONObject();
		sob.put("FN", s.getFileName());
		sob.put("ID", s.getId());
		sob.put("ST", s.getStatus());
		sob.put("SW", s.getLyrics());
		sob.put("SN", s.getName());

		sob.put("RQ", s.getRq());
		sob.put("SK", s.getType());
		sob.put("DD", s.isDownload());

		sob.put("S", s.getSinger());
		sob.put("ZQ", s.getCompose());
		sob.put("WO", s.getArranger());
		sob.put("ZC", s.getWrite());
		sob.put("HY", s.getMixdown());
		sob.put("M", s.getAfflatus());

		sob.put("LV", s.getLove());
		sob.put("PT", s.getScore());
		sob.put("CT", s.getCreatTime());
		sob.put("SC", s.getSC());
		sob.put("SCSR", s.getSCSR());
		sob.put("img", s.getPoster());
		sob.put("word", s.getWord());
		// File size is written under both SS and fileSize.
		sob.put("SS", s.getFileSize());
		sob.put("duration", s.getDuration());
		sob.put("hash", s.getHash());
		sob.put("filePath", s.getFilePath());
		sob.put("fileSize", s.getFileSize());
		sob.put("dynamicWords", s.getDynamicWords());
		sob.put("FM", s.isFM());
		sob.put("ST", s.getStatus());
		sob.put("Post_id", s.getPost_id());
		
		User user = s.getUser();

		return sob.toString();
	}

	/**
	 * A null user yields an empty string, which every reader here treats as having no user.
	 */
	public static String userToJson(User user) throws JSONException {
		if (user == null)
			return "";
		// JSONObject.toString writes pairs with no spaces, such as "ID":42. The LIKE filters in
		// checkRecentlyAdded and checkCollected search for exactly that text.
		JSONObject uo = new JSONObject();
		uo.put("ID", user.getId());
		uo.put("NN", user.getName());
		uo.put("I", user.getPhoto());
		// YCRQ is always written as 0, whatever the user holds.
		uo.put("YCRQ", 0);
		uo.put("FCRQ", user.getRq());

		uo.put("TFS", user.getTotalFans()); // 粉丝数目
		uo.put("TFD", user.getTotalFriend());
		uo.put("M", user.getMemo());
		uo.put("VT", user.getVT());
		
		uo.put("TBZ", user.getTBZ());
		uo.put("TYC", user.getTYC());
		uo.put("TFC", user.getTFC());
		uo.put("SC", user.getDyue());
		uo.put("BG", user.getBackgroundImage());

		uo.put("CC", user.getCC());
		uo.put("SC", user.getSC());
		uo.put("Bigv", user.getBigv());
		uo.put("isXt", user.getIsXt());
		uo.put("whiteList", user.getWhiteList());
		
		return uo.toString();
	}
	
	/**
	 * Songs come back newest first because the default list sorts by write_time DESC.
	 */
	public static ArrayList<Song> getDefaultSongs(Context context) {
		return getPlaylistSongs(context, defaultPlaylistName);
	}

	/**
	 * Refuses songs with status -2 or -3 and those with any of the three flags checked below,
	 * returning -1. Otherwise it upserts into the default list with no Loacl_State, so those rows
	 * keep whatever the column default is.
	 */
	public static synchronized long saveToDefault(Context context, Song song) {
		if(song.isPT()){
			return -1;
		}
		
		if(song.getStatus() == -2 || song.getStatus() == -3){
			return -1;
		}
		if (song.isKugou()) {
			return -1;
		}
		if (song.unlock) {
			return -1;
		}
		return  saveSongToPlaylist(context, song, defaultPlaylistName, null);
	}
	
	/**
	 * Applies the same filters as saveToDefault, but only updates a default-list row that already
	 * exists. It never inserts, and it leaves write_time and ext4 alone, so the song's position in
	 * the list is kept.
	 */
	public static synchronized void updateDefaultSong(Context context, Song song) {
		if (song == null)
			return;

		try {
			if(song.isPT()){
				return;
			}
			
			if(song.getStatus() == -2 || song.getStatus() == -3){
				return;
			}
			if (song.isKugou()) {
				return;
			}
			if (song.unlock) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("song_id", song.getId());
			values.put("song_key", NetPlayController.buildFileKey(song));
			values.put("user_id", UserApi.getUserId());
			values.put("song_text", songToJson(song));
			values.put("user_name", song.getUserName());
			
			if(song.getUser() != null){
				values.put("user_text", userToJson(song.getUser()));
			}
			
			values.put("ext1", song.getFromName());
			values.put("ext2", song.getPoster());
			values.put("ext3", song.getWord());
			values.put("ext5", song.getComments());

			// The match uses getKey while song_key is rewritten from buildFileKey, so a mismatch
			// between the two rekeys the row.
			String[] whereArgs = { String.valueOf(song.getKey()), defaultPlaylistName };
			context.getContentResolver().update(ProviderContract.PlaylistUris.playlistUri, values, "song_key = ? and playlist_name= ? ",whereArgs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets Loacl_State to 2 for one song in one list. After that, getPlaylistSongs' collection
	 * branch, isSongInPlaylist and getCollectionCountValid leave the row out, and
	 * clearPlaylistLocal deletes it. Returns true when a row matched.
	 */
	public static synchronized boolean markLocalState(Context context,String songKey, String listID){
		int ret=0;
		ContentValues cv = new ContentValues();
		cv.put("Loacl_State", Integer.parseInt("2"));
		String[] whereArgs = { String.valueOf(songKey), listID };
		ret = context.getContentResolver().update(ProviderContract.PlaylistUris.playlistUri, cv, "song_key = ? and playlist_name= ? ", whereArgs);
		return ret >0 ? true : false;
	}
	
	/**
	 * Saves with Loacl_State 1, below the value 2 that the membership queries exclude.
	 */
	public static synchronized long addSongToPlaylist(Context context, Song song, String playlistName){
		return saveSongToPlaylist(context, song, playlistName, "1");
	}
	
	public static synchronized int addSongsToPlaylist(Context context, ArrayList<Song> songs, String playlistName){
		return saveSongs(context,songs,playlistName,"1");
	}
	
	/**
	 * Returns collection rows of the current user whose Loacl_State equals the given string
	 * exactly, oldest first. Unlike getPlaylistSongs, it keeps songs whose user id is not positive
	 * and does not reset FM.
	 */
	public static synchronized ArrayList<Song> getCollectionSongs(Context context,String loaclState){
		ArrayList<Song> songs = new ArrayList<Song>();
		String selectionArgs[] = {String.valueOf(collectionPlaylistName),""+UserApi.getUserId(),loaclState};
		Cursor c = context.getContentResolver().query(ProviderContract.PlaylistUris.playlistUri, null,
				"playlist_name = ? and user_id = ? and Loacl_State = ?", selectionArgs, "write_time ASC");
		
			if (c!=null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Column lookups sit outside the try, so a missing column throws out of the method
				// instead of skipping the row.
				String songstr = c.getString(c.getColumnIndexOrThrow("song_text"));
				String userstr = c.getString(c.getColumnIndexOrThrow("user_text"));
				String note = c.getString(c.getColumnIndexOrThrow("ext1"));
				String poster = c.getString(c.getColumnIndexOrThrow("ext2"));
				String word = c.getString(c.getColumnIndexOrThrow("ext3"));
				try {

					Song song = SongParser.parseSongWithUser(new JSONObject(songstr));
					song.setFromName(note);
					song.setPoster(poster);
					song.setWord(word);
					
					KGLog.e("infox", "user_text:" + userstr);
					if (userstr != null && userstr.length() > 0) {

						User user = SongParser.parseUser(new JSONObject(userstr));
						song.setUser(user);

					} 
					songs.add(song);

				} catch (JSONException e) {
					e.printStackTrace();
					KGLog.e("DB", "\u83b7\u53d6\u4fdd\u5b58DB\u6570\u636e\u5f02\u5e381");
				}

				c.moveToNext();
			}
			c.close();
		}

		return songs;
	}
	
	/**
	 * Counts every collection row of the current user, including those with Loacl_State 2.
	 */
	public static synchronized int getCollectionCount(Context context){
		int count = 0;
		String selectionArgs[] = {String.valueOf(collectionPlaylistName),""+UserApi.getUserId()};
 
		Cursor c = context.getContentResolver().query(ProviderContract.PlaylistUris.playlistUri, null,
	
				"playlist_name = ? and user_id = ? ", selectionArgs, null);

		if (c != null) {
			count = c.getCount();
			if (!c.isClosed())
				c.close();
		}

		return count;
	}
	
	/**
	 * Excludes rows in state 2; in SQL a NULL Loacl_State also fails the != test and is not
	 * counted.
	 */
	public static synchronized int getCollectionCountValid(Context context){
		int count = 0;
		String selectionArgs[] = {String.valueOf(collectionPlaylistName),""+UserApi.getUserId(),"2"};
 
		Cursor c = context.getContentResolver().query(ProviderContract.PlaylistUris.playlistUri, null,
	
				"playlist_name = ? and user_id = ? and Loacl_State != ?", selectionArgs, null);

		if (c != null) {
			count = c.getCount();
			if (!c.isClosed())
				c.close();
		}

		return count;
	}
	
	/**
	 * Returns false with no logged-in user id (below 1) or a null context, otherwise true if the
	 * key sits in the list for this user with Loacl_State below 2.
	 */
	public static synchronized boolean isSongInPlaylist(Context context,String key, String listID){
		if(UserApi.getUserId()<1)
			return false;
		if(context==null)
			return false;
		String selectionArgs[] = {String.valueOf(key),listID,"2",String.valueOf(UserApi.getUserId())};
		Cursor c = context.getContentResolver().query(ProviderContract.PlaylistUris.playlistUri, null,
				"song_key = ? and playlist_name= ?  and Loacl_State < ? and user_id = ?", selectionArgs, null);
		boolean ret = (c!= null && c.getCount() > 0) ? true : false;
		if(c!=null)c.close();
		return ret;
	}
	
	/**
	 * Deletes rows in state 2 first, then sets every remaining row below 2 to -1. For example,
	 * states 1, 2 and -1 become -1, deleted and -1. The method always returns true.
	 */
	public static synchronized boolean clearPlaylistLocal(Context context,String listID){
		boolean ret=true;
		String selectionArgs[] = {listID,"2"};
		context.getContentResolver().delete(ProviderContract.PlaylistUris.playlistUri, "playlist_name= ? and Loacl_State= ? ", selectionArgs);
		
		ContentValues cv = new ContentValues();
		cv.put("Loacl_State", -1);
		String arg[] ={listID,"2"};
		context.getContentResolver().update(ProviderContract.PlaylistUris.playlistUri, cv, "playlist_name= ? and Loacl_State< ? ", arg);
		return ret;
	}
	
	/**
	 * Replaces a playlist's rows with the given songs. Null or empty input returns false before
	 * anything is deleted.
	 */
	public static synchronized boolean replacePlaylist(Context context,String listID,ArrayList<Song> songs){
		if(songs == null)
			return false;
		if(songs.size()<=0)
			return false;
		// Copies the list so changes the caller makes to it during the write do not affect what is
		// saved.
		ArrayList<Song> songs_temp = new ArrayList<Song>();
		songs_temp.addAll(songs);
		// Deletes the list for every user, not just the current one, before reinserting.
		deletePlaylist(context,listID);
		
		int size = songs_temp.size();
		int userid = UserApi.getUserId();
		// One timestamp is shared by all rows, so write_time cannot order them relative to one
		// another.
		long write_time = System.currentTimeMillis();
		
		CopyOnWriteArrayList<ContentValues> cvs_temp = new CopyOnWriteArrayList<ContentValues>(); 
		for (int i = 0; i < size; i++) {
			try {
				Song song = songs_temp.get(i);
				
				ContentValues values = new ContentValues();
				values.put("playlist_name", listID);
				values.put("song_id", song.getId());
				values.put("song_key", NetPlayController.buildFileKey(song));
				values.put("user_id",userid);
				values.put("Loacl_State",-1);
				values.put("song_text", songToJson(song));
				if (song.getUser() != null) {
					values.put("user_text", userToJson(song.getUser()));
				}
				values.put("write_time", write_time);
				values.put("ext1", song.getFromName());
				values.put("ext2", song.getPoster());
				values.put("ext3", song.getWord());
				values.put("ext4","");
				values.put("ext5", song.getComments());
				cvs_temp.add(values);
				
				// Flushes every 500 rows; 1200 songs go out as 500, 500 and then 200 after the
				// loop.
				if(cvs_temp.size() >= 500){
					ContentValues[] cvs_ = new ContentValues[cvs_temp.size()];
					context.getContentResolver().bulkInsert(ProviderContract.PlaylistUris.playlistUri, cvs_temp.toArray(cvs_));
					cvs_temp.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
				KGLog.e("fav", "\u83b7\u53d6\u4fdd\u5b58DB\u6570\u636e\u5f02\u5e382");
				// Returning here leaves the list deleted and only the batches already flushed
				// inserted.
				return false;
			}
		}
		
		ContentValues[] cvs_ = new ContentValues[cvs_temp.size()];
		context.getContentResolver().bulkInsert(ProviderContract.PlaylistUris.playlistUri, cvs_temp.toArray(cvs_));
		
		songs_temp.clear();
		
		return true;
	}
	
	/**
	 * Removes every row with this playlist name, for all users and all Loacl_State values.
	 */
	public static void deletePlaylist(Context context,String listID){
		String selectionArgs[] = {listID};
		context.getContentResolver().delete(ProviderContract.PlaylistUris.playlistUri, "playlist_name= ? ", selectionArgs);
	}
	
//-------------------------------------------------------------------
//数据库查询本地音乐
	public static int insertLocalSongs(Context context,ArrayList<Song> songs,boolean local){
		Log.i("ScanMusicActivity", "\u63d2\u5165");
		if(songs==null)
			return -1;
		int size= songs.size();
		if(size==0)
			return -1;
		int c=0;
		CopyOnWriteArrayList<ContentValues> bulkCV = new CopyOnWriteArrayList<ContentValues>();
		int user_id=UserApi.getUserId();
		for(int i=0;i<size;i++){
			Song s =songs.get(i);
			if(s==null)
				continue;
			// Every row carries the current user id, read once before the loop.
			ContentValues cv = buildLocalValues(s,local,user_id);
			bulkCV.add(cv);
			if(bulkCV.size()==500){
				ContentValues[] cvAry = new ContentValues[bulkCV.size()];
					bulkCV.toArray(cvAry);
					c += context.getContentResolver().bulkInsert(ProviderContract.PlaylistUris.bulkInsertUri, cvAry);
				bulkCV.clear();
			}
		}
		if(bulkCV.size()>0){
			ContentValues[] cvAry = new ContentValues[bulkCV.size()];
			bulkCV.toArray(cvAry);
			c += context.getContentResolver().bulkInsert(ProviderContract.PlaylistUris.bulkInsertUri, cvAry);
		}
		
		Log.i("ScanMusicActivity", "\u7ec4\u6210cv");
		return c;
	}
	
	/**
	 * Removes one local-library row matched by getKey and returns the provider's delete count.
	 */
	public static int deleteLocalSong(Context context,Song s){
		int c=0;
		String selectionArgs[] = {String.valueOf(s.getKey()),localPlaylistName};
		 c=context.getContentResolver().delete(ProviderContract.PlaylistUris.playlistUri, "song_key = ? and playlist_name= ? ", selectionArgs);
		return c;
	}
	
	/**
	 * Sends key-only rows (playlist name and song key) to deleteSongsUri and returns the
	 * provider's count. What is done with them is up to the provider behind that Uri.
	 */
	public static int insertLocalSongKeys(Context context,ArrayList<Song> songs){
		int size= songs.size();
		ContentValues[] cvs = new ContentValues[size];
		for(int i=0;i<size;i++){
			Song s =songs.get(i);
			if(s==null)
				continue;
			ContentValues cv = new ContentValues();
			cv.put("playlist_name",localPlaylistName);
			cv.put("song_key",s.getKey());
			cvs[i]=cv;
		}
		return context.getContentResolver().bulkInsert(ProviderContract.PlaylistUris.deleteSongsUri, cvs);
	}
	
	/**
	 * Reads the local library ordered by its pySort letter.
	 */
	public static ArrayList<Song> getLocalSongs(Context context){
		ArrayList<Song> list = new ArrayList<Song>();
		String selectionArgs[] = {localPlaylistName};
		Cursor c = context.getContentResolver().query(ProviderContract.PlaylistUris.playlistUri, null,
				"playlist_name= ? ", selectionArgs, "pySort ASC ");
		if(c!=null){
			// cursorToSongs already closes the cursor, so the isClosed check below keeps it from
			// being closed twice.
			list.addAll(cursorToSongs(c));
		}
		if (c != null && !c.isClosed())
			c.close();
		return list;
	}
	
	/**
	 * Builds one local-library row. It returns null when song or user JSON cannot be written.
	 */
	private static ContentValues buildLocalValues(Song song,boolean local,int user_id){
		ContentValues values = null;
		try {
			values = new ContentValues();
			values.put("playlist_name", localPlaylistName);
			values.put("song_key", NetPlayController.buildFileKey(song));
			values.put("song_id", song.getId());
			values.put("user_id",user_id);
			values.put("user_name", song.getUserName());
			values.put("song_text", songToJson(song));

			if (song.getUser() != null) {
				values.put("user_text", userToJson(song.getUser()));
			}
			
			if(!TextUtils.isEmpty(song.getDir()))
				values.put("folder_name",song.getDir());
			
			values.put("user_name", song.getUserName());
			
			if(!TextUtils.isEmpty(song.getName())){
				// Only the first character of the trimmed name decides the sort letter, so songs
				// sharing that letter keep no further order.
				values.put("pySort",PinyinSort.getSortLetter(song.getName().trim().charAt(0)));
			}else{
				values.put("pySort","");
			}
			values.put("ext1", song.getFromName());
			values.put("ext2", song.getPoster());
			values.put("ext3", song.getWord());
			// ext4 is 1 when local is true and 2 otherwise.
			values.put("ext4",local ? 1 : 2);
			values.put("ext5", song.getComments());
			
		} catch (JSONException e) {
			values=null;
			e.printStackTrace();
		}
		return values;
	}
	
	/**
	 * Turns every row of the cursor into a song and closes the cursor before returning.
	 */
	private static ArrayList<Song> cursorToSongs(Cursor c){
		ArrayList<Song> list= new ArrayList<Song>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String songstr = c.getString(c.getColumnIndexOrThrow("song_text"));
			String userstr = c.getString(c.getColumnIndexOrThrow("user_text"));
			String note = c.getString(c.getColumnIndexOrThrow("ext1"));
			String poster = c.getString(c.getColumnIndexOrThrow("ext2"));
			String word = c.getString(c.getColumnIndexOrThrow("ext3"));
			try {
				Song song = SongParser.parseSongWithUser(new JSONObject(songstr));
				song.setFromName(note);
				song.setPoster(poster);
				song.setWord(word);
				KGLog.e("infox", "user_text:" + song.getName());
				if (userstr != null && userstr.length() > 0) {
					User user = SongParser.parseUser(new JSONObject(userstr));
					song.setUser(user);
				} else {
					// Songs with no stored user get a placeholder User named <unknown>, so getUser
					// is not null for songs read here.
					User user = new User();
					user.setName("<unknown>");
			        song.setUser(user);
				}
				list.add(song);
			} catch (JSONException e) {
				e.printStackTrace();
				KGLog.e("DB", "\u83b7\u53d6\u4fdd\u5b58DB\u6570\u636e\u5f02\u5e381");
			}
			c.moveToNext();
		}
		
		if (c != null && !c.isClosed())
			c.close();
		return list;
	}
	/**
	 * Passes the column name user_name as the selection to groupUri. Each returned row is read for
	 * user_name, counts and user_text. The count is stored through setTYC, and rows whose
	 * user_text does not parse are skipped.
	 */
	public static ArrayList<User> getUsersByName(Context context){
		ArrayList<User> users = new ArrayList<User>();
		Cursor c = context.getContentResolver().query(ProviderContract.PlaylistUris.groupUri, null,
				"user_name", null, null);
		if(c!=null){
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String UserName = c.getString(c.getColumnIndexOrThrow("user_name"));
				int counts = c.getInt(c.getColumnIndexOrThrow("counts"));
				String userstr = c.getString(c.getColumnIndexOrThrow("user_text"));
				try {

					User user = SongParser.parseUser(new JSONObject(userstr));
					user.setTYC(counts);
					users.add(user);
					KGLog.e("UserName:"+UserName);
					KGLog.e("counts:"+counts);

				} catch (Exception e) {
					e.printStackTrace();
				}
				c.moveToNext();
			}
		}else{
			KGLog.e(" c is null ");
		}
		if (c != null && !c.isClosed())
			c.close();
		return users;
	}
	
	/**
	 * Uses User as a holder for folder groups: the name is set to the folder and TYC to its count.
	 */
	public static ArrayList<User> getUsersByFolder(Context context){
		ArrayList<User> users = new ArrayList<User>();
		Cursor c = context.getContentResolver().query(ProviderContract.PlaylistUris.groupUri, null,
				"folder_name", null, null);
		if(c!=null){
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String dir = c.getString(c.getColumnIndexOrThrow("folder_name"));
				int counts = c.getInt(c.getColumnIndexOrThrow("counts"));
				User user = new User();
				user.setName(dir);
				user.setTYC(counts);
				users.add(user);
				KGLog.e("dir:"+dir);
				KGLog.e("counts:"+counts);
				c.moveToNext();
			}
		}else{
			KGLog.e(" c is null ");
		}
		
		if (c != null && !c.isClosed())
			c.close();
		return users;
	}
	
	/**
	 * Results come back in the provider's default order, since no sort order is given.
	 */
	public static ArrayList<Song> getLocalSongsByUser(Context context,String userName){
		ArrayList<Song> list = new ArrayList<Song>();
		String selectionArgs[] = {String.valueOf(localPlaylistName),userName};
		Cursor c = context.getContentResolver().query(ProviderContract.PlaylistUris.playlistUri, null,
				"playlist_name = ? and user_name = ? ", selectionArgs, null);
		if(c!=null){
			list.addAll(cursorToSongs(c));
		}
		
		if (c != null && !c.isClosed())
			c.close();
		return list;
	}
	
	/**
	 * Deletes local rows whose stored file path no longer points to a regular file. Rows with an
	 * empty path are kept, and a row that fails to parse is skipped.
	 */
	public static void removeMissingLocalSongs(Context context ){
		String selectionArgs[] = {String.valueOf(PlaylistDao.localPlaylistName)};
		Cursor  c = context.getContentResolver().query(ProviderContract.PlaylistUris.playlistUri, null,
				"playlist_name = ? ", selectionArgs, null);
		if(c!=null){
			c.moveToFirst();
			while (!c.isAfterLast()) {
				try {
					
					String songstr = c.getString(c.getColumnIndexOrThrow("song_text"));
					Song s = SongParser.parseSongWithUser(new JSONObject(songstr));
					
					if(!TextUtils.isEmpty(s.getFilePath())){
						File f = new File(s.getFilePath());
						if(!f.isFile()){
							// The delete matches getKey of the re-parsed song while the cursor
							// over the same rows is still open.
							deleteLocalSong(context, s);
						}
					}
				} catch (Exception e) {
				e.printStackTrace();
				}
			c.moveToNext();
			}
		}
		
		if (c != null && !c.isClosed())
			c.close();
	}
	
	/**
	 * The userName argument is matched against folder_name, not user_name.
	 */
	public static ArrayList<Song> getLocalSongsByFolder(Context context,String userName){
		ArrayList<Song> list = new ArrayList<Song>();
		String selectionArgs[] = {String.valueOf(localPlaylistName),userName};
		Cursor c = context.getContentResolver().query(ProviderContract.PlaylistUris.playlistUri, null,
				"playlist_name = ? and folder_name = ? ", selectionArgs, null);
		if(c!=null){
			list.addAll(cursorToSongs(c));
		}
		
		if (c != null && !c.isClosed())
			c.close();
		return list;
	}
	
	/**
	 * Asks the provider for count(*) and returns 0 when no cursor or no row comes back.
	 */
	public static int getLocalSongCount(Context context){
		int c=0;
		String selectionArgs[] = {String.valueOf(localPlaylistName)};
		final String[] cols = new String[] {
				" count(*) "
            };
		Cursor cursor = context.getContentResolver().query(ProviderContract.PlaylistUris.playlistUri, cols,
				"playlist_name = ? ", selectionArgs, "_id");
		if(cursor!=null){
			if (cursor.moveToFirst()) {
                c = cursor.getInt(0);
            }
            cursor.close();
		}
		return c;
	}

	/**
	 * Uses a threshold of 2 matching rows.
	 */
	public static boolean isRecentlyAddedSong(Context mContext, int songid) {
		return checkRecentlyAdded(mContext, songid, 2);
	}

	// True when at least "limit" default-playlist rows of the logged-in user, written over a day ago, carry this ID in user_text.
	public static boolean checkRecentlyAdded(Context mContext, int songid, int limit) {
		if (!MyApplication.getInstance().isLogin)
			return false;
		int userId = UserApi.getUserId();
		if (userId <= 0) {
			return false;
		}

		String ids = "\"ID\":" + songid;
		String selectionArgs = "user_id = ? and playlist_name = ? and write_time <= ? and user_text like '%" + ids + "%'";

		String[] a = { String.valueOf(userId), String.valueOf(PlaylistDao.defaultPlaylistName),
				String.valueOf(System.currentTimeMillis() - (1000 * 60 * 60 * 24)) };
		Cursor c = mContext.getContentResolver().query(ProviderContract.PlaylistUris.playlistUri, null, selectionArgs, a, null);
		// Stays -1 when the query returns no cursor, which fails any positive limit.
		int count = -1;
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		if (count >= limit)
			return true;

		return false;
	}

	/**
	 * Uses a threshold of 2 matching rows.
	 */
	public static boolean isCollectedSong(Context mContext, int songid) {
		return checkCollected(mContext, songid, 2);
	}

	// True when at least "limit" collection rows of the logged-in user carry this ID in user_text.
	public static boolean checkCollected(Context mContext, int songid, int limit) {
		if (!MyApplication.getInstance().isLogin)
			return false;
		int userId = UserApi.getUserId();
		if (userId <= 0)
			return false;

		// For songid 42 the pattern is "ID":42, the form userToJson writes.
		String ids = "\"ID\":" + songid;
		String selectionArgs = "user_id = ? and playlist_name = ? and user_text like '%" + ids + "%'";

		String[] a = { String.valueOf(userId), String.valueOf(PlaylistDao.collectionPlaylistName) };
		Cursor c = mContext.getContentResolver().query(ProviderContract.PlaylistUris.playlistUri, null, selectionArgs, a, null);

		int count = -1;
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		if (count >= limit)
			return true;

		return false;
	}

	/**
	 * Uses a threshold of 2 matching downloads.
	 */
	public static boolean isDownloadedSong(Context mContext, int songid) {
		return checkDownloaded(mContext, songid, 2);
	}

	// True when at least "limit" downloads in state 12 of the logged-in user (or of no user) have this user id in their details.
	public static boolean checkDownloaded(Context mContext, int songid, int limit) {
		if (!MyApplication.getInstance().isLogin)
			return false;
		int userId = UserApi.getUserId();
		if (userId <= 0)
			return false;

		// For songid 7 the pattern is "user":{"id":7, and the trailing comma is part of the text
		// matched.
		String ids = "\"user\":{\"id\":" + songid + ",";
		String selectionArgs = "state = ? and (ext4 = ? or ext4 = ? ) and details like '%" + ids + "%'";
		// ext4 may equal the current user id or -1.
		String[] a = { String.valueOf(12), String.valueOf(userId), String.valueOf(-1) };

		Cursor c = mContext.getContentResolver().query(Downloads.CONTENT_URI, null, selectionArgs, a, null);

		int count = -1;
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		if (count >= limit)
			return true;

		return false;
	}
	
	/**
	 * Stores the id under the key bugSong plus the id; ids of 0 or below are ignored.
	 */
	public static void markBugSong(int bugSongId){
		if(bugSongId>0){
			AppCommonPref.getInstance().putInt("bugSong"+bugSongId, bugSongId);
		}
	}
	
	/**
	 * True only when the stored value equals the id. A missing key falls back to -1, and ids of 0
	 * or below always give false.
	 */
	public static boolean isBugSong(int bugSongId){
		int id = -1;
		if(bugSongId>0){
			return (id=AppCommonPref.getInstance().getInt("bugSong"+bugSongId, -1))==bugSongId;
		}
		return false;
	}
}
