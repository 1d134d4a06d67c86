/*
 * One-method callback, onPause, taking no arguments and returning nothing.
 */
package com.zaltatro.android.player;

public interface OnBufferNotEnoughPauseListener {
	public void onPause();
}
