// Stands in for the short-video SDK's native ffmpeg frame grabber; it grabs no frame here, so callers fall back to their thumbnail path.
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.graphics.Bitmap;

public class VideoSnapshot {

    public VideoSnapshot(String inputPath, String outputPath, int flags) {
    }

    /**
     * Returns null: no frame is grabbed.
     */
    public Bitmap setMediaTime(int timeMs) {
        return null;
    }
}
