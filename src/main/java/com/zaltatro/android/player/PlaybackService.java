package com.zaltatro.android.player;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.android.player.lockscreen.LockScreenReceiver;
import com.zaltatro.bi.CrashHandler;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.news.NotifyMsgEvent;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.broadcast.MediaButtonReceiver;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.SongActionListener;
import com.dalvotix.client.play.SongInfoLoader;
import com.dalvotix.client.util.HttpUtil;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 作用：播放控制，播放器选择，通知栏，退出
 */
@Deprecated
public class PlaybackService extends BaseService implements
        LockScreenReceiver.ScreenOnAndOffCallback, SongActionListener {

    /**
     * Filled once in onCreate from DeviceUtils.getNetworkType; the connectivity broadcast handled
     * below does not refresh it.
     */
    public static String sNetworkType;
    private static final int[] PRESET_LEVELS = {-20, 50, 70, 80, 50, -10, -30, -30, -20, -20};

    // 0 空闲, 3 准备/缓冲, 5 播放, 6 暂停, 7 出错, 9 播放完
    public int mState = 0;
    /**
     * True after the start and paused actions and false after the prepared, end and error actions.
     * isPrepared returns it and seekTo refuses to seek while it is false, so in practice it marks
     * a track that is playing or paused.
     */
    private boolean mPreparing = false;

    /**
     * Progress value from onProgress: buffered bytes for the FFmpeg player, or a percentage from
     * buffering updates. The cache player sets it to the track duration on prepare, and playMusic
     * and resetState return it to 0.
     */
    private int mPlayedMs = 0;
    private boolean mPaused = false;
    private boolean mPlaying = false;
    /**
     * Set by prepareNextSong (or setAutoNext) once the next song is queued for prefetch. playNext
     * consumes it to jump straight to that song. resetState and a fully buffered track (loadState)
     * clear it.
     */
    private boolean mNextCached = false;
    /**
     * Set by onBufferTimeout or setBlocked. While it stays true, the next buffering start in
     * mPauseCallback aborts playback instead of showing the buffering state. Cleared by resetState
     * and the clear action.
     */
    private boolean mBlocked = false;

    /**
     * Fetched lazily by initPhoneListener; a non-null value means the call-state listener is
     * already registered, so it is registered at most once.
     */
    private TelephonyManager mTelephonyManager;
    /**
     * Created in onCreate on mWorkerThread's looper. releaseResources quits that looper and sets
     * this to null, so methods that post to it must not run after shutdown.
     */
    private WorkerHandler mServiceHandler;
    private HandlerThread mWorkerThread;
    /**
     * The song being played or about to play. sendSongToPlay2, playMusic and the song-info
     * callbacks replace it, and many methods treat null as nothing to control.
     */
    private Song mCurrentSong = null;
    /**
     * Only the binder's playSong sets it and only the binder's play() clears it; the binder's
     * getCurrentSong returns it.
     */
    private Song mPendingSong = null;
    /**
     * Read directly by playNext, playPrevious, advancePlaylist and selectNextInPlaylist, which
     * need it non-null; other paths go through ensurePlaylist, which creates an empty one.
     * restoreLastPlaylist and setNotifyEnabled replace it with the stored list.
     */
    private Playlist mPlaylist;
    /**
     * Total length that onProgress and loadState compare progress against. Set through
     * setTotalDuration or from the cache player's duration, and zeroed by resetState.
     */
    private int mTotalDuration;

    // 音频与播放器
    private FFMpegPlayer mFFMpegPlayer;
    /**
     * Built by initPlayers when the native libraries are absent, and rebuilt by the error handlers
     * for certain error codes.
     */
    private SystemPlayer mSystemPlayer;
    /**
     * May be null when AudioPlayer.create returns null; playLocalFile uses it only when it reports
     * a controller.
     */
    private AudioPlayer mCachePlayer;
    /**
     * Points at whichever player currently plays. playLocalFile, playWithCachePlayer,
     * playWithSystemPlayer and playMusic switch it, and releasePlayer sets it to null.
     * getCurrentPosition and getCurrentDuration dereference it without a check.
     */
    private BasePlayer mCurrentPlayer;

    /**
     * Single listener shared by the FFmpeg and system players, and the target of the cache
     * player's forwarding listener; it must exist before bindPlayerCallbacks runs.
     */
    private PlayerEventListener mPlayerListener;

    private LockScreenReceiver mLockScreenReceiver;
    // 通知栏
    private PlayerNotification mNotificationHelper;
    /**
     * Created on first need with this service as its listener, so finished info lookups come back
     * through onSongPlayed.
     */
    private SongInfoLoader mSongInfoLoader;
    private AudioManager mAudioManager = null;
    /**
     * Set by playWithSystemPlayer even when that call fails, and cleared by resetState; the
     * binder's hasPrevious returns it.
     */
    private boolean mStarted;
    /**
     * Read once in onCreate; getNotifyInterval reads the density again on its own.
     */
    private int mScreenDpi;

    /**
     * Set once in onCreate from DeviceUtils.isCmwap.
     */
    public boolean mSupportsCodec = false;

    public PlaybackService() {
    }

    @Override
    public void whenScreenOffToDo() {
    }

    /**
     * Callback for the LockScreenReceiver built in onCreate with this service; each screen-on
     * sends the close_screen_activity broadcast.
     */
    @Override
    public void whenScreenOnToDo() {
        KGLog.e("-------sendBroadcast----ACT_CLOSE_ACTIVITY_SCREEN----");
        Intent intent = new Intent("com.dalvotix.client.close_screen_activity");
        sendBroadcast(intent);
    }

    // 给界面的
    public IPlaybackService.PlaybackServiceStub mBinder = new IPlaybackService.PlaybackServiceStub() {
        // The stub returned by onBind. Most of its methods forward to a service method whose name
        // differs from the stub's, so callers get the target's behaviour: pause() ends the process
        // through shutdown(), and getCurrentPosition() returns the total duration. setPlaylist
        // itself ignores its argument.
        @Override
        public void setPlaylist(Playlist list) throws RemoteException {
        }

        // With below false the song is removed (see removeFromPlaylist); with below true the
        // stored playlist is reloaded and playback stopped through setNotifyEnabled(true).
        @Override
        public void addSong(boolean below, Song song, int modelID) throws RemoteException {
            removeFromPlaylist(below, song);
        }

        // Plays the given path with the platform player; the boolean result of
        // playWithSystemPlayer is dropped.
        @Override
        public void setLyricPath(String path) throws RemoteException {
            playWithSystemPlayer(path);
        }

        // Runs the string through sendAction, so a known action string changes playback state and
        // any string is published to the provider.
        @Override
        public void setAlbumArt(String action) throws RemoteException {
            sendAction(action);
        }

        @Override
        public void playSongWithFlag(Song song, boolean swapPlaylist) throws RemoteException {
            if (song == null)
                return;
            KGLog.e("playMusic", "Service:" + song.getName());
            // The stub's getPlaylist goes through ensurePlaylist, so this is not null. The message
            // is obtained here but only sent in the swapPlaylist branch.
            final Playlist playlist = getPlaylist();
            Message msg = mServiceHandler.obtainMessage();
            // Asking for the song that is already mCurrentSong (the stub's getNextSong) acts as a
            // toggle. It is ignored while preparing (state 3), paused when playing and resumed
            // when paused; in any other state it is restarted below.
            if (song != null && getNextSong() != null && getNextSong().equals(song)) {
                if (mState == 3) {
                    return;
                }
                if (isLooping()) {
                    flushQueue();
                    return;
                }
                if (isShuffling()) {
                    togglePlayPause();
                    return;
                }
            }
            // Swapping leaves the playlist holding only this song, and message 4 makes the worker
            // save that list.
            if (swapPlaylist) {
                playlist.clear();
                playlist.selectOrAdd(song);
                msg.what = 4;
                msg.obj = song;
                mServiceHandler.sendMessage(msg);
            } else {
                // Songs whose isPT() is true are played without being added to the playlist.
                if (!song.isPT()) {
                    playlist.selectAdd(song);
                }
            }
            sendSongToPlay2(song);
        }

        @Override
        public void playSong(Song song) throws RemoteException {
            if (song == null) {
                return;
            }
            KGLog.e("playMusic", "Service:" + song.getName());
            // Unlike playSongWithFlag, the toggle applies only when the song also equals the one
            // last passed here, so the first request for the current song always restarts it.
            if (song != null && getNextSong() != null && getNextSong().equals(song)
                    && mPendingSong != null && mPendingSong.equals(song)) {
                if (mState == 3) {
                    return;
                }
                if (isLooping()) {
                    flushQueue();
                    return;
                }
                if (isShuffling()) {
                    togglePlayPause();
                    return;
                }
            }
            mPendingSong = song;
            sendSongToPlay2(song);
        }

        // Returns the song last requested through playSong, not mCurrentSong.
        @Override
        public Song getCurrentSong() throws RemoteException {
            return getPendingSong();
        }

        // Returns mCurrentSong; the toggle checks in playSong and playSongWithFlag compare against
        // this.
        @Override
        public Song getNextSong() throws RemoteException {
            return PlaybackService.this.getCurrentSong();
        }

        // Returns mTotalDuration, not a playback position.
        @Override
        public long getCurrentPosition() throws RemoteException {
            return getTotalDuration();
        }

        // Returns mPlayedMs, the buffer progress kept by onProgress.
        @Override
        public long getDuration() throws RemoteException {
            return getPlayedPosition();
        }

        // Returns mPreparing through isPrepared, which is true while a track is playing or paused.
        @Override
        public boolean hasNext() throws RemoteException {
            return isPrepared();
        }

        // Returns the playback position in milliseconds from getCurrentPosition.
        @Override
        public int getQueueSize() throws RemoteException {
            return PlaybackService.this.getCurrentPosition();
        }

        // Replaces the current song when its file key matches; see replaceCurrentSong.
        @Override
        public void enqueueNext(Song song) throws RemoteException {
            replaceCurrentSong(song);
        }

        // Returns the track duration in milliseconds from getCurrentDuration.
        @Override
        public int getPlayingIndex() throws RemoteException {
            return getCurrentDuration();
        }

        // Swaps the updated copy of the song into the playlist, then restarts it through
        // sendSongToPlay2; the log line ties this path to a finished lyric lookup.
        @Override
        public void removeFromQueue(Song song) throws RemoteException {
            KGLog.e("playMusic", "Service:" + song.getName());
            Playlist playlist = getPlaylist();
            playlist.replaceSong(song);
            sendSongToPlay2(song);
            NetPlayController.writeLog(song.getName() + "：歌词获取成功回调播放");
        }

        // Appends, selects and plays the song, then saves the playlist; ignored while a song is
        // preparing.
        @Override
        public void addToQueue(Song song) throws RemoteException {
            addAndPlay(song);
        }

        // Removes the song from the playlist, and with keep false also queues a save on the
        // worker. A null song is only logged.
        @Override
        public void addToQueueNow(Song song, boolean keep) throws RemoteException {
            Playlist playlist = getPlaylist();
            if (song != null) {
                playlist.remove(song);
                KGLog.e("infox", "remove:" + song.getName() + ":===:");
                if (!keep) {
                    saveState();
                }
            } else {
                KGLog.e("infox", "不足条件 remove::===:");
            }
        }

        // Only toggles a flag in NetPlayController; the playlist is untouched.
        @Override
        public void clearQueue() throws RemoteException {
            NetPlayController.toggleFlag();
        }

        // Plays or prepares a local file with no Song attached. cacheOnly true skips the cache
        // player and is handed to the FFmpeg player's prepared flag.
        @Override
        public boolean cacheSong(String url, boolean cacheOnly) throws RemoteException {
            return playLocalFile(url, cacheOnly, null);
        }

        // Stops playback and forgets both the current and the requested song; the playlist itself
        // is kept.
        @Override
        public void play() throws RemoteException {
            stopPlayback();
            mPendingSong = null;
            mCurrentSong = null;
            resetState();
        }

        // Sends the error action only when the name equals the current song's file key.
        @Override
        public void playUrl(String fullName) throws RemoteException {
            onPlayError(fullName);
        }

        // Goes to the previous song through playPrevious.
        @Override
        public void reset() throws RemoteException {
            playPrevious();
        }

        // Calls shutdown, which releases everything and kills this process.
        @Override
        public void pause() throws RemoteException {
            shutdown();
        }

        // Goes to the next song through playNext.
        @Override
        public void release() throws RemoteException {
            playNext();
        }

        // Queues a prefetch of the next song through prepareNextSong.
        @Override
        public void close() throws RemoteException {
            prepareNextSong();
        }

        // Feeds the value to onProgress as buffer progress; it does not move the playback
        // position, which hasPlayMode does.
        @Override
        public void seekTo(long timeInMs) throws RemoteException {
            onProgress(timeInMs);
        }

        // Stops all NetPlayController downloads.
        @Override
        public void stop() throws RemoteException {
            stopNotifyTimer();
        }

        // Returns mStarted, which playWithSystemPlayer sets.
        @Override
        public boolean hasPrevious() throws RemoteException {
            return mStarted;
        }

        @Override
        public int getPlaybackState() throws RemoteException {
            return mState;
        }

        // Treats the call as a buffer timeout; see onBufferTimeout.
        @Override
        public void restart() throws RemoteException {
            onBufferTimeout();
        }

        @Override
        public AudioInfo getAudioInfo(String songPath) throws RemoteException {
            return PlaybackService.this.getAudioInfo(songPath);
        }

        // Sets mTotalDuration, truncated to int.
        @Override
        public void skipBy(long seekTo) throws RemoteException {
            setTotalDuration(seekTo);
        }

        @Override
        public Playlist getPlaylist() throws RemoteException {
            return ensurePlaylist();
        }

        // Queues the playlist save on the worker thread.
        @Override
        public void saveState() throws RemoteException {
            requestSavePlaylist();
        }

        // Seeks to the given millisecond position; see seekTo for clamping.
        @Override
        public boolean hasPlayMode(int duration) throws RemoteException {
            return PlaybackService.this.seekTo(duration);
        }

        // Does nothing on platform versions below 16, which includes a version string that is not
        // numeric. A matching key updates the collect flag, redraws the notification and sends the
        // noticecollect action through the stub's setAlbumArt.
        @Override
        public void replaceSong(Song favSong, boolean collected) throws RemoteException {
            if (PlaybackService.getSdkVersion() < 16)
                return;
            if (null != favSong && null != mCurrentSong) {
                if (favSong.getKey().equals(mCurrentSong.getKey())) {
                    mCurrentSong.setCollect(collected);
                    sendNotifyMessage(mCurrentSong);
                    setAlbumArt("com.dalvotix.android.music.playback.noticecollect");
                }
            }
        }

        // Same check as replaceSong, applied to a whole list and without the noticecollect action;
        // every matching entry redraws the notification.
        @Override
        public void enqueueList(List<Song> favList, boolean collected) throws RemoteException {
            if (PlaybackService.getSdkVersion() < 16)
                return;
            if (null != favList && null != mCurrentSong) {
                int size = favList.size();
                for (int i = 0; i < size; i++) {
                    Song favSong = favList.get(i);
                    if (favSong.getKey().equals(mCurrentSong.getKey())) {
                        mCurrentSong.setCollect(collected);
                        sendNotifyMessage(mCurrentSong);
                    }
                }
            }
        }

        @Override
        public void playListFrom(List<Song> list, int position, boolean force) throws RemoteException {
            PlaybackService.this.playList(list, position, force);
        }

        // Pauses through pausePlayback.
        @Override
        public void flushQueue() throws RemoteException {
            pausePlayback();
        }

        // Blocks the calling thread for mNotifyDelay before publishing the playlist action. That
        // is 500 ms, or 800 or 1000 ms once onCreate has run.
        @Override
        public void resume() throws RemoteException {
            KGLog.e("infox", "getPlaylistNotify");
            try {
                Thread.sleep(mNotifyDelay);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            setAlbumArt("com.dalvotix.android.music.playback.playlist");
        }

        // After the cache player's prepare sets mPlayedMs and mTotalDuration both to, say, 240000,
        // the check below passes and mNextCached is cleared, so playNext falls back to the play
        // mode.
        @Override
        public void loadState() throws RemoteException {
            // 缓存已下载完整时取消预取下一首
            if (mPlayedMs > 0 && mTotalDuration > 0 && mPlayedMs >= mTotalDuration) {
                mNextCached = false;
            }
        }

        // Only points mCurrentSong at the playlist's selected song; the notification is not
        // touched.
        @Override
        public void updateNotification() throws RemoteException {
            mCurrentSong = getPlaylist().getSelectedSong();
        }

        // Redraws the notification for mCurrentSong.
        @Override
        public void next() throws RemoteException {
            PlaybackService.this.updateNotification(mCurrentSong);
        }

        // Reloads the stored playlist and reselects mCurrentSong in it; enabled true first stops
        // playback.
        @Override
        public void setNotifyEnabled(boolean enabled) throws RemoteException {
            if (enabled) {
                rewind();
            }
            Playlist playlist = KugouMusicPlaylistOperation.openPlayList(getApplication());
            // With three stored songs and mCurrentSong at position 2, selection goes to 0 and then
            // 2. If mCurrentSong is missing the selection stays at 0, and an empty list leaves
            // mCurrentSong null.
            playlist.setSelectedIndex(0);
            if (playlist.getList().size() > 0 && mCurrentSong != null) {
                for (int i = 0; i < playlist.getList().size(); i++) {
                    if (((Song) playlist.getList().get(i)).equals(mCurrentSong)) {
                        playlist.setSelectedIndex(i);
                        break;
                    }
                }
            }
            if (playlist.getList().size() > 0) {
                mCurrentSong = playlist.getSelectedSong();
            } else {
                mCurrentSong = null;
            }
            mPlaylist = playlist;
            // Runs 500 ms later on the worker thread, so the init action (which resets state to 0)
            // and the notification redraw come after the new playlist is in place.
            mServiceHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendAction("com.dalvotix.android.music.playback.init");
                    PlaybackService.this.updateNotification(mCurrentSong);
                }
            }, 500L);
        }

        // Stops and resets the player through stopPlayback.
        @Override
        public void rewind() throws RemoteException {
            stopPlayback();
        }

        // Sets mNextCached, the flag playNext uses to jump to a prefetched song.
        @Override
        public void setShuffle(boolean shuffle) throws RemoteException {
            setAutoNext(shuffle);
        }

        // Returns mPaused.
        @Override
        public boolean isShuffling() throws RemoteException {
            return isPaused();
        }

        // Replaces the entry at location; see replacePlaylistSong for the bounds check.
        @Override
        public void insertSongAt(Song song, int location) throws RemoteException {
            replacePlaylistSong(song, location);
        }

        // Returns the stored play mode (0 to 3 in this class), not an audio session.
        @Override
        public int getAudioSessionId() throws RemoteException {
            return getPlayMode();
        }

        // Stores the play mode in preferences, which are read again on every next, previous and
        // completion.
        @Override
        public void setRepeatMode(int mode) throws RemoteException {
            savePlayMode(mode);
        }

        // Plays or resumes through play2.
        @Override
        public void togglePlayPause() throws RemoteException {
            play2();
        }

        // Passes the song to the playlist's selectOrAdd; playback is not started.
        @Override
        public void removeSong(Song song) throws RemoteException {
            if (song != null) {
                Playlist playlist = getPlaylist();
                playlist.selectOrAdd(song);
            }
        }

        // Stops playback, empties the playlist, queues the empty list for saving and forgets the
        // current song.
        @Override
        public void fastForward() throws RemoteException {
            stopPlayback();
            getPlaylist().clear();
            requestSavePlaylist();
            mCurrentSong = null;
            resetState();
        }

        // Returns mPlaying.
        @Override
        public boolean isLooping() throws RemoteException {
            return isPlayingNow();
        }

        // Asks NetPlayController to cache and play the current song again; nothing happens when
        // there is none.
        @Override
        public void setRepeat(boolean repeatall) throws RemoteException {
            if (mCurrentSong != null) {
                NetPlayController.getInstance().startCacheAndPlay(mCurrentSong, repeatall);
            }
        }
    };

    /**
     * Registered as the buffering-start listener on the FFmpeg and system players. After
     * onBufferTimeout has set mBlocked, the next buffering start reports an error, stops playback
     * and shows a network toast. Otherwise it publishes the buff action (state 3) and marks
     * buffering.
     */
    private PlayerCallback mPauseCallback = new PlayerCallback() {

        @Override
        public void onPlaybackEvent() {
            if (mBlocked) {
                PlaybackErrorReporter.getInstance().reportPlayError(ISongPlayErrListener.PLAY_ON_BUFF_ERR, mCurrentSong, null);
                mBuffering = false;
                stopPlayback();
                if (!DeviceUtils.hasNetwork(PlaybackService.this)) {
                    showToastMessage(getString(com.dalvotix.client.R.string.http_net_unavailable));
                    return;
                }
                showToastMessage(getString(com.dalvotix.client.R.string.http_fail_net));
                return;
            }
            sendAction("com.dalvotix.android.music.playback.buff");
            KGLog.e(NetPlayController.logTag, "更新缓冲onPause");
            mBuffering = true;
        }
    };
    /**
     * Registered as the buffering-end listener, and as the FFmpeg seek listener. It sends the
     * start action only when mPauseCallback marked buffering, so an end with no buffering start
     * before it changes nothing.
     */
    private PlayerStateCallback mStartCallback = new PlayerStateCallback() {

        @Override
        public void onStateChanged() {
            if (mBuffering) {
                sendAction("com.dalvotix.android.music.playback.start");
                mBuffering = false;
            }
        }
    };
    /**
     * Last position read from the player, also set by seekTo. It is kept while paused so
     * getCurrentPosition still has a value.
     */
    int mSeekPosition;
    /**
     * Last duration read from the player while playing, or set by the cache player's prepare.
     */
    int mCurrentDuration;
    /**
     * True between a buffering start and the next start action; onBufferTimeout uses it to decide
     * whether to abort.
     */
    private boolean mBuffering = false;

    /**
     * Runs on the looper of the thread that creates the service, so worker and binder threads post
     * here to show toasts, touch the notification or start songs. Message 122 is the delayed start
     * from sendSongToPlay2 and 20 is the error retry.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An empty toast text falls through to case 3, which returns without doing
                // anything.
                case 2: {
                    String text = (String) msg.obj;
                    if (!TextUtils.isEmpty(text)) {
                        ToolUtils.showToast(PlaybackService.this, text);
                        return;
                    }
                    // 空文本时继续走下面的分支
                }
                case 3: {
                    Song song = (Song) msg.obj;
                    return;
                }
                // Needs mCurrentSong non-null; it copies the collect flag from the message's song.
                case 4: {
                    Song song = (Song) msg.obj;
                    if (song != null) {
                        mCurrentSong.setCollect(song.isCollect());
                        sendNotifyMessage(mCurrentSong);
                        sendAction("com.dalvotix.android.music.playback.noticecollect");
                    }
                    return;
                }
                // Clears the song's source name before playing it.
                case 15: {
                    Song song = (Song) msg.obj;
                    if (song != null) {
                        song.setFromName(null);
                        playMusic(song);
                    }
                    return;
                }
                case 16: {
                    Song song = (Song) msg.obj;
                    return;
                }
                // Queued by sendNotifyMessage after most state actions. Unlike updateNotification
                // it skips the duplicate-key and PT checks, so the same song is redrawn to show
                // the new play or pause state.
                case 17: {
                    Song song = (Song) msg.obj;
                    if (song == null) {
                        mNotificationHelper.scheduleHide();
                        return;
                    }
                    if (mNotificationHelper == null) {
                        mNotificationHelper = new PlayerNotification(PlaybackService.this);
                    }
                    if (!song.isNotifi()) {
                        mNotificationHelper.scheduleHide();
                        KGLog.e("show", " 获取歌曲信息。。。。");
                        if (mSongInfoLoader == null)
                            mSongInfoLoader = new SongInfoLoader();
                        mSongInfoLoader.setListener(PlaybackService.this);
                        mSongInfoLoader.loadSongInfo(song);
                        return;
                    }
                    mNotificationHelper.setSong(song);
                    mNotificationHelper.showSong(song);
                    return;
                }
                // Five seconds after an error action, moves on unless the selected song is the
                // last one.
                case 20:
                    playNextIfNotLast();
                    return;
                // A null song here sends the error action, which schedules the retry above.
                case 122: {
                    Song song = (Song) msg.obj;
                    if (song != null) {
                        KGLog.e("playMusic", "sendSongToPlay2:" + song.getName());
                        playMusic(song);
                        return;
                    }
                    sendAction("com.dalvotix.android.music.playback.error");
                    return;
                }
                default:
                    return;
            }
        }
    };

    /**
     * Focus gain only resumes a pause that pauseForCall made. Permanent and transient losses both
     * go to onAudioFocusLoss; ducking and transient gains are only logged.
     */
    private AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                KGLog.e("audio", "AUDIOFOCUS_GAIN");
                onAudioFocusGain();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                KGLog.e("audio", "AUDIOFOCUS_LOSS");
                onAudioFocusLoss();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                KGLog.e("audio", "AUDIOFOCUS_LOSS_TRANSIENT");
                onAudioFocusLoss();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                KGLog.e("audio", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                KGLog.e("audio", "AUDIOFOCUS_GAIN_TRANSIENT");
            }
        }
    };

    /**
     * Parses the string Build.VERSION.SDK and returns 0 when it is not a number, so a "< 16" check
     * treats an unreadable version as old and skips the call.
     */
    public static int getSdkVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    /**
     * Listener shared by the FFmpeg and system players; the cache player's listener forwards most
     * of its events here.
     */
    private class PlayerEventListener implements BasePlayer.PlayerListener {

        @Override
        public void onSeekComplete(BasePlayer mp) {
            KGLog.e("info", "onSeekComplete");
        }

        @Override
        public void onCompletion(BasePlayer mp) {
            // Drops the pending listen report, then advances only from state 5, so a completion
            // that arrives while paused, buffering or in error does not skip to the next song.
            mServiceHandler.removeMessages(19);
            if (mState == 5) {
                onPlaybackCompleted();
            }
        }

        @Override
        public void onPrepared(BasePlayer mp) {
            // A player that fails to start sends the error action. Once it has started, an
            // exception while saving the duration skips only that bookkeeping, not the start
            // action and the listen report.
            try {
                mp.start();
            } catch (Exception e) {
                e.printStackTrace();
                sendAction("com.dalvotix.android.music.playback.error");
                return;
            }
            try {
                requestAudioFocus();
                // Stores the duration the player reports under the player's own song in SongCache;
                // a non-local current song also gets it saved to the playlist database.
                SongCache.updateDuration(getApplication(), mp.currentSong.getId(), mp.currentSong.getType(), mp.getDuration());
                if (mCurrentSong != null && !mCurrentSong.isLocal()) {
                    mCurrentSong.setDuration(mCurrentPlayer.getDuration());
                    KGLog.e("LyricDownloadManager", "保存时间:" + mCurrentPlayer.getDuration());
                    PlaylistDao.updateSong(getApplicationContext(), mCurrentSong);
                    NetPlayController.writeLog(mCurrentSong.getName() + ":播放成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendAction("com.dalvotix.android.music.playback.start");
            notifySongStateChanged(mCurrentSong, 3);
            KGLog.e("info", "onPrepared");
            mPlaying = true;
            // Listen statistics are sent 30 s into playback unless a pause, an error or a new song
            // removes message 19 first.
            scheduleListenReport(30000L);
            NetPlayController.getInstance().setRetryEnabled(false);
        }

        @Override
        public void onInfo(BasePlayer mp, int what, int extra) {
        }

        @Override
        public void onBufferingUpdate(BasePlayer mp, int percent) {
            // The percentage goes to onProgress as progress, so with this listener mPlayedMs holds
            // 0 to 100 rather than bytes.
            KGLog.d("info", "percent" + percent);
            onProgress((long) percent);
        }

        @Override
        public boolean onError(BasePlayer mp, int what, int extra) {
            // Cancels the pending listen report and reports the error before looking at the codes.
            mServiceHandler.removeMessages(19);
            PlaybackErrorReporter.getInstance().reportPlayError(ISongPlayErrListener.PLAY_ON_PLAY_ERR, mCurrentSong, null);
            // what 1 with extra -1004 builds a fresh system player wired to the shared listener.
            // State is then reset, the error action schedules the retry and a network toast is
            // shown.
            if (what == 1 && extra == -1004) {
                mSystemPlayer = new SystemPlayer(PlaybackService.this);
                mSystemPlayer.setListener(mPlayerListener);
                resetState();
                sendAction("com.dalvotix.android.music.playback.error");
                showToastMessage(getString(com.dalvotix.client.R.string.other_net_err));
                return true;
            }

            // what -110 returns true and changes nothing; codes other than 1 and 100 return false.
            // For 1 and 100 all players are rebuilt and rebound. mState is set to 7, zeroed again
            // by resetState, then set back to 7 by the error action.
            if (what != -110) {
                if (what != 1 && what != 100) {
                    return false;
                }
                mPreparing = false;
                initPlayers();
                bindPlayerCallbacks();
                mState = 7;
                mCurrentPlayer.setWakeMode(PlaybackService.this, PowerManager.PARTIAL_WAKE_LOCK);
                resetState();
                sendAction("com.dalvotix.android.music.playback.error");
            }
            return true;
        }
    }

    @Override
    public void onSongDownloaded(Song song) {
    }

    /**
     * Called when a song is played
     *
     * @param song The <code>Song</code> model object describes the song entity
     *             is played.
     */
    @Override
    public void onSongPlayed(final Song song) {
        // Callback from SongInfoLoader and onSongShared: a song with the current song's file key
        // becomes mCurrentSong. On mHandler's thread the helper's song is cleared first, so
        // updateNotification's duplicate-key check does not skip the redraw.
        if (mCurrentSong != null && song != null && NetPlayController.buildFileKey(mCurrentSong).equals(
                NetPlayController.buildFileKey(song))) {
            mCurrentSong = song;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mNotificationHelper != null)
                        mNotificationHelper.setSong(null);
                    updateNotification(song);
                    notifySongStateChanged(mCurrentSong, 3);
                }
            });
        }
    }

    @Override
    public void onSongCollected(Song song) {
        // A matching collect callback cancels notification 667667 on mHandler's thread.
        if (mCurrentSong != null && song != null && NetPlayController.buildFileKey(mCurrentSong).equals(
                NetPlayController.buildFileKey(song))) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    (((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))).cancel(667667);
                }
            });
        }
    }

    /**
     * Called when a song is shared
     *
     * @param song The <code>Song</code> model object describes the song entity
     *             is shared.
     */
    @Override
    public void onSongShared(Song song) {
        onSongPlayed(song);
    }

    private void onStopServiceAction() {
    }

    private void notifySongStateChanged(Song song, int action) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same mBinder.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        KGLog.e("infox", "onRebind");
    }

    @Override
    public void onCreate() {
        // The order here matters. Native libraries are loaded before useFFMpegPlayer is asked,
        // players exist before the worker thread starts, and mPlayerListener is created before
        // bindPlayerCallbacks hands it to mCurrentPlayer.
        super.onCreate();
        KGLog.e("infox", "服务onCreate");
        mLockScreenReceiver = new LockScreenReceiver(this);
        NetPlayController.getInstance().setPlaybackService(this);
        NativeLoader.loadNativeLibs();
        if (useFFMpegPlayer()) {
            FFMpegPlayer.setDebug(KGLog.isDebug());
            try {
                // The FFmpeg player gets this app's native library directory, which is the data
                // directory plus /lib.
                FFMpegPlayer.initSelfCodec(new String((getApplicationInfo().dataDir + "/lib").getBytes(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        CrashHandler.getInstance().init(this);
        // Media button events are routed to MediaButtonReceiver; failures are only printed.
        registerMediaButton();

        initPlayers();
        // The thread is started before its looper is read, because HandlerThread.getLooper returns
        // null for a thread that has not started.
        mWorkerThread = new HandlerThread("player service worker:" + getClass().getSimpleName());
        mWorkerThread.start();

        mServiceHandler = new WorkerHandler(mWorkerThread.getLooper());

        // 注册广播
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("com.dalvotix.client.connectivity");
        commandFilter.addAction("com.dalvotix.client.click_action");
        commandFilter.addAction("com.dalvotix.client.click_action_pause");
        commandFilter.addAction("com.dalvotix.client.click_action_pre");
        commandFilter.addAction("com.dalvotix.client.stop.service");
        commandFilter.addAction("com.dalvotix.client.click_action_close");
        commandFilter.addAction("com.dalvotix.client.click_action_collect");
        commandFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Notification buttons, the connectivity action and the noisy-audio broadcast all reach
        // mActionReceiver; releaseResources unregisters it.
        registerReceiver(mActionReceiver, commandFilter);
        IntentFilter mediaScanFilter = new IntentFilter();
        mediaScanFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaScanFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaScanFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaScanFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        mediaScanFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaScanFilter.addDataScheme("file");
        // The storage broadcasts carry file URIs, so the filter needs the file scheme to match
        // them.
        registerReceiver(mMediaReceiver, mediaScanFilter);
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mLockScreenReceiver, screenFilter);
        mScreenDpi = ToolUtils.getDpi(this);
        // Message 11 restores the last saved playlist on the worker thread.
        mServiceHandler.sendEmptyMessage(11);
        ToolUtils.getPrefValue("LoginPref", PlaybackService.this, "survey_key_send_success",
                false);
        ToolUtils.getPrefValue("LoginPref", PlaybackService.this, "survey_key_send_url", "");
        mNotificationHelper = new PlayerNotification(this);
        mPlayerListener = new PlayerEventListener();
        bindPlayerCallbacks();
        mSupportsCodec = DeviceUtils.isCmwap(this);
        sNetworkType = DeviceUtils.getNetworkType(this);
        // Replaces the 500 ms default with 800 or 1000 ms, depending on screen density.
        mNotifyDelay = getNotifyInterval();
        // Registers onEventMainThread and onEventBackgroundThread; shutdown unregisters them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        KGLog.e("infox", "onLowMemory");
    }

    public void onPlayError(String filename) {
        // filename must be non-null whenever a current song exists.
        if (mCurrentSong != null && filename.equals(NetPlayController.buildFileKey(mCurrentSong))) {
            sendAction("com.dalvotix.android.music.playback.error");
        }
    }

    public void setAutoNext(boolean shuffle) {
        mNextCached = shuffle;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public Song getPendingSong() {
        return mPendingSong;
    }

    private void replaceCurrentSong(Song curr) {
        // null hides the notification and clears the current song. Without a current song nothing
        // changes. Otherwise a song with the same file key replaces the current one, is added to
        // the playlist and is updated in the database.
        if (curr == null) {
            mNotificationHelper.scheduleHide();
            mCurrentSong = curr;
            return;
        }
        if (mCurrentSong == null) {
            return;
        }
        if (NetPlayController.buildFileKey(curr).equals(NetPlayController.buildFileKey(mCurrentSong))) {
            mCurrentSong = curr;
            ensurePlaylist().add(curr);
            PlaylistDao.updateSong(PlaybackService.this, curr);
        }
    }

    private void replacePlaylistSong(Song song, int location) {
        // location must be a valid index, e.g. 0 to 2 for three songs; anything else, or a null
        // song, is ignored. The current song is swapped only when the keys match.
        if (song != null && location >= 0 && location < ensurePlaylist().size()) {
            ensurePlaylist().setSong(song, location);
            if (mCurrentSong != null && song.getKey().equals(mCurrentSong.getKey())) {
                mCurrentSong = song;
            }
        }
    }

    public void shutdown() {
        // Unregisters from EventBus, releases everything, stops the service and kills this
        // process, so nothing after killProcess runs.
        EventBus.getDefault().unregister(this);
        releaseResources();
        stopSelf();
        int pid = android.os.Process.myPid();
        KGLog.e("infox", android.os.Process.myPid() + ":后台进程:" + pid);
        android.os.Process.killProcess(pid);
    }

    private void initPlayers() {
        // The native player is chosen when its libraries loaded, otherwise the system player on
        // the music stream; either way the chosen player holds a partial wake lock. The cache
        // player is created separately and may be null.
        if (useFFMpegPlayer()) {
            mFFMpegPlayer = new FFMpegPlayer(getApplicationContext());
            mCurrentPlayer = mFFMpegPlayer;
        } else {
            mSystemPlayer = new SystemPlayer(getApplicationContext());
            mCurrentPlayer = mSystemPlayer;
            mSystemPlayer.setStreamType(AudioManager.STREAM_MUSIC);
        }
        mCurrentPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        mCachePlayer = AudioPlayer.create(getApplication());
        if (mCachePlayer != null)
            mCachePlayer.attachListeners();
    }

    public boolean playLocalFile(String path, boolean cacheOnly, Song song) {
        // Plays a finished file, or with cacheOnly true prepares it for the FFmpeg player. A
        // missing file shows a toast and returns false. Without cacheOnly, and with a cache player
        // that reports a controller, playback goes there asynchronously. Otherwise the selected
        // player is reset and prepared synchronously, and success disables NetPlayController's
        // retry. On failure the first two exception types re-enable the retry, and every failure
        // reports, logs and sends the error action.
        initPhoneListener();
        try {
            File sourceFile = new File(path);
            if (!sourceFile.isFile()) {
                ToolUtils.showToast(getApplication(), "歌曲不存在");
                return false;
            }
            if (KGLog.isDebug()) {
                KGLog.e("FFMpegMediaPlayer", "缓存文件大小：" + sourceFile.length());
            }
            if (!cacheOnly && mCachePlayer != null && mCachePlayer.hasController()) {
                KGLog.d(TAG, "直接播放");
                playWithCachePlayer(path, song);
                return true;
            }

            if (useFFMpegPlayer()) {
                mCurrentPlayer = mFFMpegPlayer;
            } else {
                mCurrentPlayer = mSystemPlayer;
            }
            mCurrentPlayer.reset();
            if (mFFMpegPlayer != null) {
                mFFMpegPlayer.setPrepared(cacheOnly);
            }
            KGLog.e("FFMpegMediaPlayer", cacheOnly + "开始播放：" + path);
            mCurrentPlayer.setDataSource(path);
            mCurrentPlayer.prepare();
            NetPlayController.getInstance().setRetryEnabled(false);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            NetPlayController.getInstance().setRetryEnabled(true);
            KGLog.e("notifyToPlay", "IllegalArgumentException:" + false);
            NetPlayController.writeLog(path + "：通知播放器失败1");
            PlaybackErrorReporter.getInstance().reportPlayError(ISongPlayErrListener.PLAY_PREPARE_ERR, mCurrentSong, e);
            e.printStackTrace();
            sendAction("com.dalvotix.android.music.playback.error");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            NetPlayController.writeLog(path + "：通知播放器失败2");
            KGLog.e("notifyToPlay", "IllegalStateException:" + false);
            NetPlayController.getInstance().setRetryEnabled(true);
            PlaybackErrorReporter.getInstance().reportPlayError(ISongPlayErrListener.PLAY_PREPARE_ERR, mCurrentSong, e);
            e.printStackTrace();
            sendAction("com.dalvotix.android.music.playback.error");
        } catch (IOException e) {
            NetPlayController.writeLog(path + "：通知播放器失败3");
            e.printStackTrace();
            KGLog.e("notifyToPlay", "IOException:" + false);
            PlaybackErrorReporter.getInstance().reportPlayError(ISongPlayErrListener.PLAY_PREPARE_ERR, mCurrentSong, e);
            e.printStackTrace();
            sendAction("com.dalvotix.android.music.playback.error");
        }

        return false;
    }

    private void initPhoneListener() {
        // Registers the listener once; onCallStateChanged pauses on ringing or off-hook and
        // resumes on idle.
        if (mTelephonyManager != null)
            return;
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void playWithCachePlayer(String path, Song song) {
        // Cancels a pending error retry so an earlier failure does not skip this song. The prepare
        // is asynchronous, and the cache player's onPrepared starts playback through the shared
        // listener.
        if (mCachePlayer == null)
            return;
        cancelErrorRetry();
        mCachePlayer.reset();
        mCachePlayer.setDataSource(path);
        mCachePlayer.prepareAsync();
        mCurrentPlayer = mCachePlayer;
        mCurrentPlayer.currentSong = song;
    }

    public boolean useFFMpegPlayer() {
        // True when NativeLoader reports the native libraries loaded.
        return NativeLoader.isLoaded();
    }

    public boolean playWithSystemPlayer(String path) {
        // Acts only when the native libraries are absent. It prepares and starts synchronously and
        // returns true only when that succeeds; mStarted is set even when it returns false.
        mStarted = true;
        if (!useFFMpegPlayer()) {
            if (mSystemPlayer == null) {
                mSystemPlayer = new SystemPlayer(getApplicationContext());
                mSystemPlayer.setStreamType(AudioManager.STREAM_MUSIC);
            }
            mCurrentPlayer = mSystemPlayer;
            mCurrentPlayer.setListener(mPlayerListener);
            mCurrentPlayer.reset();
            try {
                mCurrentPlayer.setDataSource(path);
                mCurrentPlayer.prepare();
                mCurrentPlayer.start();
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    private void scheduleListenReport(long delay) {
        // Replaces any pending report with one for the current song, captured now; local songs get
        // none. arg1 is 1 only for a zero delay. So onPlaybackCompleted sends isEnd true at once,
        // while the 30000 ms calls from onPrepared and play2 send isEnd false.
        mServiceHandler.removeMessages(19);
        if (getCurrentSong() != null && getCurrentSong().isLocal()) {
            return;
        }
        Message msg = mServiceHandler.obtainMessage(19, getCurrentSong());
        msg.arg1 = delay == 0 ? 1 : 0;
        mServiceHandler.sendMessageDelayed(msg, delay);
    }

    public void requestAudioFocus() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        if (mAudioManager == null)
            return;
        KGLog.e("audio", "requestAudioFocus");
        // The result is only logged. mFocusHeld is set even when the request is refused, so
        // abandonAudioFocus still runs.
        int audioFocus = mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        KGLog.e("audio", "audioFocus:" + audioFocus);
        mFocusHeld = true;
    }

    public void abandonAudioFocus() {
        // Abandons only if requestAudioFocus has run since the last abandon.
        if (mAudioManager == null) {
            return;
        }
        if (mFocusHeld) {
            KGLog.e("audio", "abandonAudioFocus");
            mAudioManager.abandonAudioFocus(mFocusListener);
            mFocusHeld = false;
        }
    }

    public Song getCurrentSong() {
        return mCurrentSong;
    }

    private void removeFromPlaylist(boolean below, Song song) {
        // With below false, removing the current non-PT song moves the current song to the
        // playlist's selected song, redraws the notification and sends init, which resets state to
        // 0. Any other song is removed with the second argument false. With below true the stored
        // playlist is reloaded and playback stopped instead.
        Playlist playlist = ensurePlaylist();
        if (!below) {
            if (song != null && mCurrentSong != null && !mCurrentSong.isPT() && song.equals(mCurrentSong)) {
                playlist.remove(song);
                mCurrentSong = playlist.getSelectedSong();
                updateNotification(mCurrentSong);
                sendAction("com.dalvotix.android.music.playback.init");
            } else {
                playlist.remove(song, false);
            }
        } else {
            try {
                mBinder.setNotifyEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindPlayerCallbacks() {
        // Needs mCurrentPlayer and mPlayerListener set. Wires the buffering callbacks onto each
        // existing player. When the cache player has a controller, it gets a listener that
        // forwards to mPlayerListener but handles prepare, info and error itself.
        if (mFFMpegPlayer != null) {
            mFFMpegPlayer.setPrepared(false);
            mFFMpegPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mFFMpegPlayer.setBufferListener(mPauseCallback);
            mFFMpegPlayer.setSeekListener(mStartCallback);
        }
        if (mSystemPlayer != null) {
            mSystemPlayer.setBufferStartListener(mPauseCallback);
            mSystemPlayer.setBufferEndListener(mStartCallback);
        }
        if (mCachePlayer != null && mCachePlayer.hasController()) {// 阴影播放器的监听器
            mCachePlayer.setListener(new BasePlayer.PlayerListener() {

                @Override
                public void onSeekComplete(BasePlayer mp) {
                    mPlayerListener.onSeekComplete(mp);
                }

                @Override
                public void onPrepared(BasePlayer mp) {
                    mPlayerListener.onPrepared(mp);
                    // Copying the duration into progress and total makes loadState see the track
                    // as fully buffered and clear mNextCached.
                    mCurrentDuration = mCachePlayer.getDuration();
                    mPlayedMs = mCachePlayer.getDuration();
                    mTotalDuration = mCachePlayer.getDuration();
                }

                @Override
                public void onInfo(BasePlayer mp, int what, int extra) {
                    switch (what) {
                        // Info 0 publishes buff (state 3) and info 1 publishes start (state 5).
                        case 0:
                            sendAction("com.dalvotix.android.music.playback.buff");
                            break;
                        case 1:
                            sendAction("com.dalvotix.android.music.playback.start");
                            break;
                    }
                }

                @Override
                public void onCompletion(BasePlayer mp) {
                    mPlayerListener.onCompletion(mp);
                }

                @Override
                public void onBufferingUpdate(BasePlayer mp, int percent) {
                    mPlayerListener.onBufferingUpdate(mp, percent);
                }

                @Override
                public boolean onError(BasePlayer mp, int what, int extra) {
                    mServiceHandler.removeMessages(19);
                    PlaybackErrorReporter.getInstance().reportPlayError(ISongPlayErrListener.PLAY_ON_PLAY_ERR, mCurrentSong, null);
                    // Codes 0 to 7 build a fresh system player, reset state, send the error action
                    // and show a network toast; any other code returns false.
                    if (what != 0 && what != 1 && what != 2 && what != 3 && what != 4 && what != 5
                            && what != 6 && what != 7) {
                        return false;
                    }
                    mSystemPlayer = new SystemPlayer(PlaybackService.this);
                    mSystemPlayer.setListener(mPlayerListener);
                    resetState();
                    sendAction("com.dalvotix.android.music.playback.error");
                    showToastMessage(getString(com.dalvotix.client.R.string.other_net_err));
                    return true;
                }
            });
        }

        mCurrentPlayer.setListener(mPlayerListener);
    }

    private void sendSongToPlay2(Song song) {
        // song must not be null, since its name is read first. Cancels a pending error retry and
        // delayed start, makes the song current, resets state and publishes prepared (state 3).
        // The song then starts after 100 ms if local or after mNotifyDelay otherwise, e.g. 800 ms
        // at 320 dpi; if the post fails it plays at once.
        NetPlayController.writeLog("sendSongToPlay：" + song.getName());
        KGLog.e("playMusic", "sendSongToPlay:" + song.getName());
        cancelErrorRetry();
        mHandler.removeMessages(122);
        mCurrentSong = song;
        resetState();
        sendAction("com.dalvotix.android.music.playback.prepared");
        KGLog.e(NetPlayController.logTag, "更新缓冲 sendSongToPlay");
        Message msg = mHandler.obtainMessage();
        msg.what = 122;
        msg.obj = song;
        boolean send = mHandler.sendMessageDelayed(msg, song != null && song.isLocal() ? 100L : mNotifyDelay);
        KGLog.e("playMusic", send + ":sendSongToPlay:" + song.getName());
        if (!send) {
            KGLog.e("playMusic", "sendSongToPlay2:" + song.getName());
            playMusic(song);
        }
    }

    private void scheduleErrorRetry() {
        // Five seconds after an error action, message 20 runs playNextIfNotLast. sendSongToPlay2
        // and playWithCachePlayer cancel it.
        Message message = mHandler.obtainMessage();
        message.what = 20;
        mHandler.sendMessageDelayed(message, 5000L);
    }

    private void playNextIfNotLast() {
        // With four songs and index 3 selected it stops here; otherwise playNext runs.
        Playlist playlist = mPlaylist;
        if (playlist != null && playlist.getSelectedIndex() == mPlaylist.size() - 1)
            return;
        playNext();
    }

    private void cancelErrorRetry() {
        mHandler.removeMessages(20);
    }

    /**
     * 真正的播放
     *
     * @param song
     */
    public void playMusic(Song song) {
        // Makes the song current, stops downloads, and stops and resets the player under mLock
        // (shared with pausePlayback). It also resets state before choosing a path.
        if (song == null) {
            showToastMessage("NULL");
            return;
        }
        NetPlayController.writeLog("service playMusic：" + song.getName());
        UmengEventReporter.reportPlay(this);
        mCurrentSong = song;
        stopNotifyTimer();
        synchronized (mLock) {
            mServiceHandler.removeMessages(19);
            if (mCurrentPlayer != null) {
                mCurrentPlayer.stop();
                mCurrentPlayer.reset();
            }
        }
        NetPlayController.getInstance().setPlaying(false);
        KGLog.e("playMusic", "playMusic:" + song.getName());
        mPlayedMs = 0;
        resetState();
        KGLog.e(NetPlayController.logTag, "更新缓冲playMusic");
        // When the native libraries loaded, the FFmpeg player becomes current again, replacing a
        // switch to the cache player.
        if (useFFMpegPlayer()) {
            if (!useFFMpegPlayer()) {
                initPlayers();
            }
            mCurrentPlayer = mFFMpegPlayer;
        }
        // Drops a queued background play request (worker message 3), so only this song starts.
        mServiceHandler.removeMessages(3);
        updateNotification(song);
        mCurrentPlayer.currentSong = song;
        // A local file goes to NetPlayController.playDownloadedSong, with its size as both
        // arguments, and is saved to the default list; if that does not prepare it, the cache
        // player plays it. A missing file sends the error action, whose retry moves on after five
        // seconds, as the toast says.
        if (song.isLocal()) {
            File file = new File(song.getFilePath());
            if (file.isFile()) {
                boolean prepared = NetPlayController.getInstance().playDownloadedSong(song.getFilePath(), song,
                        song.getFileSize(), song.getFileSize());
                PlaylistDao.saveToDefault(this, song);
                if (!prepared) {
                    playWithCachePlayer(song.getFilePath(), song);
                }
            } else {
                sendAction("com.dalvotix.android.music.playback.error");
                showToastMessage("本地歌曲文件不存在，5秒后自动切换下一首");
            }
            return;
        }
        // Network songs are posted on EventBus and played by onEventBackgroundThread through
        // playSongInBackground.
        KGLog.e(NetPlayController.logTag, "开始播放5sing歌曲：---" + song.getType());
        EventBus.getDefault().post(song);//--->>EventBackgroundThread
    }

    public int getPlayedPosition() {
        return mPlayedMs;
    }

    public int getTotalDuration() {
        return mTotalDuration;
    }

    public void setTotalDuration(long duration) {
        mTotalDuration = (int) duration;
    }

    public void sendAction(String cmd) {
        // Central state switch. init and stoped reset state to 0, prepared and buff set 3, start
        // 5, paused 6, error 7 (plus the five-second retry) and end 9, each also adjusting
        // mPaused, mPlaying, mPreparing and mBuffering. clear only drops the blocked and buffering
        // flags and returns early. Every other string, known or not, is then inserted into the
        // provider under the key action.
        KGLog.e("infox", "action:" + cmd);
        if (cmd.equals("com.dalvotix.android.music.playback.init")) {
            resetState();
            mState = 0;
        }
        if (cmd.equals("com.dalvotix.android.music.playback.clear")) {
            mBlocked = false;
            mBuffering = false;
            return;
        }
        if (cmd.equals("com.dalvotix.android.music.playback.prepared")) {
            mState = 3;
            mPreparing = false;
        }
        if (cmd.equals("com.dalvotix.android.music.playback.start")) {
            mState = 5;
            mPreparing = true;
            mPaused = false;
            mBuffering = false;
            mPlaying = true;
            sendNotifyMessage(mCurrentSong);
        }
        if (cmd.equals("com.dalvotix.android.music.playback.stoped")) {
            resetState();
            sendNotifyMessage(mCurrentSong);
        }
        if (cmd.equals("com.dalvotix.android.music.playback.end")) {
            mPreparing = false;
            mState = 9;
            mPaused = false;
            mPlaying = false;
            sendNotifyMessage(mCurrentSong);
        }
        if (cmd.equals("com.dalvotix.android.music.playback.paused")) {
            mPaused = true;
            mPlaying = false;
            mState = 6;
            mPreparing = true;
            sendNotifyMessage(mCurrentSong);
        }
        if (cmd.equals("com.dalvotix.android.music.playback.error")) {
            resetState();
            mPaused = false;
            mPlaying = false;
            mState = 7;
            mPreparing = false;
            sendNotifyMessage(mCurrentSong);
            KGLog.e("infox", "播放失败，请稍后再试...");
            scheduleErrorRetry();
        }
        if (cmd.equals("com.dalvotix.android.music.playback.buff")) {
            mPaused = true;
            mPlaying = false;
            mState = 3;
            sendNotifyMessage(mCurrentSong);
        }
        Uri adocs = Uri.parse("content://com.dalvotix.client.provider.commonprovider/notifyChanged");
        ContentValues values = new ContentValues();
        values.put("action", cmd);
        this.getContentResolver().insert(adocs, values);
    }

    public AudioInfo getAudioInfo(String filePath) {
        // Returns null when no FFmpeg player exists.
        if (mFFMpegPlayer != null) {
            return mFFMpegPlayer.probeAudioInfo(this, filePath);
        }
        return null;
    }

    /**
     * @param position 缓存字节大小，调用系统播放器时，进度为百分比
     */
    public void onProgress(long position) {
        // Sets mPlayedMs, then tells the FFmpeg player how much is buffered. When position equals
        // a non-zero mTotalDuration, e.g. 3000000 of 3000000, the download is marked finished. A
        // position of 0 is passed on as a buffer size of 1.
        mPlayedMs = (int) position;
        if (mTotalDuration != 0 && position != 0 && position == mTotalDuration && mFFMpegPlayer != null) {
            mFFMpegPlayer.setDownloadFinish(true);
        }
        if (mFFMpegPlayer != null) {
            if (position == 0) {
                mFFMpegPlayer.setBufferSize(1L);
                return;
            }
            mFFMpegPlayer.setBufferSize(position);
        }
    }

    public int getCurrentPosition() {
        // Refreshes the cached position only while playing, so a paused or stopped player reports
        // the last known or seeked value. mCurrentPlayer must not be null.
        if (mCurrentPlayer.isPlaying()) {
            mSeekPosition = mCurrentPlayer.getPosition();
        }
        return mSeekPosition;
    }

    private void resetState() {
        // Clears every playback flag, the cached position and duration, progress and total;
        // mPreparing, mCurrentSong and the player are left as they are.
        mState = 0;
        mPaused = false;
        mStarted = false;
        mNextCached = false;
        mPlaying = false;
        mBlocked = false;
        mBuffering = false;
        mSeekPosition = 0;
        mCurrentDuration = 0;
        onProgress(0);
        setTotalDuration(0);
    }

    public void setBlocked(boolean blocked) {
        mBlocked = blocked;
    }

    public boolean isPrepared() {
        // True only while a player exists and mPreparing is set.
        if (mCurrentPlayer != null) {
            return mPreparing;
        }
        return false;
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public boolean isPlayingNow() {
        return mPlaying;
    }

    public void onBufferTimeout() {
        // Always sets mBlocked. If buffering is under way it reports the error, stops playback,
        // shows a toast that depends on whether a network exists and sends the error action. If
        // not, the flag makes mPauseCallback abort at the next buffering start.
        mBlocked = true;
        if (mBuffering) {
            PlaybackErrorReporter.getInstance().reportPlayError(ISongPlayErrListener.PLAY_START_BUFF_ERR, mCurrentSong, null);
            mBuffering = false;
            stopPlayback();
            if (!DeviceUtils.hasNetwork(PlaybackService.this)) {
                showToastMessage(getString(com.dalvotix.client.R.string.http_net_unavailable));
            } else {
                showToastMessage(getString(com.dalvotix.client.R.string.http_fail_net));
            }
            sendAction("com.dalvotix.android.music.playback.error");
        }
    }

    public int getCurrentDuration() {
        // Same caching scheme as getCurrentPosition; needs a non-null player.
        if (mCurrentPlayer.isPlaying()) {
            mCurrentDuration = mCurrentPlayer.getDuration();
        }
        return mCurrentDuration;
    }

    /**
     * Delay before a network song starts after sendSongToPlay2, and the sleep in the binder's
     * resume; it is 500 ms until onCreate sets it from screen density.
     */
    public long mNotifyDelay = 500L;
    /**
     * Serializes stopping the player in playMusic against pausing it in pausePlayback.
     */
    private Object mLock = new Object();
    /**
     * Same value as the delayed-start message in sendSongToPlay2, which uses the literal 122.
     */
    private final int MSG_RETRY = 122;

    @Override
    public void onDestroy() {
        KGLog.e("infox", "播放服务onDestroy");
        shutdown();
        super.onDestroy();
    }

    private void releaseResources() {
        // Must run at most once after onCreate, because unregisterReceiver throws for a receiver
        // that is not registered. Stopping playback here still publishes the stoped action. The
        // worker looper is quit and mServiceHandler nulled, and the selected index is saved last.
        unregisterMediaButton();
        abandonAudioFocus();
        stopPlayback();
        stopNotifyTimer();
        cancelNotification();
        releasePlayer();
        if (mCachePlayer != null) {
            mCachePlayer.releaseListeners();
        }
        stopForeground(true);
        unregisterReceiver(mActionReceiver);
        unregisterReceiver(mMediaReceiver);
        unregisterReceiver(mLockScreenReceiver);
        if (mServiceHandler != null && mServiceHandler.getLooper() != null) {
            mServiceHandler.getLooper().quit();
            mServiceHandler = null;
        }
        if (useFFMpegPlayer()) {
            FFMpegPlayer.quitSelfCodec();
        }

        NetPlayController.getInstance().release();
        PlaylistDao.savePlaylistSelect(this, ensurePlaylist().getSelectedIndex());
    }

    private void cancelNotification() {
        // Cancels notification 0, then every notification this app has posted.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        notificationManager.cancelAll();
    }

    public void showToastMessage(String errorMessage) {
        // Any pending toast is dropped so only the newest shows. It can be called from any thread,
        // since mHandler shows the toast.
        mHandler.removeMessages(2);
        Message msg = new Message();
        msg.obj = errorMessage;
        msg.what = 2;
        mHandler.sendMessage(msg);
    }

    public void releasePlayer() {
        // Stops the player, releases it and clears mCurrentPlayer; getCurrentPosition and
        // getCurrentDuration need a player set again before use.
        stopPlayback();
        if (mCurrentPlayer != null) {
            mCurrentPlayer.release2();
            mCurrentPlayer = null;
        }
    }

    private void stopPlayback() {
        // Stops downloads, stops and resets the player and publishes stoped, which resets state to
        // 0.
        stopNotifyTimer();
        if (mCurrentPlayer != null) {
            mCurrentPlayer.stop();
            mCurrentPlayer.reset();
        }
        sendAction("com.dalvotix.android.music.playback.stoped");
    }

    private void sendNotifyMessage(Song song) {
        // Notification redraws go through mHandler (message 17), so they happen on its thread
        // whatever thread changed the state.
        Message message = mHandler.obtainMessage();
        message.what = 17;
        message.obj = song;
        mHandler.sendMessage(message);
    }

    /**
     * Runs on mWorkerThread. Message 11 restores the saved playlist, 19 sends the listen report
     * over HTTP and 3 plays a song in the background. Messages 4 and 7 save the playlist, and 12
     * moves an old cached playlist into the database.
     */
    private class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    // Restore failures are swallowed.
                    try {
                        restoreLastPlaylist();
                    } catch (Exception e) {
                    }
                    break;
                case 19: {
                    Song song = (Song) msg.obj;
                    if (song != null) {
                        // Position and duration are sent in whole seconds, e.g. 95400 ms becomes
                        // 95. isEnd is true only for the zero-delay report from
                        // onPlaybackCompleted.
                        String url = "https://stats.example/stat.ashx?Command=Listen&songID=" + song.getId() + "&songType="
                                + song.getType() + "&singerID=" + song.getUserId() + "&currentTime="
                                + PlaybackService.this.getCurrentPosition() / 1000
                                + "&totalTime=" + getCurrentDuration() / 1000 + "&isEnd=" + (msg.arg1 == 1) + "&source=101";
                        try {
                            KGLog.e(NetPlayController.logTag, "统计歌曲播放url：" + url);
                            String result = HttpUtil.getHttpResponse(url, null, 0);
                            KGLog.e(NetPlayController.logTag, "统计歌曲播放：" + result);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (TaggedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 3: {
                    Song song = (Song) msg.obj;
                    playSongInBackground(song);
                    break;
                }
                case 4:
                    if ((Song) msg.obj != null) {
                        requestSavePlaylist();
                    }
                    break;
                case 12:
                    loadSavedPlaylist();
                    break;
                case 7:
                    Playlist listSaved = ensurePlaylist();
                    KGLog.d("johnli", "保存播放列表:" + listSaved.size());
                    // Deletes the stored list before writing the current one in its place.
                    KugouMusicPlaylistOperation.deletePlayList(PlaybackService.this);
                    KugouMusicPlaylistOperation.savePlayList(PlaybackService.this, listSaved);
                    break;
            }
        }
    }

    public void stopNotifyTimer() {
        // Only tells NetPlayController to stop all downloads.
        NetPlayController.getInstance().stopAllDownloads();
    }

    public void pausePlayback() {
        // Ignored while a song is preparing. The player is paused only when playing, but the
        // paused action is sent regardless, so state becomes 6 even from idle.
        if (mState == 3) {
            return;
        }
        synchronized (mLock) {
            if (isPlayingNow()) {
                mCurrentPlayer.pause();
                mServiceHandler.removeMessages(19);
            }
            sendAction("com.dalvotix.android.music.playback.paused");
        }
    }

    private void selectNextInPlaylist() {
        // Wraps to the first song, e.g. index 4 of 5 becomes 0.
        int newIndex = mPlaylist.getSelectedIndex() + 1;// 选择下一曲
        if (newIndex >= mPlaylist.size()) {// 如果超过歌单
            newIndex = 0;
        }
        mPlaylist.select(newIndex);
    }

    public void playNext() {
        // FM songs step forward. Otherwise a prefetched next song (mNextCached) is played and the
        // selection advanced; failing that, mode 3 picks at random and modes 0 to 2 step forward.
        // The playlist's next song is then played. When it has none, advancePlaylist(false) moves
        // again by mode, playback stops and the next song is sent.
        if (mCurrentSong != null) {
            KGLog.d("fm:" + mCurrentSong.isFM());
        }
        if (mCurrentSong != null && mCurrentSong.isFM()) { // 如果是FM则
            mPlaylist.selectNext();
        } else {
            if (mNextCached && mPlaylist.getNextSong() != null) {
                sendSongToPlay2(mPlaylist.getNextSong());
                selectNextInPlaylist();
                mNextCached = false;
                return;
            }

            int mode = getPlayMode();
            switch (mode) {
                case 0: // 顺序
                case 1:
                case 2:
                    mPlaylist.selectNext();
                    break;
                case 3: // 随机
                    mPlaylist.randomPlay();
                    break;
            }
        }
        if (mPlaylist.getNextSong() != null) {
            sendSongToPlay2(mPlaylist.getNextSong());
            return;
        }
        if (mPlaylist.getNextSong() == null) {
            advancePlaylist(false);
        }

        stopPlayback();
        sendSongToPlay2(mPlaylist.getNextSong());
    }

    public void playPrevious() {
        // Mode 3 picks a random song and modes 0 to 2 step back. Playback is then stopped and the
        // selected song, which must not be null, is sent to play.
        KGLog.e("infox", "上一曲x:" + mPlaylist.getSelectedIndex());
        int mode = getPlayMode();
        switch (mode) {
            case 0: // 顺序
            case 1:
            case 2:
                KGLog.e("infox", "上一曲:" + mPlaylist.getSelectedIndex());
                mPlaylist.selectPrev();
                break;
            case 3: // 随机
                mPlaylist.randomPlay();
                break;
        }
        stopPlayback();
        Song prevSong = mPlaylist.getSelectedSong();
        KGLog.e("infox", "播放：" + prevSong.getName());
        sendSongToPlay2(prevSong);
    }

    public void prepareNextSong() {
        // Mode 2 (single song) prefetches nothing. Other modes move the playlist's next pointer
        // and ask NetPlayController to prefetch that song.
        int playMode = getPlayMode();
        if (playMode != 2) {
            mNextCached = true;
            advancePlaylist(true);
            NetPlayController.getInstance().onPlaylistChanged(mPlaylist.getNextSong(), mPlaylist);
        } else {
            mNextCached = false;
        }
    }

    private synchronized void advancePlaylist(boolean updateList) {
        // Modes 0 and 1 cache the next song when updateList is true and select it when false. Mode
        // 2 makes the current song the next one, so it repeats, and mode 3 picks at random; other
        // values change nothing.
        int mode = getPlayMode();
        switch (mode) {
            case 0: // 顺序
            case 1:// 列表循环
                if (updateList) {
                    mPlaylist.cacheNext();
                } else {
                    mPlaylist.selectNext();
                }
                break;
            case 2: // 单曲
                mPlaylist.setNextSong(mCurrentSong);
                break;
            case 3:// 随机
                mPlaylist.randomPlay();
                break;
        }
    }

    /**
     * 处理播放完一曲的措施
     */
    public void onPlaybackCompleted() {
        // Sends the end-of-play report at once with isEnd true and publishes end (state 9). PT
        // songs stop here and FM songs go next. Otherwise mode 2 replays the current song and the
        // other modes go next.
        scheduleListenReport(0);
        KGLog.e(NetPlayController.logTag, "播放完成---------------------------");
        sendAction("com.dalvotix.android.music.playback.end");
        if (mCurrentSong != null && mCurrentSong.isPT()) {
            return;
        }
        if (mCurrentSong != null && mCurrentSong.isFM()) {
            playNext();
            KGLog.e(NetPlayController.logTag, "FM歌曲，不走播放模式---------------------------");
            return;
        }
        int mode = getPlayMode();
        if (mode != 2) {// 单曲？
            playNext();// 下一首
        } else {
            sendSongToPlay2(mCurrentSong);
        }
    }

    private int getPlayMode() {
        // Read from preferences on every call; 0 when unset.
        int playModel = ToolUtils.getPrefValue("PlayPref", this, "PlayModel", 0);
        KGLog.e("infox", "mode:" + playModel);
        return playModel;
    }

    private void savePlayMode(int model) {
        ToolUtils.writePrefValue("PlayPref", this, "PlayModel", model);
    }

    public void play2() {
        // Ignored while preparing. After a finished song (state 9) it replays from the start. When
        // not playing and the player still holds the current song's key, it resumes, schedules the
        // 30-second report and sends start. Otherwise, including while already playing, the
        // current song restarts through playMusic.
        if (mState == 3) {
            return;
        }

        if (mState == 9 && mCurrentSong != null) {
            playMusic(mCurrentSong);
            return;
        }
        if (!isPlayingNow() && mCurrentPlayer != null) {
            KGLog.d("infox", "play:1");
            if (mCurrentSong != null && mCurrentPlayer.currentSong != null
                    && mCurrentSong.getKey().equals(mCurrentPlayer.currentSong.getKey())) {
                mCurrentPlayer.start();
                KGLog.d("infox", "play:2");
                scheduleListenReport(30000L);
                sendAction("com.dalvotix.android.music.playback.start");
                return;
            }
            if (mCurrentSong != null) {
                playMusic(mCurrentSong);
            }
            KGLog.d("infox", "play:3");
            return;
        }
        if (mCurrentSong != null) {
            playMusic(mCurrentSong);
        }
    }

    private Playlist ensurePlaylist() {
        // Returns a non-null list, creating an empty one on first use.
        if (mPlaylist == null) {
            mPlaylist = new Playlist();
        }
        return mPlaylist;
    }

    private void addAndPlay(Song song) {
        // Ignored for a null song or while preparing. The song is selected at the index the list
        // reports after adding it, then played, and the list is saved.
        if (song == null) {
            return;
        }
        if (mState == 3) {
            return;
        }
        ensurePlaylist().add(song);// 添加歌曲
        ensurePlaylist().select(ensurePlaylist().getList().indexOf(song));
        sendSongToPlay2(song);// 播放
        requestSavePlaylist();// 保存
    }

    /**
     * @param list    播放列表
     * @param start   播放位置
     * @param forcePl 强制播放
     */
    private void playList(List<Song> list, int start, boolean forcePl) {
        // start must be a valid index of list, since it is read before the later bounds check.
        // Without forcePl the current song toggles: paused if playing, resumed if paused,
        // restarted otherwise. Otherwise the playlist is replaced, start is selected, the save is
        // queued and the playlist action published. The song then starts unless it is already
        // current and playing or preparing.
        Song song = list.get(start);// 选择播放歌曲
        if (!forcePl && song != null && getCurrentSong() != null && getCurrentSong().equals(song)) {
            if (mState == 3) {
                return;
            }
            if (isPlayingNow()) {
                pausePlayback();
            } else if (isPaused()) {
                play2();
            } else {
                sendSongToPlay2(song);
            }
            return;
        }
        KGLog.d("johnli", "pl-----");
        if (mPlaylist != null) {
            mPlaylist.clear();
        }
        KGLog.d("johnli", "pl22222");
        ensurePlaylist().addAll(list);
        KGLog.d("johnli", "pl333333");
        if (start >= 0 && start < list.size()) {
            mPlaylist.setSelectedIndex(start);
        }
        KGLog.d("johnli", "pl4444444:" + mPlaylist.size());
        KGLog.d("johnli", "pl5555555");
        requestSavePlaylist();
        KGLog.d("johnli", "pl666666");
        sendAction("com.dalvotix.android.music.playback.playlist");
        if (song != null && getCurrentSong() != null && getCurrentSong().equals(song)) {
            if (mState == 3) {
                return;
            }
            if (!isPlayingNow()) {
                sendSongToPlay2(song);
            }
        } else {
            sendSongToPlay2(song);
        }
    }

    private void requestSavePlaylist() {
        // The save runs on the worker thread (message 7), so callers return before it is written.
        Message message = mServiceHandler.obtainMessage();
        message.what = 7;
        mServiceHandler.sendMessage(message);
    }

    public boolean seekTo(int length) {
        // Rejected without a player or before playback has started. The target is clamped to
        // 0..duration, e.g. 250000 becomes 200000 for a 200000 ms track, and cached for
        // getCurrentPosition.
        if (mCurrentPlayer == null || !mPreparing) {
            return false;
        }
        if (length < 0) {
            length = 0;
        }
        if (length > mCurrentPlayer.getDuration()) {
            length = mCurrentPlayer.getDuration();
        }
        mSeekPosition = length;
        mCurrentPlayer.seekTo(length);
        return true;
    }

    /**
     * Set only when pauseForCall actually paused playback, so resumeAfterCall undoes only pauses
     * made there.
     */
    private boolean mPausedByCall = false;
    /**
     * Idle resumes playback; off-hook and ringing pause it.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    resumeAfterCall();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    pauseForCall();
                    break;
                case TelephonyManager.CALL_STATE_RINGING: {
                    KGLog.e("infox", "  手机铃声响了，来电号码:" + incomingNumber);
                    pauseForCall();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void updateNotification(Song song) {
        // A null song hides the notification. A song without notification info also hides it, and
        // starts an info lookup that ends in onSongPlayed. A local song with a drawable
        // placeholder photo is looked up too but still shown. PT songs hide it, and a song with
        // the file key already shown is not redrawn.
        if (mNotificationHelper == null) {
            mNotificationHelper = new PlayerNotification(this);
        }
        if (song == null) {
            mNotificationHelper.scheduleHide();
            return;
        }
        if (!song.isNotifi()) {
            mNotificationHelper.scheduleHide();
            KGLog.e("show", " 获取歌曲信息。。。。");
            if (mSongInfoLoader == null)
                mSongInfoLoader = new SongInfoLoader();
            mSongInfoLoader.setListener(this);
            mSongInfoLoader.loadSongInfo(song);
            return;
        }
        if (song.isLocal() && song.getPhoto().indexOf("drawable://") >= 0) {
            if (mSongInfoLoader == null)
                mSongInfoLoader = new SongInfoLoader();
            mSongInfoLoader.setListener(this);
            mSongInfoLoader.loadSongInfo(song);
            KGLog.e("show", " 本地歌曲，请求头像-----------");
        }
        KGLog.e("show", "displayNotifcation。。。。" + song.getPhoto());
        if (song.isPT()) {
            mNotificationHelper.scheduleHide();
            return;
        }
        if (mNotificationHelper.getSong() != null
                && NetPlayController.buildFileKey(mNotificationHelper.getSong()).equals(
                NetPlayController.buildFileKey(song))) {
            return;
        }

        mNotificationHelper.setSong(song);
        mNotificationHelper.showSong(song);
    }

    /**
     * Set by every requestAudioFocus and cleared by abandonAudioFocus.
     */
    private boolean mFocusHeld = false;
    private final int MSG_ERROR_DELAY = 123;

    private void registerMediaButton() {
        // The AudioManager method is called through reflection; failures are only printed.
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            ComponentName rec = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            Class<?> audioManager = am.getClass();
            try {
                Method method = audioManager.getDeclaredMethod("registerMediaButtonEventReceiver",
                        new Class<?>[]{ComponentName.class});
                method.invoke(am, new Object[]{rec});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterMediaButton() {
        // Undoes registerMediaButton the same way, through reflection.
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            ComponentName rec = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            Class<?> audioManager = am.getClass();
            try {
                Method method = audioManager.getDeclaredMethod("unregisterMediaButtonEventReceiver",
                        new Class<?>[]{ComponentName.class});
                method.invoke(am, new Object[]{rec});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unmounting, removal, sharing or ejection of storage stops playback if it is playing;
     * mounting does nothing.
     */
    private BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_SHARED) || action.equals(Intent.ACTION_MEDIA_EJECT)) {
                if (isPlayingNow()) {
                    stopPlayback();
                }
            }
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            }
        }
    };
    /**
     * On connectivity, NetPlayController pauses the selected song in state 5, or in state 6 when
     * the current song's id matches it; by operator precedence state 5 alone is enough. Among the
     * buttons, pause toggles (ignored at end or while preparing), click_action goes next, pre goes
     * back, and close collapses the shade and publishes close. Collect needs a non-local song, a
     * login sign and a network; without a sign the login screen opens. Noisy output pauses
     * playback.
     */
    private BroadcastReceiver mActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.dalvotix.client.stop.service")) {
                onStopServiceAction();
            }
            if (action.equals("com.dalvotix.client.connectivity")) {
                Song playingSong = ensurePlaylist().getSelectedSong();
                if (mState == 5
                        || mState == 6 && mCurrentSong != null
                        && playingSong != null && mCurrentSong.getId() == playingSong.getId()) {
                    NetPlayController.getInstance().pausePlayback(playingSong);
                }
                return;
            }
            // The common player's notification sends the same buttons: this service, bound beside
            // it, leaves them to that player while it has no song of its own to play.
            if (mCurrentSong == null && (action.equals("com.dalvotix.client.click_action_pause")
                    || action.equals("com.dalvotix.client.click_action")
                    || action.equals("com.dalvotix.client.click_action_pre"))) {
                return;
            }
            if (action.equals("com.dalvotix.client.click_action_pause")) {
                if (mState == 9 || mState == 3)
                    return;
                if (isPlayingNow()) {
                    pausePlayback();
                    KGLog.d("pause()");
                } else {
                    if (isPaused()) {
                        play2();
                        KGLog.d("play()");
                    } else {
                        Song song = getCurrentSong();
                        sendSongToPlay2(song);
                        KGLog.d("sendSongToPlay()");
                    }
                }
                return;
            }
            if (action.equals("com.dalvotix.client.click_action")) {
                playNext();
                return;
            }
            if (action.equals("com.dalvotix.client.click_action_pre")) {
                playPrevious();
                return;
            }
            if (action.equals("com.dalvotix.client.click_action_close")) {
                collapseStatusBar(PlaybackService.this);
                sendAction("com.dalvotix.client.click_action_close");
                return;
            }
            if (action.equals("com.dalvotix.client.click_action_collect")) {
                if (mCurrentSong != null && mCurrentSong.isLocal()) {
                    return;
                }
                String sign = UserApi.getLoginSign(context);
                if (sign != null && sign.length() > 0) {
                    if (ToolUtils.checkNetwork(context)) {
                        if (ToolUtils.checkNetwork(PlaybackService.this) && mCurrentSong != null && sign != null
                                && sign.length() > 0) {
                            if (mCurrentSong.isCollect()) {
                                notifySongStateChanged(mCurrentSong, 2);
                            } else {
                                notifySongStateChanged(mCurrentSong, 1);
                            }
                        }
                    } else {
                        ToolUtils.showToast(PlaybackService.this,
                                getString(com.dalvotix.client.R.string.http_net_unavailable));
                        collapseStatusBar(PlaybackService.this);
                        return;
                    }
                } else {
                    collapseStatusBar(PlaybackService.this);
                    ToolUtils.showToast(getApplicationContext(), "亲,您还没登录哦");
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(PlaybackService.this, LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(loginIntent);
                }
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                if (mPlaying) {
                    pausePlayback();
                }
            }
        }
    };

    public void collapseStatusBar(Context context) {
        // Version 16 and below use collapse, later versions collapsePanels; failures are printed.
        try {// 折叠通知栏
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void pauseForCall() {
        // Pauses only if playing, and records that this pause was made here.
        if (isPlayingNow()) {
            pausePlayback();
            mPausedByCall = true;
        }
    }

    private void resumeAfterCall() {
        // Resumes only a pause made by pauseForCall that is still in effect.
        if (isPaused() && mPausedByCall) {
            mPausedByCall = false;
            play2();
        }
    }

    public void onAudioFocusGain() {
        resumeAfterCall();
    }

    public void onAudioFocusLoss() {
        // Focus loss outside a call pauses through pauseForCall, so a later focus gain or idle
        // call state resumes playback; during a call the phone listener has already paused.
        TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tmgr != null) {
            if (tmgr.getCallState() != TelephonyManager.CALL_STATE_RINGING
                    && tmgr.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
                pauseForCall();
            }
            KGLog.e("audio", "Callstate : " + tmgr.getCallState());
        }
    }

    private void loadSavedPlaylist() {
        try {
            // One-time move: a non-empty playlist serialized to 1.sjp in the cache directory is
            // saved to the database. The file is then overwritten with the emptied list, so it is
            // not moved again; failures are printed.
            Playlist saved = (Playlist) readObjectFromCache(this, "1.sjp");
            if (saved != null && saved.size() > 0) {
                PlaylistDao.savePlaylist(this, saved);
                saved.clear();
                writeObjectToCache(this, "1.sjp", saved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对象写到文件中
     *
     * @param ctx 上下文对象
     * @param key 保存的文件名
     * @param obj 保存的对象
     */
    public static void writeObjectToCache(Context ctx, String key, Object obj) {
        // obj must be Serializable. Any IOException, including one for an object that is not
        // serializable, is printed, and the file may be left partly written.
        File f = new File(ctx.getCacheDir().getAbsoluteFile() + File.separator + key);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(f);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从文件中读取对象
     *
     * @param ctx 上下文对象
     * @param key 读取文件的名字，与写入的名字匹配
     */
    public static Object readObjectFromCache(Context ctx, String key) {
        // Returns null for a null context, a missing file or any read failure; the stream is
        // closed in finally.
        Object obj = null;
        if (ctx == null)
            return obj;
        File f = new File(ctx.getCacheDir().getAbsoluteFile() + File.separator + key);
        if (!f.isFile()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            ObjectInputStream ois = new ObjectInputStream(fis);
            obj = ois.readObject();
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    private void playSongInBackground(Song song) {
        // Called from the worker (message 3) and from the EventBus background thread.
        // NetPlayController.playNetSong starts the song. A PT song without lyrics is not saved;
        // others are added to the default list and the selected index is stored.
        initPhoneListener();
        if (song != null) {
            Playlist playlist = ensurePlaylist();
            KGLog.e("playMusic", "PlayerService中开始播放");
            NetPlayController.getInstance().playNetSong(song);
            NetPlayController.writeLog(song.getName() + "：BackHandler播放");
            if (song != null && (song.getLyrics() == null || song.getLyrics().length() <= 0) && song.isPT()) {
                return;
            }
            PlaylistDao.saveToDefault(this, song);
            PlaylistDao.savePlaylistSelect(getApplicationContext(), playlist.getSelectedIndex());
        } else {
            KGLog.e(NetPlayController.logTag, "song is null");
            NetPlayController.writeLog("song is null：");
        }
    }

    public void onEventMainThread(NotifyMsgEvent event) {
        // Only type 2 events show a toast.
        if (event.type == 2) {
            ToolUtils.showToast(getApplicationContext(), event.msg);
        }
    }

    public void onEventBackgroundThread(Song song) {
        // EventBus calls this on a background thread for each Song that playMusic posts.
        if (song != null) {
            playSongInBackground(song);
        }
    }

    private void restoreLastPlaylist() {
        // openPlayList may leave mPlaylist null, and ensurePlaylist recreates it later. A selected
        // song becomes current and message 16 is posted to mHandler, whose case only reads it.
        Playlist playlist = KugouMusicPlaylistOperation.openPlayList(this);
        mPlaylist = playlist;
        if (playlist != null && playlist.getSelectedSong() != null) {
            mCurrentSong = mPlaylist.getSelectedSong();
            Message msg = mHandler.obtainMessage(16);
            msg.obj = mCurrentSong;
            mHandler.sendMessage(msg);
        }
    }

    public String getCurrentSongKey() {
        // Empty string when no song is current.
        if (mCurrentSong == null) {
            return "";
        }
        return NetPlayController.buildFileKey(mCurrentSong);
    }

    private long getNotifyInterval() {
        // 160 dpi gives 1000 ms and 320 dpi gives 800 ms.
        int dpi = ToolUtils.getDpi(this);
        return dpi < 240 ? 1000L : 800L;
    }
}
