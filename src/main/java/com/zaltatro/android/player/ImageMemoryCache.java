/*
 * Keeps bitmaps in two memory tiers: a strong LruCache limited to a quarter of the app's memory
 * class in bytes, and an access-ordered map of SoftReferences holding at most 15 entries. Bitmaps
 * dropped from the LRU fall into the soft map, and soft hits are moved back into the LRU. Both
 * tiers are static, so each constructor call replaces the caches for every instance.
 */
package com.zaltatro.android.player;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageMemoryCache {
	/** 软引用缓存容量 */
	private static final int SOFT_CACHE_SIZE = 15;
	private static LruCache mLruCache;
	static LinkedHashMap mSoftCache;
	public ImageMemoryCache(Context context) {
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Use 1/4th of the available memory for this memory cache.
		int cacheSize = 1024 * 1024 * memClass / 4;
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			// LruCache calls this for evictions, removals and replacements alike, and evicted is
			// ignored, so the remove in getBitmapFromCache also copies the bitmap into the soft
			// map.
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// 硬引用缓存区满，将一个最不经常使用的oldvalue推入到软引用缓存区
				if (oldValue != null) {
					// Inside this anonymous class, this is mLruCache itself, so the lock matches
					// the one getBitmapFromCache holds.
					synchronized (this) {
						mSoftCache.put(key, new SoftReference(oldValue));
					}
				}
			}

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// The size is the pixel buffer's bytes; a 100x100 ARGB_8888 bitmap has 400 row
				// bytes x 100 rows = 40000.
				if (value != null)
					return value.getRowBytes() * value.getHeight();
				else
					return 0;
			}

		};
		// The true flag sets access order, so the 16th entry pushes out the least recently read
		// one.
		mSoftCache = new LinkedHashMap(SOFT_CACHE_SIZE, 0.75f, true) {
			private static final long serialVersionUID = 6040103833179403725L;

			@Override
			protected boolean removeEldestEntry(Map.Entry eldest) {
				if (size() > SOFT_CACHE_SIZE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * 将图片加入硬引用缓存
	 */
	public void addBitmapToCache(String s, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (mLruCache) {
				mLruCache.put(s, bitmap);
			}
		}
	}
	
	/**
	 * Only the soft tier is emptied; the LRU keeps its bitmaps.
	 */
	public void clearCache() {
		mSoftCache.clear();
	}

	/**
	 * 从缓存中获取图片
	 */
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		// 先从硬引用缓存中获取
		synchronized (mLruCache) {
			bitmap = (Bitmap) mLruCache.get(url);
			if (bitmap != null) {
				// 如果找到的话，把元素移到linkedhashmap的最前面，从而保证在LRU算法中是最后被删除
				mLruCache.remove(url);
				mLruCache.put(url, bitmap);
				return bitmap;
			}

		}
		// 如果硬引用缓存中找不到，到软引用缓存中找
		synchronized (mLruCache) {
			SoftReference bitmapReference = (SoftReference) mSoftCache
					.get(url);
			if (bitmapReference != null) {
				bitmap = (Bitmap) bitmapReference.get();
				if (bitmap != null) {
					// 将图片移回硬缓存
					mLruCache.put(url, bitmap);
					mSoftCache.remove(url);
					return bitmap;
				} else {
					// The referent was already collected, so the stale reference is dropped.
					mSoftCache.remove(url);
				}
			}
		}
		return null;
	}
}
