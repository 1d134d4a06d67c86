/*
 * Defines the recording manager contract. It binds to an Activity and a GLTextureView, creates and
 * releases a recorder from VideoRecordParam, starts, pauses and stops recording, and reports
 * positions, status and video size, along with the callback setters it inherits.
 */
package com.zaltatro.shortvideo.media.api.record;

import android.app.Activity;

import com.zaltatro.shortvideo.media.record.VideoRecordParam;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IRecordManager extends IRecordCallback {
    int MAX_VOLUME = 10;

    /**
     * Source retention means this annotation is dropped at compile time, but its two int constants
     * remain usable as track indexes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TrackIndex {
        int VOICE_TRACK = 0;
        int ACCOMPANY_TRACK = 1;
    }

    void createVideoRecorder(VideoRecordParam param);

    void releaseVideoRecorder();

    void init(Activity activity, GLTextureView surface);

    void setHeadsetMode(boolean wearOn);

    void stopRecord(boolean manual);

    void stopRecord();

    long getPlayPositionMs();

    long getRecordPositionMs();

    void pauseRecord();

    boolean isDisplayReleased();

    void release();

    int getRecordStatus();

    int getPlayStatus();

    int[] getVideoSize();

    void setPlaySpeed(int playSpeed);
}
