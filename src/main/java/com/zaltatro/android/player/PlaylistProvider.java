/*
 * Serves two SQLite tables in playlists.db through the content provider interface. URIs on the
 * com.dalvotix.client.downloads authority ending in PlayList or PlayListSelected map to those
 * tables, and table() refuses every other path. Each operation resolves the table, then runs the
 * matching SQLiteDatabase call with the caller's projection, selection and sort order. Writes
 * notify observers of the URI, and query registers that URI on the cursor it returns, so anyone
 * watching the cursor hears of later writes. The helper creates both tables the first time the
 * database is opened.
 */
package com.zaltatro.android.player;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The provider of the com.dalvotix.client.downloads authority that ProviderContract and KugouMusic
 * name: the saved playlists (PlayList: the recently played default list, history, collection,
 * local songs, one row a song of a list) and the selected history index (PlayListSelected), with
 * the columns of KugouMusic.KugouMusicPlaylistColumns and KugouMusicPlaylistSelected.
 */
public class PlaylistProvider extends ContentProvider {

    private static final String AUTHORITY = "com.dalvotix.client.downloads";
    private static final String PLAYLIST_TABLE = "PlayList";
    private static final String SELECTED_TABLE = "PlayListSelected";
    private static final int PLAYLIST = 1;
    private static final int SELECTED = 2;
    /**
     * Unknown URIs match to NO_MATCH, which table() turns into null.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, PLAYLIST_TABLE, PLAYLIST);
        MATCHER.addURI(AUTHORITY, SELECTED_TABLE, SELECTED);
    }

    /**
     * Set in onCreate; the database file itself opens only on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Schema version 1, and onUpgrade does nothing, so raising the version leaves the existing
        // tables as they are.
        dbHelper = new SQLiteOpenHelper(getContext(), "playlists.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + PLAYLIST_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_name TEXT, post_id TEXT, user_id LONG, folder_name TEXT, backups TEXT,"
                        + " counts INTEGER, song_text TEXT, user_text TEXT, song_key TEXT, song_id LONG,"
                        + " user_name TEXT, write_time LONG, pySort TEXT, ext1 TEXT, ext2 TEXT, ext3 TEXT,"
                        + " ext4 TEXT, ext5 TEXT, Loacl_State INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE " + SELECTED_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_name TEXT, selected INTEGER, write_time LONG, ext1 TEXT, ext2 TEXT,"
                        + " ext3 TEXT, ext4 TEXT, ext5 TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * The table the URI names, or null for the authority's other paths (Group, BulkInsert,
     * deleteSongs), which this provider does not serve: they find nothing and change nothing.
     */
    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case PLAYLIST:
                return PLAYLIST_TABLE;
            case SELECTED:
                return SELECTED_TABLE;
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Any URI other than PlayListSelected, unmatched ones included, gets the playlist content
        // type.
        return MATCHER.match(uri) == SELECTED ? KugouMusic.KugouMusicPlaylistSelect.CONTENT_TYPE
                : KugouMusic.KugouMusicPlaylist.CONTENT_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unknown paths give a null cursor rather than throwing.
        if (table(uri) == null) {
            return null;
        }
        Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, so an unknown table and a failed insert
        // both end in null with no notification.
        long id = table(uri) == null ? -1 : dbHelper.getWritableDatabase().insert(table(uri), null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        // All rows go in one transaction and are committed together. Null entries and rows whose
        // insert fails are skipped and not counted; for example, three values with one null and
        // one failing give 1.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (value != null && db.insert(table, null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notifies once for the whole batch, even when nothing was inserted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A null selection updates every row of the table.
        int count = table(uri) == null ? 0 : dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        // Only an update that changed rows sends a notification.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table, and the count reflects that.
        int count = table(uri) == null ? 0 : dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
