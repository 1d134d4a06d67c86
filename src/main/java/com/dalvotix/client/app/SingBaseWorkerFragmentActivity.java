/*
 * Base activity for the client's screens. onCreate applies the skin and status-bar tint, then
 * registers the activity with the application, PlaybackNotifier and EventBus, and onDestroy undoes
 * all three. Playback and login notifications arrive in update, either directly or as SongHolder
 * events, and update dispatches them to overridable On* hooks and to the help button's playing
 * animation. Outgoing launches carry the caller's path and pass a teenager-mode guard. The class
 * also routes login requests, binds a standard title bar and persists a per-page last-visit time.
 */
package com.dalvotix.client.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.android.player.PlaybackNotifier;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.android.player.PlayerObserver;
import com.zaltatro.android.player.SongHolder;
import com.zaltatro.android.player.SongObservable;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.zaltatro.common.skin.SkinInflaterFactory;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.coolshot.file.Logger;
import com.zaltatro.framework.component.base.BaseWorkerFragmentActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.database.UserStateDao;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.h5.H5Host;
import com.dalvotix.client.listener.LoginRedirect;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.onekey.AllLoginActivity;
import com.dalvotix.client.login.onekey.b.OneKeyLoginHelper;
import com.dalvotix.client.login.onekey.quicklogin.CheckCallback;
import com.dalvotix.client.model.SongPlaySource;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.SystemStatusManager;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.Date;

