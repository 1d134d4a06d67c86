/*
 * Video player view for the MV detail page, built on SingBaseJZVideoPlayerStandard, that adds its
 * own icons, a full-screen seek bar kept in step with the normal progress bar, and mobile-network
 * and no-network tips; icon clicks and control visibility go to a MvPlayerCallback. Entering full
 * screen builds a second instance of this class in the activity's content view, registers it with
 * JZVideoPlayerManager as second floor and copies the callback, icon states and player state into
 * it. Playback callbacks keep a watch clock in lastWatchStart and watching. They also schedule
 * message 23 on a per-instance HandlerThread for when half the duration has been watched; pause,
 * error and completion cancel it. The worker then starts a background upload task for the MV's
 * user, and completion reports play data through UmsReporter. setMvDetailEntity must be called
 * before playback for any report to be made.
 */
package com.dalvotix.client.mv.ui.custom_view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerManager;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiConstants;
import com.dalvotix.client.doki.logic.DokiTaskLogic;
import com.dalvotix.client.mv.entity.MVDetailEntity;
import com.dalvotix.client.mv.model.MvState;
import com.dalvotix.client.mv.ui.MvDetailActivity;
import com.dalvotix.client.prefs.PreferenceHelper;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;

public class MV_JZVideoPlayerStandard extends SingBaseJZVideoPlayerStandard implements Handler.Callback {

    private ImageView parseImg;
    public View bottomItemWhiteBg;
    private ImageView collectImg;
    private ImageView shareImg;
    private TextView timeSlash;
    private SeekBar fullScreenSeekBar;
    private View placeholder;
    private ImageView mobileTipsBackBtn;
    private RelativeLayout mvTipsLayout;
    private LinearLayout mobileNetTipsLayout;
    private LinearLayout startLayout;
    private TextView mobilePlayBtn;
    private TextView mobileNetTipsTv;
    private TextView mvDelTv;
    /**
     * Receives the extra icon clicks and control-visibility changes; every use is null-checked,
     * and when it is null most icon clicks fall through to super.onClick. Copied into the
     * full-screen player.
     */
    private MvPlayerCallback btnCallback;
    /**
     * 1 selects the like_fb7272_icon drawable on collectImg, any other value like_ffffff_icon;
     * kept so startWindowFullscreen can copy it.
     */
    private int collectState;
    /**
     * 1 selects the good_fb7272_icon drawable on parseImg, any other value good_ffffff_icon; kept
     * for copying into the full-screen player.
     */
    private int parseState;
    /**
     * With watching false, the milliseconds already watched (0 at first start); with watching
     * true, an effective start time, so now minus it gives the total watched across pauses.
     */
    private long lastWatchStart = 0L;
    // True while lastWatchStart holds a start timestamp, false while it holds the ms watched.
    private boolean watching = false;
    /**
     * Time at which onPrepared last scheduled a fresh report; onPrepared skips rescheduling within
     * 1500 ms of it. Start, pause, error and completion reset it to 0.
     */
    private long lastReportTime = 0L;
    /**
     * Source of the ids sent by reportPlayData and payload of scheduled reports; while null,
     * scheduleReport does nothing.
     */
    private MVDetailEntity mvDetailEntity;
    /**
     * Per-instance thread whose looper runs WorkerHandler, so message 23 and the upload it starts
     * are handled off the main thread.
     */
    private HandlerThread workerThread;
    private WorkerHandler workerHandler;
    /**
     * Last flag passed to updateStatusBarMargin, copied into the full-screen player.
     */
    private boolean statusBarAdjust = false;

