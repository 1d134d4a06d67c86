/*
 * Reads and writes rule records in r_tb through RecordDb, turning cursor rows into ConfigItem
 * objects. The constructor seeds built-in records once per stored initVersion, so getInstance must
 * run before queries that expect those defaults, as GourdReporter.buildReportJson does. The query
 * methods build SQL from fixed column names and numbers, swallow errors and close their cursor.
 * They return null when the query ran but matched no row. saveRecord picks insert or update by
 * looking the id up first. clearDatabase closes the shared connection so the next call reopens it.
 */
package dualsim.internal;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import sdk.SdkMark;
import pelmelix.common.core.ServiceRegistry;

/**
 * Persistence of rule records in {@link RecordDb}: lookup by id, queries for
 * active, expired and pending records, and setup of the built-in defaults.
 */
@SdkMark(code = 58)
public class RecordManager {

    static {
        sdk.PlainHelloAlt.printHello();
    }

    private static RecordManager instance = null;
    private static String fileName = String.format("kc%1$s%2$s%3$s.dat", Integer.valueOf(221), "012", "001");

    private RecordManager() {
        try {
            Preferences prefs = ServiceLocator.get(ConfigService.class).defaultPrefs();
            // The setup runs only while the stored initVersion is not 5100. Writing 5100
            // afterwards skips it on later constructions, whatever the ensureRecord calls
            // returned.
            if (prefs.getInt(PrefKeys.GourdList.initVersion, 0) != 5100) {
                ensureRecord(11);
                ensureRecord(12);
                ensureRecord(14);
                prefs.putInt(PrefKeys.GourdList.initVersion, 5100);
            }
        } catch (Throwable th) {
            Logger.error();
        }
    }

