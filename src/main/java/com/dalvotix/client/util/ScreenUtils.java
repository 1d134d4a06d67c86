/*
 * Reads screen size from the context's display metrics, caching width and height in static fields
 * after the first read. It derives the status bar height from an Activity's visible window frame.
 */
package com.dalvotix.client.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class ScreenUtils {
	private ScreenUtils() {
		throw new AssertionError();
	}

	private static int mScreenWidth;
	private static int mScreenHeight;

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		// Zero means not yet read; once set, later calls return the cached value without
		// consulting the context.
		if(mScreenWidth==0){
			DisplayMetrics dm = new DisplayMetrics();
			mScreenWidth=  context.getResources().getDisplayMetrics().widthPixels;
		}

		return mScreenWidth;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight(Context context) {
		if(mScreenHeight==0){
			DisplayMetrics dm = new DisplayMetrics();
			mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
		}
		return mScreenHeight;
	}

	public static int getStatusBarHeight(Activity context) {
		Rect frame = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is the space the status bar takes above the window content.
		return frame.top;
	}
}
