// Stand-in for the coolshot player SDK (not served; native player/render engine): only the members this project calls.
package com.coolshot.common.player.coolshotplayer;

public interface ITextureOperate {
    interface OnDurationListener {
    }

    void onPause();

    void onResume();

    void setDataSource(String videoPath);

    void release(boolean needWaitBuffer);

    void seek(long position, boolean isAccurate);

    void setSpeedMode(PlayController.VIDEO_SPEED speed);

    void setController(PlayController player);

    void setNeedMute(boolean mute);

    long getPlayPosition();

    void setVideoDurationListener(OnDurationListener listener);
}
