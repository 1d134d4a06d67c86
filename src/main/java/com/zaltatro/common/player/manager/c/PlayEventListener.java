/*
 * A single callback that receives a play event name, a context of type T, an int type and a
 * position string.
 */
package com.zaltatro.common.player.manager.c;

public interface PlayEventListener<T> {
	void onPlayEvent(String event, T context, int type, String pos);
}
