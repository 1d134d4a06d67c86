/*
 * Remembers, for each permission, which rationale key a grant came after, and says whether a
 * permission already has that record. The static record and isRecorded work out each permission's
 * key with PermissionResult.of on a one-element list. They then pass it to the single shared
 * instance, whose synchronized methods either hand the work to the installed RecordChecker or use
 * an in-memory set of "permission#key" strings.
 */
package com.zaltatro.common.permission.store;

import com.zaltatro.common.permission.PermissionResult;
import com.zaltatro.common.permission.RationaleListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Remembers which permissions were granted after which rationale (by the rationale's key). The
 * app can store the records itself through a RecordChecker; without one they live in memory.
 */
public class RationaleHelper {

    public interface RecordChecker {
        void record(String[] permissions, String key);

        boolean isRecorded(String permission, String key);
    }

    private static final RationaleHelper INSTANCE = new RationaleHelper();

    private final Set<String> memory = new HashSet<>();
    private RecordChecker recordChecker;

    public static RationaleHelper getInstance() {
        return INSTANCE;
    }

    public void setRecordChecker(RecordChecker recordChecker) {
        this.recordChecker = recordChecker;
    }

    /**
     * Each permission is recorded on its own, so a BaseRationale's getKey sees one permission at a
     * time and may give each a different key; a null array records nothing.
     */
    public static void record(String[] permissions, RationaleListener<List<String>> listener) {
        if (permissions == null) {
            return;
        }
        for (String permission : permissions) {
            INSTANCE.doRecord(new String[]{permission}, keyOf(permission, listener));
        }
    }

    public static boolean isRecorded(String permission, RationaleListener<List<String>> listener) {
        return INSTANCE.doIsRecorded(permission, keyOf(permission, listener));
    }

    /**
     * A null permission gives getKey an empty list; a listener that is not a BaseRationale, or
     * whose key is null, yields the empty key.
     */
    private static String keyOf(String permission, RationaleListener<List<String>> listener) {
        List<String> list = permission == null ? Collections.<String>emptyList()
                : Collections.singletonList(permission);
        return PermissionResult.of(listener, list);
    }

    private synchronized void doRecord(String[] permissions, String key) {
        // Once a RecordChecker is set, it alone stores and answers records; entries already in
        // memory stay but are not read until the checker is set back to null.
        if (recordChecker != null) {
            recordChecker.record(permissions, key);
            return;
        }
        for (String permission : permissions) {
            // For example android.permission.CAMERA under key "k" is stored as
            // "android.permission.CAMERA#k"; a null permission becomes "null#k" by string
            // concatenation.
            memory.add(permission + "#" + key);
        }
    }

    private synchronized boolean doIsRecorded(String permission, String key) {
        if (recordChecker != null) {
            return recordChecker.isRecorded(permission, key);
        }
        return memory.contains(permission + "#" + key);
    }
}
