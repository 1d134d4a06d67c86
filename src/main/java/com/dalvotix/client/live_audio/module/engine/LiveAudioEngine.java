// Stand-in for the live co-streaming audio engine, which this tree does not hold: with no engine,
// nothing starts, playAccompaniment answers failure (-1) and positions read 0.
package com.dalvotix.client.live_audio.module.engine;

import android.content.Context;

import com.zaltatro.framework.component.log.Logger;

public class LiveAudioEngine {
    private static final String TAG = "LiveAudioEngine";
    private static LiveAudioEngine instance;

    private LiveAudioEngine() {
    }

    public static synchronized LiveAudioEngine getInstance(Context context) {
        if (instance == null) {
            instance = new LiveAudioEngine();
        }
        return instance;
    }

    /** 0 means the accompaniment started; without an engine it never does. */
    public int playAccompaniment(String url) {
        Logger.info(TAG, "no live engine, accompaniment not played: " + url);
        return -1;
    }

    public long getPlayPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public void stopAccompaniment() {
    }

    public void startPlay(String serverUrl, int type) {
        Logger.info(TAG, "no live engine, play not started: " + serverUrl);
    }

    public void stopLive(String serverUrl) {
    }

    public void startPush(String serverUrl, String pushUrl, int type) {
        Logger.info(TAG, "no live engine, push not started: " + serverUrl);
    }

    public void setMicForbidden(boolean forbidden) {
    }

    public void setAccompanyVolume(int volume) {
    }

    public void setRecordVolume(int volume) {
    }
}
