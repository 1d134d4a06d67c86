// Stands in for the short-video SDK's native video import (cut and re-encode a span of a source video, not served); no transcoder is present here, so execute reports failure and cancel reports the cancel.
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

public class VideoImportApi {

    private IProcessCallback callback;

    public VideoImportApi(String sourcePath, String destPath) {
    }

    public void setCallback(IProcessCallback callback) {
        this.callback = callback;
    }

    public void setParams(int startMs, long durationS, int flags) {
    }

    public void execute(boolean async) {
        IProcessCallback cb = callback;
        if (cb != null) {
            cb.onFail();
        }
    }

    public void cancel() {
        IProcessCallback cb = callback;
        if (cb != null) {
            cb.onCancel();
        }
    }
}
