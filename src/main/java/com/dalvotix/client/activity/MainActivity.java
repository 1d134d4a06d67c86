/*
 * Hosts the app's main tabbed screen: it builds four tab fragments behind a FragmentSwitcher bound
 * to the bottom RadioGroup, keeps a small player bar in step with playback callbacks, and routes
 * incoming intents (deep-link URIs, push JSON strings and PushEntity extras) to other screens.
 * Startup runs in stages: initClass picks the initial tab rule and creates the Handler, initViews
 * creates the fragments, and beginAction calls startSplashFlow. About 150 ms later startSplashFlow
 * wires the fragments, handles the launch intent and registers receivers, then posts startupTask
 * another 2 s later to start background services and config requests. Results from AppConfigLogic
 * return through onLogicCallback keyed by request code, and many of them feed the shared
 * PopupManager queue, which decides which one home-tab popup may show while its suppressed flag
 * marks one as on screen. EventBus events delivered on the main thread update tab badges,
 * verification dialogs and video upload or draft prompts.
 */
package com.dalvotix.client.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.coolshot.common.player.coolshotplayer.BitmapManager;
import com.coolshot.common.player.coolshotplayer.PlayController;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.common.dfid.VerificationDialog;
import com.zaltatro.common.dfid.VerificationEvent;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.NightModeUtils;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.maven.draft.DraftInfo;
import com.zaltatro.coolshot.maven.draft.DraftManager2;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.cx.common.pushmessage.hwpush.HwPushClient;
import com.zaltatro.cx.common.pushmessage.rom.RomUtils2;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.zaltatro.publish.entity.PublishState;
import com.zaltatro.svcommon.utils.FileUtils2;
import com.zaltatro.svedit.util.ThumbnailUtil;
import com.zaltatro.upload.uploadImpl.event.UploadAndPublishSuccessEvent;
import com.dalvotix.client.AppInitializer;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.active.entity.Funding;
import com.dalvotix.client.adapter.FragmentSwitcher;
import com.dalvotix.client.album.c.AlbumApi;
import com.dalvotix.client.album.b.AlbumBrief;
import com.dalvotix.client.album.b.AlbumExtra;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.app.MusicBoxPreference;
import com.dalvotix.client.broadcast.MediaButtonReceiver;
import com.dalvotix.client.channal.model.ChannalInfo;
import com.dalvotix.client.channal.ui.ChannalDetailActivity2;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.CreatePlateActivity;
import com.dalvotix.client.community.active.HOFActivity;
import com.dalvotix.client.community.dialogs.PassAuditDialog;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.dialog.AppHomeConfigDialog;
import com.dalvotix.client.dialog.BottomDialog;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dialog.RecommendationDialog;
import com.dalvotix.client.dialog.RecommendationDialog2;
import com.dalvotix.client.dialog.ScoreDialog;
import com.dalvotix.client.dj.DJSongListSyncManager;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.farm.FarmPreLiveListActivity;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.RECEveryDayActicity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.farm.model.TypeSetting;
import com.dalvotix.client.h5.WebViewFragment;
import com.dalvotix.client.home.MainHomeFragment;
import com.dalvotix.client.inducted.PropagandaActivity;
import com.dalvotix.client.interaction.DynamicDetailActivity;
import com.dalvotix.client.interaction.DynamicUmsReporter;
import com.dalvotix.client.interaction.NewInteractionFragment;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.model2.StringHolder;
import com.dalvotix.client.live_audio.entity.LevelEntity;
import com.dalvotix.client.live_audio.stats.LiveEventStats;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.api.LoginLogic;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.MainPopEntity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musicbox.RankActivity2;
import com.dalvotix.client.musician.MusicianStatistics;
import com.dalvotix.client.musician.ui.MusicianExamineDialog;
import com.dalvotix.client.myhome.PayLogActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.entity.MyTabEvent;
import com.dalvotix.client.myhome.loader.SongCollectionLoader;
import com.dalvotix.client.myhome.MessageActivity;
import com.dalvotix.client.myhome.ui.UGCWorkActivity;
import com.dalvotix.client.myhome.visitor.MyHomeFragment;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.myhome.visitor.stats.VisitorPageStats;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.permissions.PermissionHelper;
import com.dalvotix.client.permissions.PermissionHolder;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.polling.PollingAlarm;
import com.dalvotix.client.polling.PollingHelper;
import com.dalvotix.client.polling.PollingReceiver;
import com.dalvotix.client.polling.PollingService;
import com.dalvotix.client.polling.message.NewMessageEntity;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.push.PushIntentHandler;
import com.dalvotix.client.push.PushRegistrar;
import com.dalvotix.client.push.WsingPushManager;
import com.dalvotix.client.push.entity.NewFriendsRedTipEvent;
import com.dalvotix.client.push.entity.PushEntity;
import com.dalvotix.client.push.payload.PushPayload;
import com.dalvotix.client.rank.MusicRankActivity2;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.service.BackgroundServiceUtils;
import com.dalvotix.client.setting.account.SongTypeIdentityPresenter;
import com.dalvotix.client.setting.bind.BindAccountActivity;
import com.dalvotix.client.setting.entity.ChooseSongTypeIdentityEvent;
import com.dalvotix.client.setting.entity.SongTypeIdentityDatas;
import com.dalvotix.client.splash.QuestionnaireActivity;
import com.dalvotix.client.teenagers.TeenagerModeWebActivity;
import com.dalvotix.client.teenagers.TeenyDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.ums.events.ClickEvents;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.FrescoUtil;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.util.NewInstallTask;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.UmengChannelsUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.dalvotix.client.verification.VerificationManager;
import com.dalvotix.client.verification.dialog.BindPhoneErrorDialog;
import com.dalvotix.client.verification.dialog.BindPhoneTipsDialog;
import com.dalvotix.client.verification.entity.VerificationInfoEntity;
import com.dalvotix.client.videorecord.adapter.DraftsListAdapter;
import com.dalvotix.client.videorecord.core.VideoInfo;
import com.dalvotix.client.videorecord.entity.VideoRecordSave;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.videorecord.upload.UploadApi;
import com.dalvotix.client.videorecord.upload.UploadVideoDao;
import com.dalvotix.client.videorecord.upload.UploadVideoHolder;
import com.dalvotix.client.videorecord.upload.UploadVideoInfo;
import com.dalvotix.client.videorecord.utils.VideoRecordUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.TabView;
import com.dalvotix.client.widget.seekbar.BGAProgressBar;
import com.dalvotix.client.widget.seekbar.HomePlayDraweeView;
import com.studio.autoupdate.AutoUpdater;
import com.studio.autoupdate.UpdateInfo;
import com.studio.autoupdate.UpdateListener;
import com.studio.autoupdate.update.UpdateCallback;
import com.tencent.bugly.beta.Beta;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the LogicCallback for its own AppConfigLogic, so every request fired through logic
 * reports back to onLogicCallback with a numeric code, and it receives fragment index changes from
 * FragmentSwitcher through OnRgsExtraCheckedChanged.
 */
public class MainActivity extends SingBaseCompatActivity<AppConfigLogic> implements View.OnClickListener, BaseLogic.LogicCallback, FragmentSwitcher.OnExtraCheckedChangeListener {

	/**
	 * These four constants are child positions in mainRadioGroup, used with getChildAt. They are
	 * not the fragment indexes that OnRgsExtraCheckedChanged receives, which run 0 to 3 over the
	 * four entries of fragmentList; for example the "me" tab is child 4 here but fragment index 3
	 * there.
	 */
	public final static int musicIndex = 0;
	public final static int dynamicIndex = 1;
	public final static int liveIndex = 3;
	public final static int myIndex = 4;
	/**
	 * Compared with PlayerFacade.getPlayMode() in initViews; only when the mode equals 5 is
	 * showPlayingAnimation called with true.
	 */
	private final static int GRAY_MODE = 5;
	/**
	 * Static, so it is shared by every MainActivity instance; showMainPop sets it while the image
	 * popup is on screen and clears it on dismiss or on failure, and a pending popup checks it so
	 * a second one is not stacked on top.
	 */
	public static boolean isShowDialog;
	/**
	 * Whitelist of tab rules that initClass accepts from the cached TypeSetting; any other value
	 * falls back to "recommand", and selectInitialTab maps each entry to a tab.
	 */
	public static ArrayList<String> DEFAULT_TO;

	static {
		DEFAULT_TO = new ArrayList<>();
		DEFAULT_TO.add("live");
		DEFAULT_TO.add("me");
		DEFAULT_TO.add("follow");
		DEFAULT_TO.add("activity");
		DEFAULT_TO.add("square");
		DEFAULT_TO.add("recommand");
		DEFAULT_TO.add("style");
		DEFAULT_TO.add("rank");
	}

	/**
	 * Only used in the onActivityResult condition, where it does not change the outcome because
	 * that condition also requires request code 512.
	 */
	private static final int REQUEST_CODE_LOGIN = 100;
	/**
	 * Preference key holding the raw level-icon JSON saved by result code 8; showLevelIconsDefault
	 * parses it back when the network request fails with code 9.
	 */
	private static final String LEVEL_ICON_INFO = "LEVEL_ICON_INFO";
	/**
	 * Read in beginAction to decide whether today's daily login still has to be recorded; a
	 * missing value reads as 0, which is not today, so the first launch records it.
	 */
	private static final String KEY_LAST_DAILY_LOGIN_TIME = "key_last_daily_login_time";

	/**
	 * Doubles as the network request tag: it is passed to AppConfigLogic, LoginLogic and the
	 * loaders, and onDestroy cancels every queued request carrying it.
	 */
	private String tag = MainActivity.class.getSimpleName();
	private HomePlayDraweeView music_photo_img;
	private BGAProgressBar music_progress;
	private ImageView music_pause_img;
	private RelativeLayout player;
	private RadioGroup mainRadioGroup;
	/**
	 * Created in initClass; pausePlayingCover and updateCurrentSongCover check it for null because
	 * playback callbacks can arrive before it exists.
	 */
	private Handler handler;
	private String userInfoTag = "userInfoTag";
	/**
	 * One-shot switch so that selectInitialTab applies the initial tab on the first onResume only.
	 */
	private boolean tabSelect = true;
	/**
	 * Counts retries of checkLoginPopups triggered by result code 308; see that case for the
	 * limit.
	 */
	private int retryCount = 0;
	/**
	 * Set when a verification event sends the user to bind a phone; while true, checkLoginPopups
	 * and the song-type result are skipped, and the next onResume clears it and reruns
	 * checkLoginPopups.
	 */
	private boolean isBindPhone = false;
	/**
	 * Time of the last requestCheckInfo call; 0 means no check yet, so onResume's ten-minute
	 * recheck does not fire until resumeCheckTimer has run once.
	 */
	private long lastCheckTime;
	private View loadingLayout;
	/**
	 * Reads the TypeSetting object saved under a fixed file key; initClass uses it only to pick
	 * the default tab rule.
	 */
	private JavaObjectFileUtil<TypeSetting> jf;
	private TypeSetting entity;
	private String typeString;
	/**
	 * The resolved initial tab rule, always one of the DEFAULT_TO values after initClass, switched
	 * on by selectInitialTab.
	 */
	private String initalTitle;
	private View redLayout;
	/**
	 * 碎片管理
	 */
	private ArrayList<SingBaseSupportFragment> fragmentList = new ArrayList<SingBaseSupportFragment>();
	/**
	 * 切换器
	 */
	private FragmentSwitcher tabAdapter;
	/**
	 * 当前的标签项
	 */
	private int mCurrTabIndex = 0;
	private MainHomeFragment fragment_home;
	private NewInteractionFragment fragment_dynamic;
	private WebViewFragment fragment_web;
	private MyHomeFragment fragment_myhome;

	/**
	 * Taken from the "to" extra in readIntentData and forwarded to MainHomeFragment as an argument
	 * only when it is non-empty.
	 */
	private String fromWhere;
	/**
	 * Current status bar state, so setTranslucentStatusBar returns at once when asked for the
	 * state it already has.
	 */
	private boolean isTranslucent = false;
	/**
	 * Lets initTranslucentStatusBar apply the translucent bar once; refreshCurrentTab resets it
	 * when the home or "me" fragment is refreshed.
	 */
	private boolean translucentHasInitial = false;
	/**
	 * Set once a main popup has been shown; showMusicianExamine then returns without showing its
	 * dialog, so the two never appear in the same session.
	 */
	private boolean musicianExamineShown;
	/**
	 * Last result of the update check, kept so that showPopupByState can show the update dialog
	 * later when type 3 reaches the top of the queue.
	 */
	private UpdateInfo updateInfo;
	private MainPopEntity mainPopEntity;
	/**
	 * Personalised songs from result code 18; a non-empty list makes showQueuedPopups queue and
	 * show the recommendation popup, and logout clears it.
	 */
	private ArrayList<Song> recommendSongs;
	/**
	 * Songs for newly registered users from result code 20, shown through popup type 4.
	 */
	private ArrayList<Song> newRegSongs;
	/**
	 * Passed to both recommendation dialogs; it turns false after the pauses counted in onPause or
	 * on any tab change, and while false each onResume calls showRecommendIfAny.
	 */
	private boolean popupAllowed = true;
	private int pauseCount = 0;
	/**
	 * Result of the ROM push-support check made in beginAction; it decides how many pauses onPause
	 * tolerates before popupAllowed turns false.
	 */
	private boolean huaweiSupport;
	/**
	 * Set by OnLoginSuccess so the next onResume starts the popup request chain through
	 * refreshMessageTab instead of replaying the queued popup state.
	 */
	private boolean loginRefreshPending = false;
	/**
	 * Holds only 0 or 1, as set by the NewMessageEntity handler, and is exposed through
	 * getInteractionMsgCount.
	 */
	private int unallreadCount;
	/**
	 * 闪屏ui
	 */
	private boolean splashShowing;

	/**
	 * Built lazily on the first menu request and then reused.
	 */
	private BottomDialog menuDialog;
	private LogoutDialog exitDialog;
	private LogoutDialog updateDialog;
	private MessageLoadingDialog checkingDialog;
	private PushIntentHandler pushIntentHandler;
	private VerificationDialog dfidDialog;
	/**
	 * Created lazily by getSyncManager; use that method rather than this field.
	 */
	private SongTypeIdentityPresenter syncManager;
	BindPhoneErrorDialog verificationDialog;
	BindPhoneTipsDialog bindDialog;
	LogoutDialog permissionDialog;

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver mediaButtonReceiver;

	private RetryLoginCallback retryLoginCallback = new RetryLoginCallback();
	private LoginCallback loginCallback = new LoginCallback();

	/**
	 * While true, onPause hides redLayout if it is visible, then clears the flag so this happens
	 * only once.
	 */
	boolean firstPause = true;

