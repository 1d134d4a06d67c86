/*
 * Manages the user's collected songs through one shared, lazily created instance. The songs live
 * in KGDBMusicOperation's local table named by COLLECTION_NAME. Read, bulk replace and clear calls
 * go straight to that table. Collecting or cancelling first changes the table and then calls
 * syncCollectionToServer, which uploads the kind "1" and kind "2" lists; on a successful reply it
 * clears cached song states and stores the server time for the current user. Collect paths also
 * feed EventReporter, ActionLogger, UflRecorder and UmsReporter, while cancel paths report only to
 * UmsReporter. Songs are matched for removal and lookup by NetPlayControler.getCacheKey.
 */
package com.dalvotix.client.play;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.android.player.KGDBMusicOperation;
import com.zaltatro.android.player.NetPlayControler;
import com.dalvotix.client.ActionLogger;
import com.dalvotix.client.EventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.api.SongCollectionApi;
import com.dalvotix.client.prefs.PreferenceHelper;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.ums.UmsReporter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏歌曲管理类
 */
public class CollectionManager {
	/**
	 * Created on the first getInstance call and then reused. The private constructor means
	 * getInstance is the only place in this class that builds it.
	 */
	private static CollectionManager instance;

	private CollectionManager() {
	}

	public static CollectionManager getInstance() {
		if (instance == null) {
			instance = new CollectionManager();
		}
		return instance;
	}

	/**
	 * 获取全部收藏歌曲
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<Song> getAllSongs(Context context) {
		return KGDBMusicOperation.getSongToDB(context,
				KGDBMusicOperation.COLLECTION_NAME);
	}

	/**
	 * 获取收藏类型为1的歌曲
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<Song> getFirstKindSongs(Context context) {
		// The kind "1" list, which syncCollectionToServer sends as the first song list of the
		// upload.
		return KGDBMusicOperation.getCollectionSongs(context,
				"1");
	}

	/**
	 * 获取收藏类型为2的歌曲
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<Song> getSecondKindSongs(Context context) {
		// The kind "2" list, which syncCollectionToServer sends as the second song list of the
		// upload.
		return KGDBMusicOperation.getCollectionSongs(context,
				"2");
	}

	/**
	 * 获取收藏总数
	 * 
	 * @param context
	 * @return
	 */
	public int getCollectionCount(Context context) {
		return KGDBMusicOperation.getCollectionCount(context);
	}

	/**
	 * 获取已收藏总数
	 *
	 * @param context
	 * @return
	 */
	public int getCollectedCount(Context context) {
		return KGDBMusicOperation.getCollectedCount(context);
	}

	/**
	 * 替换全部收藏歌曲
	 * 
	 * @param songs
	 * @return
	 */
	public boolean replaceAllSongs(ArrayList<Song> songs) {
		// Replaces the whole collection table with the given songs. It uses the application
		// context, so callers need no Context of their own.
		return KGDBMusicOperation.resetSongToDB(MyApplication.getContext(),
				KGDBMusicOperation.COLLECTION_NAME, songs);
	}

	/**
	 * 清空本地所有歌曲
	 */
	public void clearAllSongs() {
		KGDBMusicOperation.clearCollectionSong(MyApplication.getContext(),
				KGDBMusicOperation.COLLECTION_NAME);
	}

	/**
	 * 清除所有歌曲缓存状态
	 * 
	 * @return
	 */
	public boolean clearSongStates() {
		// Called after the server accepts an upload in syncCollectionToServer. The result tells
		// whether the table update went through.
		return KGDBMusicOperation.clearSongStateToDB(
				MyApplication.getContext(),
				KGDBMusicOperation.COLLECTION_NAME);
	}

	/**
	 * 收藏单首歌曲
	 * 
	 * @param song
	 * @param context
	 * @return
	 */
	public boolean collectSong(Song song, Context context) {
		// Reporting and logging run before the database insert, so they happen even when the
		// insert itself fails.
		EventReporter.onCollect();
		ActionLogger.logAction("歌曲", String.valueOf(song.getId()),
				ActionLogger.getSongInfo(song));
		UflRecorder.addRecord(context, song, "collection");
		// Row result of the insert. collectSong returns true only when this is above zero, so 0 or
		// a negative value gives false.
		long result = KGDBMusicOperation.collectOneSong(context, song,
				KGDBMusicOperation.COLLECTION_NAME);
		UmsReporter.getInstance().reportEventFlagCount(MyApplication.getContext(),
				String.valueOf(song.getId()), song.getType(), true, song.getSource());
		// Sync runs after the local insert, so the uploaded lists already include this song. Its
		// reply arrives through a listener and has no effect on the return value.
		syncCollectionToServer();
		return result > 0;
	}

