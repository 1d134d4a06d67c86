/*
 * Exposes the events table of bi.db through a content provider, where the path "event" addresses
 * the whole table and "event/#" a single row by _id. Each operation first matches the URI and
 * throws IllegalArgumentException for anything else. For single-row URIs a non-blank caller
 * selection is wrapped in parentheses and ANDed with the id test, so selectionArgs still bind only
 * to the caller's own placeholders. All operations share the one BiDatabaseHelper obtained in
 * onCreate.
 */
package com.zaltatro.bi;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Content provider over the "events" table in bi.db. It answers only for the authority
 * "com.zaltatro.client.bi".
 */
public class BiContentProvider extends ContentProvider {
	/**
	 * Yields code 0 for the table URI and 1 for a row URI; any other URI gets NO_MATCH and reaches
	 * the exception paths.
	 */
	private UriMatcher uriMatcher;
	private BiDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		initUriMatcher();
		// The helper is shared across the process; the database itself is opened by
		// getWritableDatabase on each call.
		dbHelper = BiDatabaseHelper.getInstance(getContext());
		return true;
	}

	private void initUriMatcher() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.zaltatro.client.bi", "event", 0);
		// The # wildcard matches only digits, so ContentUris.parseId in the row branches always
		// sees a numeric last segment.
		uriMatcher.addURI("com.zaltatro.client.bi", "event/#", 1);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
			case 0:
				// The nullColumnHack string is used only when values is empty. insert returns the
				// new row id, or -1 on error, and that number is appended to the request URI, e.g.
				// .../event becomes .../event/7.
				long rowId = db.insert("events", "part" + "," + "event" + "," + "state", values);
				return ContentUris.withAppendedId(uri, rowId);
		}
		throw new IllegalArgumentException("unknown uri" + uri.toString());
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
			case 0:
				return db.update("events", values, selection, selectionArgs);
			case 1:
				// Example: for .../event/5 with selection "state=?" the clause becomes "(state=?)
				// and _id=5"; a null or blank selection leaves just "_id=5".
				String whereClause = "_id=" + ContentUris.parseId(uri);
				if (selection != null && !"".equals(selection.trim()))
					whereClause = "(" + selection + ") and " + whereClause;
				return db.update("events", values, whereClause, selectionArgs);

		}
		throw new IllegalArgumentException("unknown uri" + uri.toString());
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
			case 0:
				return db.delete("events", selection, selectionArgs);
			case 1:
				String whereClause = "_id=" + ContentUris.parseId(uri);
				if (selection != null && !"".equals(selection.trim()))
					whereClause = "(" + selection + ") and " + whereClause;
				return db.delete("events", whereClause, selectionArgs);
		}
		throw new IllegalArgumentException("unknown uri" + uri.toString());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = null;

		switch (uriMatcher.match(uri)) {
			case 0:
				// Whole-table queries are capped at 100 rows by the limit argument, while the
				// single-row branch passes no limit.
				cursor = db.query("events", projection, selection, selectionArgs, null, null, sortOrder, "100");
				break;
			case 1:
				String whereClause = "_id=" + ContentUris.parseId(uri);
				if (selection != null && !"".equals(selection.trim()))
					whereClause = "(" + selection + ") and " + whereClause;
				cursor = db.query("events", projection, whereClause, selectionArgs, null, null, sortOrder);
				break;
			default:
				throw new IllegalArgumentException("unknown uri" + uri.toString());
		}

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case 0:
				// The directory type is for the table URI and the item type for a row URI,
				// following the vnd.android.cursor.dir and item convention.
				return "vnd.android.cursor.dir/events";
			case 1:
				return "vnd.android.cursor.item/event";
		}
		throw new IllegalArgumentException("unknown uri" + uri.toString());
	}

}
