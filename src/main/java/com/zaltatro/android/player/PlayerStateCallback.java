package com.zaltatro.android.player;

/**
 * Told by a player when buffering has ended (or a seek has its data) and playback can go on.
 */
public interface PlayerStateCallback {

    void onStateChanged();
}
