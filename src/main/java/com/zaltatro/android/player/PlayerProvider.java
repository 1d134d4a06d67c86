/*
 * Stores the player's play queue and cached play addresses in a local SQLite database and exposes
 * them through a ContentProvider. A static UriMatcher maps each request path to a code, and every
 * operation switches on that code to pick the play list table or the cache table. bulkInsert holds
 * the list logic: it upserts songs by song_key, deletes by song_key, and inserts a song right
 * after an anchor song while shifting later positions. DatabaseHelper builds the schema and,
 * through upgradeTables, adds the columns and the table of each schema step. The provider also
 * reruns that step on every start.
 */
package com.zaltatro.android.player;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存播放列表信息的 ContentProvider.
 */
public class PlayerProvider extends ContentProvider {

    /**
     * Shared by every Uri below and by the UriMatcher entries. The Uris and the matcher agree only
     * because both read this one value.
     */
    private static String authority = "com.dalvotix.client.player.provider";
    // 播放列表的歌曲信息
    public static final Uri playListUri = Uri
            .parse("content://" + authority + "/pl");
    /**
     * In insert, delete, query and update this path reaches the same play list table as
     * playListUri. Only bulkInsert treats it as a delete by song_key.
     */
    public static final Uri deleteUri = Uri.parse("content://" + authority
            + "/delete");
    public static final Uri jumpUri = Uri.parse("content://" + authority
            + "/Jump");
    /**
     * Used only by bulkInsert to rewrite position and jump for many rows at once. Any entry whose
     * song_key is not yet stored is inserted.
     */
    public static final Uri jumpListUri = Uri.parse("content://" + authority
            + "/JumpList");
    public static final Uri cacheUrlUri = Uri.parse("content://" + authority
            + "/cacheUrl");
    /**
     * Both table names are read by the provider methods and by the SQL strings in DatabaseHelper,
     * so renaming here renames the tables the code uses.
     */
    private static String playTableName = "playListTab";
    private static String cacheUrlTableName = "cacheUrls";



    // uriMatche初始化
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    // 播放列表的请求码
    private static final int CHECK_PLAYLIST = 1;
    /**
     * The codes only need to be distinct. Each is the value switched on after uriMatcher.match,
     * which yields NO_MATCH (-1) for any other path and so falls to the default branch.
     */
    private static final int DELETE_PST = 2;
    // jump表的请求码
    private static final int GOTO_JUMP = 3;
    private static final int GOTO_JUMP_LIST = 4;
    private static final int CACHE_URL = 5;

    // 为播放列表和获取播放地址
    static {
        // 播放列表的code
        uriMatcher.addURI(authority, "pl", CHECK_PLAYLIST);
        uriMatcher.addURI(authority, "delete", DELETE_PST);
        // jump表 的code
        uriMatcher.addURI(authority, "Jump", GOTO_JUMP);
        uriMatcher.addURI(authority, "JumpList", GOTO_JUMP_LIST);

        uriMatcher.addURI(authority, "cacheUrl", CACHE_URL);

    }

    /**
     * Assigned in onCreate. Every CRUD method dereferences it, so none of them may run before
     * onCreate.
     */
    private DatabaseHelper dbHelper;
    private String databaseName = "playList.db";
    /**
     * Passed to SQLiteOpenHelper and also used as the upper bound of the upgradeTables loop. A
     * schema step takes effect only once this value reaches its case number.
     */
    private int databaseVersion = 13;

    // 数据库初始化
    public boolean onCreate() {
        // getReadableDatabase opens the database, and it first runs the helper's onCreate or
        // onUpgrade when the file is new or older. upgradeTables then runs again on every start.
        // This stays harmless because each step checks columnExists or uses CREATE TABLE IF NOT
        // EXISTS. For a fresh database this pass is what creates the cacheUrls table, because the
        // helper's onCreate makes only the play list table.
        dbHelper = new DatabaseHelper(getContext());
        dbHelper.upgradeTables(dbHelper.getReadableDatabase(), databaseVersion);
        // dbHelper was assigned just above, so this returns true whenever the constructor and the
        // upgrade did not throw.
        return (dbHelper == null) ? false : true;
    }

    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri = null ;
        long rowId = 0 ;
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the returned Uri
        // then ends in -1.
        SQLiteDatabase dba = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case DELETE_PST:
            // Both codes write to the play list table, and the returned Uri is built on
            // playListUri. For example, row 42 gives .../pl/42.
            case CHECK_PLAYLIST:
                rowId = dba.insert(playTableName, null, values);
                insertUri = ContentUris.withAppendedId(playListUri, rowId);
                return insertUri;
            case CACHE_URL:
                rowId = dba.insert(cacheUrlTableName, null, values);
                insertUri = ContentUris.withAppendedId(cacheUrlUri, rowId);
                return insertUri;
            default:
                // Jump and JumpList are not accepted here; only bulkInsert handles them.
                throw new SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * Runs the whole batch in one transaction and returns a count whose rule differs per code. It
     * counts every entry for pl, delete and JumpList, but only entries with a non-empty c_key for
     * Jump. It returns -10 instead when a Jump anchor is missing.
     */
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int result = 0;
        String[] whereArgs;
        int code = uriMatcher.match(uri);
        KGLog.d("PlayerProvider","bulkInsert "+uri);

