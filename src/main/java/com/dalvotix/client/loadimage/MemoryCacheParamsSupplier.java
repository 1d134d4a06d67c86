/*
 * Builds Fresco memory cache limits from the device's per-app memory class and hands them to the
 * image pipeline through the Supplier get method, which creates a new params object on each call.
 */
package com.dalvotix.client.loadimage;

import android.app.ActivityManager;
import android.os.Build;

import com.zaltatro.framework.component.debug.KGLog;

public class MemoryCacheParamsSupplier implements com.facebook.common.internal.Supplier {

    private static int MAX_CACHE_SIZE = 30 * 1024 * 1024; //图片内存上限
    private final ActivityManager activityManager;

    @Override
    public Object get() {
        return createMemoryCacheParams();
    }

    public MemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    /**
     * Arguments are cache bytes, cache entries, eviction queue bytes, eviction queue entries and
     * largest entry; on Lollipop and later the queue is held to 30 MB and 768 entries and one
     * image to half the cache, while older versions leave those three unbounded.
     */
    public com.facebook.imagepipeline.cache.MemoryCacheParams createMemoryCacheParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int MAX_BMP_SIZE = getMaxMemoryCacheSize();
            KGLog.d("Memory:", "MaxCacheSize:" + (float) (MAX_BMP_SIZE) / (1024 * 1024));
            return new com.facebook.imagepipeline.cache.MemoryCacheParams(MAX_BMP_SIZE,
                    256,
                    MAX_CACHE_SIZE,
                    3 * 256,
                    MAX_BMP_SIZE / 2);
        } else {
            return new com.facebook.imagepipeline.cache.MemoryCacheParams(getMaxMemoryCacheSize(),
                    256,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE);
        }
    }

    /**
     * Example: a memory class of 24 gives 4 MB, 48 gives 6 MB, and 256 gives 256 MB divided by 5,
     * about 51.2 MB.
     */
    private int getMaxMemoryCacheSize() {
        final int ManagerClass = activityManager.getMemoryClass();
        final int MENORY_CLASS = Math.min(ManagerClass * 1024 * 1024, Integer.MAX_VALUE);
        if (MENORY_CLASS < 32 * 1024 * 1024) {
            return 4 * 1024 * 1024;
        } else if (MENORY_CLASS < 64 * 1024 * 1024) {
            return 6 * 1024 * 1024;
        } else {
            return MENORY_CLASS / 5;
        }
    }
}
