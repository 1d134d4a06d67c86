/*
 * Owns a DecodeController and registers itself as its frame-info, position, error, end and decoded
 * listener. Each event is forwarded to one optional EditCallback with the track type dropped.
 * Playback commands pass straight through, and setDataSource and setSurface pass the literal 1 as
 * the media type.
 */
package com.zaltatro.coolshot.maven.codec;

import android.view.Surface;

import com.zaltatro.coolshot.callback.CombinedCallback;
import com.zaltatro.coolshot.callback.EditCallback;

/**
 * 将解码控制器的回调转发给外部监听器
 */
public class PlayerController implements CombinedCallback {

    private final DecodeController decodeController;
    private final int mediaType;// 固定为1
    private EditCallback listener;

    public PlayerController() {
        this.mediaType = 1;
        decodeController = new DecodeController();
        decodeController.setFrameInfoListener(this);
        decodeController.setPositionListener(this);
        decodeController.setErrorListener(this);
        decodeController.setEndListener(this);
        decodeController.setDecodedListener(this);
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }


    /**
     * The listener is read into a local once, so a setListener call during delivery cannot null it
     * between the check and the call; with no listener, the event is dropped.
     */
    @Override
    public void onError(int trackType, int error) {
        EditCallback callback = listener;
        if (callback != null) {
            callback.onError(error);
        }
    }

    @Override
    public void onDecodeFinished(int trackType) {
        EditCallback callback = listener;
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * The controller's end event reaches the callback as onCancel, while onDecodeFinished maps to
     * onFinish.
     */
    @Override
    public void onEnd() {
        EditCallback callback = listener;
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onPosition(long positionUs) {
        EditCallback callback = listener;
        if (callback != null) {
            callback.onPosition(positionUs);
        }
    }

    @Override
    public void onFrameInfo(int trackType, long trackDuration, int width, int height, int rotation) {
        EditCallback callback = listener;
        if (callback != null) {
            callback.onVideoInfo(trackDuration, width, height, rotation);
        }
    }

    public void pause() {
        decodeController.pause();
    }

    public void play() {
        decodeController.play();
    }

    /**
     * Maps to reset, while release below maps to destroy.
     */
    public void stop() {
        decodeController.reset();
    }

    public void release() {
        decodeController.destroy();
    }

    public void setDataSource(String path) {
        decodeController.loadSource(1, path);
    }


    public void restartDecoders(boolean play) {
        decodeController.restartDecoders(play);
    }

    public void seekTo(long offset) {
        decodeController.seekTo(offset);
    }

    public void setSurface(Surface surface) {
        decodeController.setSurface(1, surface);
    }

}