        SQLiteDatabase dba = dbHelper.getWritableDatabase();
        // The finally block marks the transaction successful before ending it. Any work done
        // before a throw or an early return is therefore committed.
        dba.beginTransaction();
        KGLog.d("PlayerProvider","bulkInsert beginTransaction");
        try {
            int i;
            switch (code) {
                case CHECK_PLAYLIST:
                    long now = System.currentTimeMillis();
                    KGLog.d("PlayTrace","PlayerProvider bulkInsert Start:"+values.length);
                    for (ContentValues contentValue : values) {
                        result++;
                        String strSongKey = contentValue.getAsString("song_key");
                        KGLog.d("PlayTrace","songKey:"+strSongKey);
                        // Upsert by song_key: every row with this key is updated with all the
                        // given values, and a new row is inserted only when no row matched.
                        int updateCount = dba.update(
                                playTableName,
                                contentValue,
                                "song_key = ? ",
                                new String[]{strSongKey});
                        //如果没有更新到数据则插入
                        if(updateCount<=0){
                            dba.insert(playTableName, null, contentValue);
                        }


                    }
                    KGLog.d("PlayTrace","更新完成,耗时:"+(System.currentTimeMillis()-now));
                    break;
                case DELETE_PST:
                    for (ContentValues contentValue : values) {
                        result++;
                        whereArgs = new String[] {
                                (String) contentValue.getAsString("song_key")

                        };
                        // Removes every row that shares the key. result still counts the entry
                        // when nothing matched.
                        dba.delete(playTableName, "song_key = ? ", whereArgs);
                    }
                    break;
                case GOTO_JUMP:
                    now = System.currentTimeMillis();
                    for (ContentValues contentValue : values) {
                        // c_key names the anchor song after which this one goes. It is removed so
                        // that it never reaches the insert below as a column.
                        String cKey = contentValue.getAsString("c_key");
                        contentValue.remove("c_key");
                        if(!TextUtils.isEmpty(cKey)){
                            // jump must be present, because the Integer from getAsInteger is
                            // unboxed into int here.
                            int jump = contentValue.getAsInteger("jump");
                            result++;
                            // -10 marks "anchor not found" and is checked after the query.
                            int positionTemp = -10;
                            String[] columns =
                                    new String[] { "song_key", "song_name", "position",
                                            "jump" };
                            String[] whereArg = {
                                    String.valueOf(cKey)
                            };
                            // Only the first row with the anchor key is read, and its position
                            // becomes positionTemp.
                            Cursor cr = dba.query(playTableName, columns, "song_key= ?",
                                    whereArg, null, null, null);

                            if (cr != null) {
                                if (cr != null && cr.moveToNext()) {
                                    int position = cr.getInt(cr
                                            .getColumnIndexOrThrow("position"));
                                    positionTemp = position;
                                    KGLog.d("PlayerProvider",
                                            cr.getString(cr
                                                    .getColumnIndexOrThrow("song_name"))
                                            + "  :插入的位置：" + positionTemp);
                                }
                                if (!cr.isClosed()) {
                                    cr.close();
                                }
                            }

                            if (positionTemp == -10) { // 没找到对应的position
                                if(KGLog.isDebug()){
                                    KGLog.d("PlayerProvider", cKey + "未找到对应position");
                                }
                                // Stops the whole batch: later entries are skipped and -10 is
                                // returned instead of a count. Entries handled earlier in the
                                // batch are still committed by the finally block.
                                return -10;
                            }
                            String position = String.valueOf(positionTemp); // 数据库需要操作的歌曲的位置

                            String whereSql = "position> ?";
                            String[] bindVal = new String[] {
                                    position
                            };
                            List<String[]> repositionSong = new ArrayList<String[]>();
                            // Collects every row after the anchor in ascending position so they
                            // can be renumbered in order. The song being placed is skipped so that
                            // it keeps the slot set for it below.
                            cr = dba.query(playTableName, columns, whereSql,
                                    bindVal, null, null, "position asc");
                            if (cr != null) {
                                cr.moveToFirst();
                                for (; !cr.isAfterLast(); cr.moveToNext()) {
                                    String song_key = cr.getString(cr
                                            .getColumnIndexOrThrow("song_key"));
                                    if (song_key != null && song_key.equals(contentValue.getAsString("song_key"))) {
                                        continue;
                                    }
                                    String song_name = cr.getString(cr
                                            .getColumnIndexOrThrow("song_name"));
                                    int cPosition = cr.getInt(cr
                                            .getColumnIndexOrThrow("position"));
                                    int isJump = cr.getInt(cr
                                            .getColumnIndexOrThrow("jump"));
                                    // Only the key, name and jump are kept. The old position is
                                    // not needed, because the new positions are counted from the
                                    // anchor.
                                    repositionSong.add(new String[] {
                                            song_key,
                                            song_name,
                                            String.valueOf(isJump)
                                    });
                                    if(KGLog.isDebug()){
                                        KGLog.d("PlayerProvider", "query  " + song_name + "              "
                                                + cPosition);
                                    }
                                }
                                if (!cr.isClosed()) {
                                    cr.close();
                                }
                            }
                            KGLog.d("PlayerProvider","需要更新的数据：" + repositionSong.size());

                            // The new song goes right after the anchor. For example, an anchor at
                            // position 4 gives 5, and the other rows at 5 and above were collected in
                            // ascending order so they can be shifted.
                            int insertPosition = positionTemp + 1; // 插入的位置
                            String[] strings = new String[] {
                                    contentValue
                                            .getAsString("song_key")
                            };
                            // 更新语句
                            ContentValues values1 = new ContentValues();
                            values1.put("position", insertPosition);
                            values1.put("jump", jump);
                            // Moves the song if it is already in the list. update returns the
                            // number of rows changed, held here in a long.
                            long insertId = dba.update(
                                    playTableName,
                                    values1,
                                    "song_key = ? ",
                                    strings);
                            // 如果更新不成功，则插入
                            if (insertId <= 0) {
                                // For a new song, any position given by the caller is replaced by
                                // the computed slot before the full row is inserted.
                                contentValue.remove("position");
                                contentValue.put("position", insertPosition);
                                insertId = dba.insert(playTableName, null,
                                        contentValue);
                                KGLog.d("PlayerProvider", "insertId" + insertId);
                            } else {
                                // Only the log below sees this increment. The shift loop computes
                                // its positions from positionTemp.
                                insertPosition = insertPosition + 1;
                                KGLog.d("PlayerProvider", "更新position：" + insertPosition);
                            }
                            KGLog.d("PlayerProvider","---------------------------------------------------------------------------------------");

                            KGLog.d("PlayerProvider","position:" + insertPosition);
                            if (repositionSong.size() >= 0) {
                                for (i = 1; i < repositionSong.size() + 1; i++) {
                                    String[] repositionS = repositionSong.get(i - 1);
                                    ContentValues updateP = new ContentValues();
                                    // Renumbers the collected rows one after another, right after
                                    // the new song. With the anchor at 4 and two rows collected, i
                                    // = 1 gives 6 and i = 2 gives 7, leaving 5 to the placed song.
                                    // Any gaps in the old numbering close up.
                                    long updatePosition = i + positionTemp + 1;
                                    updateP.put("position", updatePosition);
                                    // jump is written back with the row's own stored value, so
                                    // only position changes.
                                    updateP.put("jump", repositionS[2]);

                                    whereSql = "song_key = ? ";
                                    String[] bindValP = new String[] {
                                            repositionS[0]
                                    };
                                    if(KGLog.isDebug()){
                                        KGLog.d("PlayerProvider", repositionS[1] + "     " + updatePosition);
                                    }
                                    dba.update(playTableName, updateP, whereSql, bindValP);
                                }
                            }
                        } else {
                            // 没有 c_key 时，只在播放列表为空的情况下作为第一首插入
                            Cursor countCursor = dba.rawQuery("select count(*) from "
                                    + playTableName, null);
                            if (countCursor != null) {
                                countCursor.moveToFirst();
                                long total = countCursor.getLong(0);
                                KGLog.d("PlayerProvider", "播放列表中有几条数据:" + total);
                                countCursor.close();
                                if (total == 0) {
                                    contentValue.remove("position");
                                    contentValue.put("position", 1);
                                    dba.insert(playTableName, null, contentValue);
                                }
                            }
                        }
                    }
                    KGLog.d("PlayerProvider", "总耗时：" + (System.currentTimeMillis() - now) + " ms");
                    break;

                case GOTO_JUMP_LIST:
                    now = System.currentTimeMillis();
                    for (ContentValues contentValue : values) {
                        result++;
                        String strSongKey = contentValue.getAsString("song_key");
                        ContentValues update = new ContentValues();

                        // Only position and jump change on a stored row. The entry's other columns
                        // are applied only when it has to be inserted.
                        update.put("position", contentValue.getAsString("position"));
                        update.put("jump", contentValue.getAsString("jump"));
                        int updateCount = dba.update(
                                playTableName,
                                update,
                                "song_key = ? ",
                                new String[]{strSongKey});
                        //如果没有更新到数据则插入
                        if(updateCount<=0){
                            dba.insert(playTableName, null, contentValue);
                            KGLog.d("PlayTrace","insert: "+ strSongKey);
                        }else{
                            KGLog.d("PlayTrace","update: "+ strSongKey);
                        }
                    }
                    KGLog.d("PlayTrace","更新完成,耗时:"+(System.currentTimeMillis()-now));
                    break;


                default:
                    // Also reached for cacheUrl, which bulkInsert does not handle. The throw still
                    // passes through the finally block.
                    throw new SQLException("Failed to bulkInsert row into " + uri);
            }
        } finally {
            KGLog.d("PlayerProvider","bulkInsert endTransaction");
            dba.setTransactionSuccessful();
            dba.endTransaction();
        }
        return result;
    }

    /**
     * selection and selectionArgs go straight to SQLite, so a null selection deletes every row of
     * the chosen table.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase dba = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case DELETE_PST:
            case CHECK_PLAYLIST:
                return dba.delete(playTableName, selection, selectionArgs);
            case CACHE_URL:
                return dba.delete(cacheUrlTableName, selection, selectionArgs);
            default:
                throw new SQLException("Failed to delete row into " + uri);
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The cursor is returned open; the caller owns it and must close it.
        SQLiteDatabase dba = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case DELETE_PST:
            case CHECK_PLAYLIST:
                return dba.query(playTableName, projection, selection,
                        selectionArgs, null, null, sortOrder);
            case CACHE_URL:
                return dba.query(cacheUrlTableName, projection, selection,
                        selectionArgs, null, null, sortOrder);
            default:
                throw new SQLException("Failed to query row into " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        // pl and delete both address the play list table. Jump and JumpList throw here.
        SQLiteDatabase dba = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case DELETE_PST:
            case CHECK_PLAYLIST:
                return dba.update(playTableName, values, selection,
                        selectionArgs);
            case CACHE_URL:
                return dba.update(cacheUrlTableName, values, selection,
                        selectionArgs);
            default:
                throw new SQLException("Failed to update row into " + uri);

        }
    }

    /**
     * Declared as an inner class so it can read the outer table names, database name and version.
     */
    private class DatabaseHelper extends SQLiteOpenHelper{

        /**
         * SQLite keeps this text in sqlite_master, and ALTER TABLE ADD COLUMN extends it there.
         * columnExists later searches that stored text.
         */
        private String createPlayListTableSql = "CREATE TABLE IF NOT EXISTS "
                + playTableName + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "song_key TEXT,"
                + "song_id LONG,"
                + "song_type TEXT,"
                + "song_name TEXT,"
                + "song_filePath TEXT,"
                + "song_fileSize LONG," // 文件大小
                + "song_hash TEXT,"
                + "song_isFM TEXT,"
                + "song_isPtx TEXT,"
                + "user_id LONG,"
                + "user_name TEXT,"
                + "user_photo TEXT,"
                + "incr_id LONG,"
                + "position LONG,"
                + "jump INTEGER,"
                + "write_time LONG,"
                + "ext1 TEXT," // 保留字段
                + "ext2 TEXT," + "ext3 TEXT," + "ext4 TEXT," + "ext5 TEXT"
                + ");";


        /**
         * Not run by onCreate. It is executed only through upgradeTables step 6.
         */
        private String createCacheUrlsTableSql = "CREATE TABLE IF NOT EXISTS "
                + cacheUrlTableName + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "songKey TEXT,"
                + "playUrl TEXT" // 歌曲地址
                + ");";

        DatabaseHelper(Context context) {
            super(context, databaseName, null, databaseVersion);

        }

        /**
         * Called only when the database file does not exist yet.
         */
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(createPlayListTableSql);
            KGLog.d("PlayerProvider", "DatabaseHelper onCreate");
        }


        /**
         * Replays every step from 0 up to the new version, not only the steps after _oldVersion.
         * The existence checks turn steps that were already applied into no-ops.
         */
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
                              int _newVersion) {
            KGLog.d("PlayerProvider", "DatabaseHelper onUpgrade newVersion:" + _newVersion);
            upgradeTables(_db, _newVersion);
        }
        /**
         * Overridden with an empty body, so opening with a lower version than the stored one does
         * nothing instead of raising the default exception.
         */
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }


        public void upgradeTables(SQLiteDatabase db, int newVersion) {
            // Steps run in ascending order, and numbers with no case (0, 1, 4, 9) add nothing.
            // Every step tests before it alters, so the loop can run on any schema state.
            for (int i = 0; i <= newVersion; i++) {
                switch (i) {
                    case 2:
                        if (!columnExists(db, playTableName, "position")) {
                            addColumn(db, playTableName, "position", "LONG");
                        }
                        if (!columnExists(db, playTableName, "jump")) {
                            addColumn(db, playTableName, "jump", "INTEGER");
                        }
                        break;
                    case 3:
                        if (!columnExists(db, playTableName, "incr_id")) {
                            addColumn(db, playTableName, "incr_id", "LONG");
                        }
                        break;
                    case 5:
                        if (!columnExists(db, playTableName, "music_state")){
                            addColumn(db,playTableName,"music_state","INTEGER");
                        }
                        break;
                    case 6:
                        // 新增缓存播放地址的表
                        db.execSQL(createCacheUrlsTableSql);
                        break;
                    case 7:
                        if (!columnExists(db, playTableName, "status")){
                            addColumn(db, playTableName, "status", "INTEGER");
                        }
                        break;
                    case 8:
                        if (!columnExists(db, playTableName, "post_id")){
                            addColumn(db, playTableName, "post_id", "INTEGER");
                        }
                        break;
                    case 10:
                        if (!columnExists(db, playTableName, "shareWebUrl")){
                            addColumn(db, playTableName, "shareWebUrl", "TEXT");
                        }
                        if (!columnExists(db, playTableName, "shareMusicUrl")){
                            addColumn(db, playTableName, "shareMusicUrl", "TEXT");
                        }
                        if (!columnExists(db, playTableName, "alias")){
                            addColumn(db, playTableName, "alias", "TEXT");
                        }
                        if (!columnExists(db, playTableName, "unlock")){
                            addColumn(db, playTableName, "unlock", "INTEGER");
                        }
                        break;
                    case 11:
                        if (!columnExists(db, playTableName, "playSource")){
                            addColumn(db, playTableName, "playSource", "TEXT");
                        }
                        if (!columnExists(db, playTableName, "playPage")){
                            addColumn(db, playTableName, "playPage", "TEXT");
                        }
                        break;
                    case 12:
                        if (!columnExists(db, playTableName, "music_type")){
                            addColumn(db, playTableName, "music_type", "INTEGER");
                        }
                        break;
                    case 13:
                        if (!columnExists(db, playTableName, "music_img")){
                            addColumn(db, playTableName, "music_img", "TEXT");
                        }
                }
            }
        }

        public boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
            boolean exists = false;
            Cursor cursor = null;
            try {
                String sql = "select * from sqlite_master where name = ? and sql like ?";
                // The column name is matched as a substring of the stored CREATE text. Any name
                // that appears anywhere in that text, including inside another column's name,
                // counts as existing.
                cursor = db.rawQuery(sql, new String[]{tableName, "%" + columnName + "%"});
                if (cursor != null && cursor.moveToFirst()) {
                    exists = true;
                }
            } catch (Exception e) {
                // 查询失败时按字段不存在处理
            } finally {
                // The cursor is closed here whether the query succeeded or threw.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return exists;
        }

        private void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
            // ALTER TABLE cannot bind identifiers, so the name and type are concatenated. SQLite
            // appends the new column after the existing ones and fills it with null in stored
            // rows.
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
        }

    }

}
