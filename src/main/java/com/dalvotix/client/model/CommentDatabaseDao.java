/*
 * Caches HomeUserInfo records in an SQLite table, stamping each row with the comment id and sub id
 * given at construction. The constructor opens the database through UserCacheDbHelper and creates
 * the table if it is absent, and every other method uses that one handle. Rows are matched by the
 * user's name, so adding a name that exists replaces the old row. The reads return rows newest
 * first, attach the user from a cached file and close the database, and the delete methods close
 * it too. An instance therefore serves one such call, while the add methods leave the handle open.
 */
package com.dalvotix.client.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvotix.client.database.UserCacheDbHelper;
import com.dalvotix.client.myhome.HomeUserInfo;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class CommentDatabaseDao {

    /**
     * Column names: ID stores the HomeUserInfo name, B the avatar, C the intro, CT the cover and
     * STATUS the relation, while the last two store the constructor's ids.
     */
    public static final String ID = "comment_id";
    public static final String B = "comment_b";
    public static final String C = "comment_c";
    public static final String CT = "comment_ct";
    public static final String STATUS = "comment_status";
    public static final String EXT1 = "ext1";
    public static final String EXT2 = "ext2";
    public static final String EXT3 = "ext3";
    public static final String COMMENT_USER_ID = "comment_userid";
    public static final String SUB_USER_ID = "comment_sub_userid";


    private static final String DB_NAME = "client_5sing_5";

    SQLiteDatabase db;
    private Context mContext;
    private String comment_id;
    private int sub_id;
    private String TABLE_LIBRARY = "client_comment";

    public CommentDatabaseDao(Context context, String  id, int sub_id) {
        this.mContext = context;
        this.comment_id = id;
        this.sub_id = sub_id;

        // The table is created before the handle is kept in the field.
        SQLiteDatabase db = getDb();
        if (db == null)
            return;

        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + TABLE_LIBRARY
                + " ("
                + "key_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ID + " VARCHAR,"
                + B + " VARCHAR,"
                + C + " VARCHAR,"
                + CT + " VARCHAR,"
                + STATUS + " INTEGER,"
                + EXT1 + " VARCHAR,"
                + EXT2 + " VARCHAR,"
                + EXT3 + " VARCHAR,"
                + COMMENT_USER_ID+" VARCHAR,"
                + SUB_USER_ID+" VARCHAR"
                + ");");

        this.db = db;
    }

    /**
     * Each call builds a new helper for the named database.
     */
    private SQLiteDatabase getDb() {
        UserCacheDbHelper sdb = new UserCacheDbHelper(mContext, DB_NAME,
                TABLE_LIBRARY);
        return sdb.getReadableDatabase();
    }


    /**
     * Returns whether a row with this name already existed, not whether the write succeeded; an
     * exception leaves the flag as it was. An existing row is deleted and reinserted, so it gets a
     * new key_id and moves to the top of the newest-first reads.
     */
    public boolean addToLibrary(HomeUserInfo roomEntity) {

        if (roomEntity == null)
            return false;

        if (roomEntity.getUser() == null)
            return false;
        boolean flag = false;
        try {
            ContentValues cv = new ContentValues();

            cv.put(ID, roomEntity.getName());
            cv.put(B, roomEntity.getAvatar());
            cv.put(C, roomEntity.getIntro());
            cv.put(CT, roomEntity.getCover());
            cv.put(STATUS, roomEntity.getRelation());
            cv.put(COMMENT_USER_ID, comment_id);
            cv.put(SUB_USER_ID, sub_id);
            String where = ID + "=?";
            // Appending "" turns a null name into the string "null" for the lookup.
            String[] whereValue = {roomEntity.getName() + ""};
            Cursor cursor = db.query(TABLE_LIBRARY, null, where, whereValue,
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0)
                flag = true;
            cursor.close();

            if (!flag) {
                db.insert(TABLE_LIBRARY, null, cv);
            } else {
                db.delete(TABLE_LIBRARY, where, whereValue);
                db.insert(TABLE_LIBRARY, null, cv);
            }

        } catch (Exception e) {
        }

        return flag;
    }

    /**
     * Filters by the stored comment id and the current UserApi user id, not the sub_id field.
     * sub_id is written as an int into a VARCHAR column and compared as text here. Rows are
     * returned only when the cached sign file holds a user, so a missing file gives an empty list.
     */
    public ArrayList<HomeUserInfo> getComment(){

        Cursor cursor = null;
        HomeUserInfo vid = null;
        ArrayList<HomeUserInfo> list = new ArrayList<HomeUserInfo>();
        String where = COMMENT_USER_ID + "=? and " + SUB_USER_ID + "=?";
        String[] whereValue = {comment_id + "", UserApi.getUserId() + ""};
        cursor = db.query(TABLE_LIBRARY, null, where, whereValue,
                null, null, "key_id desc");
        if (cursor != null && cursor.moveToFirst()) {
            // The loop ends when moveToNext steps past the last row and the position equals the
            // count.
            for (int i = 0; cursor.getPosition() != cursor.getCount(); i++) {
                vid = new HomeUserInfo();
                vid.setName(cursor.getString(cursor.getColumnIndex(ID)));
                vid.setAvatar(cursor.getString(cursor.getColumnIndex(B)));
                vid.setIntro(cursor.getString(cursor.getColumnIndex(C)));
                vid.setCover(cursor.getString(cursor.getColumnIndex(CT)));
                vid.setRelation(cursor.getInt(cursor.getColumnIndex(STATUS)));
                // The file is reloaded for every row, and each row gets the same cached user.
                UserSign use = (UserSign) ToolUtils.loadObjectFromFile(mContext, "signsx.data");
                if (use != null && use.getUser()!=null) {
                    vid.setUser(use.getUser());
                    list.add(vid);
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        // Closes the shared handle, so this instance cannot run further queries.
        db.close();
            return list;

    }

    /**
     * Scans every row newest first and overwrites vid each time, so the result is the last row
     * visited, the one with the lowest key_id; it returns null on an empty table.
     */
    public HomeUserInfo getComment(String id){

        Cursor cursor = null;
        HomeUserInfo vid = null;
        cursor = db.query(TABLE_LIBRARY, null, null, null,
                null, null, "key_id desc");
        if (cursor != null && cursor.moveToFirst()) {
            for (int i = 0; cursor.getPosition() != cursor.getCount(); i++) {
                vid = new HomeUserInfo();
                vid.setName(cursor.getString(cursor.getColumnIndex(ID)));
                vid.setAvatar(cursor.getString(cursor.getColumnIndex(B)));
                vid.setIntro(cursor.getString(cursor.getColumnIndex(C)));
                vid.setCover(cursor.getString(cursor.getColumnIndex(CT)));
                vid.setRelation(cursor.getInt(cursor.getColumnIndex(STATUS)));
                UserSign use = (UserSign) ToolUtils.loadObjectFromFile(mContext, "signsx.data");
                if (use != null && use.getUser()!=null) {
                    vid.setUser(use.getUser());
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        db.close();

        return vid;

    }

    /**
     * Deletes every row with this name regardless of comment id, then closes the database. It
     * returns true even when an exception or error is swallowed.
     */
    public boolean getCommentDelete(HomeUserInfo homeUserInfo){

        if (homeUserInfo == null)
            return false;
        try {
            String where = ID + "=?";
            String[] whereValue = {homeUserInfo.getName()};
            int result = db.delete(TABLE_LIBRARY, where, whereValue);
            db.close();
            if (result < 0) {
                return false;
            }

        } catch (Exception error) {
        } catch (Error error) {
        }
        return true;
    }

    /**
     * Empties the whole table across all comment ids and closes the database.
     */
    public boolean CommentDelete(){

        try {
            int result = db.delete(TABLE_LIBRARY, null, null);
            db.close();
            if (result < 0) {
                return false;
            }

        } catch (Exception error) {
        } catch (Error error) {
        }
        return true;
    }

    /**
     * Stops at the first null element, skipping everything after it. Existing names are updated in
     * place and keep their key_id, unlike the single add, which reinserts.
     */
    public void addToLibrary(ArrayList<HomeUserInfo> list) {

        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            HomeUserInfo roomEntity = list.get(i);

            if (roomEntity == null) {
                break;
            }

            ContentValues cv = new ContentValues();

            cv.put(ID, roomEntity.getName());
            cv.put(B, roomEntity.getAvatar());
            cv.put(C, roomEntity.getIntro());
            cv.put(CT, roomEntity.getCover());
            cv.put(STATUS, roomEntity.getRelation());
            cv.put(COMMENT_USER_ID, comment_id);
            cv.put(SUB_USER_ID, sub_id);
            boolean flag = false;
            String where = ID + "=?";
            String[] whereValue = {roomEntity.getName() + ""};
            Cursor cursor = db.query(TABLE_LIBRARY, null, where, whereValue,
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0)
                flag = true;

            cursor.close();

            if (!flag) {
                db.insert(TABLE_LIBRARY, null, cv);
            } else {
                db.update(TABLE_LIBRARY, cv, where, whereValue);
            }
        }

    }

}
