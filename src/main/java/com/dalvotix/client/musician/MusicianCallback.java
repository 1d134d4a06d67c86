/*
 * Declares two no-argument callbacks, onLoad and onRefresh2, with no behavior of its own.
 */
package com.dalvotix.client.musician;

public interface MusicianCallback {
	public void onLoad();
	public void onRefresh2();
}
