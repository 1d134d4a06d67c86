/*
 * Reads the display width in pixels from the application context's resources, so AppContextHolder
 * must be initialised first.
 */
package com.zaltatro.coolshot.file;

import android.util.DisplayMetrics;

public final class ScreenUtils {
	
	/**
	 * Get the screen width pixel.
	 */
	public static int getScreenWidth() {
		DisplayMetrics dm = AppContextHolder.getAppContext().getResources()
				.getDisplayMetrics();
		return dm.widthPixels;
	}
}
