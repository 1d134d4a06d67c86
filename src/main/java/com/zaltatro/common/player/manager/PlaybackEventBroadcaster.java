/*
 * Turns dispatched playback states into broadcasts. onStateChanged maps each state code from
 * StateDispatcher to an action string and hands it to PlayStateNotifier together with the
 * application context.
 */
package com.zaltatro.common.player.manager;

import com.zaltatro.common.player.manager.provider.PlayStateNotifier;
import com.zaltatro.framework.component.base.BaseApplication;

public class PlaybackEventBroadcaster extends StateDispatcher<PlayStateListener> {
    @Override
    protected void onStateChanged(StateDispatcher<PlayStateListener>.StateMessage newState) {
        // Codes 2 and 3 send the same start action, and 11 and 14 share one action; 7, 10, 12 and
        // any other unlisted code send nothing.
        switch (newState.state) {
            case 1:
                PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.buff");
                return;
            case 2:
                PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.start");
                return;
            case 3:
                PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.start");
                return;
            case 4:
                PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.paused");
                return;
            case 5:
                PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.error");
                return;
            case 6:
                PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.end");
                return;
            case 8:
                PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.prepared");
                return;
            case 9:
                PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.seek.complection");
                return;
            case 11:
            case 14:
                PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.seek.queue.nofify");
                return;
            case 13:
                PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.stoped");
                return;
            default:
                return;
        }
    }
}
