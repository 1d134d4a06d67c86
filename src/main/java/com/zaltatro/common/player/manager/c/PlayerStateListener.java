/*
 * Playback control and status contract built on IPlaybackService. Every method here carries
 * @Override, so each one restates a method already declared by IPlaybackService or its supertypes.
 * This interface adds no operations of its own, and its implementers get the same contract.
 */
package com.zaltatro.common.player.manager.c;

import com.zaltatro.common.player.IPlaybackService;
import com.dalvotix.client.model.Song;

public interface PlayerStateListener extends IPlaybackService{
	@Override
	public int getPlayStatus();

    @Override
    public boolean isPlaying();

    @Override
    public int getPlayState();

	@Override
	public boolean play();

	@Override
	public boolean playPrevious();

    @Override
    public boolean playNext();

    @Override
    public void pause();

    @Override
    public Song getCurrentItem();

    @Override
    public int getQueueSize();

    @Override
    public void refreshNotification();

    @Override
    public void refreshNotificationNow();

    @Override
    public int getPlayedPosition();
}
