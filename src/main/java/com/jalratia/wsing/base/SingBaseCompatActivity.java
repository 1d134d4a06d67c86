/*
 * Serves as the shared base for the app's pages. onCreate runs a fixed chain of abstract hooks
 * that subclasses fill in, and registers the page with the application, the event bus and, if the
 * subclass asks, the playback notifier; onDestroy undoes each of these. Playback and login notices
 * arrive through update or as an event-bus SongHolder, and their action string routes them to the
 * OnXxx hooks and to the help button's playing animation. Outgoing activity starts get a pre-path
 * and pass a teen-mode guard. It also picks a login route and carries play-page and play-source
 * values between intents and logic objects.
 */
package com.jalratia.wsing.base;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.android.player.PlaybackNotifier;
import com.zaltatro.android.player.PlayerObserver;
import com.zaltatro.android.player.SongHolder;
import com.zaltatro.android.player.SongObservable;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.zaltatro.common.player.minidesk.KeyValuePair;
import com.zaltatro.common.skin.base.BaseSkinLoaderAppCompatActivity;
import com.zaltatro.coolshot.file.Logger;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.zaltatro.framework.component.utils.DateUtil;
import com.bravenor.kugouthirdpartlogin.KugouQuickLogin;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.app.MusicBoxPreference;
import com.dalvotix.client.community.player.RecordPlayManager;
import com.dalvotix.client.database.UserStateDao;
import com.dalvotix.client.listener.LoginRedirect;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.login.model.LoginState;
import com.dalvotix.client.login.onekey.AllLoginActivity;
import com.dalvotix.client.login.onekey.b.OneKeyLoginHelper;
import com.dalvotix.client.login.onekey.quicklogin.CheckCallback;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.SongPlaySource;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 基础Activity
 *
 * @param <L> 逻辑类类型
 */

