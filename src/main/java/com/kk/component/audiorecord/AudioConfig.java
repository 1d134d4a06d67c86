/*
 * Shared settings for recording and playback: a 44.1 kHz mono 16-bit PCM capture format, file
 * extensions, the shortest and longest allowed recording time, how many recorder reads form one
 * queued chunk, and output bitrate and channel defaults that AudioControler copies into its own
 * fields.
 */
package com.kk.component.audiorecord;

import android.media.AudioFormat;

public interface AudioConfig {
    static final int SAMPLE_RATE = 44100;
    static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    //音量
    static final int DB_LVEVL = 159;
    static final int TALK_DB_LVEVL = 15;
    static final String IMAGE_FILE_EXTEND = ".jpg";
    static final String RECORD_FILE_EXTEND = ".mp3";
    static final String RECORD_FILE_EXTEND_WAV = ".wav";
    static final int RECORD_MAX_TIME = 60;
    static final int RECORD_MIN_TIME = 2;
    /**
     * AudioControler makes each queued chunk this many times the recorder buffer, so a 2048-length
     * buffer gives 8192-length chunks.
     */
    static final int BIG_BUFFER_SIZE_BLOCK = 4;//控制读写缓存区域大小块数
    public static final int RECORD_OUT_BITRATE = 128;
    //声道
    public static final int CHANNELS = 1;
    public final static int RECORD_OUT_SINGLE_CHANNEL = 1;
    public final static int RECORD_OUT_DOUBLE_CHANNEL = 2;

    public static final int TEMPO_DELTA = 0;
    public static final int RATE_DELTA = 0;
}
