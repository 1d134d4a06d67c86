package com.zaltatro.svedit.play;

/**
 * Whether volume control is enabled, plus its integer range and default.
 */
public interface VolumeConfig {
    boolean isPlaying();
    int getCurrentPosition();
    int getCurrentState();
    int getPlayIndex();
}
