/*
 * A SurfaceView that animates the gifts held by PresentManager on a render thread, started in
 * surfaceCreated and stopped in surfaceDestroyed. Each frame, the thread takes a snapshot of the
 * gifts and loads each gift's images into a per-id PresentCache through prepareGift. It then draws
 * the gift along its path: a rise, a short hold, and then either frame images or a growing, fading
 * "x count" label, after which the gift is removed. With no gifts, the thread idles, frees caches
 * unused for 30 s, and waits on lock. surfaceDestroyed clears the gifts and wakes the thread,
 * which frees every cached bitmap as it exits.
 */
package com.dalvotix.client.live_audio.widget.present;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.live_audio.widget.present.layout.DisplayUtil2;
import com.dalvotix.client.live_audio.widget.present.model.PresentCache;
import com.dalvotix.client.live_audio.widget.present.model.PresentGift;

import java.util.ArrayList;

/**
 * 礼物展示的SurfaceView 每秒运行50帧左右
 * 
 */
public class PresentSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Target frame rate; integer division gives a 20 ms budget per frame.
	 */
	public static int fps = 50;
	public final int iconSize = DisplayUtil2.toPx(46);
	/**
	 * Caches not drawn for longer than this many milliseconds are freed during idle passes.
	 */
	private final int recycleDelay = 30 * 1000;
	private DisplayImageOptions imageLoader;
	private PathMeasure pathMeasure = new PathMeasure();
	private RenderThread renderThread;
	private ArrayList<RectF> points = new ArrayList<RectF>();
	/**
	 * Keyed by gift.id, so gifts with the same id share one set of loaded bitmaps.
	 */
	private SparseArray<PresentCache> bitmapCache = new SparseArray<PresentCache>();
	private Object lock = new Object();
	/**
	 * True only while the render thread is blocked in lock.wait, so surfaceDestroyed notifies only
	 * when someone is waiting.
	 */
	private boolean waiting;
	
	
	public PresentSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PresentSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is made on each surface creation because a Thread can be started only once.
		renderThread = new RenderThread(holder);
		renderThread.setRunning(true);
		renderThread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		renderThread.setRunning(false);
		PresentManager.getInstance().clearPresents();
		// Notifying wakes a waiting thread at once instead of after its 700 ms timeout, so it sees
		// running as false and exits.
		synchronized (lock) {
			if(waiting) {
				lock.notify();
				waiting = false;
			}
		}
	}

	public ArrayList<RectF> getPoints() {
		return points;
	}

	//下载图片
	public boolean prepareGift(final PresentGift gift, final PresentCache cache) {
		if(!cache.loading) {
			cache.loading = true;
			//地面静态图
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(gift.url, imageLoader, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {
					cache.bitmap = loadedImage;
					// Setting lastUsed on load lets a bitmap that is loaded but never drawn still
					// age out after 30 s, because recycling skips caches whose lastUsed is 0.
					cache.lastUsed = System.currentTimeMillis();
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					PresentManager.getInstance().removePresent(gift);
				}
			});

			//上升动图
			if(gift.images != null && gift.images.length > 0) {
				int length = gift.images.length;
				// Slots start as null, and the prepared check below treats a null slot as still
				// loading.
				cache.frames = new Bitmap[length];
				KGLog.e("z", length + "length");
				for (int i = 0; i < length;i++) {
					KGLog.e("z", i + "load bitmap");
					if (gift.images != null) {
						// Entries that don't start with "http" are parsed as resource ids and
						// decoded at once on the calling thread. A non-numeric entry makes
						// Integer.valueOf throw NumberFormatException.
						if(!gift.images[i].startsWith("http")) {
							cache.frames[i] = BitmapFactory.decodeResource(getResources(), Integer.valueOf(gift.images[i]));
						} else {
							final int index = i;
							com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(gift.images[i], imageLoader, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									KGLog.e("z", index + "bitmap");
									cache.frames[index] = loadedImage;
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									KGLog.e("z", index + "bitmap fail");
									PresentManager.getInstance().removePresent(gift);
								}
							});
						}
					}
				}
			}
		}

		// With frame images, the gift is ready only when the ground bitmap and every slot are
		// loaded; for example, frames [a, null] returns false. After that, prepared is latched.
		// Without frames, true is returned as soon as the bitmap exists, but prepared is not set,
		// so the check repeats each frame.
		if(!cache.prepared) {
			if(gift.images != null && gift.images.length > 0) {//有上升动图
				for (Bitmap bitmap : cache.frames) {
					if(bitmap == null || cache.bitmap == null) {
						return cache.prepared;
					}
				}
				cache.prepared = true;
			} else {//没有上升动态，只有地面静态图
				if(cache.bitmap != null) {
					return true;
				}
			}
		}
		return cache.prepared;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets touches reach the views underneath.
		return false;
	}
	
	private class RenderThread extends Thread {
		/** 待处理的礼物队列 */
		private ArrayList<PresentGift> pendingGifts = new ArrayList<PresentGift>();
		private SurfaceHolder holder;
		private Paint bitmapPaint;
		private Paint textPaint;
		private PorterDuffXfermode clearMode;
		private PorterDuffXfermode drawMode;
		private boolean running;
		private int idleCount;

		public RenderThread(SurfaceHolder holder) {
			this.holder = holder;
			bitmapPaint = new Paint();
			
			textPaint = new Paint();
			textPaint.setTextAlign(Paint.Align.CENTER);
			// textPaint is also the paint for frame images, so a label's fade alpha carries over
			// to them until it is reset to 255 on removal.
			textPaint.setColor(Color.parseColor("#fff478"));
			
			// CLEAR wipes the surface to transparent at the start of each frame; SRC_OVER then
			// draws normally.
			clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
			drawMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
		}
		
		@Override
		public void run() {
			while(running) {
				// When idle, it sleeps 700 ms up to 10 times (about 7 s), recycling stale caches.
				// Then it waits on lock up to 700 ms at a time, or until surfaceDestroyed notifies it.
				if(PresentManager.getInstance().getPresentCount() == 0) {
					try {
						if(idleCount < 10){
							idleCount++;
							sleep(700);
							recycleBitmaps(false);
						} else {
							// Resetting here means each timed wait is followed by another ten
							// sleeps with recycling, so idle recycling keeps recurring.
							idleCount = 0;
							//进入等待状态，待有任务时唤醒, 省电省资源
							synchronized (lock) {
								KGLog.e("z", "surface_wait---------------------->");
								// surfaceDestroyed sets running to false before taking the lock,
								// so if it has already run, the thread skips the wait.
								if(running) {
									waiting = true;
									lock.wait(700);
									waiting = false;
								}
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					long now = System.currentTimeMillis();
					Canvas c = holder.lockCanvas();
					if(c != null) {
						bitmapPaint.setXfermode(clearMode);
						c.drawPaint(bitmapPaint);
						bitmapPaint.setXfermode(drawMode);
						for(PresentGift gift : PresentManager.getInstance().snapshotPresents()) {
							PresentCache cache = bitmapCache.get(gift.id);
							if(cache == null) {
								cache = new PresentCache();
								bitmapCache.put(gift.id, cache);
							}
							// An unready gift is skipped and its frame is not advanced, so its
							// animation starts only once its images have loaded.
							if(prepareGift(gift, cache)) {
								// Refreshing lastUsed keeps caches that are being drawn out of the
								// 30 s recycling.
								cache.lastUsed = now;//更新使用时间
								
								Bitmap bitmap = cache.bitmap;
								int size = gift.path.size();
								//上升
								if(gift.frame < size) {
									c.drawBitmap(bitmap, null, gift.path.get(gift.frame++), bitmapPaint);
								} 
								//暂停
								else if(gift.frame < size + gift.pauseFrames){
									
									c.drawBitmap(bitmap, null, gift.path.get(size - 1), bitmapPaint);
									gift.frame++;
								}
								//停留
								else if(gift.frame < size + gift.fadeFrames) {
									// Local frame within the last phase; 0..21 with the defaults.
									int frame = gift.frame - size - gift.pauseFrames;
									RectF rect = gift.path.get(size - 1);
									//上升多图
									if(cache.frames != null && cache.frames.length > 0) {
										// Must stay below frames.length. With stepSize 160 and a
										// local frame of 0..21, index stays 0.
										int index = frame / gift.stepSize;
										c.drawBitmap(cache.frames[index], null, rect, textPaint);
										// This changes the path's last RectF in place, so each
										// frame grows it 5 px per side; over 22 frames that is 110
										// px per side.
										rect.set(rect.left - 5, rect.top - 5, rect.right + 5, rect.bottom + 5);
									} 
									//上升静态
									else {
										// Over 22 frames the label grows from 25 to 46 sp. Alpha
										// falls from 255 to 104 (255 - 151 at frame 21).
										int textSize = 25 + frame;//起始大小25sp，逐帧增大
										textPaint.setTextSize(DisplayUtil2.spToPx(getContext(), textSize));
										textPaint.setAlpha(255 - (int)(frame / (float)gift.fadeFrames * 180));
										// The baseline is raised by half the text size so the
										// label sits about the rect's centre.
										c.drawText("x" + gift.count, rect.centerX(), rect.centerY() - DisplayUtil2.spToPx(getContext(), textSize) / 2, textPaint);
									}
									gift.frame++;
								} else {
									textPaint.setAlpha(255);
									PresentManager.getInstance().removePresent(gift);
								}
							}
						}

						holder.unlockCanvasAndPost(c);
						try {
							long sleep = System.currentTimeMillis() - now;
							long frameTime = 1000 / fps;
							// Sleeps out the rest of the 20 ms frame; a frame that took 8 ms
							// sleeps 12 ms, and one that took 25 ms sleeps 0.
							sleep(sleep > frameTime ? 0 : frameTime - sleep);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			KGLog.e("z", "surface_end---------------------->");
			//线程结束时, 检查是否有待回收的bitmap
			recycleBitmaps(true);
		}
		
		public void setRunning(boolean running) {
			this.running = running;
		}
		
		/** 回收缓存的bitmap */
		private void recycleBitmaps(boolean recycleAll) {
			int size = bitmapCache.size();
			// 倒序遍历, 删除元素不影响后续下标
			for(int i = size - 1; i >= 0; i--) {
				PresentCache cache = bitmapCache.valueAt(i);
				long now = System.currentTimeMillis();
				

				if(cache != null && ((cache.lastUsed != 0 && now - cache.lastUsed > recycleDelay) || recycleAll)) {
					Bitmap bitmap = cache.bitmap;
					if(bitmap != null && !bitmap.isRecycled() )  {
						bitmap.recycle();
					    cache.bitmap = null;
					}
					Bitmap[] frames = cache.frames;
					if(frames != null) {
						for (Bitmap frame : frames) {
							if (frame != null && !frame.isRecycled())  {
								frame.recycle();
							}
						}
						cache.frames = null;
					}
					// Removing the entry makes the next gift with this id create a new cache and
					// load its images again.
					bitmapCache.removeAt(i);
				}
			}
		}
	}


}
