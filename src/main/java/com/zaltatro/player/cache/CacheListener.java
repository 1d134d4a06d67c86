package com.zaltatro.player.cache;

import java.io.File;

/**
 * 缓存监听类

 */
public interface CacheListener {

    /**
     * Invoke then some {@link java.io.File} cached.
     *
     * @param cacheFile the file cached

     */
    void onCached(File cacheFile, String url, int percent);
}
