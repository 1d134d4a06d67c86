/*
 * Registers and unregisters broadcast receivers on the application base context. Any Throwable is
 * caught and its stack trace printed, so failures such as unregistering an unregistered receiver
 * never reach the caller.
 */
package com.zaltatro.common.dfid.utils;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.zaltatro.framework.component.base.BaseApplication;

public class ReceiverUtils {

	public static void register(BroadcastReceiver receiver, IntentFilter filter) {
		try {
			BaseApplication.getBaseContext().registerReceiver(receiver, filter);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void unregister(BroadcastReceiver receiver) {
		try {
			BaseApplication.getBaseContext().unregisterReceiver(receiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
}
