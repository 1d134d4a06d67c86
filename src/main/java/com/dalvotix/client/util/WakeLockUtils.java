/*
 * Keeps one partial wake lock per caller class, created on the first acquire and stored in a map
 * keyed by the class name of the passed object, so all instances of a class share one lock.
 * release drops one hold and may forget the lock. releaseAll frees and forgets every stored lock.
 */
package com.dalvotix.client.util;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import java.util.HashMap;

/**
 * 电源锁
 */
public class WakeLockUtils {
    private HashMap<String, WakeLock> map;
    private static WakeLockUtils instance;

    private WakeLockUtils() {
        map = new HashMap<>();
    }

    public static synchronized WakeLockUtils getInstance() {
        if (instance == null) {
            instance = new WakeLockUtils();
        }
        return instance;
    }

    /**
     * isRefarence only takes effect when the lock is first created. Later calls reuse the existing
     * lock with its original counting mode.
     */
    public void acquire(Context context, boolean isRefarence, Object obj) {
        String name = obj.getClass().getName();
        WakeLock wakeLock = map.get(name);
        if (wakeLock != null) {
            wakeLock.acquire();
        } else {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(
                    PowerManager.ON_AFTER_RELEASE
                            | PowerManager.PARTIAL_WAKE_LOCK, name);
            map.put(name, wakeLock);
            wakeLock.setReferenceCounted(isRefarence);
            wakeLock.acquire();
        }
    }

    /**
     * @param isPollingRelease 是否轮询释放 true 是 false 否
     */
    public void release(Object obj, boolean isPollingRelease) {
        String name = obj.getClass().getName();
        WakeLock wakeLock = map.get(name);
        if (null != wakeLock) {
            wakeLock.release();
            // The entry is removed only once the lock is no longer held and isPollingRelease is
            // true. Otherwise it stays in the map for the next acquire to reuse.
            if (!wakeLock.isHeld() && isPollingRelease) {
                map.remove(name);
            }
        }
    }

    public void releaseAll() {
        for (WakeLock wakeLock : map.values()) {
            // Turning counting off first makes a single release free the lock, however many times
            // it was acquired.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
        map.clear();
    }

}
