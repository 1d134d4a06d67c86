// Stands in for the short-video SDK's face-detect engine (not served): the scale a camera frame is sampled down by before detection; frames stay at full size here.
package com.zaltatro.shortvideo.media.detect_ex;

public class InputSizeManager {
    public static float getPreferSampleSize(int width, int height) {
        return 1.0f;
    }
}
