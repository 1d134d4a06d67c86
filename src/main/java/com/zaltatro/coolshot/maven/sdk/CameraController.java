/*
 * Manages one legacy android.hardware.Camera. open first releases any camera already held, obtains
 * the new one, records its CameraInfo and applies focus, flash, preview size and picture size.
 * startPreview attaches a SurfaceTexture and, when a callback is given, feeds it from a pool of
 * three reusable frame buffers. release stops the preview and detaches the texture and callback
 * before releasing the camera. Callers check isOpened to know the camera is usable; after a failed
 * open, the camera reference is null and opened is false.
 */
package com.zaltatro.coolshot.maven.sdk;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraController {
    /**
     * Frame buffers kept between previews; they all share one length, the frame size of the
     * preview at the time they were made.
     */
    private final ArrayList<byte[]> callbackBuffers;
    private Camera camera;
    /**
     * Filled in place by open for the current camera id.
     */
    private final Camera.CameraInfo cameraInfo;
    private int cameraId;
    private boolean opened;
    /**
     * Set when the last open threw and cleared by a successful open.
     */
    private boolean openFailed;

    public CameraController() {
        this.cameraInfo = new Camera.CameraInfo();
        this.callbackBuffers = new ArrayList<>();
    }

    public Camera getCamera() {
        return this.camera;
    }

    public boolean open(int cameraId) {
        try {
            // Releasing first means only one camera is held at a time.
            release();
            this.camera = com.zaltatro.android.qmethod.pandoraex.c.b_2.a(cameraId);
            // Fails early if no camera could be opened
            this.camera.getParameters();
            this.cameraId = cameraId;
            // Parameters are applied before opened is set, so a failure here also goes to the
            // catch and releases the camera.
            Camera.getCameraInfo(cameraId, this.cameraInfo);
            applyParameters();
            this.opened = true;
            this.openFailed = false;
            return true;
        } catch (Exception e) {
            this.openFailed = true;
            // A camera that was obtained but failed later is released, so it is not left held.
            if (this.camera != null) {
                this.camera.release();
            }
            this.camera = null;
            Log.i("ContentValues", "openCamera fail msg=" + e.getMessage());
            return false;
        }
    }

    public void release() {
        if (this.camera != null) {
            // The order matters: the preview stops first, then after a 30 ms pause the texture and
            // callback are detached, and only then is the camera released.
            this.camera.stopPreview();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt only cuts the pause short; the rest of release still runs.
                e.printStackTrace();
            }
            try {
                this.camera.setPreviewTexture(null);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            this.camera.setPreviewCallback(null);
            this.camera.release();
            this.camera = null;
            this.opened = false;
        }
    }

    public void startPreview(SurfaceTexture previewTexture, Camera.PreviewCallback previewCallback) {
        try {
            this.camera.setPreviewTexture(previewTexture);
            if (previewCallback != null) {
                // With a buffered callback, frames are only delivered into buffers queued through
                // addCallbackBuffer, so the buffers are queued here before startPreview.
                this.camera.setPreviewCallbackWithBuffer(previewCallback);
                byte[] buffer;
                // Buffers are reused across startPreview calls while the preview size stays the
                // same. They are allocated again when the size changes.
                // Three NV21 frame buffers (12 bits per pixel)
                Camera.Size size = getPreviewSize();
                // e.g. a 1280x720 preview gives 1280*720*3/2 = 1,382,400 bytes per buffer.
                int frameSize = ((size.height * size.width) * 3) / 2;
                // Checking the first buffer is enough, because every buffer in the pool was made
                // with the same size.
                if (this.callbackBuffers.size() > 0 && this.callbackBuffers.get(0).length != frameSize) {
                    this.callbackBuffers.clear();
                }
                if (this.callbackBuffers.size() > 0) {
                    for (byte[] callbackBuffer : this.callbackBuffers) {
                        this.camera.addCallbackBuffer(callbackBuffer);
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        buffer = new byte[frameSize];
                        this.camera.addCallbackBuffer(buffer);
                        this.callbackBuffers.add(buffer);
                    }
                }
            }
            this.camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Camera.Size getPreviewSize() {
        // Returns null when no camera is held; otherwise it reads the size fresh from the camera
        // on each call.
        if (this.camera != null) {
            return this.camera.getParameters().getPreviewSize();
        }
        return null;
    }

    public void addCallbackBuffer(byte[] buffer) {
        // Returns a buffer to the camera once its frame has been handled, so the camera can fill
        // it again.
        this.camera.addCallbackBuffer(buffer);
    }

    public boolean isOpened() {
        return this.opened;
    }

    private void applyParameters() {
        Camera.Parameters parameters = this.camera.getParameters();
        Log.e("ContentValues", "parameters: " + parameters.flatten());
        // Each mode is set only if the camera lists it; getSupportedFlashModes returns null on
        // cameras without a flash, hence the extra null check.
        if (parameters.getSupportedFocusModes().contains("continuous-picture")) {
            parameters.setFocusMode("continuous-picture");
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains("off")) {
            parameters.setFlashMode("off");
        }
        // Both choosers return null only when no camera is held, and this runs right after one was
        // obtained.
        Point previewSize = chooseBestPreviewSize();
        parameters.setPreviewSize(previewSize.x, previewSize.y);
        Point pictureSize = chooseBestPictureSize();
        parameters.setPictureSize(pictureSize.x, pictureSize.y);
        // All changes take effect in this single call; a combination the camera rejects throws
        // into open's catch.
        this.camera.setParameters(parameters);
    }

    // 1280x720 if supported, otherwise 640x480
    private Point chooseBestPreviewSize() {
        Point point = new Point(1280, 720);
        if (this.camera != null) {
            Camera.Parameters params = this.camera.getParameters();
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
                // Only an exact 1280x720 match counts.
                if (size.width == point.x && size.height == point.y) {
                    return point;
                }
            }
            return new Point(640, 480);
        }
        return null;
    }

    // 4608x3456 if supported, otherwise the widest supported picture size
    private Point chooseBestPictureSize() {
        Point out = new Point(4608, 3456);
        if (this.camera != null) {
            Point out2 = new Point(0, 0);
            Camera.Parameters params = this.camera.getParameters();
            for (Camera.Size size : params.getSupportedPictureSizes()) {
                if (size.width == out.x && size.height == out.y) {
                    return out;
                }
                // Keeps the widest size seen, and among equal widths the first one listed; e.g.
                // 4000x3000, 4000x2250 and 3264x2448 give 4000x3000, and an empty list gives 0x0.
                if (out2.x < size.width) {
                    out2.x = size.width;
                    out2.y = size.height;
                }
            }
            return out2;
        }
        return null;
    }
}
