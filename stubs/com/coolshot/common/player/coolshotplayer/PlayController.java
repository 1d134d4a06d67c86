// Stand-in for the coolshot player SDK (not served; native record/mix engine that cannot run here): only the members this project calls.
package com.coolshot.common.player.coolshotplayer;

import android.content.Context;

import java.util.List;

/**
 * Keeps the listeners it is given but has no engine: it supports no file, every recording, merge
 * or mix request is answered through OnErrorListener (when one is set), and no completion or
 * start event is ever sent. Encoded data handed to it is dropped.
 */
public class PlayController {
    /** Error code passed to OnErrorListener: the engine is not available. */
    public static final int ERROR_NO_ENGINE = -1;

    public enum VIDEO_SPEED {
    }

    public static class VideoRecordParam {
        public boolean r_record_audio;
        public boolean v_is_hardware;
        public boolean v_cut_pic_to_fill_target;
        public boolean v_use_open_gl;
        public int v_bit_rate;
    }

    public interface OnErrorListener {
        void onError(PlayController playController, int what, int extra);
    }

    public interface OnMergeCompletionListener {
        void onCompletion(PlayController playController);
    }

    public interface OnStartRecordListener {
        void onStartRecord(PlayController playController);
    }

    private OnErrorListener onErrorListener;

    public static PlayController create(Context context) {
        return new PlayController();
    }

    public boolean isSupportFile(String path) {
        return false;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnMergeCompletionListener(OnMergeCompletionListener listener) {
    }

    public void setOnStartRecordListener(OnStartRecordListener listener) {
    }

    public void setOnInfoListener(Object listener) {
    }

    public void setOnCutVideoCompletionListener(Object listener) {
    }

    public void setOnReverseCompletionListener(Object listener) {
    }

    public void setmOnChangeVoipCompletionListener(Object listener) {
    }

    public void setOnCompressCompletionListener(Object listener) {
    }

    public void setOnCompletionListener(Object listener) {
    }

    public void setOnPreparedListener(Object listener) {
    }

    public void setOnOperateTrackCompletionListener(Object listener) {
    }

    public void startRecordVideo2(int width, int height, String path, int format, VideoRecordParam param) {
        reportNoEngine();
    }

    public void startRecording() {
        reportNoEngine();
    }

    /** Accepts and drops the data, so a caller that waits for acceptance does not wait forever. */
    public boolean writeEncodedData(byte[] data, int size, int type, int pts) {
        return true;
    }

    public void stopRecord() {
    }

    public void mergeFile(String dest, List<?> segments, int a, int b) {
        reportNoEngine();
    }

    public int mixMutiAudio(String out, List<?> sources, int flag) {
        return ERROR_NO_ENGINE;
    }

    public int changeVoipSync(String audioPath, String videoPath, String out, int a, int b, int c) {
        return ERROR_NO_ENGINE;
    }

    private void reportNoEngine() {
        OnErrorListener listener = onErrorListener;
        if (listener != null) {
            listener.onError(this, ERROR_NO_ENGINE, 0);
        }
    }
}
