/*
 * Keeps one process-wide KeyguardManager and KeyguardLock, created lazily from whichever Context
 * first calls either method. unlockSystemKeyguard disables the keyguard only while input is
 * restricted. reenableSystemKeyguard restores it only while input is not restricted.
 */
package com.zaltatro.android.player.lockscreen;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.KeyguardManager.OnKeyguardExitResult;
import android.content.Context;

public class LockManager {

	/**
	 * Both methods share these fields. They are set on first use and never cleared, so a later
	 * Context argument is used only if they are still null.
	 */
	private static KeyguardManager mKeyguardManager = null;
	private static KeyguardLock mKeyguardLock = null;

	/**
	 * 干掉系统的锁屏键盘锁
	 */
	public static void unlockSystemKeyguard(final Context context) {
		if (mKeyguardManager == null) {
			mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		}
		if (mKeyguardLock == null) {
			mKeyguardLock = mKeyguardManager.newKeyguardLock("SLcokScreen");
		}

		boolean isLocked = mKeyguardManager.inKeyguardRestrictedInputMode();
		if (isLocked) {
			mKeyguardLock.disableKeyguard();
			mKeyguardManager.exitKeyguardSecurely(new OnKeyguardExitResult() {
				@Override
				public void onKeyguardExitResult(boolean success) {
					// Runs whatever the exit result is, so the disable just above lasts only until
					// the secure exit finishes.
					mKeyguardLock.reenableKeyguard();
				}
			});
		}
	}

	/**
	 * 还原系统的锁屏键盘锁
	 */
	public static void reenableSystemKeyguard(final Context context) {
		if (mKeyguardManager == null) {
			mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		}
		if (mKeyguardLock == null) {
			mKeyguardLock = mKeyguardManager.newKeyguardLock("SLcokScreen");
		}

		boolean isLocked = mKeyguardManager.inKeyguardRestrictedInputMode();
		if (!isLocked) {
			mKeyguardLock.reenableKeyguard();
		}
	}

}
