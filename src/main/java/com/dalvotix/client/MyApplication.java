package com.dalvotix.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.asa.okvolley.RequestQueueManager;
import com.dalvotix.client.broadcast.StateComponent;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.doki.interceptor.DokiTaskInterceptor;
import com.dalvotix.client.live_audio.entity.LevelEntity;
import com.dalvotix.client.live_audio.entity.RoomInfoEntity;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.player.AudioPlayer;
import com.dalvotix.client.player.PlayerListener;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.VideoRecordConfig;
import com.dalvotix.client.videorecord.upload.UploadServiceUtils2;
import com.dalvotix.client.videorecord.upload.UploadVideoDao;
import com.dalvotix.client.verification.interceptor.VerificationInterceptor;
import com.dalvotix.client.vlog.kgsdk.SvEnvIn5sing;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.studio.autoupdate.AutoUpdater;
import com.studio.autoupdate.UpdateListener;
import com.zaltatro.android.player.MultiProcessApplication;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.android.player.PlayerObserver;
import com.zaltatro.common.player.minidesk.ActivityLifecycleMonitor;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.NewToastUtil;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.upload.provider.UploadManager;
import com.zaltatro.framework.upload.provider.UploadServiceUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The program's Application. Android creates it from the manifest. onCreate hands the
 * application to its process logic (a MultiProcessApplication, which sorts out the process kind
 * and calls back initBaseProcessRes, initProcessRes and, 1.2 s later, delayInitProcessRes);
 * these set up the request queue, the login state from the stored login sign, connectivity
 * tracking, the activity stack and (once the privacy agreement is accepted) the player.
 */
public class MyApplication extends Application {
    private static final String TAG = "MyApplication";

    /** Prefs key that stays true until the user has accepted the current agreement. */
    private static final String AGREEMENT_PENDING_KEY = "agreement_key_61052";
    /** Prefs key that stays true until the user has accepted any agreement once. */
    private static final String AGREEMENT_NEVER_KEY = "agreement_key_61051";

    private static MyApplication instance;
    private static final AppConfig APP_CONFIG = new AppConfig();
    private static RequestQueueManager requestQueueManager;

    /** True once the main screen has started in this process (warm start). */
    public static boolean startedApp;
    /** Set by MainActivity when the splash was skipped, so start-up work runs at once. */
    public static boolean lazyload;
    public static boolean welcomePending = true;
    public static boolean beCalled;
    public static boolean isInBackground;
    public static boolean inBackground;
    /** Network state, kept up to date by StateComponent. */
    public static boolean isConnectivity = true;

    /** Signed in: a login sign is stored. Set by loginSuccess, cleared by logout. */
    public boolean isLogin;
    /** Set while the app is shutting down; providers and the player then stop answering. */
    public boolean isEixt;
    public boolean ready = true;
    public boolean showDrama = true;
    public boolean needRefresh;
    public boolean isLiveRoomActive;
    public boolean isPlayActivityFromMainActivity;

    /** Where the current song was started from (a page or list name). */
    public String currentSongFrom;
    public int lookedMusician;
    public int examineCount;
    public int ProbablyPosition;
    /** Local ids for replies not yet on the server count down from -1. */
    public int replyTid;
    public int localReplyId;

    /** Rendered reply texts by source text. */
    public final Map<String, CharSequence> emojiMap = new HashMap<String, CharSequence>();
    public final Map<String, Object> messageCache = new HashMap<String, Object>();
    public final Map<String, Object> musicDetailCache = new HashMap<String, Object>();
    public final List<Activity> activities = new LinkedList<Activity>();

    private Activity currentActivity;
    private Activity topActivity;
    private Song currentPlaySong;
    private Song currentPlayFM;
    private Playlist playlist = new Playlist();
    private PlayerListener playerListener;
    /** The older player, while PlayerService runs; null otherwise. */
    private AudioPlayer player;
    private final List<PlayerObserver> playStateObservers = new ArrayList<PlayerObserver>();
    private RoomInfoEntity currentRoom;
    private LevelEntity levelEntity;
    private boolean exiting;
    private final HashMap<User, Boolean> itemIsCheckedMap = new HashMap<User, Boolean>();

