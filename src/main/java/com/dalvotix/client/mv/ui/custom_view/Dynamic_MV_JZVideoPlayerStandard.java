/*
 * Inline MV player built on SingBaseJZVideoPlayerStandard, with a play count, a remaining-time
 * label and a mobile-network tip. A tap on any control other than retry stops playback and opens
 * the MV detail page at the current position. init binds the extra views from getLayoutId's layout
 * and registers this view as their click listener. setUp loads a source only if it differs from
 * the current one, and the state callbacks keep bottomContainer visible while starting or stopping
 * the toolbar animation. setProgressAndText records mSeekTimePosition for onClick, and
 * onAutoCompletion and cutVideo report the play time under mVid.
 */
package com.dalvotix.client.mv.ui.custom_view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;

import com.jalratia.wsing.base.contract.ContextProvider;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.find.DynamicSquareReport;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.RectAnimationParentView;

import java.util.HashMap;

public class Dynamic_MV_JZVideoPlayerStandard extends SingBaseJZVideoPlayerStandard {

    /**
     * One static listener is shared by all players. Only a full loss calls JZVideoPlayer.releaseAllVideos(); a
     * transient loss is only logged. hashCode() here is the listener's, not a player's.
     */
    public static AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    JZVideoPlayer.releaseAllVideos();
                    Log.d("JiaoZiVideoPlayer", "AUDIOFOCUS_LOSS [" + hashCode() + "]");
                }
            } else {
                Log.d("JiaoZiVideoPlayer", "AUDIOFOCUS_LOSS_TRANSIENT [" + hashCode() + "]");
            }
        }
    };

    private ImageView  mobileTipsBackBtn; //移动网络播放提示上的返回按钮
    private ImageView  centerStartBtn; //播放中心按钮
    private ImageView  playNumIcon; //播放数标志
    private RelativeLayout  mvTipsLayout; //播放提示布局
    private RelativeLayout  playerLayout;
    private LinearLayout  mobileNetTipsLayout; //移动网络播放提示布局
    private LinearLayout  retryLayout; //重试按钮布局
    private TextView  mobilePlayBtn; //移动网络播放提示上的播放按钮
    private TextView  playNumTv; //播放数
    private TextView  totalTv; //总时长
    private TextView  replayTv; //重播按钮
    private TextView  mobileNetTipsTv; //移动网络播放提示文字
    private LinearLayout  startLayout; //播放按钮布局
    private View coverView; //封面遮盖
    private RectAnimationParentView  toolbarAnimView;

    /**
     * Set on every setProgressAndText call; onClick hands it to the detail page and
     * onAutoCompletion resets it to 0.
     */
    public long mSeekTimePosition = 0; //seek到的播放时间
    /**
     * Set only through setPlayDuration. resetProgressAndTime and onStateAutoComplete show it
     * instead of the duration the player reports, so those labels show 0 until it is set.
     */
    public long mTotalDuration = 0; //总时长

    /**
     * An empty id makes cutVideo report nothing, and onClick passes the id unchanged to the detail
     * page.
     */
    protected String  mVid; //mv的ID

    /**
     * When set, the detail page is opened through this provider; otherwise it is opened through
     * the view's own context.
     */
    private ContextProvider canStartActivity;
    private MvPlayerCallback btnCallback;
    /**
     * init() sets widthRatio to 16 and heightRatio to 9; this replaces both. For example, setWH(0.5f) gives heightRatio = 1000
     * and widthRatio = 500 (the ratios are ints in jzvd 6.2.12).
     */
    public void setWH(float w_h) {
        this.heightRatio = 1000;
        this.widthRatio = (int) (this.heightRatio * w_h);
        requestLayout();
    }

    public Dynamic_MV_JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public Dynamic_MV_JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPlayStart() {
        super.onPlayStart();

    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void onError(int percent, int duration) {
        super.onError(percent, duration);
    }

    @Override
    public void onPlayPause() {
        super.onPlayPause();
    }

    @Override
    public void onStatePause() {
        KGLog.i("JiaoZiVideoPlayer", "onStatePause  [" + hashCode() + "] ");
        // super.onStatePause() is not called. Only this value and cancelProgressTimer() run.
        currentState = 5; //暂停
        cancelProgressTimer();
    }

    public void setBtnCallback(MvPlayerCallback btCallback){
        this.btnCallback = btCallback;
    }

    @Override
    public void init(Context context) {
        // The lookups below need the ids in the layout named by getLayoutId. A lookup that finds
        // nothing leaves its field null, and the listener calls that follow would then throw.
        super.init(context);
        // Default 16:9 frame; setWH replaces both values later.
        widthRatio = 16;
        heightRatio = 9;
        mobileTipsBackBtn = (ImageView) findViewById(com.dalvotix.client.R.id.jz_mobile_tips_back_btn);
        centerStartBtn = (ImageView) findViewById(com.dalvotix.client.R.id.start);
        playNumIcon = (ImageView)findViewById(com.dalvotix.client.R.id.play_num_icon);
        coverView = findViewById(com.dalvotix.client.R.id.new_ui_cover);
        replayTv = (TextView)findViewById(com.dalvotix.client.R.id.jz_replay_text);
        mvTipsLayout = (RelativeLayout)findViewById(com.dalvotix.client.R.id.jz_mv_tips_layout);
        playerLayout = (RelativeLayout)findViewById(com.dalvotix.client.R.id.jz_layout_rl);
        mobileNetTipsLayout = (LinearLayout) findViewById(com.dalvotix.client.R.id.jz_mobile_net_tips_layout);
        retryLayout = (LinearLayout) findViewById(com.dalvotix.client.R.id.retry_layout);
        startLayout = (LinearLayout) findViewById(com.dalvotix.client.R.id.jz_start_layout);
        mobilePlayBtn = (TextView) findViewById(com.dalvotix.client.R.id.jz_mobile_play_btn);
        toolbarAnimView = (RectAnimationParentView) findViewById(com.dalvotix.client.R.id.jz_toolbar_positive_image);
        playNumTv = (TextView)findViewById(com.dalvotix.client.R.id.jz_play_num);
        mobileNetTipsTv = (TextView) findViewById(com.dalvotix.client.R.id.jz_mobile_net_tips_tv);
        totalTv = (TextView )findViewById(com.dalvotix.client.R.id.jz_total);
        // Every view registered here ends up in onClick, where all but the retry layout lead to
        // the detail page.
        mobilePlayBtn.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        mobileTipsBackBtn.setOnClickListener(this);
        playerLayout.setOnClickListener(this);
        replayTv.setOnClickListener(this);
        centerStartBtn.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        mvPageMode = false;

    }

    @Override
    public int getLayoutId() {
        // This layout must hold every id looked up in init.
        return com.dalvotix.client.R.layout.dynamic_layout_standard_for_mv;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // super.onTouch is not called, so the parent's touch handling is skipped; returning false
        // leaves the event unconsumed, so taps still reach onClick.
        return false;
    }

    /**
     * Reporting comes first so play time is read before super.onAutoCompletion() and the resets below.
     */
    @Override
    public void onAutoCompletion() {
        // UMS上报播放时长
        UmsReporter.getInstance().reportEventTwoB(getContext(), mVid,
                String.valueOf(getPlayTime()));
        super.onAutoCompletion();
        // Clearing both after completion means a later click opens the detail page at 0 and no
        // earlier seek is carried over.
        seekToInAdvance = 0;
        mSeekTimePosition = 0;
    }

    @Override
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen,
                  Object... objects) {
        // When the entry at index currentUrlMapIndex is unchanged, the call returns early and playback goes on.
        // screen and objects are not updated. Note that the old source is compared using the
        // current currentUrlMapIndex.
        if (this.dataSourceObjects != null && JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex) != null &&
                JZUtils.getCurrentFromDataSource(this.dataSourceObjects, currentUrlMapIndex).equals(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex))) {
            return;
        }
        // The media player is released before the new source is stored, so the previous MV stops;
        // onStateNormal then resets the UI for the new source.
        JZMediaManager.instance().releaseMediaPlayer();
        this.dataSourceObjects = dataSourceObjects;
        currentUrlMapIndex = defaultUrlMapIndex;
        currentScreen = screen;
        this.objects = objects;
        onStateNormal();
    }

    public void setPlayNum(String playNum) {
        playNumTv.setText(playNum);
    }
    public void setPlayDuration(long duration) {
        // Stores the duration for the reset and completion labels and shows it at once, formatted
        // by ToolUtils.stringForTime.
        mTotalDuration = duration;
        totalTv.setText(ToolUtils.stringForTime(mTotalDuration));
    }

    @Override
    public void resetProgressAndTime() {
        // Reset clears both bars and the current time but shows mTotalDuration as the total, so
        // the label matches what setPlayDuration gave.
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        currentTimeTextView.setText(JZUtils.stringForTime(0L));
        totalTimeTextView.setText(ToolUtils.stringForTime(mTotalDuration));
    }

    @Override
    public void setProgressAndText(int progress, long position, long duration) {
        // While the user drags the bar, or when progress is 0, the bar is left as it is; the
        // position is still stored below.
        if (!mTouchingProgressBar && progress != 0) progressBar.setProgress(progress);

        mSeekTimePosition = position;
        // Shows the remaining time. For example, duration 240000 and position 60000 show
        // JZUtils.stringForTime(180000).
        totalTv.setText(JZUtils.stringForTime(duration - position));
    }

    public void setToolbarAnimation(boolean playing){
        if(toolbarAnimView != null){
            // Marks the view as the music play page before switching the animation; a layout
            // without the view makes this a no-op.
            toolbarAnimView.setIsMusicPlayPage(true);
            if(playing){
                toolbarAnimView.setShowanimation(true);
            }else{
                toolbarAnimView.setShowanimation(false);
            }
        }
    }

    public void setMVid(String mid){
        mVid = mid;
    }

    public String getMVid(){
        return mVid;
    }
    /**
     * Ignored when thumbImageView is not a FrescoDraweeView.
     */
    public void setThrumImg(String imgUrl){
        KGLog.d("imgUrl  :"+imgUrl);
        if (thumbImageView instanceof FrescoDraweeView) {
            ((FrescoDraweeView) thumbImageView).setImageURI(imgUrl);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        KGLog.d("currentStatev" + ".getId()-->"+i+"-->mSeekTimePosition-->"+mSeekTimePosition+"currentState -- >"+currentState);
        // Retry only restarts when one of these conditions holds. Otherwise it goes through showWifiDialog().
        if (i == com.dalvotix.client.R.id.retry_btn || i == com.dalvotix.client.R.id.retry_layout) {
            if (JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("file") || JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("/") ||
                    JZUtils.isWifiConnected(getContext()) || WIFI_TIP_DIALOG_SHOWED) {
                initTextureView();
                addTextureView();
                JZMediaManager.setDataSource(dataSourceObjects);
                JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
                onStatePreparing();
                onEvent(1);
            } else {
                showWifiDialog();
            }
        }
        else if (currentState == 8 && i == com.dalvotix.client.R.id.start) {
            // In state 8 the start button opens the detail page at 0 rather than at the stored
            // position. releaseAllVideos runs first, so this player stops before the page opens.
            releaseAllVideos();
            if (canStartActivity != null) {
                ActivityUtils.toMvDetail(canStartActivity, mVid,0L);
            }else{
                ActivityUtils.toMvDetail(getContext(), mVid,0L);
            }
            MyApplication.getMyApplication();
            DynamicSquareReport.reportMvPlay(MyApplication.getContext());
        } else {
            // Every other registered view opens the detail page at mSeekTimePosition. This
            // includes the mobile-tip buttons, the replay text, the player layout and the start
            // button in other states. Both branches also report the play through
            // DynamicSquareReport.
            KGLog.d("mytestmVid-->" + mVid);
            releaseAllVideos();
            if(canStartActivity != null){
                ActivityUtils.toMvDetail(canStartActivity,mVid,mSeekTimePosition);
            }else {
                ActivityUtils.toMvDetail(getContext(),mVid,mSeekTimePosition);
            }
            MyApplication.getMyApplication();
            DynamicSquareReport.reportMvPlay(MyApplication.getContext());

        }

    }

    public void setCanStartActivity(ContextProvider activity){
        this.canStartActivity = activity;
    }

    public long getmSeekTimePosition() {
        return mSeekTimePosition;
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        // Each state callback below keeps bottomContainer visible after the parent's change; only
        // onStatePlaying starts the toolbar animation and hides coverView.
        bottomContainer.setVisibility(View.VISIBLE);
        setToolbarAnimation(false);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        bottomContainer.setVisibility(View.VISIBLE);
        setToolbarAnimation(false);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        coverView.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.VISIBLE);
        setToolbarAnimation(true);
    }
    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        bottomContainer.setVisibility(View.VISIBLE);
        // On completion the label goes back to the full mTotalDuration, replacing the remaining
        // time that setProgressAndText last wrote.
        totalTv.setText(ToolUtils.stringForTime(mTotalDuration));
        setToolbarAnimation(false);
    }

    @Override
    public void changeUiToError() {
        super.changeUiToError();
        // After the parent's error UI, bottomContainer is made visible again.
        bottomContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        KGLog.d("debug", "what-->" + what);
        KGLog.d("debug", "extra-->" + extra);
        // Buffering start and end toggle the loading spinner; other info codes only go to the
        // parent and the log.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            loadingProgressBar.setVisibility(View.VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            loadingProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showWifiDialog() {
        // On wifi, or when WIFI_TIP_DIALOG_SHOWED holds, nothing happens here.
        if (NetWorkUtil.isNetworkAvailable(getContext())) {
            if (NetWorkUtil.getNetworkType(getContext()).equals("wifi") || WIFI_TIP_DIALOG_SHOWED) {
            } else {
                //移动网络下继续播放
                mRetryLayout.setVisibility(View.INVISIBLE);
                mvTipsLayout.setVisibility(View.INVISIBLE);
                setMobileTipsVisible(View.INVISIBLE);
                initTextureView();
                addTextureView();
                JZMediaManager.setDataSource(dataSourceObjects);
                JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
                // onEvent(3) is sent before onStatePreparing, the reverse of the retry path in
                // onClick, which calls onStatePreparing and then onEvent(1).
                onEvent(3);
                onStatePreparing();
            }
        } else {
            ToastUtils.show(getContext(), "无网络连接");
            //无网络提示
            mRetryLayout.setVisibility(View.VISIBLE);
            mvTipsLayout.setVisibility(View.INVISIBLE);
            setMobileTipsVisible(View.INVISIBLE);
        }
    }

    private void setMobileTipsVisible(int visibility){
        mobileNetTipsLayout.setVisibility(visibility);
        if (visibility== View.VISIBLE) {
            // dataSourceObjects[2] must be a HashMap keyed by currentUrlMapIndex with String values, or this cast throws. It is
            // read only when the tips are made visible.
            String size = (String) ((HashMap)dataSourceObjects[2]).get(currentUrlMapIndex);
            mobileNetTipsTv.setText("当前处于移动网络，约消耗"+size);
        }
    }

    @Override
    public void onStateError() {
        super.onStateError();
        // Errors stop the toolbar animation but, unlike the other states, leave bottomContainer to
        // the parent.
        setToolbarAnimation(false);
    }

    /**
     * In the last branch the visibility of startButton is left unchanged.
     */
    @Override
    public void updateStartImage() {
        // 3：播放中，7：出错，6：播放完成
        if (currentState == 3) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setImageResource(com.dalvotix.client.R.drawable.jz_click_pause_selector);
            replayTextView.setVisibility(View.INVISIBLE);
        } else if (currentState == 7) {
            startButton.setVisibility(View.INVISIBLE);
            replayTextView.setVisibility(View.INVISIBLE);
        } else if (currentState == 6) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setImageResource(com.dalvotix.client.R.drawable.jz_click_replay_selector);
            replayTextView.setVisibility(View.VISIBLE);
        } else {
            startButton.setImageResource(com.dalvotix.client.R.drawable.jz_click_play_selector);
            replayTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void setVisisble(boolean aa){
        if(aa){
            // INVISIBLE keeps the start layout's space instead of collapsing it.
            startLayout.setVisibility(View.VISIBLE);
        }else {
            startLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setVisisblePlayNum(boolean aa){
        if(aa){
            // Icon and count are always shown or hidden together.
            playNumIcon.setVisibility(View.VISIBLE);
            playNumTv.setVisibility(View.VISIBLE);
        }else {
            playNumIcon.setVisibility(View.INVISIBLE);
            playNumTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int topTitle, int changeSteamType, int retry, int replay) {
        // bottomCon is always passed as 1. The replay value also sets mRetryLayout and mvTipsLayout, and bottomProgressBar
        // always ends INVISIBLE.
        super.setAllControlsVisiblity(topCon, 1, startBtn, topTitle, changeSteamType, retry, replay);
        mRetryLayout.setVisibility(replay);
        mvTipsLayout.setVisibility(replay);
        // startLayout follows the same startBtn value the parent uses for its start button.
        startLayout.setVisibility(startBtn);
        bottomProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void dissmissControlView() {
        // Skipped when currentState is 0, 7 or 6. When the context is not an Activity, nothing is hidden.
        if (!(currentState == 0 || currentState == 7 || currentState == 6)) {
            // The hide is posted to the activity's UI thread, because views may only be changed
            // there, so it runs later rather than during this call.
            if (getContext() != null && (getContext() instanceof Activity)) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomContainer.setVisibility(View.INVISIBLE);
                        topContainer.setVisibility(View.INVISIBLE);
                        startButton.setVisibility(View.INVISIBLE);
                        backButton.setVisibility(View.INVISIBLE);
                        clarity.setVisibility(View.INVISIBLE);
                        // When currentScreen is 3, bottomProgressBar keeps its visibility.
                        if (currentScreen != 3) {
                            bottomProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }
    }

    public void cutVideo() {
        if(!TextUtils.isEmpty(mVid)){
            KGLog.d("cutVideo:", String.format("hashCode:%s,mVid:%s",hashCode(), mVid));

            // Two UMS events and the teenager-mode total all receive getPlayTime() under the same
            // mVid; Dynamic_MVS_JZVideoPlayerStandard overrides this method with logging only.
            UmsReporter.getInstance().reportEventTwoB(getContext(), mVid,String.valueOf(getPlayTime()));

            UmsReporter.getInstance().reportEventTwo(getContext(), mVid,String.valueOf(getPlayTime()));

            //青少年模式——记录视频播放时长
            TeenyManager.getInstance().addVideoPlayTime(getPlayTime());
        }
    }


    /**
     * This empty override means the parent's onClickUiToggle() behaviour never runs.
     */
    @Override
    public void onClickUiToggle() {

    }

    /**
     * This empty override means the parent's startWindowFullscreen() behaviour never runs.
     */
    @Override
    public void startWindowFullscreen() {

    }

}
