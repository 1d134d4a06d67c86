package com.zaltatro.common.player.manager.callback;

/**
 * The player controls and state a desktop lyric window reads and drives.
 */
public interface PlaybackProgressProvider {

    int getPlayStatus();

    long getCurrentPosition();

    /** @return whether the previous song was started */
    boolean playPrevious();

    /** @return whether the next song was started */
    boolean playNext();

    int getQueueSize();

    boolean isPlaying();

    void pause();

    void play();

    void onDeskLyricClosed();

    void onDeskLyricLocked();
}
