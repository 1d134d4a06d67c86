/*
 * Plays several video view ports together through one DecodeController for preview. Commands
 * arrive over EventBus2 (start, pause, seek, volume), and playback time, the longest frame time
 * and frame sizes go back out through a VideoPlayCallback proxy on the same bus. The constructor
 * keeps only ports that have a path, registers on the bus and leaves the controller paused.
 * Playback starts by itself once finished decoders at least match the ports still listed, since a
 * port whose source fails is dropped. release() must be called to unregister and destroy the
 * controller.
 */
package com.zaltatro.coolshot.maven.mv.preview;

import android.util.Log;
import android.view.Surface;

import com.zaltatro.coolshot.framework.callback.EventBus2;
import com.zaltatro.coolshot.framework.callback.Subscribe;
import com.zaltatro.coolshot.framework.callback.ThreadMode;
import com.zaltatro.coolshot.maven.codec.DecodeController;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.callback.CombinedCallback;
import com.zaltatro.coolshot.callback.PlaybackCallback;
import com.zaltatro.coolshot.callback.VideoPlayCallback;

import java.util.ArrayList;
import java.util.List;

public class PreviewPlayer implements CombinedCallback, PlaybackCallback {
    /**
     * Largest frame time reported by onFrameInfo. Seek percentages are scaled against it, so a
     * seek before any frame info maps to position 0.
     */
    private long maxTime;
    /**
     * Counts onDecodeFinished calls without regard to screenId, so a duplicate report for one
     * screen counts twice.
     */
    private int readyCount;
    /**
     * Ports that still take part in the auto-start check; also the lock shared by onError and
     * onDecodeFinished.
     */
    private final List<ViewPort> viewPorts;
    /**
     * Cleared after the first automatic start, so later finish or error events never restart
     * playback.
     */
    private boolean autoStart;
    private final DecodeController player;
    private VideoPlayCallback playbackListener;

    public PreviewPlayer(List<ViewPort> sourcePorts) {
        this.viewPorts = new ArrayList();
        this.autoStart = true;
        EventBus2.getDefault().register(this);
        this.playbackListener = EventBus2.getDefault().createProxy(VideoPlayCallback.class);
        this.player = new DecodeController();
        // Starts paused so sources can load and decode before onStartPlay runs.
        this.player.setPaused(true);
        this.player.setFrameInfoListener(this);
        this.player.setPositionListener(this);
        this.player.setErrorListener(this);
        this.player.setEndListener(this);
        this.player.setDecodedListener(this);
        // Ports without a path are left out of the count that gates auto start.
        for (ViewPort port : sourcePorts) {
            if (port.path != null) {
                this.viewPorts.add(port);
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartPlay() {
        Log.d("tmv", "onStartPlay");
        this.player.restartDecoders(true);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPausePlay() {
        // Pausing resets the controller rather than pausing it; onStartPlay brings playback back
        // through restartDecoders.
        this.player.reset();
    }

    @Override
    @Subscribe
    public void onPlaySeekStart() {
        this.player.pause();
    }

    @Override
    @Subscribe
    public void onPlaySeek(int percent) {
        // Float math. With maxTime 20000 and percent 25 the target is 20000 * 25 / 100 = 5000.
        long progress = (long) (((float) this.maxTime) * percent / 100.0f);
        this.player.seekTo(progress);
    }

    @Override
    @Subscribe
    public void onPlaySeekStop() {
        this.player.play();
    }

    @Override
    @Subscribe
    public void onPlayVolume(int screenId, int value) {
        // Maps a 0 to 100 slider value to a 0.0 to 1.0 volume, e.g. 50 becomes 0.5.
        this.player.setVolume(screenId, (((float) value) * 1.0f) / 100.0f);
    }

    public void setVolume(int screenId, float volume) {
        this.player.setVolume(screenId, volume);
    }

    public final void release() {
        Log.d("tmv", "player release");
        // Unregistering first means bus events stop calling into the controller before it is
        // destroyed.
        EventBus2.getDefault().unregister(this);
        this.player.destroy();
    }

    @Override
    public void onError(int pathHash, int errorCode) {
        synchronized (this.viewPorts) {
            // Walks backwards so removing by index is safe. The error names only a hash of the
            // path, so ports are matched by path.hashCode(), and only the first match from the end
            // is removed.
            for (int i = this.viewPorts.size() - 1; i >= 0; i--) {
                ViewPort port = this.viewPorts.get(i);
                if (port.path != null && port.path.hashCode() == pathHash) {
                    this.viewPorts.remove(i);
                    // Dropping the failed port lowers the target. With 3 ports, 2 finished and the
                    // third failing, size falls to 2 and playback starts.
                    if (this.autoStart && this.readyCount >= this.viewPorts.size()) {
                        onStartPlay();
                        this.autoStart = false;
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onDecodeFinished(int screenId) {
        // The increment happens outside the lock; only the auto-start check holds it.
        this.readyCount++;
        synchronized (this.viewPorts) {
            if (this.autoStart && this.readyCount >= this.viewPorts.size()) {
                onStartPlay();
                this.autoStart = false;
            }
        }
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onPosition(long time) {
        this.playbackListener.onPlayTime(time);
    }

    @Override
    public void onFrameInfo(int screenId, long time, int width, int height, int orientation) {
        // Keeps the longest time seen so far across all screens and republishes it on every frame.
        this.maxTime = Math.max(time, this.maxTime);
        this.playbackListener.onMaxTime(this.maxTime);
        this.playbackListener.onPlayVideoInfo(screenId, time, width, height);
    }

    public void setSurface(int videoId, Surface surface) {
        this.player.setSurface(videoId, surface);
    }

    public void setPathSource(int id, String path) {
        this.player.loadSource(id, path);
    }
}