	private void syncCollectionToServer() {
		ArrayList<Song> collectionSongs = CollectionManager.getInstance()
				.getFirstKindSongs(MyApplication.getContext());
		ArrayList<Song> collectedSongs = CollectionManager.getInstance()
				.getSecondKindSongs(MyApplication.getContext());
		// No request is sent when both kind lists are empty, so an empty collection leaves the
		// stored time unchanged.
		if (collectionSongs.size() != 0 || collectedSongs.size() != 0) {
			try {
				SongCollectionApi.getInstance().uploadLocalMusicbox(new JsonResponseListener() {

					@Override
					public void onResponseJson(JSONObject response, int requestId) {
						if (ResponseParser.getInstance().parse(response).isSuccess()) {
							// Cached song states are cleared only after the server reports
							// success. An error reply leaves them as they were.
							CollectionManager.getInstance().clearSongStates();
							JSONObject data = response.optJSONObject("data");
							// The server time is stored under "last_collection_time" followed by
							// the user id, so each account keeps its own value. An empty time
							// keeps the earlier value.
							String sTime = data.optString("time");
							if (!TextUtils.isEmpty(sTime)) {
								PreferenceHelper.putString(MyApplication.getContext(), "last_collection_time" + UserApi.getUserId(), sTime);
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error, int requestId) {

					}
				}, collectionSongs, collectedSongs, 0, "MyApplication");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 收藏多个歌曲
	 * 
	 * @param songs
	 * @param context
	 * @return
	 */
	public int collectSongs(ArrayList<Song> songs, Context context) {
		// The returned count comes unchanged from collectSongsToDB. Sync here runs right after the
		// write, before the event and log calls.
		int result = KGDBMusicOperation.collectSongsToDB(context, songs,
				KGDBMusicOperation.COLLECTION_NAME);
		syncCollectionToServer();
		EventReporter.onCollect();
		for (Song song : songs) {
			ActionLogger.logAction("歌曲", String.valueOf(song.getId()),
					ActionLogger.getSongInfo(song));
		}
		UmsReporter.getInstance().reportSongs(context, songs, true);
		// Only the first five songs get a UflRecorder record. With 8 songs, indexes 0 to 4 are
		// recorded; with 3 songs, all three are.
		for (int i = 0; i < (songs.size() > 5 ? 5 : songs.size()); i++) {
			Song song = songs.get(i);
			UflRecorder.addRecord(context, song, "collection");
		}
		return result;
	}

	/**
	 * 将单首歌曲取消收藏
	 * 
	 * @param song
	 * @param context
	 * @return
	 */
	public boolean cancelCollectSong(Song song, Context context) {
		// Deletion is keyed by getCacheKey, the same key isSongCollected passes to the lookup, so
		// both use one identity for a song.
		boolean result = KGDBMusicOperation.cancleCollectionSong(context,
				NetPlayControler.getCacheKey(song),
				KGDBMusicOperation.COLLECTION_NAME);
		syncCollectionToServer();
		UmsReporter.getInstance().reportEventFlagCount(MyApplication.getContext(),
				String.valueOf(song.getId()), song.getType(), false, song.getSource());
		return result;
	}

	/**
	 * 将多个歌曲取消收藏
	 * 
	 * @param songs
	 * @param context
	 * @return
	 */
	public boolean cancelCollectSongs(ArrayList<Song> songs, Context context) {
		// Each song is removed separately and each single result is discarded. The method returns
		// true once the loop finishes.
		for (int i = 0; i < songs.size(); i++) {
			KGDBMusicOperation.cancleCollectionSong(context,
					NetPlayControler.getCacheKey(songs.get(i)),
					KGDBMusicOperation.COLLECTION_NAME);
		}
		// One sync after all removals rather than one per song.
		syncCollectionToServer();
		for (int i = 0; i < songs.size(); i++) {
			Song song = songs.get(i);
			UmsReporter.getInstance().reportEventFlagCount(MyApplication.getContext(),
					String.valueOf(song.getId()), song.getType(), false,
					song.getSource());
		}
		return true;
	}

	public boolean isSongCollected(Song song, Context context) {
		String key = NetPlayControler.getCacheKey(song);
		return isCollectedByKey(key, context);
	}

	/**
	 * Checks the collection table directly by cache key. Useful when only the key is at hand, not
	 * a Song.
	 */
	public boolean isCollectedByKey(String key, Context context) {
		return KGDBMusicOperation.checkSongToDB(context, key,
				KGDBMusicOperation.COLLECTION_NAME);
	}
}
