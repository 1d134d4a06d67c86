package com.zaltatro.common.player.manager.c;

/**
 * Per-track lifecycle callbacks. Only onTrackEnd carries a string, the reason the track ended; the
 * others receive just the track.
 */
public interface TrackListener<T> {
	void onTrackEnd(T track, String reason);
	void onTrackStart(T track);
	void onTrackLoad(T track);
	void onTrackStop(T track);
	void onTrackPause(T track);
	void onTrackError(T track);
	void onTrackComplete(T track);
	void onTrackPlay(T track);
	void onTrackPrepared(T track);
}
