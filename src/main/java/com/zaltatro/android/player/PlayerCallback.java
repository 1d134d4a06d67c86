package com.zaltatro.android.player;

/**
 * Told by a player when it runs out of buffered data and starts buffering.
 */
public interface PlayerCallback {

    void onPlaybackEvent();
}
