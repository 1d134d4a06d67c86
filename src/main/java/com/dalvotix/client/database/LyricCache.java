/*
 * Caches lyrics as rows keyed by song hash, read and written through the content provider at
 * SingCacheProvider.lyricUri. Writes try an update matching song_hash first and insert only when
 * no row changed. toValues names the columns that getLyric reads back, so the column names must
 * stay the same in both. The methods are static and keep no state.
 */
package com.dalvotix.client.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalvotix.client.model.LyricBean;

public class LyricCache {

	public LyricCache(){
	}

	
	/*
	 * 缓存歌词
	 */
	public static void saveLyric(Context context,LyricBean lyricBean){
		// Update first, then insert only if the provider reports no changed rows, so saving a hash
		// that is already cached overwrites its row instead of adding another.
		ContentValues values = toValues(lyricBean);
		String where = "song_hash = ? ";
		String[] whereValue = new String[]{lyricBean.getSongHash()};
		if(context.getContentResolver().update(SingCacheProvider.lyricUri, values, where, whereValue)<=0){
		    context.getContentResolver().insert(SingCacheProvider.lyricUri, values);
		}
	}

	/**
	 * Changes only the delay column; there is no insert, so nothing is stored when no row exists
	 * yet for songHash.
	 */
	public static void updateDelay(Context context,float delay,String songHash){
		String where = "song_hash = ? ";
		String[] whereValue = new String[]{songHash};
		ContentValues values = new ContentValues();
		values.put("delay", delay);
		context.getContentResolver().update(SingCacheProvider.lyricUri, values, where, whereValue);
	}
	
     /**
      *  清空歌词缓存
      * @return　成功清空的个数
      */
     public static int clearLyrics(Context context){
    	 // A null selection deletes every lyric row; the result is the count the provider reports.
    	 return context.getContentResolver().delete(SingCacheProvider.lyricUri, null, null);
     }

	/**
	 * 读取本地缓存的歌词
	 */
	public static LyricBean getLyric(Context context,String songHash){
		LyricBean lyricBean = null;
		String where = "song_hash = ? ";
		String[] whereValue = new String[]{songHash};
		Cursor cursor = context.getContentResolver().query(SingCacheProvider.lyricUri, null, where, whereValue, null);
		// Only the first matching row is used; a null cursor or no match leaves the result null.
		if(cursor !=null&&cursor.moveToNext()){
	    	String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
	    	long delay = cursor.getLong(cursor.getColumnIndexOrThrow("delay"));
	    	long duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
	    	String filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
	    	String songHash_ = cursor.getString(cursor.getColumnIndexOrThrow("song_hash"));
	    	lyricBean = new LyricBean();
	    	lyricBean.setSongHash(songHash_);
	    	lyricBean.setFilePath(filePath);
	    	lyricBean.setDuration(duration);
	    	lyricBean.setDelay(delay);
    		lyricBean.setConTent(content);
		}
		// The cursor is closed whether or not a row was found.
		if(cursor!=null&&!cursor.isClosed()){
			cursor.close();
		}
		return lyricBean;
	}
	
	/**
	 * 更新歌词的content,filePath
	 * @param lyricBean
	 * @return 受影响的行数,成功标识
	 */
	public static long updateLyric(Context context,String songHash,LyricBean lyricBean){
		String where = "song_hash = ? ";
		String[] whereValue = new String[]{songHash};
		// song_hash is taken from lyricBean, not from the songHash argument, so a matched row can
		// be moved to a new hash.
		ContentValues values = toValues(lyricBean);
		// Dropping delay and duration keeps a delay set through updateDelay and the stored
		// duration; only content, file_path and song_hash are written.
		if(values.containsKey("delay")){
			values.remove("delay");
		}
		if(values.containsKey("duration")){
			values.remove("duration");
		}
		// No insert follows, so the result is 0 when no row matches songHash.
		return context.getContentResolver().update(SingCacheProvider.lyricUri, values, where, whereValue);
	}
	
	/**
	 * 将{@link LyricBean}转换成{@link ContentValues}
	 */
	private static ContentValues toValues(LyricBean lyricBean){
		ContentValues values = new ContentValues();
		values.put("content", lyricBean.getConTent());
		values.put("delay", lyricBean.getDelay());
		values.put("duration", lyricBean.getDuration());
		values.put("file_path", lyricBean.getFilePath());
		values.put("song_hash", lyricBean.getSongHash());
		return values;
	}
}
