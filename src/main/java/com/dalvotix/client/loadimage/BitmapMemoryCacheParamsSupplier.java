/*
 * Supplies the Fresco bitmap memory-cache limits, sized from the per-app memory class that
 * ActivityManager reports. Each get() builds new MemoryCacheParams through
 * createMemoryCacheParams, which picks limits by API level, and both branches take their total
 * byte budget from getMaxCacheSize.
 */
package com.dalvotix.client.loadimage;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.zaltatro.framework.component.debug.KGLog;

public class BitmapMemoryCacheParamsSupplier implements Supplier {

    private final ActivityManager activityManager;
    /**
     * Fixed 30 MB byte limit, used only as the eviction queue size on API 21 and above.
     */
    private static int defaultMaxCacheSize = 30 * 1024 * 1024;

    public BitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public Object get() {
        return createMemoryCacheParams();
    }

    public MemoryCacheParams createMemoryCacheParams() {
        if (Build.VERSION.SDK_INT >= 21) {
            final int maxCacheSize = getMaxCacheSize();
            KGLog.d("Memory:", "MaxCacheSize:" + (float) maxCacheSize / (1024 * 1024));
            // Each cached entry may take up to half the cache, so a 6 MB cache allows entries of
            // up to 3 MB.
            return new MemoryCacheParams(
                    maxCacheSize,
                    256, //objects max num cached
                    defaultMaxCacheSize, // max eviction queue size
                    768, // max eviction queue entries
                    maxCacheSize / 2); // max size of a cached object
        } else {
            // Below API 21 the eviction queue and per-entry limits are Integer.MAX_VALUE, so only
            // the total size and the 256-entry count constrain the cache.
            return new MemoryCacheParams(
                    getMaxCacheSize(),
                    256, //objects max num cached
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE);
        }
    }

    private int getMaxCacheSize() {
        final int maxMemory =
                Math.min(activityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);
        // Example: a 256 MB memory class gives 268435456 bytes, so the cache gets a fifth,
        // 53687091 bytes.
        if (maxMemory < 32 * 1024 * 1024) {
            return 4 * 1024 * 1024;
        } else if (maxMemory < 64 * 1024 * 1024) {
            return 6 * 1024 * 1024;
        } else {
            return maxMemory / 5;
        }
    }
}
