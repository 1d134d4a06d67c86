// Stands in for the native audio engine's recorder/pusher (RecordController over libkgplayer): the engine is not available here, so create() gives none.
package com.zaltatro.common.player.kugouplayer;

import android.content.Context;

/**
 * The constructor is private and create() returns null, so callers get no instance. Every listener
 * setter and control method is empty. getPlayPosition(), getDuration() and getAudioTrackCount()
 * give 0, and isExtendAudioTrackEnabled() gives false. RecordParam only holds its two public
 * fields.
 */
public final class RecordController {

    public static class RecordParam {
        public int formattype;
        public String destpath;
    }

    public interface OnPreparedListener {
        void onPrepared(RecordController controller);
    }

    public interface OnStartRecordListener {
        void onStartRecord(RecordController controller);
    }

    public interface OnErrorListener {
        void onError(RecordController controller, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(RecordController controller);
    }

    public interface OnPlayerPreparedListener {
        void onPlayerPrepared(RecordController controller);
    }

    public interface OnInfoListener {
        void onInfo(RecordController controller, int what, int extra);
    }

    private RecordController() {
    }

    /** The engine's recorder, or null when the engine is not available (always, here). */
    public static RecordController create(Context context) {
        return null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
    }

    public void setOnStartRecordListener(OnStartRecordListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnPlayerPreparedListener(OnPlayerPreparedListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setRecordPath(RecordParam param) {
    }

    public void setDataSource(String path, int start, int end) {
    }

    public void prepareAsync() {
    }

    public void prepareAsyncPlay() {
    }

    public void start() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void stopPlay() {
    }

    public void release() {
    }

    public int getPlayPosition() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public void _forbidMic() {
    }

    public void _resumeMic() {
    }

    public void setPlayVolumeForMixer(int volume) {
    }

    public void setRecordVolumeForMixer(int volume) {
    }

    public int getAudioTrackCount() {
        return 0;
    }

    public boolean isExtendAudioTrackEnabled() {
        return false;
    }

    public void setHeadsetMode(int mode) {
    }

    public void enableExtendAudioTrack(boolean enable) {
    }
}
