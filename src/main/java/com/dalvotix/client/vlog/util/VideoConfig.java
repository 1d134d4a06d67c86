package com.dalvotix.client.vlog.util;

import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;

/**
 * The limits of a vlog clip: it is cut to at most getDefaultBitrate() ms and must last at least
 * getSegmentDuration() ms, and only h264 video the editor can read is taken.
 */
public class VideoConfig {

    private static final VideoConfig INSTANCE = new VideoConfig();

    public static VideoConfig getInstance() {
        return INSTANCE;
    }

    /** The longest clip in ms. */
    public long getDefaultBitrate() {
        return 60000;
    }

    /** The shortest clip in ms. */
    public long getSegmentDuration() {
        return 5000;
    }

    /**
     * h264 video in a container whose brand is known and not QuickTime ("qt"), with a known pixel
     * format that is not yuv422p. A failed probe (null) is not compatible.
     */
    public static boolean isH264Compatible(MediaInfo mediaInfo) {
        return mediaInfo != null
                && "h264".equalsIgnoreCase(mediaInfo.v_codec_name)
                && mediaInfo.major_brand != null
                && !mediaInfo.major_brand.startsWith("qt")
                && mediaInfo.pix_fmt != null
                && !mediaInfo.pix_fmt.startsWith("yuv422p");
    }
}
