/*
 * Keeps a MediaSessionCompat in step with the PlaybackService, so system media controls and
 * hardware media keys see the current state, title, artist, duration and cover. The constructor
 * builds and activates the session at once. Player events arrive through the listener methods and
 * are routed to methods that push either a bare playback state or full metadata. Song info, cover
 * and lyric work runs as tasks on one background executor, and the loaded cover returns through
 * onCoverLoaded. release() must come last, because the executor accepts no new tasks after
 * shutdown.
 */
package com.zaltatro.common.player.manager;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.zaltatro.common.player.PlaybackService;
import com.zaltatro.common.player.manager.listener.PlayerEventListener;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.lockscreen.lyric.CoverLoader;
import com.dalvotix.client.play.lockscreen.lyric.LyricFetcher;
import com.dalvotix.client.play.lockscreen.lyric.SongInfoFetcher;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.util.ToolUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the player event listener, the cover callback and the song-info callback at once, so
 * every loader it starts reports back to this same instance.
 */
public class MediaSessionManager implements PlayerEventListener, CoverLoader.CoverCallback, SongInfoFetcher.SongInfoCallback {
    private static final String logTag = MediaSessionManager.class.getSimpleName();

    /**
     * Static, so media button handling is serialized across all instances of this class, not just
     * within one.
     */
    private static Object lock = new Object();
    private PlaybackService playbackService;
    private MediaSessionCompat mediaSession;
    /**
     * One worker thread, so info, cover and lyric tasks run strictly in the order they are
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The listener receives untyped songs and each method casts to Song, so a non-Song argument
     * throws ClassCastException here.
     */
    @Override
    public void onSongChanged(Object song, String source) {
        onSongChangedDetail((Song) song, source);
    }

    @Override
    public void onSongPlaying(Object song) {
        onSeekComplete((Song) song);
    }

    /**
     * A pause event rebuilds metadata without a cover, with the state taken from
     * playbackService.isPlaying() rather than forced to paused.
     */
    @Override
    public void onSongPaused(Object song) {
        refreshMetadata((Song) song);
    }

    @Override
    public void onSongStopped(Object song) {
        showError((Song) song);
    }

    @Override
    public void onSongBuffering(Object song) {
        showBuffering((Song) song);
    }

    @Override
    public void onSongError(Object song) {
        showStopped((Song) song);
    }

    @Override
    public void onSongUpdated(Object song) {
        showPaused((Song) song);
    }

    @Override
    public void onSongSeeked(Object song) {
        showPlaying((Song) song);
    }

    /**
     * A loaded song starts the info, cover and lyric chain through prepareSong.
     */
    @Override
    public void onSongLoaded(Object song) {
        prepareSong((Song) song);
    }

    @Override
    public void onResultInfoError(Object song) {
        onInfoError((Song) song);
    }

    /**
     * A successful info result continues into the cover and lyric fetch.
     */
    @Override
    public void onResultInfoSuccess(Object song) {
        fetchSongDetails((Song) song);
    }

