// Stands in for the short-video SDK's native ffprobe (FfprobeApi): reads what Android's own media classes give (duration, size, rotation, bit rate, frame rate, codec, mp4 brand); an H.264 stream's pixel format is read from its profile (4:2:2 and 4:4:4 profiles, else yuv420p).
package com.zaltatro.shortvideo.media.base.api;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;

import java.io.File;
import java.io.RandomAccessFile;

public class FfprobeApi {

    /** The probe of the file at path, or null when it is missing or unreadable. */
    public static MediaInfo getMediaInfo(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        MediaInfo info = new MediaInfo();
        info.size = new File(path).length();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info.duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0;
            info.width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.v_rotate = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info.bit_rate = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    info.v_codec_name = "video/avc".equals(mime) ? "h264" : mime.substring(6);
                    if ("video/avc".equals(mime)) {
                        int profile = format.containsKey(MediaFormat.KEY_PROFILE) ? format.getInteger(MediaFormat.KEY_PROFILE) : 0;
                        info.pix_fmt = profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422 ? "yuv422p"
                                : profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444 ? "yuv444p" : "yuv420p";
                    }
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        info.frame_rate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    break;
                }
            }
        } catch (Exception ignored) {
        } finally {
            extractor.release();
        }
        info.major_brand = readMp4Brand(path);
        return info;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The major brand of the file's leading "ftyp" box, or null when there is none. */
    private static String readMp4Brand(String path) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            byte[] head = new byte[12];
            file.readFully(head);
            if (head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
                return new String(head, 8, 4, "US-ASCII").trim();
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
