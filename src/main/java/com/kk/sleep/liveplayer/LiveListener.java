package com.kk.sleep.liveplayer;

/**
 * Told of the live audio engine's events: 200 ready, 201 and 202 state changes, 203 an error
 * (with its two codes), 204 info (with its two values), 205 a stop check.
 */
public interface LiveListener {

    void onLiveEvent(int event, int arg1, int arg2);
}