    /**
     * Routes messages on the worker looper to this view's handleMessage, so that Handler.Callback
     * method runs on workerThread.
     */
    private class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MV_JZVideoPlayerStandard.this.handleMessage(msg);
        }
    }

    public MV_JZVideoPlayerStandard(Context context) {
        super(context);
        mvPagePlayer = true;
    }

    public MV_JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mvPagePlayer = true;
    }

    public void setBtnCallback(MvPlayerCallback callback) {
        this.btnCallback = callback;
    }

    /**
     * 根据状态栏高度调整控件边距（p == 2 为全屏模式）
     */
    public void updateStatusBarMargin(boolean adjust) {
        this.statusBarAdjust = adjust;
        int statusBarHeight = 0;
        // Looks up the platform status_bar_height dimen; if it is not found resourceId is 0, the
        // height stays 0 and the margin falls back to 50.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            // Subtracts a third of dimen_50dp. Example: a 72 px status bar and a 150 px dimen_50dp
            // give 72 - 50 = 22, below 50, so the margin used is 50.
            statusBarHeight -= getResources().getDimensionPixelOffset(R.dimen.dimen_50dp)/3;

        }
        // With adjust false the flag is stored but no margin changes; in full screen the back
        // button gets a left margin, otherwise the top container gets a top margin.
        if (adjust) {
            if (currentScreen == 2) {
                StatusBarHelper.setMargins(backButton, statusBarHeight > 50 ? statusBarHeight : 50, 0, 0, 0);
            } else {
                StatusBarHelper.setMargins(topContainer, 0, statusBarHeight > 50 ? statusBarHeight : 50, 0, 0);
            }
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Each instance, every full-screen copy included, starts its own HandlerThread;
        // releaseWorker quits it.
        workerThread = new HandlerThread("worker");
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
        widthRatio = 16;
        heightRatio = 9;
        mvPageMode = true;
        parseImg = (ImageView) findViewById(R.id.jz_parse_img);
        timeSlash = (TextView) findViewById(R.id.jz_time_slash);
        fullScreenSeekBar = (SeekBar) findViewById(R.id.jz_bottom_seek_progress_full_screen);
        placeholder = findViewById(R.id.jz_placeholder);
        bottomItemWhiteBg = findViewById(R.id.jz_bottm_item_white_bg);
        collectImg = (ImageView) findViewById(R.id.jz_collect_img);
        shareImg = (ImageView) findViewById(R.id.jz_share_img);
        mobileTipsBackBtn = (ImageView) findViewById(R.id.jz_mobile_tips_back_btn);
        mvTipsLayout = (RelativeLayout) findViewById(R.id.jz_mv_tips_layout);
        mobileNetTipsLayout = (LinearLayout) findViewById(R.id.jz_mobile_net_tips_layout);
        startLayout = (LinearLayout) findViewById(R.id.jz_start_layout);
        mobilePlayBtn = (TextView) findViewById(R.id.jz_mobile_play_btn);
        mvDelTv = (TextView) findViewById(R.id.jz_mv_del_tv);
        mobileNetTipsTv = (TextView) findViewById(R.id.jz_mobile_net_tips_tv);
        fullScreenSeekBar.setOnSeekBarChangeListener(this);
        mobilePlayBtn.setOnClickListener(this);
        mobileTipsBackBtn.setOnClickListener(this);
        collectImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        parseImg.setOnClickListener(this);
        mvTipsLayout.setOnClickListener(this);
        // These fields are static, so they apply to every JZVideoPlayer in the process, not just
        // this one.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = 0;
        JZVideoPlayer.TOOL_BAR_EXIST = true;
    }

    @Override
    public void startVideo() {
        // Full-screen copies take this path instead of super.startVideo: texture view, transient
        // audio focus, the keep-screen-on flag and the JZMediaManager data source are set here,
        // then the state goes to preparing.
        if (currentScreen == 2) {
            KGLog.d("JiaoZiVideoPlayer", "startVideo [" + this.hashCode() + "] ");
            initTextureView();
            addTextureView();
            AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            JZUtils.scanForActivity(getContext()).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            JZMediaManager.setDataSource(dataSourceObjects);
            JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
            JZMediaManager.instance().positionInList = positionInList;
            onStatePreparing();
        } else {
            super.startVideo();
        }
    }

    @Override
    public void setUp(Object objs[], int urlMapIndex, int screen, Object... objects) {
        super.setUp(objs, urlMapIndex, screen, objects);
        // Screen 2 shows the full-screen seek bar and hides the small progress bar, time slash and
        // placeholder; screens 0, 1 and 3 show the reverse; any other value leaves them unchanged.
        if (currentScreen == 2) {

            bottomItemWhiteBg.setVisibility(GONE);
            fullScreenSeekBar.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            timeSlash.setVisibility(View.GONE);
            placeholder.setVisibility(View.GONE);

        } else if (currentScreen == 0 || currentScreen == 1 || currentScreen == 3) {
            bottomItemWhiteBg.setVisibility(VISIBLE);
            fullScreenSeekBar.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            timeSlash.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Ignores a back tap within 300 ms of CLICK_QUIT_FULLSCREEN_TIME, which
            // startWindowFullscreen sets on entering full screen. When backPress() returns false,
            // the tap goes to the callback as onAnchorClick.
            if (System.currentTimeMillis() - CLICK_QUIT_FULLSCREEN_TIME < 300) {
                return;
            }
            if (!backPress()) {
                if (btnCallback != null) {
                    btnCallback.onAnchorClick(v);
                }
            }
            return;
        } else if (v.getId() == R.id.jz_mobile_tips_back_btn) {
            // In the icon branches, a null callback lets the click fall through to super.onClick
            // at the end.
            if (btnCallback != null) {
                btnCallback.onAnchorClick(v);
                return;
            }
        } else if (v.getId() == R.id.jz_parse_img) {
            if (btnCallback != null) {
                btnCallback.onOpen();
                return;
            }
        } else if (v.getId() == R.id.jz_collect_img) {
            if (btnCallback != null) {
                btnCallback.onDismiss();
                return;
            }
        } else if (v.getId() == R.id.jz_share_img) {
            if (btnCallback != null) {
                btnCallback.onReset();
                return;
            }
        } else if (v.getId() == R.id.retry_btn) {
            // With no data source or no network, the callback's onRefresh replaces the retry;
            // otherwise, or with no callback, playback restarts through startVideo.
            if (dataSourceObjects == null || dataSourceObjects.length == 0 || !NetWorkUtil.isNetworkAvailable(getContext())) {
                if (btnCallback != null) {
                    btnCallback.onRefresh();
                    return;
                }
            }
            startVideo();
            return;
        } else if (v.getId() == R.id.thumb) {
            // Thumb taps go to onRefresh under the same conditions; otherwise they reach
            // super.onClick.
            if (dataSourceObjects == null || dataSourceObjects.length == 0 || !NetWorkUtil.isNetworkAvailable(getContext())) {
                if (btnCallback != null) {
                    btnCallback.onRefresh();
                    return;
                }
            }
        }
       else  if (v.getId() == R.id.jz_mobile_play_btn) {
            mobileNetTipsLayout.setVisibility(INVISIBLE);
            mvTipsLayout.setVisibility(View.INVISIBLE);
            // Static flag shared by all players; once true, showWifiDialog no longer shows the
            // mobile tips.
            WIFI_TIP_DIALOG_SHOWED = true;
            // The start action targets the player from JZVideoPlayerManager.getCurrentJzvd() when there is one, otherwise this
            // one.
            MV_JZVideoPlayerStandard jz = JZVideoPlayerManager.getCurrentJzvd() == null ? this : (MV_JZVideoPlayerStandard) JZVideoPlayerManager.getCurrentJzvd();
            handleStartClick(jz);
            return;
        }
        super.onClick(v);

    }

    public void showFirstTips() {
        // Defaults to true, so the tips show until the user taps them once, which stores false.
        if (PreferenceHelper.getBoolean(getContext(), "first_see_mv", true)) {
            // After inflate the ViewStub leaves the hierarchy, so a second call finds null and
            // does nothing.
            ViewStub viewStub = (ViewStub) findViewById(R.id.vb_mv_first_tips_layout);
            if (viewStub != null) {
                viewStub.inflate();
                final RelativeLayout tipsLayout = (RelativeLayout) findViewById(R.id.jz_first_tips_layout);
                if (tipsLayout != null) {
                    tipsLayout.setVisibility(VISIBLE);
                    tipsLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipsLayout.setVisibility(GONE);
                            PreferenceHelper.putBoolean(getContext(), "first_see_mv", false);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onPrepared() {
        // Posted before super.onPrepared, so listeners get MvState(13) before the play-start
        // handling that super runs.
        EventBus.getDefault().post(new MvState(13));
        super.onPrepared();
        // A position of at most 1500 ms counts as a fresh start: the clock restarts from now and a
        // report is scheduled at half the duration, e.g. a 200000 ms duration gives a report after
        // 100000 ms.
        if (getCurrentPositionWhenPlaying() <= 1500) {
            // Skips when a fresh report was scheduled less than 1500 ms ago.
            if (System.currentTimeMillis() - lastReportTime < 1500) return;
            workerHandler.removeMessages(23);
            lastWatchStart = System.currentTimeMillis();
            long delay = (long) (getDuration() * 0.5);
            scheduleReport(delay, mvDetailEntity);
            lastReportTime = System.currentTimeMillis();

        } else {
            // onPlayStart, run by super.onPrepared(), has already turned the ms watched back into
            // a start timestamp, so only the pending report is dropped.
            workerHandler.removeMessages(23);

        }
    }

    @Override
    public void onError(int what, int extra) {
        lastReportTime = 0;
        KGLog.d(DokiTaskLogic.TAG, "onError");
        EventBus.getDefault().post(new MvState(14));
        super.onError(what, extra);
        // Turns the running start time into ms watched, so a later onPlayStart resumes the count.
        if (watching) {
            lastWatchStart = System.currentTimeMillis() - lastWatchStart;
            watching = false;
        }
        // Cancels any pending half-duration report; onPlayStart schedules a new one for the time
        // that remains.
        workerHandler.removeMessages(23);
    }

    @Override
    public void onPlayPause() {
        super.onPlayPause();
        lastReportTime = 0;
        KGLog.d(DokiTaskLogic.TAG, "onPaue");
        // Same conversion as on error, done only while lastWatchStart holds a timestamp.
        if (watching) {
            lastWatchStart = System.currentTimeMillis() - lastWatchStart;
            watching = false;
        }
        workerHandler.removeMessages(23);
    }

    @Override
    public void onPlayStart() {
        super.onPlayStart();
        lastReportTime = 0;
        KGLog.d(DokiTaskLogic.TAG, "onStart");
        // Back from full screen, playOnThisJzvd starts this player again without a pause, and
        // lastWatchStart still holds the start timestamp.
        if (watching) return;
        // Example: duration 60000 with 10000 ms already watched schedules the report in 20000 ms
        // and sets lastWatchStart to now - 10000. With 30000 ms or more watched, no report is
        // scheduled.
        long reportTime = (long) (getDuration() * 0.5);
        if (lastWatchStart < reportTime) {
            scheduleReport(reportTime - lastWatchStart, mvDetailEntity);
        }
        lastWatchStart = System.currentTimeMillis() - lastWatchStart;
        watching = true;
    }

    @Override
    public void onAutoCompletion() {
        lastReportTime = 0;
        // Runs before the state update and before the watch clock is cleared below.
        reportPlayData();

        KGLog.d(DokiTaskLogic.TAG, "onAutoCompletion");
        KGLog.d("onAutoCompletion....");
        EventBus.getDefault().post(new MvState(16));
        // In full screen the seek bar is set to 100 and onStateAutoComplete is called directly
        // instead of super.onAutoCompletion.
        if (currentScreen == 2) {
            fullScreenSeekBar.setProgress(100);
            onStateAutoComplete();
        } else {
            super.onAutoCompletion();
        }
        // Clock back to zero, so a replay counts from the start.
        lastWatchStart = 0;
        watching = false;
        workerHandler.removeMessages(23);
    }


    @Override
    public void onSeekComplete() {
        super.onSeekComplete();
        KGLog.d(DokiTaskLogic.TAG, "onSeekComplete....");
        // A seek that completes without network becomes onError with what 1000, after the bar
        // position is saved in seekErrorProgress.
        if (!NetWorkUtil.isNetworkAvailable(getContext())) {
            seekErrorProgress = progressBar.getProgress();
            onError(1000, 0);
        }
    }

    private void reportPlayData() {
        // Any exception, a null mvDetailEntity or user included, is caught and printed; the play
        // time goes to TeenyManager only if the report call did not throw.
        try {
            UmsReporter.getInstance().reportEventNineFields(getContext(),
                    mvDetailEntity.getId(),
                    String.valueOf(mvDetailEntity.getUser().getId()),
                    mvDetailEntity.getCreate_time(),
                    mvDetailEntity.getDuration(),
                    mvDetailEntity.getStyle(),
                    mvDetailEntity.getLanguage(),
                    mvDetailEntity.getRecommandTime(),
                    String.valueOf(getPlayTime()), mvDetailEntity.getResolution_y());
            TeenyManager.getInstance().addVideoPlayTime(getPlayTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setProgressAndText(int progress, long position, long duration) {
        super.setProgressAndText(progress, position, duration);
        // Mirrors progress onto the full-screen bar unless the user is dragging; a value of 0 is
        // ignored, and resetProgressAndTime zeros the bar instead.
        if (!mTouchingProgressBar && progress != 0) fullScreenSeekBar.setProgress(progress);
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        super.setBufferProgress(bufferProgress);
        // Zero buffer values are likewise ignored.
        if (bufferProgress != 0) fullScreenSeekBar.setSecondaryProgress(bufferProgress);
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
        fullScreenSeekBar.setProgress(0);
        fullScreenSeekBar.setSecondaryProgress(0);
    }

    public void setThrumImg(String url) {
        // Does nothing when the thumbnail view is not a FrescoDraweeView.
        if (thumbImageView instanceof FrescoDraweeView) {
            ((FrescoDraweeView) thumbImageView).setImageURI(url);
        }
    }

    public void showMvDeleteTips() {
        mvTipsLayout.setVisibility(VISIBLE);
        mvDelTv.setVisibility(VISIBLE);
        // onClick has no branch for this id, so taps on it reach super.onClick.
        mvDelTv.setOnClickListener(this);
    }

    @Override
    public void onStatePreparingChangingUrl(int pos, long position) {
        super.onStatePreparingChangingUrl(pos, position);
        // Keeps the activity's static URL index in step with URL changes made in the player.
        MvDetailActivity.urlMapIndex = pos;
    }

    @Override
    public void startWindowFullscreen() {
        hideSupportActionBar(getContext());
        JZUtils.setRequestedOrientation(getContext(), FULLSCREEN_ORIENTATION);
        ViewGroup vp = (ViewGroup) (JZUtils.scanForActivity(getContext())).findViewById(Window.ID_ANDROID_CONTENT);
        // Removes any earlier full-screen player, so only one view with jz_fullscreen_id sits in
        // the content view.
        final View oldF = vp.findViewById(R.id.jz_fullscreen_id);
        if (oldF != null) {
            vp.removeView(oldF);
        }
        // The texture view is shared through JZMediaManager; it leaves this container so the
        // copy's addTextureView can attach it, since an Android view has only one parent.
        textureViewContainer.removeView(JZMediaManager.textureView);
        try {
            MV_JZVideoPlayerStandard jzVideoPlayer = new MV_JZVideoPlayerStandard(getContext());
            jzVideoPlayer.setId(R.id.jz_fullscreen_id);
            vp.addView(jzVideoPlayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            jzVideoPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Screen 2 makes setUp show the full-screen seek bar; the state is copied so the copy
            // starts in this player's current state.
            jzVideoPlayer.setUp(dataSourceObjects, currentUrlMapIndex, 2, objects);
            jzVideoPlayer.setState(currentState);
            jzVideoPlayer.addTextureView();
            // Registered as second floor before the icon setters run, so setParseState and
            // setCollectState also find and update this copy.
            JZVideoPlayerManager.setSecondFloor(jzVideoPlayer);
            jzVideoPlayer.setBtnCallback(btnCallback);
            jzVideoPlayer.setParseState(parseState);
            jzVideoPlayer.setCollectState(collectState);
            jzVideoPlayer.updateStatusBarMargin(statusBarAdjust);
            // This player returns to its normal state while the copy plays on.
            onStateNormal();

            // Buffer progress is copied to both of the copy's bars and its progress timer is
            // started, so the copy shows progress at once.
            jzVideoPlayer.progressBar.setSecondaryProgress(progressBar.getSecondaryProgress());
            jzVideoPlayer.fullScreenSeekBar.setSecondaryProgress(progressBar.getSecondaryProgress());
            jzVideoPlayer.startProgressTimer();
            // Starts the 300 ms window in which onClick ignores back taps.
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatePrepared() {
        super.onStatePrepared();
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        // 701：开始缓冲，702：缓冲结束
        if (what == 701) {
            loadingProgressBar.setVisibility(VISIBLE);
        } else if (what == 702) {
            loadingProgressBar.setVisibility(INVISIBLE);
        }
    }

    public void clickPlayButton() {
        // Runs the start button's click listener as a user tap would.
        startButton.performClick();
    }

    @Override
    public void showWifiDialog() {
        // On wifi nothing is shown. On another network type, until WIFI_TIP_DIALOG_SHOWED is set,
        // playback is paused by goOnPlayOnPause and the mobile tips appear. Without network the
        // retry layout and tips appear.
        if (NetWorkUtil.isNetworkAvailable(getContext())) {
            // On a non-wifi network, until the user accepts mobile play, d() is called and the
            // tips go on the JZVideoPlayerManager.getCurrentJzvd() player if there is one.
            if (!NetWorkUtil.getNetworkType(getContext()).equals("wifi") && !WIFI_TIP_DIALOG_SHOWED) {
                JZVideoPlayer.goOnPlayOnPause();
                MV_JZVideoPlayerStandard jz = (MV_JZVideoPlayerStandard) JZVideoPlayerManager.getCurrentJzvd();
                if (jz != null) {
                    jz.mRetryLayout.setVisibility(INVISIBLE);
                    jz.mvTipsLayout.setVisibility(VISIBLE);
                    showMobileTips(jz, VISIBLE);
                } else {
                    mRetryLayout.setVisibility(INVISIBLE);
                    mvTipsLayout.setVisibility(View.VISIBLE);
                    showMobileTips(this, VISIBLE);
                }
            }
        } else {
            // The current JZVideoPlayerManager player gets the retry layout when it exists and its
            // state is not 3; otherwise this player gets it, again only if its state is not 3.
            MV_JZVideoPlayerStandard  jz = (MV_JZVideoPlayerStandard) JZVideoPlayerManager.getCurrentJzvd();
            if (jz != null && jz.currentState != 3) {
                jz.mRetryLayout.setVisibility(View.VISIBLE);
                jz.mvTipsLayout.setVisibility(View.VISIBLE);
                showMobileTips(jz, INVISIBLE);
            } else {
                if (currentState != 3) {
                    mRetryLayout.setVisibility(View.VISIBLE);
                    mvTipsLayout.setVisibility(View.VISIBLE);
                    showMobileTips(this, INVISIBLE);
                }
            }

        }
    }

    /**
     * 非wifi的提示
     * @param visible 是否显示移动网络图层
     */
    private void showMobileTips(MV_JZVideoPlayerStandard jz, int visible) {
        jz.mobileNetTipsLayout.setVisibility(visible);
        if (visible == VISIBLE) {
            // Precondition: dataSourceObjects[2] is a HashMap keyed by URL index with String
            // values; a shorter array or another type throws. The size always comes from this
            // player's data source, even when the tips go on another player.
            String size = (String) ((HashMap) dataSourceObjects[2]).get(currentUrlMapIndex);
            jz.mobileNetTipsTv.setText("当前处于移动网络，约消耗" + size);
        }
    }

    private void handleStartClick(MV_JZVideoPlayerStandard jz) {
        KGLog.d("JiaoZiVideoPlayer", "onClick start [" + this.hashCode() + "] ");
        // A missing data source or no URL for the current index shows the no_url toast and stops.
        if (jz.dataSourceObjects == null || JZUtils.getCurrentFromDataSource(jz.dataSourceObjects, jz.currentUrlMapIndex) == null) {
            ToolUtils.showToast(getContext(), getResources().getString(R.string.no_url));
            return;
        }
        // The state is read from jz: 3 pauses, 5 resumes, 0 and 6 start; each branch also sends an
        // onEvent code, and any other state does nothing.
        if (jz.currentState == 0) {
            startVideo();
            onEvent(0);
        } else if (jz.currentState == 3) {
            onEvent(3);
            KGLog.d("JiaoZiVideoPlayer", "pauseVideo [" + this.hashCode() + "] ");
            JZMediaManager.pause();
            onStatePause();
        } else if (jz.currentState == 5) {
            onEvent(4);
            JZMediaManager.start();
            onStatePlaying();
        } else if (jz.currentState == 6) {
            onEvent(2);
            startVideo();
        }
    }

    @Override
    public void setAllControlsVisiblity(int bottomVisible, int titleVisible, int thumbVisible, int bottomProVisible, int loadingVisible, int retryVisible, int tipsVisible) {

        super.setAllControlsVisiblity(bottomVisible, titleVisible, thumbVisible, bottomProVisible, loadingVisible, retryVisible, tipsVisible);
        // Runs after the base class has set its own visibilities: retry and tips layouts follow
        // tipsVisible, the start layout follows thumbVisible, and in screen 0 the bottom
        // visibility goes to the callback's onSelect.
        mRetryLayout.setVisibility(tipsVisible);
        mvTipsLayout.setVisibility(tipsVisible);
        startLayout.setVisibility(thumbVisible);
        if (currentScreen == 0) {
            if (btnCallback != null) {
                btnCallback.onSelect(bottomVisible);
            }
        }

    }

    @Override
    public void onClickUiToggle() {
        // 不执行父类逻辑
    }

    @Override
    public void dissmissControlView() {
        super.dissmissControlView();
        // States 0, 6 and 7 keep the start layout; otherwise it is hidden through runOnUiThread,
        // and only when the context is an Activity.
        if (currentState != 0 && currentState != 7 && currentState != 6) {
            if (getContext() != null && getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    public void setParseState(int parseState) {
        // Updates this player and the one from JZVideoPlayerManager.getSecondFloor(), so the normal and full screen icons stay in
        // step.
        updateParseIcon(parseState);
        JZVideoPlayer player = JZVideoPlayerManager.getSecondFloor();
        if (player != null && player instanceof MV_JZVideoPlayerStandard) {
            ((MV_JZVideoPlayerStandard) player).updateParseIcon(parseState);
        }
    }

    private void updateParseIcon(int parseState) {
        this.parseState = parseState;
        if (parseState == 1) {
            parseImg.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.good_fb7272_icon));
        } else {
            parseImg.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.good_ffffff_icon));
        }
    }

    /**
     * Like setParseState, updates this player and the second-floor player.
     */
    public void setCollectState(int collectState) {
        updateCollectIcon(collectState);
        JZVideoPlayer player = JZVideoPlayerManager.getSecondFloor();
        if (player != null && player instanceof MV_JZVideoPlayerStandard) {
            ((MV_JZVideoPlayerStandard) player).updateCollectIcon(collectState);
        }
    }

    public void updateCollectIcon(int collectState) {
        this.collectState = collectState;
        if (collectState == 1) {
            collectImg.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.like_fb7272_icon));
        } else {
            collectImg.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.like_ffffff_icon));
        }
    }

    public void setMvDetailEntity(MVDetailEntity mvDetailEntity) {
        this.mvDetailEntity = mvDetailEntity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_standard_for_mv;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a full-screen copy quits its worker here; other instances quit theirs only through
        // an explicit releaseWorker call.
        if (currentScreen == 2) {
            releaseWorker();
        }
    }

    public void releaseWorker() {
        // Quitting the looper drops pending messages, a scheduled report included.
        if (workerThread != null && workerThread.getLooper() != null) {
            workerThread.getLooper().quit();
        }
    }

    private void scheduleReport(long delay, MVDetailEntity entity) {
        // No entity, no report. The message holds the entity given at scheduling time, so a later
        // setMvDetailEntity does not change it.
        if (entity == null) return;
        Message msg = workerHandler.obtainMessage();
        msg.what = 23;
        msg.obj = entity;
        workerHandler.sendMessageDelayed(msg, delay);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on workerThread. Only message 23 with a user id above 0 starts the REUPLOAD_MV
        // upload task; WorkerHandler ignores the boolean result.
        if (msg.what == 23) {
            MVDetailEntity entity = (MVDetailEntity) msg.obj;
            if (entity == null) {
                return false;
            }
            if (entity.getUser() == null) {
                return false;
            }
            if (entity.getUser() != null && entity.getUser().getId() > 0) {
                BackgroundSerivce.startDokiUploadTask(getContext(), entity.getUser().getId(), DokiConstants.REUPLOAD_MV, "");
            } else {
                KGLog.d(DokiTaskLogic.TAG, "doki上报 MVDetailEntity is null");
            }
        }
        return false;
    }
}