    private UploadManager uploadManager;
    private UploadVideoDao uploadVideoManager;
    private JavaObjectFileUtil objectJOFU;
    private JavaObjectFileUtil<ArrayList<Type>> logJOFU;
    private JavaObjectFileUtil honorPicObjectFileUtil;
    private BigHornManager bigHornManager;
    private StateComponent stateComponent;

    private ProcessLogic processLogic;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Set here so that content providers, created before onCreate, find the application. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        long zygoteStart = Build.VERSION.SDK_INT >= 24 ? android.os.Process.getStartElapsedRealtime() : 0L;
        processLogic = new ProcessLogic(this, ToolUtils.getVersionCode(this), debug, zygoteStart,
                SystemClock.elapsedRealtime());
        processLogic.onCreate();
    }

    /** The process logic of the application, driven by its lifecycle. */
    private class ProcessLogic extends MultiProcessApplication {
        ProcessLogic(Application application, int versionCode, boolean debug, long zygoteStart, long bindStart) {
            super(application, versionCode, debug, zygoteStart, bindStart, null);
        }

        @Override
        public void initBaseProcessRes() {
            MyApplication.this.initBaseProcessRes();
        }

        @Override
        public void initProcessRes() {
            MyApplication.this.initProcessRes();
        }

        @Override
        public void delayInitProcessRes() {
            MyApplication.this.delayInitProcessRes();
        }
    }

    /** This process's name, e.g. com.dalvotix.client for the main one. */
    public String getCurrentProcessName() {
        return processLogic.getCurrentProcessName();
    }

    /** The Application of this process. */
    public Application getForeProcess() {
        return processLogic.getForeProcess();
    }

    public int getProcessType() {
        return processLogic.getProcessType();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        processLogic.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        processLogic.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        processLogic.onConfigurationChanged(newConfig);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static MyApplication getMyApplication() {
        return instance;
    }

    public static MyApplication getApp() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /** The object that keeps the activity stack: the application itself. */
    public static MyApplication getActivityManager() {
        return instance;
    }

    // ------------------------------------------------------------------ process set-up

    /** Every process: request queue and login state. */
    public void initBaseProcessRes() {
        getRequestQueenManager();
        NewToastUtil.init(this);
        SkinManager.getInstance().init(this);
        Fresco.initialize(this);
        AppContext.getInstance().init(this, VideoRecordConfig.class);
        refreshLoginState();
        isConnectivity = ToolUtils.checkNetwork(this);
    }

    /** The main process: activity tracking and connectivity updates. */
    public void initProcessRes() {
        if (getProcessType() != MultiProcessApplication.PROCESS_TYPE_FORE) {
            return;
        }
        ActivityLifecycleMonitor.getInstance().init(this, true, getMainHandler());
        registerActivityLifecycleCallbacks(new ActivityTracker());
        stateComponent = new StateComponent();
        registerReceiver(stateComponent, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        SvEnvIn5sing.register(this);
        // the 合拍 module's screen helpers (coolshot.file.ScreenUtils) read the application through it
        com.zaltatro.coolshot.file.AppContextHolder.init2(this);
        // the first-use guides' stores (LeaderManager): pending ids are added at every launch
        com.dalvotix.client.leaders.LeaderManager.getInstance().initDefaults();
        // The player starts only once the privacy agreement has been accepted (see yesProtocol).
        if (!isShowProtocol()) {
            PlayerFacade.onInit(this);
        }
    }

    /** Runs about 1.2 s after start on a background thread (and from InitIntentService). */
    public void delayInitProcessRes() {
        KGLog.d(TAG, "delayInitProcessRes " + getCurrentProcessName());
        getLogJOFU();
        getObjectJOFU();
    }

    private void refreshLoginState() {
        boolean signedIn = !TextUtils.isEmpty(UserApi.getLoginSign(this));
        isLogin = signedIn;
    }

    // ------------------------------------------------------------------ agreement and login

    /** True until the user has accepted the privacy agreement. */
    public boolean isShowProtocol() {
        return PrefsHelper.getBoolean(this, AGREEMENT_PENDING_KEY, true);
    }

    /** Records that the agreement was accepted. */
    public void yesProtocol() {
        PrefsHelper.putBoolean(this, AGREEMENT_PENDING_KEY, false);
        PrefsHelper.putBoolean(this, AGREEMENT_NEVER_KEY, false);
        PlayerFacade.onInit(this);
    }

    /** Called once a login has stored its sign and user id. */
    public void loginSuccess() {
        refreshLoginState();
        if (isLogin) {
            PrefsHelper.putLong(this, "sing_login_open_time", System.currentTimeMillis());
            PrefsHelper.putBoolean(this, "login_open_time_invalid", false);
            startPollingService();
        }
    }

    /** Forgets the signed-in user: sign, id, stored user and per-user state. */
    public void logout() {
        UserApi.setLoginSign(this, "");
        UserApi.setUserId(0);
        deleteFile("signsx.data");
        isLogin = false;
        itemIsCheckedMap.clear();
        messageCache.clear();
        stopService(pollingIntent());
        getRequestQueenManager().cancelAll(TAG);
    }

    // ------------------------------------------------------------------ services

    /** The polling service is named, not linked, so the application does not wait on its build. */
    private Intent pollingIntent() {
        return new Intent().setClassName(this, "com.dalvotix.client.polling.PollingService");
    }

    public void startPollingService() {
        if (!isLogin) {
            return;
        }
        try {
            startService(pollingIntent());
        } catch (Exception e) {
            KGLog.d(TAG, "startPollingService: " + e.getMessage());
        }
    }

    public void startUploadService() {
        UploadServiceUtils.bindToService(this);
    }

    public void stopUploadVideoService() {
        UploadServiceUtils2.unbindUploadService(this);
        stopService(new Intent().setClassName(this, "com.dalvotix.client.videorecord.upload.UploadVideoService"));
    }

    public UploadManager getUploadManager() {
        if (uploadManager == null) {
            uploadManager = new UploadManager(getContentResolver());
        }
        return uploadManager;
    }

    public UploadVideoDao getUploadVideoManager() {
        if (uploadVideoManager == null) {
            uploadVideoManager = new UploadVideoDao(getContentResolver());
        }
        return uploadVideoManager;
    }

    /** Checks for a newer version at ApiUrls.appLinkCheckUrl and reports to the listener. */
    public static void initUpdateApp(UpdateListener listener) {
        Context context = getContext();
        boolean arm64 = false;
        if (Build.VERSION.SDK_INT >= 21) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if ("arm64-v8a".equals(abi)) {
                    arm64 = true;
                }
            }
        }
        String checkUrl = String.format(ApiUrls.appLinkCheckUrl, ToolUtils.getVersionCode(context), arm64 ? 1 : 0);
        AutoUpdater updater = AutoUpdater.getInstance(context);
        updater.setParams("", "", checkUrl);
        updater.setUpdateListener(listener);
        updater.checkUpdate();
    }

    public static void exitUpdateApp() {
        AutoUpdater.getInstance(getContext()).exit();
    }

    // ------------------------------------------------------------------ requests

    public static RequestQueueManager getRequestQueenManager() {
        if (requestQueueManager == null) {
            synchronized (MyApplication.class) {
                if (requestQueueManager == null) {
                    OkHttpClientUtil http = OkHttpClientUtil.getInstall();
                    http.addInterceptors(new VerificationInterceptor());
                    http.addInterceptors(new DokiTaskInterceptor());
                    OkHttpClient client = http.getHttpBuilder(15000, "")
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build();
                    requestQueueManager = new RequestQueueManager(getContext(), client);
                }
            }
        }
        return requestQueueManager;
    }

    public static com.android.volley.RequestQueue getRequestQueue() {
        return getRequestQueenManager().getRequestQueue();
    }

    public void cancelPendingRequests(String tag) {
        getRequestQueenManager().cancelAll(tag);
    }

    public Handler getMainHandler() {
        return processLogic != null ? processLogic.mainHandler : mainHandler;
    }

    /** The app's external files folder, its internal one when there is no external storage. */
    public static String getExternalFilesDir() {
        File dir = getContext().getExternalFilesDir(null);
        return (dir != null ? dir : getContext().getFilesDir()).getAbsolutePath();
    }

    /** App-wide flags (AppConfig's instance fields). */
    public static AppConfig getAppConfig() {
        return APP_CONFIG;
    }

    // ------------------------------------------------------------------ activities

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void setTopActivity(Activity activity) {
        topActivity = activity;
        currentActivity = activity;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
        playStateObservers.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            removeActivity(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private void finishAllActivities() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        currentActivity = null;
        topActivity = null;
    }

    /** Leaves the app: closes every screen and stops the background work; kill ends the process. */
    public void AppExit(boolean kill) {
        isEixt = true;
        startedApp = false;
        exiting = true;
        finishAllActivities();
        stopService(pollingIntent());
        getRequestQueenManager().cancelAll(TAG);
        clearMemory();
        if (kill) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
        if (exiting) {
            isEixt = true;
        }
    }

    /** Called by the crash handler before the process goes down. */
    public void crash() {
        isEixt = true;
        startedApp = false;
        finishAllActivities();
    }

    /** Drops the in-memory caches (the app went to the background). */
    public void clearMemory() {
        emojiMap.clear();
        musicDetailCache.clear();
    }

    // ------------------------------------------------------------------ playback state

    public Song getCurrentPlaySong() {
        return currentPlaySong;
    }

    public void setCurrentPlaySong(Song song) {
        currentPlaySong = song;
    }

    public void setCurrentPlayFM(Song song) {
        currentPlayFM = song;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public PlayerListener getPlayerListener() {
        return playerListener;
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public AudioPlayer getPlayer() {
        return player;
    }

    public void setPlayer(AudioPlayer player) {
        this.player = player;
    }

    /** Screens that show the playing state register here while they are in front. */
    public void registerPlayStateListener(PlayerObserver observer) {
        if (observer != null && !playStateObservers.contains(observer)) {
            playStateObservers.add(observer);
        }
    }

    public RoomInfoEntity getCurrentRoom() {
        return currentRoom;
    }

    public void setLevelEntity(LevelEntity levelEntity) {
        this.levelEntity = levelEntity;
    }

    public void addExamineCount() {
        examineCount++;
    }

    // ------------------------------------------------------------------ stored lists

    /** Pushed works of followed musicians. */
    public JavaObjectFileUtil getObjectJOFU() {
        if (objectJOFU == null) {
            objectJOFU = new JavaObjectFileUtil(this, "musician_work_push");
        }
        return objectJOFU;
    }

    /** Categories the user opened, with how often (Type.like). */
    public JavaObjectFileUtil<ArrayList<Type>> getLogJOFU() {
        if (logJOFU == null) {
            logJOFU = new JavaObjectFileUtil<ArrayList<Type>>(this, Type.LOG_FILE_NAME);
        }
        return logJOFU;
    }

    public JavaObjectFileUtil getHonorPicObjectFileUtil() {
        if (honorPicObjectFileUtil == null) {
            honorPicObjectFileUtil = new JavaObjectFileUtil(this, "honor_pic");
        }
        return honorPicObjectFileUtil;
    }

    /** Counts one more visit of a category in the classify log. */
    public void addClassifyLog(Type type) {
        if (type == null) {
            return;
        }
        JavaObjectFileUtil<ArrayList<Type>> store = getLogJOFU();
        ArrayList<Type> logs = store.getObject();
        if (logs == null) {
            logs = new ArrayList<Type>();
        }
        int index = logs.indexOf(type);
        if (index >= 0) {
            Type logged = logs.get(index);
            logged.setLike(logged.getLike() + 1);
        } else {
            type.setLike(1);
            logs.add(type);
        }
        store.saveObject(logs);
    }

    // ------------------------------------------------------------------ friend picking

    public HashMap<User, Boolean> getItemIsCheckedMap() {
        return itemIsCheckedMap;
    }

    public void putInItemCheckedMap(User user, boolean checked) {
        itemIsCheckedMap.put(user, checked);
    }

    public int getCheckedCount() {
        int count = 0;
        for (Boolean checked : itemIsCheckedMap.values()) {
            if (checked != null && checked) {
                count++;
            }
        }
        return count;
    }

    // ------------------------------------------------------------------ big horn

    public BigHornManager getBigHornManager() {
        if (bigHornManager == null) {
            bigHornManager = new BigHornManager();
        }
        return bigHornManager;
    }

    /** Big horn (broadcast) messages waiting to be shown, oldest first. */
    public static class BigHornManager {
        private final ArrayList<JSONObject> pendingHorns = new ArrayList<JSONObject>();

        public ArrayList<JSONObject> getPendingHorns() {
            return pendingHorns;
        }
    }

    /** Keeps the activity stack and the current activity as screens come and go. */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            addActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
            isInBackground = false;
            inBackground = false;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (currentActivity == activity) {
                isInBackground = true;
                inBackground = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            removeActivity(activity);
        }
    }
}
