/*
 * Keeps one lazily opened SQLiteDatabase on r3.db, at schema version 2, behind a singleton.
 * update2, delete2, insert2 and query each take the static lock and reopen the database through
 * openDatabase if it is null or closed. Each turns any Throwable into -1 or a null Cursor after
 * logging. RecordManager.clearDatabase takes the same lock to close and null the database and
 * helper, so the next operation reopens them. SQL and where clauses are run as given, with no
 * bound arguments.
 */
package dualsim.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sdk.SdkMark;

/**
 * SQLite access to the rule table {@code r_tb} in {@code r3.db}.
 * All operations share one lock and return -1 or null on failure.
 */
@SdkMark(code = 58)
public class RecordDb {

    static {
        sdk.PlainHelloAlt.printHello();
    }

    private static volatile RecordDb instance = null;
    /**
     * Shared with RecordManager.clearDatabase. It serializes all access, since openDatabase is not
     * synchronized itself and is only called from inside this lock.
     */
    static Object lock = new Object();
    SQLiteDatabase database = null;
    SQLiteOpenHelper helper = null;
    boolean closed = false;

    private RecordDb() {
    }

    public static RecordDb getInstance() {
        if (instance == null) {
            synchronized (RecordDb.class) {
                if (instance == null) {
                    instance = new RecordDb();
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase openDatabase() {
        if (this.database == null || !this.database.isOpen()) {
            // A new helper is built each time the connection is missing or closed. The table
            // schema is identical in all three callbacks.
            this.helper = new SQLiteOpenHelper(SdkEnv.getAppContext(), "r3.db", null, 2) {

                @Override
                public final void onCreate(SQLiteDatabase sQLiteDatabase) {
                    try {
                        // Marks the r2.db file for deletion when the VM exits. A failure is only
                        // logged, and table creation still runs.
                        SdkEnv.getAppContext().getDatabasePath("r2.db").deleteOnExit();
                    } catch (Throwable th) {
                        Logger.error();
                    }
                    try {
                        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS r_tb (a INTEGER PRIMARY KEY,f INTEGER,b INTEGER,c INTEGER,d INTEGER,e LONG,et TEXT,p INTEGER,i TEXT,j TEXT,pi TEXT,k INTEGER,l INTEGER)");
                    } catch (Throwable th2) {
                        Logger.error();
                    }
                }

                @Override
                public final void onDowngrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
                    // A downgrade drops r_tb and recreates it empty, so stored rule rows are lost.
                    try {
                        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS r_tb");
                    } catch (Throwable th) {
                        Logger.error();
                    }
                    try {
                        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS r_tb (a INTEGER PRIMARY KEY,f INTEGER,b INTEGER,c INTEGER,d INTEGER,e LONG,et TEXT,p INTEGER,i TEXT,j TEXT,pi TEXT,k INTEGER,l INTEGER)");
                    } catch (Throwable th2) {
                        Logger.error();
                    }
                }

                @Override
                public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
                    // An upgrade likewise drops and recreates r_tb, so no rows carry over from the
                    // older schema.
                    try {
                        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS r_tb");
                    } catch (Throwable th) {
                        Logger.error();
                    }
                    try {
                        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS r_tb (a INTEGER PRIMARY KEY,f INTEGER,b INTEGER,c INTEGER,d INTEGER,e LONG,et TEXT,p INTEGER,i TEXT,j TEXT,pi TEXT,k INTEGER,l INTEGER)");
                    } catch (Throwable th2) {
                        Logger.error();
                    }
                }
            };
            this.database = this.helper.getWritableDatabase();
            // The database's own locking is turned off; the static lock takes its place.
            this.database.setLockingEnabled(false);
        }
        this.closed = false;
        return this.database;
    }

    public final int update2(String table, ContentValues values, String where) {
        synchronized (lock) {
            int i;
            try {
                // Returns the number of rows changed, or -1 on failure. where is a raw clause such
                // as "a=12".
                i = openDatabase().update(table, values, where, null);
            } catch (Throwable th) {
                Logger.error();
                i = -1;
            }
            return i;
        }
    }

    public final int delete2(String table, String where) {
        synchronized (lock) {
            int i;
            try {
                i = openDatabase().delete(table, where, null);
            } catch (Throwable th) {
                Logger.error();
                i = -1;
            }
            return i;
        }
    }

    public final long insert2(String table, ContentValues values) {
        synchronized (lock) {
            long j;
            try {
                // Returns the new row id. SQLiteDatabase.insert itself also returns -1 when the
                // insert fails, so -1 covers both failure paths.
                j = openDatabase().insert(table, null, values);
            } catch (Throwable th) {
                Logger.error();
                j = -1;
            }
            return j;
        }
    }

    public final Cursor query(String sql) {
        synchronized (lock) {
            Cursor cursor = null;
            try {
                // The caller owns the returned Cursor and must close it; each RecordManager query
                // helper does so.
                cursor = openDatabase().rawQuery(sql, null);
            } catch (Throwable e) {
                Logger.error();
            }
            return cursor;
        }
    }
}
