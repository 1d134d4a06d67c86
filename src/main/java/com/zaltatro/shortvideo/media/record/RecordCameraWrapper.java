/*
 * Adapts RecordCameraManager to the IRecordCamera interface by forwarding each call unchanged. The
 * wrapper builds its own manager from the activity, texture view and effect wrapper and keeps no
 * other state. Any required order of calls, such as open before startPreview, is whatever the
 * manager requires. The two release names cross over: release goes to the manager's quit, and
 * releaseCamera goes to its release.
 */
package com.zaltatro.shortvideo.media.record;

import android.app.Activity;
import android.graphics.PointF;
import android.hardware.Camera;

import com.zaltatro.shortvideo.media.api.record.GLTextureView;

/**
 * IRecordCamera front over a RecordCameraManager: open takes the preview width and height,
 * releaseCamera frees the camera device and release ends the camera thread and its GL resources.
 */
public class RecordCameraWrapper implements IRecordCamera {
    /**
     * Assigned only in the constructor, so every call reaches the same manager.
     */
    private RecordCameraManager mCameraManager;

    public RecordCameraWrapper(Activity activity, GLTextureView textureView, RecordEffectWrapper effectWrapper) {
        mCameraManager = new RecordCameraManager(activity, textureView, effectWrapper);
    }

    @Override
    public void setCameraZoom(int step, float value) {
        mCameraManager.setCameraZoom(step, value);
    }

    @Override
    public void setCameraFocus(PointF pointF, int outlineWidth, int outlineHeight) {
        mCameraManager.setCameraFocus(pointF, outlineWidth, outlineHeight);
    }

    @Override
    public float getCameraZoom() {
        return mCameraManager.getCameraZoom();
    }

    @Override
    public int getCameraFacing() {
        return mCameraManager.getCameraFacing();
    }

    @Override
    public int getCurrentCameraId() {
        return mCameraManager.getCurrentCameraId();
    }

    @Override
    public void switchCamera() {
        mCameraManager.switchCamera();
    }

    @Override
    public void open(int previewWidth, int previewHeight) {
        mCameraManager.open(previewWidth, previewHeight);
    }

    @Override
    public void startPreview() {
        mCameraManager.startPreview();
    }

    @Override
    public void stopPreview() {
        mCameraManager.stopPreview();
    }

    @Override
    public void release() {
        mCameraManager.quit();
    }

    @Override
    public void releaseCamera() {
        mCameraManager.release();
    }

    @Override
    public Camera getCamera() {
        return mCameraManager.getCamera();
    }
}
