package com.dalvotix.client.arranger.beatplayer;

/**
 * Plays the metronome chosen in BeatDialog: start at a tempo in beats per minute, stop.
 */
public interface BeatPlayer {

    void start(int bpm);

    void stop();
}
