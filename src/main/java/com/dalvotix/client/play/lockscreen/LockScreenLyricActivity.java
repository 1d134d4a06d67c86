/*
 * Shows a lock-screen page that mirrors the current player: song title, singer, cover, a scrolling
 * lyric view, a clock, and controls for playback, play mode, collecting and keeping the screen on.
 * Lifecycle hooks bind the views, set window flags so the page sits over the keyguard, and start
 * the clock receiver. Player callbacks update the play icon and start loads. Song details, lyrics
 * and cover colours come from tasks on one shared cached thread pool; their results arrive in
 * worker-thread callback methods and are posted to the main-thread handler before views change. A
 * self-rescheduling handler message with code 8 keeps the lyric line in step with playback until
 * something removes it.
 */
package com.dalvotix.client.play.lockscreen;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.minidesk.KeyValuePair;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.live.core.view.MarqueeTextView;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.entity.RecommendSongCollectEvent;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.play.lockscreen.loader.LyricLoadTask;
import com.dalvotix.client.play.lockscreen.loader.SongFetchRunnable;
import com.dalvotix.client.play.ui.PlayerActivity2;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.util.AnimaUtils;
import com.dalvotix.client.util.BlurProcessor;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CirclePlayImageButton;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as its own pager unlock callback, click listener, lyric-load callback and song-fetch
 * callback, so the loader tasks receive this activity and report straight back to it.
 */
public class LockScreenLyricActivity extends LockScreenBaseCompatActivity implements Handler.Callback, View.OnClickListener, LockScreenViewPager.UnlockCallback, LyricLoadTask.LyricCallback<Song>, SongFetchRunnable.ResultCallback<Song> {
    private final String className="LockScreenLyricActivity";
    /**
     * One cached pool shared by SongFetchRunnable, LyricLoadTask and CoverPaletteTask; it is
     * created in initViews and shut down in onDestroy.
     */
    private ExecutorService executor;
    /**
     * Main-thread handler whose messages are routed to this class's handleMessage; it is also used
     * to post view updates from executor threads.
     */
    private Handler handler;
    private KeyguardManager keyguardManager;
    /**
     * Created in initViews; the close-screen broadcast disables it and onDestroy re-enables it.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    private LockScreenViewPager lockScreenViewPager;
    private LockScreenPagerAdapter lockScreenAdapter;
    private KGLockScreenNewLyricView lyricView;
    /**
     * Pager pages in order: an empty LinearLayout at index 0 and the inflated lyric page at index
     * 1.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private ViewGroup timeControlLayout;
    private RelativeLayout rootLayout;
    private ImageView blurImage;
    private View blurAlphaView;
    private MarqueeTextView songNameView;
    private TextView songUserView;
    private FrescoDraweeView songPhotoView;
    private LinearLayout controlLayout;
    private ImageButton playModeButton;
    private ImageButton playUpButton;
    private CirclePlayImageButton playStartButton;
    private ImageView playIconView;
    private ImageButton playNextButton;
    private ImageButton collectButton;
    private TextView tipsView;
    private ImageView slideImage;
    private ImageView lightingButton;
    private TextView timeText = null;
    private TextView dateText = null;
    private TextView weekDayText = null;
    /**
     * Records whether the slider AnimationDrawable was started, so stopCoverAnimation only stops
     * one that is running.
     */
    public boolean isShowing = false;
    @Override
    protected BaseLogic createModel() {
        return newPresenter();
    }

    /**
     * The loader is given this activity's TAG and the activity itself.
     */
    protected TemplateListLoader newPresenter(){
        return  new TemplateListLoader(TAG,this);
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int method) {

    }

