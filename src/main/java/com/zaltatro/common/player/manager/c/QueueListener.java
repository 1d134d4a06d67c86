/*
 * Callbacks for a queue reset, a change to one item, and a change to the playing flag.
 */
package com.zaltatro.common.player.manager.c;

public interface QueueListener<T> {
	void onReset();
	void onItemChanged(T track);
	void setPlaying(boolean isPlaying);
}
