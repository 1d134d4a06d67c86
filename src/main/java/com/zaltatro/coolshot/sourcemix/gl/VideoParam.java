/*
 * Holds the video encoding settings and picks the camera preview fps range that reaches 25 fps.
 */
package com.zaltatro.coolshot.sourcemix.gl;

import android.hardware.Camera;
import android.util.Log;

public class VideoParam {

    public String mimeType = "video/avc";
    /**
     * 4 * 1024 * 1024 = 4,194,304 bits per second.
     */
    public int bitrate = 4 * 1024 * 1024;

    public int frameRate = 5;

    public int[] selectedFpsRange;

    public void selectFpsRange(Camera.Parameters parameters) {
        int[] maxFps = null;
        if (parameters != null && parameters.getSupportedPreviewFpsRange() != null) {
            // keeps the last supported range whose upper bound reaches 25 fps
            for (int[] range : parameters.getSupportedPreviewFpsRange()) {
                // Camera fps ranges are scaled by 1000, so 25000 means 25 fps.
                if (range[1] >= 25000) {
                    maxFps = range;
                }
            }
        }
        // When no range reaches 25 fps, selectedFpsRange becomes null after the log.
        if (maxFps == null) {
            Log.e("VideoParam", String.format("Not support fps: %d", 25));
        }
        selectedFpsRange = maxFps;
    }

}
