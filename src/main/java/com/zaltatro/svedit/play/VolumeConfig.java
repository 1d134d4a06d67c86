package com.zaltatro.svedit.play;

/**
 * The edit player's playback: whether it plays, its position, its state and the index of the
 * playing material.
 */
public interface VolumeConfig {
    boolean isPlaying();
    int getCurrentPosition();
    int getCurrentState();
    int getPlayIndex();
}
