/*
 * Adapts a MixRecorder.MixCallback to a MixProgressCallback. It forwards each start, progress,
 * finish and error event, and attaches the MixInfo given at construction to every event except
 * errors. The callback is used without a null check, so one must be supplied.
 */
package com.dalvotix.client.videorecord.upload;

import com.zaltatro.coolshot.maven.mv.entity.MixInfo;
import com.zaltatro.coolshot.sourcemix.MixRecorder;

public class MixProgressListener implements MixRecorder.MixCallback {

    public MixInfo mixInfo;
    private MixProgressCallback callback;

    public MixProgressListener(MixInfo mixInfo, MixProgressCallback callback) {
        this.mixInfo = mixInfo;
        this.callback = callback;
    }

    @Override
    public void onFinish() {
        callback.notifyFinish(mixInfo);
    }

    @Override
    public void onStart() {
        callback.notifyStart(mixInfo);
    }

    @Override
    public void onProcess(int percent) {
        callback.notifyProgress(mixInfo, percent);
    }

    @Override
    public void onError() {
        // Errors reach the callback without the MixInfo, so a receiver shared by several mixes
        // cannot tell from this call which one failed.
        callback.notifyError();
    }

    public interface MixProgressCallback {
        void notifyFinish(MixInfo mixInfo);

        void notifyStart(MixInfo mixInfo);

        void notifyProgress(MixInfo mixInfo, int progress);

        void notifyError();
    }
}
