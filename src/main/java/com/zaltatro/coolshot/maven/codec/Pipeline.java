/*
 * Groups one media source with its video, extra and audio renderers and the time window they play.
 * Each seek adds the pipeline's start offset to the requested time and clamps the result to the
 * end position when one is set. seekVideo marks a seek in progress, and seekAll clears it once the
 * extra renderer reports a rendered frame.
 */
package com.zaltatro.coolshot.maven.codec;

public class Pipeline {
    public String path;
    public long startOffset;
    public long endTimeUs;
    public TrackFeeder videoRenderer;
    public ClockedDecoder extraRenderer;
    public AudioRenderer audioRenderer;
    /**
     * 媒体源
     */
    public MediaSource2 extractor;

    private long endUs = -1;
    private boolean seeking;
    private long offsetUs;

    // --- queries ---

    public long getReadableUs() {
        // 可播放时长，受结束位置限制
        long durationUs = extractor.getDurationUs();
        // Requires extractor to be set. With endUs 8000000, offsetUs 2000000 and a duration of
        // 10000000, the result is 6000000; with endUs -1, the source duration is returned.
        long sourceUs = endUs - offsetUs;
        return sourceUs > 0 ? Math.min(sourceUs, durationUs) : durationUs;
    }

    /**
     * 这里执行一个快速的seek操作
     *
     * @param offsetUs
     */
    public void seekVideo(long offsetUs, TrackFeeder.OnSeekDoneListener l) {
        // Only the video track moves here; seeking stays true until seekAll completes, and it is
        // false when there is no extra renderer.
        seeking = extraRenderer != null;
        long slice = this.offsetUs + offsetUs;
        if (endUs > 0 && slice > endUs) {
            slice = endUs;
        }
        videoRenderer.seek(slice, l);
    }

    /**
     * 全轨道的seek操作，这比快速seek耗时
     *
     * @param offsetUs 偏移量
     * @param l        渲染回调
     */
    public void seekAll(long offsetUs, final DecoderBase.OnRenderedListener l) {
        // With offsetUs 5000000, a pipeline offset of 2000000 and endUs 6000000, the target of
        // 7000000 is clamped to 6000000.
        long slice = offsetUs + this.offsetUs;
        if (endUs > 0 && slice > endUs) {
            slice = endUs;
        }

        if (audioRenderer != null) {
            // Audio is moved without waiting for it; only the extra renderer's completion gates
            // the callback.
            audioRenderer.seekTrack(null, slice);
        }

        if (extraRenderer != null) {
            extraRenderer.seek(new DecoderBase.OnRenderedListener() {
                @Override
                public void onRendered() {
                    seeking = false;
                    if (l != null) {
                        l.onRendered();
                    }
                }
            }, slice);
        } else {
            seeking = false;
            if (l != null) {
                l.onRendered();
            }
        }
    }

    public boolean isSeeking() {
        return seeking;
    }

    // --- controls ---

    public void startAll() {
        if (videoRenderer != null) {
            videoRenderer.start();
        }

        if (extraRenderer != null) {
            extraRenderer.start();
        }

        if (audioRenderer != null) {
            audioRenderer.start();
        }
    }

    /**
     * 暂停渲染
     */
    public void pauseRenderers() {
        // Video is left running; stopRenderers stops it as well.
        if (extraRenderer != null) {
            extraRenderer.stop();
        }

        if (audioRenderer != null) {
            audioRenderer.stop();
        }
    }

    /**
     * 停止渲染
     */
    public void stopRenderers() {
        if (videoRenderer != null) {
            videoRenderer.stop();
        }

        if (extraRenderer != null) {
            extraRenderer.stop();
        }

        if (audioRenderer != null) {
            audioRenderer.stop();
        }
    }

    public long getOffsetUs() {
        return offsetUs;
    }


    public long getEndUs() {
        return endUs;
    }
}
