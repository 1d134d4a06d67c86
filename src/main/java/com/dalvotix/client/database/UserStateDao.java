/*
 * Keeps locally saved login accounts (username, password and a save-password flag) in one SQLite
 * table, looked up by username. The constructor creates the table if it is absent, through
 * UserCacheDbHelper. Each public method then opens its own handle with getDatabase, runs one query
 * or write, and closes the handle before returning, so no connection is held between calls. All
 * public methods are synchronized on the DAO instance, so open/close pairs made through one object
 * never overlap. The savepwd flag is stored as the text of String.valueOf(boolean) and read back
 * with Boolean.parseBoolean.
 */
package com.dalvotix.client.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.login.UserStateInfo;

import java.util.ArrayList;

public class UserStateDao {

	private String tableName = "client_userstateinfo";
	private UserCacheDbHelper dbHelper;
	private Context context;

	public UserStateDao(Context context) {
		this.context = context;
		dbHelper = new UserCacheDbHelper(this.context,
				"client_5sing_5", tableName);
		SQLiteDatabase db = this.getDatabase();
		// If the helper yields no database, table creation is skipped and later calls still go
		// through getDatabase.
		if (db == null)
			return;
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ tableName
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,username VARCHAR,password VARCHAR,savepwd VARCHAR);");
		db.close();
	}

	/**
	 * The handle is used for inserts, updates and deletes as well as reads; SQLiteOpenHelper
	 * normally returns a writable database here.
	 */
	private SQLiteDatabase getDatabase() {
		return dbHelper.getReadableDatabase();
	}

	/**
	 * 插入或更新用户信息
	 * 
	 * @param userStateInfo
	 */
	public synchronized boolean saveUser(UserStateInfo userStateInfo) {
		// The return value reports what happened. It is true when a row with this username already
		// existed and was updated. It is false when a new row was inserted, when the input was
		// null, or when an exception was caught.
		SQLiteDatabase db = getDatabase();

		if (userStateInfo == null) {
			db.close();
			return false;
		}
		boolean flag = false;
		try {
			/** 存 */
			ContentValues contentValues = new ContentValues();
			contentValues.put("username", userStateInfo.getUsername());
			contentValues.put("password", userStateInfo.getPwd());
			contentValues.put("savepwd",
					String.valueOf(userStateInfo.isSavePwd()));
			// This username lookup decides between insert and update, so the table keeps at most
			// one row per username written here. If duplicate rows exist, the update at 72
			// rewrites all of them.
			Cursor cursor = db.query(tableName, null, "username=?",
					new String[] { userStateInfo.getUsername() }, null, null,
					null);

			/** 先查 */
			if (cursor != null && cursor.getCount() > 0) {
				flag = true;
				KGLog.d("info", "存在_______________________________");
			}
			cursor.close();

			// For example, saving the same new account twice inserts on the first call and returns
			// false, then updates on the second call and returns true.
			if (!flag) {
				db.insert(tableName, null, contentValues);
				KGLog.d("info", "添加" + userStateInfo.getUsername());
			} else {
				db.update(
						tableName,
						contentValues,
						"username=?",
						new String[] { userStateInfo.getUsername() });
				KGLog.d("info", "更新" + userStateInfo.getUsername());
			}
			return flag;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

		return flag;
	}

	/**
	 * Deletes every row with this username. It returns true only if at least one row was removed;
	 * a missing user or a caught exception gives false.
	 */
	public synchronized boolean deleteUser(String username) {
		SQLiteDatabase db = getDatabase();
		KGLog.d("info", "开始删除");
		try {
			int result = db.delete(tableName, "username=?",
					new String[] { username });
			if (result > 0) {
				KGLog.d("info", "删除成功");
				return true;
			} else
				KGLog.d("info", "删除失败");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return false;
	}

	/**
	 * Maps every row, in the order the query returns them (no ORDER BY), to a UserStateInfo. An
	 * empty table gives an empty list.
	 */
	public synchronized ArrayList<UserStateInfo> getAllUsers() {
		SQLiteDatabase db = getDatabase();
		ArrayList<UserStateInfo> arr = new ArrayList<UserStateInfo>();
		Cursor cursor = db.query(tableName, null, null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst())// moveToFirst指查询记录的第一条
		{

			// After moveToNext passes the last row, the position equals the count, so this loop
			// visits rows 0 through count−1. With 3 rows it stops when the position reaches 3.
			while (cursor.getPosition() != cursor.getCount()) // 判断是否是最后一条记录
			{
				UserStateInfo userInfo = new UserStateInfo();
				userInfo.setUsername(cursor.getString(cursor
						.getColumnIndex("username")));
				userInfo.setPwd(cursor.getString(cursor
						.getColumnIndex("password")));
				userInfo.setSavePwd(Boolean.parseBoolean(cursor.getString(cursor
						.getColumnIndex("savepwd"))));
				arr.add(userInfo);
				cursor.moveToNext();
			}

		}
		cursor.close();
		db.close();
		return arr;
	}

	/**
	 * Returns the first row for the username, or null when the username is null, no row matches,
	 * or the query fails.
	 */
	public synchronized UserStateInfo queryUser(String username) {
		SQLiteDatabase db = getDatabase();
		UserStateInfo userInfo = null;

		if (username == null) {
			db.close();
			return null;
		}
		try {
			Cursor cursor = db.query(tableName, null, "username=?",
					new String[] { username }, null, null, null);
			// moveToFirst is what rejects an empty result; the count test on its own passes even
			// for zero rows.
			if (cursor != null && cursor.getCount() >= 0 && cursor.moveToFirst() ) {
				userInfo = new UserStateInfo();
				userInfo.setUsername(cursor.getString(cursor
						.getColumnIndex("username")));
				userInfo.setPwd(cursor.getString(cursor
						.getColumnIndex("password")));
				userInfo.setSavePwd(Boolean.parseBoolean(cursor.getString(cursor
						.getColumnIndex("savepwd"))));
				KGLog.d("info", "查询" + userInfo.getUsername());
			}
			
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error error) {
		} finally {
			db.close();
		}
		return userInfo;
	}

}
