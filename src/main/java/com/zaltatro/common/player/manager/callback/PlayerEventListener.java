package com.zaltatro.common.player.manager.callback;

/**
 * Told of the current song's playback events; each call carries the song.
 */
public interface PlayerEventListener {

    void onSongChanged(Object song);

    void onSongPause(Object song);

    void onSongPrepared(Object song);

    void onSongStart(Object song);

    void onSongStop(Object song);

    void onSongSeek(Object song);

    void onSongEnded(Object song);

    void onPlayError(Object song);
}
