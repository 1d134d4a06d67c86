/*
 * Decodes image files into thumbnails off the UI thread and keeps them in one process-wide LRU
 * memory cache. On a hit, loadBitmap returns the cached bitmap directly. On a miss it returns null
 * and queues a decode on a single worker thread, posts the result to the listener through a
 * Handler on the caller's thread, and then caches it.
 */
package com.dalvotix.client.multi_image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader2 {
	public interface OnBitmapLoadedListener {
		public void onBitmapLoaded(Bitmap bitmap, String path);
	}

	private static ImageLoader2 instance = new ImageLoader2();
	private LruCache<String, Bitmap> memoryCache;
	private ExecutorService executor;

	private ImageLoader2() {
		executor = Executors.newFixedThreadPool(1);
		// The budget is in kilobytes, a quarter of the heap limit. For example, a 256 MB limit
		// gives 262144 / 4 = 65536 KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 4;
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmapSizeKb(key, bitmap);
			}

			protected int bitmapSizeKb(String key, Bitmap bitmap) {
				// Each entry's size is in kilobytes, to match the budget. For example, a 480 by
				// 450 ARGB_8888 bitmap has 1920 row bytes, so it counts as 1920 * 450 / 1024 =
				// 843.
				return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
			}
		};
	}

	public static ImageLoader2 getInstance() {
		return instance;
	}

	/**
	 * 加载图片，先尝试从缓存中获取，然后尝试加载; 如果尝试加载成功，则回调加载成功接口
	 */
	public Bitmap loadBitmap(final String path, final Point size,
			final OnBitmapLoadedListener listener) {
		Bitmap bitmap = getCachedBitmap(path);
		// The Handler is bound to the calling thread, which must have a Looper; here the callers
		// are the adapters' getView on the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				listener.onBitmapLoaded((Bitmap) msg.obj, path);
			}
		};
		if (bitmap == null) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					Bitmap bitmap = decodeSampledBitmap(path, (size == null) ? 0
							: size.x, (size == null) ? 0 : size.y);
					// 发送Message到主线程，回调bitmap加载完毕监听
					Message message = handler.obtainMessage();
					// The listener also receives null when decoding fails, so every callback
					// checks for it.
					message.obj = bitmap;
					handler.sendMessage(message);

					cacheBitmap(path, bitmap);
				}
			});
		}

		return bitmap;
	}

	private void cacheBitmap(String path, Bitmap bitmap) {
		// When two queued decodes of the same path both finish, the first bitmap is kept.
		if (getCachedBitmap(path) == null && bitmap != null) {
			memoryCache.put(path, bitmap);
		}
	}

	private Bitmap getCachedBitmap(String path) {
		return memoryCache.get(path);
	}

	private Bitmap decodeSampledBitmap(String pathName, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}

	/* 根据指定的宽度计算采样率 */
	private int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
		// A zero width, which is what is sent before any cell has been measured, means a full-size
		// decode. For example, width 200 and a 1000 by 800 image give ratios 5 and 4, and the
		// smaller one, 4, is used.
		if (width == 0) {
			return 1;
		}

		int sampleSize = 1;
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		if ((outWidth > width) || (outHeight > width)) {
			int widthRatio = Math.round((float) outWidth / (float) width);
			int heightRatio = Math.round((float) outHeight / (float) width);

			sampleSize = (widthRatio >= heightRatio) ? heightRatio : widthRatio;
		}
		return sampleSize;
	}
}
