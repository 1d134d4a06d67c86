package com.zaltatro.common.player.kgplayer;

/**
 * The stream PlaybackManager plays from: the download engine's stream id for a cache key, the
 * file behind it, how much of it is downloaded (0-100) and whether it is ready to play.
 */
public class StreamPlayer {

    private String key;
    private long streamId;
    private String sourcePath;
    private boolean ready;
    private int progress;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getStreamId() {
        return streamId;
    }

    public void setStreamId(long streamId) {
        this.streamId = streamId;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "StreamPlayer{key=" + key + ", streamId=" + streamId + ", ready=" + ready
                + ", progress=" + progress + ", sourcePath=" + sourcePath + "}";
    }
}
