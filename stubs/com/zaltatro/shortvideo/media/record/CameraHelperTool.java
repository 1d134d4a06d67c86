// Stands in for the short-video SDK's camera helper (not served): the camera ids, orientation, opening and focus areas, asked of the platform's android.hardware.Camera.
package com.zaltatro.shortvideo.media.record;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;

import java.util.ArrayList;

public class CameraHelperTool {

    /** The front camera when there is one, else camera 0. */
    public static int getCameraID() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    public static int getNumberOfCameras() {
        return Math.max(1, Camera.getNumberOfCameras());
    }

    public static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        Camera.getCameraInfo(cameraId, info);
    }

    public static Camera openCamera(int cameraId) {
        return Camera.open(cameraId);
    }

    /** The rotation that shows the camera's picture upright on the activity's display. */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * One area of areaSize (in the camera's -1000..1000 space) around a screen point, mirrored
     * for the front camera; null for a screen without size.
     */
    public static ArrayList<Camera.Area> getFocusAndMeteringAreas(float x, float y, int screenWidth, int screenHeight,
                                                                  int facing, int areaSize) {
        if (screenWidth <= 0 || screenHeight <= 0) {
            return null;
        }
        // The preview is rotated 90 degrees from the portrait screen: screen y runs along the
        // camera's x axis.
        int cx = (int) (y / screenHeight * 2000 - 1000);
        int cy = (int) ((1 - x / screenWidth) * 2000 - 1000);
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cy = -cy;
        }
        int half = areaSize / 2;
        Rect rect = new Rect(clamp(cx - half), clamp(cy - half), clamp(cx + half), clamp(cy + half));
        ArrayList<Camera.Area> areas = new ArrayList<>();
        areas.add(new Camera.Area(rect, 1000));
        return areas;
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }
}
