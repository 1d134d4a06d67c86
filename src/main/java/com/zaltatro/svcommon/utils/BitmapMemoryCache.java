package com.zaltatro.svcommon.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** A memory cache of bitmaps by key, holding at most maxSize bytes; the least used go first. */
public class BitmapMemoryCache {

    private final LruCache<String, Bitmap> cache;

    public BitmapMemoryCache(int maxSize) {
        cache = new LruCache<String, Bitmap>(Math.max(1, maxSize)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
