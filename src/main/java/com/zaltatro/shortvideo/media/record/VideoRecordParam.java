package com.zaltatro.shortvideo.media.record;

/**
 * The settings of one recording: output file and size, frame rate, key-frame interval and bit
 * rate of the video, whether audio is recorded and over which accompaniment, where on the
 * timeline the segment starts, and how it is encoded.
 */
public class VideoRecordParam {
    public String destPath;
    public int videoWidth;
    public int videoHeight;
    public int v_fps;
    public int gopSize;
    public int v_bit_rate;
    public boolean r_record_audio;
    public String accompany;
    public long startMs;
    public boolean useHardwareEncoder;
    public boolean v_is_hardware;
    public boolean v_use_open_gl;
    public boolean v_cut_pic_to_fill_target;
}
