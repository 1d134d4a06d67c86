/*
 * Runs the app's settings screen. It binds rows and checkboxes to stored preferences, opens
 * sub-screens and web pages, and runs update checks, cache clearing, certification status and the
 * sleep timer. Setup goes onCreate, then findViews, then loadSettings, then setupToggleListeners,
 * so each checkbox gets its stored value before any listener can write back. Most row clicks only
 * flip a checkbox, and that checkbox's listener does the saving. Cache deletion runs on the
 * background handler and reports to the UI handler with the same message code, and progressDialog
 * is shared between the update check and cache clearing.
 */
package com.dalvotix.client.setting;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.android.player.DeviceUtils;
import com.zaltatro.android.player.NetPlayController;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.minidesk.MiniDeskBase;
import com.zaltatro.common.player.minidesk.MiniDeskPermission;
import com.zaltatro.common.player.minidesk.PermissionDialog;
import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.download.provider.KGDBOperation;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.activity.PopupManager;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.holder.TaggedHolder;
import com.dalvotix.client.database.LyricCache;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dialog.share.ShareContentProvider;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.find.FriendsRelationship.entity.SinaInfo;
import com.dalvotix.client.interaction.RecommendCache;
import com.dalvotix.client.interaction.comment.DynamicListRequest;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.login.model.LoginState;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.AboutActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.UserFetchThread;
import com.dalvotix.client.myhome.event.PopularListenEvent;
import com.dalvotix.client.myhome.message.SetActivity;
import com.dalvotix.client.parser.CacheClearer;
import com.dalvotix.client.permissions.PermissionHelper;
import com.dalvotix.client.permissions.PermissionNames;
import com.dalvotix.client.permissions.PermissionUtils;
import com.dalvotix.client.play.TimingDialog;
import com.dalvotix.client.polling.PollingService;
import com.dalvotix.client.push.PushHelper;
import com.dalvotix.client.push.WsingPushManager;
import com.dalvotix.client.setting.bind.BindAccountActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.utils.VideoRecordUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.TurnOffTimerView;
import com.studio.autoupdate.AutoUpdater;
import com.studio.autoupdate.UpdateInfo;
import com.studio.autoupdate.UpdateListener;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for most rows and as the sleep-timer and turn-off-timer listener.
 * The timer callbacks only change timerText and the timerAsync flag; the timing itself belongs to
 * SleepTimerManager.
 */
public class SettingActivity extends SingBaseWorkerFragmentActivity implements View.OnClickListener, SleepTimerManager.TimerListener, TurnOffTimerView.OnTurnOffTimeChangedListener, TurnOffTimerView.OnTurnOffTimeSelectedListener {

    /**
     * Also used as a request code in onActivityResult, where a RESULT_OK result carries a "status"
     * extra that replaces certStatus.
     */
    public static final int MSG_ACQUIRE_CERT_STATUS = 19;
    public static final String QUERY_ORDERBY = "status , lastmod DESC";
    /**
     * handleUiMessage shows msg.obj as the error text when it is a non-empty String and a generic
     * upload-error string otherwise. With no network it shows the no-network text instead.
     */
    public static final int UP_ERROR = 16;
    public static final int UP_POHTO_ERROR = 18;
    /**
     * Shared what-code. It is sent first to the background handler to delete caches, and the
     * background handler then sends it to the UI handler to report success.
     */
    public static final int MSG_DELETE_CACHE = 143922;
    private View sdkView;
    private TextView logoutButton;
    private LinearLayout adToggleLayout;
    private LinearLayout mvToggleLayout;
    private LinearLayout flowLayout;
    private LinearLayout recToggleLayout;
    private TextView downloadPathText;
    private CheckBox lockScreenToggle;
    private ImageView arrow;
    private ImageView miniDeskArrow;
    private ImageView mvArrow;
    private ImageView adArrow;
    private CheckBox miniDeskToggle;
    private CheckBox miniDeskLockToggle;
    private CheckBox mvToggle;
    private CheckBox adToggle;
    private CheckBox recToggle;
    private CheckBox flowToggle;
    /**
     * Created on the first mini-desk tap made without overlay permission, then reused on later
     * taps.
     */
    private PermissionDialog miniDeskDialog;

    /**
     * 隐私设置
     */
    private View privacySettingView;

    /**
     * 青少年模式
     */
    private View teenyView;
    /**
     * Set by loadCertStatus and onActivityResult. It starts at 0, so until an answer arrives a tap
     * on the certification row shows the under-review toast.
     */
    private int certStatus;
    /**
     * True when arg1 of the certification result is 1. Together with certStatus it picks both the
     * row label and what a tap on the row does.
     */
    private boolean certified;
    /**
     * Text from str1 of the certification result, passed unchanged to the certification screen.
     */
    private String certInfo;
    /**
     * Built on the first tap of the timer row and reused afterwards.
     */
    private TimingDialog timerDialog;
    private TextView timerText;
    /**
     * Shared by the version check and cache clearing. handleUiMessage dismisses it for every UI
     * message, and checkUpdateListener dismisses it when a check result arrives.
     */
    MessageLoadingDialog progressDialog;
    private View upNicView;
    private View authCertificationView;
    private View bindAccountView;
    private TextView nicknameText;
    private ScrollView scrollView;
    private View fankuiView;

    private View verView;

    private View aboutView;

    private View copyrightView;

    private View deleteView;

    private View customDownloadedPathView;

