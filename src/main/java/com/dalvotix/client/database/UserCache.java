/*
 * Caches User profiles in a local SQLite table opened through UserCacheDbHelper in the database
 * "client_5sing_5". The constructor chooses a table per logged-in user for two known base names
 * and creates the table if it is missing. saveUser upserts by the id column and getUser reads one
 * row back into a User. Flags are stored as the text "true" or "false" in ext columns and parsed
 * back in getUser. The methods fetch the database from the helper as they run and do not keep it
 * open between calls.
 */
package com.dalvotix.client.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.umeng.analytics.MobclickAgent;

public class UserCache {
	/**
	 * Always replaced in the constructor by the resolved name, which the helper, saveUser and
	 * getUser all use.
	 */
	public String tableName = "client_fridends";
	private Context context;
	private UserCacheDbHelper dbHelper;

	public UserCache(Context context , String table_name) {
		// Example: if UserApi.getUserId() returns 123, "client_fridends" becomes
		// "client_fridends_123". An id of 0 or less leaves the name as given, so every logged-out
		// session shares the bare table. Other table names are used unchanged, and a null
		// table_name throws on equals.
		String userId = "";
		int id = UserApi.getUserId();
		if (id > 0) {
			userId = "_" + id;
		}
		if (table_name.equals("client_fridends")) {
			table_name += userId;
		}else if (table_name.equals("client_musicbox")) {
			table_name += userId;
		}
		this.context = context;
		this.tableName = table_name;
		dbHelper = new UserCacheDbHelper(this.context , "client_5sing_5" , tableName);

		SQLiteDatabase db = getDatabase();
		// If no database is returned, the table is not created here.
		if (db == null) {
			return;
		}
		// The id column is VARCHAR, so lookups by id compare text. key_id is only a row key and is
		// never read by this class.
		String sql = 
				"CREATE TABLE IF NOT EXISTS " +  tableName + " (" +
						"key_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"id VARCHAR," +
						"name VARCHAR," +
						"photo VARCHAR," +
						"rq LONG," +
						"totalFans LONG," +
						"totalFriend LONG," +
						"bigV INTEGER," +
						"isXt INTEGER," +
						"whiteList INTEGER," +
						"Memo VARCHAR," +
						"backgroundImage VARCHAR," +
						"columnName_dy LONG," +
						"ext1 VARCHAR," +
						"ext2 VARCHAR," +
						"ext3 VARCHAR," +
						"tyc LONG," +
						"tfc LONG," +
						"ext4 VARCHAR," +
						"ext5 VARCHAR," +
						"ext6 VARCHAR," +
						"ext7 VARCHAR," +
						"ext8 VARCHAR," +
						"ext9 VARCHAR," +
						"ext10 VARCHAR," +
						"tbz LONG," +
						"vi LONG," + 
						"song_id VARCHAR," + 
						"comment_id VARCHAR," + 
						"vg INTEGER," + 
						"vip INTEGER," + 
						"vvip INTEGER," + 
						"rc INTEGER," + 
						"mc INTEGER," + 
						"au INTEGER," + 
						"sr INTEGER," + 
						"sg INTEGER," + 
						"sx INTEGER," + 
						"c VARCHAR" + 
						//城市
						");";
		// IF NOT EXISTS leaves an existing table untouched, so columns added to this statement
		// later never reach a table that was already created.
		db.execSQL(sql);
		KGLog.d("lc","用户缓存："+sql);
		db.close();
	}

	/**
	 * 获取数据库
	 * @return  SQLiteDatabase
	 */
	private SQLiteDatabase getDatabase() {
		return dbHelper.getReadableDatabase();
	}


	/**
	 * Returns false for a null user or on any exception, which is also reported through
	 * MobclickAgent. Otherwise it returns true, even when the insert returns -1, which is only
	 * logged. The method is synchronized on this instance.
	 */
	public synchronized boolean saveUser(User user) {
		if (user == null)
			return false;
		try {
			ContentValues values = new ContentValues();
			values.put("id", String.valueOf(user.getId()));
			values.put("name", user.getName());
			values.put("photo" , user.getPhoto());
			values.put("rq" , user.getRq());
			values.put("totalFans" , user.getTotalFans());
			values.put("totalFriend" , user.getTotalFriend());
			values.put("bigV", user.getBigv());
			values.put("isXt", user.getIsXt());
			values.put("whiteList", user.getWhiteList());
			// An empty or null memo is stored as "" rather than null.
			values.put("Memo" , TextUtils.isEmpty(user.getMemo()) ? "" : user.getMemo());
			String where = "id=?";
			String[] whereValue = new String[]{String.valueOf(user.getId())};
			// backgroundImage is written only when it is non-empty, so an update keeps the image
			// already stored.
			if(user.getBackgroundImage() != null && user.getBackgroundImage().length() > 0){
				values.put("backgroundImage" , user.getBackgroundImage());

			}
			values.put("ext2", user.getCC());

			SQLiteDatabase db = getDatabase();
			values.put("columnName_dy", user.getDyue());
			values.put("tyc", user.getTYC());
			values.put("tfc", user.getTFC());
			values.put("tbz", user.getTBZ());
			values.put("vi", user.getVT());
			// Flags are stored as text through string concatenation, "true" or "false", which
			// getUser compares against.
			values.put("ext3", user.isDj() + "");
			values.put("vg", user.getVG());
			values.put("vip", user.getVIP());
			values.put("vvip", user.getVVIP());
			values.put("rc", user.getRC());
			values.put("mc", user.getMC());
			values.put("au", user.getAU());
			values.put("sr", user.getSR());
			values.put("sg", user.getSG());
			values.put("sx", user.getSX());
			values.put("ext1", user.getProvince());
			values.put("c", user.getCity());
			values.put("ext4", user.isWb() + "");
			values.put("ext5", user.isISC() + "");
			// F is stored as "false" for 0 and "true" for any other value. getUser maps these back
			// to 0 and 1, so a stored 2 reads back as 1.
			if (user.getF() == 0) {
				values.put("ext6", false + "");
			} else {
				values.put("ext6", true + "");
			}
			values.put("ext7", user.isShowHomePage() + "");
			KGLog.d("picture" , "savein:"+user.getUBG());
			values.put("ext8", user.getUBG());// 背景插图

			// Update the row matching id first; insert only if no row changed.
			if (db.update(tableName, values, where, whereValue) <= 0) {
				long isScucess = db.insert(tableName, null, values);
				KGLog.d("hzd", "isScucess:"+isScucess);
			}
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(MyApplication.getContext(), "DB用户信息解析异常:"+e.getMessage());
		}
		return false;

	}

