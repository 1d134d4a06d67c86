/*
 * Caches Song records through the content provider at SingCacheProvider.songUri, with each row
 * found by the pair of _id and type. saveSong flattens a Song into columns, with its user turned
 * into JSON by PlaylistDao.userToJson, and upserts the row. getSong reads the same columns back
 * and rebuilds the Song, parsing user_text with SongParser. Column names are shared between
 * saveSong and getSong, so renaming one side breaks the other. The other methods touch only
 * duration or check and remove rows.
 */
package com.dalvotix.client.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.player.PlaylistDao;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.parser.SongParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SongCache{
	
    /**
     * Returns -1 when context is null or the user cannot be turned into non-empty JSON. When a row
     * matched, it returns the number of updated rows. Otherwise it returns the id parsed from the
     * Uri of the inserted row, or 0 when the insert returned null.
     */
    public static long saveSong(Song song,Context context){
		if(context==null){
			return -1;
		}
    	
		ContentValues values = new ContentValues();
		values.put("_id", song.getId());
		values.put("statue", song.getStatus());
		values.put("fileName", song.getFileName());
		values.put("lrc", song.getLyrics());
		values.put("type",song.getType());
		values.put("name",song.getName());
		values.put("rq", song.getRq());
		values.put("id_download",song.isDownload());
		values.put("singer",song.getSinger());
		values.put("write",song.getWrite());
		values.put("compose",song.getCompose());
		values.put("arranger",song.getArranger());
		values.put("mixdown",song.getMixdown());
		values.put("oriSinger",song.getOriSinger());
		values.put("totalRecord",song.getTotalRecord());
		values.put("Afflatus",song.getAfflatus());
		values.put("Love",song.getLove());
		values.put("TotalScore",song.getTotalScore());
		values.put("creatTime",song.getCreatTime());
		values.put("song_score", song.getScores());
		values.put("support_number", song.getSC());
		values.put("fromName", song.getFromName());
		values.put("support_card", song.getSCSR());
		// Duration is written only when positive, so a save with duration 0 keeps a duration
		// stored earlier, for example by updateDuration.
		if(song.getDuration()>0){
			values.put("duration",song.getDuration());
		}
		values.put("hash", song.getHash());
		values.put("filePath", song.getFilePath());
		values.put("fileSize", song.getFileSize());
		values.put("dynamicWords", song.getDynamicWords());
		values.put("style", song.getStyle());
		values.put("musicType", song.getMusicType());
		values.put("musicImg", song.getSongImg());
		// Stamped with the current time on every save, both for updates and for inserts.
		values.put("write_time", System.currentTimeMillis());
		values.put("ext2", song.getPoster());
		values.put("ext3", song.getWord());
		// ext4 and ext5 are cleared on every save; getSong reads ext5 back as the comment count.
		values.put("ext4", "");
		values.put("ext5", "");
		try {
			// A song whose user gives empty JSON is not cached at all. getSong returns null for
			// rows without user_text, so the two keep every usable row paired with user data.
			String userText = PlaylistDao.userToJson(song.getUser());
			if (TextUtils.isEmpty(userText)) {
				return -1;
			}else{
				values.put("user_text", userText);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		long result = 0L;
		String where = "_id = ? and type= ? ";
		String[] whereValue = new String[]{String.valueOf(song.getId()),song.getType()};
		// Update on the (_id, type) pair first; insert only if nothing matched.
		result = context.getContentResolver().update(SingCacheProvider.songUri, values , where, whereValue);
		if(result<=0){
			Uri urlResult = context.getContentResolver().insert(SingCacheProvider.songUri, values);
			if(urlResult!=null){
				// parseId reads the last path segment of the returned Uri as a long.
				result = ContentUris.parseId(urlResult);
			}
		}
		return result;
	}

	/**
	 * Durations of zero or less are ignored. When no row exists, the insert holds only _id, type
	 * and duration. Such a row has no user_text, so getSong returns null for it until saveSong
	 * fills it in.
	 */
	public static void updateDuration(Context context,int id,String type,int duration){
		if(duration<=0){
			return;
		}
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("type", type);
		values.put("duration", duration);
		String where = "_id = ? and type= ? ";
		String[] whereValue = new String[]{String.valueOf(id),type} ;
		int result = context.getContentResolver().update(SingCacheProvider.songUri, values , where, whereValue);
		if(result<=0){
			context.getContentResolver().insert(SingCacheProvider.songUri, values);
		}
	}

	/**
	 * Returns 0 when the cursor is null or no row matches; only the first match is read.
	 */
	public static long getDuration(Context context,int id,String type){
		String where = "_id = ? and type= ? ";
		String[] whereValue = new String[]{String.valueOf(id),type} ;
		Cursor cursor = context.getContentResolver().query(SingCacheProvider.songUri, null, where, whereValue, null);
		long duration = 0;
		if(cursor!=null&&cursor.moveToNext()){
			duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
		}
		if(cursor!=null&&!cursor.isClosed()){
			cursor.close();
		}
		return duration;
	}

	/**
	 * String.valueOf turns a null type into the text "null". The cursor is closed on both the
	 * found and not-found paths.
	 */
	public static boolean hasSong(Context context,int id,String type){
		String where = "_id = ? and type = ?";
		String[] whereValue = new String[]{String.valueOf(id), String.valueOf(type)};
		Cursor cursor = context.getContentResolver().query(SingCacheProvider.songUri, null, where, whereValue, null);
		if(cursor!=null&&cursor.getCount()>0){
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
			return true;
		}
		if(cursor!=null&&!cursor.isClosed()){
			cursor.close();
		}
		return false;
	}

	/**
	 * 从个人曲库获取Song
	 * @param songHash 歌曲的id
	 * @return Song 未找到会返回null
	 */
	public static Song getSong(Context context , String type ,String songHash){
		try {
			String where = "_id = ? and type = ?";
			String[] whereValue = new String[]{String.valueOf(songHash), String.valueOf(type)};
			Cursor cursor = context.getContentResolver().query(SingCacheProvider.songUri, null, where, whereValue, null);
			try {
				Song song;
				// Only the first matching row is turned into a Song.
				if(cursor!=null&&cursor.moveToNext()){
					song = new Song();
				}else{
					return null;
				}
				try {
					String userText = cursor.getString(cursor.getColumnIndexOrThrow("user_text"));
					if (TextUtils.isEmpty(userText)) {
						return null;
					}
					song.setUser(SongParser.parseUser(new JSONObject(userText)));
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
				int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				int statue = cursor.getInt(cursor.getColumnIndexOrThrow("statue"));
				String fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
				String lyrics = cursor.getString(cursor.getColumnIndexOrThrow("lrc"));
				String type2 = cursor.getString(cursor.getColumnIndexOrThrow("type"));
				String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				long rq = cursor.getLong(cursor.getColumnIndexOrThrow("rq"));
				int download = cursor.getInt(cursor.getColumnIndexOrThrow("id_download"));
				String singer = cursor.getString(cursor.getColumnIndexOrThrow("singer"));
				String write = cursor.getString(cursor.getColumnIndexOrThrow("write"));
				String compose = cursor.getString(cursor.getColumnIndexOrThrow("compose"));
				String arranger = cursor.getString(cursor.getColumnIndexOrThrow("arranger"));
				String mixdown = cursor.getString(cursor.getColumnIndexOrThrow("mixdown"));
				String oriSinger = cursor.getString(cursor.getColumnIndexOrThrow("oriSinger"));
				int totalRecord = cursor.getInt(cursor.getColumnIndexOrThrow("totalRecord"));
				int love = cursor.getInt(cursor.getColumnIndexOrThrow("Love"));
				int totalScore = cursor.getInt(cursor.getColumnIndexOrThrow("TotalScore"));
				String afflatus = cursor.getString(cursor.getColumnIndexOrThrow("Afflatus"));
				String creatTime = cursor.getString(cursor.getColumnIndexOrThrow("creatTime"));
				String fromName = cursor.getString(cursor.getColumnIndexOrThrow("fromName"));
				int song_score = cursor.getInt(cursor.getColumnIndexOrThrow("song_score"));
				long support_number = cursor.getLong(cursor.getColumnIndexOrThrow("support_number"));
				long support_card = cursor.getLong(cursor.getColumnIndexOrThrow("support_card"));
				long duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
				String hash = cursor.getString(cursor.getColumnIndexOrThrow("hash"));
				String filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
				long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("fileSize"));
				String dyWords = cursor.getString(cursor.getColumnIndexOrThrow("dynamicWords"));
				String style = cursor.getString(cursor.getColumnIndexOrThrow("style"));
				String poster = cursor.getString(cursor.getColumnIndexOrThrow("ext2"));
				String word = cursor.getString(cursor.getColumnIndexOrThrow("ext3"));
				// ext5 is read with getInt and widened to long for the comment count.
				long comments = cursor.getInt(cursor.getColumnIndexOrThrow("ext5"));

				song.setPoster(poster);
				song.setWord(word);
				song.setId(id);
				song.setScore(song_score);
				song.setStatus(statue);
				song.setFileName(fileName);
				song.setLyrics(lyrics);
				song.setType(type2);
				song.setName(name);
				song.setRq(rq);
				song.setDownload(download);
				song.setSinger(singer);
				song.setWrite(write);
				song.setCompose(compose);
				song.setArranger(arranger);
				song.setMixdown(mixdown);
				song.setOriSinger(oriSinger);
				song.setTotalRecord(totalRecord);
				song.setLove(love);
				song.setTotalScore(totalScore);
				song.setAfflatus(afflatus);
				song.setCreatTime(creatTime);
				song.setFromName(fromName);
				song.setSC(support_number);
				song.setSCSR(support_card);
				song.setHash(hash);
				song.setDuration(duration);
				song.setFilePath(filePath);
				song.setFileSize(fileSize);
				song.setComments(comments);
				song.setDynamicWords(dyWords);
				song.setStyle(style);
				song.setMusicType(cursor.getInt(cursor.getColumnIndexOrThrow("musicType")));
				song.setSongImg(cursor.getString(cursor.getColumnIndexOrThrow("musicImg")));
				// Closing here makes the isClosed check in finally skip a second close; finally
				// still closes the cursor on the early null returns.
				cursor.close();
				return song;
			} finally {
				if(cursor!=null&&!cursor.isClosed()){
					cursor.close();
				}
			}
		}catch (Exception e){
		}
		return null;
	}

	/**
	 *
	 * @param id 歌曲的id
	 * @param type 类型
	 */
	public static void deleteSong(Context context,String type,int id){
		String where = "_id = ? AND type = ?";
		String[] whereValue =  new String[]{String.valueOf(id), String.valueOf(type)};
		context.getContentResolver().delete(SingCacheProvider.songUri, where, whereValue);
	}
	/**
	 * 删除所有歌曲缓存
	 */
	public static void clearSongs(Context context){
		// A null context is ignored, with no error.
		if(context==null){
			return;
		}
		// A null selection removes every cached song row.
		context.getContentResolver().delete(SingCacheProvider.songUri, null, null);
	}

}
