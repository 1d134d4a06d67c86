/*
 * Adapts the platform MediaPlayer to KGPlayer's API and listeners, keeping the inherited flags
 * (isPrepared, isStarted, dataSourcePath, bufferPercent, currentPosition) in step with the
 * MediaPlayer's own state. A source is set first, either directly for a file or once a download
 * stream finishes. Asynchronous preparation is then set off by setStarted, or by playStream on a
 * started player, and onPrepared applies any pending start offset and informs the prepared
 * listener. MediaPlayer callbacks are forwarded to the matching KGPlayer listeners, and release
 * builds a fresh MediaPlayer so the object can be used again.
 */
package com.zaltatro.common.player.kgplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.zaltatro.common.filemanager.downloadengine.DownloadEngineClient;
import com.zaltatro.framework.component.debug.KGLog;

/**
 * The player used when the native engine is not available: KGPlayer over the system MediaPlayer.
 * Playback runs while the player is "started" (setStarted/play start it, clearStarted pauses it)
 * and begins as soon as the source is prepared.
 */
public class DefaultPlayer extends KGPlayer {

    private static final String TAG = "DefaultPlayer";

    private final Context context;
    private MediaPlayer mediaPlayer;
    /**
     * True between the BUFFERING_START and BUFFERING_END info events; the buffering listener
     * receives it as 1 or 0.
     */
    private boolean buffering;
    /**
     * True while prepareAsync is under way, so a second setStarted does not call it again, which
     * MediaPlayer rejects in the Preparing state.
     */
    private boolean preparing;
    /**
     * Offset to seek to once prepared; only values above 0 are applied.
     */
    private long pendingStartMs;

    public DefaultPlayer(Context context) {
        this.context = context;
        // Matched by the decrement in release.
        instanceCount++;
        createPlayer();
    }

