package com.dalvotix.client.setting;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the province and city database (tables province and city, names stored as GBK blobs) that
 * CityPickerDialog reads. The database ships in the assets and is copied to the app's database
 * folder on first use.
 */
public class CityDbHelper {
    private static final String DB_NAME = "city.db";

    private final Context context;
    private SQLiteDatabase database;

    public CityDbHelper(Context context) {
        this.context = context;
    }

    /**
     * Copies the database out of the assets when it is not there yet, then opens it. Without the
     * asset an empty database is opened, and the picker's queries fail and leave its lists empty.
     */
    public void openDatabase() {
        File file = context.getDatabasePath(DB_NAME);
        if (!file.exists()) {
            copyFromAssets(file);
        }
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    private void copyFromAssets(File file) {
        file.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(DB_NAME);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
