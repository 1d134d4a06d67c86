// Stands in for the privacy-monitor library (qmethod pandoraex): its camera wrapper, which opens the camera.
package com.zaltatro.android.qmethod.pandoraex.c;

import android.hardware.Camera;

public class b_2 {
    @SuppressWarnings("deprecation")
    public static Camera a(int cameraId) {
        return Camera.open(cameraId);
    }
}
