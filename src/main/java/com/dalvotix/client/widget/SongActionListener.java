package com.dalvotix.client.widget;

/**
 * Told by a song action control when its state changes (enabled or not).
 */
public interface SongActionListener {

    void onStateChanged(boolean enabled);
}
