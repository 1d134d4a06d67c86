/*
 * Opens a media file once with MediaExtractor at construction and caches its first video track's
 * width, height and rotation and a duration in microseconds. It also keeps the path, a start
 * offset in ms and an audio on/off flag for later readers. Nothing is re-read afterwards, so the
 * getters return the values cached by readFormat.
 */
package com.zaltatro.coolshot.sourcemix.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * A media file opened for mixing: its metadata (duration, size, rotation) and the point in ms from
 * which it is read. Audio can be switched off so that only video is decoded.
 */
public class MediaSource2 {
    private final String path;
    private final long startMs;
    private boolean audioEnabled = true;
    /**
     * A value of -1 means no duration was found, either because the file failed to open or because
     * neither chosen track carries KEY_DURATION.
     */
    private long durationUs = -1;
    private int width;
    private int height;
    /**
     * Rotation is in degrees as reported by KEY_ROTATION. It stays 0 when the key is absent or
     * there is no video track.
     */
    private int rotation;

    /**
     * This constructor lets an open failure propagate as IOException, so a caller never gets an
     * object with unread metadata. The start offset is fixed at 0.
     */
    public MediaSource2(String path) throws IOException {
        this.path = path;
        this.startMs = 0;
        readFormat();
    }

    /**
     * A file that cannot be opened leaves the duration at -1 and the size at 0.
     */
    public MediaSource2(String path, long startMs) {
        this.path = path;
        this.startMs = startMs;
        try {
            readFormat();
        } catch (IOException e) {
            // The failure is only printed. The object is still built, with the defaults described
            // above.
            e.printStackTrace();
        }
    }

    private void readFormat() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            MediaFormat videoFormat = null;
            MediaFormat audioFormat = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // A track without a mime type is skipped, so it can never be chosen as the video
                // or audio track.
                if (mime == null) {
                    continue;
                }
                // Only the first video track and the first audio track are kept. A second video
                // track, for example, is ignored.
                if (videoFormat == null && mime.startsWith("video/")) {
                    videoFormat = format;
                } else if (audioFormat == null && mime.startsWith("audio/")) {
                    audioFormat = format;
                }
            }
            // Duration comes from the video track when there is one, otherwise from the audio
            // track. An audio-only file therefore gets a duration but width, height and rotation
            // of 0.
            MediaFormat format = videoFormat != null ? videoFormat : audioFormat;
            if (format != null && format.containsKey(MediaFormat.KEY_DURATION)) {
                durationUs = format.getLong(MediaFormat.KEY_DURATION);
            }
            if (videoFormat != null) {
                if (videoFormat.containsKey(MediaFormat.KEY_WIDTH)) {
                    width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                }
                if (videoFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
                    height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
                }
                if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                    rotation = videoFormat.getInteger(MediaFormat.KEY_ROTATION);
                }
            }
        } finally {
            // The extractor is released even when setDataSource throws, so each readFormat call
            // leaves no native extractor open.
            extractor.release();
        }
    }

    public String getPath() {
        return path;
    }

    public long getStartMs() {
        return startMs;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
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
