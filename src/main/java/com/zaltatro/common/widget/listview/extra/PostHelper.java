/*
 * Schedules a runnable for the next animation frame. On API 16 and later it uses
 * View.postOnAnimation; on older systems it uses a 16 ms delayed post, roughly one frame at 60 Hz.
 */
package com.zaltatro.common.widget.listview.extra;

import android.os.Build;
import android.view.View;

public class PostHelper {
	public static void postOnAnimation(View view, Runnable runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			Api16Compat.postOnAnimation(view, runnable);
		else
			view.postDelayed(runnable, 16);
	}
	
	static class Api16Compat {
		public static void postOnAnimation(View view, Runnable runnable) {
			view.postOnAnimation(runnable);
		}
	}
}
