// Stands in for the mixer's per-source video decode task (MediaCodec into a Surface); no decoder is present here, so binding its output fails and the mix reports an error.
package com.zaltatro.coolshot.sourcemix.media;

import android.view.Surface;

public class SourceTask {

    public SourceTask(MediaSource2 source, long endMs) {
    }

    public void setOutputSurface(Surface surface) {
        throw new IllegalStateException("no video decoder present");
    }

    public boolean isFinished() {
        return false;
    }

    public boolean decodeFrameAt(long timeMs) {
        return false;
    }

    public void release() {
    }
}
