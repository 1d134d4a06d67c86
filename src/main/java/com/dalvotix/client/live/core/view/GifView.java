/*
 * A View that plays a GIF from a raw resource. setSrc decodes it on an executor thread with
 * GifDecoder, then starts a loop thread that calls postInvalidate and sleeps for each frame's
 * delay divided by delta. Each onDraw draws currentFrame and then advances to the decoder's next
 * frame, so frames move on only when drawing happens. running is the shared stop flag: detaching
 * clears it, and reattaching restarts playback.
 */
package com.dalvotix.client.live.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalvotix.client.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GifView extends View implements Runnable {
	private Bitmap currentFrame;
	private Paint paint = new Paint();
	private ExecutorService executor;
	private int delta = 1;

	private GifDecoder gifDecoder;
	/**
	 * Volatile because the loop thread reads it while other threads write it.
	 */
	private volatile boolean running = true;
	private boolean stoppedOnDetach;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initExecutor();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.gifView);
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			// 0: delta, 1: src, 2: stop
			switch (attr) {
			case 0:
				setDelta(a.getInteger(0, 1));
				break;
			case 1:
				setSrc(a.getResourceId(1, 0));
				break;
			case 2:
				// play starts a thread only if a frame already exists; otherwise the thread
				// started at the end of setSrc's decode does this while running is true.
				if (!a.getBoolean(2, false)) {
					play();
				}
				break;
			}
		}
		a.recycle();
	}

	private void initExecutor() {
		executor = Executors.newCachedThreadPool();
	}

	public void play() {
		running = true;
		if (currentFrame != null) {
			new Thread(this).start();
		}
	}

	public void setSrc(final int resId) {
		gifDecoder = new GifDecoder();
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					gifDecoder.read(getResources().openRawResource(resId));
					currentFrame = gifDecoder.getImage();
				} catch (Error e) {
					running = false;
					e.printStackTrace();
					return;
				}
				// The post hands control back to the view's thread before the loop thread is
				// started.
				post(new Runnable() {

					@Override
					public void run() {
						postInvalidate();
						if (running)
							new Thread(GifView.this).start();
					}
				});
			}
		});
	}

	public void setDelta(int delta) {
		this.delta = delta;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Playback resumes on reattach only if detaching stopped it, so a GIF that was already
		// stopped stays stopped.
		if (stoppedOnDetach) {
			stoppedOnDetach = false;
			play();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (running) {
			running = false;
			stoppedOnDetach = true;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentFrame != null && !currentFrame.isRecycled()){
			canvas.drawBitmap(currentFrame, 0, 0, paint);
		}

		if(gifDecoder != null)
			currentFrame = gifDecoder.nextFrame();
	}

	@Override
	public void run() {
		// Requests a redraw, then sleeps for the frame's delay divided by delta. An interrupt or
		// other exception ends the loop.
		while (running) {
			try {
				postInvalidate();
				// With a 100 ms frame delay and delta 2, the thread sleeps 50 ms, so a larger
				// delta plays faster.
				Thread.sleep(gifDecoder.nextDelay()/delta);
			} catch (InterruptedException e) {
				// Restores the thread's interrupt flag before leaving the loop.
				Thread.currentThread().interrupt();
				return;
			} catch (Exception e) {
				running = false;
				e.printStackTrace();
			}
		}
	}
}