	/**
	 * Registered in startMainFlow for three actions and unregistered in onDestroy; while logged
	 * out every broadcast is ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if (!MyApplication.getMyApplication().isLogin) {
				return;
			}

			String action = intent.getAction();
			// Both the new-message and unread actions refresh the message count on the "me" tab.
			if ((action != null) && (action.equals("com.dalvotix.client.new_msg"))) {
				((TabView) mainRadioGroup.getChildAt(myIndex)).refreshMessageCount();
			}
			if ((action != null) && (action.equals("com.dalvotix.client.unread"))) {
				((TabView) mainRadioGroup.getChildAt(myIndex)).refreshMessageCount();
			}
			if (!TextUtils.isEmpty(action) && action.equals("checkMsgAction")) {
				// The check-message action carries a NewMessageEntity, which is reposted on
				// EventBus so the onEventMainThread(NewMessageEntity) handler below can update the
				// interaction badge.
				final NewMessageEntity checkMsg = (NewMessageEntity) intent.getSerializableExtra("checkMsgAction");
				if (null != checkMsg) {
					EventBus.getDefault().post(checkMsg);

					// The save is delayed by a second because the badge handler compares the event
					// against the stored check id; writing the new id first would make every event
					// look already seen.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (MyApplication.getInstance().isLogin) {
								NewMessageEntity.saveCheckMsg(getApplicationContext(), String.valueOf(checkMsg.getCreateTime()), checkMsg.getMessageId());
							}
						}
					}, 1000L);
				}
			}
		}
	};

	/**
	 * Prompts for an update reported through UpdateCallback when the status is 3 or 7; a forced
	 * update (force == 1) hides the cancel button and blocks back and outside taps, so confirming
	 * is the only way out.
	 */
	private UpdateCallback appUpdateListener = new UpdateCallback() {
		@Override
		public void onResult(int status, final com.studio.autoupdate.update.UpdateInfo info) {
			if (status == 3 || status == 7) {
				final LogoutDialog dialog = new LogoutDialog(MainActivity.this);
				dialog.setTitleText("更新提示");
				dialog.setMessage(info.getContent());
				dialog.setCanceledOnTouchOutside(false);

				dialog.setExitText("确定");
				dialog.setCancelText("取消");
				if (info.getForce() == 1) {
					dialog.hideCancel();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
				}
				dialog.setTitleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				dialog.setCancelListener(new LogoutDialog.CancelListener() {
					@Override
					public void leftClick() {
						dialog.dismiss();
					}
				});
				dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
					@Override
					public void rightClick() {
						if (info.getForce() == 1) {
							// Forced updates get a loading dialog that cannot be cancelled, so the
							// user stays on it while the download runs.
							final MessageLoadingDialog mDialog = new MessageLoadingDialog(MainActivity.this);    //创建进度条
							mDialog.setCancelable(false);
							mDialog.setCanceledOnTouchOutside(false);
							mDialog.showMessage("正在更新,请稍候...");
						}
						AutoUpdater.getInstance(MyApplication.getContext()).setDownloadStateListener(info);
					}
				});

				dialog.show();
			}
		}
	};

	/**
	 * Passed to MyApplication.initUpdateApp from several places; this is the step that starts the
	 * home popup chain, since it ends by calling refreshMessageTab, which requests new-user songs
	 * or the main popup.
	 */
	private UpdateListener updateCheckListener = new UpdateListener() {
		@Override
		public void onUpdateStatus(final int status, final UpdateInfo info1) {
			updateInfo = info1;
			if (checkingDialog != null && checkingDialog.isShowing()) {
				checkingDialog.dismiss();
			}
			if (status == 3 || status == 7) {
				// Status 3 or 7 is stored in the polling preferences under the version key so the
				// polling service can read it.
				ToolUtils.writePrefValue(PollingService.prefName, MainActivity.this, PollingService.versionKey, status);
				String lastVersion = ToolUtils.getLastUpdateVer(MainActivity.this);
				// Queues popup type 3 only when the offered version differs from the one the user
				// last declined, which the cancel button in showUpdateDialog records.
				if (!lastVersion.equals(info1.versionName)) {
					PopupManager.getInstance().addPopup(3);
				}
			}
			// Checked even for other statuses, so an update already in the queue can still show as
			// soon as PopupManager allows type 3.
			if (PopupManager.getInstance().canShowType3()) {
				showUpdateDialog(info1);
			}
			refreshMessageTab();
		}
	};

	/**
	 * Watches ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends with a "reason" extra; only the
	 * home-key and recent-apps reasons clear the app's memory caches and ask the runtime for a
	 * garbage collection, and other reasons are ignored.
	 */
	private BroadcastReceiver homePressReceiver = new BroadcastReceiver() {

		String reasonKey = "reason";
		String homeKey = "homekey";
		String recentAppsKey = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				if (TextUtils.equals(reason, homeKey)) {
					MyApplication.getMyApplication().clearMemory();
					Runtime.getRuntime().gc();
				} else if (TextUtils.equals(reason, recentAppsKey)) {
					MyApplication.getMyApplication().clearMemory();
					Runtime.getRuntime().gc();
				}
			}
		}
	};

	/**
	 * Posted by startMainFlow 2 s after the main flow begins, so the heavy startup work runs after
	 * the first frames are drawn; it registers push, starts background service actions and, unless
	 * the launch came from a push, requests config and starts the popup chain.
	 */
	private Runnable startupTask = new Runnable() {

		@Override
		public void run() {
			ActivityStatistics.reportOpenApp();
			AppInitializer.init();
			BackgroundSerivce.startGetImage(MainActivity.this);
			PushRegistrar.initPush(getApplication(), KGLog.isDebug());
			BackgroundSerivce.startCollectionSong(MainActivity.this);
			PlayerController.releaseRecord();
			// Each background action is sent as its own Intent through BackgroundServiceUtils, so
			// the service sees separate actions rather than one combined request.
			Intent tagInent = new Intent(MainActivity.this, BackgroundSerivce.class);
			tagInent.setAction("push_setTag");
			startBackgroundService(tagInent);

			Intent action = new Intent(MainActivity.this, BackgroundSerivce.class);
			action.setAction("activeLastId");
			startBackgroundService(action);

			Intent userInfo = new Intent(MainActivity.this, BackgroundSerivce.class);
			userInfo.setAction("get_user_info");
			startBackgroundService(userInfo);

			MyApplication.getInstance().startPollingService();
			int userId = UserApi.getUserId();
			// Push tags need a real account, so the user id is added only when it is positive.
			if (userId > 0) {
				WsingPushManager.getInstance().addTag(MyApplication.getContext(), String.valueOf(userId));
			}
			if (MyApplication.getMyApplication().isLogin) {
				checkLoginPopups();
			}
			// Everything after this point is skipped for a push launch (a non-empty "Push" extra),
			// because handleIntent has already sent the user to the pushed content and startup
			// popups would cover it.
			if (getIntent() == null) return;
			final String pushData = getIntent().getStringExtra("Push");
			if (pushData != null && pushData.length() > 0) return;

			OnPlayStateInit();
			PollingAlarm.scheduleRepeating(MainActivity.this, PollingReceiver.getInterval());

			// The replies come back to onLogicCallback as code 7 for the video cache flag, 8 or 9
			// for level icons and 13 for the patch check.
			logic.requestAppConfig();
			logic.requestLevelIconInfo();
			logic.requestPatchInfo();

			// The juvenile-mode dialog is limited to once a day: if the stored string equals
			// today's date in yyyy-MM-dd form, only the status is synced and the update check runs
			// now; otherwise popup type 1 is queued and the mode request's reply (22, 23 or 24)
			// later removes type 1 and runs the update check.
			String time = PrefsHelper.getString(MyApplication.getContext(), "KEY_TEENY_DIALOG_SHOW_TIME", null);
			if (!TextUtils.isEmpty(time) && TextUtils.equals(time, new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()))) {
				TeenyManager.getInstance().syncStatus();
				MyApplication.initUpdateApp(updateCheckListener);
			} else {
				PopupManager.getInstance().addPopup(1);
				logic.requestJuvenileMode();
			}

			HwPushClient.requestTokenForActivity(MainActivity.this);

			//检测是否有通知栏权限
			boolean result = ToolUtils.isNotificationEnabled(MainActivity.this);

			if (!result) {
				UmengEventReporter.reportPushSettingClose();
				KGLog.d("NotificationEnabled", "没权限...............");
			} else {
				KGLog.d("NotificationEnabled", "有权限...............");
			}
			//检测未完成上传作品
			if (!showDraftRecoveryDialog()) {
				//检测本地草稿作品
				checkUnfinishedDraftAsync();
			} else {
				try {
					AppContext.getInstance().clearPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//获取视频配置信息
			Intent videoConfigIntent = new Intent(MainActivity.this, BackgroundSerivce.class);
			videoConfigIntent.setAction("get_video_config");
			startBackgroundService(videoConfigIntent);
			//获取视频列表
			Intent videoListIntent = new Intent(MainActivity.this, BackgroundSerivce.class);
			videoListIntent.setAction("get_video_list");
			startBackgroundService(videoListIntent);
			Intent intent = new Intent(MainActivity.this, BackgroundSerivce.class);
			intent.setAction("app_awake");
			startBackgroundService(intent);
			// Recorded after the startup requests so that PopupManager can tell the first launch
			// from later ones when deciding on popups.
			PopupManager.getInstance().recordFirstLaunch();
			NewInstallTask task = new NewInstallTask(MyApplication.getContext());
			task.install();
		}

	};

	/**
	 * Reschedules itself every 1000 ms on handler until pausePlayingCover or
	 * updateCurrentSongCover removes it; updateCurrentSongCover is the only place that posts it.
	 */
	final Runnable musicProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (KGLog.isDebug()) {
				KGLog.d("musicProgressRunnable running");
			}
			int duration = PlayerController.getPlayStateOrZero();
			int currPosition = PlayerController.getCurrentPosition();
			music_progress.setProgress(duration);
			music_progress.setMax(currPosition);
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags are changed before super.onCreate so the layout is inflated with the
		// full-screen system UI flags already in place.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		if (StatusBarHelper.isStatusBar()) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		super.onCreate(savedInstanceState);
		// Runs after super so the base activity is set up; when teenager mode is on, this activity
		// finishes at once and the teenager web page takes over.
		reopenTeenagerModeIfOn();
	}

	/**
	 * Returns -1 until setupFragments has created tabAdapter, which happens about 150 ms after
	 * beginAction.
	 */
	public int getCurrentItem() {
		if (tabAdapter != null) {
			return tabAdapter.getCurrentIndex();
		} else {
			return -1;
		}
	}

	public int getInteractionMsgCount() {
		return unallreadCount;
	}

	/**
	 * Used by showMainPop to lock every bottom tab while the image popup is on screen, so the user
	 * cannot leave the home tab under it.
	 */
	public void setTabEnabled(boolean enabled) {
		if (mainRadioGroup != null) {
			for (int i = 0; i < mainRadioGroup.getChildCount(); i++) {
				View v = mainRadioGroup.getChildAt(i);
				if (v != null) {
					v.setEnabled(enabled);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Marks the app as no longer started so the next launch goes through the full start path
		// again.
		MyApplication.startedApp = false;
	}

	@Override
	public void OnPlayStatePrepared() {
		super.OnPlayStatePrepared();
		// Every play-state callback returns early when the activity is not resumed; onResume
		// redraws the cover and play state from PlayerController, so updates missed in the
		// background are caught up there.
		if (!this.resumed)
			return;
		// For a newly prepared song the old cover's rotation is stopped and the progress reset to
		// 0 before the new cover loads.
		pausePlayingCover();
		music_progress.setProgress(0);
		music_progress.postInvalidate();
		loadPlayingCover();
		updatePlayerPlayState(true);
	}

	@Override
	public void OnPlayStateStart() {
		super.OnPlayStateStart();
		if (!this.resumed)
			return;
		// updateCurrentSongCover restarts the progress ticker when the cover URL changed, and
		// loadPlayingCover starts the rotation if the player reports playing.
		updateCurrentSongCover();
		loadPlayingCover();
		updatePlayerPlayState(true);
	}

	@Override
	public void OnPlayStateEnd() {
		super.OnPlayStateEnd();
		if (!this.resumed)
			return;
		music_progress.setProgress(0);
		music_progress.postInvalidate();
	}

	@Override
	public void OnPlayStateError() {
		super.OnPlayStateError();
		if (!this.resumed)
			return;
		// An error shows the paused state (play icon visible) rather than hiding the bar.
		updatePlayerPlayState(false);
	}

	@Override
	public void OnPlayStatePaused() {
		super.OnPlayStatePaused();
		if (!this.resumed)
			return;
		pausePlayingCover();
		updatePlayerPlayState(false);
	}

	@Override
	public void OnPlayStateOnBuff() {
		super.OnPlayStateOnBuff();
		if (!this.resumed)
			return;
		// Buffering only freezes the cover; the play or pause icon keeps its last state.
		pausePlayingCover();
	}

	@Override
	public void OnPlayStateStoped() {
		super.OnPlayStateStoped();
		if (!this.resumed)
			return;
		pausePlayingCover();
		updatePlayerPlayState(false);
	}

	@Override
	protected void onDestroy() {
		KGLog.d(tag + "tag", "onDestroy");
		// The media button receiver is unregistered through reflection first, then the Context
		// receivers.
		unregisterMediaButton();
		// The receivers are registered only in startMainFlow, so if the activity is destroyed
		// before that runs, unregisterReceiver throws IllegalArgumentException, which this catch
		// absorbs.
		try {
			unregisterReceiver(this.receiver);
			unregisterReceiver(mediaButtonReceiver);
			unregisterReceiver(homePressReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		MyApplication.startedApp = false;
		// Cancels every queued request tagged with this activity's tag so no response arrives
		// after destruction.
		MyApplication.getRequestQueenManager().cancelAll(tag);
		// Stops the repeating poll that startupTask scheduled with PollingAlarm.
		PollingAlarm.cancelPolling(this);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// With ROM push support one pause is tolerated: the first pause raises pauseCount from 0
		// to 1 and popupAllowed stays true; on the second pause pauseCount is already 1, so
		// popupAllowed becomes false. Without that support the first pause turns it off.
		if (huaweiSupport) {
			if (pauseCount >= 1) {
				popupAllowed = false;
			}
			if (popupAllowed) {
				pauseCount++;
			}
		} else {
			popupAllowed = false;
		}

		KGLog.d(tag + "tag", "onPause");
		pausePlayingCover();
		// Polling runs only while visible; onResume starts it again for logged-in users.
		if (MyApplication.getInstance().isLogin) {
			PollingHelper.stopPolling(MyApplication.getContext(), false);
		}
		if (firstPause) {
			View redLayout = this.redLayout;
			if (redLayout != null && redLayout.getVisibility() == View.VISIBLE) {
				firstPause = false;
				this.redLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		KGLog.d(tag + "tag", "onResume");
		// Only the first onResume selects the initial tab, because selectInitialTab clears
		// tabSelect.
		selectInitialTab();
		updateCurrentSongCover();
		loadPlayingCover();

		// Redraws the bar from the player itself, since play-state callbacks are dropped while the
		// activity is not resumed.
		updatePlayerPlayState(PlayerController.isPlaying());
		hideProgressWhenIdle();
		if (MyApplication.getInstance().isLogin) {
			PollingHelper.startPolling(MyApplication.getContext());
		}

		// Re-requests the check info when more than 600000 ms (10 minutes) have passed since the
		// last one; for example a resume 11 minutes after resumeCheckTimer sends a new
		// requestCheckInfo.
		if (lastCheckTime > 0 && System.currentTimeMillis() - lastCheckTime > 600000) {
			resumeCheckTimer();
		}
		// Right after a login the popup chain starts over through refreshMessageTab; otherwise, if
		// the home tab is showing, finished popups are dropped and the top queued one is tried.
		if (loginRefreshPending) {
			refreshMessageTab();
			loginRefreshPending = false;
		} else if (((TabView) mainRadioGroup.getChildAt(0)).isChecked()) {
			PopupManager.getInstance().clearFinishedPopups();
			showPopupByState();
		}
		// Cleared first so checkLoginPopups, which returns while isBindPhone is true, can run
		// after the user comes back from binding a phone.
		if (isBindPhone) {
			isBindPhone = false;
			checkLoginPopups();
		}

		// Once popupAllowed is false, every resume tries to fetch or show personal
		// recommendations.
		if (!popupAllowed) {
			showRecommendIfAny();
		}

		// Moves the stored flag from 1 to 2; any other value is left as it is.
		if (AppCommonPref.getInstance().getHookHiddenApiFlag() == 1) {
			AppCommonPref.getInstance().putHookHiddenApiFlag(2);
		}
	}

	private void reopenTeenagerModeIfOn() {
		/**
		 * 如果开启了青少年模式，那么重新打开青少年模式的web页面
		 */
		if (TeenyManager.getInstance().isTeenyOn()) {
			TeenagerModeWebActivity.startTeenagerMode(this);
			finish();
		}
	}

	private void selectInitialTab() {
		if (tabSelect) {
			// The 20 ms delay lets the tab views finish layout before a tab is checked and its
			// badge refreshed.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (MyApplication.getMyApplication().isLogin) {
						((TabView) mainRadioGroup.getChildAt(myIndex)).refreshMessageCount();
					}
					// Maps rule groups to tabs: "recommand", "style" and "rank" open the music tab
					// and refresh it, "follow", "activity" and "square" open the dynamic tab,
					// "live" opens child 3 and "me" opens child 4; every other tab also switches
					// the status bar to translucent.
					switch (initalTitle) {
					case "recommand":
					case "style":
					case "rank":
						((TabView) mainRadioGroup.getChildAt(musicIndex)).setChecked(true);
						refreshCurrentTab();
						break;
					case "follow":
					case "activity":
					case "square":
						((TabView) mainRadioGroup.getChildAt(dynamicIndex)).setChecked(true);
						initTranslucentStatusBar();
						break;
					case "live":
						((TabView) mainRadioGroup.getChildAt(liveIndex)).setChecked(true);
						initTranslucentStatusBar();
						break;
					case "me":
						((TabView) mainRadioGroup.getChildAt(myIndex)).setChecked(true);
						initTranslucentStatusBar();
						break;
					default:
						break;
					}
				}
			}, 20);
			tabSelect = false;
		}
	}

	private void initTranslucentStatusBar() {
		// Applies the translucent bar only once until refreshCurrentTab resets
		// translucentHasInitial.
		if (!translucentHasInitial) {
			setTranslucentStatusBar(true);
			translucentHasInitial = true;
		}
	}

	// 刷新当前的页面
	private void refreshCurrentTab() {
		// mCurrTabIndex holds fragment indexes, so 3 here is MyHomeFragment, not the child at
		// liveIndex; each fragment is refreshed only if it is attached.
		if (mCurrTabIndex == 0) {
			if (fragment_home != null && fragment_home.isAdded()) {
				fragment_home.refreshContent();
			}
			translucentHasInitial = false;
		} else if (mCurrTabIndex == 3) {
			if (fragment_myhome != null && fragment_myhome.isAdded()) {
				fragment_myhome.refreshContent();
			}
			translucentHasInitial = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returns false so the system menu panel stays closed and only the custom bottom dialog
		// appears.
		showMenuDialog();
		return false;
	}

	private void showMenuDialog() {
		// Nothing is shown while the splash is still up or teenager mode is on.
		if (splashShowing)
			return;

		/**
		 * 如果开启了青少年模式，那么不能显示其他的弹框。
		 */
		if (TeenyManager.getInstance().isTeenyOn()) {
			return;
		}

		if (menuDialog == null) {
			View menuView = LayoutInflater.from(this).inflate(R.layout.menu_alert, null);
			menuView.findViewById(R.id.menu_layout).setOnClickListener(this);
			menuDialog = BottomDialog.create(this, menuView);
			// A second menu key press while the dialog is open closes it; returning false lets the
			// dialog still handle the key as well.
			menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				// 监听menu按钮
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_MENU) {
						dialog.dismiss();
					}
					return false;
				}
			});
		}
		if (!menuDialog.isShowing()) {
			menuDialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back moves the whole task to the background instead of leaving the app, after
			// telling other components through the broadcast to close their dialogs and clearing
			// cached memory.
			sendBroadcast(new Intent("com.dalvotix.client.close_system_dialogs"));
			moveTaskToBack(true);
			MyApplication.getInstance().clearMemory();
		}
		return super.onKeyDown(keyCode, event);
	}

	private Dialog showExitDialog() {
		// Built once and reused; confirming pauses every download, exits the app and saves the
		// current tab index under "InMainPref"/"mainshowwhatkey", while cancelling only closes the
		// dialog.
		if (exitDialog == null) {
			exitDialog = new LogoutDialog(this);
			exitDialog.setMessage(getResources().getString(R.string.action_exit_text));
			exitDialog.setExitText("确定");
			exitDialog.setCancelText("取消");
			exitDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
				@Override
				public void rightClick() {
					DownloadServiceUtils.pauseDownloadAll();
					MyApplication.getMyApplication().AppExit(true);
					// Exit has already begun, so a null tabAdapter only skips saving the tab
					// index.
					if (tabAdapter == null) {
						return;
					}

					int num = tabAdapter.getCurrentIndex();
					ToolUtils.writePrefValue("InMainPref", MainActivity.this, "mainshowwhatkey", num);
				}
			});
			exitDialog.setCanceledOnTouchOutside(false);
			exitDialog.setCancelable(false);
			exitDialog.show();
		} else if (!exitDialog.isShowing()) {
			exitDialog.show();
		}

		return exitDialog;
	}

	@Override
	public void onClick(View view) {
		// The only click this listener handles is the exit item of the menu dialog: with download
		// tasks pending the exit dialog asks first, otherwise the app exits at once.
		if (view.getId() == R.id.menu_layout) {
			if (menuDialog != null && menuDialog.isShowing()) {
				menuDialog.dismiss();
			}
			if (KGDBDownloadOperation.isDownloadTasks(this)) {
				showExitDialog();
			} else {
				MyApplication.getMyApplication().AppExit(true);
			}
			if (tabAdapter == null) {
				return;
			}
			// The tab index is saved even on the path that shows the exit dialog, before the user
			// has answered it.
			ToolUtils.writePrefValue("InMainPref", this, "mainshowwhatkey", tabAdapter.getCurrentIndex());
		}
	}

	@Override
	public void findViews() {
		music_progress = (BGAProgressBar) findViewById(R.id.music_progress);
		music_pause_img = (ImageView) findViewById(R.id.music_pause_img);
		music_photo_img = (HomePlayDraweeView) findViewById(R.id.music_photo_img);
		player = (RelativeLayout) findViewById(R.id.player);
		mainRadioGroup = (RadioGroup) findViewById(R.id.main_radio);
		// loadingLayout covers the screen from initViews until startSplashFlow hides it.
		loadingLayout = findViewById(R.id.loadingLayout);
	}

	@Override
	public void initViews() {
		loadingLayout.setVisibility(View.VISIBLE);
		// The fragments are only created here; setupFragments adds them to fragmentList and the
		// FragmentSwitcher later, during startMainFlow.
		fragment_web = new WebViewFragment();
		Bundle webBundle = new Bundle();
		webBundle.putString("web_url", "https://h5.melodia.example/apps/tunebox-communication/build/appSquare.html#/index");
		fragment_web.setArguments(webBundle);
		fragment_home = new MainHomeFragment();
		Bundle homeBundle = new Bundle();
		// The home fragment receives the "to" value only when one was supplied; otherwise it gets
		// no arguments at all.
		if (!TextUtils.isEmpty(fromWhere)) {
			homeBundle.putSerializable("to", fromWhere);
			fragment_home.setArguments(homeBundle);
		}
		fragment_dynamic = new NewInteractionFragment();
		fragment_myhome = new MyHomeFragment();
		showPlayingAnimation(PlayerFacade.getPlayMode() == GRAY_MODE);
		// Records the time of this logged-in open so the login expiry can be measured from it.
		if (MyApplication.getInstance().isLogin) {
			PrefsHelper.putLong(this, "sing_login_open_time", System.currentTimeMillis());
		}
		// When the stored session has been flagged as expired, the user sees a toast and the login
		// screen opens 5 s later.
		if (PrefsHelper.getBoolean(this, "login_open_time_invalid", false)) {
			ToastUtils.show(this, "账号登录有效期已过，请重新登录");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}, 5000L);
		}
		((TabView) mainRadioGroup.getChildAt(myIndex)).setMsglNewsView((TextView) findViewById(R.id.msglNews));
	}

	@Override
	public void beginAction() {
		// Read before anything else because onPause uses it to decide how long popups stay
		// allowed.
		huaweiSupport = RomUtils2.isHuaweiPushSupported();

		MyApplication.startedApp = true;
		TeenyManager.getInstance();
		PlayerController.applyTeenagerMode();
		// Posts the main flow; the window flags that follow are set before that post runs.
		startSplashFlow();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setTranslucentStatusBar(true);

		// The analytics sign-in is sent only while "umeng_login_has_log" is false; a logged-out
		// start resets the flag so the next login signs in again.
		if (MyApplication.getInstance().isLogin) {
			if (!PrefsHelper.getBoolean(getContext(), "umeng_login_has_log", false))
				MobclickAgent.onProfileSignIn(String.valueOf(UserApi.getUserId()));
		} else {
			PrefsHelper.putBoolean(getContext(), "umeng_login_has_log", false);
		}
		// Debug builds log the device id and MAC as JSON for analytics test-device setup; any
		// failure is only printed.
		if (KGLog.isDebug()) {
			String[] testDeviceInfo = UmengChannelsUtil.getTestDeviceInfo(getContext());

			try {
				JSONObject json = new JSONObject();
				json.put("device_id", testDeviceInfo[0]);
				json.put("mac", testDeviceInfo[1]);

				KGLog.d("友盟集成测试设备用:", json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//判断每日登录的时候
		if (!DateUtil.isToday(PrefsHelper.getLong(MainActivity.this, KEY_LAST_DAILY_LOGIN_TIME, 0L))) {
			new LoginLogic(tag, MainActivity.this).recordDailyLogin();
		}
	}

	@Override
	public void initClass() {
		// Clears the app-wide exit flag, since this activity is starting again.
		MyApplication.getMyApplication().isEixt = false;
		jf = new JavaObjectFileUtil<TypeSetting>(MyApplication.getContext(), "typesetting6.10.96");
		entity = jf.getObject();
		if (entity != null) {
			// Example: a cached rule "follow" passes the whitelist and opens the dynamic tab, a
			// rule "xyz" falls back to "recommand", and with no cache at all the rule is
			// "recommand".
			typeString = entity.getDefaultTabRule();
		} else {
			typeString = "recommand";
		}
		if (DEFAULT_TO.contains(typeString)) {
			initalTitle = typeString;
		} else {
			initalTitle = "recommand";
		}
		// The Handler is created here, so anything that posts to it must run after initClass.
		handler = new Handler();
	}

	@Override
	public void onLogicCallback(LogicResult result, int what) {
		// Teenager mode is read once per callback; several cases below skip their popups when it
		// is on.
		boolean tenmodeOn = TeenyManager.getInstance().isTeenyOn();
		switch (what) {
			case 2: {
				User user = (User) result.getReturnObject();
				// Code 2 returns the user profile, which is written to the local user cache.
				new UserCache(this, "client_user_cache8").saveUser(user);
				break;
			}
			case 311: {
				// Code 311 carries the song-type identity; nothing is shown while a phone bind is
				// pending or teenager mode is on.
				if (isBindPhone || tenmodeOn) {
					break;
				}
				SongTypeIdentityDatas data = (SongTypeIdentityDatas) result.getReturnObject();
				if (data.getIsSet() == 0) {
					// 判断上次弹框时间
					long lastPopupTime = MusicBoxPreference.getInstance().getLong("LastChooseTypeSongPopupTime" + UserApi.getUserId(), 0L);
					long currentTime = System.currentTimeMillis();
					// 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms; for example a popup shown
					// 100,000,000 ms ago is still inside the window, so the topic page is not
					// opened again.
					long dayTime = 2 * 24 * 60 * 60 * 1000L;
					if ((currentTime - lastPopupTime) < dayTime) {// 2天之内弹过框
						return;
					}
					Intent intent = new Intent(MainActivity.this, FarmTopicActivity.class);
					Topic topic = new Topic();
					topic.setUrl("https://tunebox.melodia.example/topic/identity/");
					topic.setTitle("");
					topic.setImgUrl("");
					intent.putExtra("topic", topic);
					startActivity(intent);
					// The popup time is stored per user id, so each account gets its own two-day
					// limit.
					MusicBoxPreference.getInstance().putLong("LastChooseTypeSongPopupTime" + UserApi.getUserId(), System.currentTimeMillis());
				} else {
					// An identity that is already set is stored as a per-user success flag.
					MusicBoxPreference.getInstance().putBoolean("ChooseTypeSongIdentitySuccess" + UserApi.getUserId(), true);
				}
				break;
			}
			case 307:
				MusicBoxPreference.getInstance().putBoolean("ChooseTypeSongIdentitySuccess" + UserApi.getUserId(), true);
				break;
			case 308:
				// retryCount is incremented before the comparison, so the check is retried on the
				// first three failures (1, 2, 3) and the fourth failure stops it.
				if (++retryCount > 3)
					return;
				checkLoginPopups();
				break;
			case 7: {
				// Code 7: a positive arg1 enables the video cache, and the resulting state is
				// stored under "mv_cache" so startMainFlow can restore it on the next launch.
				int flag = result.getArg1();
				cn.jzvd.JZMediaSystemMute.setCacheEnabled(MyApplication.getContext(), flag > 0);
				PrefsHelper.putBoolean(this, "mv_cache", cn.jzvd.JZMediaSystemMute.cacheEnabled);
				break;
			}
			case 8:
				// Code 8 stores the raw JSON for offline use as well as setting the parsed entity
				// on the application.
				PrefsHelper.putString(this, LEVEL_ICON_INFO, result.getStr1());
				MyApplication.getMyApplication().setLevelEntity((LevelEntity) result.getReturnObject());
				break;
			case 9:
				// Code 9, the failure path, falls back to the stored JSON or to built-in defaults.
				showLevelIconsDefault();
				break;
			case 10: {
				if (tenmodeOn) {
					break;
				}
				MainPopEntity mainPopEntity = (MainPopEntity) result.getReturnObject();
				// The entity is kept even when it cannot show now, so showPopupByState can show it
				// when type 5 comes to the top.
				this.mainPopEntity = mainPopEntity;
				if (mainPopEntity != null) {
					// Type 5 is queued only for popups the user has not seen before; the dialog
					// marks an id as shown once displayed.
					if (!AppHomeConfigDialog.isShown(mainPopEntity.getId())) {
						PopupManager.getInstance().addPopup(5);
					}
					if (PopupManager.getInstance().canShowType5()) {
						showMainPop(this.mainPopEntity);
						break;
					}
					// When the main popup cannot show now, the chain continues with the
					// recommendation and default popups.
					showQueuedPopups(true);
				}
				break;
			}
			case 11:
				if (tenmodeOn) {
					break;
				}
				showMusicianExamine();
				break;
			case 13:
				// Code 13: a positive value schedules cleaning of the installed hot patch 10 s
				// later.
				if (((Integer) result.getReturnObject()).intValue() > 0) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							KGLog.d("cleanTinkerPatch....");
							Beta.cleanTinkerPatch(true);
						}
					}, 10000L);
				}
				break;
			case 14: {
				Song song = (Song) result.getReturnObject();
				// Code 14 answers requestSongInfo from loadPlayingCover; the cache is updated, and
				// the bar cover is replaced only if that song is still the one playing.
				SongCache.saveSong(song, MyApplication.getContext());
				if (song.equals(MyApplication.getInstance().getCurrentPlaySong())) {
					String photoUrl = song.getUser().getPhoto();
					music_photo_img.setImageURI(ToolUtils.getPhoto(photoUrl, 100, 100));
				}
				break;
			}
			case 15: {
				if (tenmodeOn) {
					break;
				}
				ArrayList plates = (ArrayList) result.getReturnObject();
				if (plates != null) {
					// Shows the audit dialog for the first plate with no stored entry for its id;
					// returning there leaves any later plates for another callback.
					for (int i = 0; i < plates.size(); i++) {
						Plate plate = (Plate) plates.get(i);
						if (plate != null && TextUtils.isEmpty(AppPreference.getInstance().getString(plate.getId(), ""))) {
							new PassAuditDialog(plate, this).show();
							return;
						}
					}
				}
				break;
			}
			case 16:
				// Code 16 sends a fresh requestCheckInfo and restarts the ten-minute timer.
				resumeCheckTimer();
				break;
			case 17:
				showQueuedPopups(true);
				break;
			case 18:
				KGLog.d("MainPopupManager", "songs赋值了");
				// Code 18 delivers the personalised songs requested by showRecommendIfAny;
				// showQueuedPopups then queues and shows them as type 6.
				recommendSongs = (ArrayList<Song>) result.getReturnObject();
				showQueuedPopups(true);
				break;
			case 19:
				// Code 19, the personal recommendation failure, goes straight to the default score
				// popup.
				showDefaultPopup(true);
				KGLog.d("MainPopupManager", "个性化推荐失败");
				break;
			case 20:
				KGLog.d("MainPopupManager", "songs赋值了");
				newRegSongs = (ArrayList<Song>) result.getReturnObject();
				// Code 20: new-user songs are queued first, then the main popup is requested, so
				// the chain continues; code 21 skips to that request.
				showNewRegSongsIfAny();
				logic.requestMainPop();
				break;
			case 21:
				KGLog.d("MainPopupManager", "个性化推荐失败");
				logic.requestMainPop();
				break;
			case 22:
				// Code 22 is the juvenile-mode reply; arg1 decides whether the teenager dialog
				// appears.
				onPopupTaskResult(result.getArg1());
				break;
			case 23:
			case 24:
				// Codes 23 and 24 drop the juvenile popup and start the update check, so the popup
				// chain still goes on.
				PopupManager.getInstance().removePopup(1);
				MyApplication.initUpdateApp(updateCheckListener);
				break;
			default:
				break;
		}
	}

	private void showLevelIconsDefault() {
		// The stored JSON wins; built-in defaults are used only when nothing is stored or parsing
		// fails.
		String str = PrefsHelper.getString(this, LEVEL_ICON_INFO, "");
		LevelEntity levelEntity = null;
		if (!TextUtils.isEmpty(str)) {
			try {
				levelEntity = GsonUtil.getInstall().fromJson(str, LevelEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (levelEntity == null) {
			levelEntity = new LevelEntity();
			levelEntity.setBaseUrl("https://static.melodia.example/");
			// Defaults cover levels 0 to 19 in four icon families, each a path under the base URL;
			// for example level 3 of the fan family maps key "3" to "icon/fan/3.png".
			for (int i = 0; i < 20; i++) {
				levelEntity.getProp_fan().put(String.valueOf(i), String.format("icon/prop_fan/%s.png", String.valueOf(i)));
				levelEntity.getSinger().put(String.valueOf(i), String.format("icon/singer/%s.png", String.valueOf(i)));
				levelEntity.getFan().put(String.valueOf(i), String.format("icon/fan/%s.png", String.valueOf(i)));
				levelEntity.getGuard().put(String.valueOf(i), String.format("icon/guard/%s.png", String.valueOf(i)));
			}
		}
		MyApplication.getMyApplication().setLevelEntity(levelEntity);
	}

	private void showMusicianExamine() {
		// Skipped once a main popup has been shown this session.
		if (musicianExamineShown) {
			return;
		}
		int isPass = PrefsHelper.getInt(MyApplication.getContext(), "musicianAudited", 0);
		// Users without the audited flag get no dialog; the check timer simply moves on.
		if (isPass == 0) {
			resumeCheckTimer();
			return;
		}

		// The "shown" flag is keyed by user id, so each account sees the examine dialog once; the
		// check timer resumes when the dialog is dismissed.
		boolean shown = PrefsHelper.getBoolean(MyApplication.getContext(), "hasShowMusicianExamine2" + UserApi.getUserId(), false);
		if (!shown) {
			MusicianStatistics.reportRecommend();
			MusicianExamineDialog examineDialog = new MusicianExamineDialog(this);
			examineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					resumeCheckTimer();
				}
			});
			examineDialog.show();
			PrefsHelper.putBoolean(MyApplication.getContext(), "hasShowMusicianExamine2" + UserApi.getUserId(), true);
		} else {
			resumeCheckTimer();
		}
	}

	@Override
	public void addListeners() {
		player.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickEvents.reportClick13();
				// A paused player resumes from the bar; in any other state the full player opens.
				if (PlayerController.isPaused()) {
					PlayerController.playCurrent();
				} else {
					Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
					String sing_pre_path = "首页";
					// The source label follows the checked tab; later checks overwrite earlier
					// ones, so if several were checked the "me" tab label would win.
					if (((TabView) mainRadioGroup.getChildAt(0)).isChecked()) {
						sing_pre_path = "发现页";
					}
					if (((TabView) mainRadioGroup.getChildAt(dynamicIndex)).isChecked()) {
						sing_pre_path = "互动";
					}
					if (((TabView) mainRadioGroup.getChildAt(3)).isChecked()) {
						sing_pre_path = "圈子";
					}
					if (((TabView) mainRadioGroup.getChildAt(myIndex)).isChecked()) {
						sing_pre_path = "我的页";
					}
					intent.putExtra("SING_PRE_PATH_KEY", sing_pre_path);

					intent.putExtra("from", "MainActivity");
					startActivity(intent);
					// The player opens with the dialog enter animation and no exit animation for
					// this activity.
					overridePendingTransition(R.anim.dialog_enter, 0);
				}
			}
		});

		TabView home = (TabView) mainRadioGroup.getChildAt(0);
		// Each time the home tab becomes checked, finished popups are cleared and the next queued
		// popup is tried, since popups only show on that tab.
		home.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					PopupManager.getInstance().clearFinishedPopups();
					showPopupByState();
				}
			}
		});
	}

	private void showPopupByState() {
		// Tries the highest-priority queued type; types 2 and 3 that cannot show are removed and
		// the method recurses to try the next one, while types 4 to 7 stay queued when they cannot
		// show now.
		switch (PopupManager.getInstance().getTopPopup()) {
			case 2:
				if (PopupManager.getInstance().canShowType2()) {
					showSignInPopup();
				} else {
					PopupManager.getInstance().removePopup(2);
					// 再找一个可用
					showPopupByState();
				}
				break;
			case 3:
				// Without a stored update result type 3 cannot show, so it is removed rather than
				// left blocking the queue.
				if (updateInfo == null || !PopupManager.getInstance().canShowType3()) {
					PopupManager.getInstance().removePopup(3);
					// 再找一个可用
					showPopupByState();
				} else {
					showUpdateDialog(updateInfo);
				}
				break;
			case 4:
				if (newRegSongs != null && newRegSongs.size() > 0 && PopupManager.getInstance().canShowType4()) {
					showNewRegDialog(newRegSongs);
				}
				break;
			case 5:
				if (mainPopEntity != null && PopupManager.getInstance().canShowType5()) {
					if (!AppHomeConfigDialog.isShown(mainPopEntity.getId())) {
						showMainPop(mainPopEntity);
					}
				}
				break;
			case 6:
				if (PopupManager.getInstance().canShowType6()) {
					showRecommendationDialog(recommendSongs, false);
				}
				break;
			case 7:
				if (PopupManager.getInstance().canShowType7()) {
					// The score popup waits while personal recommendations are still unknown
					// (null) or are empty but type 6 may still show, leaving type 7 queued.
					if (recommendSongs == null || (recommendSongs.isEmpty() && PopupManager.getInstance().canShowType6())) {
						KGLog.d("MainPopupManager", "优先去处理个性化推荐");
						return;
					}
					showScoreDialog();
					// Removed right after showing, so the score popup appears once per queueing.
					PopupManager.getInstance().removePopup(7);
				}
				break;
			default:
				break;
		}
	}

	private void onPopupTaskResult(int result) {
		// Result 0 shows the teenager dialog on the current foreground activity, and the update
		// check plus removal of type 1 move to its dismiss listener.
		if (result == 0) {
			Activity activity = MyApplication.getInstance().getCurrentActivity();
			if (!ToolUtils.isDestroy(activity)) {
				TeenyDialog teenyDialog = new TeenyDialog(activity);
				teenyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						MyApplication.initUpdateApp(updateCheckListener);
						PopupManager.getInstance().removePopup(1);
					}
				});
				teenyDialog.show();
				return;
			}
		} else {
			// A non-zero result reopens teenager mode if it is on, then continues straight to the
			// update check.
			reopenTeenagerModeIfOn();
		}
		// Also reached with result 0 when the foreground activity is gone, so the chain never
		// stalls waiting for a dialog that was not shown.
		PopupManager.getInstance().removePopup(1);
		MyApplication.initUpdateApp(updateCheckListener);
	}

	private void showScoreDialog() {
		if (isFinishing()) {
			return;
		}
		// suppressed stays true while the score dialog is visible and is cleared on dismiss, which
		// keeps other popups from opening over it.
		PopupManager.getInstance().suppressed = true;
		KGLog.d("MainPopupManager", "ScoreDialog");
		ScoreDialog dialog = new ScoreDialog(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				PopupManager.getInstance().suppressed = false;
			}
		});
		dialog.show();
	}

	private void showQueuedPopups(boolean allowDelay) {
		/**
		 * 如果开启青少年模式 一些弹框不展示
		 */
		if (TeenyManager.getInstance().isTeenyOn()) {
			return;
		}

		// With allowDelay and songs in hand, type 6 is queued and shown if allowed; otherwise
		// showRecommendIfAny may fire a request (reply 18 or 19), and only when it fires none does
		// the default popup follow.
		if (allowDelay && recommendSongs != null && !recommendSongs.isEmpty()) {
			PopupManager.getInstance().addPopup(6);
			if (PopupManager.getInstance().canShowType6()) {
				showRecommendationDialog(recommendSongs, false);
			}
		} else if (!showRecommendIfAny()) {
			showDefaultPopup(allowDelay);
		}
	}

	private void showNewRegSongsIfAny() {
		// Does nothing for a missing or empty list or while teenager mode is on.
		if (newRegSongs == null || newRegSongs.isEmpty()) {
			return;
		}
		/**
		 * 如果开启青少年模式
		 */
		if (TeenyManager.getInstance().isTeenyOn()) {
			return;
		}
		PopupManager.getInstance().addPopup(4);
		if (PopupManager.getInstance().canShowType4()) {
			showNewRegDialog(newRegSongs);
		}
	}

	private void showDefaultPopup(boolean delay) {
		/**
		 * 如果开启青少年模式
		 */
		if (TeenyManager.getInstance().isTeenyOn()) {
			return;
		}
		// The score popup is queued only when PopupManager allows the task popup.
		if (PopupManager.getInstance().canShowTask()) {
			PopupManager.getInstance().addPopup(7);
		}
		// With delay false the score popup is only queued, and showPopupByState shows it later;
		// with delay true it shows now, provided the home tab is checked.
		if (delay) {
			if (!((TabView) mainRadioGroup.getChildAt(0)).isChecked()) {
				return;
			}
			if (PopupManager.getInstance().canShowType7()) {
				showScoreDialog();
				PopupManager.getInstance().removePopup(7);
			}
		}
	}

	private boolean showRecommendIfAny() {
		// Returns true only when it has sent a recommendation request; existing songs return
		// false, so showQueuedPopups falls through to the default popup.
		if (recommendSongs != null && !recommendSongs.isEmpty()) {
			if (KGLog.isDebug()) {
				KGLog.d("MainPopupManager", "songs 存在数据");
			}
		} else if (PopupManager.getInstance().canShowPersonalRec(true)) {
			// The request is made only from the home tab, because the reply shows a popup there.
			if (mainRadioGroup != null && ((TabView) mainRadioGroup.getChildAt(0)).isChecked()) {
				logic.requestRecommendSongs(UserApi.getUserId());
				return true;
			}
			if (KGLog.isDebug()) {
				KGLog.d("MainPopupManager", "getRecommendSongs 不再发现页");
			}
		}
		return false;
	}

	private void showNewRegDialog(final ArrayList<Song> songs) {
		if (songs == null || songs.isEmpty()) {
			return;
		}
		// Off the home tab the dialog is not shown; type 4 is queued again so the home tab
		// listener can show it later.
		if (!((TabView) mainRadioGroup.getChildAt(0)).isChecked()) {
			if (KGLog.isDebug()) {
				KGLog.d("MainPopupManager", "showRecommendationDialog 不再发现页");
			}
			PopupManager.getInstance().addPopup(4);
			return;
		}
		KGLog.d("MainPopupManager", "showRecommendNewRegDialog");
		RecommendationDialog dialog = new RecommendationDialog(this, songs,
				new RecommendationDialog.ResultListener() {
					@Override
					public void onResult(boolean closing) {
						PopupManager.getInstance().suppressed = false;
						PopupManager.getInstance().removePopup(4);
					}
				}, popupAllowed);
		dialog.show();
		// Marks the new-user recommendation as done for this user, so refreshMessageTab stops
		// requesting it.
		PopupManager.getInstance().markRecRegistered(UserApi.getUserId());
		PopupManager.getInstance().suppressed = true;
	}

	private void showRecommendationDialog(final ArrayList<Song> songs, final boolean fromResume) {
		if (isFinishing()) {
			return;
		}
		if (songs == null || songs.isEmpty()) {
			return;
		}
		// fromResume selects the queue type: 4 when true, 6 when false, both for re-queueing here
		// and for removal when the dialog acts.
		if (!((TabView) mainRadioGroup.getChildAt(0)).isChecked()) {
			if (KGLog.isDebug()) {
				KGLog.d("MainPopupManager", "showRecommendationDialog 不再发现页");
			}
			if (fromResume) {
				PopupManager.getInstance().addPopup(4);
			} else {
				PopupManager.getInstance().addPopup(6);
			}
			return;
		}
		KGLog.d("MainPopupManager", "showRecommendationDialog");
		new RecommendationDialog2(this, songs, new RecommendationDialog2.RecommendCallback() {
			@Override
			public void onAction(boolean closing) {
				PopupManager.getInstance().suppressed = false;
				if (fromResume) {
					PopupManager.getInstance().removePopup(4);
				} else {
					PopupManager.getInstance().removePopup(6);
				}
				// After a recommendation action the score popup is queued (delay false) so it can
				// follow later.
				showDefaultPopup(false);
				if (closing) {
					// The home fragment is told to get ready only when a type-6 recommendation
					// dialog is closed.
					if (!fromResume && fragment_home != null) {
						fragment_home.notifyFarmReady();
					}
				}
			}
		}, popupAllowed).show();
		// A resume-driven dialog marks the user's new-user recommendation as done, while a type-6
		// dialog records today's showing.
		if (fromResume) {
			PopupManager.getInstance().markRecRegistered(UserApi.getUserId());
		} else {
			PopupManager.getInstance().recordDailyShow();
		}
		PopupManager.getInstance().suppressed = true;
	}

	/**
	 * 首页弹窗：图片类型先加载图片再展示，用户类型先获取用户信息再展示
	 */
	private void showMainPop(final MainPopEntity popEntity) {
		// Nothing happens unless the activity is resumed with the home tab checked; the later
		// callbacks check this again because loading and user lookups finish asynchronously.
		if (ismResumed() && ((TabView) mainRadioGroup.getChildAt(0)).isChecked()) {
			if (popEntity.getList() != null && !popEntity.getList().isEmpty()) {
				UmengEventReporter.reportGlobalPopup();
				// Type 1 is an image popup built from its first list item; the image loads through
				// Fresco before the dialog is created.
				if (popEntity.getPop_type() == 1) {
					final MainPopEntity.ListBean bean = (MainPopEntity.ListBean) popEntity.getList().get(0);
					if (!TextUtils.isEmpty(bean.getPic()) && bean.support()) {
						FrescoUtil.getBitmap(Uri.parse(bean.getPic()), this, new BaseBitmapDataSubscriber() {
							@Override
							protected void onNewResultImpl(final Bitmap bitmap) {
								if (bitmap != null && !bitmap.isRecycled()) {
									// Marked as shown as soon as the image arrives, before the
									// delayed display, so a retry does not queue it again.
									AppHomeConfigDialog.markShown(popEntity.getId());
									// The 100 ms delay lets the image callback return first; the
									// bitmap, the resumed state and the tab are all checked again
									// after it.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (bitmap != null && !bitmap.isRecycled()) {
												if (ismResumed() && ((TabView) mainRadioGroup.getChildAt(0)).isChecked()) {
													// Another popup on screen through isShowDialog wins;
													// this one is dropped with no retry.
													if (isShowDialog) {
														if (KGLog.isDebug()) {
															KGLog.d("isShowDialog", "已经有优先级更高的弹窗 showAppHomeConfig" + System.currentTimeMillis());
														}
														return;
													}
													try {
														// The subscriber's bitmap belongs to Fresco's
														// pipeline, so a mutable ARGB_8888 copy is made for
														// the dialog; a failed copy takes the failure path.
														Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
														if (copy == null || copy.isRecycled()) {
															onFailureImpl(null);
															return;
														}
														isShowDialog = true;
														setTabEnabled(false);
														AppHomeConfigDialog dialog = new AppHomeConfigDialog(MainActivity.this, popEntity, null);
														dialog.setPlaySource(MainActivity.this);
														dialog.showSingle(copy, bean);
														dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
															@Override
															public void onDismiss(DialogInterface dialogInterface) {
																// Dismissing undoes every lock set below: the queue
																// entry, suppressed, isShowDialog and the disabled
																// tabs, then moves on to the queued popups without
																// delay.
																PopupManager.getInstance().removePopup(5);
																PopupManager.getInstance().suppressed = false;
																showQueuedPopups(false);
																logic.onMainPopFinished();
																isShowDialog = false;
																setTabEnabled(true);
															}
														});
														if (KGLog.isDebug()) {
															KGLog.d("MyHomeFragment", "开始首页弹窗：" + System.currentTimeMillis());
														}
														PopupManager.getInstance().suppressed = true;
														dialog.show();
														// Showing a main popup rules out the musician
														// examine dialog for the rest of the session.
														musicianExamineShown = true;
													} catch (Exception e) {
														e.printStackTrace();
														PopupManager.getInstance().removePopup(5);
														PopupManager.getInstance().suppressed = false;
														showQueuedPopups(false);
														isShowDialog = false;
														setTabEnabled(true);
													}
												}
												return;
											}
											onFailureImpl(null);
										}
									}, 100L);
									return;
								}
								onFailureImpl(null);
							}

							@Override
							protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
								// On failure lastPopTime is reset to 0 so the next popup is not
								// held back by this one, and the queue continues with delay
								// allowed.
								if (ismResumed() && ((TabView) mainRadioGroup.getChildAt(0)).isChecked()) {
									logic.onMainPopFinished();
									PopupManager.getInstance().suppressed = false;
									PopupManager.getInstance().removePopup(5);
									PopupManager.getInstance().lastPopTime = 0L;
									showQueuedPopups(true);
								}
							}
						});
						return;
					}
				}
				// A type 2 popup with isEmpty true fetches the signed-in user first and shows the
				// list dialog only after that succeeds.
				if (popEntity.getPop_type() == 2 && popEntity.isEmpty() && MyApplication.getInstance().isLogin) {
					CertStatusInfoLogic.getInstance().getUserInfo(UserApi.getUserId(), tag, new CertStatusInfoLogic.UserInfoCallback() {
						@Override
						public void onSuccess(User user) {
							if (ismResumed() && ((TabView) mainRadioGroup.getChildAt(0)).isChecked()) {
								AppHomeConfigDialog.markShown(popEntity.getId());
								AppHomeConfigDialog dialog = new AppHomeConfigDialog(MainActivity.this, popEntity, null);
								dialog.setPlaySource(MainActivity.this);
								dialog.showList(user, popEntity.getList());
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialogInterface) {
										PopupManager.getInstance().suppressed = false;
										PopupManager.getInstance().removePopup(5);
										showQueuedPopups(false);
										logic.onMainPopFinished();
									}
								});
								dialog.show();
								PopupManager.getInstance().suppressed = true;
								musicianExamineShown = true;
							}
						}

						@Override
						public void onFailure(String message) {
							if (ismResumed() && ((TabView) mainRadioGroup.getChildAt(0)).isChecked()) {
								PopupManager.getInstance().suppressed = false;
								PopupManager.getInstance().removePopup(5);
								PopupManager.getInstance().lastPopTime = 0L;
								showQueuedPopups(true);
							}
						}
					});
					return;
				}
				// Any other case, such as a type 1 item with no picture or an unsupported one,
				// clears the popup and moves the chain on.
				PopupManager.getInstance().suppressed = false;
				PopupManager.getInstance().removePopup(5);
				PopupManager.getInstance().lastPopTime = 0L;
				showQueuedPopups(true);
				return;
			}
			// An empty or missing list skips straight to the queued popups.
			showQueuedPopups(true);
		}
	}

	@Override
	public void setAdapter() {

	}

	@Override
	public int createContetntView() {
		// The layout must contain the views that findViews looks up by id.
		return R.layout.activity_mian;
	}

	@Override
	public boolean setIsFragment() {
		return true;
	}

	@Override
	public boolean setNeedObserver() {
		return true;
	}

	@Override
	public AppConfigLogic creatLogic() {
		// Built with tag and this activity as callback, which is why its replies reach
		// onLogicCallback.
		return new AppConfigLogic(tag, this);
	}

	@Override
	public void readIntentData(Intent intent) {
		// Read before the views are created, since initViews uses fromWhere and the splash flag
		// guards handleIntent.
		fromWhere = intent.getStringExtra("to");
		splashShowing = intent.getBooleanExtra("splash_key", false);
	}

	private void showUpdateDialog(final UpdateInfo info1) {
		if (isFinishing()) {
			return;
		}
		// Only one update dialog shows at a time; a second call while it is open does nothing.
		if (updateDialog != null && updateDialog.isShowing()) {
			return;
		}

		// The text and listeners are bound when the dialog is first built, so later calls reuse
		// the dialog made from the first info passed in.
		if (updateDialog == null) {
			updateDialog = new LogoutDialog(this);
			updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing removes type 3 and lifts suppressed, letting the queue move on.
					PopupManager.getInstance().removePopup(3);
					PopupManager.getInstance().suppressed = false;
				}
			});
			updateDialog.setTitleText("更新提示");
			String content = "升级到" + info1.versionName + "版本\n" + info1.desc;
			updateDialog.setMessage(content);
			updateDialog.setCanceledOnTouchOutside(false);
			updateDialog.setExitText("确定");
			updateDialog.setCancelText("取消");
			if (info1.forceUpdate == 1) {
				updateDialog.hideCancel();
				updateDialog.setCancelable(false);
				updateDialog.setCanceledOnTouchOutside(false);
			}
			updateDialog.setTitleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			updateDialog.setCancelListener(new LogoutDialog.CancelListener() {
				@Override
				public void leftClick() {
					// Cancelling records this version as declined, so updateCheckListener does not
					// queue type 3 again for the same version.
					ToolUtils.setUpdateVer(MainActivity.this, info1.versionName);
					updateDialog.dismiss();
				}
			});
			updateDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
				@Override
				public void rightClick() {
					if (info1.forceUpdate == 1) {
						final MessageLoadingDialog mDialog = new MessageLoadingDialog(MainActivity.this);    //创建进度条
						mDialog.setCancelable(false);
						mDialog.setCanceledOnTouchOutside(false);
						mDialog.showMessage("正在更新,请稍候...");
					}
					AutoUpdater.getInstance(MyApplication.getContext()).startDownload(info1);
				}
			});
		}
		// suppressed is set before show, so other popups see the dialog as on screen.
		PopupManager.getInstance().suppressed = true;
		updateDialog.show();
	}

	public void setTranslucentStatusBar(boolean on) {
		// Returns at once if the state is already as requested, so repeated calls cost nothing.
		if (this.isTranslucent == on) return;
		if (StatusBarHelper.isStatusBar()) {
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			win.getDecorView().setFitsSystemWindows(true);
			// From Lollipop on the translucent flag is swapped for drawing the system bar
			// background with a transparent colour, so content shows under the bar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				win.setStatusBarColor(Color.TRANSPARENT);
			}
			// The last argument asks for dark status icons only when on is true and night mode is
			// off.
			StatusBarUtils.setStatusBarColor(this, SkinManager.getInstance().getInteger(R.color.transparent), !NightModeUtils.isNightMode(getApplicationContext()) ? on : false);
		}
		this.isTranslucent = on;
	}

	private void checkForUpdate() {
		if (checkingDialog == null) {
			checkingDialog = new MessageLoadingDialog(this);
		}
		// The loading dialog stays up until updateCheckListener dismisses it on the update result.
		checkingDialog.showMessage("正在检查,请稍候...");
		checkingDialog.setCancelable(true);
		MyApplication.initUpdateApp(updateCheckListener);
	}

	private void openSongList(Uri uri) {
		String songListId;
		try {
			songListId = uri.getQueryParameter("songlistid");
			// Each deep-link opener checks its required query parameters and shows a toast instead
			// of opening a screen when one is missing.
			if (TextUtils.isEmpty(songListId)) {
				showToast("数据异常,无法打开歌单页面");
				return;
			}
			// getQueryParameter already decodes once, so this is a second decode; for example a
			// raw value "%2541" reads as "%41" and then becomes "A".
			songListId = URLDecoder.decode(songListId, "utf-8");
		} catch (UnsupportedEncodingException e) {
			showToast("url解码异常");
			e.printStackTrace();
			return;
		}

		DJSongList djSongList = new DJSongList();
		djSongList.setId(songListId);
		Intent intent = new Intent(this, DjListDetailActivity2.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("djsonglist_bundle_data", djSongList);
		// "wapUri" tells the song list screen it was opened from a link.
		intent.putExtra("fromWhere", "wapUri");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void openSongRank(Uri uri) {
		String rankId;
		String rankName;
		try {
			rankId = uri.getQueryParameter("rankid");
			rankName = uri.getQueryParameter("rankname");
			if (TextUtils.isEmpty(rankId) || TextUtils.isEmpty(rankName)) {
				showToast("数据异常,无法打开排行榜页面");
				return;
			}
			rankId = URLDecoder.decode(rankId, "utf-8");
			rankName = URLDecoder.decode(rankName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			showToast("url解码异常");
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(this, RankActivity2.class);
		intent.putExtra("rankId", rankId);
		intent.putExtra("rankName", rankName);
		startActivity(intent);
	}

	private void openUserHome(Uri uri) {
		String userId;
		try {
			userId = uri.getQueryParameter("userId");
			if (TextUtils.isEmpty(userId)) {
				showToast("数据异常,无法打开用户页面");
				return;
			}
			userId = URLDecoder.decode(userId, "utf-8");
		} catch (UnsupportedEncodingException e) {
			showToast("url解码异常");
			e.printStackTrace();
			return;
		}
		int uId = 0;
		try {
			// A non-numeric id shows a toast and returns instead of opening the page.
			uId = Integer.parseInt(userId);
		} catch (NumberFormatException e) {
			showToast("用户id解析异常");
			e.printStackTrace();
			return;
		}

		ToolUtils.toUserPage(this, uId);
	}

	private void openSongInfo(Uri uri) {
		String songID;
		String songType;
		try {
			songID = uri.getQueryParameter("songid");
			songType = uri.getQueryParameter("songtype");
			if (TextUtils.isEmpty(songID) || TextUtils.isEmpty(songType)) {
				showToast("数据异常,无法打开歌曲详情页面");
				return;
			}
			songID = URLDecoder.decode(songID, "utf-8");
			songType = URLDecoder.decode(songType, "utf-8");
		} catch (UnsupportedEncodingException e) {
			showToast("url解码异常");
			e.printStackTrace();
			return;
		}
		int sId = 0;
		try {
			sId = Integer.parseInt(songID);
		} catch (NumberFormatException e) {
			showToast("歌曲id解析异常");
			e.printStackTrace();
			return;
		}
		final Song song = new Song();
		song.setId(sId);
		song.setType(songType);
		song.setbHaveMess(true);
		song.setPlayPage("窗口");
		song.setPlaySource("闪屏");

		// Playback starts 1 s later through a post on the radio group, giving the main screen time
		// to settle first.
		mainRadioGroup.postDelayed(new Runnable() {
			@Override
			public void run() {
				ToolUtils.playToActivity(MainActivity.this, song);
			}
		}, 1000l);
	}

	private void openTopic(Uri uri) {
		String title = null;
		String loadingUrl = null;
		String imgurl = null;
		// With a null uri no checks run and the topic is opened with null title, URL and image.
		if (uri != null) {
			try {
				title = uri.getQueryParameter("title");
				loadingUrl = uri.getQueryParameter("url");
				imgurl = uri.getQueryParameter("imgurl");
				if (TextUtils.isEmpty(title) || TextUtils.isEmpty(loadingUrl) || TextUtils.isEmpty(imgurl)) {
					showToast("数据异常,无法打开专题页面");
					return;
				}
				title = URLDecoder.decode(title, "utf-8");
				loadingUrl = URLDecoder.decode(loadingUrl, "utf-8");
				imgurl = URLDecoder.decode(imgurl, "utf-8");
			} catch (UnsupportedEncodingException e) {
				showToast("url解码异常");
				e.printStackTrace();
				return;
			}
		}
		Topic<String> topic = new Topic<String>();
		// Link topics carry the fixed id "-1" and zeroed times because only the URL, title and
		// image are known.
		topic.setId("-1");
		topic.setCreatTime(0L);
		topic.setTopTime("0000-00-00");
		topic.setUrl(loadingUrl);
		topic.setTitle(title);
		topic.setImgUrl(imgurl);
		topic.setShareImageUrl(imgurl);
		Intent intent = new Intent();
		intent.setClass(this, FarmTopicActivity.class);
		intent.putExtra("topic", topic);
		startActivity(intent);
	}

	private void openPostDetail(Uri uri) {
		if (uri != null) {
			String id = null;
			try {
				id = uri.getQueryParameter("id");
				if (TextUtils.isEmpty(id)) {
					showToast("数据异常,无法打开页面");
					return;
				}
				String fromId = uri.getQueryParameter("from");
				// from == "14" opens the post with source code 14, any other value with 11; a
				// non-numeric id shows a toast.
				if (!TextUtils.isEmpty(fromId) && TextUtils.equals("14", fromId)) {
					ActivityUtils.toCmyPostDetailActivity((ContextProvider) this, Integer.parseInt(id), (Post) null, 14, new String[0]);
				} else {
					ActivityUtils.toCmyPostDetailActivity((ContextProvider) this, Integer.parseInt(id), (Post) null, 11, new String[0]);
				}
			} catch (NumberFormatException e) {
				showToast("解析id失败");
				e.printStackTrace();
			}
		}
	}

	private void openCircle(Uri uri) {
		if (uri != null) {
			String id = null;
			try {
				id = uri.getQueryParameter("id");
				if (TextUtils.isEmpty(id)) {
					showToast("数据异常,无法打开专题页面");
					return;
				}
				String fromId = uri.getQueryParameter("from");
				// from == "18" opens the circle with source code 18, otherwise 15.
				if (!TextUtils.isEmpty(fromId) && TextUtils.equals("18", fromId)) {
					ActivityUtils.toCmyInfoListActivity(this, "", Integer.parseInt(id), "", 18);
				} else {
					ActivityUtils.toCmyInfoListActivity(this, "", Integer.parseInt(id), "", 15);
				}
			} catch (NumberFormatException e) {
				showToast("解析id失败");
				e.printStackTrace();
			}
		}
	}

	private void openHof(Uri uri) {
		if (uri != null) {
			String id = uri.getQueryParameter("id");
			String tag = uri.getQueryParameter("tag");
			String userId = uri.getQueryParameter("userid");
			// Only id is required; tag and userid are passed through even when absent.
			if (TextUtils.isEmpty(id)) {
				showToast("数据异常,无法打开页面");
				return;
			}
			Intent intent = new Intent(this, HOFActivity.class);
			intent.putExtra("big_id", id);
			intent.putExtra("title", tag);
			intent.putExtra("userid", userId);

			startActivity(intent);
		}
	}

	private void openCircleActive(Uri uri) {
		if (uri != null) {
			try {
				// A missing id makes Integer.parseInt(null) throw NumberFormatException, which
				// shows the same toast as a non-numeric one.
				ActivityUtils.toCircleActive(this, Integer.parseInt(uri.getQueryParameter("id")), 7);
			} catch (NumberFormatException e) {
				showToast("解析id失败");
				e.printStackTrace();
			}
		}
	}

	private void openCreatePlate(Uri uri) {
		if (uri != null) {
			startActivity(new Intent(MainActivity.this, CreatePlateActivity.class));
		}
	}

	private void openSubjectDetail(Uri uri) {
		String id = uri.getQueryParameter("id");
		ActivityUtils.toSubjectDetail((ContextProvider) this, id, (String) null);
	}

	private void openDynamicDetail(Uri uri) {
		String id = uri.getQueryParameter("id");
		String type = uri.getQueryParameter("dynamicType");

		Intent intent = new Intent();
		intent.setClass(this, DynamicDetailActivity.class);
		intent.putExtra("id", id);
		try {
			// The detail screen opens only when dynamicType parses as an int; otherwise the link
			// does nothing and shows no message.
			int type1 = Integer.parseInt(type);
			intent.putExtra("dynamicType", type1);
			startActivity(intent);
		} catch (NumberFormatException e) {
		}
	}

	private void openMvDetail(Uri uri) {
		ActivityUtils.toMvDetail((Context) this, uri.getQueryParameter("mvid"));
	}

	private void openMvsPlayer(Uri uri) {
		// The report is sent before the id is parsed, so it is counted even when parsing fails.
		UmsEventReporter.reportWholeVideoDetail(12);
		try {
			ActivityUtils.toVideoRecordPlayerActivity(this, Integer.parseInt(uri.getQueryParameter("mvid")), "");
		} catch (NumberFormatException e) {
			showToast("解析id失败");
			e.printStackTrace();
		}
	}

	private void openAlbumDetail(Uri uri) {
		String isBuy = "";
		try {
			isBuy = uri.getQueryParameter("isBuy");
			if (TextUtils.isEmpty(isBuy)) {
				showToast("数据异常,无法打开用户页面");
				return;
			}
			isBuy = URLDecoder.decode(isBuy, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// isBuyInt defaults to 1 when isBuy does not parse; for example "abc" leads to the buy
		// page, "0" to the detail page, and any other number to nothing.
		int isBuyInt = 1;

		try {
			isBuyInt = Integer.parseInt(isBuy);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		int albumID = 0;
		try {
			// A missing or bad albumID leaves 0 and is passed on as is.
			albumID = Integer.parseInt(uri.getQueryParameter("albumID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String songID = uri.getQueryParameter("ID");

		//如果没有购买
		if (isBuyInt == 0) {
			ActivityUtils.toAlbumDetailActivity((ContextProvider) this, songID, albumID, new String[0]);
		} else if (isBuyInt == 1) {
			ActivityUtils.toBuyAlbumActivity(this, songID, "", albumID);
		}
	}

	private void openMusicianPage(Uri uri) {
		String userId;
		try {
			userId = uri.getQueryParameter("userid");
			if (TextUtils.isEmpty(userId)) {
				showToast("数据异常,无法打开用户页面");
				return;
			}
			userId = URLDecoder.decode(userId, "utf-8");
		} catch (UnsupportedEncodingException e) {
			showToast("url解码异常");
			e.printStackTrace();
			return;
		}
		int uId = 0;
		try {
			uId = Integer.parseInt(userId);
		} catch (NumberFormatException e) {
			showToast("用户id解析异常");
			e.printStackTrace();
			return;
		}

		final String code = uri.getQueryParameter("code");
		final int targetId = uId;
		// With a login code: the same signed-in user goes to their visitor page, a different
		// signed-in user is asked before being logged out and logged in with the code, and a
		// signed-out user logs in with the code directly. Without a code the visitor page opens.
		if (!TextUtils.isEmpty(code)) {
			if (MyApplication.getMyApplication().isLogin && UserApi.getUserId() != 0) {
				if (MyApplication.getMyApplication().isLogin && UserApi.getUserId() == uId) {//打开当前用户个人中心
					openVisitorPage(uId);
				} else {
					LogoutDialog dialog = new LogoutDialog(this);

					dialog.setMessage("是否注销当前登录用户，并自动登录？");
					dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
						@Override
						public void rightClick() {
							MyApplication.getMyApplication().logout();
							login(code, targetId);
						}
					});
					dialog.show();
				}
			} else {
				login(code, uId);
			}
		} else {
			openVisitorPage(uId);
		}
	}

	private void handleLoginCode(String code) {
	}

	private void login(String code, int uId) {
	}

	private void showSignInPopup() {
	}

	private void openVisitorPage(int uId) {
		Intent intent = new Intent();
		intent.setClass(this, VisitorActivity.class);

		intent.putExtra("com.dalvotix.client.userId", uId);

		startActivity(intent);
	}

	private void handleLiveRoomUri(Uri uri) {
		String roomid = uri.getQueryParameter("roomid");
		// The \d{1,9} pattern keeps parseInt in range: nine digits reach at most 999,999,999,
		// below Integer.MAX_VALUE of 2,147,483,647; anything else does nothing.
		if (roomid != null && roomid.matches("\\d{1,9}")) {
			LiveRoomInfo roomInfo = new LiveRoomInfo();
			roomInfo.setRoomId(Integer.parseInt(roomid));
			ToolUtils.toLiveActivity(this, roomInfo, "link");
		}
	}

	private void handleActiveLiveRoomUri(Uri uri) {
		LiveRoomInfo room = new LiveRoomInfo();
		String id = uri.getQueryParameter("activeroomid");
		// Unlike the plain live room, an invalid id does not stop the jump: the room opens with id
		// 0.
		room.setRoomId(id != null && id.matches("\\d{1,9}") ? Integer.parseInt(id) : 0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("room", room);
		startActivity(new Intent(this, com.dalvotix.client.live.active.SpecialLiveRoomActivity.class).putExtras(bundle));
	}

	private void openUgcWork() {
		Intent intent = new Intent();
		intent.setClass(this, UGCWorkActivity.class);

		startActivity(intent);
	}

	private void handleUriIntent(Intent intent) {
		// The push handler sees every intent first, whether or not it carries a data URI.
		handleExternalIntent(intent);
		Uri uri = intent.getData();
		if (uri == null) {
			return;
		}
		KGLog.d("jump", "path:" + uri.getPath() + " Scheme:" + uri.getScheme() + " Host:" + uri.getHost());
		handleLoginJump(intent, uri);

		// Only URIs with the deep-link scheme, this host and the /main path are dispatched by
		// their "page" parameter.
		if ((uri.getScheme().equals("wusingapps")) && (uri.getHost().equals("app.tunebox.example"))
				&& (uri.getPath().equals("/main"))) {

			// Sets the app-wide lazyload flag for link launches.
			MyApplication.lazyload = true;

			String page = uri.getQueryParameter("page");
			KGLog.d("jump", "page:" + uri.getQueryParameter("page"));
			if ("userHomePage".equals(page)) {
				openUserHome(uri);
			} else if ("songinfo".equals(page)) {
				openSongInfo(uri);
			} else if ("songlist".equals(page)) {
				openSongList(uri);
			} else if ("songrank".equals(page)) {
				openSongRank(uri);
			} else if ("liveroom".equals(page)) {
				handleLiveRoomUri(uri);
			} else if ("activeliveroom".equals(page)) {
				handleActiveLiveRoomUri(uri);
			} else if ("topic".equals(page)) {
				openTopic(uri);
			} else if ("circle".equals(page)) {
				openCircle(uri);
			} else if ("postDetail".equals(page)) {
				openPostDetail(uri);
			} else if ("createCircle".equals(page)) {
				openCreatePlate(uri);
			} else if ("musician".equals(page)) {
				openMusicianPage(uri);
			} else if ("channel".equals(page)) {
				openChannelPage(uri);
			} else if ("mywork".equals(page)) {
				openMyWork(uri);
			} else if ("dynamicdetail".equals(page)) {
				openDynamicDetail(uri);
			} else if ("mv".equals(page)) {
				openMvDetail(uri);
			} else if ("mvs".equals(page)) {
				openMvsPlayer(uri);
			} else if ("mvsRecommend".equals(page)) {
				openRecEveryDay(uri);   //打开热门每日推荐页面
			} else if ("subject".equals(page)) {
				openSubjectDetail(uri);
			} else if ("albumDetail".equals(page)) {
				openAlbumDetail(uri);
			} else if ("HOF".equals(page)) {
				openHof(uri);
			} else if ("CircleAty".equals(page)) {
				openCircleActive(uri);
			} else if ("propSong".equals(page)) {  //跳转道具伴奏详情
				handlePropSongUri(uri);
			} else if ("popularList".equals(page)) {
				handleMusicianUri(uri);
			} else if ("vlog".equals(page)) {
				handleVlogUri(uri);
			} else if (!TextUtils.isEmpty(page)) {
				checkForUpdate();
			}
		}
	}

	private void handleExternalIntent(Intent intent) {
		// Created on first use and reused for later intents.
		if (pushIntentHandler == null) {
			pushIntentHandler = new PushIntentHandler();
		}
		pushIntentHandler.handleIntent(this, intent);
	}

	private void handleLoginJump(Intent intent, Uri uri) {
		// This host check differs from the one in handleUriIntent, so login returns are recognised
		// separately from page links.
		if (uri.getScheme().equals("wusingapps") && uri.getHost().equals("app.melodia.example")
				&& uri.getPath().equals("/main")) {
			String params = intent.getStringExtra("params");
			// 登录参数不写入日志
			KGLog.d("params received :" + !TextUtils.isEmpty(params));
			if (!TextUtils.isEmpty(params)) {
				ToastUtils.show(this, "登录成功");
			} else if (intent.getBooleanExtra("quick", false)) {
				ToastUtils.show(this, "取消登录");
			}
		}
	}

	private void handleMusicianUri(Uri uri) {
		String id = uri.getQueryParameter("id");
		if (!TextUtils.isEmpty(id)) {
			try {
				int userId = Integer.parseInt(id);
				// Ids that are zero or negative are ignored, as are non-numeric ones.
				if (userId > 0) {
					ActivityUtils.toCheeringMuiscian(this, userId);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	private void handlePropSongUri(Uri uri) {
		String id = uri.getQueryParameter("id");
		if (!TextUtils.isEmpty(id)) {
			try {
				int songId = Integer.parseInt(id);
				if (songId > 0) {
					ActivityUtils.toLeadSongDetailActivity(this, songId, null);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	private void handleVlogUri(Uri uri) {
		String id = uri.getQueryParameter("id");
		if (!TextUtils.isEmpty(id)) {
			try {
				int recId = Integer.parseInt(id);
				if (recId > 0) {
					ActivityUtils.toVlogPlayActivity(this, recId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void openRecEveryDay(Uri uri) {
		// The URI is not used; the daily recommendation page takes no parameters.
		startActivity(new Intent(this, RECEveryDayActicity.class));
	}

	private void openMyWork(Uri uri) {
		final String code = uri.getQueryParameter("code");
		String userId = uri.getQueryParameter("userid");
		// With code and userid: a signed-out user goes to handleLoginCode, the same signed-in user
		// opens their works, and a different one is asked before logging out and using the code.
		// Without both parameters only a signed-out user is sent to login.
		if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(userId)) {
			int uId;
			try {
				uId = Integer.parseInt(userId);
			} catch (NumberFormatException e) {
				ToolUtils.showToast(getApplication(), "参数传递错误");
				e.printStackTrace();
				return;
			}

			int loginId = UserApi.getUserId();
			boolean isLogin = MyApplication.getInstance().isLogin;
			// Both a false login flag and a zero user id count as signed out.
			if (!MyApplication.getMyApplication().isLogin || loginId == 0) {
				handleLoginCode(code);
				return;
			}
			if (MyApplication.getMyApplication().isLogin && UserApi.getUserId() == uId) {//打开当前用户个人中心
				openUgcWork();
			} else {
				LogoutDialog dialog = new LogoutDialog(this);
				dialog.setMessage("是否注销当前登录用户，并自动登录？");
				dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
					@Override
					public void rightClick() {
						MyApplication.getMyApplication().logout();
						handleLoginCode(code);
					}
				});
				dialog.show();
			}
		} else if (!MyApplication.getMyApplication().isLogin || UserApi.getUserId() == 0) {   //如果没有登陆先去登陆了
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			return;
		}
	}

	private void openChannelPage(Uri uri) {
		String channelid;
		try {
			channelid = uri.getQueryParameter("channelid");
			if (TextUtils.isEmpty(channelid)) {
				showToast("数据异常,无法打开用户页面");
				return;
			}
			channelid = URLDecoder.decode(channelid, "utf-8");
		} catch (UnsupportedEncodingException e) {
			showToast("url解码异常");
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, ChannalDetailActivity2.class);
		// The decoded channel id is the only field set on the ChannalInfo.
		intent.putExtra("channal", new ChannalInfo(channelid));
		startActivity(intent);
	}

	private void registerMediaButton() {
		// Below API 8 nothing is registered; the API is called through reflection and any failure
		// is only printed.
		if ((Build.VERSION.SDK_INT < 8)) return;
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		ComponentName mComponetName = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());

		Class audioManagerClass = mAudioManager.getClass();

		try {
			// getDeclaredMethod is looked up on the runtime class of AudioManager, so the call
			// goes through only if that class declares the method itself.
			Method mediaRegister = audioManagerClass.getDeclaredMethod("registerMediaButtonEventReceiver", ComponentName.class);
			mediaRegister.invoke(mAudioManager, mComponetName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 注销媒体按键监听
	private void unregisterMediaButton() {
		// Mirrors registerMediaButton with the same component name, so the registered receiver is
		// the one removed.
		if ((Build.VERSION.SDK_INT < 8)) return;
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		ComponentName mComponetName = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());

		Class audioManagerClass = mAudioManager.getClass();

		try {
			Method mediaUnregister = audioManagerClass.getDeclaredMethod("unregisterMediaButtonEventReceiver", ComponentName.class);
			mediaUnregister.invoke(mAudioManager, mComponetName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadPlayingCover() {
		Song currPlaySong = MyApplication.getInstance().getCurrentPlaySong();
		if (null == currPlaySong) return;
		User user = currPlaySong.getUser();
		if (null == user) return;

		// A cached copy of the song is preferred, since it may already hold the full user with a
		// real photo.
		Song song = SongCache.getSong(getApplicationContext(), currPlaySong.getType(), String.valueOf(currPlaySong.getId()));
		if (null != song)
			currPlaySong = song;
		String photoUrl = currPlaySong.getUser().getPhoto();

		music_photo_img.setVisibility(View.VISIBLE);
		music_photo_img.setImageURI(ToolUtils.getPhoto(photoUrl, 100, 100));
		// The cover spins only while the player reports playing.
		if (PlayerController.isPlaying()) {
			music_photo_img.startRotation();
		}
		// A photo URL containing "no photo" means the cover is a placeholder, so full song info is
		// requested; its reply (code 14) caches the song and redraws the cover.
		if (photoUrl.indexOf("no photo") >= 0) {
			logic.requestSongInfo(currPlaySong, this.tag);
		}
	}

	private void pausePlayingCover() {
		if (handler == null)
			return;

		Song currPlaySong = MyApplication.getInstance().getCurrentPlaySong();
		// With a song loaded and a non-zero player state the rotation pauses and keeps its angle;
		// otherwise progress resets to 0 and the rotation stops.
		if (currPlaySong != null && PlayerController.getPlayerState() != 0) {
			music_photo_img.pauseRotation();
		} else {
			music_progress.setProgress(0);
			music_photo_img.stopRotation();
		}
		// The progress ticker stops in both cases.
		handler.removeCallbacks(musicProgressRunnable);
	}

	private void updateCurrentSongCover() {
		if (handler == null) {
			return;
		}
		Song currPlaySong = MyApplication.getInstance().getCurrentPlaySong();
		if (currPlaySong == null) return;
		User user = currPlaySong.getUser();
		if (null == user) return;
		String photoUrl = user.getPhoto();
		// The ticker restarts only when the bar has no URL yet or shows another song's photo;
		// removing the callback before posting keeps just one copy of the runnable scheduled.
		if (TextUtils.isEmpty(music_photo_img.getUrl()) || !photoUrl.equals(music_photo_img.getUrl())) {
			handler.removeCallbacks(musicProgressRunnable);
			handler.post(musicProgressRunnable);
		}
	}

	/**
	 * true shows only the cover; false shows the play icon over the cover.
	 */
	private void updatePlayerPlayState(boolean isShow) {
		//如果播放状态是正在播放
		if (isShow) {
			music_pause_img.setVisibility(View.INVISIBLE);
			music_photo_img.setVisibility(View.VISIBLE);
		} else {  //其它状态都一样
			music_photo_img.setVisibility(View.VISIBLE);
			music_pause_img.setVisibility(View.VISIBLE);
			music_pause_img.setImageResource(R.drawable.play_main_6930);
		}
	}

	private void hideProgressWhenIdle() {
		// With an empty playlist the bar falls back to the default icon and hides the cover.
		if (PlayerController.getPlaylistCount() <= 0) {
			music_progress.setProgress(0);
			music_photo_img.stopRotation();
			music_photo_img.setVisibility(View.INVISIBLE);
			music_pause_img.setVisibility(View.VISIBLE);
			music_pause_img.setImageResource(R.drawable.play_main_default_6930);
		}
	}

	private void onDynamicTabSelected() {
		if (!firstPause) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Writes false under the same key that readIntentData reads as the splash flag.
		if (savedInstanceState != null) {
			savedInstanceState.putBoolean("splash_key", false);
		}
	}

	@Override
	public void OnRgsExtraCheckedChanged(RadioGroup group, int checkedId, int idx) {
		// idx is the fragment index (0 home, 1 dynamic, 2 web, 3 my home), set by the order in
		// setupFragments; any tab change turns popupAllowed off.
		mCurrTabIndex = idx;
		popupAllowed = false;
		if (idx == musicIndex) {
			ClickEvents.reportClick11();
			boolean isLogin = MyApplication.getMyApplication().isLogin;
			fragment_home.onPageRefresh();
			refreshCurrentTab();
		} else if (idx == dynamicIndex) {
			ClickEvents.reportClick12();
			DynamicUmsReporter.reportExposure20107();
			fragment_dynamic.onPageRefresh();
			initTranslucentStatusBar();
			onDynamicTabSelected();
		} else if (idx == 2) {
			ClickEvents.reportClick14();
			initTranslucentStatusBar();
			((TabView) mainRadioGroup.getChildAt(3)).setNewMessageCount(0);
			CommunityStats.reportBbsOpen();
		} else if (idx == 3) {
			ClickEvents.reportClick15();
			VisitorPageStats.exposePage6501();
			fragment_myhome.onPageRefresh();
			refreshCurrentTab();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as the push check in startupTask, see this
		// intent.
		setIntent(intent);

		handleIntent(intent);
		reopenTeenagerModeIfOn();
		KGLog.d(tag + "tag", "onNewIntent");
	}

	private void handleIntent(Intent intent) {
		// Intents are ignored during the splash and in teenager mode; startMainFlow clears
		// splashShowing before it calls this method.
		if (splashShowing)
			return;
		/**
		 * 如果开启了青少年模式，不能处理任何跳转
		 */
		if (TeenyManager.getInstance().isTeenyOn()) {
			return;
		}
		if (intent == null)
			return;

		// An intent whose action is the polling preference name switches to the "me" tab.
		if (intent.getAction() != null && intent.getAction().equals(PollingService.prefName)) {
			((TabView) mainRadioGroup.getChildAt(myIndex)).setChecked(true);
			initTranslucentStatusBar();
		}
		handlePushIntent(intent);
	}

	private void handlePushIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String push = intent.getStringExtra("Push");
		String msgId = intent.getStringExtra("msgId");
		// The three sources are not exclusive: legacy JSON, a PushEntity extra and the data URI
		// are each handled if present on one intent.
		if (!TextUtils.isEmpty(push)) {
			try {
				handlePushJson(push, msgId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		PushEntity pushData = (PushEntity) intent.getSerializableExtra("push_data");
		if (pushData != null) {
			handlePushEntity(pushData);
		}
		handleUriIntent(intent);
	}

	/**
	 * 推消息点击的跳转
	 *
	 * @param entity
	 */
	private void handlePushEntity(PushEntity entity) {
		// The click is reported before dispatch whenever a message id is present.
		if (!TextUtils.isEmpty(entity.getMsgId())) {
			WsingPushManager.getInstance().reportMessageClick(getApplication(), entity.getMsgId());
		}
		switch (entity.getActionId()) {
			case 501:
				// Each message screen opens only for a signed-in user (user id above 0); other
				// action ids do nothing.
				if (UserApi.getUserId() > 0) {
					Intent chatIntent = new Intent(this, MessageActivity.class);
					chatIntent.putExtra("type", "type_letter");
					chatIntent.putExtra("com.dalvotix.client.userId", UserApi.getUserId());
					startActivity(chatIntent);
				}
				break;
			case 502:
				if (UserApi.getUserId() > 0) {
					Intent intent1 = new Intent(this, PayLogActivity.class);
					intent1.putExtra("type", 1);
					startActivity(intent1);
				}
				break;
			case 504:
				if (UserApi.getUserId() > 0) {
					Intent intent1 = new Intent(this, MessageActivity.class);
					intent1.putExtra("type", "type_comment");
					intent1.putExtra("com.dalvotix.client.userId", UserApi.getUserId());
					startActivity(intent1);
				}
				break;
			case 507:
				if (UserApi.getUserId() > 0) {
					Intent intent1 = new Intent(this, MessageActivity.class);
					intent1.putExtra("type", "type_notice");
					intent1.putExtra("com.dalvotix.client.userId", UserApi.getUserId());
					startActivity(intent1);
				}
				break;
			case 1000:
				boolean isInteger = entity.getObject() instanceof Integer;
				break;
		}
	}

	/**
	 * 处理推送开启App
	 *
	 * @param push
	 * @throws JSONException
	 */
	@Deprecated
	private void handlePushJson(String push, String msgId) throws JSONException {
		// Null or empty strings are ignored; the checks below run in order and the first key set
		// to a non-null value wins, so a payload with both songId/songType and userId plays the
		// song.
		if (push == null) {
			return;
		}
		if (!(push.length() > 0)) {
			return;
		}
		if (!TextUtils.isEmpty(msgId)) {
			WsingPushManager.getInstance().reportMessageClick(getApplicationContext(), msgId);
		}
		try {
			UmentStatisticsUtils.addUmentPushOpenAppCount(MainActivity.this);
			UmengEventReporter.reportPush();
			JSONObject jsonObject = new JSONObject(push);
			if (!jsonObject.isNull("songId") && !jsonObject.isNull("songType")) {
				Song push_song = new Song();
				push_song.setType(jsonObject.getString("songType"));
				// songId must be a numeric string; a parse failure is caught at the bottom and the
				// push does nothing more.
				push_song.setId(Integer.parseInt(jsonObject.getString("songId")));
				push_song.setbHaveMess(true);

				push_song.setName("");
				push_song.setUser(null);
				String prePage = buildPrePath();
				push_song.setPlayPage(prePage);

				ToolUtils.playToActivity(this, push_song);
			} else if (!jsonObject.isNull("channelId") && !jsonObject.isNull("channelTitle")) {

			} else if (!jsonObject.isNull("userId")) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				intent.putExtra("com.dalvotix.client.userId",
						Integer.parseInt(jsonObject.getString("userId")));
				intent.putExtras(bundle);

				intent.setClass(this, VisitorActivity.class);

				startActivity(intent);
			} else if (!jsonObject.isNull("songlistid") && !jsonObject.isNull("songlistname")) {

				Intent intent = new Intent(this, DjListDetailActivity2.class);
				DJSongList dj = new DJSongList();
				dj.setId(jsonObject.getString("songlistid"));
				dj.setName(jsonObject.getString("songlistname"));
				Bundle bundle = new Bundle();
				bundle.putSerializable("djsonglist_bundle_data", dj);
				intent.putExtras(bundle);
				intent.putExtra("index", 1);
				intent.putExtra("isSelf", false);
				startActivity(intent);
			} else if (!jsonObject.isNull("topicUrl") && !jsonObject.isNull("topicTitle") && !jsonObject.isNull("topicImg")) {
				Intent intent = new Intent(this, FarmTopicActivity.class);
				Topic<String> topic = new Topic<String>();
				topic.setUrl(jsonObject.getString("topicUrl"));
				topic.setTitle(jsonObject.getString("topicTitle"));
				topic.setImgUrl(jsonObject.getString("topicImg"));
				intent.putExtra("topic", topic);
				// The topic image is requested into a detached ImageView before the page opens.
				ImageLoaderManager.getInstance().displayByType(topic.getImgUrl(), new ImageView(this), 1, false);
				startActivity(intent);
			} else if (!jsonObject.isNull("otherUrl")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(jsonObject.getString("otherUrl"));
				intent.setData(uri);
				startActivity(intent);
			} else if (!jsonObject.isNull("mvId")) {
				ActivityUtils.toMvDetail((Context) this, jsonObject.getString("mvId"));
			} else if (!jsonObject.isNull("mvsId")) {
				int mvsId = jsonObject.getInt("mvsId");
				UmsEventReporter.reportWholeVideoDetail(10);
				ActivityUtils.toVideoRecordPlayerActivity(this, mvsId, "");
			} else if (!jsonObject.isNull("topicId")) {
				ActivityUtils.toSubjectDetail((Context) this, jsonObject.getString("topicId"), (String) null);
			} else if (!jsonObject.isNull("albumId")) {
				int sale = jsonObject.optInt("sale");
				String albumId = jsonObject.optString("albumId");
				// sale == 1 opens the purchase page, any other value the album detail.
				if (sale == 1) { //专辑收费进入专辑购买页面
					ActivityUtils.toBuyAlbumActivity(this, albumId, "");
				} else {  //进入专辑详情页面
					ActivityUtils.toAlbumDetailActivity((ContextProvider) this, albumId, new String[0]);
				}
			} else if (!jsonObject.isNull("blockId")) {
				int bolckId = jsonObject.optInt("blockId");
				ActivityUtils.toCmyInfoListActivity(this, "", bolckId, "", 17);
			} else if (!jsonObject.isNull("postId")) {
				int postId = jsonObject.optInt("postId");
				ActivityUtils.toCmyPostDetailActivity((ContextProvider) this, postId, (Post) null, 13, new String[0]);
			} else if (!jsonObject.isNull("musicRank")) {
				startActivity(new Intent(this, MusicRankActivity2.class));
			} else if (!jsonObject.isNull("musicRank")) {
				startActivity(new Intent(this, MusicRankActivity2.class));
			} else if (!jsonObject.isNull("roomid") && !jsonObject.isNull("prelivelist")) {
				String roomid = jsonObject.getString("roomid");
				// A non-empty roomid opens that live room; otherwise, since prelivelist is known
				// to be non-null here, the pre-live list opens when activeroomid is absent and
				// prelivelist is non-empty.
				if (!TextUtils.isEmpty(roomid)) {
					LiveEventStats.sendPushLiveRoomEvent();
					LiveRoomInfo roomInfo = new LiveRoomInfo();
					roomInfo.setRoomId(Integer.parseInt(roomid));
					ToolUtils.toLiveActivity(this, roomInfo, "push");
				} else if ((jsonObject.isNull("activeroomid") || jsonObject.isNull("prelivelist"))
						&& !TextUtils.isEmpty(jsonObject.getString("prelivelist"))) {
					startActivity(new Intent(this, FarmPreLiveListActivity.class));
				}
			} else if (!jsonObject.isNull("audioroomid")) {
				// Audio room pushes stop here with no jump.
				return;
			} else if (!jsonObject.isNull("questionnaire")) {
				if (jsonObject.has("questionUrl")) {
					// The questionnaire URL is stored first so the questionnaire screen can load
					// it.
					ToolUtils.writePrefValue("LoginPref", this, "questionUrl", jsonObject.getString("questionUrl"));
				}

				startActivity(new Intent(this, QuestionnaireActivity.class));
			} else if (!jsonObject.isNull("versionAndroid")) {
				checkForUpdate();
			} else if (!TextUtils.isEmpty(jsonObject.optString("reward"))) {
				if (UserApi.getUserId() > 0) {
					Intent intent = new Intent(this, PayLogActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			} else if (!TextUtils.isEmpty(jsonObject.optString("zcUrl")) && !TextUtils.isEmpty(jsonObject.optString("zcTitle")) && !TextUtils.isEmpty(jsonObject.optString("zcImg"))) {
				Funding f = new Funding();
				f.setItemName(jsonObject.optString("zcTitle"));
				f.setDetailUrl(jsonObject.optString("zcUrl"));
				f.setFileName625(jsonObject.optString("zcImg"));
				f.setFilename(jsonObject.optString("zcImg"));
				Topic<Object> topic = new Topic<Object>("-1",
						f.getItemName(),
						f.getDetailUrl(), f.getFileName625(),
						-1L, null);
				topic.setShareImageUrl(f.getFilename());
				topic.setTag(f);
				Intent intent = new Intent();
				intent.setClass(this, FarmTopicActivity.class);
				intent.putExtra("topic", topic);
				intent.putExtra("type", 21301);
				this.startActivity(intent);

				ImageLoaderManager.getInstance().displayByType(f.getFilename(), new ImageView(this), 1, false);
			} else if (!jsonObject.isNull("vlogId")) {
				int vlogId = jsonObject.optInt("vlogId");
				if (vlogId > 0) {
					ActivityUtils.toVlogPlayActivity(this, vlogId);
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getLastIndex() {
		return mCurrTabIndex;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only request code 512 with RESULT_OK is passed on to the home fragment; for 512 the
		// first clause is true because 512 is not 100, so the condition reduces to 512 &&
		// RESULT_OK.
		if ((requestCode != REQUEST_CODE_LOGIN || intent == null) && requestCode == 512 && resultCode == Activity.RESULT_OK) {
			fragment_home.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void OnLoginSuccess() {
		super.OnLoginSuccess();
		// After login the identity checks run, the next onResume restarts the popup chain, the
		// song lists sync and the daily login is recorded.
		checkLoginPopups();
		loginRefreshPending = true;
		DJSongListSyncManager.getInstance().syncSongLists(MainActivity.this);
		new LoginLogic(tag, this).recordDailyLogin();
	}

	private void checkLoginPopups() {
		// Waits while a phone bind is pending; onResume calls this again afterwards.
		if (isBindPhone) {
			return;
		}
		getSyncManager().loadSongTypes();
	}

	private void refreshMessageTab() {
		// A newly registered user who has not yet had new-user songs gets requestNewRegSongs
		// (reply 20 or 21, which then requests the main popup); everyone else gets the main popup
		// request directly.
		if (MyApplication.getInstance().isLogin && PopupManager.getInstance().isNewRegUser(UserApi.getUserId()) && !PopupManager.getInstance().isRecRegistered(UserApi.getUserId())) {
			logic.requestNewRegSongs(UserApi.getUserId());
		} else {
			logic.requestMainPop();
		}
	}

	private SongTypeIdentityPresenter getSyncManager() {
		if (syncManager == null) {
			syncManager = new SongTypeIdentityPresenter(tag, this);
		}
		return syncManager;
	}

	@Override
	public void OnLogoutSuccess() {
		super.OnLogoutSuccess();
		VideoRecordUtils.getInstance().clearCache();
		((TabView) mainRadioGroup.getChildAt(myIndex)).setNewMessageCount(0);
		// Setting 1 instead of 0 makes the next onResume see more than ten minutes since the last
		// check and request check info again.
		lastCheckTime = 1L;

		// Clearing the list lets the next account fetch its own recommendations.
		if (recommendSongs != null) {
			recommendSongs.clear();
			recommendSongs = null;
		}
	}

	protected boolean neededTeeyaga() {
		return false;
	}

	/**
	 * 实现Eventbus的消息响应操作
	 */
	public void onEventMainThread(MyTabEvent myTabEvent) {
		// Clears the "me" tab badge.
		if (null != myTabEvent) {
			((TabView) mainRadioGroup.getChildAt(myIndex)).setNewMessageCount(0);
		}
	}

	public void onEventMainThread(NewMessageEntity event) {
		if (null != event) {
			// The badge clears when a stored check id exists and the event has no id or the same
			// id; otherwise it shows 1. For example stored "42" with event id "42" gives 0, event
			// id "43" gives 1.
			String checkMsgId = NewMessageEntity.getCheckMsgId(this);
			if (!TextUtils.isEmpty(checkMsgId) && (event.getMessageId() == null || event.getMessageId().equals(checkMsgId))) {
				unallreadCount = 0;
				((TabView) mainRadioGroup.getChildAt(dynamicIndex)).setNewMessageCount(unallreadCount);
			} else {
				unallreadCount = 1;
				((TabView) mainRadioGroup.getChildAt(dynamicIndex)).setNewMessageCount(unallreadCount);
			}
		}
	}

	public void onEventMainThread(PushPayload payload) {
		// Value 1 refreshes the "me" count, value 4 sets it to payload.extra, and any other value
		// is ignored.
		switch (payload.value) {
			case 1:
				((TabView) mainRadioGroup.getChildAt(myIndex)).refreshMessageCount();
				break;
			case 4:
				((TabView) mainRadioGroup.getChildAt(myIndex)).setNewMessageCount(payload.extra);
				break;
		}
	}

	public void onEventMainThread(NewFriendsRedTipEvent event) {
		// Only type 1 events are handled; both branches set the dynamic badge to event.action.
		if (event.type != 1) {
			return;
		}

		if (event.action > 0) {
			((TabView) mainRadioGroup.getChildAt(dynamicIndex)).setNewMessageCount(event.action);
		} else {
			((TabView) mainRadioGroup.getChildAt(dynamicIndex)).setNewMessageCount(event.action);
		}
	}

	public void onEventMainThread(final VerificationInfoEntity verification) {
		// Handled 200 ms later; a missing bound phone (isBindMobile 0) opens the bind page and
		// sets isBindPhone, and otherwise the data code chooses the dialog.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (verification != null) {
						if (verification.isBindMobile == 0) {
							isBindPhone = true;
							Intent intent = new Intent(MainActivity.this, BindAccountActivity.class);
							intent.putExtra("from", "From_Verification");
							intent.putExtra("type", "BindDao.BIND_PHONE");
							intent.putExtra("eventId", "");
							startActivity(intent);
						} else {
							int code = verification.getData().getCode();
							// Codes: 1 shows the slider check, 2 shows bind tips unless the mobile
							// status is 1 (then the error dialog), 3 and 4 show the error dialog,
							// 5 shows a toast, anything else does nothing.
							if (code == 1) {   //弹出滑块验证
								showDfidVerification(verification.getData().getEventId(), null, null);
							} else if (code == 2) {
								if (verification.getData().getStatus().getMobile() != 1) {
									showBindPhoneTips(verification.getData().getMessage());
								} else {
									showBindPhoneError(verification.getMessage());
								}
							} else if (code == 3) {
								showBindPhoneError(verification.getData().getMessage());
							} else if (code == 4) {
								showBindPhoneError(verification.getData().getMessage());
							} else if (code != 5) {
							} else {
								ToastUtils.show(getApplicationContext(), verification.getMessage());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 200L);
	}

	// 弹出验证对话框。
	private void showDfidVerification(final String eventId, String verifyType, String mid) {
		// Dialogs attach to the foreground activity, which may not be this one, and nothing shows
		// if it has been destroyed.
		if (!ToolUtils.isDestroy(MyApplication.getInstance().getCurrentActivity())) {
			// A dialog already on screen blocks a second one; on dismiss VerificationManager is
			// told the check ended and the field is cleared, so the next event builds a fresh
			// dialog.
			if (dfidDialog != null && dfidDialog.isShowing()) {
				return;
			}
			if (dfidDialog == null) {
				dfidDialog = new VerificationDialog(MyApplication.getInstance().getCurrentActivity(), eventId, verifyType, mid);
			}
			dfidDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					VerificationManager.getInstance().signalDone();
					dfidDialog = null;
				}
			});
			dfidDialog.show();
		}
	}

	public void onEventMainThread(final VerificationEvent result) {
		// The 200 ms delay matches the VerificationInfoEntity handler before the same verification
		// dialog is shown.
		if (handler != null && result != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						showDfidVerification(result.appId, result.verifyType, result.mid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 200L);
		}
	}

	private void showBindPhoneError(String tips) {
		// Shows one error dialog at a time, attached to the foreground activity and cleared on
		// dismiss so it is built again next time.
		if (verificationDialog != null && verificationDialog.isShowing()) {
			return;
		}
		if (verificationDialog == null) {
			verificationDialog = new BindPhoneErrorDialog(MyApplication.getInstance().getCurrentActivity());
		}
		verificationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				verificationDialog = null;
			}
		});

		verificationDialog.setTips(tips);
		verificationDialog.show();
	}

	private void showBindPhoneTips(String tips) {
		// Same single-instance pattern as showBindPhoneError, for the bind tips dialog.
		if (bindDialog != null && bindDialog.isShowing()) {
			return;
		}
		if (bindDialog == null) {
			bindDialog = new BindPhoneTipsDialog(MyApplication.getInstance().getCurrentActivity());
		}
		bindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				bindDialog = null;
			}
		});

		bindDialog.setTips(tips);
		bindDialog.show();
	}

	private void resumeCheckTimer() {
		// Every check-info request restarts the ten-minute window measured in onResume.
		logic.requestCheckInfo();
		lastCheckTime = System.currentTimeMillis();
	}

	private void startSplashFlow() {
		// The main flow starts 150 ms after beginAction, and the loading cover is hidden 100 ms
		// after that.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startMainFlow(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingLayout.setVisibility(View.GONE);
					}
				}, 100L);
			}
		}, 150L);
	}

	private void startMainFlow(boolean lazyload) {
		// The fragments must be wired before handleIntent, which may check a tab.
		setupFragments();
		// Cleared before handleIntent, which returns early while the splash flag is set.
		splashShowing = false;
		// lazyload chooses between running startupTask at once and 2000 ms later; the only call
		// here passes false.
		handler.postDelayed(startupTask, lazyload ? 0L : 2000L);
		handleIntent(getIntent());
		if (MyApplication.getMyApplication().isLogin) {
			MyApplication.getMyApplication().startUploadService();
			SongCollectionLoader loader = new SongCollectionLoader(tag, new BaseLogic.LogicCallback() {
				@Override
				public void onLogicCallback(LogicResult result, int logicId) {

				}
			});
			// The loader's callback ignores its result; the refresh is fired for its own caching.
			loader.refresh(new Object[0]);
		}
		// Restores the video cache flag saved by result code 7, enabled by default.
		cn.jzvd.JZMediaSystemMute.setCacheEnabled(this, PrefsHelper.getBoolean(this, "mv_cache", true));
		// These registrations pair with the unregisterReceiver calls in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalvotix.client.new_msg");
		intentFilter.addAction("com.dalvotix.client.unread");
		intentFilter.addAction("checkMsgAction");
		registerReceiver(receiver, intentFilter);

		mediaButtonReceiver = new MediaButtonReceiver();
		IntentFilter mediaintentFilter = new IntentFilter();
		// The media receiver here only hears AUDIO_BECOMING_NOISY; media buttons come through
		// registerMediaButton.
		mediaintentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
		registerReceiver(mediaButtonReceiver, mediaintentFilter);

		registerReceiver(homePressReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		registerMediaButton();
	}

	private void setupFragments() {
		// The add order fixes the fragment indexes used by OnRgsExtraCheckedChanged and
		// refreshCurrentTab: 0 home, 1 dynamic, 2 web, 3 my home.
		fragmentList.add(fragment_home);
		fragmentList.add(fragment_dynamic);
		fragmentList.add(fragment_web);
		fragmentList.add(fragment_myhome);

		tabAdapter = new FragmentSwitcher(this, fragmentList, R.id.tab_content, mainRadioGroup);
		tabAdapter.setListener(this);
	}

	private void startBackgroundService(Intent addDownloadIntent) {
		// Every background service action goes through BackgroundServiceUtils instead of calling
		// startService directly.
		BackgroundServiceUtils.sendIntent(addDownloadIntent);
	}

	public void onEventMainThread(AlbumBrief brief) {
		// On a successful reply with data, the album owner's id is marked in PlaylistDao; errors
		// and parse failures are ignored.
		AlbumApi.getInstance().requestDetail(new JsonResponseListener2() {

			@Override
			public void onResponseJson(JSONObject json, int tag) {
				LogicResult result = ResponseParser.getInstance().parseStandard(json);
				if (result.isSuccess() && !TextUtils.isEmpty(json.optString("data"))) {
					try {
						AlbumInfo options = AlbumInfo.parseJson(json.optString("data"));
						if (options != null && options.getAlbumUser() != null) {
							PlaylistDao.markBugSong(options.getAlbumUser().getId());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error, int tag) {

			}
		}, 1, brief.getName(), brief.getCount(), tag);
	}

	public void onEventMainThread(AlbumExtra albumExtra) {
		// Builds a Song from the event's two fields to fetch its info, then marks the owner's id
		// in PlaylistDao the same way as the album event.
		Song song = new Song(albumExtra.getSongCount(), albumExtra.getLabel());
		MusicPlayer.getInstance().fetchSongInfo(new JsonResponseListener2() {

			@Override
			public void onResponseJson(JSONObject json, int tag) {
				LogicResult logicResult = ResponseParser.getInstance().parseStandard(json);
				if (logicResult.isSuccess()) {
					String song = json.optString("data");
					if (!TextUtils.isEmpty(song)) {
						try {
							Song song1 = SongParser.parseSongWithUser(new JSONObject(song));
							if (song1 != null && song1.getUser() != null) {
								PlaylistDao.markBugSong(song1.getUser().getId());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error, int tag) {

			}
		}, 1, song, this.tag);
	}

	public void onEventMainThread(ChooseSongTypeIdentityEvent event) {
	}

	public void onEventMainThread(StringHolder holder) {
		// An upload-extend string holding a numeric record id marks that record as uploading
		// again; non-numeric ids are only printed.
		String recordId = UploadApi.getUploadVideoExtend(holder.text);
		if (!TextUtils.isEmpty(recordId)) {
			try {
				int id = Integer.parseInt(recordId);
				UploadVideoDao dao = MyApplication.getInstance().getUploadVideoManager();
				if (dao != null) {
					dao.markUploading(id);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	public void onEventMainThread(UploadAndPublishSuccessEvent event) {
		if (event != null) {
			// When publishing was not ready, the compound MP4 is deleted; otherwise it is scanned
			// into the media store. The edit session is then cleared and the publish state reset.
			String path = SvEditSessionManager.getInstance().getCompoundMp4Path();
			if (!PublishState.getInstance().ready) {
				FileUtils2.deleteFile(path);
			} else {
				ThumbnailUtil.scanMediaFile(path);
			}
			SvEditSessionManager.getInstance().clearSession(true);
			PublishState.getInstance().reset();
		}
	}

	public void onEventMainThread(final UploadVideoHolder holder) {
		// Upload failures are ignored while VideoInfo.suppressed is set.
		if (VideoInfo.suppressed) return;

		final Activity activity = MyApplication.getInstance().getCurrentActivity();
		if (activity != null && !activity.isFinishing()) {
			// Code 200067 saves the draft and shows a tips dialog that cannot be dismissed by back
			// or outside taps, carrying the serialised upload info.
			if (holder.info.errorCode == 200067) {
				//保存到草稿箱
				DraftManager2.updateDraftState(1, holder.info.mixInfo.key);
				EventBus.getDefault().post(new VideoRecordSave());
				BindPhoneTipsDialog dialog = new BindPhoneTipsDialog(activity);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setChildGravity(Gravity.CENTER);
				dialog.setTips(holder.info.status.errorMessage);
				dialog.setExtend(UploadApi.toUploadVideoString(holder.info));
				dialog.show();
			} else if (holder.info.errorCode == 200059) {
				//保存到草稿箱
				DraftManager2.updateDraftState(1, holder.info.mixInfo.key);
				EventBus.getDefault().post(new VideoRecordSave());
				LogoutDialog dialog = new LogoutDialog(activity);
				dialog.setMessage("申请成为音乐人，才能发布合拍视频哦！");
				dialog.setExitText("申请");
				dialog.setCancelText("取消");
				dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
					@Override
					public void rightClick() {
						Intent intent = new Intent(activity, PropagandaActivity.class);
						activity.startActivity(intent);
					}
				});
				dialog.show();
			} else {
				// Any other code offers a retry, which marks the record as uploading again, or
				// saving it to drafts.
				LogoutDialog dialog = new LogoutDialog(activity);
				dialog.setCancelText("存草稿箱");
				dialog.setExitText("重试");
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage(holder.info.status.errorMessage);
				dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
					@Override
					public void rightClick() {
						UploadVideoDao dao = MyApplication.getInstance().getUploadVideoManager();
						if (dao != null) {
							dao.markUploading(holder.info.recordId);
						}
					}
				});
				dialog.setCancelListener(new LogoutDialog.CancelListener() {
					@Override
					public void leftClick() {
						//保存到草稿箱
						DraftManager2.updateDraftState(1, holder.info.mixInfo.key);
						EventBus.getDefault().post(new VideoRecordSave());
						showToast("保存草稿箱成功，可前往我的作品-视频页查看");
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * 检测未完成的草稿视频
	 */
	private boolean showDraftRecoveryDialog() {
		// Returns true only when it actually shows a dialog, which tells startupTask to skip the
		// local draft check.
		UploadVideoInfo uploadInfo = MyApplication.getInstance().getUploadVideoManager().queryNextUpload(getApplicationContext());
		if (uploadInfo != null) {
			DraftInfo draftInfo = DraftManager2.getDraft(uploadInfo.mixInfo.key);
			if (draftInfo != null) {
				final Activity activity = MyApplication.getInstance().getCurrentActivity();
				if (activity != null && !activity.isFinishing()) {
					final DraftInfo draft = draftInfo;
					final UploadVideoInfo uploadVideoInfo = uploadInfo;
					LogoutDialog dialog = new LogoutDialog(activity);
					dialog.setMessage("你有未编辑完成的视频，是否继续？");
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelText("存草稿箱");
					dialog.setExitText("继续编辑");
					dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
						@Override
						public void rightClick() {
							UploadVideoDao dao = MyApplication.getInstance().getUploadVideoManager();
							if (dao != null) {
								dao.markDeleted(uploadVideoInfo.recordId);
							}
							File file = new File(draft.modelPath);
							if (!file.isFile()) {
								ToolUtils.showToast(getApplicationContext(), "草稿箱文件丢失");
							} else {
								String extract = DraftsListAdapter.extractDraftJson(file.getAbsolutePath());
								if (!TextUtils.isEmpty(extract)) {
									VideoModel videoModel = GsonUtil.getInstall().fromJson(extract, VideoModel.class);
									VideoRecordUtils.getInstance().startVideoEditDirect(MainActivity.this, videoModel);
									UmsEventReporter.reportWholePreviewPage(3);
								} else {
									ToolUtils.showToast(getApplicationContext(), "草稿箱文件获取失败");
								}
							}
						}
					});
					dialog.setCancelListener(new LogoutDialog.CancelListener() {
						@Override
						public void leftClick() {
							// Saving marks the draft state as 1, notifies listeners through
							// VideoRecordSave and deletes the pending upload record.
							DraftManager2.updateDraftState(1, uploadVideoInfo.mixInfo.key);
							EventBus.getDefault().post(new VideoRecordSave());
							UploadVideoDao dao = MyApplication.getInstance().getUploadVideoManager();
							if (dao != null) {
								dao.markDeleted(uploadVideoInfo.recordId);
							}
							showToast("保存草稿箱成功，可前往我的作品-视频页查看");
						}
					});
					dialog.show();

					return true;
				}
			}
		}
		return false;
	}

	private void checkUnfinishedDraftAsync() {
		// The model loads on a worker thread and the dialog is built back on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final VideoModel videoModel = AppContext.getInstance().loadRecordModel();
				if (videoModel != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final Activity activity = MyApplication.getInstance().getCurrentActivity();
							if (activity != null && !activity.isFinishing()) {
								final VideoModel model = videoModel;
								LogoutDialog dialog = new LogoutDialog(activity);
								dialog.setMessage("你有未编辑完成的视频，是否继续？");
								dialog.setCancelable(false);
								dialog.setCanceledOnTouchOutside(false);
								dialog.setCancelText("存草稿箱");
								dialog.setExitText("继续编辑");
								dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
									@Override
									public void rightClick() {
										VideoRecordUtils.getInstance().startVideoEdit(MainActivity.this, model);
									}
								});
								dialog.setCancelListener(new LogoutDialog.CancelListener() {
									@Override
									public void leftClick() {
										showToast("保存草稿箱成功，可前往我的作品-视频页查看");
										// Saving runs on another worker thread, because building a
										// cover and writing the draft touch files.
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													PlayController controller = AppContext.getInstance().getPlayController();
													// 没有封面时取第一个可用画面生成封面
													if (TextUtils.isEmpty(model.thumb) && model.grid != null && model.grid.size() > 0) {
														// Uses the first grid viewport whose path is a file
														// the player controller supports, saves a frame from
														// it as a PNG named with the current time, and stops
														// there.
														for (int i = 0; i < model.grid.size(); i++) {
															ViewPort vp = model.grid.get(i);
															if (vp != null && !TextUtils.isEmpty(vp.path) && !TextUtils.isEmpty(vp.path)) {
																File tmpFile = new File(vp.path);
																if (tmpFile.isFile() && controller.isSupportFile(vp.path)) {
																	Bitmap map = BitmapManager.getInstance().gainBitmap(tmpFile.getAbsolutePath(), 300L);

																	String bitmapPath = ImageConfig.imageDir + System.currentTimeMillis() + ".png";
																	ToolUtils.saveMyBitmap(bitmapPath, map);
																	model.thumb = bitmapPath;
																	break;
																}
															}
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												//保存到草稿箱
												model.saveDraft(1);
												try {
													AppContext.getInstance().clearPreview();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).start();
									}
								});
								dialog.show();
							}
						}
					});
				}
			}
		}).start();
	}

	public void onEventMainThread(PermissionHolder holder) {
		// Ignored when there is no foreground activity or it is finishing.
		Activity activity = MyApplication.getInstance().getCurrentActivity();
		if (activity != null && !activity.isFinishing()) {
			showRecordAudioDeniedDialog(activity, holder.getPermissions());
		}
	}

	public void showRecordAudioDeniedDialog(final Context context, String[] permissions) {
		// Only the first missing permission is logged and named, so the array must hold at least
		// one entry.
		KGLog.d("缺少的permissions  :" + permissions[0]);
		// While a dialog is showing, further requests do nothing; otherwise a new dialog replaces
		// the stored one.
		if (permissionDialog != null && permissionDialog.isShowing()) {
			return;
		}
		permissionDialog = new LogoutDialog(MyApplication.getInstance().getCurrentActivity());
		permissionDialog.setTitle("权限缺失");
		permissionDialog.setMessage(String.format("Tunebox缺少%s权限，请在【设置-应用-Tunebox-权限】中开启权限", PermissionHelper.getPermissionLabel(permissions[0])));
		permissionDialog.setCancelText("取消");
		permissionDialog.setExitText("去设置");
		permissionDialog.setCanceledOnTouchOutside(false);
		permissionDialog.setCancelListener(new LogoutDialog.CancelListener() {
			@Override
			public void leftClick() {
			}
		});
		permissionDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
			@Override
			public void rightClick() {
				// "Go to settings" hands off to PermissionActivity's settings helper with an empty
				// completion callback.
				PermissionActivity.permissionSetting(context, new PermissionActivity.PermissionCallback() {
					@Override
					public void onComplete() {
					}
				});
			}
		});
		permissionDialog.show();
	}

	public class LoginCallback implements BaseLogic.LogicCallback {
		@Override
		public void onLogicCallback(LogicResult result, int what) {
			switch (what) {
				// Code 3 is success: the current song is restored, the app is marked logged in,
				// and the user's works open 1 s later; code 5 shows the failure message.
				case 3:
					PlayerController.setCurrentSong(PlayerController.fetchCurrentSong());
					showToast(result.getMessage());
					MyApplication.getInstance().loginSuccess();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							openUgcWork();
						}
					}, 1000L);
					break;
				case 5:
					showToast(result.getMessage());
					break;
				default:
					break;
			}
		}
	}

	public class RetryLoginCallback implements BaseLogic.LogicCallback {
		/**
		 * The user id whose visitor page opens after a successful retry login.
		 */
		private int userId;

		@Override
		public void onLogicCallback(LogicResult logicResult, int requestId) {
			switch (requestId) {
				// Same success handling as LoginCallback, except the visitor page for userId opens
				// 1 s later.
				case 3: {
					PlayerController.setCurrentSong(PlayerController.fetchCurrentSong());
					showToast(logicResult.getMessage());
					MyApplication.getInstance().loginSuccess();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							openVisitorPage(userId);
						}
					}, 1000L);
					break;
				}
				case 5:
					showToast(logicResult.getMessage());
					break;
			}
		}
	}
}
