/*
 * Runs a bound and started Android service that sits in front of the shared SongPlayerManager. A
 * binder stub forwards client calls to the service's own methods, which edit the play queue, start
 * or pause playback and drive the notification, media session and floating desktop lyric.
 * Notification buttons and headset unplugging arrive through controlReceiver and reuse those same
 * methods. Player callbacks keep three timing fields and a set of delayed messages on
 * serviceHandler that produce listen reports, play counts, user uploads, trial-end re-locking and
 * BI events; each callback cancels or reschedules those messages, so their order matters.
 * Play-control calls share a one-second throttle, two staging lists collect songs before they
 * enter the queue, and the service stops itself one minute after a start command unless a client
 * is bound.
 */
package com.zaltatro.common.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.player.TryPlayHelper;
import com.zaltatro.android.player.lockscreen.LockScreenReceiver;
import com.zaltatro.android.qmethod.pandoraex.c.f;
import com.zaltatro.common.permission.setting.overlay.OverlayPermissionRequest;
import com.zaltatro.common.permission.source.ContextSource;
import com.zaltatro.common.player.manager.PlayQueue;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.player.manager.NotificationPlayer;
import com.zaltatro.common.player.manager.SongPlayerManager;
import com.zaltatro.common.player.manager.MediaSessionController;
import com.zaltatro.common.player.manager.storage.PlaylistController;
import com.zaltatro.common.player.manager.net.SongUrlRequests;
import com.zaltatro.common.player.manager.c.ActionListener;
import com.zaltatro.common.player.manager.c.PlayEventListener;
import com.zaltatro.common.player.manager.c.PlayerStateListener;
import com.zaltatro.common.player.manager.c.QueueListener;
import com.zaltatro.common.player.manager.c.TrackListener;
import com.zaltatro.common.player.manager.provider.PlayStateNotifier;
import com.zaltatro.common.player.minidesk.MiniDeskPermission;
import com.zaltatro.common.player.minidesk.MiniDesktopLyric;
import com.zaltatro.common.player.minidesk.MiniDesktopLyricManager;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.PopupManager;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.doki.DokiConstants;
import com.dalvotix.client.doki.logic.DokiTaskLogic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.ums.BiDataReportUtil;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.FrescoUtil;
import com.dalvotix.client.util.ToolUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackService extends BasePlaybackService implements Handler.Callback, LockScreenReceiver.ScreenOnAndOffCallback, PlayerStateListener, PlayEventListener<Song>, TrackListener<Song>, QueueListener<Song>, ActionListener {
    /**
     * Set by onBind and cleared by onUnbind; when the delayed stop in stopHandler fires while this
     * is true, nothing happens.
     */
    private boolean isBound = false;

    /**
     * Newest start id recorded by onStartCommand; every stopSelf call here passes it, so stopSelf
     * only succeeds for the most recent start. It is -1 until the first start command arrives.
     */
    private int startId = -1;
    /**
     * Owns the playback notification; item changes, the playing flag, collection toggles and
     * refreshes are all pushed into it from this service.
     */
    private NotificationPlayer playerManager;
    /**
     * Registered in onCreate as the queue's listener, and told by playUrl which song key was
     * unlocked or locked again.
     */
    private PlaylistController playerStateHelper;
    /**
     * Receives screen on and off broadcasts and calls back whenScreenOnToDo and whenScreenOffToDo,
     * which are both empty here.
     */
    private LockScreenReceiver lockScreenReceiver;

    /**
     * Message codes dispatched by handleMessage. PLAYSTATS_PAUSE sends the first listen report and
     * starts the 30 s PLAYSTATS_REPORT cycle, PLAYSTATS_PLAYCOUNT records a whole play,
     * PLAYSTATS_DELAY_PLAY skips to the next queue item, UPLOAD_DOKI_STATS starts a background
     * upload for the song's user and UPLOAD_PLAY_STATE ends a trial play. All values differ from
     * the desk-lyric codes, so one switch serves both handlers.
     */
    private static final int PLAYSTATS_PAUSE = 19;
    private static final int PLAYSTATS_REPORT = 20;
    private static final int PLAYSTATS_PLAYCOUNT = 21;
    private static final int PLAYSTATS_DELAY_PLAY = 22;
    private static final int UPLOAD_DOKI_STATS = 23;
    private static final int UPLOAD_PLAY_STATE = 24;

    /**
     * Desk-lyric codes are sent on mainHandler, so the window is opened or closed on the main
     * thread.
     */
    private static final int HIDE_DESK_LYRIC = 101;
    private static final int SHOW_DESK_LYRIC = 100;
    /**
     * Trial length in ms, 60,000 by default. onCreate replaces it with the configured value, and
     * setTryDuration and seekTo overwrite it later; being static, the value is shared by every
     * instance of the service.
     */
    private static long tryDuration = 1000 * 60;
    /**
     * Result codes that route to the JSON branch of onPlayEvent.
     */
    private static final int PLAYER_IS_VIP = 200049;
    private static final int PLAYER_VIP_LIMIT_DOWNLOAD = 200051;

    /**
     * Runs on the base class's worker looper; all statistics and trial messages are queued here
     * and removed by the track callbacks when the play state changes.
     */
    private ServiceHandler serviceHandler;
    /**
     * Main-thread handler for toasts, the desk-lyric show and hide messages and the delayed hints
     * in controlReceiver; it routes messages into the same handleMessage as serviceHandler.
     */
    private Handler mainHandler;

    /**
     * Media-session side of playback; each track callback forwards the matching event to it.
     */
    private MediaSessionController playerEventHandler;
    /**
     * Player position saved by onTrackError and reset to 0 by prepare, stop and pause. onTrackPlay
     * subtracts it from tryDuration, so a resumed trial ends at the same point: with 60,000 and a
     * saved 25,000 the trial-end message is posted in 35,000 ms.
     */
    private long playedPosition;

    /**
     * Floating lyric window, built in onCreate with this service as all three collaborators and
     * dismissed in onDestroy.
     */
    private MiniDesktopLyric deskLyricWindow;
    /**
     * Lyric timer that reads songs from the shared queue and progress from this service and feeds
     * deskLyricWindow as its lyric listener.
     */
    private MiniDesktopLyricManager deskLyricOverlay;
    /**
     * Time of the last accepted play-control call; 0 means none yet, which turns the throttle off.
     */
    private long lastControlTime = 0;
    /**
     * Minimum gap in ms between accepted control calls, checked by isRequestTooFrequent.
     */
    private int requestIntervalMs = 1000;
    /**
     * lastStartTime, playStartTime and lastProgressTime change meaning with the play state: while
     * playing they hold a start timestamp in ms, after onTrackPause or onTrackError they hold
     * elapsed ms, and onTrackPlay turns playStartTime and lastProgressTime back into timestamps.
     * onTrackStop resets all three to 0.
     */
    private long lastStartTime = 0;
    /**
     * getPlayedTime reads this field in both of its meanings; removeSong and stopAndClear zero it
     * after uploading stats.
     */
    private long playStartTime = 0;
    /**
     * Decides in onTrackPlay how much of the trial length is left before the first listen report
     * is posted again.
     */
    private long lastProgressTime = 0;
    /**
     * Songs staged by setPlaylist; removeAt moves them into the queue and next() discards them.
     */
    private ArrayList<Song> queuedSongs = new ArrayList<>();
    /**
     * Songs staged by enqueueAll; playAt or playSongInQueue insert them after the current item and
     * then empty the list, and clearQueue discards them.
     */
    private ArrayList<Song> songsToEnqueue = new ArrayList<Song>();

    /**
     * Desk-lyric wish set only by the binder's show and hide calls; controlReceiver's lyric
     * actions read it through isDeskLyricVisible before showing or hiding the window.
     */
    private boolean isDeskLyricShown = false;

    /**
     * Returns null; clients get the Stub below from onBind instead.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }
    /**
     * Binder handed to clients by onBind. Each method forwards to the service method of the same
     * name, except that the desk-lyric pair first records the wanted state in isDeskLyricShown and
     * applyTeenagerMode sets the youth flag directly.
     */
    private IPlaybackService.Stub binder = new IPlaybackService.Stub() {
        @Override public int getPlayStatus() throws RemoteException { return PlaybackService.this.getPlayStatus(); }
        @Override public void pause() throws RemoteException { PlaybackService.this.pause(); }


        @Override
        public long getDuration() throws RemoteException {
            return PlaybackService.this.getDuration();
        }

        @Override
        public int getCurrentPosition() throws RemoteException {
            return PlaybackService.this.getCurrentPosition();
        }

        @Override
        public int getPlayedPosition() throws RemoteException {
            return PlaybackService.this.getPlayedPosition();
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return PlaybackService.this.isPlaying();
        }

        @Override
        public boolean isPaused() throws RemoteException {
            return PlaybackService.this.isPaused();
        }

        @Override
        public int getPlayState() throws RemoteException {
            return PlaybackService.this.getPlayState();
        }

        @Override
        public boolean seekWithinDuration(int position) throws RemoteException {
            return PlaybackService.this.seekWithinDuration(position);
        }

        @Override
        public boolean play() throws RemoteException {
            return PlaybackService.this.play();
        }

        @Override
        public boolean playPrevious() throws RemoteException {
            return PlaybackService.this.playPrevious();
        }

        @Override
        public boolean playNext() throws RemoteException {
            return PlaybackService.this.playNext();
        }

        @Override
        public void pausePlayback() throws RemoteException {
            PlaybackService.this.pausePlayback();
        }

        @Override
        public void stopPlayback() throws RemoteException {
            PlaybackService.this.stopPlayback();
        }

        @Override
        public Song getCurrentItem() throws RemoteException {
            return PlaybackService.this.getCurrentItem();
        }

        @Override
        public void addToQueue(Song song) throws RemoteException {
            PlaybackService.this.addToQueue(song);
        }

        @Override
        public boolean removeSong(Song song) throws RemoteException {
            return PlaybackService.this.removeSong(song);
        }

        @Override
        public void stopAndClear() throws RemoteException {
            PlaybackService.this.stopAndClear();
        }

        @Override
        public void clearQueue() throws RemoteException {
            PlaybackService.this.clearQueue();
        }

        @Override
        public void enqueueAll(List<Song> songs) throws RemoteException {
            PlaybackService.this.enqueueAll(songs);
        }

        @Override
        public void playAt(int position) throws RemoteException {
            PlaybackService.this.playAt(position);
        }

        @Override
        public void setNext(Song song) throws RemoteException {
            PlaybackService.this.setNext(song);
        }

        @Override
        public List<Song> getSongList(int offset, int length) throws RemoteException {
            return PlaybackService.this.getSongList(offset, length);
        }

        @Override
        public void next() throws RemoteException {
            PlaybackService.this.next();
        }

        @Override
        public void setPlaylist(List<Song> list) throws RemoteException {
            PlaybackService.this.setPlaylist(list);
        }

        @Override
        public void removeAt(int index) throws RemoteException {
            PlaybackService.this.removeAt(index);
        }

        @Override
        public void enqueue(Song song) throws RemoteException {
            PlaybackService.this.enqueue(song);
        }

        @Override
        public void appendAndPlay(Song song) throws RemoteException {
            PlaybackService.this.appendAndPlay(song);
        }

        @Override
        public void setQueueIndex(int index) throws RemoteException {
            PlaybackService.this.setQueueIndex(index);
        }

        @Override
        public int getQueueIndex() throws RemoteException {
            return PlaybackService.this.getQueueIndex();
        }

        @Override
        public int getQueueSize() throws RemoteException {
            return PlaybackService.this.getQueueSize();
        }

        @Override
        public void playNow(Song song) throws RemoteException {
            PlaybackService.this.playNow(song);
        }

        @Override
        public void stop() throws RemoteException {
            PlaybackService.this.stop();
        }

        @Override
        public Song getCurrentSong() throws RemoteException {
            return PlaybackService.this.getCurrentSong();
        }

        @Override
        public void openSong(Song song, boolean isFromList, boolean isAutoPress) throws RemoteException {
            PlaybackService.this.openSong(song, isFromList, isAutoPress);
        }

        @Override
        public void playList(List<Song> list, int index) throws RemoteException {
            PlaybackService.this.playList(list, index);
        }

        @Override
        public int getPlayMode() throws RemoteException {
            return PlaybackService.this.getPlayMode();
        }

        @Override
        public void setPlayMode(int mode) throws RemoteException {
            PlaybackService.this.setPlayMode(mode);
        }

        @Override
        public void syncCurrentItem(boolean repeat) throws RemoteException {
            PlaybackService.this.syncCurrentItem(repeat);
        }

        @Override
        public void addPlayerListener(PlayStateListener listener) throws RemoteException {
            PlaybackService.this.addPlayerListener(listener);
        }

        @Override
        public void removePlayerListener(PlayStateListener listener) throws RemoteException {
            PlaybackService.this.removePlayerListener(listener);
        }

        @Override
        public void showDeskLyric() throws RemoteException {
            // The flag is stored before the message is posted, so controlReceiver already sees the
            // new state while the window is still being opened.
            PlaybackService.this.isDeskLyricShown = true;
            PlaybackService.this.showDeskLyric();
        }

        @Override
        public void hideDeskLyric() throws RemoteException {
            PlaybackService.this.isDeskLyricShown = false;
            PlaybackService.this.hideDeskLyric();
        }

        @Override
        public void refreshNotification() throws RemoteException {
            PlaybackService.this.refreshNotification();
        }

        @Override
        public void refreshNotificationNow() throws RemoteException {
            PlaybackService.this.refreshNotificationNow();
        }

        @Override
        public void refresh() throws RemoteException {
            PlaybackService.this.refresh();
        }

        @Override
        public void setCurrentSong(Song song) throws RemoteException {
            PlaybackService.this.setCurrentSong(song);
        }

        @Override
        public void setLoggedIn(boolean isLogin) throws RemoteException {
            PlaybackService.this.setLoggedIn(isLogin);
        }

        @Override
        public void applyTeenagerMode() throws RemoteException {
            // Same effect as the service's own applyTeenagerMode: the player's youth mode follows
            // the current teen-mode switch.
            SongPlayerManager.getInstance().setYouthMode(TeenyManager.getInstance().isTeenyOn());
        }

        @Override
        public void saveQueue() throws RemoteException {
            PlaybackService.this.saveQueue();
        }

        @Override
        public void playUrl(String url, boolean unlocked) throws RemoteException {
            KGLog.d("dfdfsfe", "ps3");
            PlaybackService.this.playUrl(url, unlocked);
        }

        @Override
        public void seekTo(long duration) throws RemoteException {
            PlaybackService.this.seekTo(duration);
        }

        @Override
        public void registerCallback(TeenyListener callback) throws RemoteException {
            PlaybackService.this.registerCallback(callback);
        }

        @Override
        public void insertSong(Song data, String playType, int tryPlayDuration) throws RemoteException {
            PlaybackService.this.insertSong(data, playType, tryPlayDuration);
        }

        @Override
        public void setAutoPlay(boolean isAutoPlay) throws RemoteException {
            PlaybackService.this.setAutoPlay(isAutoPlay);
        }
    };

    private BroadcastReceiver mediaButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            } else if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
            } else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {
            } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            }
        }
    };

    /**
     * Handles the notification buttons and headset unplugging registered in onCreate. Each action
     * either calls the same control methods the binder exposes or changes the desktop-lyric
     * settings, then refreshes the notification and broadcasts the change through
     * PlayStateNotifier.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dalvotix.client.click_action")) {
                playNext();
            } else if (action.equals("com.dalvotix.client.click_action_pre")) {
                playPrevious();
            } else if (action.equals("com.dalvotix.client.click_action_collection")) {
                // A user id of 0 or below takes the login path: the panel is collapsed, the app is
                // launched and a hint follows, and the song stays uncollected.
                if (UserApi.getUserId() <= 0) {
                    // 未登录时先收起通知栏，再打开应用
                    collapseStatusBar(PlaybackService.this);
                    // The Intent returned by f.a is started; if that throws, the error is printed
                    // and the delayed hint below still runs.
                    try {
                        Intent intents = f.a(PlaybackService.this.getPackageManager(), "com.dalvotix.client");
                        startActivity(intents);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The hint is posted 500 ms later on mainHandler, after the collapse and
                    // launch requests have been made.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onActionStart("登录后才能收藏哦");
                        }
                    }, 500);
                    return;
                }
                // Only the current item can be collected; with no current item the action does
                // nothing.
                Song currentSong = getCurrentItem();
                if (currentSong != null) {
                    if (currentSong.getStatus() == -2 || currentSong.getStatus() == -3 || currentSong.getStatus() == -4) {
                        //下架歌曲通知灰色，点击按钮无效
                        return;
                    }
                    if (currentSong.isLocal() || currentSong.isKugou() || currentSong.isPostUGC()) {
                        // 本地歌曲、酷狗歌曲、转发动态UGC，3种情况禁止收藏操作
                        return;
                    }

                    int state;
                    // The result of addSongFromMedia picks the toggle direction: true leads to
                    // removeSong and state 2, false to addSong and state 1. The notification is
                    // updated through setCurrentSong before the state is broadcast with the song's
                    // key and id.
                    if (SongCollectionManager.getInstance().addSongFromMedia(currentSong,getApplicationContext())) {
                        SongCollectionManager.getInstance().removeSong(currentSong,getApplicationContext());
                        state = 2;
                    } else {
                        SongCollectionManager.getInstance().addSong(currentSong,getApplicationContext());
                        state = 1;
                    }

                    setCurrentSong(currentSong);
                    PlayStateNotifier.notifyParameterChanged(BaseApplication.getBaseContext(), action, currentSong.getKey(), String.valueOf(currentSong.getId()), String.valueOf(state));
                }
            } else if (action.equals("com.dalvotix.client.click_action_lyric")) {
                // The panel is collapsed before the permission check, so it closes even when the
                // overlay permission is missing.
                collapseStatusBar(PlaybackService.this);
                //判断权限
                if (!MiniDeskPermission.hasOverlayPermission(PlaybackService.this)) {
                    // Without the overlay permission the app is launched and, 500 ms later, a hint
                    // is shown and an overlay permission request is issued with code 2; the lyric
                    // setting stays as it was.
                    try {
                        Intent intents = f.a(PlaybackService.this.getPackageManager(), "com.dalvotix.client");
                        startActivity(intents);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onActionStart("请开启悬浮窗权限");
                            ContextSource permissionSource = new ContextSource(PlaybackService.this);
                            new OverlayPermissionRequest(permissionSource).request(2);
                        }
                    }, 500);
                    return;
                }
                // SettingPrefs.isMiniDesk is flipped on every press. When it was on the window is
                // hidden, when it was off the window is shown, in both cases only if a client last
                // asked for the desk lyric through the binder; the notification is refreshed and
                // the lock action broadcast afterwards.
                boolean isLockState = SettingPrefs.isMiniDesk();
                if (isLockState) {
                    //关闭歌词锁定
                    if (isDeskLyricVisible()) {
                        hideDeskLyric();
                    }
                } else {
                    //开启歌词锁定
                    if (isDeskLyricVisible()) {
                        showDeskLyric();
                    }
                }
                SettingPrefs.setMiniDesk(!isLockState);
                refreshNotification();
                PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.client.click_action_lyric.lock");
            } else if (action.equals("com.dalvotix.client.click_action_lyric.lock")) {
                collapseStatusBar(PlaybackService.this);
                //判断权限
                if (!MiniDeskPermission.hasOverlayPermission(PlaybackService.this)) {
                    try {
                        Intent intents = f.a(PlaybackService.this.getPackageManager(), "com.dalvotix.client");
                        startActivity(intents);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onActionStart("请开启悬浮窗权限");
                            ContextSource permissionSource = new ContextSource(PlaybackService.this);
                            new OverlayPermissionRequest(permissionSource).request(2);
                        }
                    }, 500);
                    return;
                }
                // Three outcomes: mini-desk on and desktop lyric locked clears the lock, shows a
                // hint and shows the window again; mini-desk on and unlocked turns mini-desk off
                // and hides the window; mini-desk off turns it on and shows the window. Showing
                // and hiding again depend on isDeskLyricVisible.
                boolean isLockState = SettingPrefs.isMiniDesk();
                boolean isDeskClick = SettingPrefs.isDesktopLyricLock();
                if (isLockState) {
                    //关闭歌词锁定
                    if (isDeskClick) {
                        SettingPrefs.setDesktopLyricLock(false);
                        onActionEnd(getResources().getString(R.string.app_widget_open_desktop_lyric));
                        collapseStatusBar(PlaybackService.this);
                        if (isDeskLyricVisible()) {
                            showDeskLyric();
                        }
                    } else {
                        SettingPrefs.setMiniDesk(false);
                        if (isDeskLyricVisible()) {
                            hideDeskLyric();
                        }
                    }
                } else {
                    //开启歌词锁定
                    SettingPrefs.setMiniDesk(true);
                    if (isDeskLyricVisible()) {
                        showDeskLyric();
                    }
                }
                refreshNotification();
                PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.client.click_action_lyric.lock");
            } else if (action.equals("com.dalvotix.client.click_action_lock")) {
                collapseStatusBar(PlaybackService.this);
                //判断权限
                if (!MiniDeskPermission.hasOverlayPermission(PlaybackService.this)) {
                    // Unlike the two lyric actions above, a missing permission here only shows the
                    // hint, without launching the app or asking for the permission.
                    onActionStart("请开启悬浮窗权限");
                    return;
                }
                // Clears the desktop-lyric lock, then refreshNotificationNow updates the
                // notification at once instead of going through refreshNotification.
                SettingPrefs.setDesktopLyricLock(false);
                onActionEnd(getResources().getString(R.string.app_widget_open_desktop_lyric));
                refreshNotificationNow();
                if (isDeskLyricVisible()) {
                    showDeskLyric();
                }

                PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.client.click_action_lyric.lock");
            } else if (action.equals("com.dalvotix.client.click_action_pause")) {
                if (getPlayState() == 3) {//缓冲时不处理
                    return;
                }
                // pausePlayback has no throttle, so a pause from the notification always takes
                // effect.
                if (isPlaying()) {
                    pausePlayback();
                    KGLog.d("pause()");
                } else {
                    // play() starts playback and is subject to the 1 s throttle.
                    play();
                    KGLog.d("play()");
                }
            } else if (action.equals("com.dalvotix.client.click_action_close")) {
                collapseStatusBar(PlaybackService.this);
                // Only collapses the panel and broadcasts the close action; playback itself is not
                // touched here.
                PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), action);
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) { //拔出耳机拔出事件
                // Pauses through the manager directly, skipping pausePlayback and the throttle;
                // nothing happens when it is not playing.
                if (SongPlayerManager.getInstance().isPlaying()) {
                    SongPlayerManager.getInstance().pause();
                }
            } else if ("com.dalvotix.client.connectivity".equals(action)) {//此处为自定义的广播
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            }
        }
    };

    /**
     * Builds the collaborators before wiring them: the lyric objects and PlaylistController exist
     * before the queue and overlay listeners are set, and both handlers exist before this service
     * is registered as the manager's listener, so callbacks can schedule messages from the start.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // In debug builds the stored ServerIpArrJson preference is logged.
        if (KGLog.isDebug()) {
            String a = PrefsHelper.getString(this, "ServerIpArrJson", "");
            KGLog.d(TAG, a);
        }
        CrashHandler.getInstance().init(this);

        deskLyricWindow = new MiniDesktopLyric(this, this, this);
        deskLyricOverlay = new MiniDesktopLyricManager();
        playerStateHelper = new PlaylistController(this);

        lockScreenReceiver = new LockScreenReceiver(this, this);
        // Screen on and off broadcasts are only delivered to receivers registered at runtime, as
        // done here.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(lockScreenReceiver, screenFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media mount broadcasts carry a file URI, so the filter needs the file scheme to match
        // them.
        filter.addDataScheme("file");
        registerReceiver(mediaButtonReceiver, filter);

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("com.dalvotix.client.connectivity");
        commandFilter.addAction("com.dalvotix.client.click_action_close");
        commandFilter.addAction("com.dalvotix.client.click_action_pause");
        commandFilter.addAction("com.dalvotix.client.click_action");
        commandFilter.addAction("com.dalvotix.client.click_action_pre");
        commandFilter.addAction("com.dalvotix.client.click_action_lyric");
        commandFilter.addAction("com.dalvotix.client.click_action_collection");
        commandFilter.addAction("com.dalvotix.client.click_action_lock");
        commandFilter.addAction("com.dalvotix.client.click_action_lyric.lock");
        commandFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        commandFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // On API 33 and above the receiver is registered as not exported, so other apps'
        // broadcasts with these action names do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(controlReceiver, commandFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, commandFilter);
        }


        // serviceHandler runs on the base class's worker looper; mainHandler forwards to the same
        // handleMessage, so the desk-lyric cases run on the main thread.
        serviceHandler = new ServiceHandler(getWorkerLooper());
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PlaybackService.this.handleMessage(msg);
            }
        };
        playerManager = new NotificationPlayer(this);
        // The queue reports its changes to PlaylistController, while play state, errors, cache and
        // song events come back to this service.
        SongPlayerManager.getInstance().getQueue().setListener(playerStateHelper);
        SongPlayerManager.getInstance().setPlayStateListener(this);
        SongPlayerManager.getInstance().setErrorListener(this);
        SongPlayerManager.getInstance().setCacheListener(this);
        SongPlayerManager.getInstance().setSongListener(this);
        // Audio focus is requested here and again on every prepare and play callback, and given up
        // on completion.
        requestAudioFocus();
        playerEventHandler = new MediaSessionController(this);

        // The lyric overlay reads songs from the shared queue and progress from this service, and
        // feeds deskLyricWindow.
        deskLyricOverlay.setSongSource(SongPlayerManager.getInstance().getQueue());
        deskLyricOverlay.setLyricListener(deskLyricWindow);
        deskLyricOverlay.setProgressSource(this);

        // The login flag starts false and becomes true only when a login sign is stored;
        // setLoggedIn can change it later.
        MyApplication.getInstance().isLogin = false;
        if (!TextUtils.isEmpty(UserApi.getLoginSign(this))) {
            MyApplication.getInstance().isLogin = true;
        }
        // The configured trial length is read last and replaces the 60 s default.
        tryDuration = ConfigManager.getInstance().getTryDuration();
    }


    /**
     * Cancels the pending one-minute self-stop and marks the service bound before handing out the
     * binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            KGLog.d("PlaybackService", "onBind: " + intent.getAction());
        }
        stopHandler.removeCallbacksAndMessages(null);
        isBound = true;
        return binder;
    }

    /**
     * Stops with the newest start id once the last client unbinds; returning true asks the system
     * to call onRebind for a later bind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        isBound = false;
        stopSelf(startId);
        return true;
    }

    /**
     * Collapses the notification shade by reflection on the statusbar system service: API 16 and
     * below expose collapse, later versions collapsePanels. Any failure, such as a missing method
     * or permission, is printed and ignored, so callers carry on either way.
     */
    public void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method method = null;
            if (Build.VERSION.SDK_INT <= 16) {
                method = statusBarService.getClass().getMethod("collapse");
            } else {
                method = statusBarService.getClass().getMethod("collapsePanels");
            }
            method.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


	/* 以下是业务层方法 */

    /**
     * 刷新通知栏
     **/
    @Override
    public void onItemChanged(Song song) {
        // Redraws the notification for the given song; refresh and removeSong call it when the
        // current item changes.
        if (playerManager != null) {
            playerManager.showNotification(song);
        }
    }

    /**
     * Mirrors the player's playing flag into the notification.
     */
    @Override
    public void setPlaying(boolean isPlaying) {
        if (playerManager != null) {
            playerManager.setPlaying(isPlaying);
        }
    }

    /**
     * 移除通知栏
     **/
    public void cancelNotifications() {
        KGLog.d(NotificationPlayer.TAG, "cancelNotification 5");
        if (playerManager != null) {
            playerManager.cancelNotification();
        }
        // Besides the notification, the lyric window is reset and the overlay's lyric stopped, so
        // no lyric stays on screen once the queue is empty or the service ends.
        if (deskLyricWindow != null) {
            deskLyricWindow.reset();
        }
        if (deskLyricOverlay != null) {
            deskLyricOverlay.stopLyric();
        }
    }

    /**
     * 清除播放器
     **/
    @Override
    public void onReset() {
        if (playerManager != null) {
            playerManager.onReset();
        }
    }

    /**
     * True when the last accepted control was under requestIntervalMs ago. Example:
     * lastControlTime 10,000 and now 10,400 give 400 < 1,000, so the call is filtered; at 11,000
     * the gap is 1,000 and it passes. Math.abs also counts a clock moved back by under a second as
     * too frequent.
     */
    private boolean isRequestTooFrequent() {
        if (lastControlTime == 0) {
            return false;
        }
        return Math.abs(System.currentTimeMillis() - lastControlTime) < requestIntervalMs;
    }

    /**
     * Shows a plain toast on the main thread, so it can be called from the worker handler, a
     * binder thread or a receiver alike.
     */
    @Override
    public void onActionStart(final String hint) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToolUtils.showToast(PlaybackService.this, hint);
            }
        });
    }


    /**
     * Broadcasts the delayed error state 500 ms later from the worker handler.
     */
    private void notifyPlayErrorState() {
        serviceHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayStateNotifier.notifyPlayChanged(PlaybackService.this, "com.dalvotix.android.music.player.delayed.state.error");
            }
        }, 500);
    }

    /**
     * Packs the four values as title|msg|code|albumid, for example A|B|200049|77, and broadcasts
     * them 500 ms later from the worker handler.
     */
    private void notifyForegroundState(final String title, final String msg, final int code, final String albumid) {
        serviceHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayStateNotifier.notifyActionChanged(PlaybackService.this, "com.dalvotix.android.music.player.delayed.state.notify.foreground", String.format("%s|%s|%s|%s", title, msg, code, albumid));
            }
        }, 500);
    }

    /**
     * Chooses between a toast, an automatic skip, an error broadcast and a foreground notice.
     * Codes other than the two constants go through the skip logic and the two listed ones through
     * the JSON branch; every path that does not return early ends in a toast of msg.
     */
    @Override
    public void onPlayEvent(final String msg, Song forPlayOrUnlock, final int code, String reqInfo) {
        PlayQueue<Song> queue = SongPlayerManager.getInstance().getQueue();
        if (code != PLAYER_IS_VIP && code != PLAYER_VIP_LIMIT_DOWNLOAD) {
            // A song flagged isShowNotify only gets the toast, with no skip.
            if (forPlayOrUnlock != null && forPlayOrUnlock.isShowNotify()) {
                onActionStart(msg);
                return;
            } else if (queue != null && queue.getPlayMode() != 2 && queue.getItems2().size() >= 3) {
                // Auto-skip needs a queue whose play mode is not 2 (the mode PLAYSTATS_PLAYCOUNT
                // records as play_cycle) with at least three items, and a next item: currentIndex
                // + 1 <= size - 1. Example: size 5 and index 3 give 4 <= 4, so the hint is shown
                // and the skip fires in 3 s; index 4 gives 5 > 4, so the error state is broadcast
                // and msg is toasted below.
                if (queue.getCurrentIndex() + 1 <= queue.size() - 1) {
                    PlaybackService.this.onActionStart(msg + "，即将播放下一首");
                    // Removing first keeps a single pending skip; play, playPrevious and playNext
                    // remove it too, so a manual control cancels the skip.
                    serviceHandler.removeMessages(PLAYSTATS_DELAY_PLAY);
                    serviceHandler.sendEmptyMessageDelayed(PLAYSTATS_DELAY_PLAY, 3000);
                    return;
                }
                notifyPlayErrorState();
            }
        } else {
            JSONObject jo = null;
            try {
                // reqInfo is read as JSON with msg and albumId; a non-empty albumId sends the
                // foreground notice instead of a toast, while a parse error or a missing albumId
                // falls through to the toast.
                jo = new JSONObject(reqInfo);
                final String info = jo.optString("msg");
                String albumid = jo.optString("albumId", null);
                if (!TextUtils.isEmpty(albumid)) {
                    notifyForegroundState(msg, info, code, albumid);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        onActionStart(msg);
    }

    /**
     * Shows a long custom toast built from kg_desklyr_toast_layout near the top of the screen (y
     * offset 100) on the main thread; the layout's message TextView carries the hint, and
     * ToastUtils.hookToast is applied before showing.
     */
    @Override
    public void onActionEnd(final String hint) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(BaseApplication.getBaseContext());
                ToastUtils.hookToast(toast);
                LayoutInflater inflater = LayoutInflater.from(PlaybackService.this);
                View layout = inflater.inflate(R.layout.kg_desklyr_toast_layout, null);
                TextView text = (TextView) layout.findViewById(R.id.message);
                text.setText(hint);

                toast.setGravity(Gravity.TOP, 0, 100);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        });
    }


    /**
     * Shared dispatch for serviceHandler and mainHandler: statistics and trial cases arrive on the
     * worker looper, desk-lyric cases on the main looper. Both handlers call it directly, so the
     * false return value has no effect there.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UPLOAD_PLAY_STATE:
                // Trial end: playUrl(key, false) locks every queue item with this song's key
                // again, and TryPlayHelper is told the trial is over. A message without a song,
                // such as the empty one onTrackStop sends, does nothing.
                Song next = (Song) msg.obj;
                if (next != null) {
                    KGLog.d("dfdfsfe", "ps1");
                    playUrl(next.getKey(), false);
                    TryPlayHelper.onTryPlayEnd(BaseApplication.getBaseContext(), next);
                }
                break;
            case PLAYSTATS_DELAY_PLAY:
                // Runs 3 s after onPlayEvent's hint: the queue advances one item, then the manager
                // plays whatever index it now holds.
                SongPlayerManager.getInstance().getQueue().moveNext();
                SongPlayerManager.getInstance().playByIndex(SongPlayerManager.getInstance().getQueueIndex(), true);
                break;
            case SHOW_DESK_LYRIC:
                //双击显示悬浮歌词
                DebugLog.print("PlaybackService showDeskLyric2");
                // The window is opened before the overlay's timer starts; the hide case closes the
                // window before stopping the timer.
                if (deskLyricWindow != null) {
                    deskLyricWindow.showDesktopLyric();
                }
                if (deskLyricOverlay != null) {
                    deskLyricOverlay.start();
                }
                break;
            case HIDE_DESK_LYRIC:
                //双击隐藏悬浮歌词
                if (deskLyricWindow != null) {
                    deskLyricWindow.closeDesktopLyric();
                }
                if (deskLyricOverlay != null) {
                    deskLyricOverlay.stop();
                }
                DebugLog.print("PlaybackService hideDeskLyric2");
                break;
            case UPLOAD_DOKI_STATS:
                // A song without user data is looked up again in SongCache by type and id; the
                // upload starts only for a user id above 0, otherwise the miss is just logged.
                Song song = (Song) msg.obj;
                if (song == null) {
                    return false;
                }
                if (song.getUser() == null) {
                    song = SongCache.getSong(this, song.getType(), song.getId() + "");
                }
                if (song != null && song.getUser()!=null && song.getUser().getId() > 0) {
                    BackgroundSerivce.startDokiUploadTask(this, song.getUser().getId(), DokiConstants.UPLOAD_TYPE, "");
                } else {
                    KGLog.d(DokiTaskLogic.TAG, "doki上报 song is null");
                }
                break;
            case PLAYSTATS_PLAYCOUNT:
                // Posted in onTrackPrepared at 90 % of getCurrentPosition() and removed by
                // onTrackLoad; records play_whole, plus play_cycle when the play mode is 2.
                Song data = (Song) msg.obj;
                UflRecorder.addRecord(this, data, "play_whole");
                if (SongPlayerManager.getInstance().getPlayMode() == 2) {
                    UflRecorder.addRecord(this, data, "play_cycle");
                }
                break;
            case PLAYSTATS_PAUSE:
                // Sends a listen report with state -1 and 1 as total time, then starts the
                // PLAYSTATS_REPORT cycle with arg1 0 thirty seconds later. scheduleStatistics
                // posts this message 1 s after prepare, or after the rest of the trial length on
                // resume.
                Song playSong = (Song) msg.obj;
                if (playSong == null) {
                    return false;
                }
                reportSongInfo(String.valueOf(playSong.getId()), playSong.getType(), String.valueOf(playSong.getUserId()), -1, 1L, SongPlayerManager.getInstance().getDuration() / 1000);
                Message playedReportDelayedMsg = serviceHandler.obtainMessage(PLAYSTATS_REPORT, playSong);
                playedReportDelayedMsg.arg1 = 0;
                serviceHandler.sendMessageDelayed(playedReportDelayedMsg, 1000 * 30);
                break;
            case PLAYSTATS_REPORT:
                // Reports times in whole seconds, so 95,400 ms becomes 95. arg1 1 marks the
                // one-shot report from onTrackStop and sends listen state 1; arg1 0 sends state 0
                // and posts itself again every 30 s until onTrackPrepared, onTrackStop,
                // onTrackError or onTrackLoad removes it.
                Song data1 = (Song) msg.obj;
                if (data1 == null) {
                    return false;
                }
                reportSongInfo(String.valueOf(data1.getId()), data1.getType(), String.valueOf(data1.getUserId()), msg.arg1 == 1 ? 1 : 0, SongPlayerManager.getInstance().getCurrentPosition() / 1000, SongPlayerManager.getInstance().getDuration() / 1000);
                if (msg.arg1 == 0) {
                    Message playedReportDelayedMsg1 = serviceHandler.obtainMessage(PLAYSTATS_REPORT, data1);
                    playedReportDelayedMsg1.arg1 = msg.arg1;
                    serviceHandler.sendMessageDelayed(playedReportDelayedMsg1, 1000 * 30);
                }
                break;
            default:
                break;
        }
        return false;
    }


    @Override
    public void whenScreenOnToDo() {
    }

    /**
     * Starts timing for a new song: the timing fields become the current time, old report and
     * trial messages are dropped, and new ones are posted: trial end after tryDuration, first
     * listen report after 1 s, play count at 90 % and user upload at 50 % of getCurrentPosition().
     * Example: 200,000 gives 180,000 ms and 100,000 ms.
     */
    @Override
    public void onTrackPrepared(Song data) {
        playedPosition = 0;
        if (deskLyricOverlay != null) {
            deskLyricOverlay.onPrepared(data);
        }
        if (deskLyricWindow != null) {
            deskLyricWindow.onSongStarted(data);
        }
        //待播放
        playerEventHandler.prepareSong(data);
        serviceHandler.removeMessages(PLAYSTATS_REPORT);
        serviceHandler.removeMessages(UPLOAD_PLAY_STATE);
        lastStartTime = System.currentTimeMillis();
        lastProgressTime = System.currentTimeMillis();
        playStartTime = System.currentTimeMillis();
        // scheduleReportMessage posts only for unlocked songs and reads data.unlock, so data must
        // not be null at this point.
        scheduleReportMessage(tryDuration, data);
        scheduleStatistics(1000, data);
        requestAudioFocus();

        if (data != null) {
            KGLog.d("playtrace", "onPrepared:" + String.format("手动播放：%s , 插队：%s", data.isAutoStart(), data.isInsertPlay()));
        }
        long statSecond = (long) (getCurrentPosition() * 0.9);
        Message message = serviceHandler.obtainMessage();
        message.what = PLAYSTATS_PLAYCOUNT;
        message.obj = data;
        serviceHandler.sendMessageDelayed(message, statSecond);
        serviceHandler.removeMessages(UPLOAD_DOKI_STATS);
        scheduleDokiMessage((long) (getCurrentPosition() * 0.5), data);
    }

    /**
     * Reports the song that just stopped, then resets timing and ends the report cycle with one
     * final report.
     */
    @Override
    public void onTrackStop(Song data) {
        playedPosition = 0;
        // stopAndClear() empties the queue before it stops: no song then, nothing to report
        if (data == null) {
            return;
        }
        if (deskLyricOverlay != null) {
            deskLyricOverlay.onPause(data);
        }
        if (deskLyricWindow != null) {
            deskLyricWindow.onSongStopped(data);
        }
        playerEventHandler.handleSongPause(data);
        long totalTime = getCurrentPosition();
        // A length of 5 or 0 is treated as unknown and replaced by the cached duration from
        // SongCache; onTrackEnd, reportCurrentSong, playPrevious and playNext use the same
        // fallback.
        if (totalTime == 5 || totalTime == 0) {
            totalTime = SongCache.getDuration(BaseApplication.getBaseContext(), data.getId(), data.getType());
        }

        // In youth mode the played time and position are recorded before the general stats are
        // uploaded.
        if (SongPlayerManager.getInstance().isYouthMode() && null != data) {
            TeenyManager.recordSongPlay(String.valueOf(getPlayedTime()), getPlayedPosition(), data.getMusicType());
        }
        // Runs before the timing fields are zeroed below, because getPlayedTime reads
        // playStartTime.
        uploadPlayStats(data, totalTime, String.valueOf(getPlayedTime()), SongPlayerManager.getInstance().getPlayPage(), data.getSearchName(), data.getInputType());

        lastStartTime = 0;
        playStartTime = 0;
        lastProgressTime = 0;
        serviceHandler.removeMessages(PLAYSTATS_REPORT);

        serviceHandler.removeMessages(UPLOAD_DOKI_STATS);

        serviceHandler.sendEmptyMessage(UPLOAD_PLAY_STATE);

        // For non-local songs the final report (arg1 1) is sent at once and does not repeat; if
        // the length is within tryDuration, the trial-end message is also posted with no delay.
        if (data != null && !data.isLocal()) {
            Message playedReportDelayedMsg = serviceHandler.obtainMessage(PLAYSTATS_REPORT, data);
            playedReportDelayedMsg.arg1 = 1;
            serviceHandler.sendMessage(playedReportDelayedMsg);
            if (SongPlayerManager.getInstance().getDuration() <= tryDuration) {
                scheduleReportMessage(0, data);
            }
        }
    }

    /**
     * Lyric and media-session updates are posted to the main thread, then the timing fields turn
     * from timestamps into elapsed ms. Example: started at 1,000,000 and paused at 1,030,000,
     * playStartTime becomes 30,000, which getPlayedTime returns while paused.
     */
    @Override
    public void onTrackPause(final Song data) {
        playedPosition = 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (deskLyricOverlay != null) {
                    deskLyricOverlay.onResume(data);
                }
                if (deskLyricWindow != null) {
                    deskLyricWindow.onSongPaused(data);
                }
                //播放暂停
                playerEventHandler.handleSongResume(data);
            }
        });
        long time = System.currentTimeMillis();

        lastStartTime = time - lastStartTime;
        // At position 0 nothing counts as played, so playStartTime becomes 0 instead of the
        // elapsed time.
        if (getCurrentPosition() == 0) {
            playStartTime = 0;
        } else {
            playStartTime = time - playStartTime;
        }
        lastProgressTime = time - lastProgressTime;

        // Pending first-report, user-upload and trial-end messages are dropped and rescheduled by
        // onTrackPlay from the elapsed times; the 30 s PLAYSTATS_REPORT cycle keeps running while
        // paused.
        serviceHandler.removeMessages(PLAYSTATS_PAUSE);

        serviceHandler.removeMessages(UPLOAD_DOKI_STATS);
        serviceHandler.removeMessages(UPLOAD_PLAY_STATE);
    }


    /**
     * Handled like a pause that keeps the position: playedPosition saves the player position so
     * onTrackPlay can shorten the trial, the timing fields become elapsed ms, and every pending
     * statistics message, the 30 s cycle included, is removed.
     */
    @Override
    public void onTrackError(final Song data) {
        if (deskLyricOverlay != null) {
            deskLyricOverlay.onSeek(data);
        }
        if (deskLyricWindow != null) {
            deskLyricWindow.onSongLoading(data);
        }
        playedPosition = SongPlayerManager.getInstance().getCurrentPosition();
        playerEventHandler.handleSongStop(data);
        long time = System.currentTimeMillis();
        lastStartTime = time - lastStartTime;
        playStartTime = time - playStartTime;
        lastProgressTime = time - lastProgressTime;

        serviceHandler.removeMessages(PLAYSTATS_PAUSE);
        serviceHandler.removeMessages(PLAYSTATS_REPORT);
        serviceHandler.removeMessages(UPLOAD_DOKI_STATS);
        serviceHandler.removeMessages(UPLOAD_PLAY_STATE);
    }

    /**
     * Turns elapsed times back into timestamps and reschedules what onTrackPause or onTrackError
     * removed. Example: playStartTime 30,000 resumed at 1,100,000 becomes 1,070,000, so
     * getPlayedTime at 1,110,000 gives 40,000.
     */
    @Override
    public void onTrackPlay(Song data) {
        if (deskLyricOverlay != null) {
            deskLyricOverlay.onLoad(data);
        }
        if (deskLyricWindow != null) {
            deskLyricWindow.onSongPlaying(data);
        }
        playerEventHandler.handleSongStart(data);

        long time = System.currentTimeMillis();
        long scheduleDokiTime = (long) (getCurrentPosition() * 0.5);
        playStartTime = time - playStartTime;
        lastProgressTime = time - lastProgressTime;
        // If less than tryDuration has passed, the first listen report is posted for the rest:
        // tryDuration 60,000 with 20,000 elapsed posts it in 40,000 ms. lastProgressTime is then
        // set to the current time.
        if (lastProgressTime < tryDuration) {
            scheduleStatistics(tryDuration - lastProgressTime, data);
            lastProgressTime = time;
        }
        // The user upload is posted for what remains of half of getCurrentPosition(), only when
        // lastStartTime is below that half.
        if (lastStartTime < scheduleDokiTime) {
            scheduleDokiMessage(scheduleDokiTime - lastStartTime, data);
        }
        // The trial-end delay is tryDuration minus the position saved by onTrackError, or the full
        // length when none was saved.
        scheduleReportMessage(tryDuration - playedPosition, data);

        // A lastStartTime below 1,000 is set to now; otherwise, for non-local songs, a 30 s report
        // cycle is started only when none is already pending.
        if (lastStartTime < 1000) {
            lastStartTime = time;
        } else if (!serviceHandler.hasMessages(PLAYSTATS_REPORT)) {
            if (data == null || data.isLocal()) {
                return;
            }
            Message playedReportDelayedMsg = serviceHandler.obtainMessage(PLAYSTATS_REPORT, data);
            playedReportDelayedMsg.arg1 = 0;
            serviceHandler.sendMessageDelayed(playedReportDelayedMsg, 1000 * 30);
        } else {
            KGLog.d(TAG, "间隔定时正在进行中");
        }
        requestAudioFocus();
    }

    /**
     * Passes completion to the lyric objects and the media session, then gives up audio focus.
     */
    @Override
    public void onTrackComplete(final Song data) {
        if (deskLyricOverlay != null) {
            deskLyricOverlay.onChange(data);
        }
        if (deskLyricWindow != null) {
            deskLyricWindow.onSongCompleted(data);
        }
        playerEventHandler.handleSongComplete(data);
        abandonAudioFocus();
    }

    /**
     * A new source is loading, so every pending statistics message belongs to the previous song
     * and is removed; a song with isAutoStart set is recorded as play_initiative.
     */
    @Override
    public void onTrackLoad(final Song data) {
        if (deskLyricOverlay != null) {
            deskLyricOverlay.onChange(data);
        }
        if (deskLyricWindow != null) {
            deskLyricWindow.onSongCleared(data);
        }
        if (data != null) {
            playerEventHandler.updateSongMetadata(data);
            serviceHandler.removeMessages(PLAYSTATS_REPORT);
            serviceHandler.removeMessages(PLAYSTATS_PAUSE);
            serviceHandler.removeMessages(PLAYSTATS_PLAYCOUNT);
            serviceHandler.removeMessages(UPLOAD_DOKI_STATS);
            serviceHandler.removeMessages(UPLOAD_PLAY_STATE);
            KGLog.d("playtrace", "loadDataSource:" + String.format("手动播放：%s , 插队：%s", data.isAutoStart(), data.isInsertPlay()));
            if (data.isAutoStart()) {
                UflRecorder.addRecord(this, data, "play_initiative");
            }
        }
    }

    /**
     * Flags a skipped song: when the played position is above 0 and at most 10 % of
     * getCurrentPosition(), cut_song is recorded. Example: total 200,000 and played 15,000 is
     * within 20,000, so it counts; a played position of 0 never does.
     */
    @Override
    public void onTrackStart(final Song data) {
        if (deskLyricOverlay != null) {
            deskLyricOverlay.onPlayStarted(data);
        }

        if (deskLyricWindow != null) {
            deskLyricWindow.onSongIdle(data);
        }
        if (data != null) {
            int totalTime = getCurrentPosition();
            int playTime = getPlayedPosition();

            KGLog.d("playtrace", "autoPrepared:" + String.format("上一首歌曲：%s , 播放时长：%s，总时长:%s", data.getName(), playTime, totalTime));

            if (playTime > 0 && playTime <= (totalTime * 0.1d)) {
                UflRecorder.addRecord(this, data, "cut_song");
            }
        }
    }

    /**
     * Sends a BI play event only when the song has a type, is one of the five accepted kinds, and
     * has a play page, a play type and a non-empty end state. onDestroy passes the exit state for
     * a song still playing or paused.
     */
    @Override
    public void onTrackEnd(final Song data, final String state) {
        if (data != null) {
            KGLog.d("errsss", "TextUtils.isEmpty(data.getType())" + TextUtils.isEmpty(data.getType()));
            KGLog.d("errsss", "data.isKugou()" + data.isKugou());
            KGLog.d("errsss", "data.isPostUGC()" + data.isPostUGC());
            KGLog.d("errsss", "data.getType().equals(Song.SongYC)" + "yc".equals(data.getType()));
            KGLog.d("errsss", "data.getType().equals(Song.SongFC)" + "fc".equals(data.getType()));
            KGLog.d("errsss", "data.getType().equals(Song.SongBZ))" + "bz".equals(data.getType()));
            KGLog.d("errsss", "TextUtils.isEmpty(data.getPlayPage()" + TextUtils.isEmpty(data.getPlayPage()));
            KGLog.d("errsss", "TextUtils.isEmpty(data.getType())" + TextUtils.isEmpty(data.getType()));
            KGLog.d("errsss", "TextUtils.isEmpty(data.getPlayType())" + TextUtils.isEmpty(data.getPlayType()));
            KGLog.d("errsss", "TextUtils.isEmpty(state)" + TextUtils.isEmpty(state));
            if (!TextUtils.isEmpty(data.getType())
                    && (data.isKugou()
                    || data.isPostUGC()
                    || data.getType().equals("yc")
                    || data.getType().equals("fc")
                    || data.getType().equals("bz"))
                    && !TextUtils.isEmpty(data.getPlayPage())
                    && !TextUtils.isEmpty(data.getPlayType())
                    && !TextUtils.isEmpty(state)) {

                long position = getCurrentPosition();
                if (position == 5 || position == 0) {
                    position = SongCache.getDuration(BaseApplication.getBaseContext(), data.getId(), data.getType());
                    //如果没有拿到时长，修改为实际长度
                }
                // The reported duration is the played time capped at the length: played 200,000
                // with a length of 180,000 reports 180,000; a negative length or zero played time
                // leaves it unchanged.
                long duration = getPlayedTime();

                if (position >= 0 && duration > 0 && duration > position) {
                    duration = position;
                }

                // PopupManager accumulates the player position, not the capped duration.
                PopupManager.getInstance().addPlayDuration((long) getPlayedPosition());

                // LinkedHashMap keeps the keys in insertion order in both the debug log and the
                // report.
                Map map = new LinkedHashMap<>();
                map.put("fo", data.getPlayPage());
                map.put("state", state);
                map.put("type", data.getPlayType());
                map.put("mixsongid", data.getId());
                map.put("duration", duration);
                map.put("kw1", data.getName());
                // sty takes the first matching check in the order written, so a song that passes
                // an earlier check is not labelled by its type; the final else only runs for type
                // bz, since the gate admits no other kind.
                String sty = "";// 默认歌曲
                if (data.isKugou()) {
                    sty = "5";
                } else if (data.isPostUGC()) {
                    sty = "4";
                } else if (data.getType().equals("yc")) {
                    sty = "原创";
                } else if (data.getType().equals("fc")) {
                    sty = "翻唱";
                } else {
                    sty = "伴奏";
                }
                map.put("sty", sty);
                if (KGLog.isDebug()) {
                    KGLog.d(TAG, state + "onEnd Song :  " + map.toString());
                }
                BiDataReportUtil.reportActionWithParams("4", "play", map);
            }
        }
    }

    /** 延时上报 **/

    private void scheduleReportMessage(long duration, Song song) {
        // Posts UPLOAD_PLAY_STATE after the given delay only when song.unlock is set; for a locked
        // song the obtained message is never sent and no trial end happens.
        Message uploadPlayStateMsg = serviceHandler.obtainMessage();
        uploadPlayStateMsg.what = UPLOAD_PLAY_STATE;
        uploadPlayStateMsg.obj = song;
        if (!song.unlock) {
            return;
        }
        serviceHandler.sendMessageDelayed(uploadPlayStateMsg, duration);
    }

    /** 预先加载Doki 数据 **/
    private void scheduleDokiMessage(long delay, Song song) {
        // Posts UPLOAD_DOKI_STATS without removing earlier copies; onTrackPrepared, onTrackPause,
        // onTrackError and onTrackLoad clear them where needed.
        Message message = serviceHandler.obtainMessage();
        message.what = UPLOAD_DOKI_STATS;
        message.obj = song;
        serviceHandler.sendMessageDelayed(message, delay);
    }

    /**
     * 间隔定时
     */
    private void scheduleStatistics(long delay, Song song) {
        // Keeps at most one pending PLAYSTATS_PAUSE: the old one is always removed, and a new one
        // is posted only for songs that are neither local, post UGC nor UGC.
        KGLog.d(TAG, "开始统计计时：" + delay);
        serviceHandler.removeMessages(PLAYSTATS_PAUSE);
        if (song != null && !song.isLocal()
                && !song.isPostUGC() && !song.isUGC()) {
            Message message = serviceHandler.obtainMessage(PLAYSTATS_PAUSE, song);
            message.arg1 = 0;
            serviceHandler.sendMessageDelayed(message, delay);
        }
    }

    private void reportCurrentSong() {
        // Uploads stats for the current song only in play states 5 and 6, the two states onDestroy
        // reports as an exit; openSong, playList, next, playAt and playSongInQueue call it before
        // changing the queue so the outgoing song is counted.
        if (SongPlayerManager.getInstance().getPlayState() == 5 || SongPlayerManager.getInstance().getPlayState() == 6) {
            Song current = SongPlayerManager.getInstance().getCurrentItem();
            if (current != null) {
                long totalTime = getCurrentPosition();
                if (totalTime == 5 || totalTime == 0) {
                    totalTime = SongCache.getDuration(BaseApplication.getBaseContext(), current.getId(), current.getType());
                }
                uploadSongStats(current, totalTime, String.valueOf(getPlayedTime()), SongPlayerManager.getInstance().getPlayPage(), current.getSearchName(), current.getInputType());
            }
        }
    }

    /** 暂停的时候，播放时间不再增加 **/
    private long getPlayedTime() {
        // While paused, playStartTime already holds the elapsed ms from onTrackPause and is
        // returned as is; while playing it is a shifted start timestamp, so the elapsed time is
        // now minus it.
        if (isPaused()) {
            return playStartTime;
        }

        return System.currentTimeMillis() - playStartTime;
    }

    private void uploadPlayStats(final Song cur, final long totalTime, final String playedTime, final String page, final String kw1, final String inputType) {
        // Sends one nine-field UMS event with id, type, length, played time, page, search name,
        // input type and source, the last field left null.
        UmsReporter.getInstance().reportEventNineFields(getApplicationContext(),
                String.valueOf(cur.getId()),
                cur.getType(),
                String.valueOf(totalTime),
                playedTime,
                page,
                kw1,
                inputType,
                String.valueOf(cur.getSource()), null);
    }

    /**
     * Youth-mode record first, then two UMS events: the nine-field one through uploadPlayStats and
     * the B variant carrying id, type, length, played time, page and source.
     */
    private void uploadSongStats(Song song, long duration, String playedTime, String pageTag, String kw1, String inputType) {
        if (SongPlayerManager.getInstance().isYouthMode() && null != song) {
            TeenyManager.recordSongPlay(playedTime, getPlayedPosition(), song.getMusicType());
        }
        uploadPlayStats(song, duration, playedTime, pageTag, kw1, inputType);
        UmsReporter.getInstance().reportEventNineFieldsB(
                getApplicationContext(),
                String.valueOf(song.getId()),
                song.getType(),
                String.valueOf(duration),
                playedTime,
                pageTag,
                String.valueOf(song.getSource()), null, null, null);
    }

    /**
     * Reflects only the last binder call to showDeskLyric or hideDeskLyric, not the real window
     * state.
     */
    public boolean isDeskLyricVisible() {
        return isDeskLyricShown;
    }

    /**
     * Writes the static trial length, so later scheduling in every instance uses the new value.
     */
    public void setTryDuration(long tryDuration) {
        PlaybackService.tryDuration = tryDuration;
    }

    @Override
    public void applyTeenagerMode() {
        SongPlayerManager.getInstance().setYouthMode(TeenyManager.getInstance().isTeenyOn());
    }


    /**
     * Handler on the worker looper that passes every message to the service's handleMessage.
     */
    private class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlaybackService.this.handleMessage(msg);
        }
    }

    /**
     * Handler on the thread that creates the service for the delayed self-stop: onStartCommand
     * posts one message a minute ahead, onBind removes it, and if it still fires while a client is
     * bound it does nothing.
     */
    private final Handler stopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isBound) {
                return;
            }
            stopSelf(startId);
        }
    };


    /**
     * Each start records startId and re-arms the one-minute self-stop, removing any earlier one.
     * START_NOT_STICKY keeps the system from recreating the service after it is killed without a
     * new start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            KGLog.d(TAG, "RingtonePlaybackService服务onStartCommand intent=null");
        }
        if (intent != null) {
            KGLog.d("PlaybackService", "onReceive: " + intent.getAction());
        }

        if (playerManager != null) {
            // Below API 21 the intent is handed to playerManager.handleIntent and the result is
            // only logged.
            if (ToolUtils.sdk_code() < Build.VERSION_CODES.LOLLIPOP) {
                boolean mediaButtonEvent = playerManager.handleIntent(intent);
                KGLog.d(TAG, "mediaButtonEvent : " + mediaButtonEvent);
            }
        }
        this.startId = startId;

        stopHandler.removeCallbacksAndMessages(null);

        stopHandler.removeCallbacksAndMessages(null);
        Message message = stopHandler.obtainMessage();
        long time = 1000 * 60 * 1;
        stopHandler.sendMessageDelayed(message, time);

        return START_NOT_STICKY;
    }


    //  报表上传
    private void reportSongInfo(String mixSongId, String type, String kugouId, int listenState, long totalTime, long playTime) {
        // Sends one listen report through SongUrlRequests; every call site here passes times in
        // seconds.
        SongUrlRequests.reportListen(mixSongId, type, kugouId, listenState, totalTime, playTime);
    }

    @Override
    public void whenScreenOffToDo() {

    }

    /**
     * Reports the exit for a playing or paused song, then tears down in order: network calls,
     * receivers, player, pending worker messages, notification and lyrics, the stop timer, the
     * lyric window, the notification player, the media session and the overlay.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        int playMode = SongPlayerManager.getInstance().getPlayState();
        if (playMode == 5 || playMode == 6) {
            Song current = SongPlayerManager.getInstance().getCurrentItem();
            if (current != null) {
                // State 5 is reported as an exit while playing and 6 as an exit while paused.
                onTrackEnd(current, playMode == 5 ? "播放中退出" : "暂停时退出");
            }
        }

        OkHttpClientUtil.getInstall().cancelAll();
        // The three receivers are unregistered in one try block; an exception is printed and
        // teardown continues after it.
        try {
            unregisterReceiver(controlReceiver);
            unregisterReceiver(lockScreenReceiver);
            unregisterReceiver(mediaButtonReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SongPlayerManager.getInstance().release();
        serviceHandler.removeCallbacksAndMessages(null);
        cancelNotifications();
        stopHandler.removeCallbacksAndMessages(null);
        deskLyricWindow.dismiss();
        stopSelf(startId);
        if (playerManager != null) {
            playerManager.onRelease();
        }
        playerEventHandler.release();
        if (deskLyricOverlay != null) {
            deskLyricOverlay.release3();
        }
    }

    //内存紧张时的回调
    @Override
    public void onLowMemory() {
        // Frees the image memory caches when the system is low on memory.
        super.onLowMemory();
        KGLog.d("Memory:", "Service onLowMemory:");
        FrescoUtil.clearAllMemoryCaches(getApplicationContext());


    }

    /**
     * 获取当前进度
     *
     * @return
     */
    @Override
    public long getDuration() {
        // Callers get the manager's seekable length, the same bound seekWithinDuration checks.
        return SongPlayerManager.getInstance().getSeekableLength();
    }

    /**
     * 获取当前索引
     *
     * @return
     */
    @Override
    public int getCurrentPosition() {
        // The manager's getDuration answers the player's current position in ms. Callers here use
        // it as the duration.
        return SongPlayerManager.getInstance().getDuration();
    }

    /**
     * 获取已播放的位置
     *
     * @return
     */
    @Override
    public int getPlayedPosition() {
        // Played position comes from the manager's getCurrentPosition; getCurrentPosition above
        // reads the manager's getDuration instead.
        return SongPlayerManager.getInstance().getCurrentPosition();
    }

    /**
     * 是否在播放音乐
     *
     * @return
     */
    @Override
    public boolean isPlaying() {
        return SongPlayerManager.getInstance().isPlaying();
    }

    /**
     * 是否是暂停状态
     *
     * @return
     */
    @Override
    public boolean isPaused() {
        return SongPlayerManager.getInstance().isPaused();
    }

    /**
     * 获取播放模式
     *
     * @return
     */
    @Override
    public int getPlayState() {
        return SongPlayerManager.getInstance().getPlayState();
    }

    /**
     * Same value as getPlayState; both binder names lead to the manager's play state.
     */
    @Override
    public int getPlayStatus() {
        return SongPlayerManager.getInstance().getPlayState();
    }

    /** Pauses; the media buttons call it while playing. */
    @Override
    public void pause() {
        pausePlayback();
    }

    /**
     * 是否播放指定的歌曲
     *
     * @param postion
     * @return
     */
    @Override
    public boolean seekWithinDuration(int postion) {
        // Seeks only to a position below the seekable length: with 180,000, a request for 120,000
        // seeks and returns true, while 200,000 returns false and leaves playback where it is.
        if (postion < SongPlayerManager.getInstance().getSeekableLength()) {
            SongPlayerManager.getInstance().seekTo(postion);
            return true;
        }
        return false;
    }

    /**
     * 播放按钮
     *
     * @return
     */
    @Override
    public boolean play() {
        // Within 1 s of the last accepted control the call is dropped and false returned;
        // otherwise the phone listener is registered, a pending auto-skip cancelled,
        // lastControlTime stamped and the manager started.
        if (isRequestTooFrequent()) {
            KGLog.e(TAG, "play "
                    + "时间太短，过滤。。");
            return false;
        }
        registerPhoneListener();
        serviceHandler.removeMessages(PLAYSTATS_DELAY_PLAY);
        lastControlTime = System.currentTimeMillis();
        SongPlayerManager.getInstance().play();
        return true;
    }


    /**
     * 上一首
     *
     * @return
     */
    @Override
    public boolean playPrevious() {
        if (isRequestTooFrequent()) {
            KGLog.e(TAG, "prev " + "时间太短，过滤。。");
            return false;
        }
        // Stats for the song being left are uploaded before the manager changes track, while
        // getPlayedTime still refers to that song.
        Song current = SongPlayerManager.getInstance().getCurrentItem();
        if (current != null) {
            long totalTime = getCurrentPosition();
            if (totalTime == 5 || totalTime == 0) {
                totalTime = SongCache.getDuration(BaseApplication.getBaseContext(), current.getId(), current.getType());
            }
            uploadSongStats(current, totalTime, String.valueOf(getPlayedTime()), SongPlayerManager.getInstance().getPlayPage(), current.getSearchName(), current.getInputType());
        }
        serviceHandler.removeMessages(PLAYSTATS_DELAY_PLAY);
        lastControlTime = System.currentTimeMillis();
        SongPlayerManager.getInstance().playPrevious();
        return true;
    }

    /**
     * 下一首
     *
     * @return
     */
    @Override
    public boolean playNext() {
        if (isRequestTooFrequent()) {
            KGLog.e(TAG, "next " + "时间太短，过滤。。");
            return false;
        }
        // Same flow as playPrevious: stats for the outgoing song first, then the pending auto-skip
        // is cancelled and the manager moves on.
        Song current = SongPlayerManager.getInstance().getCurrentItem();
        if (current != null) {
            long totalTime = getCurrentPosition();
            if (totalTime == 5 || totalTime == 0) {
                totalTime = SongCache.getDuration(BaseApplication.getBaseContext(), current.getId(), current.getType());
            }
            uploadSongStats(current, totalTime, String.valueOf(getPlayedTime()), SongPlayerManager.getInstance().getPlayPage(), current.getSearchName(), current.getInputType());
        }
        serviceHandler.removeMessages(PLAYSTATS_DELAY_PLAY);
        lastControlTime = System.currentTimeMillis();
        SongPlayerManager.getInstance().playNext();
        return true;
    }

    /**
     * No throttle and no stats here; the timing fields are updated later by onTrackPause.
     */
    @Override
    public void pausePlayback() {
        SongPlayerManager.getInstance().pause();
    }

    @Override
    public void stopPlayback() {
        SongPlayerManager.getInstance().stop();
    }

    @Override
    public Song getCurrentItem() {
        return SongPlayerManager.getInstance().getCurrentItem();
    }


    //通知栏和播放器手动添加一首歌曲
    @Override
    public void addToQueue(Song song) {
        // Replaces the notification's media with the song and updates the manager's stored info
        // for it; the queue order stays as it is.
        if (playerManager != null) {
            playerManager.replaceMedia(song);
        }
        SongPlayerManager.getInstance().updateSongInfo(song);
    }

    /**
     * Removing the current song first uploads its stats and halts it; the queue then decides the
     * result, and the notification follows the new state.
     */
    @Override
    public boolean removeSong(Song song) {
        boolean shouldStart = false;
        if (song.equals(SongPlayerManager.getInstance().getCurrentItem())) {
            shouldStart = true;
            int mode = getPlayState();
            Song cur = SongPlayerManager.getInstance().getCurrentItem();
            // An active current song (state 3, 5 or 6) has its stats uploaded and playStartTime
            // zeroed before anything is stopped.
            if (cur != null && (mode == 3 || mode == 6 || mode == 5)) {
                if (SongPlayerManager.getInstance().isYouthMode() && null != cur) {
                    TeenyManager.recordSongPlay(String.valueOf(getPlayedTime()), getPlayedPosition(), cur.getMusicType());
                }
                uploadPlayStats(cur, getCurrentPosition(), String.valueOf(getPlayedTime()), SongPlayerManager.getInstance().getPlayPage(), cur.getSearchName(), cur.getInputType());
                playStartTime = 0;
            }
            boolean isBufffering = false;
            // While buffering (state 3) the manager's state is reset and the prepare and buffering
            // are cancelled.
            if (mode == 3) {
                SongPlayerManager.getInstance().resetState();
                SongPlayerManager.getInstance().cancelPrepare();
                SongPlayerManager.getInstance().cancelBuffering();
                isBufffering = true;
                KGLog.d("remoteMedia:" + "缓冲");
            } else {
                KGLog.d("remoteMedia:" + mode);
            }
            // If nothing is buffering, paused or playing afterwards, a cancelled buffer gets play
            // state 0; otherwise playback is stopped.
            if (!SongPlayerManager.getInstance().isBuffering() && !isPaused() && !isPlaying()) {
                if (isBufffering) {
                    SongPlayerManager.getInstance().setPlayState(0);
                }
                KGLog.d(String.format("isBuffering:%s isPauseing:%s isPlaying:%s", SongPlayerManager.getInstance().isBuffering(), isPaused(), isPlaying()));
            } else {
                stopPlayback();
                KGLog.d("remoteMedia:stop");
            }

        }
        // removeItemChecked gives the result; when the removed song was current, the notification
        // is redrawn for the new current item, and an emptied queue loses the notification. The
        // init broadcast is sent whatever the result.
        boolean flag = SongPlayerManager.getInstance().getQueue().removeItemChecked(song);
        if (flag && shouldStart) {
            onItemChanged(SongPlayerManager.getInstance().getCurrentItem());
        }
        if (getQueueSize() <= 0) {
            cancelNotifications();
        }
        PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.init");
        return flag;
    }


    @Override
    public void stopAndClear() {
        // Uploads stats for an active song, then clears the queue before stopping, and finally
        // broadcasts init, removes the notification and lyric and resets the notification player.
        int playMode = getPlayState();
        Song current = SongPlayerManager.getInstance().getCurrentItem();
        if (current != null && (playMode == 3 || playMode == 6 || playMode == 5)) {
            if (SongPlayerManager.getInstance().isYouthMode() && null != current) {
                TeenyManager.recordSongPlay(String.valueOf(getPlayedTime()), getPlayedPosition(), current.getMusicType());
            }
            uploadPlayStats(current, getCurrentPosition(), String.valueOf(getPlayedTime()), SongPlayerManager.getInstance().getPlayPage(), current.getSearchName(), current.getInputType());
            playStartTime = 0;
        }
        SongPlayerManager.getInstance().getQueue().clear();
        SongPlayerManager.getInstance().stop();
        PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.init");
        cancelNotifications();
        onReset();
    }

    @Override
    public void clearQueue() {
        // Clears only the staging list filled by enqueueAll, not the play queue.
        songsToEnqueue.clear();
    }

    /**
     * A null list is ignored; songs accumulate until playAt, playSongInQueue or clearQueue empties
     * the list.
     */
    @Override
    public void enqueueAll(List<Song> songs) {
        if (songs != null) {
            songsToEnqueue.addAll(songs);
        }
    }

    /**
     * Consumes the staging list. A valid index plays that staged song through playSongInQueue; any
     * other index, such as -1, inserts the staged songs after the current item without changing
     * track, unless the queue was empty. Nothing happens when nothing is staged.
     */
    @Override
    public void playAt(int index) {
        if (songsToEnqueue.size() > 0) {
            if (index >= 0 && index < songsToEnqueue.size()) {
                playSongInQueue(index);
            } else {
                boolean startMediaItem = false;
                if (SongPlayerManager.getInstance().getItems().size() <= 0) {//播放列表为空
                    SongPlayerManager.getInstance().getQueue().appendAll(songsToEnqueue);
                    startMediaItem = true;
                } else {
                    // Staged songs equal to the current one are dropped from staging, and every
                    // other staged song is removed from the queue so the insert does not duplicate
                    // it. Example: staged A, B, C with B current keeps B in place, removes A and C
                    // from their old positions and inserts A, C after B.
                    Song currentSong = SongPlayerManager.getInstance().getCurrentItem();
                    List<Song> duplicateList = new ArrayList<>();
                    for (Song s : songsToEnqueue) {
                        if (currentSong != null && currentSong.equals(s)) {
                            duplicateList.add(s);
                        } else {
                            SongPlayerManager.getInstance().getQueue().removeItem(s);//删除重复歌曲
                        }
                    }
                    if (duplicateList.size() > 0) {
                        songsToEnqueue.removeAll(duplicateList);//移除添加重复的歌曲
                    }
                    SongPlayerManager.getInstance().getQueue().insertAll(SongPlayerManager.getInstance().getQueue().getCurrentIndex() + 1, songsToEnqueue);
                }
                onActionStart("已添加到" + BaseApplication.getBaseContext().getResources().getString(R.string.next_play));
                // Only a queue that was empty starts playing, from index 0, after the previous
                // song's stats are flushed.
                if (startMediaItem) {
                    reportCurrentSong();
                    SongPlayerManager.getInstance().getQueue().playAt(0);//设置当前位置为0
                    SongPlayerManager.getInstance().playAt(0, true);
                }
                songsToEnqueue.clear();
                SongPlayerManager.getInstance().syncOnlineQueue();
            }
        }
    }

    /**
     * index must be valid in songsToEnqueue. Into an empty queue the staged songs are appended;
     * otherwise each is removed from the queue and all are inserted after the current item. The
     * index to play is then found by looking up the chosen staged song in the updated queue.
     */
    public void playSongInQueue(int index) {
        if (songsToEnqueue.size() > 0) {
            registerPhoneListener();
            if (SongPlayerManager.getInstance().getQueueSize() <= 0) {
                SongPlayerManager.getInstance().getQueue().appendAll(songsToEnqueue);
                SongPlayerManager.getInstance().getQueue().playAt(index);
                SongPlayerManager.getInstance().playAt(index, true);
            } else {
                for (Song s : songsToEnqueue) {
                    SongPlayerManager.getInstance().getQueue().remove(s);
                }
                SongPlayerManager.getInstance().getQueue().insertAll(SongPlayerManager.getInstance().getQueue().getCurrentIndex() + 1, songsToEnqueue);
            }
            List<Song> currentList = SongPlayerManager.getInstance().getQueue().getItems2();
            int lastIndex = currentList.indexOf(songsToEnqueue.get(index));
            SongPlayerManager.getInstance().getQueue().playAt(lastIndex);
            SongPlayerManager.getInstance().playAt(lastIndex, true);
            reportCurrentSong();
            songsToEnqueue.clear();
            SongPlayerManager.getInstance().syncOnlineQueue();
        }
    }

    @Override
    public void setNext(Song songItem) {
        // The song already playing cannot be set as next; a hint is shown instead.
        if (songItem.equals(SongPlayerManager.getInstance().getCurrentItem())) {
            onActionStart("该歌曲正在播放哦");
            return;
        }
        registerPhoneListener();
        // Into an empty queue the song is appended and played at once, without the added-to-next
        // hint.
        if (SongPlayerManager.getInstance().getQueueSize() <= 0) {
            SongPlayerManager.getInstance().getQueue().append(songItem);
            SongPlayerManager.getInstance().getQueue().playAt(0);//设置当前位置为0
            SongPlayerManager.getInstance().playAt(0, true);
            SongPlayerManager.getInstance().syncOnlineQueue();
            return;
        }
        onActionStart("已添加到" + BaseApplication.getBaseContext().getResources().getString(R.string.next_play));
        int position = SongPlayerManager.getInstance().getItems().indexOf(songItem);
        // An existing copy is removed before insertion so the song appears once, right after the
        // current index, marked as an inserted play.
        if (position >= 0) {
            SongPlayerManager.getInstance().getQueue().removeAt(position);//如果发现了重复一定要先删除原来的，再插入新的
        }
        songItem.setInsertPlay(true);
        SongPlayerManager.getInstance().getQueue().insert(SongPlayerManager.getInstance().getQueueIndex() + 1, songItem);//把歌曲添加到播放列表当前位置的后面
        SongPlayerManager.getInstance().syncOnlineQueue();//更新联网的播放队列
        if (playerManager != null) {
            // Songs the notification player treats as invalid get their media info fetched now.
            if (playerManager.isInvalidSong(songItem)) {
                playerManager.fetchMediaInfo(songItem);
            }
        }
    }


    @Override
    public List<Song> getSongList(int offset, int length) {
        return SongPlayerManager.getInstance().getQueue().getRange(offset, length);
    }


    /**
     * Flushes statistics for the current song, then empties the staging list and tells the queue's
     * listener to clear (the queue itself is replaced by removeAt()).
     */
    @Override
    public void next() {
        reportCurrentSong();
        queuedSongs.clear();
        SongPlayerManager.getInstance().getQueue().clear();
    }

    /**
     * Adds to the staging list, so repeated calls accumulate; next() or removeAt() empties it.
     */
    @Override
    public void setPlaylist(List<Song> list) {
        queuedSongs.addAll(list);
    }

    @Override
    public void removeAt(int index) {
        // The staged songs replace the queue and are synced even when the throttle below drops
        // the play request.
        if (isPlaying() || isPaused()) {
            SongPlayerManager.getInstance().stop();
        }
        SongPlayerManager.getInstance().getQueue().clear2();
        SongPlayerManager.getInstance().getQueue().appendAll(queuedSongs);
        queuedSongs.clear();
        SongPlayerManager.getInstance().syncOnlineQueue();
        if (isRequestTooFrequent()) {
            KGLog.e(TAG, "playQueueOnePart " + "时间太短，过滤。。");
            return;
        }
        lastControlTime = System.currentTimeMillis();
        // index must be valid in the new queue. If it names the current song, a buffering state
        // returns and a playing song keeps playing, so only a stopped or paused one is started
        // from there; any other index starts that song.
        Song song = SongPlayerManager.getInstance().getItems().get(index);
        Song current = SongPlayerManager.getInstance().getCurrentItem();
        if (song != null && current != null && current.equals(song)) {
            if (SongPlayerManager.getInstance().getPlayState() == 3) {
                return;
            }
            if (!isPlaying()) {
                SongPlayerManager.getInstance().getQueue().playAt(index);
                SongPlayerManager.getInstance().playAt(SongPlayerManager.getInstance().getQueueIndex(), true);
            }
        } else {
            SongPlayerManager.getInstance().getQueue().playAt(index);
            SongPlayerManager.getInstance().playAt(SongPlayerManager.getInstance().getQueueIndex(), true);
        }
    }

    /**
     * Plays a song right after the current one. The same song without unlock toggles play and
     * pause, ignored while buffering. Otherwise an active song is paused, an existing copy is
     * jumped to or, when either copy has unlock set, removed so the new one replaces it, and the
     * song is inserted after the current index and played.
     */
    @Override
    public void enqueue(Song song) {
        if (isRequestTooFrequent()) {
            KGLog.e(TAG, "addQueue " + "时间太短，过滤。。");
            return;
        }
        if (song != null) {
            Song current = SongPlayerManager.getInstance().getCurrentItem();
            if (current != null && current.equals(song) && !song.unlock) {
                if (SongPlayerManager.getInstance().getPlayState() == 3) {
                    return;
                }
                if (isPlaying()) {
                    pausePlayback();
                } else {
                    play();
                }
            } else {
                // With unlock set, the current song is not paused before the new one is loaded.
                if ((isPlaying() || isPaused()) && !song.unlock) {
                    pausePlayback();
                }
                int position = SongPlayerManager.getInstance().getItems().indexOf(song);
                if (position >= 0) {//如果找到了相同的歌曲就不会将新的歌曲继续添加进去了
                    Song copy = SongPlayerManager.getInstance().getItems().get(position);
                    if (song.unlock || copy.unlock) {
                        SongPlayerManager.getInstance().getQueue().removeAt(position);
                    } else {
                        SongPlayerManager.getInstance().getQueue().playAt(position);
                        SongPlayerManager.getInstance().playAt(SongPlayerManager.getInstance().getQueueIndex(), false);
                        return;
                    }
                }
                if (SongPlayerManager.getInstance().getItems().size() <= 0) {
                    SongPlayerManager.getInstance().getQueue().append(song);
                    SongPlayerManager.getInstance().syncOnlineQueue();//更新联网的播放队列
                    SongPlayerManager.getInstance().getQueue().playAt(0);//当前位置设置为0
                } else {
                    SongPlayerManager.getInstance().getQueue().insert(SongPlayerManager.getInstance().getQueueIndex() + 1, song);//把歌曲添加到播放列表当前位置的后面
                    SongPlayerManager.getInstance().syncOnlineQueue();//更新联网的播放队列
                    SongPlayerManager.getInstance().getQueue().playAt(SongPlayerManager.getInstance().getQueueIndex() + 1);
                }
                SongPlayerManager.getInstance().playAt(SongPlayerManager.getInstance().getQueueIndex(), false);
            }
            // Only calls that reach this point stamp lastControlTime; the early returns for
            // buffering and for jumping to an existing copy leave it unchanged.
            lastControlTime = System.currentTimeMillis();
        }
    }

    /**
     * Same rules as enqueue, except that the new song is appended to the end of the queue and
     * played from the last index: a queue of 4 items plays it at index 4.
     */
    @Override
    public void appendAndPlay(Song song) {
        if (isRequestTooFrequent()) {
            KGLog.e(TAG, "addQueue " + "时间太短，过滤。。");
            return;
        }
        if (song != null) {
            Song current = SongPlayerManager.getInstance().getCurrentItem();
            if (current != null && current.equals(song) && !song.unlock) {
                if (SongPlayerManager.getInstance().getPlayState() == 3) {
                    return;
                }
                if (isPlaying()) {
                    pausePlayback();
                } else {
                    play();
                }
            } else {
                if ((isPlaying() || isPaused()) && !song.unlock) {
                    pausePlayback();
                }
                int position = SongPlayerManager.getInstance().getItems().indexOf(song);
                if (position >= 0) {//如果找到了相同的歌曲就不会将新的歌曲继续添加进去了
                    Song copy = SongPlayerManager.getInstance().getItems().get(position);
                    if (song.unlock || copy.unlock) {
                        SongPlayerManager.getInstance().getQueue().removeAt(position);
                    } else {
                        SongPlayerManager.getInstance().getQueue().playAt(position);
                        SongPlayerManager.getInstance().playAt(SongPlayerManager.getInstance().getQueueIndex(), false);
                        return;
                    }
                }
                SongPlayerManager.getInstance().getQueue().append(song);//添加到列表末尾
                SongPlayerManager.getInstance().syncOnlineQueue();//更新联网的播放队列
                int lastIndex = SongPlayerManager.getInstance().getQueue().size() - 1;
                SongPlayerManager.getInstance().getQueue().playAt(lastIndex);
                SongPlayerManager.getInstance().playAt(lastIndex, false);
            }
            lastControlTime = System.currentTimeMillis();
        }
    }

    /**
     * Moves the queue's current index without starting playback.
     */
    @Override
    public void setQueueIndex(int position) {
        SongPlayerManager.getInstance().getQueue().playAt(position);
    }

    @Override
    public int getQueueIndex() {
        return SongPlayerManager.getInstance().getQueue().getCurrentIndex();
    }

    @Override
    public int getQueueSize() {
        return SongPlayerManager.getInstance().getQueueSize();
    }

    /**
     * Only when the current song is flagged isShowNotify and equals the requested one does the
     * call toggle: pause if playing, resume if the manager can resume. Otherwise the manager is
     * reset, released if it was playing, paused or buffering, and plays the song.
     */
    @Override
    public void playNow(Song song) {
        registerPhoneListener();
        if (SongPlayerManager.getInstance().getCurrentItem() != null && SongPlayerManager.getInstance().getCurrentItem().isShowNotify()) {
            if (song.equals(SongPlayerManager.getInstance().getCurrentItem())) {
                if (SongPlayerManager.getInstance().isPlaying()) {
                    SongPlayerManager.getInstance().pause();
                    return;
                }
                if (SongPlayerManager.getInstance().canResume()) {
                    SongPlayerManager.getInstance().play();
                    return;
                }
            }
        }
        SongPlayerManager.getInstance().reset();
        if (isPaused() || isPlaying() || getPlayState() == 3) {
            SongPlayerManager.getInstance().release();
        }
        SongPlayerManager.getInstance().playSong(song);
    }

    @Override
    public void stop() {
        // Acts only when the current song is flagged isShowNotify: the current item is cleared
        // quietly, then the manager is stopped and its state reset.
        if (SongPlayerManager.getInstance().getCurrentItem() != null && SongPlayerManager.getInstance().getCurrentItem().isShowNotify()) {
            SongPlayerManager.getInstance().setCurrentItemQuiet((Song) null);
            SongPlayerManager.getInstance().stop();
            SongPlayerManager.getInstance().resetState();
        }
    }

    @Override
    public Song getCurrentSong() {
        return SongPlayerManager.getInstance().getCurrentItem();
    }

    /**
     * isAutoPress on the current song toggles play and pause without the throttle; buffering is
     * ignored and a stopped song falls through. Otherwise the call is throttled and stats for the
     * outgoing song flushed; isFromList replaces the queue with this one song, while false jumps
     * to the song if it is queued. The queue's current index is then played with !isFromList as
     * the second flag.
     */
    @Override
    public void openSong(Song song, boolean isFromList, boolean isAutoPress) {
        registerPhoneListener();
        Song next = getCurrentItem();
        if (isAutoPress && song != null && next != null && next.equals(song)) {
            if (SongPlayerManager.getInstance().getPlayState() == 3) {
                return;
            }
            if (isPlaying()) {
                pausePlayback();
                return;
            } else if (isPaused()) {
                play();
                return;
            }
        }
        if (isRequestTooFrequent()) {
            KGLog.e(TAG, "playMedia " + "时间太短，过滤。。");
            return;
        }
        lastControlTime = System.currentTimeMillis();
        reportCurrentSong();
        if (isFromList) {
            SongPlayerManager.getInstance().getQueue().clear();
            SongPlayerManager.getInstance().getQueue().append(song);
            SongPlayerManager.getInstance().syncOnlineQueue();//更新联网的播放队列
            SongPlayerManager.getInstance().getQueue().playAt(0);//当前位置设置为0
        } else {
            List<Song> list = SongPlayerManager.getInstance().getQueue().getItems2();
            if (list.size() > 0) {
                int index = list.indexOf(song);
                if (index >= 0) {
                    SongPlayerManager.getInstance().getQueue().playAt(index);
                }
            }
        }
        SongPlayerManager.getInstance().playAt(SongPlayerManager.getInstance().getQueueIndex(), !isFromList);
    }

    /**
     * Replaces the whole queue with songs, syncs it and plays from index; no throttle applies
     * here.
     */
    @Override
    public void playList(List<Song> songs, int index) {
        reportCurrentSong();
        SongPlayerManager.getInstance().getQueue().clear();
        SongPlayerManager.getInstance().getQueue().appendAll(songs);
        SongPlayerManager.getInstance().syncOnlineQueue();//更新联网的播放队列
        SongPlayerManager.getInstance().getQueue().playAt(index);//设置当前位置
        SongPlayerManager.getInstance().playAt(SongPlayerManager.getInstance().getQueue().getCurrentIndex(), true);
    }

    @Override
    public int getPlayMode() {
        return SongPlayerManager.getInstance().getPlayMode();
    }

    @Override
    public void setPlayMode(int playMode) {
        SongPlayerManager.getInstance().setPlayMode(playMode);
    }

    /**
     * Re-applies the manager's current item to itself through setCurrentItemQuiet.
     */
    @Override
    public void syncCurrentItem(boolean repeat) {
        SongPlayerManager.getInstance().setCurrentItemQuiet(SongPlayerManager.getInstance().getCurrentItem());
    }

    @Override
    public void addPlayerListener(PlayStateListener listener) {
        SongPlayerManager.getInstance().addListener(listener);
    }

    @Override
    public void removePlayerListener(PlayStateListener listener) {
        SongPlayerManager.getInstance().removeListener(listener);
    }

    /**
     * 启动悬浮
     */
    @Override
    public void showDeskLyric() {

        // Posts SHOW_DESK_LYRIC to mainHandler so the window opens on the main thread whichever
        // thread calls; hideDeskLyric mirrors it with HIDE_DESK_LYRIC.
        DebugLog.print("PlaybackService showDeskLyric");
        mainHandler.sendEmptyMessage(SHOW_DESK_LYRIC);
    }

    /**
     * 关闭悬浮
     */
    @Override
    public void hideDeskLyric() {
        DebugLog.print("PlaybackService hideDeskLyric");
        mainHandler.sendEmptyMessage(HIDE_DESK_LYRIC);
    }

    //刷新通知栏
    @Override
    public void refreshNotification() {

        // With an empty queue the notification is left as it is; refreshNotificationNow differs
        // only in calling the immediate refresh.
        if (getQueueSize() <= 0) {
            return;
        }
        if (playerManager != null) {
            playerManager.refreshNotification();
        }
    }

    @Override
    public void refreshNotificationNow() {

        if (getQueueSize() <= 0) {
            return;
        }
        if (playerManager != null) {
            playerManager.refreshNotificationNow();
        }
    }

    /**
     * Redraws the notification from the queue's current song; nothing happens when there is none.
     */
    @Override
    public void refresh() {
        if (SongPlayerManager.getInstance().getQueue() != null) {
            Song last = SongPlayerManager.getInstance().getQueue().getCurrent();
            if (last != null) {
                onItemChanged(last);
            }
        }
    }


    @Override
    public void setCurrentSong(Song song) {
        // A null song is passed on only while the queue has items; with an empty queue the call is
        // ignored.
        if (song == null && getQueueSize() <= 0) {
            return;
        }
        if (playerManager != null) {
            playerManager.setSong(song);
        }
    }

    /**
     * Stores the login flag on the application object, replacing the value onCreate derived from
     * the login sign.
     */
    @Override
    public void setLoggedIn(boolean isLogin) throws RemoteException {
        MyApplication.getInstance().isLogin = isLogin;
    }

    @Override
    public void saveQueue() throws RemoteException {
        // Asks the manager to persist the current queue.
        SongPlayerManager.getInstance().saveQueue();
    }

    /**
     * Sets the unlock flag for a song key: the change is broadcast as key|flag, stored in
     * PlaylistController, and applied to every queue item whose key equals url, so duplicate items
     * change together. UPLOAD_PLAY_STATE calls it with false to end a trial, and enqueue and
     * appendAndPlay branch on the flag.
     */
    @Override
    public void playUrl(String url, boolean unlocked) {
        KGLog.d("dfdfsfe", "PlaybackService:" + url);
        PlayStateNotifier.notifyActionChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.music.playback.unlock", String.format("%s|%s", url, unlocked));
        playerStateHelper.setUnlock(url, unlocked);
        if (SongPlayerManager.getInstance().getItems().size() > 0) {
            for (int i = 0; i < SongPlayerManager.getInstance().getItems().size(); i++) {
                if (((Song) SongPlayerManager.getInstance().getItems().get(i)).getKey().equals(url)) {
                    ((Song) SongPlayerManager.getInstance().getItems().get(i)).unlock = unlocked;
                }
            }
        }
    }

    /**
     * Stores the value as the static trial length used by later scheduling; the playback position
     * is not changed.
     */
    @Override
    public void seekTo(long duration) {
        PlaybackService.tryDuration = duration;
    }

    /**
     * Hands the callback to the manager as its player callback.
     */
    @Override
    public void registerCallback(TeenyListener callback) throws RemoteException {
        SongPlayerManager.getInstance().setPlayerCallback2(callback);
    }

    /**
     * Passes the song, play type and trial duration to the manager's playSongFromResponse.
     */
    @Override
    public void insertSong(Song data, String playType, int tryPlayDuration) throws RemoteException {
        SongPlayerManager.getInstance().playSongFromResponse(data, playType, tryPlayDuration);
    }

    @Override
    public void setAutoPlay(boolean isAutoPlay) throws RemoteException {
        SongPlayerManager.getInstance().setAutoPlay(isAutoPlay);
    }



}