    private void createPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (context != null) {
            // MediaPlayer holds a partial wake lock while playing so the CPU keeps running with
            // the screen off; the application context is used rather than a possibly short-lived
            // one.
            mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                isPrepared = true;
                setDuration(mp.getDuration());
                // The seek happens before the listener and the start, so both see the requested
                // offset; e.g. setDataSource(path, 30000) resumes at 30 s once prepared.
                if (pendingStartMs > 0) {
                    mp.seekTo((int) pendingStartMs);
                    pendingStartMs = 0;
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(DefaultPlayer.this);
                }
                // Starts only if the player is still marked started (clearStarted may have reset
                // it during preparation); the isPlaying check prevents a second start.
                if (isStarted && !mp.isPlaying()) {
                    mp.start();
                    onRenderStart();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                KGLog.d(TAG, "onError what=" + what + " extra=" + extra);
                preparing = false;
                isPrepared = false;
                if (errorListener != null) {
                    errorListener.onError(DefaultPlayer.this, what, extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With isStarted cleared after completion, isBuffering reports true for the
                // finished source until the player is started again.
                isStarted = false;
                if (completionListener != null) {
                    completionListener.onCompletion(DefaultPlayer.this);
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
                if (bufferingListener != null) {
                    bufferingListener.onBuffering(DefaultPlayer.this, percent, buffering ? 1 : 0);
                }
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (seekListener != null) {
                    seekListener.onSeek(DefaultPlayer.this, mp.getCurrentPosition());
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    buffering = true;
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    buffering = false;
                }
                if (infoListener != null) {
                    infoListener.onInfo(DefaultPlayer.this, what, extra);
                }
                return false;
            }
        });
    }

    @Override
    public synchronized void setDataSource(String path) {
        super.setDataSource(path);
        isPrepared = false;
        preparing = false;
        buffering = false;
        pendingStartMs = 0;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
        } catch (Exception e) {
            KGLog.d(TAG, "setDataSource failed: " + e);
            // a source the player could not take is not prepared
            dataSourcePath = null;
            // A rejected path is reported as MEDIA_ERROR_UNKNOWN with extra 0, through the same
            // listener as playback errors.
            if (errorListener != null) {
                errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public synchronized void setDataSource(String path, long startMs) {
        setDataSource(path);
        // Stored after the call, because setDataSource(path) clears pendingStartMs.
        pendingStartMs = startMs;
    }

    /**
     * A file source (a cached or local song) is set at once. A stream (a song the download engine
     * still fetches) is set when its download ends, which SongPlayerManager tells the source
     * (notifySeek(100)) on the engine's report, on the main thread; a started player then prepares it.
     */
    @Override
    public synchronized void setDataSource(final MediaSource2 source, long startMs) {
        super.setDataSource(source, startMs);
        final long stream = source.getStreamPtr();
        // A stream pointer of 0 or below means there is no engine stream, so the source's file
        // path is played directly.
        if (stream <= 0) {
            setDataSource(source.getFilePath());
            return;
        }
        // Clears the MediaPlayer and the buffering and preparing flags, so nothing of the previous
        // song plays while the stream downloads.
        reset();
        source.setSeekListener(new OnSeekListener() {
            @Override
            public void onSeek(KGPlayer player, int percent) {
                // Only the 100 report leads to playback; partial progress values are ignored.
                if (percent == 100) {
                    playStream(source, stream);
                }
            }
        });
    }

    private synchronized void playStream(MediaSource2 source, long stream) {
        String path = DownloadEngineClient.streamPath(stream);
        // Does nothing if the source has since moved to another stream, a path is already set, or
        // the engine gives no path; e.g. a late 100 report for an older stream pointer is dropped.
        if (source.getStreamPtr() != stream || dataSourcePath != null || path == null) {
            return;
        }
        setDataSource(path);
        // dataSourcePath is checked again because setDataSource(path) sets it to null when
        // MediaPlayer rejects the path.
        if (isStarted && dataSourcePath != null) {
            preparing = true;
            prepareSource();
        }
    }

    /**
     * BasePlayerManager.release() (the player service ending) is this method's only caller: the
     * source is dropped. Preparing happens in setStarted().
     */
    @Override
    public void prepare() {
        reset();
    }

    private void prepareSource() {
        try {
            // The result arrives later in onPrepared or onError; an IllegalStateException thrown
            // at once is reported like a playback error.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            KGLog.d(TAG, "prepare failed: " + e);
            if (errorListener != null) {
                errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public void play() {
        // Sets isStarted directly and never calls prepareAsync: on an unprepared source, playback
        // begins only when a preparation already under way, or one set off by playStream,
        // completes.
        isStarted = true;
        if (isPrepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            onRenderStart();
        }
    }

    @Override
    public synchronized void setStarted() {
        super.setStarted();
        // A prepared source starts at once; an unprepared one with a path starts preparing, unless
        // a preparation is already under way.
        if (isPrepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            onRenderStart();
        } else if (!isPrepared && !preparing && dataSourcePath != null) {
            // BasePlayerManager.prepare() calls setStarted(): the engine prepares the source it was given.
            preparing = true;
            prepareSource();
        }
    }

    @Override
    public void clearStarted() {
        super.clearStarted();
        // Pauses only a prepared, playing MediaPlayer; the cleared started flag also keeps
        // onPrepared from starting a source that is still preparing.
        if (isPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int position) {
        // Seeks before preparation are dropped; setDataSource(path, startMs) is the way to start
        // at an offset.
        if (isPrepared) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public void stop() {
        try {
            // MediaPlayer.stop is legal only after preparation, hence the guard; reset then
            // returns it to idle, so a source must be set again before playing.
            if (isPrepared) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        } catch (IllegalStateException ignored) {
        }
        super.stop();
        onStop();
    }

    @Override
    public synchronized void reset() {
        try {
            mediaPlayer.reset();
        } catch (IllegalStateException ignored) {
        }
        buffering = false;
        preparing = false;
        // KGPlayer's own reset runs last, after the MediaPlayer and the local flags are cleared.
        super.reset();
    }

    @Override
    public synchronized void release() {
        super.release();
        mediaPlayer.release();
        instanceCount--;
        // A released MediaPlayer cannot be reused, so a new one with all listeners is created at
        // once; the player stays usable but has no source.
        createPlayer();
    }

    @Override
    protected void onRenderStart() {
        if (startListener != null) {
            startListener.onStart(this);
        }
    }

    @Override
    protected void onStop() {
    }

    @Override
    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * BasePlayerManager.isPausing() is this method's only caller (the player resumes after a call
     * only when it is paused): true while a prepared source is paused.
     */
    @Override
    public boolean isBuffering() {
        return isPrepared && !isStarted;
    }

    @Override
    public int getBufferPercent() {
        return bufferPercent;
    }

    @Override
    public void setVolume(float volume) {
        // The same gain goes to both channels; MediaPlayer takes values from 0.0 to 1.0.
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 before preparation; if the read fails, the last position read successfully is
        // returned.
        if (!isPrepared) {
            return 0;
        }
        try {
            currentPosition = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException ignored) {
        }
        return currentPosition;
    }

    @Override
    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    /** The system player sizes its own buffer. */
    @Override
    public void setBufferSize(int size) {
    }

    @Override
    public int getTrackCount() {
        if (!isPrepared) {
            return 0;
        }
        try {
            // getTrackInfo can throw at runtime when the query fails; any RuntimeException counts
            // as no tracks.
            return mediaPlayer.getTrackInfo().length;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