    /**
     * Reads from the first row until past the last, and a failure mid-way keeps the rows read so
     * far. An empty result comes back as null rather than an empty list, so callers check for
     * null.
     */
    private static List<ConfigItem> readRecords(Cursor cursor) {
        List<ConfigItem> arrayList = new ArrayList<>();
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                arrayList.add(ConfigItem.fromCursor(cursor));
                cursor.moveToNext();
            }
        } catch (Throwable th) {
        }
        if (arrayList.size() == 0) {
            return null;
        }
        return arrayList;
    }

    public static List<ConfigItem> queryActive(String str) {
        List<ConfigItem> list = null;
        Cursor cursor = null;
        try {
            StringBuilder stringBuilder = new StringBuilder(120);
            // Example: a call at time T with str null runs SELECT * FROM r_tb WHERE l=3 AND d=1
            // AND e>=T AND k=1. A row whose e equals T still counts as active.
            stringBuilder.append("SELECT * FROM ").append("r_tb").append(" WHERE ").append("l").append("=").append(3);
            stringBuilder.append(" AND ").append("d").append("=").append(1);
            stringBuilder.append(" AND ").append("e").append(">=").append(System.currentTimeMillis());
            stringBuilder.append(" AND ").append("k").append("=").append(1);
            // A non-empty str is appended as a raw SQL condition after " AND ".
            if (!TextUtils.isEmpty(str)) {
                stringBuilder.append(" AND ".concat(String.valueOf(str)));
            }
            cursor = RecordDb.getInstance().query(stringBuilder.toString());
            if (cursor != null) {
                list = readRecords(cursor);
            }
        } catch (Throwable th) {
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable th) {
            }
        }
        return list;
    }

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }

    public static ConfigItem getRecord(int id) {
        ConfigItem rec = findRecord(id);
        // A missing record returns null. A found one is returned only when
        // ConfigTaskRunner.matches accepts its target string.
        if (rec == null || ConfigTaskRunner.matches(rec.target)) {
            return rec;
        }
        return null;
    }

    public static void updateRecord(ConfigItem record) {
        try {
            RecordDb.getInstance().update2("r_tb", record.toContentValues(), "a=" + record.id);
        } catch (Throwable th) {
        }
    }

    public static void clearDatabase() {
        RecordDb db = RecordDb.getInstance();
        // Holding RecordDb.lock keeps this from closing the connection while an operation is using
        // it. Nulling both fields makes openDatabase build a new helper on the next call.
        synchronized (RecordDb.lock) {
            try {
                if (db.database != null) {
                    db.database.close();
                    db.database = null;
                }
                if (db.helper != null) {
                    db.helper.close();
                    db.helper = null;
                }
            } catch (Throwable th) {
                Logger.error();
            }
            db.closed = true;
        }
    }

    public static void deleteRecord(int id) {
        try {
            RecordDb.getInstance().delete2("r_tb", "a=".concat(String.valueOf(id)));
        } catch (Throwable th) {
        }
    }

    public static void saveRecord(ConfigItem record) {
        try {
            // Existence is checked through findRecord, so any stored row goes to update whatever
            // its target.
            if (findRecord(record.id) == null) {
                RecordDb.getInstance().insert2("r_tb", record.toContentValues());
            } else {
                updateRecord(record);
            }
        } catch (Throwable th) {
        }
    }

    public static List<ConfigItem> queryExpired() {
        List<ConfigItem> list = null;
        Cursor cursor = null;
        try {
            long currentTimeMillis = System.currentTimeMillis();
            StringBuilder stringBuilder = new StringBuilder(120);
            stringBuilder.append("SELECT * FROM ").append("r_tb").append(" WHERE ");
            stringBuilder.append("k").append("=").append(2);
            // Selects rows with k equal to 2, or with e already before the current time, whether
            // or not they are otherwise active.
            stringBuilder.append(" OR ").append("e").append("<").append(currentTimeMillis);
            cursor = RecordDb.getInstance().query(stringBuilder.toString());
            if (cursor != null) {
                list = readRecords(cursor);
            }
        } catch (Throwable th) {
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable th) {
            }
        }
        return list;
    }

    private static boolean ensureRecord(int ruleId) {
        // Example: for id 12 with a stored record whose sdkVersion ServiceRegistry.isAllowed
        // rejects, the record's data files and row are removed. A fresh default is then inserted
        // and true is returned.
        ConfigItem record = findRecord(ruleId);
        if (record != null) {
            try {
                if (!ServiceRegistry.isAllowed(record.sdkVersion)) {
                    FileHelper.delete(record.dataPath());
                    FileHelper.delete(ConfigItem.commonPath());
                    deleteRecord(ruleId);
                    record = null;
                }
            } catch (Throwable th) {
                Throwable th2 = th;
                th2.printStackTrace();
            }
        }
        if (record == null) {
            record = createDefault(ruleId);
            // createDefault builds a record only for id 12. For ids 11 and 14, an absent record
            // leaves nothing inserted and false is returned.
            if (record == null) {
                return false;
            }
            RecordDb.getInstance().insert2("r_tb", record.toContentValues());
            return true;
        }
        // A stored record that passes the check is kept unless its version is -999. In that case
        // status 2 keeps it and returns false, and any other status replaces it with a new
        // default.
        if (record.version != -999) {
            return true;
        }
        if (record.status == 2) {
            return false;
        }
        deleteRecord(ruleId);
        record = createDefault(ruleId);
        if (record == null) {
            return false;
        }
        RecordDb.getInstance().insert2("r_tb", record.toContentValues());
        return true;
    }

    public static List<ConfigItem> queryPending() {
        List<ConfigItem> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder stringBuilder = new StringBuilder(120);
            // The initial empty list is returned only when RecordDb.query gives no cursor. A
            // cursor with no rows yields null through readRecords.
            stringBuilder.append("SELECT * FROM ").append("r_tb").append(" WHERE ").append("l").append("=").append(1);
            stringBuilder.append(" OR ").append("l").append("=").append(2);
            stringBuilder.append(" AND ").append("k").append("=").append(1);
            cursor = RecordDb.getInstance().query(stringBuilder.toString());
            if (cursor != null) {
                arrayList = readRecords(cursor);
            }
        } catch (Throwable th) {
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable th) {
            }
        }
        return arrayList;
    }

    private static ConfigItem createDefault(int id) {
        ConfigItem record = null;
        // Only id 12 has a default; every other id leaves record null.
        switch (id) {
            case 12:
                record = new ConfigItem();
                record.id = 12;
                record.source = "inner";
                record.version = 11;
                record.className = BuiltInRule.class.getName();
                record.priority = 40;
                record.target = "all";
                break;
        }
        if (record != null) {
            record.status = 1;
            record.state = 3;
            record.enabled = 1;
            record.flag = 0;
            // The expiry is the current time plus a fixed offset of 1094004736 ms.
            record.expireTime = (System.currentTimeMillis() + 1094004736) * 1;
            record.sdkVersion = 221;
        }
        return record;
    }

    private static ConfigItem findRecord(int id) {
        ConfigItem configItem = null;
        Cursor cursor = null;
        try {
            StringBuilder stringBuilder = new StringBuilder(120);
            stringBuilder.append("SELECT * FROM ").append("r_tb").append(" WHERE ");
            stringBuilder.append("a").append("=").append(id);
            // a is the primary key, so at most one row can match; only the first is used.
            cursor = RecordDb.getInstance().query(stringBuilder.toString());
            if (cursor != null) {
                List<ConfigItem> readRecords = readRecords(cursor);
                if (readRecords != null && readRecords.size() > 0) {
                    configItem = readRecords.get(0);
                }
            }
        } catch (Throwable th) {
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable th) {
            }
        }
        return configItem;
    }
}
