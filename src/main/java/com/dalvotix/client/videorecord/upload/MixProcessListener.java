/*
 * Adapts recorder progress events to a second interface whose methods also receive the mix they
 * concern, so the receiver can tell mixes apart.
 */
package com.dalvotix.client.videorecord.upload;

import com.zaltatro.coolshot.maven.mv.entity.MixInfo;
import com.zaltatro.coolshot.sourcemix.MixRecorder;

/**
 * Passes MixRecorder events to MixProcessCallback with mixInfo attached. onError passes nothing,
 * and callback must be non-null.
 */
public class MixProcessListener implements MixRecorder.MixCallback {
    /**
     * Public and mutable: reassigning it changes which mix later events report.
     */
    public MixInfo mixInfo;
    private MixProcessCallback callback;

    public interface MixProcessCallback {
        void onStart2(MixInfo mixInfo);

        void onFinish2(MixInfo mixInfo);

        void onProcess2(MixInfo mixInfo, int percent);

        void onError3();
    }

    /**
     * Neither argument is checked; a null callback fails only when the first event arrives.
     */
    public MixProcessListener(MixInfo mixInfo, MixProcessCallback callback) {
        this.mixInfo = mixInfo;
        this.callback = callback;
    }

    @Override
    public void onFinish() {
        callback.onFinish2(mixInfo);
    }

    @Override
    public void onStart() {
        callback.onStart2(mixInfo);
    }

    @Override
    public void onProcess(int percent) {
        // Percent passes through unchecked.
        callback.onProcess2(mixInfo, percent);
    }

    @Override
    public void onError() {
        callback.onError3();
    }

}
