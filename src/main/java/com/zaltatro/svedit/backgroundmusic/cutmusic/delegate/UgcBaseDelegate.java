/*
 * Base for the cut screens that owns one MediaPlayer and plays the selected range from startMs to
 * endMs in a loop. setDataSource resets the player and prepares it asynchronously; onPrepared
 * marks it ready, and only then do start and seek take effect. startPlayback posts a task that
 * runs every 100 ms, reports progress to the clip listener and jumps back to startMs through
 * onCompletion once the position reaches endMs. onCutRangeChanged stores a new range and, for
 * status 0, restarts from its start. createMediaPlayer runs inside this constructor, before
 * subclass fields are initialized.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.delegate;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.backgroundmusic.cutmusic.listener.CutRangeListener;
import com.zaltatro.svedit.backgroundmusic.cutmusic.listener.SeekListener;

import java.io.IOException;

public abstract class UgcBaseDelegate<T> extends BaseDelegate implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        TextureView.SurfaceTextureListener, CutRangeListener {
    private MediaPlayer mediaPlayer;
    /**
     * False from a reset until onPrepared; start, seek, toggle and isPlaying check it.
     */
    private boolean prepared;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private SeekListener clipListener;
    private long clippedDuration; // 选择的歌曲片段时长，单位：毫秒
    protected T data;
    protected long startMs; // 选择的歌曲片段开始时间，单位：毫秒
    protected long endMs; // 选择的歌曲片段结束时间，单位：毫秒
    /**
     * Created in the constructor, so it posts to the constructing thread's looper.
     */
    protected Handler handler;
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Stops without rescheduling when the player is absent or paused; startPlayback posts
            // it again.
            if (mediaPlayer == null) {
                return;
            }
            if (!mediaPlayer.isPlaying()) {
                handler.removeCallbacks(this);
                return;
            }
            long pos = mediaPlayer.getCurrentPosition();
            //播放大于结束时间，
            if (pos >= (endMs) && endMs > 0) {
                // onCompletion restarts from startMs, and startPlayback posts a fresh tick in
                // place of this one.
                onCompletion(mediaPlayer);
            } else {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 100);
            }
            SeekListener listener = getClipListener();
            if (listener != null && clippedDuration > 0) {
                // For example start 10000, length 15000 and position 17500 give 0.5; no progress
                // is sent while the length is 0.
                float progress = (pos - startMs) * 1.0f / clippedDuration;
                listener.onSeek(progress, pos);
            }
        }
    };

    public UgcBaseDelegate(Activity activity, T data) {
        super(activity);
        this.data = data;
        handler = new Handler();
        // Called from the constructor, so a subclass implementation sees its own fields at their
        // default values.
        mediaPlayer = createMediaPlayer();
    }


    protected void setDataSource(String dataSource) throws IOException {
        KGSvLog.d("SvUgcBaseDelegate", "initMediaPlay: dataSource=" + dataSource);
        if (mediaPlayer != null) {
            prepared = false;
            // reset is needed before setDataSource on a player that already had a source.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; onPrepared is called when the player is ready.
            mediaPlayer.prepareAsync();
        }
    }

    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pauses on resume; playback is not restarted here.
        pausePlayback();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Does nothing to the player until it is prepared, but still notifies the play state.
        startPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            prepared = false;
            // Listeners are cleared before release so no callback arrives afterwards.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
        }
        if (surface != null) {
            surface.release();
        }
        // Drops any pending progress tick.
        handler.removeCallbacks(progressTask);
    }

    public SeekListener getClipListener() {
        return clipListener;
    }

    public void setClipListener(SeekListener listener) {
        this.clipListener = listener;

    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    protected void pausePlayback() {

        if (mediaPlayer != null && isPlaying()) {
            handler.removeCallbacks(progressTask);
            mediaPlayer.pause();
        }
        // Notified even when nothing was playing, so subclasses can resync their controls.
        onPlayStateChanged();
    }

    protected void onPlayStateChanged() {

    }

    protected void startPlayback() {
        if (mediaPlayer != null && isPrepared()) {
            handler.removeCallbacks(progressTask);
            mediaPlayer.start();
            handler.post(progressTask);
        }
        onPlayStateChanged();
    }

    protected void seekToStart() {
        if (isPrepared()) {
            // The start is cast to int, as MediaPlayer.seekTo takes milliseconds as an int.
            mediaPlayer.seekTo((int) startMs);
        }
    }

    protected abstract MediaPlayer createMediaPlayer();

    protected void togglePlayback() {
        if (!isPrepared()) {
            return;
        }
        if (mediaPlayer != null) {
            if (isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    @Override
    public void onCutRangeChanged(long startMs, long endMs, long clippedDuration, int status) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.clippedDuration = clippedDuration;
        KGSvLog.d("SvUgcBaseDelegate", "onClipped: mStartMs=" + this.startMs + " mEndMs" + endMs + " mClippedDuration=" + clippedDuration );
        // Any other status leaves playback paused, for example while a scroll is still in
        // progress.
        pausePlayback();
        if (status == 0) {
            seekToStart();
            startPlayback();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Subclasses call this first, so prepared is true before they seek and start.
        prepared = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        pausePlayback();
        seekToStart();
        startPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        KGSvLog.d("SvUgcBaseDelegate", "called with: mp = " + mp + ", what = " + what + ", extra = " + extra);
        // Returning false makes MediaPlayer call the completion listener, which restarts the
        // range.
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture albumSurfaceTexture, int width, int height) {
        Log.d("SvUgcBaseDelegate", "onSurfaceTextureAvailable(): surface = " + albumSurfaceTexture + ", width = " + width + ", height = " + height);
        // The previous Surface is released before a new one is created.
        if (surface != null) {
            surface.release();
        }
        surfaceTexture = albumSurfaceTexture;
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        KGSvLog.d("SvUgcBaseDelegate", "called with: surface = " + surfaceTexture + ", width = " + width + ", height = " + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        KGSvLog.d("SvUgcBaseDelegate", "called with: surface = " + surfaceTexture);
        // Returning true lets TextureView release the SurfaceTexture, per TextureView's
        // contract.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
