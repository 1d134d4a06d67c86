// Stands in for the short-video SDK's native edit player view: with no decoder or renderer here it plays nothing. It keeps its sources and settings, reports no position, no duration and no video size, never says it is prepared or playing, and calls no listener.
package com.zaltatro.shortvideo.media.api.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnRenderStartListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;

import java.util.ArrayList;

public class EditPlayerView extends FrameLayout {
    private final EditEffectWrapper effectWrapper = new EditEffectWrapper();
    private String dataSource;
    private ArrayList<SourceInfo> sources;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnRenderStartListener onRenderStartListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    public EditPlayerView(Context context) {
        super(context);
    }

    public EditPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditEffectWrapper getEditEffectWrapper() {
        return effectWrapper;
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void setDataSource(ArrayList<SourceInfo> sourceInfos) {
        sources = sourceInfos;
    }

    public void setUseMediacodecForVideo(boolean use) {
    }

    public void addBackgroundAudioPath(String path, long start, long end, boolean loop) {
    }

    public void setBackgroundAudioVolume(String path, float volume) {
    }

    public void setVolume(float volume) {
    }

    public void setAudioMute(boolean mute) {
    }

    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void seekTo(int positionMs) {
    }

    public boolean isPlaying() {
        return false;
    }

    /** 0: idle; the player never gets further here. */
    public int getCurrentState() {
        return 0;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getCurrentVideoPosition() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public int getVideoRotation() {
        return 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnRenderStartListener(OnRenderStartListener listener) {
        onRenderStartListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }
}
