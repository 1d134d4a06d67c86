package com.zaltatro.shortvideo.media.base.ffmpeg.process;

/**
 * What a probe of a media file found: its duration in seconds, size in bytes, bit rate, frame
 * rate, picture size and rotation, video codec, container brand and pixel format. A value the
 * probe could not read stays 0 or null.
 */
public class MediaInfo {
    public double duration;
    public long size;
    public long bit_rate;
    public float frame_rate;
    public int width;
    public int height;
    public int v_rotate;
    public String v_codec_name;
    public String major_brand;
    public String pix_fmt;
}