    /**
     * Portrait is requested on every release except Android 8.0 and 8.1 (O and O_MR1), where the
     * orientation is left as declared.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT!=Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    protected void handleIntent(Intent queryIntent) {

    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    /**
     * Runs before any page view is bound, so it only sets up the keyguard lock, the thread pool
     * and the handler. The handler subclass forwards every message to handleMessage below.
     */
    @Override
    protected void initViews() {
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("unLock");
        executor = Executors.newCachedThreadPool();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LockScreenLyricActivity.this.handleMessage(msg);
            }
        };
    }

    /**
     * Inflates the lyric page and binds all view fields from it. bindListeners, initExtra and
     * initStatus read those fields, so this binding has to come first.
     */
    @Override
    protected void initData() {
        lockScreenViewPager = (LockScreenViewPager) findViewById(R.id.lockScreenViewPager);
        pageViews.add(new LinearLayout(this));
        View view = View.inflate(this, R.layout.lock_screen_lyric_view, null);
        bindViews(view);
        pageViews.add(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_screen_lyric;
    }

    /**
     * On KITKAT and later the time block is pushed below the status bar, with a top margin of 15dp
     * plus the status bar height and 18dp at each side. On LOLLIPOP and later the status bar is
     * also made transparent and content is laid out under it.
     */
    @Override
    protected void bindListeners() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = ToolUtils.dip2px(this, 15) + ToolUtils.getStatusBarHeight(this);
            layoutParams.leftMargin = ToolUtils.dip2px(this, 18);
            layoutParams.rightMargin = ToolUtils.dip2px(this, 18);
            timeControlLayout.setLayoutParams(layoutParams);
        }
        // These two flags let the window show above the keyguard and ask for the keyguard to be
        // dismissed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        initLockScreenUi();
    }

    /**
     * Hands the two-page list built in initData to the pager adapter.
     */
    @Override
    protected void initExtra() {
        super.initExtra();
        lockScreenAdapter = new LockScreenPagerAdapter(this);
        lockScreenAdapter.setViews(pageViews);
        lockScreenViewPager.setAdapter(lockScreenAdapter);
    }

    @Override
    protected void initStatus() {
        lockScreenViewPager.setUnlockCallback(this);
        playModeButton.setOnClickListener(this);
        playUpButton.setOnClickListener(this);
        playStartButton.setOnClickListener(this);
        playNextButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        lightingButton.setOnClickListener(this);
    }

    @Override
    protected boolean shouldListenPlayer() {
        return true;
    }

    /**
     * Opens on page 1, the lyric page, without a scroll animation, so page 0 can only be reached
     * by swiping.
     */
    @Override
    protected void loadContent() {
        lockScreenViewPager.setCurrentItem(1, false);
        registerTimeReceiver();
        updatePlayState();
    }

    /**
     * States 3 and 0 stop after the icon is set. State 5, the value OnPlayStateStart also passes
     * to updatePlayIcon, starts the lyric refresh loop after 20 ms. Any other state refreshes the
     * lyric line once. This path does not remove a pending message 8 before sending one.
     */
    private void updatePlayState() {
        int playerState = PlayerController.getPlayerState();
        updatePlayIcon(playerState);
        if (playerState == 3 || playerState == 0) {
            return;
        }
        if (playerState == 5) {
            handler.sendEmptyMessageDelayed(8, 20);
            return;
        }
        refreshLyricLine();
    }

    /**
     * Set only after registerReceiver succeeds, so onDestroy unregisters only a receiver that was
     * registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Handles the app's close-screen action by disabling the keyguard lock, and the system's
     * once-a-minute time tick by redrawing the clock.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dalvotix.client.close_screen_activity")) {
                if (keyguardLock != null) keyguardLock.disableKeyguard();
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                updateTime();
            }
        }
    };

    /**
     * An AssertionError during registration is caught and leaves the flag false instead of ending
     * the activity.
     */
    private void registerTimeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalvotix.client.close_screen_activity");
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        try {
            registerReceiver(timeReceiver, intentFilter);
            receiverRegistered = true;
        } catch (AssertionError e) {
            receiverRegistered = false;
        }
    }

    /**
     * Every view, including the clock and control views, lives on the inflated page rather than
     * the activity layout, so all lookups go through v.
     */
    private void bindViews(View v) {
        slideImage = (ImageView) v.findViewById(R.id.sliderImage);
        lyricView = (KGLockScreenNewLyricView) v.findViewById(R.id.screenlyricView);
        rootLayout = (RelativeLayout) v.findViewById(R.id.rootLayout);
        blurImage = (ImageView) v.findViewById(R.id.blurImg);
        blurAlphaView = v.findViewById(R.id.blurAlphaView);
        songNameView = (MarqueeTextView) v.findViewById(R.id.songName);
        songUserView = (TextView) v.findViewById(R.id.songUser);
        songPhotoView = (FrescoDraweeView) v.findViewById(R.id.songPhoto);
        controlLayout = (LinearLayout) v.findViewById(R.id.controlLayout);
        playModeButton = (ImageButton) v.findViewById(R.id.play_model);
        playUpButton = (ImageButton) v.findViewById(R.id.play_up);
        playStartButton = (CirclePlayImageButton) v.findViewById(R.id.play_start);
        playIconView = (ImageView) v.findViewById(R.id.play_icon);
        playNextButton = (ImageButton) v.findViewById(R.id.play_next);
        collectButton = (ImageButton) v.findViewById(R.id.play_collect);
        tipsView = (TextView) v.findViewById(R.id.tips);
        timeText = (TextView) v.findViewById(R.id.lock_screen_time_text);
        dateText = (TextView) v.findViewById(R.id.lock_screen_date_text);
        weekDayText = (TextView) v.findViewById(R.id.lock_screen_week_day_text);
        timeControlLayout = (ViewGroup) v.findViewById(R.id.time_control);
        lightingButton = (ImageView) v.findViewById(R.id.lighting);
    }

    /**
     * Clears the song text until loadSongInfo fills it, sets the slider animation that onResume
     * starts, and applies the saved keep-screen-on preference.
     */
    private void initLockScreenUi() {
        songNameView.setText("");
        songUserView.setText("");
        slideImage.setImageResource(R.drawable.slider_anim);
        timeText.getPaint().setFakeBoldText(true);
        updateTime();
        updatePlayModeIcon();
        setLightingEnabled(SettingPrefs.isLockScreenLighting());
    }

    /**
     * Returns at once unless the activity is resumed. The FM buttons are updated even for a null
     * song, which makes both buttons visible. Any cached copy of the song from SongCache is shown
     * straight away, and SongFetchRunnable then fetches details whose result arrives in
     * onResultInfoSuccess.
     */
    private void loadSongInfo(Song song) {
        if (!isResumed) return;
        updateFmButtons(song);
        if (song == null) return;
        final Song cacheSong = SongCache.getSong(getApplication(), song.getType(), String.valueOf(song.getId()));
        if(!executor.isShutdown()) {
            if (cacheSong != null) showSongInfo(cacheSong);
            executor.execute(new SongFetchRunnable(song, false,this,this));
        }else{
            executor.execute(new SongFetchRunnable(song, true,this,this));
        }
    }

    /**
     * Name and singer are overwritten only when non-empty, so earlier text stays otherwise. The
     * cover and the palette task run only when the song's user has a photo. The lyric load is
     * queued either way, so each call starts a new lyric request.
     */
    private void showSongInfo(Song song){
        if (!TextUtils.isEmpty(song.getName())) {
            songNameView.setText(song.getName());
        }
        if (!TextUtils.isEmpty(song.getUserName())) {
            songUserView.setText(song.getUserName());
        }
        if(song.getUser()!=null&& !TextUtils.isEmpty(song.getUser().getPhoto())) {
            String url=PlayerActivity2.getSongUrl(song);
            songPhotoView.setCustomImgUrl(ToolUtils.getPhoto(url, 800, 800));
            executor.execute(new CoverPaletteTask(song));
        }
        executor.execute(new LyricLoadTask(song, false,this,this,TAG));
    }

    /**
     * Only state 5 gives the pause icon. Every other value, including 3, 6, 7, 8 and 9, ends on
     * the start icon, because the first if does not stop the chain below it from running.
     */
    private void updatePlayIcon(int state) {
        if (state == 3) {
            playIconView.setImageResource(R.drawable.player_start_icon);
        }
        if (state == 5) {
            playIconView.setImageResource(R.drawable.player_pause_icon);

        } else if (state == 6) {
            playIconView.setImageResource(R.drawable.player_start_icon);
        } else {
            playIconView.setImageResource(R.drawable.player_start_icon);
        }
    }

    /**
     * For FM songs the mode and collect buttons are hidden and the previous button becomes the
     * collect button, matching getCollectButton and playPrevious; its collected state is then
     * refreshed.
     */
    public void updateFmButtons(Song song) {
        if(song==null){
            playModeButton.setVisibility(View.VISIBLE);
            collectButton.setVisibility(View.VISIBLE);
        }else if (song.isFM()) {
            playModeButton.setVisibility(View.INVISIBLE);
            collectButton.setVisibility(View.INVISIBLE);
            playUpButton.setImageResource(R.drawable.player_collect_icon);
            inspectCollect();
        } else {
            playModeButton.setVisibility(View.VISIBLE);
            playUpButton.setImageResource(R.drawable.player_up_icon);
            collectButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the slider only when its drawable is an AnimationDrawable, and records that it is
     * running.
     */
    private void startCoverAnimation() {
        if (slideImage != null
                && slideImage.getDrawable() != null
                && slideImage.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable drawable = (AnimationDrawable) slideImage.getDrawable();
            drawable.start();
            isShowing = true;
        }
    }

    private void stopCoverAnimation() {
        if (slideImage != null
                && slideImage.getDrawable() != null
                && slideImage.getDrawable() instanceof AnimationDrawable && isShowing) {
            AnimationDrawable drawable = (AnimationDrawable) slideImage.getDrawable();
            drawable.stop();
            isShowing = false;
        }
    }

    /**
     * The clock is rebuilt from the current time on each call, and the date text uses the pattern
     * month月day日.
     */
    private void updateTime() {
        Time t = new Time();
        t.setToNow();
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        int hour = t.hour; // 0-23
        int minute = t.minute;
        SimpleDateFormat dataFormat = new SimpleDateFormat("MM月dd日");
        String dataString = dataFormat.format(date);
        dateText.setText(dataString);
        String h_24 = com.zaltatro.android.qmethod.pandoraex.c.e.a(getContentResolver(), Settings.System.TIME_12_24);
        // Unless the string read for the TIME_12_24 key is "24", hours above 12 drop by 12. For
        // example, 15:07 is shown as "03:07", and 9:05 is shown as "09:05" because of the zero
        // padding below.
        if (!"24".equals(h_24) && hour > 12) {
            hour = hour - 12;
        }

        String timeString = "";
        if (hour < 10) {
            timeString = "0" + hour + ":";
        } else {
            timeString = hour + ":";
        }
        if (minute < 10) {
            timeString += "0" + minute;
        } else {
            timeString += minute;
        }
        timeText.setText(timeString);
        weekDayText.setText(getDayweek(new Date()));
    }

    // 得到星期几，Calendar.DAY_OF_WEEK 的 1->7 对应 周日到周六
    public static String getDayweek(Date date) {
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Example: a Wednesday has DAY_OF_WEEK 4, which gives index 3, the fourth entry.
        int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDays[today];
    }

    /**
     * Only logged-in users can collect; anyone else gets a toast and nothing changes. The work
     * runs after the click animation ends. A selected button means the song is removed, otherwise
     * it is added, and the boolean result sets the new selected state and picks the toast.
     */
    private void toggleCollect() {
        if (!MyApplication.getInstance().isLogin) {
            ToolUtils.showToast(getApplicationContext(), "登录后才能收藏哦");
            return;
        }
        final Song song = PlayerController.fetchCurrentSong();
        if(song==null)return;
        AnimaUtils.showClickAnimation(getCollectButton(song), new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                if (getCollectButton(song).isSelected()) {
                    boolean islike = SongCollectionManager.getInstance().removeSong(song,
                            LockScreenLyricActivity.this);
                    getCollectButton(song).setSelected(!islike);
                    ToolUtils.showToast(LockScreenLyricActivity.this,
                            (islike ? "取消收藏成功" : "取消收藏失败"));
                    getCollectButton(song).setImageResource(R.drawable.player_collect_icon);
                    if (islike){
                        // Event code 2 follows a removal and 1 follows an addition; each is posted
                        // only when the collection call returned true.
                        EventBus.getDefault().post(new RecommendSongCollectEvent(song.getId(),2));
                    }
                } else {
                    boolean islike = SongCollectionManager.getInstance()
                            .addSong(song, LockScreenLyricActivity.this);
                    getCollectButton(song).setSelected(islike);
                    ToolUtils.showToast(LockScreenLyricActivity.this,
                            (islike ? "收藏成功" : "收藏失败"));
                    getCollectButton(song).setImageResource(R.drawable.player_clicked_icon_h);
                    if (islike){
                        EventBus.getDefault().post(new RecommendSongCollectEvent(song.getId(),1));
                    }
                }
                // The song key is posted with this TAG so that onEventMainThread here skips its
                // own event while other listeners still react.
                PlayerController.setCurrentSong(song);
                EventBus.getDefault().post(new KeyValuePair(song.getKey(),TAG));
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

            }
        });
    }

    /**
     * A newly prepared track clears the old lyrics before loadSongInfo starts fetching details and
     * lyrics for it.
     */
    @Override
    public void OnPlayStatePrepared() {
        super.OnPlayStatePrepared();
        updatePlayIcon(3);
        if (lyricView != null) lyricView.release();
        Song song = PlayerController.fetchCurrentSong();
        loadSongInfo(song);
    }

    /**
     * Any pending refresh message is removed before a new one is sent, so only one refresh loop
     * runs. If the lyric view is still empty, lyrics are requested through lyricCallback, but only
     * when SongCache knows a positive duration for the song; that duration is set on the song
     * first.
     */
    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
        handler.removeMessages(8);
        handler.sendEmptyMessageDelayed(8, 20);
        updatePlayIcon(5);
        Song song = PlayerController.fetchCurrentSong();
        if (lyricView.getLyricData() == null && song != null) {
            long duration = SongCache.getDuration(MyApplication.getContext(), song.getId(), song.getType());
            if (duration > 0) {
                song.setDuration(duration);
                if(!executor.isShutdown()) {
                    LyricLoadTask task = new LyricLoadTask(song, false, BaseApplication.getBaseContext(), lyricCallback, "LockScreenLyric");
                    executor.execute(task);
                }
            }
        }
    }

    @Override
    public void OnPlayStateOnBuff() {
        super.OnPlayStateOnBuff();
        updatePlayIcon(3);
    }

    /**
     * Error, end and stop each halt the lyric refresh loop. OnPlayStatePaused only changes the
     * icon; for a pause the loop is removed by play() or by onPause.
     */
    @Override
    public void OnPlayStateError() {
        super.OnPlayStateError();
        updatePlayIcon(7);
        if (handler != null) handler.removeMessages(8);
    }

    @Override
    public void OnPlayStateEnd() {
        super.OnPlayStateEnd();
        updatePlayIcon(9);
        if (handler != null) handler.removeMessages(8);
    }

    @Override
    public void OnPlayStatePaused() {
        super.OnPlayStatePaused();
        updatePlayIcon(6);
    }

    @Override
    public void OnPlayStateStoped() {
        super.OnPlayStateStoped();
        updatePlayIcon(8);
        if (handler != null) handler.removeMessages(8);
    }

    @Override
    public void OnPlayQueueNotify() {
        super.OnPlayQueueNotify();
    }

    @Override
    public void onOpenKugou() {

    }

    /**
     * Back is consumed, so the lock screen cannot be left with the back key; leaving goes through
     * the pager's onFinish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters the receiver, re-enables the keyguard lock, shuts the pool down so it takes no
     * new tasks, and clears all handler messages, including the refresh loop, before the base
     * teardown.
     */
    @Override
    protected void onDestroy() {
        if (receiverRegistered) unregisterReceiver(timeReceiver);
        if (keyguardLock != null) keyguardLock.reenableKeyguard();
        executor.shutdown();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Playback may have changed while the page was hidden, so the state and song info are
     * refreshed here whenever the handler exists. The collect button and keep-screen-on flag are
     * reapplied every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCoverAnimation();
        if (handler != null) {
            updatePlayState();
            loadSongInfo(PlayerController.fetchCurrentSong());
        }
        inspectCollect();
        setLightingEnabled(SettingPrefs.isLockScreenLighting());
    }

    /**
     * Stops the slider and the lyric refresh loop while the page is hidden; onResume restarts
     * both, the loop through updatePlayState.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopCoverAnimation();
        if (handler != null) {
            handler.removeMessages(8);
        }
    }


    /**
     * Called through the pager's unlock callback; it finishes the page without a transition and
     * sends the task to the back.
     */
    @Override
    public void onFinish() {
        stopCoverAnimation();
        finishToBack();
    }

    @Override
    public void onUnlock() {

    }

    /**
     * moveTaskToBack(false) moves the task only when this activity is its root, and
     * overridePendingTransition(0, 0) removes the closing animation.
     */
    private void finishToBack() {
        moveTaskToBack(false);
        super.finish();
        overridePendingTransition(0, 0);
    }


    /**
     * Each message 8 refreshes the lyric line and schedules the next one 100 ms later, about ten
     * updates a second, until something removes message 8.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 8) {
            refreshLyricLine();
            handler.sendEmptyMessageDelayed(8, 100);
        }
        return false;
    }

    /**
     * Syncs the lyric view with the value from getPlayStateOrZero, then redraws it.
     */
    private void refreshLyricLine() {
        int mode = PlayerController.getPlayStateOrZero();
        lyricView.syncPlayTime(mode);
        lyricView.refresh();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_model:
                int index = PlayerController.fetchPlayMode();
                // Modes cycle 1, 2, 3, 1, and 0 is treated as 1. For example, 3 goes back to 1,
                // while 0 and 1 both become 2.
                if (index == 0) {
                    index = 1;
                }
                index = index != 3 ? index + 1 : 1;
                PlayerController.setPlayMode(index);
                showPlayModeToast();
                break;
            case R.id.play_up:
                playPrevious();
                break;
            case R.id.play_start:
                play();
                break;
            case R.id.play_next:
                playNext();
                break;
            case R.id.play_collect:
                toggleCollect();
                break;
            // Toggling keep-screen-on saves the new preference, updates the window flag and icon,
            // and shows a long toast near the top.
            case R.id.lighting:
                if (SettingPrefs.isLockScreenLighting()) {
                    SettingPrefs.setLockScreenLighting(false);
                    setLightingEnabled(false);
                    showMessage("锁屏常亮已关闭");
                } else {
                    SettingPrefs.setLockScreenLighting(true);
                    setLightingEnabled(true);
                    showMessage("锁屏常亮已开启");
                }
                break;
        }
    }

    /**
     * 显示toast 播放模式
     */
    private void showPlayModeToast() {
        // Modes 0 and 1 share the cycle text, 2 shows single cycle and 3 shows random. Any other
        // value shows no toast, but the icon is still refreshed.
        switch (PlayerController.fetchPlayMode()) {
            case 0:
            case 1:
                showToast(getResources().getString(
                        R.string.cycle_play));
                break;
            case 3:
                showToast(getResources().getString(
                        R.string.random));
                break;
            case 2:
                showToast(getResources().getString(
                        R.string.single_cycle));
                break;
        }
        updatePlayModeIcon();
    }

    /**
     * 更新播放器播放模式的icon
     */
    private void updatePlayModeIcon() {
        // Uses the same mapping as the toast, with 0 and 1 sharing the cycle icon; other values
        // leave the icon unchanged.
        switch (PlayerController.fetchPlayMode()) {
            case 0:
            case 1:
                playModeButton.setImageResource(R.drawable.player_cycle_icon);
                break;
            case 3:
                playModeButton.setImageResource(R.drawable.player_round_icon);
                break;
            case 2:
                playModeButton
                        .setImageResource(R.drawable.player_single_cycle_icon);
                break;
        }
        playModeButton.setAdjustViewBounds(false);
    }

    /**
     * Does nothing with an empty playlist, no current song, or player state 3, the value
     * OnPlayStateOnBuff passes to updatePlayIcon. Otherwise it toggles between pause and play, and
     * playing again restarts the refresh loop after 20 ms.
     */
    public void play() {
        if (PlayerController.getPlaylistCount() <= 0) {
            return;
        }
        Song song = PlayerController.fetchCurrentSong();
        if (song == null) {
            return;
        }
        int state = PlayerController.getPlayerState();
        if (state == 3) {
            KGLog.d("LockScreenLyricActivity","正在缓存，不予处理");
            return;
        }
        if (PlayerController.isPlaying()) {
            PlayerController.pause();
            handler.removeMessages(8);
        } else {
            PlayerController.playCurrent();
            handler.removeMessages(8);
            handler.sendEmptyMessageDelayed(8, 20);
        }
    }

    /**
     * Only when playNext reports success is the refresh loop stopped, the lyric view cleared and
     * redrawn, and the icon set to start.
     */
    private void playNext() {
        Song song = PlayerController.fetchCurrentSong();
        if (song == null) {
            return;
        }
        if (PlayerController.playNext()) {
            handler.removeMessages(8);
            PlayerController.checkConnection(0L);
            lyricView.release();
            lyricView.refresh();
            updatePlayIcon(8);
        }
    }

    private void playPrevious() {
        Song song = PlayerController.fetchCurrentSong();
        if (song == null) {
            return;
        }
        // For an FM song this button is the collect button, so the tap toggles collection instead
        // of going back.
        if (PlayerController.fetchCurrentSong().isFM()) {
            toggleCollect();
        } else {
            if (PlayerController.playPrevious()) {
                handler.removeMessages(8);
                PlayerController.checkConnection(0L);
                lyricView.release();
                lyricView.refresh();
                updatePlayIcon(8);
            }
        }
    }

    /**
     * Local and UGC songs cannot be collected, so the button is dimmed to 30% and disabled.
     * Otherwise it is enabled at full opacity. For a logged-in user, the boolean from
     * addSongFromMedia is taken as the collected state and sets the selection and icon; logged-out
     * users see the plain icon.
     */
    public void inspectCollect() {
        Song mPlayingSong = PlayerController.fetchCurrentSong();
        if (mPlayingSong != null
                && getCollectButton(mPlayingSong) != null ){
            if(mPlayingSong.isLocal()||mPlayingSong.isUGC()){
                com.nineoldandroids.view.ViewHelper.setAlpha(getCollectButton(mPlayingSong),0.3f);
                getCollectButton(mPlayingSong).setEnabled(false);
            }else {
                getCollectButton(mPlayingSong).setEnabled(true);
                com.nineoldandroids.view.ViewHelper.setAlpha(getCollectButton(mPlayingSong), 1.0f);
                if (MyApplication.getInstance().isLogin) {
                    boolean isCollected = SongCollectionManager.getInstance()
                            .addSongFromMedia(mPlayingSong, this);
                    if (isCollected) {
                        getCollectButton(mPlayingSong).setSelected(true);
                        getCollectButton(mPlayingSong).setImageResource(R.drawable.player_clicked_icon_h);
                    } else {
                        getCollectButton(mPlayingSong).setSelected(false);
                        getCollectButton(mPlayingSong).setImageResource(R.drawable.player_collect_icon);
                    }
                } else {
                    getCollectButton(mPlayingSong).setImageResource(R.drawable.player_collect_icon);
                }
            }
        }else {
            // With no current song, getCollectButton returns collectButton, which gets the plain
            // icon.
            getCollectButton(mPlayingSong).setImageResource(R.drawable.player_collect_icon);
        }
    }

    /**
     * The FM layout reuses the previous button for collecting, so the song decides which button
     * all the collect code works on.
     */
    private ImageButton getCollectButton(Song song) {
        if (song != null && song.isFM())
            return playUpButton;
        return collectButton;
    }

    /**
     * Uses the application context and shows the toast at the top, 50dp down.
     */
    private void showMessage(String info) {
        Toast toast = Toast.makeText(BaseApplication.getBaseContext(), info, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, ToolUtils.dip2px(this, 50));
        toast.show();
    }

    /**
     * Keeps the screen on through the window flag while this window is showing, and the lighting
     * icon reflects the state.
     */
    private void setLightingEnabled(boolean enabled) {
        if (enabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (lightingButton != null) {
            lightingButton.setImageResource(enabled ? R.drawable.lock_screen_lyric_n : R.drawable.lock_screen_lyric_b);
        }
    }

    /**
     * Used only by OnPlayStateStart. Error and not-found results are dropped here. A success is
     * passed on only when the song equals the current song, and the activity's method then checks
     * toEqualsForLyric as well.
     */
    private LyricLoadTask.LyricCallback<Song> lyricCallback=new LyricLoadTask.LyricCallback<Song>() {

        @Override
        public void onResultLyricError(Song song,VolleyError volleyError, int handlerTaskType) {
            handleLyricError(song,volleyError,handlerTaskType);
        }

        @Override
        public void onResultLyricNotFount(Song song,String msg) {
            handleLyricNotFound(song,msg);
        }

        @Override
        public void onResultLyricSuccess(Song song,long duration, LyricInfo lyricData) {
            handleLyricSuccess(song,duration,lyricData);
        }

        @WorkerThread
        public void handleLyricError(@Nullable Song song,@Nullable VolleyError volleyError, int handlerTaskType){

        }

        @WorkerThread
        public void handleLyricNotFound(@Nullable Song song,@Nullable String msg){

        }

        @WorkerThread
        public void handleLyricSuccess(@Nullable Song currentSong,long duration, @Nullable LyricInfo lyricData) {
            if (currentSong.equals(PlayerController.fetchCurrentSong())) {
                LockScreenLyricActivity.this.onResultLyricSuccess(currentSong, duration, lyricData);
            } else {
                KGLog.d(TAG, "当前播放的不是同一首歌曲11111");
            }
        }
    };

    /**
     * Runs on a fetch thread. The result is shown only if it still matches the current song.
     * isFinishing is checked again inside the posted Runnable because the activity may finish
     * before that Runnable runs.
     */
    @WorkerThread
    public void onResultInfoSuccess(Song song) {
        if(isFinishing())return;
        Song playSong = PlayerController.fetchCurrentSong();
        if (playSong != null && playSong.toEqualsForLyric(song)) {
            if(song==null)return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(isFinishing())return;
                    showSongInfo(song);
                }
            });
        }
    }

    @WorkerThread
    public void onResultInfoError(@Nullable Song song) {
        if(isFinishing())return;
    }

    /**
     * The lyric data and delay are set on the calling thread, and only the redraw is posted to the
     * main thread. A result for a song that is no longer playing is logged and ignored.
     */
    @WorkerThread
    public void onResultLyricSuccess(Song currentSong,long duration, final LyricInfo lyricInfo) {
        if(isFinishing())return;
        Song playSong = PlayerController.fetchCurrentSong();
        if (playSong != null && playSong.toEqualsForLyric(currentSong)) {
            lyricView.setDelay(duration);
            lyricView.setLyricData(lyricInfo.lyricData);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    lyricView.refresh();
                    refreshLyricLine();
                }
            });
        } else {
            KGLog.d(TAG, "当前播放的不是同一首歌曲22222");
        }
    }

    /**
     * Both kinds of failure log a message and release the lyric view through onLyricMessage.
     */
    @WorkerThread
    public void onResultLyricError(Song song,VolleyError volleyError,int handlerTaskType) {
        if(isFinishing())return;
        onLyricMessage(String.format("发生了一个%s错误", volleyError.getType()));
    }

    @WorkerThread
    public void onResultLyricNotFount(Song song,String msg) {
        if(isFinishing())return;
        onLyricMessage(msg);
    }

    /**
     * Null or recycled bitmaps are skipped. The ImageView update is posted because the bitmap
     * arrives from CoverPaletteTask on an executor thread.
     */
    private void setBlurBackground(final Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    blurImage.setImageBitmap(bitmap);
                    blurImage.invalidate();
                }
            });
        }
    }

    /**
     * Loads a 200×200 cover synchronously on an executor thread, with disk caching but no memory
     * caching. It derives colours for the play button from the cover, then blurs the cover with
     * radius 25 for the page background.
     */
    private class CoverPaletteTask implements Runnable {
        private Song song;
        private Bitmap bitmap;
        private String url;

        public CoverPaletteTask(Song song) {
            this.song = song;
        }

        @Override
        public void run() {
            url = PlayerActivity2.getSongUrl(song);
            if (TextUtils.isEmpty(url)) return;
            url = ToolUtils.getPhoto(url, 200, 200);
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(false)
                    .cacheOnDisk(true).considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.ARGB_8888).resetViewBeforeLoading(false);
            bitmap = ImageLoaderManager.getInstance().getImageLoader().loadImageSync(url, displayOptions.build());
            // A failed load returns before any colour or blur work, so the previous background and
            // button colour stay.
            if (bitmap == null) return;
            Palette palette = Palette.from(bitmap).generate();
            Palette.Swatch vibrant = palette.getVibrantSwatch();
            Palette.Swatch darkVibrant = palette.getDarkVibrantSwatch();
            Palette.Swatch lightVibrant = palette.getLightVibrantSwatch();
            Palette.Swatch muted = palette.getMutedSwatch();
            Palette.Swatch darkMuted = palette.getDarkMutedSwatch();
            Palette.Swatch lightMuted = palette.getLightMutedSwatch();
            // Two-colour pairs are tried first: muted with vibrant, then dark muted with light
            // muted, then dark vibrant with light vibrant. Failing those, the first swatch present
            // in the order vibrant, dark vibrant, muted, light vibrant, dark muted, light muted is
            // used for both colours. For example, with only dark vibrant and muted present, dark
            // vibrant is chosen. With no swatch at all, the skin colour b_color_c8 is used.
            if (muted != null && vibrant != null) {
                applyPaletteColors(muted.getRgb(), vibrant.getRgb());
            } else if (darkMuted != null && lightMuted != null) {
                applyPaletteColors(darkMuted.getRgb(), lightMuted.getRgb());
            } else if (darkVibrant != null && lightVibrant != null) {
                applyPaletteColors(darkVibrant.getRgb(), lightVibrant.getRgb());
            } else if (vibrant != null) {
                applyPaletteColors(vibrant.getRgb(), vibrant.getRgb());
            } else if (darkVibrant != null) {
                applyPaletteColors(darkVibrant.getRgb(), darkVibrant.getRgb());
            } else if (muted != null) {
                applyPaletteColors(muted.getRgb(), muted.getRgb());
            } else if (lightVibrant != null) {
                applyPaletteColors(lightVibrant.getRgb(), lightVibrant.getRgb());
            } else if (darkMuted != null) {
                applyPaletteColors(darkMuted.getRgb(), darkMuted.getRgb());
            } else if (lightMuted != null) {
                applyPaletteColors(lightMuted.getRgb(), lightMuted.getRgb());
            } else {
                int color = SkinManager.getInstance().getInteger(R.color.b_color_c8);
                applyPaletteColors(color, color);
            }
            setBlurBackground(BlurProcessor.blurBitmap(25, bitmap, MyApplication.getContext()));
        }
    }


    /**
     * A gradient alpha of 102 out of 255 is about 40%, the same as the play button's 0.4 alpha.
     * The button change is posted because this runs on the palette task's thread, and the button
     * takes color2.
     */
    private void applyPaletteColors(int color1, final int color2) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{color1, color2});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setAlpha(102);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        handler.post(new Runnable() {
            @Override
            public void run() {
                playStartButton.setColor(color2);
                playStartButton.setAlpha(0.4f);
                playStartButton.invalidate();
            }
        });
    }

    /**
     * Logs the message and clears the lyric view, so a failed load does not leave lyrics from an
     * earlier song on screen.
     */
    private void onLyricMessage(String message) {
        KGLog.d(TAG, message);
        if (handler != null && lyricView!=null) {
            lyricView.release();
        }
    }

    /**
     * Reacts only to events with a non-empty key whose value is empty or differs from this TAG, so
     * the event that toggleCollect posts does not trigger a second check here.
     */
    public void onEventMainThread(KeyValuePair pair) {
        if(!TextUtils.isEmpty(pair.key)&&(TextUtils.isEmpty(pair.value)||!pair.value.equals(TAG)))
        inspectCollect();
    }

    public static final int REQUSET_DOWNLOAD_LRCS=2;
}
