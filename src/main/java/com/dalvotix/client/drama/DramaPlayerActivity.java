/*
 * Hosts the drama player screen for whichever song PlayerController reports as current. It builds
 * a set of delegates over a sliding layout and fans player-state callbacks, slide alpha and logic
 * results out to them. On start and on each prepared track, it pushes the current song to every
 * delegate and requests its details. The detail result is cached, checked against the playing
 * song, copied into the delegates, and then starts a lyric task on a thread pool. Lyric callbacks
 * are dropped unless their song is still current. With no current song, a recommend panel inflated
 * from a stub offers one-tap playback.
 */
package com.dalvotix.client.drama;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric2.render.CellRender;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumBrief;
import com.dalvotix.client.album.b.AlbumExtra;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.drama.entity.ValueHolder;
import com.dalvotix.client.drama.lyric.ControllerPanelDelegate;
import com.dalvotix.client.drama.lyric.DanmuDelegate;
import com.dalvotix.client.drama.lyric.DramaLyricPanel;
import com.dalvotix.client.drama.lyric.DramaPanelDelegate;
import com.dalvotix.client.drama.lyric.DramaPlayerController;
import com.dalvotix.client.drama.lyric.DramaUserDelegate;
import com.dalvotix.client.drama.lyric.LyricPagerPage;
import com.dalvotix.client.drama.lyric.LyricViewManager;
import com.dalvotix.client.drama.lyric.RadioSection;
import com.dalvotix.client.drama.lyric.SongPlaybackDelegate;
import com.dalvotix.client.drama.lyric.UnlockPlayerDelegate;
import com.dalvotix.client.drama.widget.SlidingLayout;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.play.comment.SongInfoRequest;
import com.dalvotix.client.play.lockscreen.loader.LyricLoadTask;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DramaPlayerActivity extends SingBaseDelegateActivity<BaseLogic, SongPlaybackDelegate> implements SlidingLayout.OnViewStatusChangedListener, LyricLoadTask.LyricCallback<Song> {
    /**
     * Action codes shared with the delegates through delegates.onResult and onLogicCallback.
     * onLogicCallback also switches on the literals 4, 5 and 7, which carry the same values as
     * MSG_LIST_START, ACTION_CHANGE_ALPHA and ACTION_LIST_DELETE.
     */
    public static final int ACTION_DANMU_CLICK = 1;
    public static final int GET_PLAY_TIME = 2; //获取当前播放时间
    public static final int MSG_IMAGE = 3;
    public static final int MSG_LIST_START = 4;
    public static final int ACTION_CHANGE_ALPHA = 5;
    public static final int ACTION_UI_SETTING = 6;
    public static final int ACTION_LIST_DELETE = 7;  // 在列表里删除一首歌
    public static final int ACTION_DELETE_PLAY = 8;//删除正在播放的歌曲
    public static final int ACTION_SUPPORT = 9;//点击支持
    public static final int ACTION_RECOVERY = 10;
    public static final int ACTION_PLAY_MODE = 11; //播放模式
    public static final int ACTION_TONORMAL = 12; //剧模式转成普通
    public static final int ACTION_TODRAMA = 13; //普通转成剧模式
    public static final int ACTION_UNLOCKPLAYER = 14;//解锁

    public static final int ACTION_SHOW_COMMENT_DIAOLOG = 15;
    public static final int ACTION_UPDATE_SUPPORT = 16;
    public static final int ACTION_SELECT_PAGE = 17;
    public static final int ACTION_SUPPORT_ALPHA = 18;
    public static final int ACTION_LYRIC_SEEK = 19;       //歌词拖动

    private View controllerLayout;

    private SlidingLayout slidingLayout;//主容器
    private View danmuControllerView;  //弹幕输入
    private ViewStub recommendStub;
    private View recommendView;
    private LoadingDialog loadingDialog;
    /**
     * Screen Y of controllerLayout measured by goPhoneLogin. It starts at 0, which lets the first
     * measurement happen.
     */
    private int controllerLayoutTop;
    /**
     * Extra lyric height available while sliding, equal to controllerLayoutTop minus the
     * drama_top_play_heght dimension. While it is 0 or negative, onChangedAlpha leaves lyricLayout
     * untouched.
     */
    private int alphaDelta;
    /**
     * The Lyric manager.
     */
    private LyricViewManager lyricManager;
    private RadioSection recyclerDelegate;
    private DramaPlayerController playerStateDelegate;
    private DanmuDelegate danmuDelegate;

    private View lyricLayout;
    /**
     * Base height of lyricLayout, set through setLrcOriHieght. onChangedAlpha adds a
     * slide-dependent amount on top of it.
     */
    private int lyricOriginalHeight;
    private ControllerPanelDelegate controllerPanelDelegate;
    private DramaLyricPanel lyricPanelDelegate;
    private DramaPanelDelegate supportDelegate;
    private DramaUserDelegate loginDelegate;
    private UnlockPlayerDelegate unlockDelegate;
    /**
     * Runs LyricLoadTask instances. It is created in initClass and shut down with shutdownNow in
     * onDestroy, which interrupts tasks still running.
     */
    private ExecutorService executor;

    private RelativeLayout homeRootLayout;

    /**
     * Y of the last ACTION_DOWN taken while the danmu input was visible. A value of 0 means none
     * was recorded, so a down exactly at y = 0 is also ignored.
     */
    private float touchDownY;
    private LyricPagerPage lyricViewDelegate;

    @Override
    protected BaseLogic creatLogic() {
        // The logic is the SongInfoRequest from loginOneKey. getSongInfo and the recommend button
        // cast logic to that type, so an override must keep returning one.
        return loginOneKey();
    }

    protected SongInfoRequest loginOneKey() {
        return new SongInfoRequest(TAG, this);
    }

    @Override
    protected void initClass() {
        super.initClass();
        executor = Executors.newCachedThreadPool();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_drama_player_parent;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected void findViews() {
        slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
        danmuControllerView = findViewById(R.id.controllerDanmu);
        homeRootLayout = (RelativeLayout) findViewById(R.id.homeRootLayout);
        slidingLayout.setBehindView(homeRootLayout);
        controllerLayout = findViewById(R.id.controllerLayout);
        lyricLayout = findViewById(R.id.lyricLayout);
        recommendStub = (ViewStub) findViewById(R.id.playAll);
    }

    @Override
    protected void initViews() {
        StatusBarHelper.setTranslucentStatusBar(getApplicationContext(), getWindow(), findViewById(R.id.back), findViewById(R.id.sendLayouts));
        // Each delegate is constructed with this activity, bound to its view and registered with
        // addDelegate. Several share homeRootLayout as their root.
        recyclerDelegate = new RadioSection(this);
        recyclerDelegate.attachView(findViewById(R.id.homeRecyclerView));
        addDelegate(recyclerDelegate);

        lyricViewDelegate = new LyricPagerPage(this);
        lyricViewDelegate.attachView(homeRootLayout);
        addDelegate(lyricViewDelegate);

        playerStateDelegate = new DramaPlayerController(this);
        playerStateDelegate.attachView(slidingLayout);
        // The player-state delegate receives the whole delegates collection as its listener, so it
        // can broadcast to its siblings.
        playerStateDelegate.setListener(delegates);
        addDelegate(playerStateDelegate);

        danmuDelegate = new DanmuDelegate(this);
        danmuDelegate.attachView(danmuControllerView);
        addDelegate(danmuDelegate);

        controllerPanelDelegate = new ControllerPanelDelegate(this);
        controllerPanelDelegate.attachView(findViewById(R.id.controllerLayout));
        addDelegate(controllerPanelDelegate);

        lyricPanelDelegate = new DramaLyricPanel(this);
        lyricPanelDelegate.attachView(homeRootLayout);
        addDelegate(lyricPanelDelegate);

        supportDelegate = new DramaPanelDelegate(this);
        supportDelegate.attachView(homeRootLayout);
        addDelegate(supportDelegate);

        loginDelegate = new DramaUserDelegate(this);
        loginDelegate.attachView(homeRootLayout);
        addDelegate(loginDelegate);

        unlockDelegate = new UnlockPlayerDelegate(this);
        unlockDelegate.attachView(homeRootLayout);
        addDelegate(unlockDelegate);

    }

    /**
     * Measures controllerLayout's on-screen top only while controllerLayoutTop is still at or
     * below the target dimension. For example, with a measured top of 900 px and a target of 300
     * px, alphaDelta becomes 600 and later calls skip measuring. If the measured top is at or
     * below the target, alphaDelta stays non-positive and the next call measures again.
     */
    private void goPhoneLogin() {
        int targetTop = getResources().getDimensionPixelSize(R.dimen.drama_top_play_heght);
        if (controllerLayout != null && controllerLayoutTop <= targetTop) {
            int[] location = new int[2];
            controllerLayout.getLocationOnScreen(location);
            controllerLayoutTop = location[1];
            alphaDelta = controllerLayoutTop - targetTop;
            KGLog.d("alpha", "initSize   controllerLayoutTop:" + controllerLayoutTop + "   dYAlpha:" + alphaDelta);
        }
    }

    @Override
    protected void addListeners() {
        slidingLayout.setOnViewStatusChangedListener(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Set by beginAction so that the first detail response afterwards reports one exposure, after
     * which it is cleared.
     */
    private boolean playPending = false;

    @Override
    protected void beginAction() {
        // With a current song, the song is pushed to every delegate, its details are requested and
        // the lyric panel is reset. Without one, the screen drops to non-drama mode, broadcasts
        // ACTION_RECOVERY with a null result and shows the recommend panel.
        playPending = true;
        Song song = PlayerController.fetchCurrentSong();
        if (song != null) {
            updateDelegatesSong(song);
            getSongInfo(song);
            lyricPanelDelegate.resetLyricState();
            supportDelegate.setDramaMode(song.isDrama(), false);
        } else {
            supportDelegate.setDramaMode(false, false);
            delegates.onResult(null, ACTION_RECOVERY);
            showRecommendUI();
        }
    }

    /**
     * A null song is ignored. Songs passing isKugou or isUGC are not requested from the server:
     * the song itself is re-emitted after a delay and fed into the type-4 branch of
     * onLogicCallback. All other songs go through SongInfoRequest.loadSong.
     */
    public void getSongInfo(final Song s) {
        if (s == null) {
            return;
        }
        if (s.isKugou() || s.isUGC()) {
            Observable.just(s).subscribeOn(Schedulers.io())
                    .map(new Func1<Song, Song>() {
                        @Override
                        public Song call(Song song) {
                            try {
                                // The one-second sleep runs on the IO scheduler. An interrupt only
                                // prints its trace, and the song is still emitted.
                                Thread.sleep(1 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return song;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onSongLoaded((Song) o);
                        }

                        public void onSongLoaded(Song song) {
                            LogicResult result = new LogicResult();
                            result.setReturnObject(song);
                            // Wraps the unchanged song as a type-4 result, so caching, the
                            // delegate update and lyric loading follow the same path as a server
                            // response.
                            onLogicCallback(result, 4);
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onSongError((Throwable) o);
                        }

                        public void onSongError(Throwable throwable) {
                            // Errors in the delayed pipeline are only printed, so no details or
                            // lyrics are loaded for that song.
                            throwable.printStackTrace();
                        }
                    });
        } else {
            ((SongInfoRequest) logic).loadSong(s, TAG);
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {
        switch (type) {
            case 4:
            case 7:
                final Song s = (Song) result.getReturnObject();
                final Song currentSong = PlayerController.fetchCurrentSong();
                // Both the response song and a current song are required; when nothing is playing,
                // the response is discarded without caching.
                if (s == null || currentSong == null) return;

                if (playPending) {
                    SongUmsReporter.reportExposure(buildPrePath(), s);
                    playPending = false;
                }

                // The cache is written and the queued song's details refreshed through
                // PlayerController before the key check, so even a response for a song that is no
                // longer playing still refreshes the cached details.
                PlayerController.updateSongInfo(s);
                SongCache.saveSong(s, getApplication());
                if (!s.equalsKey(currentSong)) {
                    KGLog.d(TAG, "当前歌曲为不等于响应歌曲");
                    return;
                }
                // Source, unlock flag and post id are taken from the queued song before the
                // response replaces it in the default playlist and in every delegate.
                s.setSource(currentSong.getSource());
                s.unlock = currentSong.unlock;
                s.setPost_id(currentSong.getPost_id());
                PlaylistDao.updateDefaultSong(getContext(), s);
                if (delegates != null) {
                    for (SongPlaybackDelegate delegate : delegates.getDelegates()) {
                        delegate.setSong(s);
                    }
                }

                // The lyric wait is skipped unless s.intercept() is true. Results come back
                // through the onResultLyric* callbacks, which re-check the song and switch to the
                // UI thread.
                LyricLoadTask loadTask = new LyricLoadTask(s, false, getApplicationContext(), this, TAG);
                if (s.intercept())
                    loadTask.setSkipWait(false);
                else
                    loadTask.setSkipWait(true);
                executor.execute(loadTask);

                if (s.isDrama()) {
                    // The 500 ms delay gives the layout time to settle before goPhoneLogin
                    // measures the controller for the drama slide effect.
                    controllerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goPhoneLogin();
                        }
                    }, 500);
                }
                break;
            case ACTION_UNLOCKPLAYER:
                // loadingDialog is only created by the recommend panel's play button, so this
                // closes that dialog if it is still open.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                }
                break;
            case ACTION_TODRAMA:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                ArrayList<Song> list = (ArrayList<Song>) result.getReturnObject();
                // Delegates are cleared to a null song before the new list is queued. Each song's
                // play page becomes the prefix plus "-一键播放", so a prefix "X" gives "X-一键播放".
                updateDelegatesSong(null);
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setPlayPage(buildPrePath() + "-一键播放");
                    }
                }
                if (list != null && list.size() > 0) {
                    PlayerController.playSongList(list, 0, true);
                }
                // The recommend panel is hidden even when the list is null or empty and nothing
                // was queued.
                goPasswordLogin();
                break;
            case 5:
                // intercept(null) is true only when no song is current.
                if (intercept(null)) {
                    return;
                }
                Song song = PlayerController.fetchCurrentSong();
                SongUmsReporter.reportExposure(buildPrePath(), song);
                if (song != null) {
                    // Return code 200062 removes the current song's cached details. Any other code
                    // first tries the cache: a hit is replayed as a type-4 result and the failure
                    // is not forwarded to the delegates.
                    if (result.getReturnCode() == 200062) {
                        SongCache.deleteSong(this, song.getType(), song.getId());
                    } else {
                        //先取本地缓存的歌曲详情
                        Song cacheSong = SongCache.getSong(this, song.getType(), String.valueOf(song.getId()));
                        if (cacheSong != null) {
                            LogicResult cacheResult = new LogicResult();
                            cacheResult.setReturnObject(cacheSong);
                            onLogicCallback(cacheResult, 4);
                            return;
                        }
                    }
                }
                // Reached on code 200062, on a cache miss, or when the current song is null; every
                // delegate then gets the raw result through onEvent.
                if (delegates != null) {
                    for (SongPlaybackDelegate delegate : delegates.getDelegates()) {
                        delegate.onEvent(result);
                    }
                }
                break;

        }
    }

    @Override
    public void onViewMaximized() {
        if (playerStateDelegate != null) {
            playerStateDelegate.refreshPlayState();
        }
        if (danmuDelegate != null) {
            danmuDelegate.onViewMaximized();
        }
    }

    @Override
    public void onViewMinimized() {
        if (playerStateDelegate != null) {
            playerStateDelegate.onViewMinimized();
        }
        if (danmuDelegate != null) {
            danmuDelegate.onViewMinimized();
        }
    }

    @Override
    public void onChangedAlpha(float alpha) {
        // The danmu input fades twice as fast as the slide and is fully hidden from alpha 0.5
        // upward. For example, alpha 0.25 gives an input alpha of 0.5 and a mask alpha of 0.2 +
        // 0.8 × 0.25 = 0.4.
        float inputAlpha = 1 - alpha * 2;
        if (inputAlpha < 0f) {
            inputAlpha = 0f;
        }
        if (playerStateDelegate != null) {
            playerStateDelegate.onChangedAlpha(alpha);
        }
        if (supportDelegate != null) {
            supportDelegate.setBackgroundAlpha(alpha);
        }
        if (danmuDelegate != null) {
            danmuDelegate.onChangedAlpha(alpha);
        }
        danmuControllerView.setAlpha(inputAlpha);
        View danmuBgMask = findViewById(R.id.danmuBgMask);
        danmuBgMask.setAlpha(0.2f + 0.8f * alpha);
        if (alphaDelta > 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) lyricLayout.getLayoutParams();
            if (layoutParams != null) {
                // The lyric area grows with the slide. With lyricOriginalHeight 400, alphaDelta
                // 600 and alpha 1, the height becomes 400 + 600 × 1 / 2 = 700.
                layoutParams.height = (int) (lyricOriginalHeight + alphaDelta * alpha / 2);
                lyricLayout.setLayoutParams(layoutParams);
            }
        }
    }


    /**
     * Boxes the alpha in a LogicResult and broadcasts it to all delegates as ACTION_CHANGE_ALPHA.
     */
    public void sendAlpha(float alpha) {
        LogicResult result = new LogicResult();
        result.setReturnObject(alpha);
        delegates.onResult(result, ACTION_CHANGE_ALPHA);
    }


    /**
     * 歌词加载成功
     */
    public void onResultLyricSuccess(final Song song, final long timeTotal, final LyricInfo info) {
        // Results for a song that is no longer current, or arriving when nothing plays, are
        // dropped. A null song is passed through whenever a song is current.
        if (intercept(song)) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (controllerPanelDelegate != null) {
                    controllerPanelDelegate.onLyricLoaded(song, timeTotal, info);
                }
                if (lyricPanelDelegate != null) {
                    lyricPanelDelegate.onLyricLoaded(song, timeTotal, info);
                }
                if (lyricViewDelegate != null) {
                    lyricViewDelegate.onLyricLoaded(song, timeTotal, info);
                }
            }
        });
    }

    /**
     * Filters the same way as the success callback before forwarding the error to the three
     * lyric-related delegates on the UI thread.
     */
    public void onResultLyricError(final Song song, final VolleyError volleyError, final int error) {
        if (intercept(song)) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (controllerPanelDelegate != null) {
                    controllerPanelDelegate.onLyricError(song, volleyError, error);
                }
                if (lyricPanelDelegate != null) {
                    lyricPanelDelegate.onLyricError(song, volleyError, error);
                }
                if (lyricViewDelegate != null) {
                    lyricViewDelegate.onLyricError(song, volleyError, error);
                }
            }
        });
    }

    /**
     * Uses the same current-song filter, then reports the missing lyric with its hash to the three
     * lyric delegates on the UI thread.
     */
    public void onResultLyricNotFount(final Song song, final String hash) {
        if (intercept(song)) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (controllerPanelDelegate != null) {
                    controllerPanelDelegate.onLyricNotFound(song, hash);
                }
                if (lyricPanelDelegate != null) {
                    lyricPanelDelegate.onLyricNotFound(song, hash);
                }
                if (lyricViewDelegate != null) {
                    lyricViewDelegate.onLyricNotFound(song, hash);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getLyricManager creates a manager if none exists yet, so clear() never sees null here.
        getLyricManager().clear();
        CellRender.destroy();
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opening the options menu instead shows the player delegate's own menu. Returning false keeps
     * the system menu from opening.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (playerStateDelegate != null) {
            playerStateDelegate.showMoreMenuForCurrent();
        }
        return false;
    }

    @Override
    public void OnPlayStatePrepared() {
        super.OnPlayStatePrepared();
        // A newly prepared track is pushed to every delegate and its details fetched, which leads
        // back into onLogicCallback and lyric loading.
        final Song currentsong = PlayerController.fetchCurrentSong();
        updateDelegatesSong(currentsong);
        getSongInfo(currentsong);

        if (playerStateDelegate != null) {
            playerStateDelegate.onStopped();
        }
        // EventBus subscribers receive ValueHolder(1) on prepared and started, and ValueHolder(0)
        // on end, error, pause and stop.
        EventBus.getDefault().post(new ValueHolder(1));
    }

    @Override
    public void OnPlayStateInit() {
        super.OnPlayStateInit();
        if (playerStateDelegate != null) {
            playerStateDelegate.refreshPlayState();
        }
    }

    @Override
    public void OnPlayStateEnd() {
        super.OnPlayStateEnd();
        if (playerStateDelegate != null) {
            playerStateDelegate.onPreparing();
        }
        EventBus.getDefault().post(new ValueHolder(0));
    }

    @Override
    public void OnPlayStateError() {
        super.OnPlayStateError();
        if (playerStateDelegate != null) {
            playerStateDelegate.onPlayFailed();
        }
        EventBus.getDefault().post(new ValueHolder(0));
    }

    @Override
    public void OnPlayStatePaused() {
        super.OnPlayStatePaused();
        if (playerStateDelegate != null) {
            playerStateDelegate.onPaused();
        }
        EventBus.getDefault().post(new ValueHolder(0));
    }

    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
        if (playerStateDelegate != null) {
            playerStateDelegate.onStarted();
        }
        EventBus.getDefault().post(new ValueHolder(1));
    }

    @Override
    public void OnPlayStateStoped() {
        super.OnPlayStateStoped();
        if (playerStateDelegate != null) {
            playerStateDelegate.onCompleted();
        }
        EventBus.getDefault().post(new ValueHolder(0));
    }

    @Override
    public void OnPlayStateOnBuff() {
        super.OnPlayStateOnBuff();
        if (playerStateDelegate != null) {
            playerStateDelegate.onBuffering();
        }
    }

    @Override
    public void OnPlayOnResume() {
        super.OnPlayOnResume();
        if (playerStateDelegate != null) {
            playerStateDelegate.onResumeHook();
        }
    }

    @Override
    public void OnPlayQueueNotify() {
        super.OnPlayQueueNotify();
        if (playerStateDelegate != null) {
            playerStateDelegate.hidePanel();
        }
    }

    @Override
    public void OnUnlockSong(SongToggle songToggle) {
        super.OnUnlockSong(songToggle);
        if (playerStateDelegate != null) {
            playerStateDelegate.onUnlock(songToggle);
        }
        if (unlockDelegate != null) {
            unlockDelegate.updateUnlock(songToggle);
        }
        if (supportDelegate != null) {
            supportDelegate.updateUnlock(songToggle);
        }
    }

    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        if (loginDelegate != null) {
            loginDelegate.refreshUser();
        }
        if (playerStateDelegate != null) {
            playerStateDelegate.refreshSongState();
        }
    }

    public void setLrcOriHieght(int lrcOriHieght) {
        this.lyricOriginalHeight = lrcOriHieght;
    }

    /**
     * Posted to the UI thread, so callers on any thread may use it. It hides the recommend panel,
     * then sets each delegate's song field directly before calling onSongChanged. A null song is
     * allowed, as the ACTION_TODRAMA branch passes one.
     */
    private void updateDelegatesSong(final Song mCurrentsong) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                goPasswordLogin();
                if (delegates != null) {
                    for (SongPlaybackDelegate delegate : delegates.getDelegates()) {
                        delegate.song = mCurrentsong;
                        delegate.onSongChanged(mCurrentsong);
                    }
                }
            }
        });
    }

    /**
     * A ViewStub can be inflated only once, so the first call inflates it, hides controllerSupport
     * and wires the play button, while later calls just make it visible. The delay is 200 ms when
     * the support delegate's state is 2, otherwise 0.
     */
    public void showRecommendUI() {
        controllerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recommendView == null) {
                    recommendView = recommendStub.inflate();
                    findViewById(R.id.controllerSupport).setVisibility(View.GONE);
                    recommendView.findViewById(R.id.bt_play).setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            // The dialog is not cancelable, so it stays until an
                            // ACTION_UNLOCKPLAYER or ACTION_TODRAMA result cancels it.
                            loadingDialog = new LoadingDialog(DramaPlayerActivity.this);
                            loadingDialog.setCancelable(false);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            loadingDialog.show();
                            ((SongInfoRequest) logic).loadRecommend();
                        }
                    });
                } else {
                    recommendView.setVisibility(View.VISIBLE);
                }
                // Delegates lose their song field here without an onSongChanged call.
                if (delegates != null) {
                    for (SongPlaybackDelegate delegate : delegates.getDelegates()) {
                        delegate.song = null;
                    }
                }
            }
        }, supportDelegate.getState() == 2 ? 200 : 0);
    }

    /**
     * Only hides the recommend panel, if it was ever inflated.
     */
    private void goPasswordLogin() {
        if (recommendView != null) {
            recommendView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when nothing is playing or when the given song's net key differs from the
     * current one. A null song with a song playing returns false, which lets generic results
     * through.
     */
    public boolean intercept(Song song) {
        Song currentSong = PlayerController.fetchCurrentSong();
        if (currentSong == null) return true;
        if (song != null) return !song.getNetKey().equals(currentSong.getNetKey());
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A tap that starts above the visible danmu input closes it and the soft keyboard on
        // release. For example, with the input top at 1200 px, a down at y = 500 dismisses it. The
        // event is always dispatched normally afterwards.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (danmuDelegate.isInputVisible()) {
                    touchDownY = ev.getY();
                } else {
                    touchDownY = 0;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (touchDownY > 0.0f) {
                    int inputTop = danmuDelegate.getInputTop();
                    if (inputTop > 0 && touchDownY < inputTop) {
                        danmuDelegate.dismissInput();
                        hideSoftInput(this);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取歌词管理对象
     *
     * @return 歌词管理对象
     */
    public LyricViewManager getLyricManager() {
        // Created lazily on first use; onDestroy relies on this to get a non-null manager.
        if (lyricManager == null) {
            lyricManager = new LyricViewManager();
        }
        return lyricManager;
    }

    /**
     * Any AlbumBrief event re-fetches the current song's details, but only when logged in, a song
     * is current and logic exists.
     */
    public void onEventMainThread(AlbumBrief albumBrief) {
        Song song = PlayerController.fetchCurrentSong();
        if (MyApplication.getInstance().isLogin && song != null && logic != null) {
            getSongInfo(song);
        }
    }

    public void onEventMainThread(AlbumExtra albumExtra) {
        Song song = PlayerController.fetchCurrentSong();
        if (logic != null && MyApplication.getInstance().isLogin && song != null) {
            // Re-fetches only when the current song's id equals the event's getSongCount() and its
            // type equals getLabel().
            if (song.getId() == albumExtra.getSongCount() && song.getType().equals(albumExtra.getLabel())) {
                getSongInfo(song);
            }
        }
    }
}
