/*
 * Returns a bitmap for a URL, checking the memory cache and then the file cache. On a miss it
 * queues a background download on a lazily created pool and returns null. The download helper
 * receives both caches, the view and the displayer. setContext must be called before getBitmap,
 * because it sets the context and creates memoryCache.
 */
package com.zaltatro.android.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步加载图片 Class ImageLoadPlayer
 */
public class ImageLoadPlayer {
	private static ImageLoadPlayer imageLoadPlayer;
	ImageFileCache imageFileCache = new ImageFileCache();
	private ImageLoadPlayer() {

	}

	public static ImageLoadPlayer getInstance() {
		if (imageLoadPlayer == null)
			imageLoadPlayer = new ImageLoadPlayer();
		return imageLoadPlayer;
	}

	ImageMemoryCache memoryCache;
	Context context;
	private ThreadPoolExecutor threadPool;
	@SuppressLint("NewApi")
	public Bitmap getBitmap(final String url,final View view,final Displayer displayer) {
		if (url == null)
			return null;
		// Errors such as OutOfMemoryError from the cache lookups are swallowed, and the method
		// falls through to return null.
		try{
			Bitmap bitmap = memoryCache.getBitmapFromCache(url);
			if (bitmap != null) {
				return bitmap;
			}
			Bitmap bitmapfile = imageFileCache.getImage(url);
			if (bitmapfile != null) {
				return bitmapfile;
			}
			
			    if (threadPool == null) {
			        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
			        // Because the work queue is unbounded, the pool never grows past its 3 core
			        // threads; the maximum of 10 and the one-day keep-alive have no effect.
			        threadPool = new ThreadPoolExecutor(3, 10, 1,
			                TimeUnit.DAYS, workQueue);
			    }
				threadPool.execute(new Runnable() {
					
					@Override
					public void run() {
						ImageGetFromHttp.downloadBitmap(context, url, displayer, memoryCache, imageFileCache, view);
					}
				});
		
		}catch (Error e) {
		}
		// Null is returned when url is null, when a download was queued, or when an Error was
		// caught.
		return null;
	}
	
	public void setContext(Context con)
	{
		context=con;
		memoryCache = new ImageMemoryCache(con);
	}

}
