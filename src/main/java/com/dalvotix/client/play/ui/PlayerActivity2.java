/*
 * Hosts the full-screen playback page: a three-page pager (lyrics, danmu/support, recommendations)
 * plus seven panel controllers that share one main-thread Handler and one cached thread pool.
 * Player state callbacks, pager events and Handler messages are fanned out to those panels. The
 * current song is kept in currentSong and pushed to every panel by distributeCurrentSong, which
 * also reads any cached copy and starts a network info request through the SongInfoRequest logic.
 * Responses come back in onLogicCallback, where they are merged, cached and pushed again. A
 * step-by-step guide overlay is driven by LeaderManager and EventBus LeaderEntity events.
 * initClass must run before initViews, because the panels receive the handler and executor created
 * there.
 */
package com.dalvotix.client.play.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.zaltatro.common.report.ReportHelper;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric2.render.CellRender;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.album.b.AlbumBrief;
import com.dalvotix.client.album.b.AlbumExtra;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dj.AddToSongListDialog;
import com.dalvotix.client.dj.DJStatisticsUtils;
import com.dalvotix.client.leaders.LeaderManager;
import com.dalvotix.client.leaders.dialog.LeaderProgressDialog;
import com.dalvotix.client.leaders.entity.LeaderEntity;
import com.dalvotix.client.live.widget.CircleIndicator;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.localmusic.util.Md5Hasher;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newplay.danmu.LyricCommentPanel;
import com.dalvotix.client.newplay.danmu.PlayDanmuLogicView;
import com.dalvotix.client.newplay.danmu.RecommendPanel;
import com.dalvotix.client.newplay.widget.SingleLyricView;
import com.dalvotix.client.play.SongStatsReporter;
import com.dalvotix.client.play.TimingDialog;
import com.dalvotix.client.play.comment.SongInfoRequest;
import com.dalvotix.client.play.lockscreen.LockScreenPagerAdapter;
import com.dalvotix.client.play.model.PlayConstants;
import com.dalvotix.client.play.model.SongTextPair;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.play.ui.controls.BlurPageController;
import com.dalvotix.client.play.ui.controls.PlayBaseLogic;
import com.dalvotix.client.play.ui.controls.PlayControlLogicView;
import com.dalvotix.client.play.ui.controls.PlayerInfoLayer;
import com.dalvotix.client.play.ui.controls.PlayerNetworkTipsDialog;
import com.dalvotix.client.play.ui.controls.SlideLyricLogicView;
import com.dalvotix.client.play.widget.SlideLyricLayout;
import com.dalvotix.client.ringtone.RingtoneDonateController;
import com.dalvotix.client.setting.QualityActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.HackyViewPager;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Any Handler message reaches handleMessage(Message) below, through the Handler built in initClass
 * and also through panels that get this activity as their message callback.
 */
