/*
 * Camera contract for recording: implementations open a camera onto a texture id, run its preview,
 * adjust zoom and focus, switch cameras and release it.
 */
package com.zaltatro.shortvideo.media.record;

import android.graphics.PointF;
import android.hardware.Camera;

public interface IRecordCamera {
    void setCameraZoom(int step, float value);

    void setCameraFocus(PointF pointF, int outlineWidth, int outlineHeight);

    float getCameraZoom();

    int getCameraFacing();

    int getCurrentCameraId();

    void switchCamera();

    void open(int textureId, int cameraId);

    void startPreview();

    void stopPreview();

    void release();

    void releaseCamera();

    Camera getCamera();
}
