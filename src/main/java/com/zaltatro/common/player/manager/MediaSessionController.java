/*
 * Connects a PlaybackService to an Android MediaSessionCompat. The constructor builds and
 * activates the session, and hardware media-button intents go through handleMediaButton back into
 * the service's play, pause, next and previous calls. The service's track events arrive through
 * the TrackListener methods and become either playback-state updates (playing or paused, at the
 * service's played position) or metadata updates. Preparing a song queues song-info fetches and
 * cover loads on one background executor, with this controller as their callback; a successful
 * fetch starts a cover load, and onCoverReady republishes the metadata with the art. release()
 * ends the session and shuts that executor down.
 */
package com.zaltatro.common.player.manager;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.zaltatro.common.player.PlaybackService;
import com.zaltatro.common.player.manager.c.TrackListener;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.lockscreen.loader.CoverLoadTask;
import com.dalvotix.client.play.lockscreen.loader.CoverLoadTask.CoverCallback;
import com.dalvotix.client.play.lockscreen.loader.SongFetchRunnable;
import com.dalvotix.client.play.lockscreen.loader.SongFetchRunnable.ResultCallback;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.util.ClickUtils;
import com.dalvotix.client.util.ToolUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaSessionController implements TrackListener, CoverCallback, ResultCallback {
    private PlaybackService playbackService;
    private static final String TAG = MediaSessionController.class.getSimpleName();
    /**
     * Static, so every controller instance shares this one monitor and media-button handling is
     * serialized across instances, not just within one.
     */
    private static Object LOCK = new Object();
    private MediaSessionCompat mediaSession;
    /**
     * A single worker thread runs the fetch and cover tasks one at a time in submission order;
     * once release() has shut it down, further submissions are refused.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper and passed to setCallback, so the session callback is delivered on
     * the main thread; handleMessage adds no behaviour of its own.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public void onSongTag(Song song, String tag) {
    }

    public void onSongSeekEvent(Song song) {
    }

    @Override
    public void onResultInfoError(Object song) {
        onSongInfoError((Song) song);
    }

    /**
     * The session is built and activated during construction, so the controller is live as soon as
     * it exists and stays so until release().
     */
    public MediaSessionController(PlaybackService playbackService) {
        this.playbackService = playbackService;
        initMediaSession();
    }

    private void initMediaSession() {
        // The media-button component points at MediaButtonReceiver in this app's own package; the
        // same component goes to the session constructor and, through the broadcast PendingIntent,
        // to setMediaButtonReceiver.
        ComponentName componentName = new ComponentName(this.playbackService.getPackageName(), MediaButtonReceiver.class.getName());
        Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
        intent.setComponent(componentName);
        PendingIntent mediaButtonIntent = PendingIntent.getBroadcast(this.playbackService, 0, intent, 268435456);
        this.mediaSession = new MediaSessionCompat(this.playbackService, TAG, componentName, null);
        this.mediaSession.setFlags(3);
        this.mediaSession.setMediaButtonReceiver(mediaButtonIntent);
        // Every button event reaches handleMediaButton only when ToolUtils.sdk_code() is at least
        // 21; both branches return false.
        this.mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent intent2) {
                if (ToolUtils.sdk_code() >= 21) {
                    MediaSessionController.this.handleMediaButton(intent2);
                    return false;
                }
                return false;
            }
        }, this.handler);
        // The session activity opens PlayerActivity with the extra isFrom=isFromPlay, using
        // request code 5 for its PendingIntent.
        Intent i = new Intent();
        i.putExtra("isFrom", "isFromPlay");
        i.setClass(this.playbackService, PlayerActivity.class);
        i.setFlags(536870912);
        PendingIntent pi = PendingIntent.getActivity(this.playbackService, 5, i, 134217728);
        this.mediaSession.setSessionActivity(pi);
        // Activated at once so the session can take media buttons before any track event has
        // arrived.
        this.mediaSession.setActive(true);
    }

    /**
     * Publishes the playback state and the metadata in one pass; a null song is only logged and
     * changes nothing. An exception raised while building or applying either is caught here and
     * not rethrown.
     */
    private void updateMediaMetadata(Song song, Bitmap bitmap, boolean isPlaying) {
        try {
            if (song == null) {
                KGLog.d(TAG, "notifyMediaMetadata song is null");
            } else {
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
                // 2 = paused, 3 = playing
                int mstate = !isPlaying ? 2 : 3;
                // The position is read from the service at call time and the speed is fixed at
                // 1.0.
                stateBuilder.setState(mstate, this.playbackService.getPlayedPosition(), 1.0f);
                stateBuilder.setActions(631L);
                this.mediaSession.setPlaybackState(stateBuilder.build());
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                // Title comes from getName, artist from getUserName and duration from getDuration;
                // these three plus optional art are the only fields set.
                builder.putString("android.media.metadata.TITLE", song.getName());
                builder.putString("android.media.metadata.ARTIST", song.getUserName());
                builder.putLong("android.media.metadata.DURATION", song.getDuration());
                // A recycled bitmap's pixels can no longer be used, so art is attached only for a
                // live bitmap; updateSongMetadata always passes null, which yields metadata
                // without art.
                if (bitmap != null && !bitmap.isRecycled()) {
                    builder.putBitmap("android.media.metadata.ART", bitmap);
                } else {
                    KGLog.d(TAG, "mAlbumCover is null or recycled");
                }
                this.mediaSession.setMetadata(builder.build());
                this.mediaSession.setActive(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The same state block as updateMediaMetadata, but the metadata is left untouched; among the
     * handle* methods only handleSongStart passes true.
     */
    public void updatePlaybackState(boolean isPlaying) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        int mstate = !isPlaying ? 2 : 3;
        stateBuilder.setState(mstate, this.playbackService.getPlayedPosition(), 1.0f);
        stateBuilder.setActions(631L);
        this.mediaSession.setPlaybackState(stateBuilder.build());
        this.mediaSession.setActive(true);
    }

    /**
     * Translates one media-button intent into a service call, and every path returns false.
     * Nothing happens for intents without a key event, while getQueueIndex() is below 0, when
     * ClickUtils.checkFastClick() returns true, or for key codes other than the five below.
     * Example: key code 85 calls pause() while the service is playing and play() while it is not.
     */
    public boolean handleMediaButton(Intent intent) {
        PlaybackService playbackService = this.playbackService;
        if (playbackService == null) {
            return false;
        }
        synchronized (LOCK) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("android.intent.action.MEDIA_BUTTON") && intent.hasExtra("android.intent.extra.KEY_EVENT")) {
                    KeyEvent mKeyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                    if (mKeyEvent != null) {
                        KGLog.d(TAG, "intent:" + mKeyEvent.getKeyCode());
                        int progress = this.playbackService.getQueueIndex();
                        if (progress < 0) {
                            KGLog.e(TAG, mKeyEvent.getKeyCode() + " 没有播放的歌曲");
                            return false;
                        } else if (ClickUtils.checkFastClick()) {
                            return false;
                        } else {
                            switch (mKeyEvent.getKeyCode()) {
                                // play/pause toggle
                                case 85:
                                    if (this.playbackService.isPlaying()) {
                                        this.playbackService.pause();
                                    } else {
                                        this.playbackService.play();
                                    }
                                    return false;
                                // next
                                case 87:
                                    this.playbackService.playNext();
                                    return false;
                                // previous
                                case 88:
                                    this.playbackService.playPrevious();
                                    return false;
                                // play
                                case 126:
                                    if (!this.playbackService.isPlaying()) {
                                        this.playbackService.play();
                                    }
                                    return false;
                                // pause
                                case 127:
                                    if (this.playbackService.isPlaying()) {
                                        this.playbackService.pause();
                                    }
                                    return false;
                            }
                        }
                    }
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * The session is released before the executor is shut down; tasks that were already submitted
     * still run to completion after shutdown.
     */
    public void release() {
        MediaSessionCompat mediaSessionCompat = this.mediaSession;
        if (mediaSessionCompat != null) {
            mediaSessionCompat.release();
        }
        this.executor.shutdown();
    }

    /**
     * Null songs are ignored. A song already in SongCache gets its cover load queued at once,
     * followed by a fetch with flag false unless song.isPlayCache() is true. An uncached song gets
     * only a fetch with flag true, and its cover load is started later by onResultInfoSuccess.
     * Because the executor has one thread, the cover load queued here runs before the fetch queued
     * after it.
     */
    public void prepareSong(Song song) {
        if (song != null) {
            if (SongCache.getSong(this.playbackService, song.getType(), String.valueOf(song.getId())) != null) {
                loadAlbumCover(song);
                if (!song.isPlayCache()) {
                    this.executor.execute(new SongFetchRunnable(song, false, this.playbackService, this));
                    return;
                }
                return;
            }
            this.executor.execute(new SongFetchRunnable(song, true, this.playbackService, this));
        }
    }

    /**
     * Dispatch as written: start and end reach empty hooks, and play reports playing. Stop,
     * pause, error and complete report paused, load only refreshes metadata, and prepared
     * prepares the song's info and cover.
     */
    @Override
    public void onTrackStart(Object song) {
        onSongSeekEvent((Song) song);
    }

    @Override
    public void onTrackPlay(Object song) {
        handleSongStart((Song) song);
    }

    @Override
    public void onTrackLoad(Object song) {
        updateSongMetadata((Song) song);
    }

    @Override
    public void onTrackStop(Object song) {
        handleSongComplete((Song) song);
    }

    @Override
    public void onTrackPause(Object song) {
        handleSongStop((Song) song);
    }

    @Override
    public void onTrackError(Object song) {
        handleSongResume((Song) song);
    }

    @Override
    public void onTrackComplete(Object song) {
        handleSongPause((Song) song);
    }

    @Override
    public void onTrackEnd(Object song, String source) {
        onSongTag((Song) song, source);
    }

    @Override
    public void onTrackPrepared(Object song) {
        prepareSong((Song) song);
    }

    /**
     * Each of the five handle* methods only republishes the playback state without reading its
     * Song argument; only this one reports playing.
     */
    public void handleSongStart(Song song) {
        updatePlaybackState(true);
    }

    public void handleSongPause(Song song) {
        updatePlaybackState(false);
    }

    public void handleSongResume(Song song) {
        updatePlaybackState(false);
    }

    public void handleSongStop(Song song) {
        updatePlaybackState(false);
    }

    public void handleSongComplete(Song song) {
        updatePlaybackState(false);
    }

    /**
     * Republishes title, artist and duration with no art, taking the state from the service's
     * current isPlaying().
     */
    public void updateSongMetadata(Song song) {
        updateMediaMetadata(song, null, this.playbackService.isPlaying());
    }

    @Override
    public void onResultInfoSuccess(Object song) {
        // A successful info fetch continues with a cover load on the same single-threaded
        // executor.
        loadAlbumCover((Song) song);
    }

    public void onSongInfoError(Song song) {
    }

    public void loadAlbumCover(Song song) {
        // The task waits behind any fetch or cover task already queued, since the executor runs
        // one at a time.
        this.executor.execute(new CoverLoadTask(song, this.playbackService, this));
    }

    @Override
    public void onCoverReady(Song song, Bitmap bitmap) {
        // A result missing either the song or the bitmap is dropped, so a failed cover load leaves
        // the last published metadata in place.
        if (song != null && bitmap != null) {
            updateMediaMetadata(song, bitmap, this.playbackService.isPlaying());
        }
    }
}