    /**
     * It adds no behavior of its own; it is passed to setCallback so session callbacks are
     * delivered on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public MediaSessionManager(PlaybackService playbackService) {
        this.playbackService = playbackService;
        initMediaSession();
    }

    /**
     * Must run before any other method, since every update writes to mediaSession.
     */
    private void initMediaSession() {
        ComponentName mediaButtonReceiverName = new ComponentName(playbackService.getPackageName(), MediaButtonReceiver.class.getName());
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaButtonReceiverName);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this intent before creating a
        // new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(playbackService, 0, mediaButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mediaSession = new MediaSessionCompat(playbackService, logTag, mediaButtonReceiverName, null);
        // Both flags are set so the session receives media buttons and transport controls.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setMediaButtonReceiver(pendingIntent);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Buttons are acted on only from Lollipop up; on older releases the event is
                // ignored here, and false is returned in every case.
                if (ToolUtils.sdk_code() >= Build.VERSION_CODES.LOLLIPOP) {
                    handleMediaButton(mediaButtonEvent);
                }
                return false;
            }
        }, handler);
        // Tapping the session opens PlayerActivity; SINGLE_TOP reuses it if it is already on top,
        // and FLAG_UPDATE_CURRENT refreshes the "isFrom" extra on an existing PendingIntent.
        Intent intent = new Intent();
        intent.putExtra("isFrom", "isFromPlay");
        intent.setClass(playbackService, PlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent TopPendingIntent = PendingIntent.getActivity(playbackService, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(TopPendingIntent);
        mediaSession.setActive(true);
    }

    /**
     * Publishes state and metadata together; a null song only logs, and any exception is
     * swallowed, so the session keeps its last values.
     */
    private void updateMetadata(Song song, Bitmap bitmap, boolean isPlaying) {
        try {
            if (song == null) {
                KGLog.d(logTag, "notifyMediaMetadata song is null");
            } else {
                //设置歌曲播放状态
                PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
                // Position comes from the service at call time, with speed 1 so controllers can
                // extrapolate progress.
                builder.setState(isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, playbackService.getPlayedPosition(), 1);
                builder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_FAST_FORWARD
                );
                mediaSession.setPlaybackState(builder.build());
                //设置歌曲基本信息
                MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder();
                metaData.putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getName());
                metaData.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getUserName());
                metaData.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getDuration());
                // A missing or recycled bitmap leaves METADATA_KEY_ART unset, so the session shows
                // text only.
                if (bitmap == null || bitmap.isRecycled()) {
                    KGLog.d(logTag, "mAlbumCover is null or recycled");
                } else {
                    metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
                }
                mediaSession.setMetadata(metaData.build());
                // Reactivated on every update so the session stays active after any change.
                mediaSession.setActive(true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Updates only the state and actions and leaves the current title and cover untouched; it is
     * used by the show* methods.
     */
    public void updatePlaybackState(boolean isPlaying) {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        builder.setState(isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, playbackService.getPlayedPosition(), 1);
        builder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_FAST_FORWARD
        );
        mediaSession.setPlaybackState(builder.build());
        mediaSession.setActive(true);
    }

    /**
     * Always returns false, whether or not a key was handled.
     */
    public boolean handleMediaButton(Intent mediaButtonEvent) {
        if (playbackService != null) {
            synchronized (lock) {
                // A null action would throw here, because equals is called on getAction().
                if (mediaButtonEvent != null && mediaButtonEvent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                    if (mediaButtonEvent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
                        KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                        if (event != null) {
                            KGLog.d(logTag, "intent:" + event.getKeyCode());
                            // A negative queue index means nothing is queued, so the key is logged
                            // and dropped.
                            if (playbackService.getQueueIndex() < 0) {
                                KGLog.e(logTag, event.getKeyCode() + " 没有播放的歌曲");
                            } else {
                                switch (event.getKeyCode()) {
                                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                        if (playbackService.isPlaying()) {
                                            playbackService.pause();
                                        } else {
                                            playbackService.play();
                                        }
                                        break;
                                    // PLAY and PAUSE are handled as a toggle on the current state,
                                    // so a PAUSE key pressed while paused starts playback.
                                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                        if (playbackService.isPlaying()) {
                                            playbackService.pause();
                                        } else {
                                            playbackService.play();
                                        }
                                        break;
                                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                                        playbackService.playNext();
                                        break;
                                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                        playbackService.playPrevious();
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Releases the session first, then shuts the executor; tasks already queued still run after
     * shutdown.
     */
    public void release() {
        if (mediaSession != null) {
            mediaSession.release();
        }
        executor.shutdown();
    }

    /**
     * For a cached song, the cover and lyrics start at once. For an uncached song, the info fetch
     * runs first, with this instance as its callback, and its success path leads to
     * fetchSongDetails.
     */
    public void prepareSong(Song song) {
        if (song == null) return;
        if (SongCache.getSong(playbackService, song.getType(), String.valueOf(song.getId())) != null) {
            fetchSongDetails(song);
            // A cached song that is not playCache also gets an info refresh, queued after its
            // cover and lyric tasks.
            if (!song.isPlayCache()) {
                executor.execute(new SongInfoFetcher(song, false, playbackService, this));
            }
        } else {
            executor.execute(new SongInfoFetcher(song, true, playbackService, this));
        }
    }

    /**
     * Each show* method only switches between the playing and paused states; its song argument is
     * not used.
     */
    public void showPlaying(Song song) {
        updatePlaybackState(true);
    }

    public void showPaused(Song song) {
        updatePlaybackState(false);
    }

    public void showStopped(Song song) {
        updatePlaybackState(false);
    }

    public void showBuffering(Song song) {
        updatePlaybackState(false);
    }

    public void showError(Song song) {
        updatePlaybackState(false);
    }

    /**
     * Passing null as the bitmap publishes the metadata without artwork until onCoverLoaded
     * supplies one.
     */
    public void refreshMetadata(Song song) {
        updateMetadata(song, null, playbackService.isPlaying());
    }

    public void onSeekComplete(Song song) {
    }

    public void onSongChangedDetail(Song song, String source) {
    }

    /**
     * Two tasks go to the single thread: first the cover, whose result comes back to
     * onCoverLoaded, then the lyrics, which get no callback from here.
     */
    public void fetchSongDetails(Song song) {
        executor.execute(new CoverLoader(song, playbackService, this));
        executor.execute(new LyricFetcher(song, false, playbackService, null, getClass().getSimpleName()));
    }

    public void onInfoError(Song song) {
    }

    /**
     * Only a non-null song together with a non-null cover republishes metadata; otherwise the
     * earlier metadata stays as it is.
     */
    @Override
    public void onCoverLoaded(Song song, Bitmap cover) {
        if (song != null && cover != null) {
            updateMetadata(song, cover, playbackService.isPlaying());
        }
    }
}
