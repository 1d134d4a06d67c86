/*
 * Receives drag seeks as a float position plus a time offset.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.listener;

/**
 * 拖动seek
 *
 */

public interface SeekListener {
    void onSeek(float position,long timeOffset);
}