public class PlayerActivity2 extends SingBaseCompatActivityWithLogicView implements Handler.Callback,
        ViewPager.OnPageChangeListener {

    /**
     * Message what codes for the shared Handler. handleMessage routes most of them to one or more
     * panels, and the panels hold the same Handler, so these values must stay distinct from the
     * raw numeric codes used in that switch.
     */
    public static final int MSG_WHAT_PROGRESS = 2;
    public static final int MSG_WHAT_PLAYER = 3;
    public static final int MSG_WHAT_LYRIC_TO_BAR = 4;
    public static final int MSG_WHAT_DELETE_PLAY_LIST = 5;
    public static final int MSG_WHAT_GOTO_STATIC_LYRIC = 6;
    public static final int DELETE_PLAY = 7;
    public static final int GET_PLAY_TIME = 8;
    public static final int MSG_WHAT_ADD_DANMU = 9;
    public static final int MSG_WHAT_SWITCH_DANMU = 10;
    public static final int MSG_WHAT_REMOTE_SONG = 11;
    public static final int MSG_WHAT_CLEAN_LIST = 12;
    public static final int MSG_PLAY = 13;
    public static final int MSG_PAUSE = 14;
    public static final int MSG_GET_LYRIC = 15;

    private HackyViewPager viewPager;
    public CircleIndicator pointWidget;
    private LockScreenPagerAdapter pagerAdapter;

    /**
     * All seven panel controllers, added in initViews in creation order; every play-state callback
     * iterates this list in that order.
     */
    private ArrayList<PlayBaseLogic> panels = new ArrayList<PlayBaseLogic>();
    /**
     * Pager pages by index: 0 is the sliding lyric layout, 1 the danmu layout and 2 the
     * recommendation list. Panels are bound to these indices in initViews, so the order must not
     * change.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private Handler handler;
    private ExecutorService executor;

    private PlayControlLogicView bottomPanel;
    private BlurPageController firstPagePanel;
    private SlideLyricLogicView lyricPanel;
    private LyricCommentPanel swipePanel;
    private PlayDanmuLogicView recommendPanel;
    private RecommendPanel recommendListPanel;
    private PlayerInfoLayer playerPanel;

    /**
     * Set only when onPageScrolled reports a non-zero pixel offset, so onPageSelected reports
     * statistics only after a real swipe and not after the programmatic selection made in
     * setAdapter.
     */
    private boolean hasScrolled;

    private Song currentSong;
    /**
     * Last song whose info response matched the current song; guide step 2 reads its lyric word
     * from here.
     */
    private Song lastSong;
    /**
     * Net key of the song whose info was last received; cleared on request failure and on
     * MSG_WHAT_PLAYER so the song is no longer treated as already fetched.
     */
    private String currentNetKey;

    /**
     * Y of an ACTION_DOWN that began while the comment input was visible, or 0 when that touch is
     * not being tracked.
     */
    private float touchStartY;

    private PlayerNetworkTipsDialog playerMenuDialog;
    private TimingDialog sleepTimerDialog;
    private MessageLoadingDialog guessULikeDialog;

    /**
     * Time at which refreshCurrentSong last pushed the song; OnPlayStatePrepared skips
     * redistribution within 1000 ms of it, and MSG_WHAT_PLAYER resets it to 0.
     */
    private long songStartTime;
    private String fromSource = "";

    private ValueAnimator hintAnimator;
    private LeaderProgressDialog countdownDialog;
    private View mainGuideView;
    private View lyricGuideView;
    private View collectGuideView;
    private RelativeLayout rootLayout;

    @Override
    protected int createContetntView() {
        return R.layout.activity_new_play;
    }

    @Override
    protected boolean setIsFragment() {
        return true;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    /**
     * The rest of the activity casts logic to SongInfoRequest, so this must keep returning that
     * type.
     */
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    /**
     * Builds the info request logic and stamps it with the page path from buildPrePath, which
     * later requests carry as their play page.
     */
    protected SongInfoRequest loginOneKey() {
        SongInfoRequest regLogic = new SongInfoRequest(TAG, this);
        regLogic.setPlayPage(buildPrePath());
        return regLogic;
    }

    /**
     * Reads the optional "from" extra; when it is missing or empty the application-wide flag
     * records that the page was not opened from the main activity.
     */
    @Override
    protected void readIntentData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            fromSource = intent.getExtras().getString("from", "");
        }
        if (TextUtils.isEmpty(fromSource)) {
            MyApplication.getInstance().isPlayActivityFromMainActivity = false;
        }
    }

    @Override
    protected void initClass() {
        UmengEventReporter.reportPlayPageClick();
        pageViews = new ArrayList<View>();
        // Every message posted to this handler is passed straight to the activity's
        // handleMessage(Message), so the panels and the activity share one routing table.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                int id = msg.what;
                PlayerActivity2.this.handleMessage(msg);
            }
        };
        // Cached pool used for cache reads, hashing, UGC requests and cover preloading; shut down
        // in onDestroy, so each submit checks isShutdown first.
        executor = Executors.newCachedThreadPool();
    }

    @Override
    protected void findViews() {
        viewPager = findViewById(R.id.viewPager);
        pointWidget = findViewById(R.id.pointWidget);
        rootLayout = findViewById(R.id.rootLayout);
    }

    @Override
    protected void initViews() {
        pointWidget.setFillColor(getResources().getColor(R.color.transparent_30));
        pointWidget.setStrokeColor(getResources().getColor(R.color.white));
        // On API 19 and above the content is laid out under the status bar, and on 21+ the bar is
        // drawn transparent instead of translucent. In both cases the title is pushed down by the
        // status bar height plus 10 dp so it is not covered.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setFitsSystemWindows(true);
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                findViewById(R.id.sendLayouts).setFitsSystemWindows(true);
                findViewById(R.id.sendLayouts).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            android.widget.RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = ToolUtils.getStatusBarHeight(getApplication()) + ToolUtils.dip2px(this, 10);
            findViewById(R.id.title).setLayoutParams(layoutParams);
        }
        // The first three panels are attached to the root layout rather than to a pager page, so
        // they stay visible on every page and follow paging through onPageScrolled.
        firstPagePanel = new BlurPageController(TAG, this, findViewById(R.id.rootLayout));

        firstPagePanel.setHandler(handler);
        firstPagePanel.setExecutor(executor);
        panels.add(firstPagePanel);
        playerPanel = new PlayerInfoLayer(TAG, this, findViewById(R.id.rootLayout));
        playerPanel.setHandler(handler);
        playerPanel.setExecutor(executor);
        panels.add(playerPanel);

        bottomPanel = new PlayControlLogicView(TAG, this, findViewById(R.id.rootLayout));
        bottomPanel.setPlayCallback(this);
        bottomPanel.setHandler(handler);
        bottomPanel.setMessageCallback(this);
        bottomPanel.setExecutor(executor);
        panels.add(bottomPanel);

        // The lyric layout uses the lyricInspiration view group as its touch area; it becomes
        // pager page 0.
        View lyricView = new SlideLyricLayout(this);
        ((SlideLyricLayout) lyricView).setTouchView((ViewGroup) findViewById(R.id.lyricInspiration));
        pageViews.add(lyricView);
        pageViews.add(View.inflate(this, R.layout.children_play_danmu, null));
        pageViews.add(View.inflate(this, R.layout.children_play_recommend_list, null));

        // The lyric panel also drives the single-line lyric view that lives on page 1, so page 1
        // must be inflated before this call.
        lyricPanel = new SlideLyricLogicView(TAG, this, findViewById(R.id.rootLayout));
        lyricPanel.setPathInfo(this);
        lyricPanel.setHandler(handler);
        lyricPanel.setCallback(this);
        lyricPanel.setSingleLyricView((SingleLyricView) pageViews.get(1).findViewById(R.id.singleLyricView));
        lyricPanel.setExecutor(executor);
        panels.add(lyricPanel);
        recommendPanel = new PlayDanmuLogicView(TAG, this, pageViews.get(1));
        recommendPanel.setExecutor(executor);
        recommendPanel.setHandler(handler);
        panels.add(recommendPanel);
        recommendListPanel = new RecommendPanel(TAG, this, pageViews.get(2));
        recommendListPanel.setListSource(this);
        recommendListPanel.setExecutor(executor);
        recommendListPanel.setHandler(handler);
        panels.add(recommendListPanel);

        // The swipe panel sits on the root layout but binds its controls inside page 1, which ties
        // the comment input to the danmu page.
        swipePanel = new LyricCommentPanel(TAG, this, rootLayout);
        swipePanel.setHandler(handler);
        swipePanel.setExecutor(executor);
        swipePanel.bindControls(pageViews.get(1));
        panels.add(swipePanel);
    }

    /**
     * Shows the next guide step only while the activity is resumed and the pager is on page 0.
     * getNeedShowId returning -1 means the guide has nothing left to show. With isNextStep the
     * step after leadId is shown if one exists; otherwise the step LeaderManager currently wants
     * is shown.
     */
    private void showLeaderGuide(boolean isNextStep, int leadId) {
        if(!resumed){
            return;
        }
        if (viewPager != null && viewPager.getCurrentItem() == 0)  {
            if (LeaderManager.getInstance().getNeedShowId("NAME_PLAYER_61015") == -1) {
                return;
            }
            if (isNextStep ) {
                if (LeaderManager.getInstance().getNeedShowNext("NAME_PLAYER_61015",leadId)!= -1) {
                    int stepId = LeaderManager.getInstance().getNeedShowNext("NAME_PLAYER_61015",leadId);
                    showGuideStep(stepId);
                }
            } else {
                int stepId = LeaderManager.getInstance().getNeedShowId("NAME_PLAYER_61015");
                showGuideStep(stepId);
            }
        }
    }

    /**
     * Step ids 1 to 4 map to overlays; each overlay's dismiss callback ends its step and posts a
     * LeaderEntity whose action tells onEventMainThread how to continue. Any other id shows
     * nothing.
     */
    private void showGuideStep(int stepId) {
        switch (stepId) {
            case 1:
                // A ViewStub can be inflated once only; after that findViewById no longer finds
                // it, so the view inflated the first time is reused.
                ViewStub stubCollect = findViewById(R.id.play_collect_view_stub);
                if (stubCollect != null) {
                    collectGuideView = stubCollect.inflate();
                }
                LeaderManager.getInstance().showLead(collectGuideView, new LeaderManager.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        LeaderManager.getInstance().endShow("NAME_PLAYER_61015", 1);
                        EventBus.getDefault().post(new LeaderEntity("NAME_PLAYER_61015", 1, 1));
                    }
                });
                break;
            case 2:
                // Step 2 needs a lyric word from the last fetched song. Without one it posts
                // action 2, which makes onEventMainThread move straight on to the following step
                // instead of waiting.
                if (lastSong != null && !TextUtils.isEmpty(lastSong.getWord())) {
                    KGLog.d("sssfwww", "有灵感");
                    ViewStub stub = findViewById(R.id.play_look_f_view_stub);
                    if (stub != null) {
                        lyricGuideView = stub.inflate();
                    }
                    LeaderManager.getInstance().showLead(lyricGuideView, new LeaderManager.DismissCallback() {
                        @Override
                        public void onDismiss() {
                            LeaderManager.getInstance().endShow("NAME_PLAYER_61015", 2);
                            EventBus.getDefault().post(new LeaderEntity("NAME_PLAYER_61015", 2, 1));
                        }
                    });
                } else {
                    KGLog.d("sssfwww", "没有灵感");
                    EventBus.getDefault().post(new LeaderEntity("NAME_PLAYER_61015", 2, 2));
                }
                break;
            case 3:
                goPasswordLogin();
                break;
            case 4:
                goPhoneLogin();
                break;
        }
    }


    /**
     * Shows the step 4 overlay, inflating its stub on first use, and on dismiss ends step 4 and
     * posts action 1 for id 4.
     */
    private void goPhoneLogin() {
        ViewStub stub = findViewById(R.id.play_to_main_view_stub);
        if (stub != null) {
            mainGuideView = stub.inflate();
        }
        LeaderManager.getInstance().showLead(mainGuideView, new LeaderManager.DismissCallback() {
            @Override
            public void onDismiss() {
                LeaderManager.getInstance().endShow("NAME_PLAYER_61015", 4);
                EventBus.getDefault().post(new LeaderEntity("NAME_PLAYER_61015", 4, 1));
            }
        });
    }

    /**
     * Step 3: shows a progress dialog while an animator runs 0 to 1 over 1000 ms, reversing and
     * repeating 3 times, so four passes or about 4 seconds in all. Each frame sets the dialog
     * progress to the value and the lyric panel alpha to 1 minus it. Cancelling the dialog stops
     * the animation, restores alpha 1, ends step 3 and posts action 1. The dialog and animator are
     * built once and reused; a later call only restarts an animator that is not running.
     */
    private void goPasswordLogin() {

        if (hintAnimator == null) {
            if (countdownDialog == null) {
                countdownDialog = new LeaderProgressDialog(getContext());
                countdownDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (hintAnimator.isRunning()) {
                            hintAnimator.cancel();
                        }
                        lyricPanel.applyAlpha(1);
                        LeaderManager.getInstance().endShow("NAME_PLAYER_61015", 3);
                        EventBus.getDefault().post(new LeaderEntity("NAME_PLAYER_61015", 3, 1));
                    }
                });
            }
            if (!countdownDialog.isShowing()) {
                countdownDialog.show();
                hintAnimator = ObjectAnimator.ofFloat(0, 1).setDuration(1000);
                hintAnimator.setRepeatMode(ValueAnimator.REVERSE);
                hintAnimator.setRepeatCount(3);
                hintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float val = (float) animation.getAnimatedValue();
                        countdownDialog.setProgress(val);
                        if (lyricPanel != null) {
                            lyricPanel.applyAlpha(1 - val);
                        }
                    }
                });
            }
        }
        if (!hintAnimator.isStarted()) {
            hintAnimator.start();
        }

    }

    /**
     * Continues the guide after a step: action 1 waits 4 seconds before the next step, action 2
     * goes on at once, and action 3 opens step 4 only when its id is 4, LeaderManager also wants
     * step 4 and no lead is currently showing.
     */
    public void onEventMainThread(final LeaderEntity leaderEntity) {
        String name = leaderEntity.getName();
        if (name.equals("NAME_PLAYER_61015")) {
            switch (leaderEntity.getAction()) {
                case 1:
                    if (pointWidget != null) {
                        pointWidget.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showLeaderGuide(true, leaderEntity.getLeadId());
                            }
                        }, 4 * 1000);
                    }
                    break;
                case 2:
                    showLeaderGuide(true, leaderEntity.getLeadId());
                    break;
                case 3:
                    if (leaderEntity.getLeadId() == 4 && LeaderManager.getInstance().getNeedShowId("NAME_PLAYER_61015") == 4 && !LeaderManager.getInstance().isShowing()) {
                        goPhoneLogin();
                        return;
                    }
                    break;
            }
        }
    }

    @Override
    protected void addListeners() {
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Keeps all three pages alive by setting the offscreen limit to the page count.
     * onPageSelected(0) is called by hand so the indicator and panels start in their page-0 state;
     * hasScrolled is still false then, so nothing is reported.
     */
    @Override
    protected void setAdapter() {
        pagerAdapter = new LockScreenPagerAdapter(this);
        pagerAdapter.setViews(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pageViews.size());
        onPageSelected(0);
    }

    /**
     * After 500 ms, the bottom panel shows its play-all prompt only when there is no current song,
     * the playlist is empty and the player state is none of 3, 5 or 6; otherwise it shows the
     * set-ring control for the current song, which may be null.
     */
    @Override
    protected void beginAction() {
        refreshCurrentSong();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int state = PlayerController.getPlayerState();
                final int listCount = PlayerController.getPlaylistCount();
                final Song song = PlayerController.fetchCurrentSong();
                if (song == null && listCount <= 0 && state != 3 && state != 5 && state != 6) {
                    bottomPanel.inflatePlayAll();
                } else {
                    bottomPanel.showSetRing(song);
                }
            }
        }, 500);
    }

    /**
     * The song is read now, but distribution is posted to the handler so it runs on the main
     * thread after the current message. songStartTime is stamped there, which lets
     * OnPlayStatePrepared skip a second distribution that arrives soon after.
     */
    private void refreshCurrentSong() {
        currentSong = PlayerController.fetchCurrentSong();
        handler.post(new Runnable() {
            @Override
            public void run() {
                onCurrentSongChanged(currentSong);
                songStartTime = System.currentTimeMillis();
                distributeCurrentSong();
                bottomPanel.updateFmControls(currentSong);
            }
        });
    }

    /**
     * Pushes currentSong to every panel, applies the unlock state, queues a cache read on the
     * executor and starts a network info request tagged "songInfoTag". When danmu info is not yet
     * loaded and the pager is on page 1, support data is fetched only for songs that are none of
     * local, UGC, post-UGC or the fourth excluded kind; on other pages danmu is just enabled. A
     * null song resets all panels instead.
     */
    private void distributeCurrentSong() {
        if (currentSong != null) {
            if (!recommendPanel.isInfoLoaded()) {
                if (viewPager.getCurrentItem() == 1) {
                    if (!currentSong.isLocal() && !currentSong.isUGC() && !currentSong.isPostUGC() && !currentSong.isKugou()) {
                        recommendPanel.loadSupportCount(currentSong.getId(), currentSong.getType());
                        recommendPanel.loadSupporters(currentSong.getId(), currentSong.getType());
                    }
                } else {
                    recommendPanel.setDanmuEnabled(true);
                }
            }
            KGLog.d("dfdfsfe", "distributeSong");
            playerPanel.setMvTag(currentSong.getKey(), 0);
            bottomPanel.setMvInfo(currentSong.getKey(), 0);
            bottomPanel.updateSongInfo(currentSong);
            lyricPanel.showSong(currentSong);
            recommendPanel.updateForSong(currentSong);
            swipePanel.updateForSong(currentSong);
            playerPanel.bindSong(currentSong);
            applyUnlockState(currentSong);
            if (!executor.isShutdown()) {
                executor.execute(new SongInfoTask(currentSong));
            }
            bottomPanel.onPlayStarted(currentSong);
            fetchSongInfo(currentSong, "songInfoTag");
        } else {
            bottomPanel.resetControls();
            playerPanel.resetViews();
            lyricPanel.resetViews();
            recommendListPanel.showDefaultView();
            recommendPanel.releaseDanmaku();
        }
    }

    /**
     * Handles SongInfoRequest results by code. 1 is album info for the recommendation list; 4 and
     * 7 are song info; 5 is an info failure; 13 is a recommended song list; 14 is its failure.
     */
    @Override
    public void onLogicCallback(LogicResult logicResult, int msg) {
        switch (msg) {
            case 1: {
                AlbumInfo albumInfo = (AlbumInfo) logicResult.getReturnObject();
                if (recommendListPanel != null) {
                    recommendListPanel.onPlayInfoChanged(albumInfo);
                }
                break;
            }
            case 4:
            case 7: {
                Song returnSong = (Song) logicResult.getReturnObject();

                if (currentSong == null) {
                    KGLog.d(TAG, "当前歌曲为空，不作处理");
                    break;
                }
                // A response for a song that is no longer current is still cached, so it is not
                // wasted, but it is not shown.
                if (!currentSong.equalsKey(returnSong)) {
                    KGLog.d(TAG, "当前歌曲为不等于响应歌曲");
                    //保存到缓存
                    if (returnSong != null) {
                        SongCache.saveSong(returnSong, getApplication());
                    }
                    break;
                }

                if (returnSong != null) {
                    // Code 7 is a retry result: it is only broadcast on EventBus and skips the
                    // panel updates below.
                    if (msg == 7) {
                        EventBus.getDefault().post(new SongTextPair(returnSong, "CALLBACK_GET_RETRY_SONGINFO_SUCESS"));
                        break;
                    }
                    if (returnSong.getAlbumId() > 0) {
                        ((SongInfoRequest) logic).loadAlbum(returnSong.getAlbumId());
                    }
                    // Source, unlock flag and post id are copied from the local song, so the
                    // merged object that panels, the player and the cache receive keeps them.
                    returnSong.setSource(currentSong.getSource());
                    returnSong.unlock = currentSong.unlock;
                    returnSong.setPost_id(currentSong.getPost_id());
                    swipePanel.setSong(returnSong);
                    recommendPanel.setSong(returnSong);
                    currentNetKey = returnSong.getNetKey();
                    PlayerController.updateSongInfo(returnSong);
                    bottomPanel.refreshSong(returnSong);
                    // Songs of the four excluded kinds take no follow state from the response; the
                    // follow button is passed true for them.
                    boolean hasLyric = !returnSong.isLocal() && !returnSong.isUGC() && !returnSong.isPostUGC() && !returnSong.isKugou();
                    if (hasLyric) {
                        lyricPanel.updateFollowButton(returnSong, returnSong.getUser().getIsFollow() == 1);
                    } else {
                        lyricPanel.updateFollowButton(returnSong, true);
                    }
                    recommendPanel.setListenCount(returnSong.getPlayCount());
                    bottomPanel.setMvInfo(returnSong.getKey(), returnSong.getVideoId());
                    bottomPanel.updateMvDialog(returnSong.getKey(), returnSong.getAlbumId());
                    playerPanel.setMvTag(returnSong.getKey(), returnSong.getVideoId());
                    // Cache presence is checked before saving below, so the event tag tells
                    // listeners whether this was the first response for the song ("onLogicCallback
                    // 2") or a repeat ("onLogicCallback 3"). An uncached local song also clears
                    // the bottom panel's blur key and is handed to the bottom panel directly.
                    boolean isCache = SongCache.hasSong(getApplication(), returnSong.getId(), String.valueOf(returnSong.getType()));
                    if (!isCache) {
                        if (returnSong.isLocal()) {
                            bottomPanel.setBlurKey(null);
                            bottomPanel.onEventMainThread(new SongTextPair(returnSong, "onLogicCallback 1"));
                        }
                    }
                    if (!isCache) {
                        EventBus.getDefault().post(new SongTextPair(returnSong, "onLogicCallback 2"));
                    } else {
                        EventBus.getDefault().post(new SongTextPair(returnSong, "onLogicCallback 3"));
                    }
                    //保存到缓存
                    SongCache.saveSong(returnSong, getApplication());
                    playerPanel.bindSong(returnSong);
                    bottomPanel.setCommentCount((int) returnSong.getComments());
                    // Covers are preloaded in the background only while the activity is not
                    // resumed.
                    if (!resumed && !executor.isShutdown()) {
                        executor.execute(new CoverPreloadTask(returnSong, false));
                    }
                    lastSong = returnSong;
                    showLeaderGuide(false, 0);
                }
                break;
            }
            case 5:
                // The net key is cleared so the song is not treated as fetched. The network error
                // text is shown only when no cached copy of the song exists to fall back on.
                if (currentSong != null) {
                    currentNetKey = null;
                    if (!SongCache.hasSong(getApplication(), currentSong.getId(), String.valueOf(currentSong.getType()))) {
                        lyricPanel.showNetError(logicResult.getMessage());
                    }
                }
                if (currentSong != null) {
                    swipePanel.setSong(currentSong);
                    recommendPanel.setSong(currentSong);
                    swipePanel.onLogicCallback(logicResult, 5);
                    recommendPanel.onLogicCallback(logicResult, 5);
                }
                break;
            // Result of getGuessULike: closes its loading dialog and hides the play-all prompt.
            // Each song is tagged with the page path plus a one-tap-play suffix before the list is
            // played from index 0; an empty or null list plays nothing.
            case 13: {
                if (guessULikeDialog != null && guessULikeDialog.isShowing()) {
                    guessULikeDialog.cancel();
                }
                bottomPanel.hidePlayAll();
                ArrayList<Song> lists = (ArrayList<Song>) logicResult.getReturnObject();
                setSongsPlayPage(lists);
                if (lists != null && lists.size() > 0) {
                    for (int i = 0; i < lists.size(); i++) {
                        lists.get(i).setPlayPage(buildPrePath() + "-一键播放");
                    }
                }
                if (lists != null && lists.size() > 0) {
                    PlayerController.playSongList(lists, 0, true);
                }
                break;
            }
            case 14:
                if (guessULikeDialog != null && guessULikeDialog.isShowing()) {
                    guessULikeDialog.cancel();
                }
                if (!TextUtils.isEmpty(logicResult.getMessage())) {
                    showToast(logicResult.getMessage());
                }
                break;
        }

    }

    /**
     * Forwards scroll progress to six panels; the recommendation list panel is not among them. Any
     * non-zero pixel offset marks the selection that follows as a user swipe.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffsetPixels > 0) {
            hasScrolled = true;
        }
        KGLog.d(TAG, "position:" + position + "   positionOffset:" + positionOffset + "   positionOffsetPixels:" + positionOffsetPixels);
        firstPagePanel.onPageScrolled(position, positionOffset, positionOffsetPixels);
        lyricPanel.onPageScrolled(position, positionOffset, positionOffsetPixels);
        playerPanel.onPageScrolled(position, positionOffset, positionOffsetPixels);
        recommendPanel.onPageScrolled(position, positionOffset, positionOffsetPixels);
        swipePanel.onPageScrolled(position, positionOffset, positionOffsetPixels);
        bottomPanel.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Statistics are reported only after a real swipe, and landing on page 0 also re-checks the
     * guide. hasScrolled is then cleared for the next selection. The indicator is drawn with the
     * page count, 3, and the bottom panel locks or unlocks its controls by page index.
     */
    @Override
    public void onPageSelected(int position) {
        if (hasScrolled) {
            if (position == 0) {
                PlayPageStatistics.reportMove();
                checkAndShow();
            } else if (position == 1) {
                PlayPageStatistics.reportRecommendClick();
            } else if (position == 2) {
                PlayPageStatistics.reportInspire();
            }
        }
        hasScrolled = false;
        pointWidget.selectCircle(pageViews.size(), position);
        firstPagePanel.onPageSelected(position);
        lyricPanel.onPageSelected(position);
        playerPanel.onPageSelected(position);
        recommendPanel.onPageSelected(position);
        swipePanel.onPageSelected(position);
        bottomPanel.setLockState(position);
    }

    /**
     * The guide is only attempted once a song has been loaded.
     */
    public void checkAndShow() {
        if (currentSong != null) {
            showLeaderGuide(false, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        firstPagePanel.onPageScrollStateChanged(state);
        lyricPanel.onPageScrollStateChanged(state);
        playerPanel.onPageScrollStateChanged(state);
        recommendPanel.onPageScrollStateChanged(state);
        swipePanel.onPageScrollStateChanged(state);
    }

    /**
     * Rechecks the guide 500 ms after resuming; showLeaderGuide itself returns early if the
     * activity is no longer resumed by then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (viewPager != null) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndShow();
                }
            }, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Removes every pending handler message and runnable so none of them touch destroyed panels,
     * stops pager callbacks and interrupts running executor tasks. Outstanding "songInfoTag"
     * requests are cancelled as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CellRender.destroy();
        handler.removeCallbacksAndMessages(null);
        viewPager.removeOnPageChangeListener(this);
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
        PlayerFacade.playNext();
        MyApplication.getRequestQueenManager().cancelAll("songInfoTag");
    }

    /**
     * Warms the disk cache with a 200 x 200 version of the song's cover. It does nothing when
     * there is no song, no cover URL, or the image is already on disk. Otherwise it loads it
     * synchronously through Universal Image Loader with memory caching off and disk caching on, so
     * it must run off the main thread. With cacheOnly the decoded bitmap is recycled right away,
     * because only the disk copy is wanted.
     */
    public static class CoverPreloadTask implements Runnable {
        private Song song;
        private String songUrl;
        private boolean cacheOnly;

        public CoverPreloadTask(Song song, boolean cacheLocalOnly) {
            this.song = song;
            this.cacheOnly = cacheLocalOnly;
        }

        @Override
        public void run() {
            if (song == null) return;
            songUrl = getSongUrl(song);
            if (TextUtils.isEmpty(songUrl)) return;
            songUrl = ToolUtils.getPhoto(songUrl, 200, 200);
            File cachedFile = ImageLoaderManager.getInstance().getImageLoader().getDiskCache().get(songUrl);
            if (cachedFile != null && cachedFile.isFile()) {
                KGLog.d("PlayerActivity", "缓存--硬盘中存在数据");
            } else {
                com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                        .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                        .bitmapConfig(Bitmap.Config.ARGB_8888).resetViewBeforeLoading(false);
                if (cacheOnly) {
                    Bitmap cachedBitmap = ImageLoaderManager.getInstance().getImageLoader().loadImageSync(songUrl, options.build());
                    if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                        cachedBitmap.recycle();
                    }
                } else {
                    ImageLoaderManager.getInstance().getImageLoader().loadImageSync(songUrl, options.build());
                }
            }
        }
    }

    /**
     * Cache lookup run on the executor. The song's id, type, net key and unlock flag are copied in
     * the constructor, so the task compares against the song as it was when queued.
     */
    private class SongInfoTask implements Runnable {

        private int songId;
        private String songType;
        private String netKey;
        private boolean unlocked;

        public SongInfoTask(Song song) {
            this.songId = song.getId();
            this.songType = song.getType();
            this.netKey = song.getNetKey();
            this.unlocked = song.unlock;
        }

        /**
         * Posts the cached song with tag "cacheSong", carrying the unlock flag from when the task
         * was queued, but only if the activity's current song still has the same net key; a song
         * change while the task waited drops the result.
         */
        @Override
        public void run() {
            Song cached = SongCache.getSong(getApplication(), songType, String.valueOf(songId));
            if (cached != null) {
                cached.unlock = unlocked;
                //不是当前播放歌曲，不作处理
                if (currentSong == null) {
                    KGLog.d(TAG, "InfoSong 当前歌曲为空，不作处理");
                    return;
                }
                if (!currentSong.getNetKey().equals(netKey)) {
                    KGLog.d(TAG, "InfoSong 当前歌曲为不等于响应歌曲");
                    return;
                }
                EventBus.getDefault().post(new SongTextPair(cached, "cacheSong"));
            }
        }
    }

    /**
     * Picks a cover URL in order: the first entry of the cached song's poster JSON array when the
     * poster text is longer than 4 characters; then the cached song's user photo; then the passed
     * song's user photo; otherwise "". For a poster of ["a.jpg"] the result is "a.jpg". Once the
     * array parses, its first entry is returned even if it is empty, and the photos are not tried.
     * A parse failure falls through to the photos.
     */
    public static String getSongUrl(Song song) {
        Song cached = SongCache.getSong(MyApplication.getContext(), song.getType(), String.valueOf(song.getId()));
        if (cached != null) {
            if (cached != null && cached.getPoster() != null && cached.getPoster().length() > 4) {
                try {
                    JSONArray array = new JSONArray(cached.getPoster());
                    return array.optString(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (cached.getUser() != null && !TextUtils.isEmpty(cached.getUser().getPhoto())) {
                return cached.getUser().getPhoto();
            }
        }
        if (song.getUser() != null && !TextUtils.isEmpty(song.getUser().getPhoto())) {
            return song.getUser().getPhoto();
        }
        return "";
    }

    /**
     * Notifies every panel, then switches currentSong only if the player's song has a different
     * key. Before switching, pending "songInfoTag" requests for the old song are cancelled.
     */
    @Override
    public void OnPlayStateInit() {
        super.OnPlayStateInit();
        for (PlayBaseLogic item : panels) {
            item.onProgress();
        }
        Song newSong = PlayerController.fetchCurrentSong();
        if (currentSong != null && currentSong.equalsKey(newSong)) {
            KGLog.d(TAG, "同一首歌曲，不获取信息");
            return;
        }
        MyApplication.getRequestQueenManager().cancelAll("songInfoTag");
        currentSong = newSong;
        distributeCurrentSong();
        lyricPanel.setSong(currentSong);
        bottomPanel.setSong(currentSong);
    }

    /**
     * Runs only while resumed. The song is redistributed unless refreshCurrentSong pushed it less
     * than 1000 ms ago: stamped at 10000 and prepared at 10600 skips it, while prepared at 11200
     * or with songStartTime 0 redistributes. With no current song the lyric, recommendation and
     * danmu panels are reset.
     */
    @Override
    public void OnPlayStatePrepared() {
        super.OnPlayStatePrepared();
        if (!resumed) return;
        for (PlayBaseLogic item : panels) {
            item.onLoad();
        }
        currentSong = PlayerController.fetchCurrentSong();
        bottomPanel.showSetRing(currentSong);
        bottomPanel.updateFmControls(currentSong);
        if (currentSong != null && (songStartTime <= 0l || (System.currentTimeMillis() - songStartTime) > 1000)) {
            distributeCurrentSong();
        }
        if (currentSong != null) {
            if (!TextUtils.isEmpty(currentNetKey) && currentNetKey.equals(currentSong.getNetKey())) {
                KGLog.d(TAG, "已经请求过信息");
                return;
            }
        } else {
            lyricPanel.resetViews();
            recommendListPanel.showDefaultView();
            recommendPanel.releaseDanmaku();
        }
    }

    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
        for (PlayBaseLogic item : panels) {
            item.onShow();
        }
    }

    @Override
    public void OnPlayStateOnBuff() {
        super.OnPlayStateOnBuff();
        for (PlayBaseLogic item : panels) {
            item.onComplete();
        }
    }

    @Override
    public void OnPlayStateError() {
        super.OnPlayStateError();
        for (PlayBaseLogic item : panels) {
            item.onSongChanged();
        }
    }

    @Override
    public void OnPlayStateEnd() {
        super.OnPlayStateEnd();
        for (PlayBaseLogic item : panels) {
            item.onHide();
        }
    }

    @Override
    public void OnPlayStatePaused() {
        super.OnPlayStatePaused();
        for (PlayBaseLogic item : panels) {
            item.onRelease();
        }
    }

    @Override
    public void OnPlayStateStoped() {
        super.OnPlayStateStoped();
        for (PlayBaseLogic item : panels) {
            item.onError();
        }
    }

    /**
     * If no song was loaded when the queue changes, and the views exist, the current song is
     * fetched again.
     */
    @Override
    public void OnPlayQueueNotify() {
        super.OnPlayQueueNotify();
        for (PlayBaseLogic item : panels) {
            item.onReset();
        }
        if (currentSong == null && viewPager != null) {
            refreshCurrentSong();
        }
    }

    /**
     * Every panel gets the toggle. When its songId equals the current song's key, the unlock flag
     * is updated and the song is pushed to the panels again, which also re-applies the pager lock
     * state.
     */
    @Override
    public void OnUnlockSong(SongToggle toggle) {
        for (PlayBaseLogic item : panels) {
            item.onPlayInfoChanged(toggle);
        }
        KGLog.d("dfdfsfe", "currentSong.getKey()" + (this.currentSong != null ? this.currentSong.getKey() : null));
        KGLog.d("dfdfsfe", "song.key" + toggle.songId);
        if (this.currentSong != null && this.currentSong.getKey().equals(toggle.songId)) {
            KGLog.d("dfdfsfe", "key匹配");
            this.currentSong.unlock = toggle.enabled;
            bottomPanel.updateSongInfo(this.currentSong);
            lyricPanel.showSong(this.currentSong);
            recommendPanel.updateForSong(this.currentSong);
            swipePanel.updateForSong(this.currentSong);
            playerPanel.bindSong(this.currentSong);
            applyUnlockState(this.currentSong);
        }
    }

    /**
     * The orientation is set to unspecified on every API level except 26 and 27, where it is left
     * as declared.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Replaces the system options menu with the bottom panel's more-menu; returning false keeps
     * the system menu from opening.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (bottomPanel != null) {
            bottomPanel.showMoreMenu();
        }
        return false;
    }

    /**
     * Routes each message by its what code to the panels that need it, or performs the action
     * here. Cases that need a current song return early when there is none. Every path returns
     * false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 589830:
                lyricPanel.handleMessage(msg);
                break;
            case -1879044094:
                bottomPanel.handleMessage(msg);
                break;
            case MSG_WHAT_LYRIC_TO_BAR:
            case DELETE_PLAY:
                bottomPanel.handleMessage(msg);
                recommendPanel.handleMessage(msg);
                break;
            case MSG_WHAT_PROGRESS:
                lyricPanel.handleMessage(msg);
                bottomPanel.handleMessage(msg);
                break;
            // Resetting songStartTime and currentNetKey makes the next prepared callback
            // redistribute the song and treat it as not yet fetched.
            case MSG_WHAT_PLAYER:
                songStartTime = 0;
                currentNetKey = null;
                lyricPanel.handleMessage(msg);
                break;
            // The danmu text is sent only if the logged-in user's record is found in the local
            // user cache; otherwise the message is dropped.
            case MSG_WHAT_ADD_DANMU:
                String text = (String) msg.obj;
                if (!TextUtils.isEmpty(text)) {
                    UserCache userCache = new UserCache(this, "client_user_cache8");
                    User user = userCache.getUser(UserApi.getUserId() + "");
                    if (user != null) {
                        recommendPanel.sendDanmu(text, user, null);
                    }
                }
                break;
            case MSG_WHAT_SWITCH_DANMU:
                swipePanel.handleMessage(msg);
                recommendPanel.handleMessage(msg);
                break;
            // Ignored for the four excluded song kinds. arg1 1 is a support click, which is also
            // reported; any other arg1 toggles the comment input, but only while page 1 is
            // showing.
            case 1003:
                if (currentSong != null && recommendPanel != null && swipePanel != null) {
                    if (currentSong.isLocal() || currentSong.isUGC() || currentSong.isPostUGC() || currentSong.isKugou()) {
                        return false;
                    }
                    if (msg.arg1 == 1) {
                        recommendPanel.onSupportClick();
                        SongStatsReporter.reportSongClick(currentSong);
                    } else {
                        if (viewPager.getCurrentItem() == 1) {
                            swipePanel.toggleInput();
                        }
                    }
                }
                break;
            case MSG_WHAT_CLEAN_LIST:
                lyricPanel.handleMessage(msg);
                break;
            // The message carries a song that becomes current and is redistributed, unless it has
            // the same key as the current one.
            case MSG_WHAT_DELETE_PLAY_LIST:
                Song oldSong = (Song) msg.obj;
                if (currentSong != null && currentSong.equalsKey(oldSong)) {
                    KGLog.d(TAG, "同一首歌曲，不获取信息");
                    return false;
                }
                currentSong = oldSong;
                distributeCurrentSong();
                lyricPanel.setSong(currentSong);
                bottomPanel.setSong(currentSong);
                break;
            case MSG_WHAT_GOTO_STATIC_LYRIC:
                if (lyricPanel != null) {
                    lyricPanel.setCurrentStLyric();
                }
                break;
            case MSG_GET_LYRIC:
                if (lyricPanel != null) {
                    lyricPanel.handleMessage(msg);
                }
                break;
            case 589826:
                if (currentSong == null) {
                    return false;
                }
                ActivityUtils.toMusicCommentActivity(this, currentSong);
                break;
            case 589827:
                if (currentSong == null) {
                    showToast("当前没有播放歌曲喔~");
                    return false;
                }
                ReportHelper.report(this, currentSong.getId(), currentSong.getSongKindInt(), currentSong.getUserId(), ReportHelper.SCENE);
                break;
            case 589828:
                PlayPageStatistics.reportSetInspire();
                if (playerMenuDialog == null) {
                    playerMenuDialog = new PlayerNetworkTipsDialog(this);
                    // Confirming the dialog calls handleMessage directly, not through the handler,
                    // so the static-lyric switch happens synchronously.
                    playerMenuDialog.setCallback(new PlayerNetworkTipsDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            Message msg = new Message();
                            msg.what = MSG_WHAT_GOTO_STATIC_LYRIC;
                            handleMessage(msg);
                        }
                    });
                }
                playerMenuDialog.show();
                break;
            case 589829:
                bottomPanel.share();
                break;
            case 589831:
                if (sleepTimerDialog == null) {
                    sleepTimerDialog = new TimingDialog(this);
                }
                sleepTimerDialog.show();
                break;
            case 589832:
                startActivity(new Intent(this, QualityActivity.class));
                break;
            // Adding to a song list needs a login; otherwise the login screen opens instead. The
            // dialog uses the player's song, not currentSong.
            case 589833:
                //如果没登录就跳转到登录界面
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                    return false;
                }
                DJStatisticsUtils.reportSongListShare(getClass().getSimpleName());
                new AddToSongListDialog(this, PlayerController.fetchCurrentSong()).show();
                break;
            // Needs both a current song and a login; a logged-out user is sent to login and
            // nothing else runs.
            case -1879044095:
                if (currentSong != null) {
                    if (!MyApplication.getInstance().isLogin) {
                        toLogin();
                        break;
                    }
                    RingtoneDonateController logic = new RingtoneDonateController(PlayerActivity2.this, currentSong, 1);
                    logic.setSong(currentSong);
                    logic.checkNetworkAndDownload();
                }
                break;
        }
        return false;
    }

    /**
     * After login the collect and download buttons are refreshed, and the guide is rechecked 500
     * ms later.
     */
    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        if (bottomPanel != null) {
            bottomPanel.updateCollectButton();
            bottomPanel.updateDownloadButton();
        }
        if (viewPager != null) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndShow();
                }
            }, 500);
        }
    }

    @Override
    protected void OnLogoutSuccess() {
        super.OnLogoutSuccess();
        if (bottomPanel != null) {
            bottomPanel.updateCollectButton();
            bottomPanel.updateDownloadButton();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_exit);
    }

    /**
     * Back first closes the comment input if it was open; only when hideInput reports nothing to
     * hide does it finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (swipePanel.hideInput()) {
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the comment input when a touch that began while it was visible ends, and began above
     * the input's on-screen Y. With the input at y 1200, a touch down at y 300 hides it on
     * release; a touch down at y 1300 does not. The event is always passed on afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (swipePanel.isInputVisible()) {
                    touchStartY = ev.getY();
                } else {
                    touchStartY = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchStartY > 0) {
                    int locationY = swipePanel.getInputLocationY();
                    if (locationY > 0 && touchStartY < locationY) {
                        swipePanel.hideInput();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Any PlayConstants event re-requests info for the current song.
     */
    public void onEventMainThread(PlayConstants event) {
        if (currentSong != null) {
            fetchSongInfo(currentSong, "songInfoTag");
        }
    }

    /**
     * Chooses how to request info by song kind. A local song needs an MD5 hash of its file: a
     * non-empty hash containing no "_" is used as is; otherwise the hash is computed on the
     * executor from the file path before the request. UGC songs are requested from the executor;
     * post-UGC and other network songs are requested directly. The fourth excluded kind is never
     * requested.
     */
    private void fetchSongInfo(final Song song, final String tag) {
        if (song.isLocal()) {
            if (!TextUtils.isEmpty(song.getHash()) && song.getHash().indexOf("_") < 0) {
                ((SongInfoRequest) logic).loadSong(song, tag);
            } else {
                if (!executor.isShutdown()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (song != null) {
                                File file = new File(song.getFilePath());
                                if (file.isFile()) {
                                    song.setHash(Md5Hasher.md5OfMappedFile(file));
                                }
                                ((SongInfoRequest) logic).loadSong(song, tag);
                            }
                        }
                    });
                }
            }
        } else if (song.isUGC()) {
            if (!executor.isShutdown()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ((SongInfoRequest) logic).loadSong(song, tag);
                    }
                });
            }
        } else if (song.isPostUGC()) {
            ((SongInfoRequest) logic).loadSong(song, tag);
        } else if (!song.isKugou()) {
            ((SongInfoRequest) logic).loadSong(song, tag);
        }
    }

    /**
     * An unlocked song snaps the pager to page 0 without animation, enables paging and hides the
     * indicator; a locked one disables paging and shows the indicator.
     */
    private void applyUnlockState(Song song) {
        if (song.unlock) {
            viewPager.setCurrentItem(0, false);
            viewPager.setScroll(true);
            pointWidget.setVisibility(View.INVISIBLE);
        } else {
            viewPager.setScroll(false);
            pointWidget.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a loading dialog and requests recommendations; result code 13 or 14 in onLogicCallback
     * closes it.
     */
    public void getGuessULike() {
        if (guessULikeDialog == null) {
            guessULikeDialog = new MessageLoadingDialog(this);
        }
        guessULikeDialog.show();

        ((SongInfoRequest) logic).loadRecommend();
    }

    private void onCurrentSongChanged(Song currentSong) {

    }

    /**
     * While logged in, re-requests info for the current song whenever an AlbumBrief event arrives.
     */
    public void onEventMainThread(AlbumBrief task) {
        if (!MyApplication.getInstance().isLogin || currentSong == null || logic == null)
            return;
        ((SongInfoRequest) logic).loadSong(currentSong, "songInfoTag");
    }

    /**
     * Re-requests info only when the event matches the current song: its getSongCount must equal
     * the song id and its getLabel the song type.
     */
    public void onEventMainThread(AlbumExtra task) {
        if (logic == null || !MyApplication.getInstance().isLogin) return;
        if (currentSong == null || currentSong.getId() != task.getSongCount() || !currentSong.getType().equals(task.getLabel()))
            return;
        ((SongInfoRequest) logic).loadSong(currentSong, "songInfoTag");
    }

}