public class SingBaseWorkerFragmentActivity extends BaseWorkerFragmentActivity implements
        ContextProvider, PathInfo, PlayerObserver, LoginRedirect, H5Host, CheckCallback,SongPlaySource {
    public AnimationDrawable animaition;
    protected TextView titleView;// 标题
    protected RectAnimationParentView helpButton;// 帮助
    protected ImageView backButton; // 后退
    protected Handler workerHandler;// the background handler under the name subclasses use
    protected Handler handler = mUiHandler;// the UI handler likewise
    protected com.dalvotix.client.dialog.LoadingDialog loadingDialog;// made by the subclasses that show one
    protected Date lastVisitDate;// 最后访问时间
    /**
     * True from onResume until onPause.
     */
    public boolean isShow;
    protected MessageLoadingDialog dialog;
    private final String className = SingBaseWorkerFragmentActivity.class.getSimpleName();
    /**
     * When true, onResume and onPause report page start and end to MobclickAgent under
     * getPageName.
     */
    private boolean isFragment = false;
    /**
     * Set true only by initViews; until then showPlayingAnimation does nothing.
     */
    private boolean mResumed;
    protected LoadingDialog lockScreenLoading;
    protected LogoutDialog loginTipDialog;
    private OneKeyLoginHelper oneKeyLoginHelper;
    /**
     * Stays "" unless the launching intent carried a non-empty SING_PRE_PATH_KEY extra.
     */
    protected String prePath = "";
    //播放来源信息
    private String playSource;
    /**
     * Both play fields stay null until readIntentExtras or the setters fill them.
     */
    private String playPage;
    private H5Host.ActivityResultListener onActivityResultListener;

    public interface ActivityResultGate {
        boolean isAllowed2();
    }

    @Override
    public String getSourcePath() {
        // Uses the runtime class, so each subclass reports its own simple name.
        return this.getClass().getSimpleName();
    }


    public String getPrePath() {
        return prePath;
    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // In the Android framework, startActivity also ends up here with requestCode -1, so plain
        // launches get the path stamped too. A path the caller already set is kept.
        if (shouldAttachPrePath() && TextUtils.isEmpty(intent.getStringExtra("SING_PRE_PATH_KEY"))) {
            intent.putExtra("SING_PRE_PATH_KEY", getUmsPath());
        }

        // If guardIntent returns false, the launch is held: onVerified performs it later and
        // onDismissed drops it. If it returns true, the launch proceeds at once.
        if (!TeenyManager.getInstance().guardIntent(this, intent, new TeenyCheckDialog.CheckCallback() {
            @Override
            public void onVerified() {
                superStartActivityForResult(intent, requestCode, options);
            }

            @Override
            public void onDismissed() {
            }
        })) return; //标记生效的时候拦截并验证，不打开下个页面

        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Goes straight to super so the deferred launch skips the path stamping and the guard; calling
     * the override again would re-run the guard.
     */
    private void superStartActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }


    protected String getUmsPath() {
        return SourcePathHelper.getPrePath(this);
    }

    /**
     * Subclasses return false to stop their outgoing intents from getting SING_PRE_PATH_KEY.
     */
    protected boolean shouldAttachPrePath() {
        return true;
    }

    protected boolean shouldApplySkin() {
        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        return super.onCreateView(name, context, attrs);
    }


    @Override
    public void finish() {
        super.finish();
    }

    public Handler getUiHandler() {
        return mUiHandler;
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the ContextProvider context.
        return this;
    }

    @Override
    public String getOtherName() {
        return "";
    }

    @Override
    public String getTag() {
        return SingBaseWorkerFragmentActivity.class.getSimpleName();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made at the end of onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MyApplication.getMyApplication().finishActivity(this);
        PlaybackNotifier.getInstance().removeObserver(this);
        MyApplication.getMyApplication().clearMemory();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, and so before any subclass inflates its layout. Subclasses
        // can opt out through shouldApplySkin.
        if (shouldApplySkin()) {
            SkinInflaterFactory.install(this);
        }
        if (shouldTintStatusBar()) {
            StatusBarUtils.setStatusBarColor(this, SkinManager.getInstance().getInteger(R.color.b_color_c4));
        }

        super.onCreate(savedInstanceState);
        // Copied only after super.onCreate, so workerHandler is null before then. The handler
        // field, by contrast, took mUiHandler's value when the object was built.
        workerHandler = mBackgroundHandler;
        //添加prePath
        String prePath = getIntent().getStringExtra("SING_PRE_PATH_KEY");
        if (!TextUtils.isEmpty(prePath)) {
            this.prePath = prePath;
        }

        dialog = new MessageLoadingDialog(this);
        // Built here but shown elsewhere. Confirm opens LoginActivity and closes the dialog;
        // cancel only closes it.
        loginTipDialog = new LogoutDialog(this)
                .setCancelText("取消").setExitText("登录").setTitle("该操作要登录才能使用哦!")
                .setCancelListener(new LogoutDialog.CancelListener() {
                    @Override
                    public void leftClick() {
                        loginTipDialog.cancel();
                    }
                }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        Intent intent = new Intent(SingBaseWorkerFragmentActivity.this, LoginActivity.class);
                        startActivity(intent);
                        loginTipDialog.cancel();
                    }
                });

        // 注册页面与播放状态监听
        MyApplication.getMyApplication().addActivity(this);
        PlaybackNotifier.getInstance().addObserver(this);
        EventBus.getDefault().register(this);
        showPrePath();
    }

    public void showPrePath() {
        if (KGLog.isDebug()) {
            SourcePathHelper.getPrePath(this);
        }
    }

    public void setIsFragment(boolean isFragment) {
        this.isFragment = isFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player facade is initialised again on every resume, and this activity becomes the
        // application's current activity.
        PlayerFacade.onInit(MyApplication.getContext());
        ImageLoaderManager.getInstance().resume();
        MyApplication.getMyApplication().setCurrentActivity(this);
        if (isFragment) {
            MobclickAgent.onPageStart(getPageName());
        }
        isShow = true;

        // The class names are compared exactly, so only PlayerActivity itself skips this step.
        // Every other screen refreshes the application's current song through OnPlayStateInit 800
        // ms after resuming.
        if (!getClass().getName().equals(PlayerActivity.class.getName())) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OnPlayStateInit();
                }
            }, 800);
        }
        // The help button's animation is synced to the playing state on resume only when the play
        // mode equals 5.
        if (PlayerFacade.getPlayMode() == 5) {
            showPlayingAnimation(PlayerFacade.isPlaying());
        }


    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);

            SystemStatusManager tintManager = new SystemStatusManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));

        }
    }


    @Override
    protected void onPause() {
        // The animation is stopped before super.onPause, while the views are still in their
        // resumed state.
        showPlayingAnimation(false);
        super.onPause();

        if (isFragment) {
            MobclickAgent.onPageEnd(getPageName());
        }
        isShow = false;
        ImageLoaderManager.getInstance().pause();
    }

    @Override
    public boolean onCheck(boolean success, boolean needCache, int which, String jsonCache) {
        LogoutDialog dialog = new LogoutDialog(this);
        dialog.setTitle("啊呜，检测登录啦");
        dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {

            }
        });
        dialog.show();
        return false;
    }

    @Override
    public void toLogin() {
        // A stored platform name picks the screen: "login_page_one_key" starts one-key login,
        // "login_page_phone" opens AllLoginActivity with show 0, and "login_page_pwd" opens it
        // with show 2. An empty or unknown value falls through to the stored-user check.
        String type = AppCommonPref.getInstance().getString("login_platformname", null);
        if (!TextUtils.isEmpty(type)) {
            if ("login_page_one_key".equals(type)) {
                startOneKeyLogin();
                return;
            }

            if ("login_page_phone".equals(type)) {
                startLoginPage();
                return;
            }

            if ("login_page_pwd".equals(type)) {
                startPhoneLogin();
                return;
            }
        }
        UserStateDao dao = new UserStateDao(SingBaseWorkerFragmentActivity.this);
        // If any user is stored locally, AllLoginActivity opens with show 2; otherwise one-key
        // login is tried.
        if (dao.getAllUsers().size() > 0) {
            startPhoneLogin();
        } else {
            startOneKeyLogin();
        }
    }


    private void startOneKeyLogin() {
        // The helper is created once and reuses logicCallback. While it is busy, further requests
        // are ignored, so repeated taps cannot start overlapping attempts.
        if (oneKeyLoginHelper == null) {
            oneKeyLoginHelper = new OneKeyLoginHelper(this,className,logicCallback);
        }
        if (oneKeyLoginHelper.isBusy()){
            if (KGLog.isDebug()){
                Logger.debug("oneKeyLogin","正在处理一键登录。。。");
            }
            return;
        }
        // The lock-screen loading stays up while phone info preloads; logicCallback decides when
        // to hide it. If the operator is not supported, the loading is hidden and the login page
        // opens right away.
        showLockScreenLoading();
        if (oneKeyLoginHelper.isOperatorSupported()) {
            oneKeyLoginHelper.preloadPhoneInfo();
        } else {
            hideLockScrrenLoading();
            startLoginPage();
        }
    }

    /**
     * Field initialisers run when the object is built, so this callback already exists by the time
     * startOneKeyLogin hands it to the helper.
     */
    private BaseLogic.LogicCallback logicCallback = new BaseLogic.LogicCallback() {
        @Override
        public void onLogicCallback(LogicResult mResult, int mWhat) {
            switch (mWhat) {
                // 201901 proceeds to one-key login with the loading still shown. 201902 hides the
                // loading and falls back to the login page. 201907 only hides the loading. Any
                // other code is ignored.
                case 201901:
                    oneKeyLoginHelper.startOneKeyLogin();
                    break;
                case 201902:
                    hideLockScrrenLoading();
                    startLoginPage();
                    break;
                case 201907:
                    hideLockScrrenLoading();
                    break;
                default:
                    break;
            }
        }
    };

    private void startLoginPage() {
        Intent intent = new Intent(this, AllLoginActivity.class);
        intent.putExtra("show", 0);
        startActivity(intent);
    }

    private void startPhoneLogin() {
        Intent intent = new Intent(this, AllLoginActivity.class);
        intent.putExtra("show", 2);
        startActivity(intent);
    }

    /**
     * 初始化Views
     */
    protected void initViews() {
        // Needs the three title-bar ids in the layout, or initTitleBar throws. It replaces the
        // dialog made in onCreate and sets mResumed so that playing animations start working, then
        // syncs the animation once.
        initTitleBar();

        dialog = new MessageLoadingDialog(this);
        mResumed = true;
        showPlayingAnimation(PlayerFacade.isPlaying());
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * What the generated (AndroidAnnotations) subclasses call once the views are bound, and for
     * the title bar's back and help buttons.
     */
    protected void afterViews() {
    }

    protected void onBackClick() {
        back();
    }

    protected void onHelpClick() {
        // Goes through the shared listener, so the exposure statistic is reported exactly as for a
        // real tap.
        clickListener.onClick(helpButton);
    }

    /** Binds the title bar: title, back and help buttons. */
    protected void initTitleBar() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        // Each of the three views is required, so any subclass that calls initViews or
        // initTitleBar must include these ids.
        if (titleView == null) {
            throw new RuntimeException("必须包含id为client_layer_title_text的TextView");
        }

        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        if (backButton == null) {
            throw new RuntimeException("必须包含id为client_layer_back_button的ImageButton");
        }
        helpButton = (RectAnimationParentView) findViewById(R.id.client_layer_help_button);
        if (helpButton == null) {
            throw new RuntimeException("必须包含id为client_layer_help_button的ImageButton");
        }
        helpButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener1);
    }

    /** Hides the system keyboard of the focused view; nothing happens when no view has focus. */
    public void hideSoftInput() {
        if (getCurrentFocus() != null) {
            ((android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /** Shows the system keyboard. */
    public void showSoftInput() {
        if (getCurrentFocus() != null) {
            ((android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(getCurrentFocus(), android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void showPlayingAnimation(boolean isPlay) {
        // Does nothing before initViews, when there is no help button, or while its bars are
        // hidden.
        if (!mResumed) return;
        if (helpButton != null) {
            if (!helpButton.isBarsVisible()) return;
            helpButton.setIsMusicPlayPage(true);
            if (isPlay) {
                helpButton.setShowanimation(true);
            } else {
                helpButton.setShowanimation(false);
            }
        }

    }

    /**
     * 帮助按钮点击：进入播放页
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The exposure statistic is reported with this screen's path before the player screen
            // opens.
            StatisticsReporter.reportExposure33(getUmsPath());
            ToolUtils.toPlayActivity(SingBaseWorkerFragmentActivity.this);
        }
    };


    protected void setTitle(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * 获取页面名字
     *
     * @return
     */
    protected String getPageName() {
        return this.getClass().getName();
    }

    /**
     * 获取上次访问时间
     *
     * @return 上次访问时间
     */
    protected Date getLastVisitDate() {
        // Loads the stored time, or now if none is stored, into a single Date that is reused.
        // Later calls change the object returned earlier.
        long dateTime = MusicBoxPreference.getInstance().getLastVisitTime(getPageName());
        if (lastVisitDate == null) {
            lastVisitDate = new Date(dateTime);
        } else {
            lastVisitDate.setTime(dateTime);
        }
        return lastVisitDate;
    }


    /**
     * 保存最后访问时间
     */
    protected void saveLastVisitDate() {
        // Stores whatever time lastVisitDate holds, usually the value getLastVisitDate loaded. The
        // current time is used only when the field is still null.
        if (lastVisitDate == null) {
            lastVisitDate = new Date();
        }
        MusicBoxPreference.getInstance().setLastVisitTime(getPageName(), lastVisitDate.getTime());
    }

    /**
     * 返回按钮
     */
    public View.OnClickListener clickListener1 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            SingBaseWorkerFragmentActivity.this.back();
        }

    };

    /**
     * 获取上次刷新时间显示文字
     *
     * @return
     */
    public String getDateFormat() {
        // Reads the field directly, so getLastVisitDate must have loaded it first.
        return String.format(this.getString(R.string.xlistview_header_last_time),
                DateUtil.twoDateDistance(this, lastVisitDate, new Date()));
    }

    @Override
    // 按键监听：返回键停止图片加载，音量键调节音量
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys are handled here and consumed by returning true, so the system's own
        // adjustment does not also run. For example, a music volume of 7 becomes 6 on volume down.
        // Back stops image downloads and then falls through to the default handling.
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int keyid = event.getKeyCode();
        switch (keyid) {
            case KeyEvent.KEYCODE_BACK:      // 这里是捕捉返回点击事件
                ImageLoaderManager.getInstance().stop();// 停止图片下载
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (currentVolume - 1),
                        AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (currentVolume + 1),
                        AudioManager.FLAG_SHOW_UI);
                break;
            default:
                return super.onKeyDown(keyCode, event);

        }
        return true;
    }

    /**
     * Both the back button and onBackClick go through here, so overriding back changes both.
     */
    public void back() {
        finish();
    }

    public void OnPlayOnResume() {

    }

    public void OnPlayQueueNotify() {

    }

    public void OnPlayStateOnBuff() {
    }

    public void OnPlayStateEnd() {
        // Records the player's current song as the application's current song.
        MyApplication.getInstance().setCurrentPlaySong(PlayerFacade.getCurrentSong());
    }

    public void OnPlayStateError() {

    }

    public void OnPlayStateInit() {
        MyApplication.getMyApplication().setCurrentPlaySong(PlayerFacade.getCurrentSong());
    }

    public void OnPlayStateLrc() {

    }

    public void OnPlayStatePaused() {

    }

    public void OnPlayStatePlayList() {

    }

    public void OnPlayStatePrepared() {
        MyApplication.getMyApplication().setCurrentPlaySong(PlayerFacade.getCurrentSong());
    }

    public void OnPlayStateStart() {

    }

    public void OnPlayStateStoped() {
        MyApplication.getMyApplication().setCurrentPlaySong(PlayerFacade.getCurrentSong());
    }

    /**
     * 收藏通知更新
     */

    public void OnNoticeCollect() {

    }

    /**
     * 改变网络的状况
     */
    public void changedNetwork() {

    }

    public void OnUnlockSong(SongToggle songToggle) {

    }


    public void OnLogoutSuccess() {

    }

    public void OnLoginSuccess() {

    }

    @Override
    public void update(SongObservable observable, Object data) {
        // A SongToggle goes only to OnUnlockSong. Any other non-string value is ignored. The
        // action strings are distinct, so at most one of the branches below matches.
        final boolean isString = data instanceof String;
        final boolean isSongToggle = data instanceof SongToggle;

        if (isSongToggle) {
            OnUnlockSong((SongToggle) data);
            return;
        }
        if (!isString) {
            return;
        }
        String action = (String) data;
        KGLog.e("action", getPageName() + ":-------action:" + action);
        /** 登录成功刷新广播 */
        if (action.equals("com.dalvotix.client.login.SUCCESS")) {
            OnLoginSuccess();
        }
        /** 退出登录成功刷新广播 */
        if (action.equals("com.dalvotix.client.logout.SUCCESS")) {
            OnLogoutSuccess();
        }
        /** 播放结束通知 */
        if (action.equals("com.dalvotix.android.music.playback.end")) {
            OnPlayStateEnd();
            showPlayingAnimation(false);
        }
        /** 当播放错误时 */
        if (action.equals("com.dalvotix.android.music.playback.error")) {
            OnPlayStateError();
            showPlayingAnimation(false);
        }
        /** 当启动播放时 */
        if (action.equals("com.dalvotix.android.music.playback.init")) {
            OnPlayStateInit();
        }
        /** 播放暂停 */
        if (action.equals("com.dalvotix.android.music.playback.paused")) {
            OnPlayStatePaused();
            showPlayingAnimation(false);
        }
        /** 当播放器准备成功 */
        if (action.equals("com.dalvotix.android.music.playback.prepared")) {
            OnPlayStatePrepared();
            showPlayingAnimation(false);
        }
        /** 播放命令 */
        if (action.equals("com.dalvotix.android.music.playback.start")) {
            OnPlayStateStart();
            showPlayingAnimation(true);
        }
        /** 播放停止 */
        if (action.equals("com.dalvotix.android.music.playback.stoped")) {
            OnPlayStateStoped();
            showPlayingAnimation(false);
        }
        /** 歌曲缓冲 */
        if (action.equals("com.dalvotix.android.music.playback.buff")) {
            OnPlayStateOnBuff();
        }
        /** 收藏通知更新 */
        if (action.equals("com.dalvotix.android.music.playback.noticecollect")) {
            OnNoticeCollect();
        }

        if (action.equals("com.dalvotix.client.connectivity")) {
            changedNetwork();
        }
    }


    /**
     * EventBus calls this on the main thread because of its method name. The held value is sent
     * through update with no observable.
     */
    public void onEventMainThread(SongHolder songHolder) {
        update(null, songHolder.value);
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Background messages are forwarded to handleWorkerMessage, the name subclasses override.
        // UI messages are ignored.
        handleWorkerMessage(msg);
    }

    @Override
    protected void handleUiMessage(Message msg) {
    }

    /** The background message hook under the name subclasses use. */
    protected void handleWorkerMessage(Message msg) {
    }

    //判断是否需要沉浸式状态栏
    protected boolean shouldTintStatusBar() {
        return true;
    }

    /**
     * 读取Activity启动的intent里面的Extra数据
     */
    protected void readIntentExtras() {
        // onCreate does not call this, so until a subclass does, the play source and page come
        // only from the setters.
        Intent intent = getIntent();
        if (intent != null) {
            playPage = intent.getStringExtra("playPage");
            playSource = intent.getStringExtra("playSource");
        }
    }



    @Override
    public String getPlaySource() {
        return playSource;
    }

    @Override
    public void setPlaySource(String source) {
        playSource = source;
    }

    @Override
    public String getPlayPage() {
        return playPage;
    }

    @Override
    public void setPlayPage(String page) {
        playPage = page;
    }



    @Override
    public void setOnActivityResultListener(H5Host.ActivityResultListener resultListener) {
        onActivityResultListener = resultListener;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is called after super. Only the last listener set receives results.
        super.onActivityResult(requestCode, resultCode, data);
        if (null!=onActivityResultListener){
            onActivityResultListener.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void showLockScreenLoading() {
        // A single dialog is created lazily and reused on later calls.
        if (lockScreenLoading==null){
            lockScreenLoading = new LoadingDialog(this);
        }
        lockScreenLoading.show();
    }

    @Override
    public void hideLockScrrenLoading() {
        // Cancels only a dialog that is showing, so extra calls are harmless.
        if (null!=lockScreenLoading&&lockScreenLoading.isShowing()) lockScreenLoading.cancel();
    }
}