public abstract class SingBaseCompatActivity<L extends BaseLogic> extends BaseSkinLoaderAppCompatActivity implements BaseLogic.LogicCallback, ContextProvider,
        PathInfo, PlayerObserver, LoginRedirect, CheckCallback, SongPlaySource{
    // 实例对象
    public final String TAG = this.getClass().getSimpleName();
    /**
     * Created by creatLogic in onCreate after readIntentData, so it is null before then; finish
     * calls its onDestroy only when it is set.
     */
    protected L logic;// 逻辑类对象
    /**
     * Decided once in onCreate from setNeedObserver and read again in onDestroy, so the observer
     * is removed only if it was added.
     */
    private boolean needObserver = false;
    /**
     * Cached Date shared by getLastTime and saveLastTime; it stays null until one of them runs,
     * and getDateFormat reads it as it stands.
     */
    protected Date lastDate;

    /**
     * Replaced in onCreate by the intent's SING_PRE_PATH_KEY extra when that extra is non-empty;
     * otherwise it keeps its initial value.
     */
    protected String prePath = "";//前页统计路径

    private boolean isFragment = false;// 当前Activity是否引用了Fragment

    /**
     * True from onResume until onPause, and also set by findLayerViews and bindLayerViews;
     * showPlayingAnimation does nothing while it is false.
     */
    protected boolean resumed;

    protected ImageView backButton;
    /**
     * Taken as the parent of titleView in findLayerViews; bindLayerViews leaves it unset.
     */
    protected View titleBarLayout;// the layout that holds the title

    protected RectAnimationParentView helpButton;

    protected TextView titleView;
    protected TextView rightTextView;

    //保存时间戳
    long startTime;

    /**
     * Created lazily by loginOneKey and then kept, so its busy state carries over between login
     * attempts.
     */
    private OneKeyLoginHelper oneKeyLoginHelper;//一键登录帮助类

    protected LoadingDialog loadingDialog;//进度对话框

    /**
     * 打开播放页并统计
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openPlayPage();
            MobclickAgent.onEvent(SingBaseCompatActivity.this, "enterintoPlayPageCount");
        }
    };

    /**
     * 重写startActivity方法，方便传递前页等信息
     *
     * @param intent
     * @param requestCode
     * @param options
     */
    @Override
    public void startActivityForResult(final Intent intent, final int requestCode, final Bundle options) {
        //如果没有设置前页路径，那么，自动设置前页路径
        if (TextUtils.isEmpty(intent.getStringExtra("SING_PRE_PATH_KEY"))) {
            // Only fills the pre-path when the caller has not set one, so an intent that already
            // carries SING_PRE_PATH_KEY passes through unchanged.
            intent.putExtra("SING_PRE_PATH_KEY", buildPrePath());
        }
        // 判断年龄限制
        if (!TeenyManager.getInstance().guardIntent(this, intent, new TeenyCheckDialog.CheckCallback() {
            @Override
            public void onVerified() {
                // Runs only once the teen-mode check is passed, and goes through
                // superStartActivityForResult so the pre-path step and the guard are not applied a
                // second time.
                superStartActivityForResult(intent, requestCode, options);
            }

            @Override
            public void onDismissed() {
            }
        })) {
            // The guard returned false, so the start is held back; it happens later only if
            // onVerified fires, and onDismissed drops it.
            return;
        }
        super.startActivityForResult(intent, requestCode, options);

    }


    /**
     * Calls the superclass version directly, skipping the pre-path and guard steps of the override
     * above.
     */
    private void superStartActivityForResult(final Intent intent, final int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * 自动构建前页路径的方法，由子类决定前页路径
     */
    public String buildPrePath() {
        // Subclasses can override this to change the path stamped on outgoing intents and on songs
        // in setSongsPlayPage.
        return SourcePathHelper.getPrePath(this);
    }

    /**
     * 设置歌曲播放页面
     */
    protected void setSongsPlayPage(ArrayList<Song> songs) {
        // A null or empty list is left alone; otherwise each song gets the same pre-path,
        // recomputed on every pass of the loop.
        if (songs != null && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                Song song = songs.get(i);
                song.setPlayPage(buildPrePath());
            }
        }
    }

    @Override
    public String getSourcePath() {
        // The simple class name, which is also the tag used to cancel this page's requests in
        // onDestroy.
        return TAG;
    }

    @Override
    public String getPrePath() {
        return prePath;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * Returns the layout resource id that onCreate passes to setContentView before any other hook
     * runs.
     */
    protected abstract int createContetntView();

    /**
     * Called right after creatLogic, so logic is already available here.
     */
    protected abstract void initClass();

    protected abstract void findViews();

    protected abstract void addListeners();

    /**
     * Still called in onCreate, between addListeners and beginAction; the default does nothing.
     */
    @Deprecated
    protected void setAdapter() {

    }

    /**
     * Receives the launching intent before creatLogic runs.
     */
    protected abstract void readIntentData(Intent intent);

    protected abstract void initViews();

    /**
     * The last of the creation hooks, run after listeners and the adapter are set up.
     */
    protected abstract void beginAction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the page with the application; onDestroy removes it again through
        // finishActivity.
        MyApplication.getMyApplication().addActivity(this);
        needObserver = setNeedObserver();
        if (needObserver) {
            KGLog.e("action", getClassName() + "添加了监听");
            PlaybackNotifier.getInstance().addObserver(this);
        }
        // Registering here enables the onEventMainThread handlers below; onDestroy unregisters
        // first.
        EventBus.getDefault().register(this);
        isFragment = setIsFragment();

        // Order matters: the pre-path and readIntentData read the intent before creatLogic, so
        // logic can use that data. Views are found before initViews and listeners, and beginAction
        // runs last.
        setContentView(createContetntView());
        Intent intent = getIntent();
        String prePath = intent.getStringExtra("SING_PRE_PATH_KEY");
        if (!TextUtils.isEmpty(prePath)) {
            this.prePath = prePath;
        }
        readIntentData(intent);
        logic = creatLogic();
        initClass();
        findViews();
        initViews();
        addListeners();
        setAdapter();
        beginAction();
        showPrePath();
        // Start time that finish uses to log how long the page stayed open.
        startTime = System.currentTimeMillis();
        KGLog.d("xxxtime", TAG + "启动:" + startTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 666 that carry data go to the quick-login helper; results
        // with null data are ignored.
        if (requestCode == 666 && data != null) {
            KugouQuickLogin.getInstance().handleLoginResult(this, data);
        }
    }

    public void showPrePath() {
        if (KGLog.isDebug()) {
            SourcePathHelper.getPrePath(this);
        }
    }

    /**
     * 创建逻辑对象
     *
     * @return
     */
    protected abstract L creatLogic();

    @Override
    public abstract void onLogicCallback(LogicResult result, int callbackType);

    /**
     * Throws unless the layout has the title, back and help views. Marks the page resumed so
     * showPlayingAnimation can update the help button before onResume runs.
     */
    protected void findLayerViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        rightTextView = (TextView) findViewById(R.id.client_layer_help_textview);
        if (titleView == null) {
            throw new RuntimeException("必须包含id为client_layer_title_text的TextView");
        }

        // The bar layout is the title text view's direct parent, so the title must sit directly
        // inside the bar layout.
        titleBarLayout = (View) titleView.getParent();
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        if (backButton == null) {
            throw new RuntimeException("必须包含id为client_layer_back_button的ImageButton");
        }

        helpButton = (RectAnimationParentView) findViewById(R.id.client_layer_help_button);
        if (helpButton == null) {
            throw new RuntimeException("必须包含id为client_layer_help_button的ImageButton");
        }
        resumed = true;

        helpButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                StatisticsReporter.reportExposure33(buildPrePath());
                openPlayPage();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        // Brings the help button animation in line with the current player state, subject to the
        // checks in showPlayingAnimation.
        showPlayingAnimation(PlayerController.isPlaying());
    }

    /** Subclasses override this to set up the title bar; it finds the title bar's views. */
    protected void initTitleBar() {
        findLayerViews();
    }

    /**
     * Same wiring as findLayerViews, but without the title views and without null checks, so the
     * layout must contain both the back and help buttons before setOnClickListener is called on
     * them.
     */
    protected void bindLayerViews() {
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (RectAnimationParentView) findViewById(R.id.client_layer_help_button);
        resumed = true;

        helpButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                StatisticsReporter.reportExposure33(buildPrePath());
                openPlayPage();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackClick();
            }
        });
        showPlayingAnimation(PlayerController.isPlaying());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    protected boolean isShowAgreement() {
        return false;
    }

    /** What the generated (AndroidAnnotations) subclasses call once the views are bound. */
    protected void afterViews() {
    }

    /**
     * Default action for the title bar's back button; subclasses override it to intercept that
     * button.
     */
    protected void onBackClick() {
        finish();

    }

    /**
     * Shared by both help button listeners and by playClickListener.
     */
    protected void openPlayPage() {
        ToolUtils.toPlayActivity(this);
    }

    // 关闭键盘
    public void hideSoftInput(final Context mContext) {
        // Gets the service from the given context but uses this activity's focused view; does
        // nothing when no view has focus.
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    // 显示键盘
    public void showSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles rather than forces, so the keyboard may be hidden if it is already shown.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    public void finish() {
        KGLog.d("xxxtime", TAG + "关闭:" + System.currentTimeMillis());
        KGLog.d("xxxtime", TAG + "耗时:" + (System.currentTimeMillis() - startTime));
        // logic is still null if finish runs before creatLogic in onCreate.
        if (logic != null) {
            logic.onDestroy();
        }
        superFinish(true);
    }

    /**
     * Passing false closes the page without onSuperFinish; called directly, this also skips
     * finish's time logging and logic.onDestroy.
     */
    public void superFinish(boolean isCallOnFinish) {
        if (isCallOnFinish) {
            onSuperFinish();
        }
        super.finish();

    }

    /**
     * Hook run just before the real finish when superFinish gets true, which finish always passes.
     */
    protected void onSuperFinish() {

    }

    @Override
    public Context getContext() {
        return this;
    }

    public void showToast(String msg) {
        ToolUtils.showToast(getApplicationContext(), msg);
    }

    public void showShortToast(String msg) {
        ToolUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }

    public void showToast(int msg) {
        ToolUtils.showToast(getApplicationContext(), msg);
    }

    @Override
    protected boolean isSkinEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        MyApplication.getMyApplication().finishActivity(this);
        if (needObserver) {
            PlaybackNotifier.getInstance().removeObserver(this);
        }
        // Cancels queued requests tagged with TAG, the simple class name, so open pages of the
        // same class share that tag.
        MyApplication.getMyApplication().getRequestQueenManager().cancelAll(TAG);
        MyApplication.getMyApplication().clearMemory();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        MyApplication.getMyApplication().setCurrentActivity(this);
        ImageLoaderManager.getInstance().resume();
        // Refreshes the application's current song on every resume, so changes made while the page
        // was hidden are picked up.
        OnPlayStateInit();
        updatePlayingAnimation();
    }

    public void updatePlayingAnimation() {
        showPlayingAnimation(PlayerController.isPlaying());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once cleared, play-state notices that arrive while the page is paused no longer change
        // the help button.
        resumed = false;
        ImageLoaderManager.getInstance().pause();
        flushCommunityData();
    }

    protected void flushCommunityData() {
        // While the protocol is still shown, the record player is not reset.
        if (com.dalvotix.client.MyApplication.getInstance().isShowProtocol()) {
            return;
        }
        RecordPlayManager.getInstance().reset();
    }

    public void showPlayingAnimation(boolean show) {
        if (!resumed) {
            return;
        }
        if (null == helpButton) {
            return;
        }

        // The bars must be visible; otherwise the animation state is left as it was.
        if (!helpButton.isBarsVisible()) {
            return;
        }
        helpButton.setIsMusicPlayPage(true);
        if (show) {
            helpButton.setShowanimation(true);
        } else {
            helpButton.setShowanimation(false);
        }
    }

    /**
     * 是否使用Fragment,子类重写配置
     *
     * @return
     */
    protected abstract boolean setIsFragment();

    /**
     * 是否监听播放状态等通知
     *
     * @return
     */
    protected abstract boolean setNeedObserver();

    @Override
    public String getOtherName() {
        return "";
    }

    protected String getClassName() {
        return getClass().getName();
    }

    protected Date getLastTime() {
        // Reads the stored visit time for this class name, reusing lastDate rather than allocating
        // a new Date on each call.
        long lastTime = MusicBoxPreference.getInstance().getLastVisitTime(getClassName());
        if (lastDate == null) {
            lastDate = new Date(lastTime);
        } else {
            lastDate.setTime(lastTime);
        }
        return lastDate;
    }

    protected void saveLastTime() {
        // With no earlier getLastTime or saveLastTime the current time is saved; otherwise the
        // time last read or saved is written back.
        if (lastDate == null) {
            lastDate = new Date();
        }
        MusicBoxPreference.getInstance().setLastVisitTime(getClassName(), lastDate.getTime());
    }

    public String getDateFormat() {

        // Fills the header string with the distance from lastDate to now, using lastDate as
        // getLastTime or saveLastTime last left it.
        String formatDateTime = String.format(getString(R.string.xlistview_header_last_time),
                DateUtil.twoDateDistance(this, lastDate, new Date()));
        return formatDateTime;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final AudioManager audio_manager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        final int currentVolume = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Switches on the event's own key code rather than the keyCode argument.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back stops image loading but still falls through to the default handling.
                ImageLoaderManager.getInstance().stop();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys move the music stream by one step and consume the event, e.g. volume
                // 5 becomes 4; the flag 1 is AudioManager.FLAG_SHOW_UI.
                audio_manager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, 1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio_manager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, 1);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void OnLoginSuccess() {
    }

    protected void OnLogoutSuccess() {

    }

    public void OnNoticeCollect() {
    }

    /**
     * Among the default play-state hooks, end, init, prepared and stopped refresh the
     * application's current song; the other hooks do nothing until overridden.
     */
    public void OnPlayStateEnd() {
        MyApplication.getMyApplication().setCurrentPlaySong(PlayerController.fetchCurrentSong());
    }

    public void OnPlayStateError() {
    }

    public void OnPlayStateInit() {
        MyApplication.getMyApplication().setCurrentPlaySong(
                PlayerController.fetchCurrentSong());
    }

    public void OnPlayStateOnBuff() {
    }

    public void OnPlayStatePaused() {
    }

    public void OnPlayStatePrepared() {
        MyApplication.getMyApplication().setCurrentPlaySong(
                PlayerController.fetchCurrentSong());
    }

    public void OnPlayStateStart() {
    }

    public void OnPlayStateStoped() {
        MyApplication.getMyApplication().setCurrentPlaySong(
                PlayerController.fetchCurrentSong());
    }

    public void OnPlayQueueNotify() {
    }

    public void OnPlayOnResume() {
    }

    public void changedNetwork() {
    }

    @Override
    public void update(SongObservable observable, Object data) {
        boolean isString = data instanceof String;
        boolean isSongToggle=data instanceof SongToggle;

        // A SongToggle payload goes to OnUnlockSong and stops there; any other payload that is not
        // a String is ignored.
        if(isSongToggle){
            SongToggle songToggle= (SongToggle) data;
            OnUnlockSong(songToggle);
            return;
        }

        if (!isString) {
            return;
        }
        String action = (String) data;
        KGLog.e("action", getClassName() + ":-------action:" + action);
        // Each action is compared in turn, so only the matching branch runs; start turns the help
        // animation on, while end, error, paused, prepared and stopped turn it off.
        if (action.equals("com.dalvotix.client.login.SUCCESS")) {
            OnLoginSuccess();
        }
        if (action.equals("com.dalvotix.client.logout.SUCCESS")) {
            OnLogoutSuccess();
        }
        if (action.equals("com.dalvotix.android.music.playback.end")) {
            OnPlayStateEnd();
            showPlayingAnimation(false);
        }
        if (action.equals("com.dalvotix.android.music.playback.error")) {
            OnPlayStateError();
            showPlayingAnimation(false);
        }

        if (action.equals("com.dalvotix.android.music.playback.init")) {
            OnPlayStateInit();
        }

        if (action.equals("com.dalvotix.android.music.playback.paused")) {
            OnPlayStatePaused();
            showPlayingAnimation(false);
        }

        if (action.equals("com.dalvotix.android.music.playback.prepared")) {
            OnPlayStatePrepared();
            showPlayingAnimation(false);
        }

        if (action.equals("com.dalvotix.android.music.playback.start")) {
            OnPlayStateStart();
            showPlayingAnimation(true);
        }

        if (action.equals("com.dalvotix.android.music.playback.stoped")) {
            OnPlayStateStoped();
            showPlayingAnimation(false);
        }

        if (action.equals("com.dalvotix.android.music.playback.buff")) {
            OnPlayStateOnBuff();
        }

        if (action.equals("com.dalvotix.android.music.playback.detaile")) {

        }

        if (action.equals("com.dalvotix.android.music.playback.noticecollect")) {
            OnNoticeCollect();
        }
        if (action.equals("com.dalvotix.client.connectivity")) {
            changedNetwork();
        }
        if (action.equals("com.dalvotix.android.music.playback.seek.queue.nofify")) {
            OnPlayQueueNotify();
        }


    }

    public void onEventMainThread(KeyValuePair arg) {
    }

    /**
     * 解锁歌曲成功后通知
     */
    public void OnUnlockSong(SongToggle songToggle) {
    }

    public void onEventMainThread(SongHolder songHolder) {
        // Passes an event-bus SongHolder to update with no observable, so both delivery paths
        // share one dispatch.
        update(null, songHolder.value);
    }

    @Override
    public void toLogin() {
        // Prefers the login page saved under login_platformname, e.g. login_page_phone opens the
        // phone page with show=0; an empty or unknown value falls through to the saved-account
        // check.
        String lastLoginPage = AppCommonPref.getInstance().getString("login_platformname", null);
        if (!TextUtils.isEmpty(lastLoginPage)) {
            //一键登录
            if ("login_page_one_key".equals(lastLoginPage)) {
                loginOneKey();
                return;
            }
            //手机验证码登录
            else if ("login_page_phone".equals(lastLoginPage)) {
                goPhoneLogin();
                return;
            }
            //账号密码登录
            else if ("login_page_pwd".equals(lastLoginPage)) {
                goPasswordLogin();
                return;
            }
        }
        //有已保存的账号时进入账号密码登录
        UserStateDao mUserStateDao = new UserStateDao(this);
        // Any stored account leads to the password page; with none, one-key login is tried.
        if (mUserStateDao.getAllUsers().size() > 0) {
            goPasswordLogin();
            return;
        }
        loginOneKey();
        return;
    }

    /**
     * 一键登录
     */
    private void loginOneKey() {
        if (null == oneKeyLoginHelper)
            oneKeyLoginHelper = new OneKeyLoginHelper(this, TAG, logicCallback);
        // A busy helper means a one-key attempt is already running, so a repeated request is
        // dropped.
        if (oneKeyLoginHelper.isBusy()) {
            if (KGLog.isDebug())
                Logger.debug("oneKeyLogin", "正在处理一键登录。。。");
            return;
        }
        // The loading dialog stays up until logicCallback reports back, or is hidden at once when
        // the operator is not supported and the phone page opens.
        showLockScreenLoading();
        if (oneKeyLoginHelper.isOperatorSupported()) {
            oneKeyLoginHelper.preloadPhoneInfo();
        } else {
            hideLockScrrenLoading();
            goPhoneLogin();
        }
    }

    /**
     * 服务器回调监听
     */
    private BaseLogic.LogicCallback logicCallback = new BaseLogic.LogicCallback() {
        @Override
        public void onLogicCallback(LogicResult result, int callbackType) {
            switch (callbackType) {
                // Code 201901 starts the one-key login on the helper; 201902 hides the loading
                // dialog and opens the phone page; 201907 only hides the dialog; other codes are
                // ignored.
                case 201901:
                    oneKeyLoginHelper.startOneKeyLogin();
                    break;
                case 201902:
                    hideLockScrrenLoading();
                    goPhoneLogin();
                    break;
                case 201907:
                    hideLockScrrenLoading();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 手机验证码登录页面
     */
    private void goPhoneLogin() {
        Intent intent = new Intent(this, AllLoginActivity.class);
        // show=0 selects the phone page of AllLoginActivity; goPasswordLogin uses 2 on the same
        // activity.
        intent.putExtra("show", 0);
        startActivity(intent);
    }

    /**
     * 登录账号密码页面
     */
    private void goPasswordLogin() {
        Intent intent = new Intent(this, AllLoginActivity.class);
        intent.putExtra("show", 2);
        startActivity(intent);
    }

    @Override
    public boolean onCheck(boolean isLock, final boolean isForce, int uid, String loginSign) {
        // 同一账号但登录标识不同：通知并关闭页面；否则提示账号不一致
        if (UserApi.getUserId() == uid && !TextUtils.equals(loginSign, UserApi.getLoginSign(SingBaseCompatActivity.this))) {
            // LoginState(3) carries the new sign and is posted at once; on the other path
            // LoginState(2) is posted only when the dialog button is pressed, and then the page
            // finishes.
            EventBus.getDefault().post(new LoginState(3, loginSign));
            finish();
        } else {
            LogoutDialog dialog1 = new LogoutDialog(SingBaseCompatActivity.this);
            dialog1.setTitle("您当前登录的账号与申请注销账号不同，请确认是本人操作，重新申请。");
            dialog1.hideCancel();
            dialog1.setExitText("知道了");
            dialog1.setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    EventBus.getDefault().post(new LoginState(2));
                    finish();
                }
            });
            // The dialog cannot be closed with back or an outside tap, so its button is the only
            // way out.
            dialog1.setCancelable(false);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.show();
        }
        return false;
    }

    private String playPage, playSource;

    /**
     * 从意图中获取数据
     */
    protected void readPlayIntentData() {
        // Both fields stay unchanged when there is no intent; missing extras set them to null.
        Intent intent = getIntent();
        if (intent != null) {
            playPage = intent.getStringExtra("playPage");
            playSource = intent.getStringExtra("playSource");
        }
    }

    /** Hands the logic this page's play data, the play source included. */
    protected void attachLogic(BaseLogic baseLogic) {
        // applyPlayData reads the intent first, so the playSource passed on here is the intent's
        // current value.
        applyPlayData(baseLogic);
        if (baseLogic != null) {
            baseLogic.setPlaySource(playSource);
        }
    }

    protected void applyPlayData(BaseLogic baseLogic) {
        // Re-reads the intent on each call, overwriting values set through setPlayPage or
        // setPlaySource; the logic gets buildPrePath as its play page, not the playPage extra.
        readPlayIntentData();
        if (baseLogic != null) {
            baseLogic.setPlayPage(buildPrePath());
        }
    }

    public static Intent putPlayData(Intent intent, String playPage, String playSource) {
        // Empty values are skipped, so an extra of the same name already on the intent is kept
        // rather than cleared.
        if (!TextUtils.isEmpty(playPage)) {
            intent.putExtra("playPage", playPage);
        }
        if (!TextUtils.isEmpty(playSource)) {
            intent.putExtra("playSource", playSource);
        }
        return intent;
    }

    @Override
    public String getPlaySource() {
        return playSource;
    }

    @Override
    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    @Override
    public String getPlayPage() {
        return playPage;
    }

    @Override
    public void setPlayPage(String playPage) {
        this.playPage = playPage;
    }

    /**
     * 自定义Toast
     *
     * @param text
     */
    public void customShow(String text) {
        // Starts from the toast ToolUtils builds, centers it and swaps in the toast_custom layout,
        // whose root must be a TextView.
        Toast toast = ToolUtils.getToast(this, text, Toast.LENGTH_LONG);
        //设置toast位置
        toast.setGravity(Gravity.CENTER, 0, 0);
        // 创建我们定义的布局
        TextView view = (TextView) View.inflate(this, R.layout.toast_custom, null);
        view.setText(text);
        //设置要现实的布局
        toast.setView(view);
        //显示toast
        toast.show();
    }

    public boolean ismResumed() {
        return resumed;
    }


    /**
     * Fragment相关 ->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
     */

    /**
     * 创建FragmentTransaction对象
     *
     * @param fragment 代表当前需要操作的Fragment(获取Fragment的唯一tag即可)
     * @return
     */
    protected FragmentTransaction prepareFragmentTransaction(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A null fragment yields a plain transaction; otherwise a fragment already tagged with the
        // same simple class name is queued for removal, and the caller must commit.
        if (fragment == null) {
            return ft;
        }
        Fragment f = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
        if (f != null) ft.remove(f);
        return ft;
    }

    protected void removeAllFragments() {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        // Uses commitAllowingStateLoss so the removal still goes through after state has been
        // saved, though it is not kept in that saved state.
        if (list.size() > 0) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (Fragment f : list) {
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 显示loading(进度对话框)
     */
    public void showLockScreenLoading() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * 关闭进度对话框
     */
    public void hideLockScrrenLoading() {
        // Does nothing when no dialog was created or it is not showing.
        if (null != loadingDialog && loadingDialog.isShowing())
            loadingDialog.cancel();
    }

}
