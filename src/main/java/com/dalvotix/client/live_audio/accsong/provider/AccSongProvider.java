/*
 * Serves a SQLite database "acc_song.db" through a ContentProvider with three tables: downloads,
 * searches and lyrics. Each is reached by one of the public URIs, which the UriMatcher maps to
 * codes 1, 2 and 3. Every query, insert, update and delete switches on that code to pick a table,
 * and an unmatched URI gives null or -1. Inserts and updates on downloads first broadcast a change
 * URI that carries type, haveRead, key and state as query parameters, and then write to the
 * database. bulkInsert on downloads does not insert the given values; it moves every row with
 * state 1, 2 or 3 to state 4 inside one transaction.
 */
package com.dalvotix.client.live_audio.accsong.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaltatro.framework.component.log.Logger;

/**
 * 伴奏歌曲数据库
 */

public class AccSongProvider extends ContentProvider {
	/**
	 * All three URIs use the authority registered with the matcher below; insert appends the new
	 * row id to the matching URI.
	 */
	public static final Uri downloadsUri = Uri.parse("content://com_dalvotix_client_acc_song_download/downloads");
	public static final Uri searchsUri = Uri.parse("content://com_dalvotix_client_acc_song_download/searchs");
	public static final Uri lyricsUri = Uri.parse("content://com_dalvotix_client_acc_song_download/lyrics");

