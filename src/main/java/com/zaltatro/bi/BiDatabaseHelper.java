/*
 * Opens bi.db at schema version 1 through one process-wide helper and creates the events table on
 * first open; the upgrade and downgrade hooks leave the schema as it is.
 */
package com.zaltatro.bi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BiDatabaseHelper extends SQLiteOpenHelper {

	private static BiDatabaseHelper instance = null;

	private BiDatabaseHelper(Context context) {
		super(context, "bi.db", null, 1);
	}

	public static BiDatabaseHelper getInstance(Context context) {
		// Created on first call; the context passed by that first caller is the one kept, and
		// later contexts are ignored.
		if (instance == null) {
			instance = new BiDatabaseHelper(context);
		}

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists events("
				+ "_id integer primary key autoincrement,"
				+ "part text not null,"
				+ "event text not null,"
				+ "state integer not null)");
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
