/*
 * Reacts to screen-off and screen-on broadcasts, first forwarding each event to the optional
 * callback. On screen-off it starts the app's lock screen activity when the lock screen setting is
 * on and the playback service reports a play status of 3, 4 or 5, then asks LockManager to restore
 * the system keyguard. On screen-on it broadcasts an intent that closes that activity.
 */
package com.zaltatro.android.player.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.player.PlaybackService;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.setting.SettingHelper;

public class LockScreenReceiver extends BroadcastReceiver {

	private String TAG = "LockScreenReceiver";
	private PlaybackService playbackService;
	private ScreenOnAndOffCallback mScreenOnAndOffCallback = null;

	public LockScreenReceiver(ScreenOnAndOffCallback callback) {
		mScreenOnAndOffCallback = callback;
	}

	public LockScreenReceiver(ScreenOnAndOffCallback callback, PlaybackService playbackService) {
		mScreenOnAndOffCallback = callback;
		this.playbackService = playbackService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Exceptions from either handler are swallowed here, so a failure in the callback or the
		// activity start silently skips the rest of that handler.
		try {

			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				whenScreenOffToDo(context);
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				whenScreenOnToDo(context);
			}
		} catch (Exception e) {
		}
	}

	public void whenScreenOffToDo(Context context) {
		if (mScreenOnAndOffCallback != null) {
			mScreenOnAndOffCallback.whenScreenOffToDo();
		}
		// 设置中开启了锁屏歌词页面
		if (SettingHelper.isLockScreen()) {
			// With the one-argument constructor the playback service is null, so this branch is
			// never taken and the lock screen page needs the two-argument constructor.
			if (playbackService != null && (playbackService.getPlayStatus() == 4
					|| playbackService.getPlayStatus() == 3 || playbackService.getPlayStatus() == 5)) {
				// 启动自己的锁屏页面
				KGLog.d(TAG, "锁屏--启动页面");
				Intent i = new Intent("com.dalvotix.client.android.action_start_lock_screen_activity").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} else {
				KGLog.d(TAG, "锁屏--歌曲未播放");

			}
		} else {
			KGLog.d(TAG, "锁屏了，但是不显示歌词页面");
		}
		LockManager.reenableSystemKeyguard(context);

	}

	public void whenScreenOnToDo(Context context) {
		if (mScreenOnAndOffCallback != null) {
			mScreenOnAndOffCallback.whenScreenOnToDo();
		}
		KGLog.d(TAG, "解屏");
		context.sendBroadcast(new Intent("com.dalvotix.client.close_screen_activity"));
	}


	public interface ScreenOnAndOffCallback {
		void whenScreenOffToDo();
		void whenScreenOnToDo();
	}
}