	//UriMatcher.NO_MATCH 为-1
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Codes 1, 2 and 3 are the case labels used by every switch in this provider.
		uriMatcher.addURI("com_dalvotix_client_acc_song_download", "downloads", 1);
		uriMatcher.addURI("com_dalvotix_client_acc_song_download", "searchs", 2);
		uriMatcher.addURI("com_dalvotix_client_acc_song_download", "lyrics", 3);
	}

	// 伴奏下載記錄表名
	private String downloadTable = "acc_song_download";

	// 伴奏搜索記錄表名
	private String searchTable = "acc_song_search";

	// 伴奏歌詞记录表名
	private String lyricTable = "acc_song_lyric";

	/**
	 * Created in onCreate; every operation opens its database through getReadableDatabase.
	 */
	private SQLiteOpenHelper dbHelper = null;

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// The values array is not read; only the URI decides what happens.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int count = uriMatcher.match(uri);

		// The state changes commit together: if an exception escapes before
		// setTransactionSuccessful, endTransaction rolls back every update made so far.
		db.beginTransaction();
		try {
			switch (count) {
				case 1: // 更新重启应用的数据
					String state = String.valueOf(1);
					String loading = String.valueOf(2);
					String showleng = String.valueOf(3);
					String selection = "state = ? or state = ? or state = ? ";
					String[] selectionArgs = new String[]{state, loading, showleng};
					// Each matched row is updated by its key, so a row with key "a" and state 2
					// ends with state 4, along with any other row sharing key "a".
					Cursor cursor = db.query(downloadTable, null, selection, selectionArgs, null, null, null, null);
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
						String recordWhere = "key = ? ";
						String[] strings = new String[1];
						strings[0] = String.valueOf(key);
						ContentValues value = new ContentValues();
						value.put("state", 4);
						int update = db.update(downloadTable, value, recordWhere, strings);
						Logger.debug(update+"");
						cursor.moveToNext();
					}
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					break;

				default:
					break;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Returns the matcher code, not a row count: 1 for the downloads URI, 2 or 3 for the
		// others, and -1 for an unknown URI.
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Stays -1 for an unmatched URI, which callers can tell apart from 0 rows deleted.
		int count = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		switch (uriMatcher.match(uri)) {
			case 1:
				count = db.delete(downloadTable, selection, selectionArgs);
				break;

			case 2:
				count = db.delete(searchTable, selection, selectionArgs);
				break;

			case 3:
				count = db.delete(lyricTable, selection, selectionArgs);
				break;

			default:
				break;
		}

		return count;
	}

	@Override
	@Nullable
	public String getType(Uri uri) {
		// No MIME types are reported for any URI.
		return null;
	}

	@Override
	@Nullable
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		switch (uriMatcher.match(uri)) {
			case 1:
				// "state" is unboxed into an int, so the values must contain it or the call
				// throws. A missing haveRead becomes 0, and a null or empty key becomes "".
				Long haveRead = values.getAsLong("haveRead");
				String key = values.getAsString("key");
				int state = values.getAsInteger("state");
				// Type 101 marks an insert, against 104 for an update. Observers are told before
				// the row is written.
				notifyUriChanged(uri, haveRead == null ? 0L : haveRead.longValue(), 101, TextUtils.isEmpty(key) ? "" : key, state);
				long add_id = db.insert(downloadTable, null, values);
				// SQLiteDatabase.insert returns -1 on failure, so a failed insert still gives back
				// a URI ending in -1.
				resultUri = ContentUris.withAppendedId(downloadsUri, add_id);
				break;

			case 2:
				long result_id = db.insert(searchTable, null, values);
				resultUri = ContentUris.withAppendedId(searchsUri, result_id);
				break;

			case 3:
				long lyric_id = db.insert(lyricTable, null, values);
				resultUri = ContentUris.withAppendedId(lyricsUri, lyric_id);
				break;

			default:
				break;
		}

		return resultUri;
	}

	@Override
	public boolean onCreate() {
		// The helper's onCreate is also called directly; the CREATE TABLE IF NOT EXISTS statements
		// make this repeat run harmless when the tables exist.
		dbHelper = new DatabaseHelper(getContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		dbHelper.onCreate(db);
		return true;
	}

	@Override
	@Nullable
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Stays null for an unmatched URI.
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		switch (uriMatcher.match(uri)) {
			case 1:
				cursor = db.query(downloadTable, projection, selection, selectionArgs, null, null, sortOrder);
				break;

			case 2:
				cursor = db.query(searchTable, projection, selection, selectionArgs, null, null, sortOrder);
				break;

			case 3:
				cursor = db.query(lyricTable, projection, selection, selectionArgs, null, null, sortOrder);
				break;

			default:
				break;
		}

		return cursor;
	}

	/**
	 * 通知数据变化
	 *
	 * @param uri
	 * @param haveRead 下载的进度
	 */
	private void notifyUriChanged(Uri uri, long haveRead, int type, String key, int state) {
		Context context = getContext();
		if (context == null) {
			return;
		}
		// Example: the downloads URI with type 104, haveRead 2048, key "k" and state 2 becomes
		// …/downloads?type=104&haveRead=2048&key=k&state=2. Observers can read the progress from
		// the URI alone, without querying.
		uri = uri.buildUpon().appendQueryParameter("type", String.valueOf(type)).appendQueryParameter("haveRead", String.valueOf(haveRead)).appendQueryParameter("key", key).appendQueryParameter("state", String.valueOf(state)).build();
		context.getContentResolver().notifyChange(uri, null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		switch (uriMatcher.match(uri)) {
			case 1:
				Long haveRead = values.getAsLong("haveRead");
				String key = values.getAsString("key");
				int state = values.getAsInteger("state");
				// The same notification as in insert, but with type 104 so observers can tell an
				// update from an insert.
				notifyUriChanged(uri, haveRead == null ? 0L : haveRead.longValue(), 104, TextUtils.isEmpty(key) ? "" : key, state);
				count = db.update(downloadTable, values, selection, selectionArgs);
				break;

			case 2:
				count = db.update(searchTable, values, selection, selectionArgs);
				break;

			case 3:
				count = db.update(lyricTable, values, selection, selectionArgs);
				break;

			default:
				break;
		}

		return count;
	}

	public class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, "acc_song.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase arg0) {
			arg0.execSQL(searchTableSql);
			arg0.execSQL(downloadTableSql);
			arg0.execSQL(lyricTableSql);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs one migrateStep per version in order: upgrading from 1 to 3 calls it for 2,
			// then for 3.
			int migrateTo = oldVersion + 1;
			while (migrateTo <= newVersion) {
				migrateStep(db, migrateTo);
				migrateTo++;
			}
		}

		private void migrateStep(SQLiteDatabase db, int newVersion) {
		}

		/**
		 * Inner (non-static) class, so these statements can use the outer provider's table names;
		 * they are built when the helper is constructed.
		 */
		private String downloadTableSql = "CREATE TABLE IF NOT EXISTS " + downloadTable + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "key TEXT," + "filePath TEXT," + "fileName TEXT," + "fileSize INTEGER," + "haveRead INTEGER," + "mimeType TEXT," + "state INTEGER," + "classid INTEGER," + "url TEXT," + "add_date LONG," + "modified_date LONG," + "ext1 TEXT," + "ext2 TEXT," + "ext3 TEXT," + "ext4 TEXT," + "ext5 TEXT" + ");";

		private String searchTableSql = "CREATE TABLE IF NOT EXISTS " + searchTable + "(search_id INTEGER PRIMARY KEY AUTOINCREMENT,search_modified_date LONG,search_value TEXT);";

		private String lyricTableSql = "CREATE TABLE IF NOT EXISTS " + lyricTable + "(lyric_id INTEGER PRIMARY KEY AUTOINCREMENT,lyric_modified_date LONG,lyric_fmt TEXT,lyric_key TEXT,lyric_filePath TEXT,lyric_content TEXT);";
	}
}
