// Stands in for the short-video SDK's audio player engine (not served): plays decoded background music while recording. With no player engine here nothing is played and the position stays 0.
package com.zaltatro.shortvideo.media.player.codec;

public class RecordAudioPlayback {
    public void play() {
    }

    public void pause(boolean flush) {
    }

    public void flush() {
    }

    public void setPlaybackSpeed(float speed) {
    }

    public long getCurrentPresentationTimeUs() {
        return 0L;
    }

    public void stopAndRelease() {
    }
}
