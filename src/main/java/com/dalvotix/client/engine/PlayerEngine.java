/*
 * Keeps the player's state in a few flags beside the MediaPlayer: load resets the player, points
 * it at the song's source and prepares it asynchronously, onPrepared starts it, and pause and play
 * switch between paused and playing. onCompletion moves on through next, and onError and release
 * clear the flags. A self-rescheduling task on a main-looper handler drives the progress reports.
 * The playlist's selection decides which song play, next and previous load.
 */
package com.dalvotix.client.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.player.AudioPlayer;
import com.dalvotix.client.player.PlayerListener;

/**
 * The older player's engine over Android's MediaPlayer. A local song plays from its file, any
 * other from its play address (Song.getFileName). The listener hears of every change on the
 * main thread, and of the progress once a second while playing. At the end of a song the next
 * one of the list plays.
 */
public class PlayerEngine implements AudioPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = "PlayerEngine";

    private final Context context;
    /**
     * Bound to the main looper, so the progress ticks run on the main thread whatever thread
     * called play.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Playlist playlist;
    private PlayerListener listener;
    /** The song the media player holds (prepared or being prepared). */
    private Song loadedSong;
    /**
     * preparing is true from prepareAsync until onPrepared or onError; prepared is true only after
     * onPrepared; paused is set only by pause and is cleared by resuming, load, onError and
     * release.
     */
    private boolean preparing;
    private boolean prepared;
    private boolean paused;
    /**
     * 100 for a local song, else 0 until the media player reports buffering progress.
     */
    private int bufferPercent;

    /**
     * Reschedules itself every 1000 ms only while isPlaying holds, so the chain ends by itself on
     * pause, completion or error.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (listener != null) {
                    listener.onProgressUpdate(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
                handler.postDelayed(this, 1000L);
            }
        }
    };

    public PlayerEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Playlist getPlaylist() {
        return playlist;
    }

    @Override
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void play() {
        Song song = playlist == null ? null : playlist.getSelectedSong();
        if (song == null) {
            return;
        }
        // An identity compare: the same Song object, already prepared or preparing, is not loaded
        // again. While it is still preparing, nothing happens here because onPrepared will start
        // it; if it is playing, nothing happens either; only a prepared, paused song resumes. An
        // equal but different Song object is loaded anew.
        if (song == loadedSong && (prepared || preparing)) {
            if (prepared && paused) {
                mediaPlayer.start();
                paused = false;
                startProgress();
                if (listener != null) {
                    listener.onPlayStateChanged(true);
                    listener.onSongStarted(song);
                }
            }
            return;
        }
        load(song);
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            handler.removeCallbacks(progressTask);
            if (listener != null) {
                listener.onPlayerPaused();
                listener.onPlayStateChanged(false);
            }
        }
    }

    @Override
    public void next() {
        if (playlist == null || playlist.isEmpty()) {
            return;
        }
        // The selection moves first, then the newly selected song is loaded from its start.
        playlist.selectNext();
        load(playlist.getSelectedSong());
    }

    @Override
    public void previous() {
        if (playlist == null || playlist.isEmpty()) {
            return;
        }
        playlist.selectPrev();
        load(playlist.getSelectedSong());
    }

    @Override
    public boolean isPlaying() {
        // The flags are checked first, so the media player is asked whether it is playing only
        // once it has been prepared.
        return mediaPlayer != null && prepared && !paused && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isBuffering() {
        return preparing;
    }

    @Override
    public int getBufferPercent() {
        return bufferPercent;
    }

    @Override
    public void seekTo(int position) {
        // Seeks made before the song is prepared are dropped, not queued.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            // After release the field is null, so the next load builds a fresh player and
            // registers this engine again.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        loadedSong = null;
        preparing = false;
        prepared = false;
        paused = false;
        if (listener != null) {
            listener.onPlayerReset();
        }
    }

    private void load(Song song) {
        if (song == null) {
            return;
        }
        handler.removeCallbacks(progressTask);
        // One player is created and then reused; reset puts it back into its idle state, where
        // setDataSource is allowed again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
        } else {
            mediaPlayer.reset();
        }
        // Set before preparing, so onPrepared and onCompletion report this song.
        loadedSong = song;
        prepared = false;
        paused = false;
        String source = song.isLocal() ? song.getFilePath() : song.getFileName();
        bufferPercent = song.isLocal() ? 100 : 0;
        if (listener != null) {
            listener.onSongChanged(song);
        }
        // An empty source is reported through onError, just as a failed prepare is. loadedSong
        // stays set, but with prepared and preparing both false, so a later play() of the same
        // song loads it again.
        if (TextUtils.isEmpty(source)) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        try {
            mediaPlayer.setDataSource(source);
            // isBuffering reports true from here until onPrepared or onError clears it.
            preparing = true;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.debug(TAG, "load failed: " + e);
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void startProgress() {
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        mp.start();
        startProgress();
        if (listener != null) {
            listener.onSongPrepared(true, loadedSong, mp);
            listener.onSongStarted(loadedSong);
            listener.onPlayStateChanged(true);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        Song finished = loadedSong;
        if (listener != null) {
            listener.onSongCompleted(finished);
            listener.onPlayStateChanged(false);
        }
        // next() advances the playlist selection and loads the selected song; what happens after
        // the last song is up to the Playlist's selectNext.
        next();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTask);
        preparing = false;
        prepared = false;
        paused = false;
        if (listener != null) {
            listener.onPlayerError();
        }
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call
        // onCompletion, which would otherwise skip to the next song.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }
}
