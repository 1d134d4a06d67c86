/*
 * Reports whether the device runs Android API level 11 or later.
 */
package com.dalvotix.client.live.util;

import android.os.Build;

public class VersionUtil {
	public static boolean isHoneycombOrLater() {
		if (Build.VERSION.SDK_INT >= 11) {
			return true;
		} else {
			return false;
		}
	}
}
