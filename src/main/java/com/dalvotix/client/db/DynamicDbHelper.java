package com.dalvotix.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvotix.client.dynamic.DynamicData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Local cache of the dynamics feeds, so a feed shows its last rows before the network answers.
 * Rows are kept per cache key (feed action plus tab) and owner (the user whose feed it is), in
 * the order they were saved; each row holds the serialized post.
 */
public class DynamicDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "dynamic_cache.db";
    private static final String TABLE = "dynamics";
    private static DynamicDbHelper instance;

    private DynamicDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    private static synchronized DynamicDbHelper get(Context context) {
        if (instance == null) {
            instance = new DynamicDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, cache_key TEXT, owner_id INTEGER,"
                + " dynamic_id INTEGER, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Drops every row cached under key, whoever owns it. */
    public static void clear(Context context, String key) {
        get(context).getWritableDatabase().delete(TABLE, "cache_key = ?", new String[]{key});
    }

    /** Appends one post to the rows of key and owner. */
    public static void save(DynamicData data, String key, Context context, int ownerId) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(data);
        out.close();
        ContentValues values = new ContentValues();
        values.put("cache_key", key);
        values.put("owner_id", ownerId);
        values.put("dynamic_id", data.getId());
        values.put("data", bytes.toByteArray());
        get(context).getWritableDatabase().insert(TABLE, null, values);
    }

    /** The posts cached under key and owner, in saved order; a row that can't be read is skipped. */
    public static ArrayList<DynamicData> load(Context context, String key, int ownerId) {
        ArrayList<DynamicData> list = new ArrayList<DynamicData>();
        Cursor c = get(context).getReadableDatabase().query(TABLE, new String[]{"data"}, "cache_key = ? AND owner_id = ?",
                new String[]{key, String.valueOf(ownerId)}, null, null, "_id");
        try {
            while (c.moveToNext()) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)));
                    list.add((DynamicData) in.readObject());
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            c.close();
        }
        return list;
    }
}
