// Stands in for the short-video SDK's native audio decoder that extracts a PCM span of a music file (not served); no decoder is present here, so execute reports failure.
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

public class AudioExtractPcmApi {

    private IProcessCallback callback;

    public AudioExtractPcmApi(String audioPath, int startMs, float duration, String pcmPath) {
    }

    public void setCallback(IProcessCallback callback) {
        this.callback = callback;
    }

    public void execute(boolean async) {
        IProcessCallback cb = callback;
        if (cb != null) {
            cb.onFail();
        }
    }
}
