package com.zaltatro.common.player.manager.listener;

/**
 * Told of the current song's playback events; each call carries the song.
 */
public interface PlayerEventListener {

    void onSongChanged(Object song, String source);

    void onSongPlaying(Object song);

    void onSongPaused(Object song);

    void onSongStopped(Object song);

    void onSongBuffering(Object song);

    void onSongError(Object song);

    void onSongUpdated(Object song);

    void onSongSeeked(Object song);

    void onSongLoaded(Object song);
}
