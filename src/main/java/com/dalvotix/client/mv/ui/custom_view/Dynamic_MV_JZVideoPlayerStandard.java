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
import cn.jzvd.f;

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
     * One static listener is shared by all players. Only a full loss calls JZVideoPlayer.a(); a
     * transient loss is only logged. hashCode() here is the listener's, not a player's.
     */
    public static AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    JZVideoPlayer.a();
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

    public long mSeekTimePosition = 0; //seek到的播放时间
    public long mTotalDuration = 0; //总时长

    protected String  mVid; //mv的ID

    private ContextProvider canStartActivity;
    private MvPlayerCallback btnCallback;
    /**
     * c() sets B to 16 and C to 9; this replaces both. For example, setWH(0.5f) gives C = 1 and B
     * = 0.5.
     */
    public void setWH(float w_h) {
        this.C = 1;
        this.B = this.C * w_h;
        requestLayout();
    }

    public Dynamic_MV_JZVideoPlayerStandard(Context context) {
        super(context);
    }

    public Dynamic_MV_JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void i() {
        super.i();

    }

    @Override
    public void f() {
        super.f();
    }

    @Override
    public void b(int percent, int duration) {
        super.b(percent, duration);
    }

    @Override
    public void h() {
        super.h();
    }

    @Override
    public void n() {
        KGLog.i("JiaoZiVideoPlayer", "onStatePause  [" + hashCode() + "] ");
        // super.n() is not called. Only this value and z() run.
        o = 5; //暂停
        z();
    }

    public void setBtnCallback(MvPlayerCallback btCallback){
        this.btnCallback = btCallback;
    }

    @Override
    public void c(Context context) {
        super.c(context);
        B = 16;
        C = 9;
        mobileTipsBackBtn = (ImageView) findViewById(com.dalvotix.client.R.id.jz_mobile_tips_back_btn);
        centerStartBtn = (ImageView) findViewById(com.dalvotix.client.R.id.jz_start);
        playNumIcon = (ImageView)findViewById(com.dalvotix.client.R.id.play_num_icon);
        coverView = findViewById(com.dalvotix.client.R.id.new_ui_cover);
        replayTv = (TextView)findViewById(com.dalvotix.client.R.id.jz_replay_text);
        mvTipsLayout = (RelativeLayout)findViewById(com.dalvotix.client.R.id.jz_mv_tips_layout);
        playerLayout = (RelativeLayout)findViewById(com.dalvotix.client.R.id.jz_layout_rl);
        mobileNetTipsLayout = (LinearLayout) findViewById(com.dalvotix.client.R.id.jz_mobile_net_tips_layout);
        retryLayout = (LinearLayout) findViewById(com.dalvotix.client.R.id.jz_retry_layout);
        startLayout = (LinearLayout) findViewById(com.dalvotix.client.R.id.jz_start_layout);
        mobilePlayBtn = (TextView) findViewById(com.dalvotix.client.R.id.jz_mobile_play_btn);
        toolbarAnimView = (RectAnimationParentView) findViewById(com.dalvotix.client.R.id.jz_toolbar_positive_image);
        playNumTv = (TextView)findViewById(com.dalvotix.client.R.id.jz_play_num);
        mobileNetTipsTv = (TextView) findViewById(com.dalvotix.client.R.id.jz_mobile_net_tips_tv);
        totalTv = (TextView )findViewById(com.dalvotix.client.R.id.jz_total);
        mobilePlayBtn.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        mobileTipsBackBtn.setOnClickListener(this);
        playerLayout.setOnClickListener(this);
        replayTv.setOnClickListener(this);
        centerStartBtn.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        h = false;

    }

    @Override
    public int getLayoutId() {
        return com.dalvotix.client.R.layout.dynamic_layout_standard_for_mv;
    }

    /**
     * Returns false without calling super.onTouch, so the parent's touch handling never runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    /**
     * Reporting comes first so play time is read before super.q() and the resets below.
     */
    @Override
    public void q() {
        // UMS上报播放时长
        UmsReporter.getInstance().reportEventTwoB(getContext(), mVid,
                String.valueOf(getPlayTime()));
        super.q();
        r = 0;
        mSeekTimePosition = 0;
    }

    @Override
    public void a(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen,
                  Object... objects) {
        // When the entry at index E is unchanged, the call returns early and playback goes on.
        // screen and objects are not updated. Note that the old source is compared using the
        // current E.
        if (D != null && f.a(dataSourceObjects, E) != null &&
                f.a(D, E).equals(f.a(dataSourceObjects, E))) {
            return;
        }
        cn.jzvd.c_2.a().g();
        D = dataSourceObjects;
        E = defaultUrlMapIndex;
        p = screen;
        q = objects;
        j();
    }

    public void setPlayNum(String playNum) {
        playNumTv.setText(playNum);
    }
    public void setPlayDuration(long playNum) {
        mTotalDuration = playNum;
        totalTv.setText(ToolUtils.stringForTime(mTotalDuration));
    }

    /**
     * The total text uses mTotalDuration, so setPlayDuration must be called first or 0 is shown.
     */
    @Override
    public void A() {
        u.setProgress(0);
        u.setSecondaryProgress(0);
        w.setText(f.a(0L));
        x.setText(ToolUtils.stringForTime(mTotalDuration));
    }

    @Override
    public void a(int progress, long position, long duration) {
        // A progress of 0 never moves the bar.
        if (!M && progress != 0) u.setProgress(progress);

        mSeekTimePosition = position;
        // Shows the remaining time. For example, duration 240000 and position 60000 show
        // f.a(180000).
        totalTv.setText(f.a(duration - position));
    }

    public void setToolbarAnimation(boolean playing){
        if(toolbarAnimView != null){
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
     * Ignored when af is not a FrescoDraweeView.
     */
    public void setThrumImg(String imgUrl){
        KGLog.d("imgUrl  :"+imgUrl);
        if (af instanceof FrescoDraweeView) {
            ((FrescoDraweeView) af).setImageURI(imgUrl);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        KGLog.d("currentStatev" + ".getId()-->"+i+"-->mSeekTimePosition-->"+mSeekTimePosition+"currentState -- >"+o);
        // Retry only restarts when one of these conditions holds. Otherwise it goes through b(13).
        if (i == com.dalvotix.client.R.id.jz_retry_btn || i == com.dalvotix.client.R.id.jz_retry_layout) {
            if (f.a(D, E).toString().startsWith("file") || f.a(D, E).toString().startsWith("/") ||
                    f.a(getContext()) || g_3) {
                s();
                t();
                cn.jzvd.c_2.a(D);
                cn.jzvd.c_2.a(f.a(D, E));
                k();
                a(1);
            } else {
                b(13);
            }
        }
        else if (o == 8 && i == com.dalvotix.client.R.id.jz_start) {
            // From this state the detail page opens at 0, not at the seek position.
            a();
            // The ContextProvider is used when set; otherwise the view's context is used.
            if (canStartActivity != null) {
                ActivityUtils.toMvDetail(canStartActivity, mVid,0L);
            }else{
                ActivityUtils.toMvDetail(getContext(), mVid,0L);
            }
            MyApplication.getMyApplication();
            DynamicSquareReport.reportMvPlay(MyApplication.getContext());
        } else {
            KGLog.d("mytestmVid-->" + mVid);
            a();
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
    public void j() {
        super.j();
        A.setVisibility(View.VISIBLE);
        setToolbarAnimation(false);
    }

    @Override
    public void k() {
        super.k();
        A.setVisibility(View.VISIBLE);
        setToolbarAnimation(false);
    }

    @Override
    public void m() {
        super.m();
        coverView.setVisibility(View.GONE);
        A.setVisibility(View.VISIBLE);
        setToolbarAnimation(true);
    }
    @Override
    public void p() {
        super.p();
        A.setVisibility(View.VISIBLE);
        totalTv.setText(ToolUtils.stringForTime(mTotalDuration));
        setToolbarAnimation(false);
    }

    @Override
    public void U() {
        super.U();
        A.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(int what, int extra) {
        super.a(what, extra);
        KGLog.d("debug", "what-->" + what);
        KGLog.d("debug", "extra-->" + extra);
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            ad.setVisibility(View.VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            ad.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void b(int mode) {
        // mode is not read. On wifi, or when g_3 holds, nothing happens here.
        if (NetWorkUtil.isNetworkAvailable(getContext())) {
            if (NetWorkUtil.getNetworkType(getContext()).equals("wifi") || g_3) {
            } else {
                //移动网络下继续播放
                ap.setVisibility(View.INVISIBLE);
                mvTipsLayout.setVisibility(View.INVISIBLE);
                setMobileTipsVisible(View.INVISIBLE);
                s();
                t();
                cn.jzvd.c_2.a(D);
                cn.jzvd.c_2.a(f.a(D, E));
                a(3);
                a();
            }
        } else {
            ToastUtils.show(getContext(), "无网络连接");
            //无网络提示
            ap.setVisibility(View.VISIBLE);
            mvTipsLayout.setVisibility(View.INVISIBLE);
            setMobileTipsVisible(View.INVISIBLE);
        }
    }

    private void setMobileTipsVisible(int visibility){
        mobileNetTipsLayout.setVisibility(visibility);
        if (visibility== View.VISIBLE) {
            // D[2] must be a HashMap keyed by E with String values, or this cast throws. It is
            // read only when the tips are made visible.
            String size = (String) ((HashMap)D[2]).get(E);
            mobileNetTipsTv.setText("当前处于移动网络，约消耗"+size);
        }
    }

    @Override
    public void o() {
        super.o();
        setToolbarAnimation(false);
    }

    /**
     * In the last branch the visibility of t is left unchanged.
     */
    @Override
    public void V() {
        // 3：播放中，7：出错，6：播放完成
        if (o == 3) {
            t.setVisibility(View.VISIBLE);
            t.setImageResource(com.dalvotix.client.R.drawable.jz_click_pause_selector);
            al.setVisibility(View.INVISIBLE);
        } else if (o == 7) {
            t.setVisibility(View.INVISIBLE);
            al.setVisibility(View.INVISIBLE);
        } else if (o == 6) {
            t.setVisibility(View.VISIBLE);
            t.setImageResource(com.dalvotix.client.R.drawable.jz_click_replay_selector);
            al.setVisibility(View.VISIBLE);
        } else {
            t.setImageResource(com.dalvotix.client.R.drawable.jz_click_play_selector);
            al.setVisibility(View.INVISIBLE);
        }
    }

    public void setVisisble(boolean aa){
        if(aa){
            startLayout.setVisibility(View.VISIBLE);
        }else {
            startLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void setVisisblePlayNum(boolean aa){
        if(aa){
            playNumIcon.setVisibility(View.VISIBLE);
            playNumTv.setVisibility(View.VISIBLE);
        }else {
            playNumIcon.setVisibility(View.INVISIBLE);
            playNumTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void a(int topCon, int bottomCon, int startBtn, int topTitle, int changeSteamType, int retry, int replay) {
        // bottomCon is always passed as 1. The replay value also sets ap and mvTipsLayout, and ac
        // always ends INVISIBLE.
        super.a(topCon, 1, startBtn, topTitle, changeSteamType, retry, replay);
        ap.setVisibility(replay);
        mvTipsLayout.setVisibility(replay);
        startLayout.setVisibility(startBtn);
        ac.setVisibility(View.INVISIBLE);
    }

    @Override
    public void Y() {
        // Skipped when o is 0, 7 or 6. When the context is not an Activity, nothing is hidden.
        if (!(o == 0 || o == 7 || o == 6)) {
            if (getContext() != null && (getContext() instanceof Activity)) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        A.setVisibility(View.INVISIBLE);
                        z.setVisibility(View.INVISIBLE);
                        t.setVisibility(View.INVISIBLE);
                        ag.setVisibility(View.INVISIBLE);
                        an.setVisibility(View.INVISIBLE);
                        // When p is 3, ac keeps its visibility.
                        if (p != 3) {
                            ac.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing for an empty id. Both UMS events and the teen-mode time each read getPlayTime()
     * separately.
     */
    public void cutVideo() {
        if(!TextUtils.isEmpty(mVid)){
            KGLog.d("cutVideo:", String.format("hashCode:%s,mVid:%s",hashCode(), mVid));

            UmsReporter.getInstance().reportEventTwoB(getContext(), mVid,String.valueOf(getPlayTime()));

            UmsReporter.getInstance().reportEventTwo(getContext(), mVid,String.valueOf(getPlayTime()));

            //青少年模式——记录视频播放时长
            TeenyManager.getInstance().addVideoPlayTime(getPlayTime());
        }
    }


    /**
     * This empty override means the parent's L() behaviour never runs.
     */
    @Override
    public void L() {

    }

    /**
     * This empty override means the parent's B() behaviour never runs.
     */
    @Override
    public void B() {

    }

}
