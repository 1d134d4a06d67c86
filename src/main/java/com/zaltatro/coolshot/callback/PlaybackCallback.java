/*
 * Callback for playback controls: start, pause, seek start, seek to a percent, seek stop, and
 * volume changes for a given screen id.
 */
package com.zaltatro.coolshot.callback;

import com.zaltatro.coolshot.framework.callback.EventCallback;

public interface PlaybackCallback  extends EventCallback {

    void onPausePlay();

    void onPlaySeek(int percent);

    void onPlaySeekStart();

    void onPlaySeekStop();

    void onPlayVolume(int screenId, int volume);

    void onStartPlay();
}
