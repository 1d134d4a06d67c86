// Stands in for the short-video SDK's native transcoder that composes the sources into one video (not served); no transcoder is present here, so start reports failure and cancel reports the cancel.
package com.zaltatro.shortvideo.media.process.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;

import java.util.List;

public class MediaProcessApi {

    private IProcessCallback callback;

    public MediaProcessApi(List<SourceInfo> sources, String outputPath) {
    }

    public void init(TranscodingEffectParam effectParam, VideoProcessParam videoParam, AudioProcessParam audioParam) {
    }

    public void setCallback(IProcessCallback callback) {
        this.callback = callback;
    }

    public void start() {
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
