package com.zaltatro.common.player.kugouplayer;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * What a media file holds, read when the probe is made: its length in ms and its bitrate in
 * bits per second (both 0 when the file cannot be read).
 */
public class MediaProbe {
  public final String mPath;
  public long mDuration;
  public int mBitrate;

  public MediaProbe(String path) {
    mPath = path;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(path);
      mDuration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
      mBitrate = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
    } catch (RuntimeException e) {
      mDuration = 0;
      mBitrate = 0;
    } finally {
      try {
        retriever.release();
      } catch (IOException | RuntimeException ignored) {
        // the probe already has what it read
      }
    }
  }

  private static long parse(String value) {
    if (value == null) {
      return 0;
    }
    try {
      return Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  @Override
  public String toString() {
    return "MediaProbe{path=" + mPath + ", duration=" + mDuration + "ms, bitrate=" + mBitrate + "}";
  }
}
