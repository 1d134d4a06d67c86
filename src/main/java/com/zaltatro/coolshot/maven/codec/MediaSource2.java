/*
 * Wraps a MediaExtractor opened on a file path, selecting the video and audio tracks at
 * construction and exposing their indices, formats and basic video metadata. Callers then read
 * samples through the sample accessors, readSampleData and advance, reposition with seekTo, and
 * free the extractor with release.
 */
package com.zaltatro.coolshot.maven.codec;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaSource2 {
    private final MediaExtractor extractor;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    /**
     * Stays -1 when the preferred format has no duration key; width, height and rotation stay 0
     * when there is no video track.
     */
    private long durationUs = -1;
    private int width;
    private int height;
    private int rotation;

    public MediaSource2(String file) throws IOException {
        extractor = new MediaExtractor();
        // If opening the source fails, the extractor is released before the exception is rethrown,
        // so a failed constructor leaves nothing open.
        try {
            extractor.setDataSource(file);
        } catch (IOException | RuntimeException e) {
            extractor.release();
            throw e;
        }
        selectTracks();
        applyFormatInfo();
    }

    /**
     * 采集原始视频的信息
     */
    private void applyFormatInfo() {
        // Video metadata wins: the audio duration is used only when no video track was found, and
        // width, height and rotation come only from video. Each value is set only when its key is
        // present.
        if (videoFormat != null) {
            if (videoFormat.containsKey(MediaFormat.KEY_DURATION)) {
                durationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);
            }

            if (videoFormat.containsKey(MediaFormat.KEY_WIDTH)) {
                width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
            }

            if (videoFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
                height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            }

            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                rotation = videoFormat.getInteger(MediaFormat.KEY_ROTATION);
            }
        } else if (audioFormat != null) {
            if (audioFormat.containsKey(MediaFormat.KEY_DURATION)) {
                durationUs = audioFormat.getLong(MediaFormat.KEY_DURATION);
            }
        }
    }

    private void selectTracks() {
        // Every video and audio track is selected, but when there are several of one kind, the
        // index and format fields keep the last. With track 0 video and tracks 1 and 2 audio,
        // audioTrack ends as 2 while tracks 1 and 2 both stay selected.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Tracks without a MIME type are skipped and left unselected.
            if (mime != null) {
                if (mime.startsWith("video/")) {
                    videoTrack = i;
                    videoFormat = format;
                    extractor.selectTrack(videoTrack);
                } else if (mime.startsWith("audio/")) {
                    audioTrack = i;
                    audioFormat = format;
                    extractor.selectTrack(audioTrack);
                }
            }
        }
    }

    /**
     * 返回视频轨道，没有则-1
     * @return
     */
    public int getVideoTrack() {
        return videoTrack;
    }

    public MediaFormat getVideoFormat() {
        return videoFormat;
    }

    /**
     * 返回音频轨道，没有则-1
     * @return
     */
    public int getAudioTrack() {
        return audioTrack;
    }

    public MediaFormat getAudioFormat() {
        return audioFormat;
    }

    /**
     * Index of the track the current sample belongs to, which can be any selected track; the
     * extractor reports -1 once no sample is available.
     */
    public int getSampleTrack() {
        return extractor.getSampleTrackIndex();
    }

    public long getSampleTime() {
        return extractor.getSampleTime();
    }

    public int getSampleFlags() {
        return extractor.getSampleFlags();
    }

    /**
     * 如果还有解码的信息返回 true
     * @return
     */
    public boolean advance() {
        return extractor.advance();
    }

    /**
     * 将当前样本读入 buffer 的 offset 处，返回样本大小
     * @param buffer
     * @param offset
     * @return
     */
    public int readSampleData(ByteBuffer buffer, int offset) {
        return extractor.readSampleData(buffer, offset);
    }

    public void release() {
        extractor.release();
    }

    public void seekTo(long timeUs, int mode) {
        extractor.seekTo(timeUs, mode);
    }

    public long getDurationUs() {
        return durationUs;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }
}