	/**
	 * Returns null for a null id or when no row matches.
	 */
	public User getUser(String id) {
		if (id == null)
			return null;

		SQLiteDatabase db = getDatabase();
		String selection = "id = ?";
		String[] selectionArgs = { id };
		Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
		User user = null;
		try {
			if (cursor != null && cursor.moveToFirst()) {
				user = new User();
				// id is stored as text and read back with getInt.
				user.setId(cursor.getInt(cursor.getColumnIndex("id")));
				user.setName(cursor.getString(cursor.getColumnIndex("name")));
				user.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
				user.setRq(cursor.getLong(cursor.getColumnIndex("rq")));
				user.setTotalFans(cursor.getLong(cursor.getColumnIndex("totalFans")));
				user.setTotalFriend(cursor.getLong(cursor.getColumnIndex("totalFriend")));
				user.setMemo(cursor.getString(cursor.getColumnIndex("Memo")));
				user.setBigv(cursor.getInt(cursor.getColumnIndex("bigV")));
				user.setIsXt(cursor.getInt(cursor.getColumnIndex("isXt")));
				user.setWhiteList(cursor.getInt(cursor.getColumnIndex("whiteList")));
				user.setDyue(cursor.getLong(cursor.getColumnIndex("columnName_dy")));
				user.setBackgroundImage(cursor.getString(cursor.getColumnIndex("backgroundImage")));
				user.setTYC(cursor.getLong(cursor.getColumnIndex("tyc")));
				user.setTFC(cursor.getLong(cursor.getColumnIndex("tfc")));
				user.setTBZ(cursor.getLong(cursor.getColumnIndex("tbz")));
				user.setVT(cursor.getString(cursor.getColumnIndex("vi")));
				user.setCC(cursor.getLong(cursor.getColumnIndex("ext2")));
				user.setVG(cursor.getInt(cursor.getColumnIndex("vg")));
				user.setVIP(cursor.getInt(cursor.getColumnIndex("vip")));
				user.setVVIP(cursor.getInt(cursor.getColumnIndex("vvip")));
				user.setRC(cursor.getInt(cursor.getColumnIndex("rc")));
				user.setMC(cursor.getInt(cursor.getColumnIndex("mc")));
				user.setAU(cursor.getInt(cursor.getColumnIndex("au")));
				user.setSR(cursor.getInt(cursor.getColumnIndex("sr")));
				user.setSG(cursor.getInt(cursor.getColumnIndex("sg")));
				user.setSX(cursor.getInt(cursor.getColumnIndex("sx")));
				user.setProvince(cursor.getString(cursor.getColumnIndex("ext1")));
				user.setCity(cursor.getString(cursor.getColumnIndex("c")));
				String isdj = cursor.getString(cursor.getColumnIndex("ext3"));
				String isBinded = cursor.getString(cursor.getColumnIndex("ext4"));
				String isF = cursor.getString(cursor.getColumnIndex("ext6"));
				boolean isdjs = false;
				// saveUser always writes "true" or "false" here. A null value would throw, be
				// caught below, and leave the partly filled user to be returned.
				isdjs = isdj.equals("true") ? true : false;
				boolean iswb = false;
				iswb = isBinded.equals("true") ? true : false;

				user.setDj(isdjs);//是否是dj
				user.setWb(iswb);
				// An empty or missing ext6 means -1. A value other than "true" or "false" leaves F
				// unset.
				if (isF == null || isF.equals("")) {
					user.setF( -1);
				} else {
					if (isF.equals("true")) {
						user.setF(1);
					} else if (isF.equals("false")) {
						user.setF(0);
					}
				}
				String isshowHomePage = cursor.getString(cursor.getColumnIndex("ext7"));
				// A missing ext7 defaults to showing the home page; any value other than "true"
				// hides it.
				if (isshowHomePage == null || isshowHomePage.equals("")) {
					user.setIsShowHomePage(true);
				} else {
					if (isshowHomePage.equals("true")) {
						user.setIsShowHomePage(true);
					} else {
						user.setIsShowHomePage(false);
					}
				}
				user.setUBG(cursor.getString(cursor.getColumnIndex("ext8")));

			} else {
				KGLog.d("没有数据");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// The database is closed on every path, including when no row is found.
			db.close();
		}
		return user;

	}
}
