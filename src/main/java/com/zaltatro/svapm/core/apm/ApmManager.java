/*
 * Process-wide entry point for the APM calls, forwarding every operation to the ApmStatisticsMgr
 * singleton. Only the three end callbacks add behaviour: a time of -2 is replaced with the current
 * SystemClock.elapsedRealtime before forwarding, so callers can omit the timestamp.
 */
package com.zaltatro.svapm.core.apm;

import android.os.SystemClock;

import com.zaltatro.apmlib.apm.NetQualityEntity;

public class ApmManager implements ApmStatisticsApi {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built manager to
     * other threads.
     */
    private static volatile ApmManager instance;
    private ApmStatisticsApi delegate;

    private ApmManager() {
        // Bound once at construction; every other method here delegates to it unchanged.
        this.delegate = ApmStatisticsMgr.getInstance();
    }

    public static ApmManager getInstance() {
        if (instance == null) {
            synchronized (ApmManager.class) {
                if (instance == null) {
                    instance = new ApmManager();
                }
            }
        }

        return instance;
    }

    // -2 表示使用当前时间
    @Override
    public void onEnd(ApmData key, long currentTime) {
        // Example: onEnd(data, -2) stamps the current elapsed time, while any other value,
        // including 0, is passed through as given.
        if(-2L == currentTime) {
            currentTime = SystemClock.elapsedRealtime();
        }
        this.delegate.onEnd(key, currentTime);
    }

    @Override
    public void onEndRequest(ApmData key, long currentTime) {
        if(-2L == currentTime) {
            currentTime = SystemClock.elapsedRealtime();
        }
        this.delegate.onEndRequest(key, currentTime);
    }

    @Override
    public void onEndLoadViews(ApmData key, long currentTime) {
        if(-2L == currentTime) {
            currentTime = SystemClock.elapsedRealtime();
        }
        this.delegate.onEndLoadViews(key, currentTime);
    }

    @Override
    public boolean isStarted(ApmData key) {
        return this.delegate.isStarted(key);
    }

    @Override
    public boolean hasStartTime(ApmData key) {
        return this.delegate.hasStartTime(key);
    }

    @Override
    public boolean hasRequestTime(ApmData key) {
        return this.delegate.hasRequestTime(key);
    }

    @Override
    public void addKeyValue(ApmData key, String keyInner, String value) {
        this.delegate.addKeyValue(key, keyInner, value);
    }

    @Override
    public void checkStaticOverAndSend(ApmData key) {
        this.delegate.checkStaticOverAndSend(key);
    }

    @Override
    public void reportNetQuality(NetQualityEntity stat) {
        this.delegate.reportNetQuality(stat);
    }
}
