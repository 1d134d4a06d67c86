/*
 * Singleton without state of its own that timestamps event milestones and forwards them to static
 * DatabaseHelper methods. It also forwards extra parameters and an enable flag. Every record
 * method accepts -2 as a request for the current time.
 */
package com.zaltatro.apmlib.apm;

import android.os.SystemClock;

import com.zaltatro.apmlib.internal.apm.DatabaseHelper;

public class ApmRecorder {
    private ApmRecorder() {

    }

    private static volatile ApmRecorder instance;
    private static Object lock = new Object();

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads. The second null check inside the lock stops two racing callers from each creating
     * an instance.
     */
    public static ApmRecorder getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ApmRecorder();
                }
            }
        }
        return instance;
    }

    // A time of -2 means "now"
    public void recordStart(ApmDataEnum apmDataEnum, long time) {
        if (-2L == time) {
            // elapsedRealtime counts milliseconds since boot, including deep sleep, and ignores
            // wall-clock changes, so stamps taken this way can be subtracted directly. Any other
            // value, such as -1 or 0, is passed through as given.
            time = SystemClock.elapsedRealtime();
        }
        DatabaseHelper.recordStart(apmDataEnum, time);
    }

    public void recordEnd(ApmDataEnum apmDataEnum, long time) {
        if (-2L == time) {
            time = SystemClock.elapsedRealtime();
        }
        DatabaseHelper.recordEnd(apmDataEnum, time);
    }


    public void recordStage(ApmDataEnum apmDataEnum, long time) {
        if (-2L == time) {
            time = SystemClock.elapsedRealtime();
        }
        DatabaseHelper.recordStage(apmDataEnum, time);
    }

    public void recordLoad(ApmDataEnum apmDataEnum, long time) {
        if (-2L == time) {
            time = SystemClock.elapsedRealtime();
        }
        DatabaseHelper.recordLoad(apmDataEnum, time);
    }


    public void recordCost(ApmDataEnum apmDataEnum, long time) {
        if (-2L == time) {
            time = SystemClock.elapsedRealtime();
        }
        DatabaseHelper.recordCost(apmDataEnum, time);
    }


    public void recordFinish(ApmDataEnum apmDataEnum, long time) {
        if (-2L == time) {
            time = SystemClock.elapsedRealtime();
        }
        DatabaseHelper.recordFinish(apmDataEnum, time);
    }

    /**
     * Not timestamped; the key and value go straight to DatabaseHelper.
     */
    public void addParam(ApmDataEnum apmDataEnum, String key, String value) {
        DatabaseHelper.addParam(apmDataEnum, key, value);
    }

    public void setFlag(ApmDataEnum apmDataEnum, boolean enable) {
        DatabaseHelper.setFlag(apmDataEnum, enable);
    }


}
