/*
 * One-method callback, onStart, taking no arguments and returning nothing.
 */
package com.zaltatro.android.player;

public interface OnBufferEnoughStartListener {
	void onStart();
}
