package com.zaltatro.shortvideo.media.record;

/**
 * Background music played while recording: its source and start point, start, pause, seek and
 * speed, its position and duration, and release.
 */
public interface IBgmManager {
    void setPlaySource(String sourcePath, long startPositionMs);

    void startBgm();

    void pauseBgm();

    void seekBgmTo(long positionMs);

    void setPlaySpeed(int speed);

    long getAudioPositionMs();

    long getAudioDurationMs();

    void release();
}