    private View timeHelpView;
    private View shareAppView;
    private View qualityView;
    private View pushView;
    /**
     * Logout goes through this debounced listener rather than onClick. It asks for confirmation
     * before anything is cleared.
     */
    private DebouncedClickListener logoutClickListener = new DebouncedClickListener() {

        @Override
        public void onDebouncedClick(View v) {
            LogoutDialog logoutDialog = new LogoutDialog(SettingActivity.this);
            // The confirmation text changes when download tasks are running, but confirming takes
            // the same path in both cases.
            if (DownloadServiceUtils.isDownloadTasks()) {
                logoutDialog.setTitle("正在下载,是否退出当前账号？");
            } else {
                logoutDialog.setTitle("是否退出当前账号？");
            }
            logoutDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {

                @Override
                public void rightClick() {
                    // Logs out at app level, clears the saved Sina token, then closes this screen.
                    MyApplication.getMyApplication().logout();
                    SinaInfo.clearSinaToken();
                    finish();
                }
            });
            logoutDialog.show();

        }
    };

    private View privacyView;
    private View permissionView;
    /**
     * Passive listener registered in onCreate. It only refreshes the version row and never shows a
     * dialog.
     */
    private UpdateListener updateListener = new UpdateListener() {

        @Override
        public void onUpdateStatus(int result, UpdateInfo info) {
            setUpdateStatus(result);
        }
    };

    /**
     * Listener for the check started from the version row. It closes the loading dialog, refreshes
     * the version row through setUpdateStatus, and then acts on the status.
     */
    private UpdateListener checkUpdateListener = new UpdateListener() {

        @Override
        public void onUpdateStatus(final int status, final UpdateInfo info) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            setUpdateStatus(status);
            switch (status) {
                // Statuses 3 and 7 both open the upgrade dialog, built from info's versionName and
                // desc.
                case 3:
                case 7:
                    final LogoutDialog dialog = new LogoutDialog(SettingActivity.this);
                    dialog.setMessage("更新提示");
                    dialog.setTitle("升级到" + info.versionName + "版本" + "\n" + info.desc);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setExitText("确定");
                    dialog.setCancelText("取消");
                    // When forceUpdate is 1, the cancel button is hidden and back presses and
                    // outside taps are ignored, so confirm is the only way out of the dialog.
                    if (info.forceUpdate == 1) {
                        dialog.hideCancel();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                    }
                    dialog.setTitleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    dialog.setCancelListener(new LogoutDialog.CancelListener() {

                        @Override
                        public void leftClick() {
                            // Declining stores the offered versionName through setUpdateVer and
                            // then shuts the updater down.
                            ToolUtils.setUpdateVer(SettingActivity.this, info.versionName);
                            dialog.dismiss();
                            AutoUpdater.getInstance(MyApplication.getContext()).exit();
                        }
                    });

                    dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {

                        @Override
                        public void rightClick() {
                            // For a forced update, a non-cancelable loading dialog covers the
                            // screen while the download starts. It is not kept in a field, so
                            // nothing in this class dismisses it.
                            if (info.forceUpdate == 1) {
                                MessageLoadingDialog loadingDialog = new MessageLoadingDialog(SettingActivity.this);
                                loadingDialog.setCancelable(false);
                                loadingDialog.setCanceledOnTouchOutside(false);
                                loadingDialog.showMessage("正在更新,请稍候...");
                            }
                            AutoUpdater.getInstance(getApplicationContext()).startDownload(info);
                        }
                    });
                    dialog.show();
                    // Stores the status under the polling service's version key once the dialog is
                    // shown.
                    ToolUtils.writePrefValue(PollingService.prefName, SettingActivity.this,
                            PollingService.versionKey, status);
                    break;

                case 2:
                    // 没有可用的更新
                    ToolUtils.showToast(MyApplication.getContext(), "当前版本已经是最新版");
                    AutoUpdater.getInstance(MyApplication.getContext()).exit();
                    break;

                // An update error shows the network-failure string and shuts the updater down.
                case 6:
                    // 更新出错
                    ToolUtils.showToast(SettingActivity.this, getString(R.string.http_fail_net));
                    AutoUpdater.getInstance(MyApplication.getContext()).exit();
                    break;

                // Any other status shuts the updater down without a message.
                default:
                    AutoUpdater.getInstance(MyApplication.getContext()).exit();
                    break;
            }
        }
    };


    /**
     * Set by asynNotify and cleared in onResume. While it is true, onTurnOffTimeChanged leaves the
     * running sleep timer alone instead of cancelling it.
     */
    private boolean timerAsync = false;


    /**
     * Runs on the worker handler. The MSG_DELETE_CACHE branch does all file and database deletion
     * here, off the UI thread, and then posts the same code to mUiHandler.
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {
        ToolUtils.loadObjectFromFile(SettingActivity.this,
                "signsx.data");
        switch (msg.what) {
            case MSG_DELETE_CACHE:
                // The current song is kept: its file key protects its download record, and its
                // user file name protects its cached file in the directories cleared below.
                Song song = PlayerFacade.getCurrentSong();
                String currentUserFile = "";
                String currentKey = "";
                if (song != null) {
                    currentKey = NetPlayController.buildFileKey(song);
                }
                // Every download record is read, and null entries are skipped.
                List<DownloadFile> downloadFiles = KGDBOperation.queryDownloadFile(getApplicationContext(), null, null);
                if (downloadFiles != null) {
                    int size = downloadFiles.size();
                    for (int i = 0; i < size; i++) {
                        DownloadFile file = downloadFiles.get(i);
                        if (file == null) continue;
                        // A record is kept only when its key equals currentKey, which stays empty
                        // when no song is loaded. The file is deleted only when the path names a
                        // regular file, but the database row is removed even when the path is
                        // null.
                        if (!currentKey.equals(file.getKey())) {
                            if (file.getFilePath() != null) {
                                File musicFile = new File(file.getFilePath());
                                if (musicFile.isFile()) {
                                    musicFile.delete();
                                }
                            }
                            KGDBOperation.deleteDownloadFile(this, file.getKey());
                        }
                    }
                }
                if (song != null) {
                    currentUserFile = NetPlayController.buildUserFileName(song);
                }

                // Each deleteFilesExcept call clears a directory and passes the directory plus the
                // current song's user file name as the path to keep.
                DeviceUtils.deleteFilesExcept(FileUtil.MUSIC_CACHE, FileUtil.MUSIC_CACHE + currentUserFile);
                DeviceUtils.deleteFilesExcept(NetPlayController.getCacheRoot(),
                        NetPlayController.getCacheRoot() + currentUserFile);
                DeviceUtils.deleteFilesExcept(ImageConfig.CACHE_PATH, ImageConfig.CACHE_PATH);
                PlaylistDao.deleteDynamicPages(this);
                CacheClearer.clearSongCache(this);
                SongCache.clearSongs(this);
                ImageLoaderManager.getInstance().clearCaches();
                // The image cache under the external cache directory is removed only when that
                // directory is available. getExternalCacheDir returns null when shared storage is
                // not available.
                String CACHE_DIRECTORY_NAME = "imag_cache";
                final File sdcard = getExternalCacheDir();
                if (sdcard != null) {
                    final String imgPath = sdcard.getAbsolutePath() + File.separator + CACHE_DIRECTORY_NAME + File.separator;
                    DeviceUtils.deleteRecursively(new File(imgPath));
                }
                // Both folders under the internal files directory are deleted recursively,
                // together with their contents.
                DeviceUtils.deleteRecursively(new File(getFilesDir(), "volley_2"));
                DeviceUtils.deleteRecursively(new File(getFilesDir(), "cache"));
                LyricCache.clearLyrics(getApplicationContext());
                PlayerController.clearCache();
                // In debug builds only, push is resumed and the build tag is sent again after
                // clearing.
                if (KGLog.isDebug()) {
                    WsingPushManager.getInstance().resumePush(getApplicationContext());
                    WsingPushManager.getInstance().sendBuildTag(getApplicationContext());
                }
                DynamicListRequest.clearAllProbablyUsers();
                VideoRecordUtils.getInstance().clearCache();
                // Hands completion to the UI thread, where handleUiMessage closes the progress
                // dialog and shows the success toast.
                mUiHandler.sendEmptyMessage(MSG_DELETE_CACHE);
                break;
        }
    }

    /**
     * Dismisses progressDialog before reading msg.what. Because of that, any UI message, including
     * the user-fetch result, closes a running update-check or cache-clear dialog.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        switch (msg.what) {
            case UP_ERROR:
                // The no-network text takes priority over any error text carried in msg.obj.
                if (!ToolUtils.checkNetwork(this)) {
                    showToast(getString(R.string.err_no_net));
                    break;
                }

                String errorMsg = (String) msg.obj;
                if (errorMsg != null && errorMsg.length() > 0)
                    showToast(errorMsg);
                else
                    showToast(R.string.up_error);
                break;
            case UP_POHTO_ERROR:
                showToast(R.string.up_error);
                break;
            // This case expects msg.obj to be a User and puts its name in the nickname row. A null
            // object is ignored.
            case 20130819:
                User u = (User) msg.obj;
                if (u != null)
                    setNickname(u);
                break;
            case MSG_DELETE_CACHE: {
                ToolUtils.showToast(this, "删除成功");
                break;
            }
        }
    }

    /**
     * Broadcasts the success action and refreshes the rows that depend on login. It is called
     * after the profile screen returns RESULT_OK.
     */
    public void up_success() {
        sendBroadcast(new Intent("com.dalvotix.client.up_success"));
        updateLoginVisibility();
    }

    /**
     * setIsFragment(true) comes before super.onCreate, so the base class sees it during its own
     * setup. findViews must run before the two setClickable calls. Those calls stop the mini-desk
     * checkboxes from toggling on a direct tap, so every change goes through the row handler and
     * its overlay permission check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setIsFragment(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_fragment);
        initViews();
        findViews();
        miniDeskToggle.setClickable(false);
        miniDeskLockToggle.setClickable(false);
        progressDialog = new MessageLoadingDialog(this);
        setTitle("设置");
        titleView.setVisibility(View.VISIBLE);

        SleepTimerManager.getInstance().addListener(this);
        // Starts a background update check whose result only updates the version row, through
        // updateListener.
        MyApplication.initUpdateApp(updateListener);
        // Fetches the user on a separate thread that is given mUiHandler for its reply.
        new UserFetchThread(this, mUiHandler, UserApi.getUserId()).start();

        loadCertStatus();
        // These counters are reset only after loadSettings (called from findViews) has
        // already used them to show the arrows. So the red dots appear on this visit and are gone
        // on the next one.
        if (SettingPrefs.getMvAutoPlaySetting() > 0) {
            SettingPrefs.resetMvAutoPlaySetting();
        }
        if (SettingPrefs.getAutoGetADRedDot() > 0) {
            SettingPrefs.resetAutoGetADRedDot();
        }
        // Sets the login-dependent rows once layout and listeners exist. onResume repeats this on
        // every return to the screen.
        updateLoginVisibility();
    }

    /**
     * If a countdown is running, the time label is made visible; otherwise its text is cleared.
     * The text itself arrives later through postText.
     */
    private void updateTimerText() {
        if (SleepTimerManager.getInstance().isCountingDown()) {
            timerText.setVisibility(View.VISIBLE);
        } else {
            timerText.setText("");
        }
    }

    /**
     * Group of account rows that is shown only while logged in; see updateLoginVisibility.
     */
    private View userSettingView;
    /**
     * Looks up every row and wires most of them to onClick, then calls loadSettings last.
     * timerText must be found before updateTimerText runs, and every view that loadSettings
     * touches must be found before it runs.
     */
    private void findViews() {
        scrollView = (ScrollView) findViewById(R.id.mScrollView);
        fankuiView = findViewById(R.id.fankui_view);
        privacySettingView = findViewById(R.id.setting_privacy);
        teenyView = findViewById(R.id.teeny_view);
        qualityView = findViewById(R.id.setting_quality);
        pushView = findViewById(R.id.push_view);
        userSettingView = findViewById(R.id.ll_user_setting);
        findViewById(R.id.timer_broadcast_off).setOnClickListener(this);
        findViewById(R.id.lockScreenLayout).setOnClickListener(this);
        lockScreenToggle = (CheckBox) findViewById(R.id.lock_screen_toggle);
        findViewById(R.id.miniDeskLayout).setOnClickListener(this);
        miniDeskToggle = (CheckBox) findViewById(R.id.miniDeskToggle);
        findViewById(R.id.miniDeskLockLayout).setOnClickListener(this);
        miniDeskLockToggle = (CheckBox) findViewById(R.id.miniDeskLockToggle);
        mvToggle = (CheckBox) findViewById(R.id.mv_toggle);
        adToggle = (CheckBox) findViewById(R.id.ad_toggle);
        arrow = (ImageView) findViewById(R.id.arrow);
        miniDeskArrow = (ImageView) findViewById(R.id.miniDeskArrow);
        mvArrow = (ImageView) findViewById(R.id.mv_arrow);
        adArrow = (ImageView) findViewById(R.id.ad_arrow);
        verView = findViewById(R.id.ver_view);
        aboutView = findViewById(R.id.about_view);
        copyrightView = findViewById(R.id.copyright_view);
        shareAppView = findViewById(R.id.share_app);
        timeHelpView = findViewById(R.id.setting_tiem_help);
        privacyView = findViewById(R.id.privacy_view);
        permissionView = findViewById(R.id.permission_view);
        sdkView = findViewById(R.id.sdk_view);
        deleteView = findViewById(R.id.delete_view);
        deleteView.setOnClickListener(this);
        timerText = (TextView) findViewById(R.id.mTvTime);
        updateTimerText();
        customDownloadedPathView = findViewById(R.id.CustomDownloadedPath);
        customDownloadedPathView.setOnClickListener(this);
        // The path label sits inside the custom-path row. onResume fills it with the current
        // download path.
        downloadPathText = (TextView) customDownloadedPathView.findViewById(R.id.music_download_path);
        verView.setOnClickListener(this);
        fankuiView.setOnClickListener(this);
        pushView.setOnClickListener(this);
        qualityView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        copyrightView.setOnClickListener(this);
        shareAppView.setOnClickListener(this);
        timeHelpView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        permissionView.setOnClickListener(this);
        sdkView.setOnClickListener(this);
        logoutButton = (TextView) findViewById(R.id.setting_out);
        logoutButton.setOnClickListener(logoutClickListener);
        mvToggleLayout = (LinearLayout) findViewById(R.id.mv_toggle_Layout);
        mvToggleLayout.setOnClickListener(this);
        flowLayout = (LinearLayout) findViewById(R.id.flowLayout);
        flowToggle = (CheckBox) findViewById(R.id.flow_toggle);
        flowLayout.setOnClickListener(this);
        adToggleLayout = (LinearLayout) findViewById(R.id.ad_toggle_Layout);
        adToggleLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        initViews();
        upNicView = findViewById(R.id.up_nic);
        authCertificationView = findViewById(R.id.auth_certification);
        bindAccountView = findViewById(R.id.bind_account);
        upNicView.setOnClickListener(this);
        authCertificationView.setOnClickListener(this);
        bindAccountView.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.tv_upload_nickname);
        recToggleLayout = (LinearLayout) findViewById(R.id.rec_toggle_Layout);
        recToggle = (CheckBox) findViewById(R.id.rec_toggle);
        loadSettings();
    }


    /**
     * Sets the initial toggle states from preferences before setupToggleListeners attaches the change
     * listeners. That way the first setChecked calls do not write preferences back or show toasts.
     */
    private void loadSettings() {
        // The cached UserSign file supplies the nickname at once, before the network user fetch
        // answers.
        UserSign sign = ToolUtils.loadObjectFromFile(this,
                "signsx.data");
        if (sign != null && sign.getUser() != null) {
            setNickname(sign.getUser());
        }
        ((TextView) fankuiView.findViewById(R.id.setting_name))
                .setText(R.string.setting_fankui);
        ((TextView) verView.findViewById(R.id.setting_name))
                .setText(R.string.setting_ver);
        ((TextView) aboutView.findViewById(R.id.setting_name))
                .setText(R.string.setting_about);
        ((TextView) copyrightView.findViewById(R.id.setting_name))
                .setText(R.string.setting_copyright);
        ((TextView) shareAppView.findViewById(R.id.setting_name))
                .setText("分享Melodia");
        ((TextView) qualityView.findViewById(R.id.setting_name))
                .setText("音质选择");
        ((TextView) timeHelpView.findViewById(R.id.setting_name))
                .setText("帮助中心");
        ((TextView) privacyView.findViewById(R.id.setting_name))
                .setText("个人信息收集清单");
        ((TextView) permissionView.findViewById(R.id.setting_name))
                .setText("应用权限说明");
        ((TextView) sdkView.findViewById(R.id.setting_name)).setText("第三方信息共享清单");
        backButton.setVisibility(View.VISIBLE);
        lockScreenToggle.setChecked(SettingPrefs.isLockScreen());
        miniDeskToggle.setChecked(SettingPrefs.isMiniDesk());
        // The visibility of the lock row follows the stored mini-desk state, not the lock
        // preference.
        setMiniDeskLockVisible(miniDeskToggle.isChecked());
        miniDeskLockToggle.setChecked(SettingPrefs.isDesktopLyricLock());
        mvToggle.setChecked(SettingPrefs.isMvAutoPlay());
        adToggle.setChecked(SettingPrefs.isAutoGetAd());

        // A counter above zero shows the arrow. Zero or less hides it with INVISIBLE, which keeps
        // its layout space.
        if (SettingPrefs.getMvAutoPlaySetting() > 0) {
            mvArrow.setVisibility(View.VISIBLE);
        } else {
            mvArrow.setVisibility(View.INVISIBLE);
        }

        if (SettingPrefs.getAutoGetADRedDot() > 0) {
            adArrow.setVisibility(View.VISIBLE);
        } else {
            adArrow.setVisibility(View.INVISIBLE);
        }

        // The recommendation checkbox reads from PopupManager rather than SettingPrefs, and its
        // listener writes back to the same place.
        recToggle.setChecked(PopupManager.getInstance().isPersonalRecEnabled());
        // Inverted binding: the checkbox is checked when the network alert is off, and its
        // listener stores the negation.
        flowToggle.setChecked(!AppPreference.getInstance().isNetworkAlert());
        final TextView viewName = (TextView) privacySettingView.findViewById(R.id.setting_name);
        viewName.setText("隐私设置");
        ((TextView) teenyView.findViewById(R.id.setting_name)).setText("青少年模式");
        setupToggleListeners();
    }

    /**
     * Shows, or hides with GONE so no space is kept, the account rows, the personal recommendation
     * row, the push row and the logout button, based on the login flag. It is called from
     * onCreate, onResume and up_success.
     */
    private void updateLoginVisibility() {
        int visibility = MyApplication.getInstance().isLogin ? View.VISIBLE : View.GONE;
        userSettingView.setVisibility(visibility);
        recToggleLayout.setVisibility(visibility);
        pushView.setVisibility(visibility);
        logoutButton.setVisibility(visibility);
    }

    /**
     * Each checkbox listener stores its own value. Row clicks in onClick only flip the checkbox,
     * so a direct tap and a row tap are saved by the same listener.
     */
    protected void setupToggleListeners() {
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SettingPrefs.setLockScreen(isChecked);
            }
        });

        miniDeskToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning desktop lyrics off also hides the lock row, then the player is told to
                // refresh its mini desk.
                setMiniDeskLockVisible(isChecked);
                SettingPrefs.setMiniDesk(isChecked);
                PlayerController.updateMiniDesk();
            }
        });

        miniDeskLockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingPrefs.setDesktopLyricLock(isChecked);
                // After the lock preference is saved, the player is told to apply the new lock
                // state.
                PlayerController.updateMiniDeskLock();
            }
        });

        mvToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SettingPrefs.setMvAutoPlay(isChecked);
                // The toast reads mvToggle.isChecked(), which already holds the new value inside
                // this callback.
                ToolUtils.showToast(
                        getApplicationContext(),
                        mvToggle.isChecked() ? "已开启wifi下自动播放动态页视频" : "已关闭wifi下自动播放动态页视频");
                SettingStatistics.logAutoPlayWifiClose(SettingActivity.this,
                        mvToggle.isChecked());
            }
        });

        adToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SettingPrefs.setAutoGetAd(isChecked);
                // Turning recommendations off also clears RecommendCache. Turning them on leaves
                // the cache as it is.
                if (!isChecked) {
                    RecommendCache.clear();
                }
                ToolUtils.showToast(
                        getApplicationContext(),
                        adToggle.isChecked() ? "已开启关注页推荐内容" : "已关闭关注页推荐内容");
            }
        });

        flowToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the negation of isChecked, matching the inverted binding in loadSettings.
                AppPreference.getInstance().setNetworkAlert(!isChecked);
            }
        });

        recToggleLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The row sets the checkbox to the opposite of the stored preference, not of the
                // checkbox; the checkbox listener stores the value and posts the event.
                boolean enabled = !PopupManager.getInstance().isPersonalRecEnabled();
                recToggle.setChecked(enabled);
            }
        });

        recToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PopupManager.getInstance().setPersonalRecEnabled(isChecked);
                PopularListenEvent event = new PopularListenEvent(isChecked);
                EventBus.getDefault().post(event);
            }
        });

        // The privacy and teen-mode rows use debounced listeners set here. They are not handled in
        // onClick.
        privacySettingView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                startActivity(new Intent(v.getContext(), PrivacySettingActivity.class));
            }
        });
        teenyView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ActivityUtils.startTeenyInfo(SettingActivity.this);
            }
        });
    }

    /**
     * Uses GONE, so the lock row takes no space while desktop lyrics are off.
     */
    private void setMiniDeskLockVisible(boolean isChecked) {
        if (isChecked) {
            findViewById(R.id.miniDeskLockLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.miniDeskLockLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while logged out. On success it stores the status, the arg1 flag and the str1
     * text, then labels the row: status 1 gets one of two labels depending on the flag, -1 means
     * not passed, 0 or -2 means under review, and any other value means not yet certified.
     */
    private void loadCertStatus() {
        if (!MyApplication.getInstance().isLogin) {
            return;
        }
        CertStatusInfoLogic.getInstance().getCertificationDetail(UserApi.getLoginSign(this), "", new CertStatusInfoLogic.CertInfoCallback() {
            @Override
            public void onSuccess(int status, LogicResult logicResult) {
                certStatus = status;
                certified = logicResult.getArg1() == 1;
                certInfo = logicResult.getStr1();
                // The null check guards only the label. The three fields are updated either way.
                if (authCertificationView != null) {
                    if (certStatus == 1) {
                        ((TextView) authCertificationView
                                .findViewById(R.id.music_download_path))
                                .setText(certified ? "重新认证" : "已认证");
                    } else if (certStatus == -1) {
                        ((TextView) authCertificationView
                                .findViewById(R.id.music_download_path))
                                .setText("认证不通过");
                    } else if (certStatus == 0 || certStatus == -2) {
                        ((TextView) authCertificationView
                                .findViewById(R.id.music_download_path))
                                .setText("审核中");
                    } else {
                        ((TextView) authCertificationView
                                .findViewById(R.id.music_download_path))
                                .setText("暂未认证");
                    }
                }
            }

            // On failure, only the message is shown as a toast, and the fields keep their earlier
            // values.
            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(SettingActivity.this, message);
            }
        });
    }

    /**
     * A null user leaves the current nickname text unchanged.
     */
    private void setNickname(User u) {
        if (u != null)
            nicknameText.setText(u.getName());

    }

    /**
     * Refreshes the login rows and the download path label on every return to the screen. It
     * creates the download folder if it is missing, syncs the lock row with the mini-desk
     * checkbox, and clears timerAsync.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateLoginVisibility();
        String downloadPath = ImageConfig.getDownloadPath();
        downloadPathText.setText(downloadPath);
        File customDownloadPath = new File(downloadPath);
        if (!customDownloadPath.exists()) {
            File sdcard = getExternalFilesDir(null);
            customDownloadPath.mkdirs();
        }
        if (miniDeskToggle != null) {
            setMiniDeskLockVisible(miniDeskToggle.isChecked());
        }
        if (timerAsync) {
            timerAsync = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * PushHelper.init runs on every click before dispatch, whichever row was tapped.
     */
    @Override
    public void onClick(View v) {
        PushHelper.init(this.getApplication(), KGLog.isDebug());

        switch (v.getId()) {
            // Back opens MainActivity explicitly and then closes this screen.
            case R.id.client_layer_back_button:
                this.startActivity(new Intent(this, MainActivity.class));
                this.finish();
                break;
            case R.id.timer_broadcast_off:
                if (timerDialog == null) {
                    timerDialog = new TimingDialog(this);
                }
                timerDialog.show();
                break;

            case R.id.timer_off:
                SettingStatistics.logTimedShutdown(this);
                break;

            case R.id.up_nic:
                up_nic();
                break;

            // Status 1 with the flag off shows the already-certified toast, and status 0 shows the
            // under-review toast. Every other case, including -2, opens the certification screen
            // with the flag and certInfo.
            case R.id.auth_certification:
                SettingStatistics.logIdentify(this);
                KGLog.d("dev", "au" + certStatus);
                MobclickAgent.onEvent(this, "v5_1_0_my_setting_cert");
                if (certStatus == 1 && !certified) {
                    showToast("亲，您已经实名认证过了喔");
                } else if (certStatus == 0) {
                    showToast("您的实名认证信息正在审核中");
                } else {
                    ActivityUtils.toCertification(this, certified, certInfo);
                }
                break;
            case R.id.bind_account:
                startActivity(new Intent(this, BindAccountActivity.class));
                SettingStatistics.logBinding(this);
                break;
            case R.id.ver_view:
                // The loading dialog is made cancelable here. checkUpdateListener closes it when
                // the result arrives.
                progressDialog.showMessage("正在检查,请稍候...");
                progressDialog.setCancelable(true);
                MyApplication.initUpdateApp(checkUpdateListener);
                break;
            case R.id.fankui_view:
                // Feedback opens as a web topic page in FarmTopicActivity, with the Topic passed
                // as an extra.
                Topic topic = new Topic<>("", "意见反馈", "https://music.example/topic/feedback/index.html", "", -1L, "");
                Intent intent = new Intent();
                intent.setClass(this, FarmTopicActivity.class);
                intent.putExtra("topic", topic);
                startActivity(intent);
                break;
            case R.id.push_view:
                v.getContext().startActivity(new Intent(v.getContext(), SetActivity.class));
                break;
            case R.id.about_view:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.copyright_view:
                Intent registerRuleIntent = new Intent(this, RegRuleActivity.class);
                registerRuleIntent.putExtra("DES_URL", "https://music.example/topic/help/copyright.html");
                registerRuleIntent.putExtra("DES_TITLE", "版权保护");
                this.startActivity(registerRuleIntent);
                break;
            case R.id.privacy_view:
                Intent registerPrivacyRuleIntent = new Intent(this, RegRuleActivity.class);
                registerPrivacyRuleIntent.putExtra("DES_URL", "https://activity.music.example/voo/v-32f6ac2d/index.html");
                registerPrivacyRuleIntent.putExtra("DES_TITLE", "Melodia音乐个人信息收集清单");
                this.startActivity(registerPrivacyRuleIntent);
                break;
            case R.id.permission_view:
                Intent registerPermissionRightIntent = new Intent(this, RegRuleActivity.class);
                registerPermissionRightIntent.putExtra("DES_URL", "https://activity.music.example/agreement/v-20dcec0d/right.html");
                registerPermissionRightIntent.putExtra("DES_TITLE", "Melodia音乐应用权限说明");
                this.startActivity(registerPermissionRightIntent);
                break;
            case R.id.sdk_view:
                Intent registerSdkRuleIntent = new Intent(this, RegRuleActivity.class);
                registerSdkRuleIntent.putExtra("DES_URL", "https://activity.music.example/voo/v-56698b2b/index.html");
                registerSdkRuleIntent.putExtra("DES_TITLE", "Melodia音乐第三方信息共享清单");
                this.startActivity(registerSdkRuleIntent);
                break;
            case R.id.share_app:
                SettingStatistics.logShare5sing(this);
                new HorizontalShareDialog(SettingActivity.this, new ShareContentProvider()).show();
                break;
            case R.id.setting_quality:
                Intent qualityIntent = new Intent(this, QualityActivity.class);
                startActivity(qualityIntent);
                SettingStatistics.logQuality(this);
                break;
            // The row tap only flips the checkbox, and the checkbox listener saves the value.
            case R.id.lockScreenLayout:
                lockScreenToggle.setChecked(!lockScreenToggle.isChecked());
                break;
            case R.id.miniDeskLayout:
                // If lyrics are on, the tap turns them off and returns early, so no statistics
                // event is logged for turning them off.
                if (miniDeskToggle.isChecked()) {
                    miniDeskToggle.setChecked(false);
                    ToolUtils.showToast(
                            this,
                            "已关闭桌面歌词");
                    return;
                }
                // Without overlay permission the checkbox is left unchanged, and the permission
                // dialog opens instead.
                if (!MiniDeskPermission.hasOverlayPermission(this)) {
                    if (null == miniDeskDialog) {
                        miniDeskDialog = new PermissionDialog(this);
                    }
                    miniDeskDialog.show();
                } else {
                    // This branch runs only when the box was unchecked, so it always turns lyrics
                    // on and shows the enabled toast.
                    miniDeskToggle.setChecked(!miniDeskToggle.isChecked());
                    ToolUtils.showToast(
                            getApplicationContext(),
                            miniDeskToggle.isChecked() ? "已开启桌面歌词" : "已关闭桌面歌词");
                    SettingStatistics.logDesktopLyricSet(this, miniDeskToggle.isChecked());
                }
                break;
            case R.id.miniDeskLockLayout:
                // The flip runs the lock listener, which saves the value and updates the player
                // before the toast and statistics.
                miniDeskLockToggle.setChecked(!miniDeskLockToggle.isChecked());
                ToolUtils.showToast(
                        getApplicationContext(),
                        miniDeskLockToggle.isChecked() ? "已锁定桌面歌词" : "已解锁桌面歌词");
                SettingStatistics.logLockDesktopLyricSet(
                        this,
                        miniDeskLockToggle.isChecked());
                break;
            case R.id.mv_toggle_Layout:
                mvToggle.setChecked(!mvToggle.isChecked());
                break;
            case R.id.ad_toggle_Layout:
                adToggle.setChecked(!adToggle.isChecked());
                break;
            case R.id.flowLayout:
                flowToggle.setChecked(!flowToggle.isChecked());
                break;
            case R.id.CustomDownloadedPath:
                // Opening the path screen waits on the storage permission flow in
                // checkStoragePermission.
                checkStoragePermission();
                break;
            case R.id.delete_view:
                // The clear-cache dialog opens only when the write-storage check returns true.
                if (PermissionHelper.hasPermission(this, PermissionNames.WRITE_EXTERNAL_STORAGE, true)) {
                    showClearCacheDialog();
                }
                break;
            case R.id.setting_tiem_help:
                SettingStatistics.logHelpCenter(this);
                // Help opens HelpActivity with TYPE and URL extras.
                Intent helpIntent = new Intent(this, HelpActivity.class);
                helpIntent.putExtra("TYPE", 1);
                helpIntent.putExtra("URL", "https://music.example/topic/help/index.html");
                this.startActivity(helpIntent);
                break;

            default:
                break;
        }
    }

    /**
     * Confirming shows the progress dialog and hands deletion to the background handler. The
     * statistics event is logged when the dialog opens, whether or not the user confirms.
     */
    private void showClearCacheDialog() {
        LogoutDialog logoutDialog = new LogoutDialog(this);
        logoutDialog.setTitle("确定清除缓存?");
        logoutDialog.setCancelText("取消");
        logoutDialog.setExitText("确定");
        logoutDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                if (progressDialog == null) {
                    progressDialog = new MessageLoadingDialog(SettingActivity.this);
                }
                progressDialog.showMessage("正在删除,请稍候...");
                mBackgroundHandler.sendEmptyMessage(MSG_DELETE_CACHE);
            }
        });
        logoutDialog.show();
        SettingStatistics.logClearCache(this);
    }

    /**
     * Uses request code 0x9001, which onActivityResult matches to update the nickname.
     */
    private void up_nic() {
        Intent intent = new Intent(this, AlterUserInfoActivity.class);
        startActivityForResult(intent, 0x9001);
        SettingStatistics.logPersonalInfo(this);
    }

    /**
     * Status 2 shows the up-to-date text, hides the new-version badge and exits the updater.
     * Statuses 3 and 7 show only the badge, and any other status hides both.
     */
    private void setUpdateStatus(int result) {
        TextView nameTwo = (TextView) findViewById(R.id.setting_name_2);
        ImageView newVerView = (ImageView) findViewById(R.id.new_ver);

        switch (result) {
            case 2:
                // 已经是最新版本
                nameTwo.setText("已经是最新版本");
                nameTwo.setVisibility(View.VISIBLE);
                newVerView.setVisibility(View.GONE);
                MyApplication.exitUpdateApp();
                break;
            case 3:
            case 7:
                nameTwo.setVisibility(View.GONE);
                newVerView.setVisibility(View.VISIBLE);
                break;
            default:
                nameTwo.setVisibility(View.GONE);
                newVerView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Handles two request codes: the profile screen's 0x9001 and MSG_ACQUIRE_CERT_STATUS.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0x9001:
                if (resultCode == RESULT_OK) {
                    // The nickname extra can be null. In that case the label and the cached
                    // UserSign file are left alone, but up_success still runs.
                    String result = data.getStringExtra("set.nickname");
                    if (result != null) {
                        nicknameText.setText(result);
                    }
                    UserSign sign = (UserSign) ToolUtils
                            .loadObjectFromFile(this,
                                    "signsx.data");
                    if (sign != null && sign.getUser() != null && result != null) {
                        sign.getUser().setName(result);
                        KGLog.d("picture", "setting" + sign.getUser().getUBG());
                        // Writes the renamed user back to the cached file, so loadSettings shows
                        // the new name next time.
                        ToolUtils.saveObjectToFile(this, "signsx.data", sign);
                    }
                    up_success();
                }
                break;
            case MSG_ACQUIRE_CERT_STATUS:
                if (resultCode == RESULT_OK) {
                    // Only status 0 changes the label, to under review. Other values update
                    // certStatus without touching the label.
                    certStatus = data.getExtras().getInt("status");
                    if (certStatus == 0) {
                        ((TextView) authCertificationView
                                .findViewById(R.id.music_download_path))
                                .setText("审核中");
                    }
                }
                break;
        }
    }

    /**
     * Null-safe, because timer callbacks can arrive when the label is not yet available.
     */
    private void setTimerText(String str) {
        if (timerText != null) {
            timerText.setText(str);
        }
    }

    /**
     * Splits a count of seconds into minutes and seconds and pads each part to two digits. For
     * example, 125 gives 2 and 5, so the result is 02:05.
     */
    private static String formatTime(long time) {
        long minute = time / 60;
        long second = time % 60;
        String c = String.valueOf(minute);
        String c2 = String.valueOf(second);
        if (minute < 10) {
            c = "0" + minute;
        }
        if (second < 10) {
            c2 = "0" + second;
        }
        return c + ":" + c2;
    }

    /**
     * Cancels the current sleep timer unless asynNotify has set timerAsync, then shows offTimeMs *
     * 60 through formatTime. An input of 15 gives 900, shown as 15:00; an input of 5 gives 300,
     * shown as 05:00.
     */
    public void onTurnOffTimeChanged(int offTimeMs) {
        if (!timerAsync) {
            // 取消以前的定时
            SleepTimerManager.getInstance().cancelTimer();
        }

        long time = offTimeMs * 60;
        String str = formatTime(time);
        setTimerText(str);
    }

    /**
     * Starts the sleep timer with this activity as the callback. Its progress then comes back
     * through postText and cancelOffTimer.
     */
    @Override
    public void onTurnOffTimeSelected(int offTimeMs) {
        SleepTimerManager timerManager = SleepTimerManager.getInstance();
        timerManager.startTimer(offTimeMs, this);
    }

    /**
     * Removes the timer listener added in onCreate and releases the auto-updater instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SleepTimerManager.getInstance().removeListener(this);
        AutoUpdater.getInstance(MyApplication.getContext()).release();
    }

    /**
     * Only the text is used; the two offset values are ignored here.
     */
    @Override
    public void postText(String mText, int mOffTimeMs, int mStopPlayOffsetMs) {
        setTimerText(mText);
    }

    @Override
    public void asynNotify() {
        timerAsync = true;
    }

    @Override
    public void cancelOffTimer() {
        setTimerText("");
    }

    /**
     * Resyncs both mini-desk checkboxes and the lock row from preferences. Because the listeners
     * are attached by now, a changed value also runs their save and player refresh.
     */
    public void onEventMainThread(MiniDeskBase event) {
        if (miniDeskToggle != null) {
            miniDeskToggle.setChecked(SettingPrefs.isMiniDesk());
            setMiniDeskLockVisible(miniDeskToggle.isChecked());
            miniDeskLockToggle.setChecked(SettingPrefs.isDesktopLyricLock());
        }
    }

    /**
     * Reloads the certification status, so the row label reflects the latest server state.
     */
    public void onEventMainThread(TaggedHolder event) {
        loadCertStatus();
    }

    /**
     * Any login-state event closes this screen.
     */
    public void onEventMainThread(LoginState state) {
        finish();
    }

    /**
     * 检查读写权限
     */
    private boolean checkStoragePermission() {
        ArrayList<String> permission = new ArrayList<>();
        permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Requests read and write storage with a rationale text. The first runnable opens the path
        // screen, and the second does nothing.
        boolean hasPermission = PermissionUtils.requestWithRationale("rational_upload_music_key", getContext(), permission,
                "用于修改歌曲下载路径。", new Runnable() {
                    @Override
                    public void run() {
                        openDownloadPathActivity();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    }
                });

        // When the permissions are already held, the path screen opens right away.
        if (hasPermission) {
            openDownloadPathActivity();
        }

        return hasPermission;
    }

    /**
     * Creates the download folder if it is missing, then opens ShowDownloadedPathActivity, so that
     * screen starts from an existing path.
     */
    private void openDownloadPathActivity() {
        Intent intent = new Intent();
        final File customDownloadPath = new File(ImageConfig.getDownloadPath());
        if (!customDownloadPath.exists()) {
            File sdcard = this.getExternalFilesDir(null);
            customDownloadPath.mkdirs();
        }
        intent.setClass(SettingActivity.this, ShowDownloadedPathActivity.class);
        startActivity(intent);
    }
}
