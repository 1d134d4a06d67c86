/*
 * An ImageView that handles its own clicks and groups quick taps into one burst. Each tap reports
 * the running count at once. When 500 ms pass with no further tap, the total is reported and the
 * count resets.
 */
package com.dalvotix.client.live_audio.widget.present;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class PresenIcon extends ImageView implements View.OnClickListener {
	private PresentClickListener listener;
	private int clickCount = 0;
	private Handler handler = new Handler();
	private Runnable flushTask = new Runnable() {
		public void run() {
			if(listener != null) {
				listener.onPresentClickEnd(clickCount);
				clickCount = 0;
			}
		}
	};
	
	public PresenIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(this);
	}

	public PresenIcon(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Cancelling the pending flush before posting it again restarts the 500 ms window. For
		// example, taps at 0, 300 and 700 ms give onPresentClick with 1, 2 and 3, then a single
		// onPresentClickEnd(3) at 1200 ms.
		handler.removeCallbacks(flushTask);
		if(++clickCount > 0 && listener != null) {
			listener.onPresentClick(clickCount);
		}
		handler.postDelayed(flushTask, 500);
	}
	
	public void setOnPresentClickListener(PresentClickListener listener) {
		this.listener = listener;
	}

	/** 送礼按钮事件 */
	public interface PresentClickListener {
		/** 送礼点击结束时发生 */
		void onPresentClickEnd(int count);
		/** 点击继续送礼时发生 */
		void onPresentClick(int count);
	}
}
