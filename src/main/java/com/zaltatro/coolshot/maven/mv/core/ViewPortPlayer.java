/*
 * Plays the recorded view ports back together through one MultiTrackDecoder. The constructor keeps
 * only ports that already have a merged path, registers this object with CallbackManager for
 * play-control events, and wires it as every decoder listener. The decoder starts paused, and
 * playback begins once the number of track-end reports reaches the number of kept ports. Frame and
 * position reports are forwarded to the UploadTrack callback, and release unregisters the object
 * and frees the decoder.
 */
package com.zaltatro.coolshot.maven.mv.core;

import android.util.Log;
import android.view.Surface;

import com.zaltatro.coolshot.framework.callback.CallbackManager;
import com.zaltatro.coolshot.framework.callback.Subscribe;
import com.zaltatro.coolshot.framework.callback.ThreadMode;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.playback.PlayControlListener;
import com.zaltatro.coolshot.playback.PlayerEventListener;
import com.zaltatro.coolshot.playback.UploadTrack;

import java.util.ArrayList;
import java.util.List;

public class ViewPortPlayer implements PlayControlListener, PlayerEventListener {
    private final com.zaltatro.coolshot.maven.decode.MultiTrackDecoder recorder;
    private final List<ViewPort> ports = new ArrayList<>();
    /**
     * The largest frame time seen so far, used as the 100% mark when seeking.
     */
    private long maxTime;
    private boolean firstPlay = true;
    /**
     * Counts track-end reports, which gate the first start of playback.
     */
    private int completedCount;
    private UploadTrack eventListener;

    public ViewPortPlayer(List<ViewPort> portList) {
        CallbackManager.getInstance().register(this);
        eventListener = CallbackManager.getInstance().getCallback(UploadTrack.class);

        this.recorder = new com.zaltatro.coolshot.maven.decode.MultiTrackDecoder();
        // Stays paused until every kept track has reported its end once.
        this.recorder.setPaused(true);
        this.recorder.setFrameListener(this);
        this.recorder.setPositionListener(this);
        this.recorder.setErrorListener(this);
        this.recorder.setCompletionListener(this);
        this.recorder.setTrackEndListener(this);
        // Ports without a path are left out, so they count neither toward the start gate nor
        // toward error matching.
        for (ViewPort viewPort : portList) {
            if (viewPort.path != null) {
                ports.add(viewPort);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onStartPlay() {
        Log.d("mvdebug", "onStartPlay");
        recorder.syncTracks(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onPausePlay() {
        recorder.stopPlayback();
    }

    @Subscribe
    @Override
    public void onPlaySeekStart() {
        recorder.pausePlayback();
    }

    @Subscribe
    @Override
    public void onPlaySeek(int percent) {
        // percent is a percentage of the longest frame time seen. For example, maxTime 20000 and percent 25
        // seek to 5000. Before any frame arrives it seeks to 0.
        long timeStamp = (long) ((float) maxTime * percent / 100f);
        recorder.seekTo(timeStamp);
    }

    @Subscribe
    @Override
    public void onPlaySeekStop() {
        recorder.startPlayback();
    }

    @Subscribe
    @Override
    public void onPlayVolume(int recorderTrackId, int volume) {
        // UI volume runs from 0 to 100 and the decoder takes a fraction, so 50 becomes 0.5.
        recorder.setVolume(recorderTrackId, volume * 1f / 100f);
    }

    public void setVolume(int recorderTrackId, float volume) {
        recorder.setVolume(recorderTrackId, volume );
    }

    public final void release() {
        Log.d("mvdebug", "player release");
        CallbackManager.getInstance().unregister(this);
        recorder.release();
    }

    @Override
    public void onError(int what, int extra) {
        synchronized (ports) {
            // Error reports carry a path's hashCode in what. Only the last matching port is
            // removed, which also lowers the number of track ends needed before the first start.
            for (int i = ports.size() - 1; i >= 0; i--) {
                final ViewPort viewPort = ports.get(i);
                if (viewPort.path != null && viewPort.path.hashCode() == what) {
                    ports.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onTrackEnded(int recorderTrackId) {
        completedCount++;
        // 所有轨道首次就绪后才开始播放
        synchronized (ports) {
            // firstPlay makes the automatic start happen only once, however many more track ends
            // arrive.
            if (firstPlay && completedCount >= ports.size()) {
                onStartPlay();
                firstPlay = false;
            }
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onPosition(long timeMS) {
        eventListener.onPlayTime(timeMS);
    }

    @Override
    public void onFrame(int recorderTrackId, long timeMS, int width, int height, int duration) {
        // maxTime only grows, so seeks keep using the longest time any track has reached.
        maxTime = Math.max(timeMS, maxTime);
        eventListener.onMaxTime(maxTime);
        eventListener.onPlayVideoInfo(recorderTrackId, timeMS, width, height);
    }

    public void setSurface(int trackId, Surface surface) {
        recorder.setSurface(trackId, surface);
    }

    public void setSource(int trackId,String path) {
        recorder.setSource(trackId, path);
    }
}
