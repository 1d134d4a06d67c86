/*
 * Callback that receives the notifying Observable and an accompanying argument.
 */
package com.zaltatro.android.player;

public interface Observer {
	void update(Observable what, Object arg);
}
