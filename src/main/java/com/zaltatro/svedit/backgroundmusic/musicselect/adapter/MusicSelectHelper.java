/*
 * Previews background music with one MediaPlayer and remembers downloaded files for selection and
 * cutting. play either toggles the current track or downloads a new one. onFileReady records the
 * downloaded entity and path by key, prepareDataSource resets the player and prepares the file
 * asynchronously, and PlayerListener.onPrepared seeks to the track's start and plays. playingId,
 * seekPosition and prepared are shared between these steps and the listener, and each state change
 * goes to the last PlayStateCallback given to play. onDestroy releases the player, after which the
 * methods that touch it skip their work.
 */
package com.zaltatro.svedit.backgroundmusic.musicselect.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Pair;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.backgroundmusic.cutmusic.SvCutMusicActivity;
import com.zaltatro.svedit.backgroundmusic.download.music.BackgroundMusicDownloader;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.backgroundmusic.musicselect.selection.MusicSelection;
import com.zaltatro.svedit.play.ViewDelegate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MusicSelectHelper implements ViewDelegate {

    /**
     * Intent and bundle key that carries the caller's source string to this screen and on to the
     * cut screen.
     */
    public static final String EXTRA_FROM = "from";

    private PlayerListener listener;
    private MediaPlayer player;
    private Activity activity;
    private boolean prepared;
    private String from;
    private PlayStateCallback playStateCallback;
    /**
     * Millisecond offset passed to seekTo on prepare; it is set from the track's start once its
     * file is ready.
     */
    private int seekPosition = 0;
    /**
     * Downloaded tracks by download key, each paired with its local file path; created on the
     * first finished download.
     */
    private Map<String, Pair<BackgroundMusicPlayEntity, String>> downloadedMap;
    /**
     * Audio id of the track loaded into the player, or -1 while none is loaded or a new one is
     * still downloading.
     */
    private int playingId = -1;

    public MusicSelectHelper(Activity activity, String from) {
        super();

        this.activity = activity;
        this.from = from;
        player = new MediaPlayer();
        attachListeners();
    }

    public void play(final BackgroundMusicEntity entity, PlayStateCallback callback) {

        // The callback is stored before any branch, so later download and player events reach the
        // latest caller.
        playStateCallback = callback;

        if (null != entity) {
            // A different track clears playingId first, so the helper reports no current track
            // until its file is prepared. Tapping the same row again before then starts another
            // download.
            if (playingId != entity.audio.audio_id) {
                playingId = -1;
                seekPosition = 0;
                download(entity);
            }
            else {
                // For the same track, play and pause toggle only once the player is prepared; a
                // tap during preparation is ignored.
                if (null != player && prepared) {
                    if (player.isPlaying()) {
                        player.pause();
                        if (null != playStateCallback) {
                            playStateCallback.onPlayStateChanged(false);
                        }
                    }
                    else {
                        player.start();
                        if (null != playStateCallback) {
                            playStateCallback.onPlayStateChanged(true);
                        }
                    }
                }
            }
        }
    }

    public void download(BackgroundMusicEntity entity) {

        KGSvLog.d("MusicSelectHelper", "onSelected authorName="
                + (null != entity && null != entity.audio ? entity.audio.author_name : ""));

        // Every call creates, registers and clears a new downloader, and its callback writes into
        // this helper's state.
        BackgroundMusicDownloader loader = new BackgroundMusicDownloader();
        loader.register();
        loader.clear();
        loader.downloadAudio(SvEnvInnerManager.getInstance().getContext(), entity, new BackgroundMusicDownloader.DownloadCallback() {
            @Override
            public void onAttach(Context context) {
                super.onAttach(context);
            }

            @Override
            public void onProgress(String file, int result) {
                super.onProgress(file, result);

                KGSvLog.d("MusicSelectHelper", "onProgress: " + result);
            }

            @Override
            public void onFileReady(final String key, BackgroundMusicPlayEntity entity, String file) {
                super.onFileReady(key, entity, file);
                KGSvLog.d("MusicSelectHelper", "onAudioDownloadComplete: path=" + file
                        + " audioid=" + entity.kadian.audio.audio_id + " name=" + entity.kadian.audio.audio_name
                        + " mixid=" + entity.kadian.audio.albumAudioId);

                // The map is created lazily here, so readers have to accept a null map.
                if (downloadedMap == null) {
                    downloadedMap = new HashMap<>();
                }

                // A repeated key replaces the earlier entry, keeping the latest file path.
                downloadedMap.put(key, new Pair<BackgroundMusicPlayEntity, String>(entity, file));
                // The downloaded entity's own start offset decides where playback begins.
                prepareDataSource(file, entity.kadian.audio.audio_id, entity.kadian.audio.start);
            }
        });
    }

    public void openCutMusic(BackgroundMusicEntity entity) {
        if (null == entity
                || null == entity.audio) {
            return;
        }

        KGSvLog.d("MusicSelectHelper", "onFuncClick authorName=" + entity.audio.author_name);
        // The lookup uses the audio hash, so the cut screen opens only if a download was stored
        // under that same key.
        Pair<BackgroundMusicPlayEntity, String> downloaded = null != downloadedMap ? downloadedMap.get(entity.audio.hash) : null;
        if (null != downloaded) {

            Intent intent = new Intent();
            intent.setClass(activity, SvCutMusicActivity.class);
            Bundle extra = new Bundle();
            extra.putParcelable("music_data", downloaded.first);
            extra.putString("music_path", downloaded.second);
            extra.putString(EXTRA_FROM, from);
            intent.putExtra("data", extra);
            activity.startActivity(intent);
        } else {
            KGSvLog.e("MusicSelectHelper", "onFuncClick: map为空异常");
        }
    }

    private void prepareDataSource(String filePath, int audioId, int start) {
        if (null != player) {
            // 下载成功，更新播放状态
            if (null != playStateCallback) {
                playStateCallback.onPlayStateChanged(false);
            }

            // stop runs only on a prepared player, so it is skipped for one that is idle or still
            // preparing. reset then returns the player to idle so a new data source can be set.
            if (prepared) {
                player.stop();
            }
            prepared = false;
            try {
                player.reset();
                player.setDataSource(filePath);
                player.prepareAsync();

                // playingId and seekPosition change only after prepareAsync accepts the file. On
                // IOException they keep their previous values (-1 and 0 when reached from play).
                playingId = audioId;
                seekPosition = start;
            } catch (IOException e) {
                e.printStackTrace();
                KGSvLog.d("MusicSelectHelper", "reloadDataSource: errMsg=" + e.getMessage());
            }
        }
    }

    /**
     * One listener handles prepare, completion, error and info events; it is attached in the
     * constructor so the first prepare is caught.
     */
    private void attachListeners() {
        if (null != player) {
            listener = new PlayerListener();
            player.setOnPreparedListener(listener);
            player.setOnCompletionListener(listener);
            player.setOnErrorListener(listener);
            player.setOnInfoListener(listener);
        }
    }

    private void detachListeners() {
        if (null != player) {
            // Clearing prepared here keeps pause and stop from being called on this player
            // afterwards.
            prepared = false;

            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.setOnInfoListener(null);
        }
        if (null != listener) {
            listener = null;
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {
        // Pauses a prepared player and reports not-playing. The position is kept, so a later tap
        // on the same track resumes from there.
        if (null != player && prepared) {
            player.pause();
            if (null != playStateCallback) {
                playStateCallback.onPlayStateChanged(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The player is set to null after release so every later guarded call skips it. Any
        // exception from stop or release is caught and printed.
        if (null != player) {
            try {
                if (prepared) {
                    player.stop();
                }
                detachListeners();
                player.release();
                player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        prepared = false;
    }

    public int getPlayingId() {
        return playingId;
    }

    public boolean isPlaying() {
        // True only when a player exists, has been prepared and reports playing; before
        // preparation it returns false without calling into MediaPlayer.
        return player != null ? prepared && player.isPlaying() : false;
    }

    public void postSelectedEvent(BackgroundMusicEntity entity, String from) {
        // The pair is null if no download has completed yet (downloadedMap is still null) or if
        // this entity's hash was never downloaded.
        SvEnvInnerManager.getInstance().eventBusPost(new MusicSelection(
                null != downloadedMap ? downloadedMap.get(entity.audio.hash) : null, from));
    }

    /**
     * Reads and writes the helper's prepared, seekPosition and player fields, so it acts on
     * whatever player the helper currently holds.
     */
    public class PlayerListener
            implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnPreparedListener {

        @Override
        public void onCompletion(MediaPlayer player) {
            KGSvLog.d("MusicSelectHelper", "onCompletion: ");
            if (null != playStateCallback) {
                playStateCallback.onPlayStateChanged(false);
            }
        }

        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            KGSvLog.d("MusicSelectHelper", "onError: what=" + what + " extra=" + extra);

            if (null != playStateCallback) {
                playStateCallback.onPlayStateChanged(false);
            }
            // Returning false makes MediaPlayer also call onCompletion, which reports not-playing
            // again.
            return false;
        }

        @Override
        public boolean onInfo(MediaPlayer player, int what, int extra) {
            KGSvLog.d("MusicSelectHelper", "onInfo: what=" + what + " extra=" + extra);
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            KGSvLog.d("MusicSelectHelper", "onPrepared: ");
            prepared = true;

            // This uses the helper's player field, which is null after onDestroy, so a late
            // prepare does not start playback.
            if (null != player) {
                player.seekTo(seekPosition);
                player.start();
            }

            if (null != playStateCallback) {
                playStateCallback.onPlayStateChanged(true);
            }
        }
    }

    /**
     * Gets true when playback starts, and false when it pauses, completes or errors, or when a new
     * file is about to load.
     */
    public interface PlayStateCallback {
        void onPlayStateChanged(boolean playing);
    }
}
