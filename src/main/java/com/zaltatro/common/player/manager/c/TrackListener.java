package com.zaltatro.common.player.manager.c;

/**
 * Per-track lifecycle callbacks. Only onTrackChanged carries a position string; the others receive
 * just the track.
 */
public interface TrackListener<T> {
	void onTrackChanged(T track, String pos);
	void onTrackStart(T track);
	void onTrackPause(T track);
	void onTrackResume(T track);
	void onTrackStop(T track);
	void onTrackError(T track);
	void onTrackComplete(T track);
	void onTrackBuffering(T track);
	void onTrackRemoved(T track);
}
