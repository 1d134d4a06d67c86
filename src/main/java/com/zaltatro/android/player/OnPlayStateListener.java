/*
 * Callbacks for playback state changes, each taking no arguments, plus one that receives the
 * SongToggle that was unlocked.
 */
package com.zaltatro.android.player;

import com.zaltatro.common.player.manager.entity.SongToggle;

public interface OnPlayStateListener {
	void OnPlayStateStart();

	void OnPlayStateStoped();

	void OnPlayStatePaused();

	void OnPlayStateError();

	void OnPlayStateInit();

	void OnPlayStatePrepared();

	void OnPlayStateOnBuff();

	void OnPlayQueueNotify();

	void OnPlayStateEnd();

	/**
	 * 解锁了一首歌
	 */
	void OnUnlockSong(SongToggle song);

	void OnPlayOnResume();
}
