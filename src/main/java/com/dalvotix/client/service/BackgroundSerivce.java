/*
 * Runs the app's background work by turning requests into messages on the inherited handler and
 * acting on each message when it is handled. Static start helpers build Intents that carry an
 * action string and extras and pass them to BackgroundServiceUtils.sendIntent. Bound clients use
 * the stub from onBind to post BackgroundEntity objects, favor logs and polling commands.
 * onHandleMessage sends entities either to dispatchAction (push tags, splash download, user and DJ
 * caching, message checks) or to handleCryptOrEvent (session keys and event reports). Once-a-day
 * tasks store today's date as yyyy-MM-dd in MusicBoxPreference and skip a repeat except in debug
 * builds.
 */
package com.dalvotix.client.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.common.permission.PermissionChecker;
import com.zaltatro.common.player.base.BaseIntentService;
import com.zaltatro.coolshot.maven.mv.entity.VideoModelList;
import com.zaltatro.datacollect.DataCollectAgent;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.active.logic.ActiveApi;
import com.dalvotix.client.app.MusicBoxPreference;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.database.UserStateDao;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.SongListApi;
import com.dalvotix.client.doki.DokiConstants;
import com.dalvotix.client.doki.interceptor.DokiTaskManager;
import com.dalvotix.client.doki.logic.DokiTaskLogic;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.interaction.api.DynamicApi;
import com.dalvotix.client.login.UserStateInfo;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.permissions.PermissionNames;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.polling.message.NewMessageEntity;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.push.WsingPushManager;
import com.dalvotix.client.splash.SplashImage;
import com.dalvotix.client.splash.SplashImageManager;
import com.dalvotix.client.ufl.UflManager;
import com.dalvotix.client.ufl.entity.AddFavorLog;
import com.dalvotix.client.ums.helper.UmsHelper;
import com.dalvotix.client.ums.model.ActionReport;
import com.dalvotix.client.ums.model.ArtistReport;
import com.dalvotix.client.ums.model.ClickReport;
import com.dalvotix.client.ums.model.CodeReport;
import com.dalvotix.client.ums.model.CollectEvent;
import com.dalvotix.client.ums.model.DownloadReport;
import com.dalvotix.client.ums.model.EmptyReport;
import com.dalvotix.client.ums.model.ErrorReport;
import com.dalvotix.client.ums.model.FlagReport;
import com.dalvotix.client.ums.model.FlaggedReport;
import com.dalvotix.client.ums.model.KeyedReport;
import com.dalvotix.client.ums.model.MarkedReport;
import com.dalvotix.client.ums.model.PairReport;
import com.dalvotix.client.ums.model.PlayReport;
import com.dalvotix.client.ums.model.PlayStateReport;
import com.dalvotix.client.ums.model.PlaylistEvent;
import com.dalvotix.client.ums.model.PlaylistShareEvent;
import com.dalvotix.client.ums.model.ProgressReport;
import com.dalvotix.client.ums.model.RankReport;
import com.dalvotix.client.ums.model.RatioReport;
import com.dalvotix.client.ums.model.SearchEvent2;
import com.dalvotix.client.ums.model.SearchSongReport;
import com.dalvotix.client.ums.model.ShareReport;
import com.dalvotix.client.ums.model.SimpleReport;
import com.dalvotix.client.ums.model.SongListHolder;
import com.dalvotix.client.ums.model.SongListReport;
import com.dalvotix.client.ums.model.SongPage;
import com.dalvotix.client.ums.model.TaggedReport;
import com.dalvotix.client.ums.model.TaggedSearchReport;
import com.dalvotix.client.ums.report.HttpReporter;
import com.dalvotix.client.ums.request.CryptManager;
import com.dalvotix.client.ums.util.DeviceIdProvider;
import com.dalvotix.client.util.AESEncryptor;
import com.dalvotix.client.util.DESPlus;
import com.dalvotix.client.util.FileUtils;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.HttpDownloader;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.api.VideoRecordApi;
import com.dalvotix.client.videorecord.utils.LocalVideoUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台异步任务IntentService
 */
public class BackgroundSerivce extends BaseIntentService {

    /**
     * Message codes used as the what value in onHandleMessage; the stub in onBind posts them and
     * scheduleNextPoll re-posts MSG_POLL.
     */
    private final int MSG_ADD_FAVOR_LOG = 1;
    private final int MSG_FLUSH_FAVOR_LOGS = 2;
    private final int MSG_START_ENTITY = 3;
    private final int MSG_REPORT_DATA = 4;
    private final int MSG_POLL = 5;

    /**
     * Formats only the calendar day, so comparing two formatted strings tells whether a once-a-day
     * task already ran today; pushDailyTag and awakeAppDaily compare against it.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate() {
        super.onCreate();
        // The first favor-log upload happens 200 ms after creation, before any message from a
        // bound client is needed.
        handler.sendEmptyMessageDelayed(MSG_FLUSH_FAVOR_LOGS, 200);

        // Starts empty so that a failed device-id lookup leaves nothing usable; the put below is
        // then skipped because the exception jumps to the catch.
        String mid = "";
        try {
            mid = DeviceIdProvider.getDeviceId(this);
            // Every HttpReporter request then carries the device id under "mid"; Throwable is
            // caught so a failure here never stops the service from being created.
            HttpReporter.commonParams.put( "mid", mid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        // Cases not listed are ignored; every case that reads msg.obj casts it without a type
        // check, so only the stub's own posts may use these codes.
        switch (msg.what) {
            case MSG_ADD_FAVOR_LOG:
                // Pending records are uploaded before the new one is stored, so the record added
                // here waits for the next flush.
                flushFavorLogs();
                if (msg.obj != null) {
                    AddFavorLog entity = (AddFavorLog) msg.obj;
                    KGLog.d(tag, "准备加入数据库:" + entity.toString());
                    UflManager.getInstance().addRecord(entity);
                } else {
                    KGLog.d(tag, "收到的log为null");
                }
                break;
            case MSG_FLUSH_FAVOR_LOGS:
                flushFavorLogs();
                break;
            case MSG_START_ENTITY:
                // sendEntity posts only entities whose action is non-null, so dispatchAction gets
                // a non-null action from this path.
                BackgroundEntity entity = (BackgroundEntity) msg.obj;
                dispatchAction(entity.getBundle(), entity.getAction());
                break;
            case MSG_REPORT_DATA:
                BackgroundEntity entity2 = (BackgroundEntity) msg.obj;
                handleCryptOrEvent(entity2.getBundle(), entity2.getAction());
                break;
            case MSG_POLL:
                // An empty string makes checkNewDynamic fall back to the stored check time; the
                // next poll is then queued at the normal interval, which keeps the chain alive
                // until flush removes it.
                checkNewDynamic("");
                scheduleNextPoll(false);
                break;

        }
    }

    /**
     * Works only when the user is available and the follow push switch is on; otherwise it asks
     * WsingPushManager to resume push and sends nothing.
     */
    public static void startAddUser(Context context, String add) {
        if (UserApi.isAvailable() && UserApi.isFollowMusicianWorksPushSwitch()) {
            Intent service = new Intent(context, BackgroundSerivce.class);
            service.setAction("add_user");
            // updateUserTag reads the user id from the "add_user" extra for both add and delete,
            // which is why startDeleteUser uses the same key.
            service.putExtra("add_user", add);
            BackgroundServiceUtils.sendIntent(service);
        } else {
            KGLog.d("BackgroundSerivce", "请先打开直播推送开关");
            WsingPushManager.getInstance().resumePush(context);
        }

    }

    public static void startDeleteUser(Context context, String delete) {
        if (UserApi.isAvailable() && UserApi.isFollowMusicianWorksPushSwitch()) {
            Intent service = new Intent(context, BackgroundSerivce.class);
            service.setAction("delete_user");
            // Same "add_user" key as startAddUser; only the action tells updateUserTag to remove
            // the tag instead of adding it.
            service.putExtra("add_user", delete);
            BackgroundServiceUtils.sendIntent(service);
        } else {
            KGLog.d("BackgroundSerivce", "请先打开直播推送开关");
            WsingPushManager.getInstance().resumePush(context);
        }

    }


    public static void startCollectionSong(Context context) {
        // Sends the request only for a logged-in user with a non-negative id and only when no
        // collected songs are stored locally; a count above zero sends nothing.
        int uId = UserApi.getUserId();
        if (MyApplication.getInstance().isLogin && uId >= 0) {
            SongCollectionManager songCollectionManager = SongCollectionManager.getInstance();
            int saveCollectionCount = songCollectionManager.getLocalSongCount(context);
            if (saveCollectionCount == 0) {
                Intent intent = new Intent(context, BackgroundSerivce.class);
                intent.putExtra("userId", uId);
                intent.setAction("CollectionSong");
                BackgroundServiceUtils.sendIntent(intent);
            }
        }

    }

    public static void startUploadDJSongList(Context context, String content) {
        Intent service = new Intent(context, BackgroundSerivce.class);
        // The content string is passed on unchanged; cacheDJSongList reads it back as the song
        // list ids.
        service.putExtra("DJSongList", content);
        service.setAction("upload_DJSongList");
        BackgroundServiceUtils.sendIntent(service);
    }

    public static void startGetImage(Activity context) {
        // The dpi is measured here from the Activity because downloadSplash only has the bundle;
        // it falls back to 240 when the extra is missing.
        int dpi = ToolUtils.getDpi(context);
        Intent intent2 = new Intent(context, BackgroundSerivce.class);
        intent2.setAction("get_image");
        intent2.putExtra("dpi", dpi);
        BackgroundServiceUtils.sendIntent(intent2);
    }

    public static void startUserLogin(Context context, String sign, int userID, String userName, String userPsd, boolean isRemember) {

        // Credentials are saved before the user id is checked, so they are stored even when userID
        // is not positive; any encryption or storage failure is only printed.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPsd))
            try {
                DESPlus des = new DESPlus();
                String temPsd = AESEncryptor.encrypt(userPsd);
                // The user name is stored DES-encrypted under "dess" in the LoginPref prefs, while
                // the password goes AES-encrypted into UserStateDao along with the remember flag.
                ToolUtils.writePrefValue("LoginPref", context, "dess", des.encrypt(userName));
                UserStateDao usd = new UserStateDao(context);
                usd.saveUser(new UserStateInfo(userName, temPsd, isRemember));
            } catch (Exception e) {
                e.printStackTrace();
            }
        // A zero or negative id skips the whole login step, including the collect agent id, stored
        // sign and background request.
        if (userID > 0) {
            DataCollectAgent.setUserId(String.valueOf(userID));
            // The id and sign are stored before the intent goes out because saveLoginInfo later
            // calls UserApi.getUserId rather than using the "i" extra for the fetch.
            UserApi.setUserId(userID);
            UserApi.setLoginSign(MyApplication.getContext(), sign);
            Intent intent = new Intent(context, BackgroundSerivce.class);
            // Single-letter keys are the contract with saveLoginInfo, which reads "s" and "i" to
            // check the request.
            intent.putExtra("u", userName);
            intent.putExtra("p", userPsd);
            intent.putExtra("c", isRemember);
            intent.putExtra("s", sign);
            intent.putExtra("i", userID);
            intent.setAction("get_userLoginInfo");
            BackgroundServiceUtils.sendIntent(intent);
        }

    }

    public static void startCheckNewMessage(Context context) {
        // A null context returns quietly instead of failing in the Intent constructor.
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, BackgroundSerivce.class);
        intent.setAction("checkNewMessage");
        BackgroundServiceUtils.sendIntent(intent);
    }

    public static void startLogout(Context context) {
        // onLogout clears the message-check state and the daily awake date and cancels this
        // class's tagged requests.
        Intent intent = new Intent(context, BackgroundSerivce.class);
        intent.setAction("logout");
        BackgroundServiceUtils.sendIntent(intent);
    }

    public static void startDokiUploadTask(Context context, int dokiId, int taskType, String sign) {
        // reportDokiTask needs both ids above zero; building and sending the intent is wrapped so
        // a failure is only printed.
        try {
            Intent intent = new Intent(context, BackgroundSerivce.class);
            intent.setAction("doki_upload_task");
            intent.putExtra(DokiConstants.EXTRA_DOKI_ID, dokiId);
            intent.putExtra(DokiConstants.EXTRA_TASK_TYPE, taskType);
            intent.putExtra(DokiConstants.EXTRA_SIGN, sign);
            BackgroundServiceUtils.sendIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void flushFavorLogs() {
        // init is called before each upload, so flushing works no matter which message arrives
        // first.
        UflManager.getInstance().init(this);
        UflManager.getInstance().uploadRecords();
    }

    /**
     * Returns START_NOT_STICKY without calling super, so the system does not recreate the service
     * with a null intent after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (KGLog.isDebug()) {
            KGLog.d(tag, "onStartCommand:" + startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each stub method only posts to the handler, so the real work runs on the handler's
        // looper and not on the binder thread that made the call.
        return new IBackgroundService.BackgroundServiceStub() {

            @Override
            public void sendEntity(BackgroundEntity entity) {
                // Entities without an action are dropped; the debug line below checks entity for
                // null but getAction has already been called on it.
                if (null != entity.getAction()) {
                    Message message = handler.obtainMessage(MSG_START_ENTITY);
                    if (KGLog.isDebug()) {
                        KGLog.d(tag,"start:"+(entity==null?"entity null":entity.toString()));
                    }
                    message.obj = entity;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void sendFavorLog(AddFavorLog log) {
                if (KGLog.isDebug()) {
                    KGLog.d(tag,"addASongFavorLog:"+(log==null?"log null":log.toString()));
                }
                // A null log is still posted; onHandleMessage then flushes and only logs that
                // nothing was added.
                Message msg = handler.obtainMessage(MSG_ADD_FAVOR_LOG);
                msg.obj = log;
                handler.sendMessage(msg);
            }

            @Override
            public void sendAction(String action) {
                if (KGLog.isDebug()) {
                    KGLog.d(tag, "test:" + action);
                }
                // The action string is only logged; after 3 seconds the service stops itself and
                // kills its own process, ending everything still queued on the handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf();
                        Process.killProcess(Process.myPid());
                    }
                }, 3000);
            }

            @Override
            public void saveEntity(BackgroundEntity entity) {

                // All three must be non-null because handleCryptOrEvent reads the bundle and
                // compares the action without its own null checks on the bundle.
                if (null != entity && null != entity.getBundle() && null != entity.getAction()) {
                    if (KGLog.isDebug()) {
                        KGLog.d(tag, "reportData:" + entity.toString());
                    }
                    Message message = handler.obtainMessage(MSG_REPORT_DATA);
                    message.obj = entity;
                    handler.sendMessage(message);
                }

            }

            @Override
            public void refresh() {
                // Starts polling after 1 second; pending MSG_POLL messages are not removed first,
                // so each call adds another message that reschedules itself.
                scheduleNextPoll(true);
                KGLog.d(tag, "startPolling:");
            }

            @Override
            public void flush() {
                if (handler != null) {
                    // Removing every pending MSG_POLL breaks the chain, because only a handled
                    // MSG_POLL schedules the next one.
                    handler.removeMessages(MSG_POLL);
                }
                KGLog.d(tag, "stopPolling:");
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KGLog.d(tag, "onDestroy:");
    }

    /**
     * The if-else chain runs at most one of its tasks per call and ignores unknown actions;
     * "app_awake" is checked in its own if after the chain.
     */
    protected void dispatchAction(Bundle bundle, String action) {
        if (action != null && !TextUtils.isEmpty(action)) {
            if (action.equals("push_setTag")) {//推送打标签
                // A push-tag request also triggers a new-message check using the stored check time
                // before the daily tag refresh.
                checkNewDynamic("");
                pushDailyTag();
            }else if (action.equals("activeLastId")) {//活动检测
                checkActivityValidity();
            } else if (action.equals("delete_user") || action.equals("add_user")) {
                updateUserTag(bundle, action);
            } else if (action.equals("get_user_info")) {//获得User 对象
                fetchUserInfo(bundle, action);
            } else if (action.equals("get_image")) {//获得开机画面
                downloadSplash(bundle);
            } else if (action.equals("get_userLoginInfo")) {//用户登录后台服务
                saveLoginInfo(bundle);
            } else if (action.equals("upload_DJSongList")) {//缓存DJ歌单
                cacheDJSongList(bundle);
            } else if (action.equals("checkNewMessage")) {
                checkNewDynamic("");
            } else if (action.equals("logout")) {
                onLogout();
            } else if (action.equals("doki_upload_task")) {//doki关联任务上报
                reportDokiTask(bundle);
            } else if (action.equals("get_video_config")) {//视频录制拍摄配置
                fetchVideoConfig(bundle);
            } else if (action.equals("get_video_list")) {
                queryLocalVideos();
            }

            // Kept outside the chain, so it runs for "app_awake" no matter what the chain did; no
            // other action equals this string, so at most one branch runs.
            if (action.equals("app_awake")) {//唤醒appStart
                awakeAppDaily();
            }
        }
    }


    /**
     * The 5 second sleep blocks the handler thread, so every message queued behind this one is
     * delayed by it.
     */
    private void cacheDJSongList(Bundle bundle) {

        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String ids = bundle.getString("DJSongList");
        if (!TextUtils.isEmpty(ids)) {
            // The request result is handled in the callback; a network error is ignored and leaves
            // the cache as it was.
            SongListApi.getInstance().getSongList(new JsonResponseListener2() {
                @Override
                public void onResponseJson(JSONObject jsonObject, int i) {
                    LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                    if (result.isSuccess()) {
                        String data = jsonObject.optString("data");
                        // An empty data field means no list is cached; a parse failure below is
                        // only printed and also leaves the cache unchanged.
                        if (TextUtils.isEmpty(data)) return;
                        try {
                            DJSongList list = DJSongListParser.parse(new JSONObject(data));
                            DjSongListCache.updateSongList(BackgroundSerivce.this, list);
                            KGLog.d("BackgroundSerivce", "缓存歌单：" + list.getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError, int i) {

                }
            }, null, 1, ids, "BackgroundSerivce");
        }

    }

    private void fetchUserInfo(Bundle bundle, String action) {
        // Nothing is requested for a user id of zero or less.
        int userId = UserApi.getUserId();
        if (userId <= 0) {
            return;
        }
        // Stored time of the last successful fetch; with the 5 hour limit of 18,000,000 ms a fetch
        // made 3 hours ago is skipped and one made 6 hours ago is repeated, and a stored 0 always
        // requests.
        long requestTime = MusicBoxPreference.getInstance().getLong("get_user_info", 0);
        //间隔大于5个小时请求一次
        if (!(requestTime > 0 && System.currentTimeMillis() - requestTime <= 5 * 60 * 60 * 1000)) {
            KGLog.d("BackgroundSerivce", "请求用户：" + (System.currentTimeMillis() - requestTime));
            MyHomeApi.getInstance().getUserInfo(new JsonResponseListener2() {
                @Override
                public void onResponseJson(org.json.JSONObject jsonObject, int i) {
                    LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                    try {
                        if (result.isSuccess()) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            // An empty data object returns before the time is saved, so the next
                            // call requests again.
                            if (dataObj.length() == 0) {
                                return;
                            }
                            // The time is saved only after a successful response with data, so
                            // failed requests retry on the next call instead of waiting 5 hours.
                            MusicBoxPreference.getInstance().putLong("get_user_info", System.currentTimeMillis());
                            User userEntity = SongParser.parseUser(dataObj);
                            // The user is saved under the "client_user_cache8" cache name; a
                            // JSONException from a missing data object is only printed.
                            UserCache userCache = new UserCache(BackgroundSerivce.this.getApplication(), "client_user_cache8");
                            userCache.saveUser(userEntity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError, int i) {
                }
            }, UserApi.getUserId(), 0, "BackgroundSerivce");
        } else {
            KGLog.d("BackgroundSerivce", "已经请求过：" + (System.currentTimeMillis() - requestTime));
        }
    }

    private void updateUserTag(Bundle bundle, String action) {
        String userId = bundle.getString("add_user");
        // Both the action and the user id must be non-empty; any other action value does nothing.
        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(userId)) {
            // Push tags for followed users use an "f" prefix, so user id "123" becomes "f123", the
            // same form fetchFollowList builds.
            String usertag = String.valueOf("f" + userId);
            if (action.equals("delete_user")) {
                WsingPushManager.getInstance().removeTag(this, usertag);
            } else if (action.equals("add_user")) {
                WsingPushManager.getInstance().addTag(this, usertag);
            }
        }
    }

    private void checkActivityValidity() {
        // Only the first activity in the response is checked; a missing data array or first
        // element ends the callback.
        ActiveApi.getInstance().getActiveList(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                JSONArray array = jsonObject.optJSONArray("data");
                if (array == null) {
                    return;
                }
                JSONObject model = array.optJSONObject(0);
                if (model == null) {
                    return;
                }
                String id = model.optString("ID");
                // ET is read as seconds and scaled to milliseconds for Date; a missing ET gives 0,
                // a time before now, so the activity is logged as invalid.
                long endTime = model.optLong("ET") * 1000;

                if (new Date(endTime).before(new Date())) {
                    KGLog.d("BackgroundSerivce", "活动无效");
                } else if (!TextUtils.isEmpty(id)) {

                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {

            }
        }, 1, 1, 1, "BackgroundSerivce");
    }

    private void pushDailyTag() {
        // The tag refresh needs a logged-in user; a user id of zero or less only logs and returns.
        int userID = UserApi.getUserId();
        if (userID <= 0) {
            KGLog.d("BackgroundSerivce", "请先登录");
            return;
        }

        if (UserApi.isAvailable() && UserApi.isFollowMusicianWorksPushSwitch()) {
            String lastDate = MusicBoxPreference.getInstance().getString("push_setTag", "");
            // The stored date is written by fetchFollowList on a successful page, so a second call
            // on the same day returns here in release builds but goes on in debug builds.
            if (!TextUtils.isEmpty(lastDate) && lastDate.equals(dateFormat.format(System.currentTimeMillis()))) {
                KGLog.d("BackgroundSerivce", "今天已经请求过数据");
                if (!KGLog.isDebug()) {
                    return;
                }
            }

            // Paging starts at page 1 with nothing counted yet.
            fetchFollowList(1, 0);
        } else {
            KGLog.d("BackgroundSerivce", "请先打开直播推送开关");
            // With the push switch off, push is resumed and no tags are sent.
            WsingPushManager.getInstance().resumePush(this);
            return;
        }
    }

    private void fetchFollowList(final int pageIndex, final int totalCount) {
        // Stops once 300 followed users have been counted; with full pages of 20 that is after 15
        // requests, since the 16th call arrives with a total of 300.
        if (totalCount >= 300) return;
        String url = ApiUrls.apiBaseUrl + "follow/list";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userid", String.valueOf(UserApi.getUserId()));
        params.put("fields", "ID");
        params.put("pageindex", String.valueOf(pageIndex));
        // The page size of 20 is what makes each full page add 20 to the running total.
        params.put("pagesize", String.valueOf(20));
        params.put("from", "androidPhone");
        HttpRequestHelper.request(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                KGLog.d("BackgroundSerivce", "请求成功");
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                if (result.isSuccess()) {
                    // Every successful page rewrites today's date, so the day counts as done even
                    // if later pages fail.
                    MusicBoxPreference.getInstance().putString("push_setTag", new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
                    JSONArray array = jsonObject.optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        final int resultLength = array.length();
                        // The set drops duplicate ids within a page and keeps their order; entries
                        // with an empty ID are skipped.
                        Set<String> set = new LinkedHashSet<>();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object = array.optJSONObject(j);
                            String followId = object.optString("ID");
                            if (TextUtils.isEmpty(followId)) continue;
                            set.add(String.valueOf("f" + followId));
                        }
                        if (set.size() > 0)
                            WsingPushManager.getInstance().addStatusTag(BackgroundSerivce.this, set);
                        if (resultLength > 0) {
                            // Waits 10 seconds between pages. The next page request is posted
                            // to the handler, so the response callback returns at once.
                            // Recursion carries the next page index and the running total. It also
                            // stops on its own when a page comes back empty.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchFollowList(pageIndex + 1, totalCount + resultLength);
                                }
                            }, 10 * 1000);
                        }
                    } else {
                        KGLog.d("BackgroundSerivce", "没有关注人:");
                    }
                } else {
                    KGLog.d("BackgroundSerivce", "request is flase");
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                // Errors only log and end the paging; no retry is scheduled.
                KGLog.d("BackgroundSerivce", "error " + volleyError.getType());
            }
        }, url, params, 1, "BackgroundSerivce");
    }

    private void downloadSplash(Bundle bundle) {
        ArrayList<SplashImage> images = null;
        try {
            // Falls back to 240 dpi when the bundle has no value.
            int bundleInt = bundle.getInt("dpi", 240);
            // Float division avoids integer truncation; for example 2340 by 1080 is about 2.17,
            // above 16/9 (about 1.78), so the screen counts as full, while 1920 by 1080 equals
            // 16/9 and does not.
            boolean isFullScreen = (float) ToolUtils.getHeight(MyApplication.getContext()) / (float) ToolUtils.getWidth(MyApplication.getContext()) > 16f / 9f;
            images = SplashImageManager.getInstance().loadSplashImages(bundleInt, isFullScreen, this);
            // No images means there is nothing to download.
            if (images == null || images.size() == 0)
                return;

            KGLog.d("entry", "before:" + images.toString());
            KGLog.d("entry", "size:" + images.size());
            // Only the first image returned is downloaded.
            SplashImage model = images.get(0);
            HttpDownloader httpDownloader = new HttpDownloader();
            String fileName = FileUtils.convertUrlToFileName(model.getPic());
            KGLog.d("entry", model.getPic());
            // downfile returns 0 on a new download, 1 when the file already exists and -1 on
            // failure; 0 and 1 both record the local path so an existing file is reused.
            int result = httpDownloader.downfile(model.getPic(), getSplashDir(), fileName);
            if (result == 0) {
                KGLog.d("entry", "下载成功！");
                // The saved path is the splash directory plus the name made from the picture URL,
                // which is the same file downfile wrote.
                SplashImageManager.getInstance().saveImage(MyApplication.getContext(), 1, model, 1, getSplashDir() + fileName);
            } else if (result == 1) {
                KGLog.d("entry", "已有文件！");
                SplashImageManager.getInstance().saveImage(MyApplication.getContext(), 1, model, 1, getSplashDir() + fileName);
            } else if (result == -1) {
                KGLog.d("entry", "下载失败！");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TaggedException e) {
            e.printStackTrace();
        }

    }

    private void saveLoginInfo(Bundle bundle) {
        bundle.getString("u");
        bundle.getString("p");
        bundle.getBoolean("c", false);
        String sign = bundle.getString("s");
        int userId = bundle.getInt("i", 0);
        // Without a sign or a positive id nothing is saved and awakeAppDaily is not called.
        if (TextUtils.isEmpty(sign) || userId <= 0) {
            KGLog.d("缺少参数");
            return;
        }
        try {
            UserSign userSign = new UserSign();
            userSign.setSign(sign);
            // Fetches the user by the stored id, which startUserLogin set to the same value before
            // sending; the fetch runs directly on the handler thread.
            User user = new UserApi().fetchUser(UserApi.getUserId());
            // The sign file and nickname are written only when a user comes back; a failure is
            // printed and awakeAppDaily still runs.
            if (user != null) {
                userSign.setUser(user);
                ToolUtils.saveObjectToFile(this.getApplication(), "signsx.data", userSign);
                ToolUtils.writePrefValue("LoginPref", this.getApplication(), "NickNames", user.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        awakeAppDaily();//唤醒
    }

    private void checkNewDynamic(String checkTime) {
        final String checkMsgTime;
        // An empty checkTime means the time stored by NewMessageEntity is used, which is how
        // onHandleMessage and dispatchAction call it.
        checkMsgTime = TextUtils.isEmpty(checkTime) ? NewMessageEntity.getCheckMsgTime(this) : checkTime;
        // The stored login sign is decoded first; an empty result means no logged-in user, so no
        // request is made.
        String loginSign = ToolUtils.decodeSign(UserApi.getLoginSign(this));
        if (TextUtils.isEmpty(loginSign)) {
            KGLog.d("BackgroundSerivce", "未登录，不请求");
        } else {
            DynamicApi.getInstance().checkNewMessage(checkMsgTime, 1, loginSign, "BackgroundSerivce", new JsonResponseListener2() {
                @Override
                public void onResponseJson(JSONObject jsonObject, int i) {
                    LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                    if (result.isSuccess()) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            long createTime = data.optLong("createTime");
                            // A reply whose createTime equals the check time, for example 1700
                            // against a stored "1700", is treated as nothing new and is not
                            // broadcast.
                            if (!TextUtils.isEmpty(checkMsgTime) && String.valueOf(createTime).equals(checkMsgTime)) {
                                KGLog.d("BackgroundSerivce", "没有最新动态，不发送出去");
                                return;
                            }
                            String checkId = NewMessageEntity.getCheckMsgId(BackgroundSerivce.this);
                            String dynamicId = data.optString("belongId");
                            // A reply whose belongId equals the stored check id is also treated as
                            // nothing new.
                            if (!TextUtils.isEmpty(checkId) && String.valueOf(checkId).equals(dynamicId)) {
                                KGLog.d("BackgroundSerivce", "没有最新动态dynamicId 一样，不发送出去");
                                return;
                            }
                            // Nothing here saves the new time or id, so the same reply is
                            // broadcast again on every check until NewMessageEntity's stored
                            // values change.
                            NewMessageEntity newEntity = new NewMessageEntity();
                            newEntity.setMessageId(data.optString("id"));
                            newEntity.setBelongId(data.optString("belongId"));
                            newEntity.setCreateTime(createTime);
                            // Receivers must register for the "checkMsgAction" action and read the
                            // entity from the extra of the same name.
                            Intent intent = new Intent("checkMsgAction");
                            intent.putExtra("checkMsgAction", newEntity);
                            sendBroadcast(intent);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError, int i) {

                }
            });
        }

    }

    private void onLogout() {
        clearLoginState();
    }

    private void clearLoginState() {
        // Cancels the queued requests that this class tagged with "BackgroundSerivce" so their
        // callbacks do not write state after logout.
        MyApplication.getRequestQueenManager().cancelAll("BackgroundSerivce");
        KGLog.d("checkMsg", "子线程退出登录:" + 0);
        // Overwrites the stored check-message values that checkNewDynamic compares against.
        NewMessageEntity.saveCheckMsg(this, String.valueOf(0), "2");
        // Clearing the awake date lets the next awakeAppDaily call send its request even on the
        // same day.
        MusicBoxPreference.getInstance().putString("app_awake", "");
    }

    private void reportDokiTask(Bundle bundle) {
        // Both ids default to -1 when missing, so a missing extra fails the positive check below
        // and nothing is reported.
        final int dokiId = bundle.getInt(DokiConstants.EXTRA_DOKI_ID, -1);
        int taskType = bundle.getInt(DokiConstants.EXTRA_TASK_TYPE, -1);
        bundle.getString(DokiConstants.EXTRA_SIGN);
        if (dokiId > 0 && taskType > 0) {
            // isLogin is reset and set to true only when a login sign exists. The report request
            // is sent only when a login sign exists.
            MyApplication.getInstance().isLogin = false;
            String loginSign = UserApi.getLoginSign(this);
            if (!TextUtils.isEmpty(loginSign)) {
                MyApplication.getInstance().isLogin = true;
            } else {
                KGLog.d(DokiTaskLogic.TAG, "doki上报：未登录，不上报");
                return;
            }
            // The response and any error are only logged, and only in debug builds; nothing else
            // depends on the result.
            DokiTaskManager.getInstance().requestDokiTask(new JsonResponseListener2() {
                @Override
                public void onResponseJson(JSONObject jsonObject, int i) {
                    if (KGLog.isDebug() && jsonObject != null && !TextUtils.isEmpty(jsonObject.toString())) {
                        KGLog.d(DokiTaskLogic.TAG, "doki上报：" + jsonObject.toString());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError, int i) {
                    if (KGLog.isDebug() && volleyError != null && !TextUtils.isEmpty(volleyError.getMessage())) {
                        KGLog.d(DokiTaskLogic.TAG, "doki上报Error：" + volleyError.getMessage());
                    }
                }
            }, dokiId, taskType, 1, "BackgroundSerivce");

        }
    }

    private void fetchVideoConfig(Bundle bundle) {
        // Fetches the video recording config and stores it only after a successful standard
        // response.
        VideoRecordApi.getInstance().requestMutiVideo(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                if (result.isSuccess()) {
                    JSONArray array = jsonObject.optJSONArray("data");
                    // A missing or empty data array keeps whatever config was stored before.
                    if (array == null || array.length() <= 0) return;
                    ArrayList<VideoModelList> tempList = new ArrayList<>();
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject object = array.optJSONObject(j);
                        // Each element is converted with Gson into a VideoModelList; the list is
                        // only used to check that something converted.
                        VideoModelList modelList = (VideoModelList) GsonUtil.getInstall().fromJson(object.toString(), VideoModelList.class);
                        tempList.add(modelList);
                    }
                    if (tempList.size() > 0) {
                        // The raw array text is stored, not the converted list, so readers of
                        // "VideoModelList.dt" must parse the JSON themselves.
                        PrefsHelper.putString(MyApplication.getContext(), "VideoModelList.dt", array.toString());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {

            }
        }, 1, "BackgroundSerivce");
    }

    private void queryLocalVideos() {
        // start stays 0 in release builds because the elapsed time is only computed and logged in
        // debug builds.
        long start = 0;
        if (KGLog.isDebug()) {
            start = System.currentTimeMillis();
            KGLog.d("BackgroundSerivce", "开始queryVideo");
        }
        // The scan of the external storage root runs directly on the handler thread, so later
        // messages wait until it finishes.
        LocalVideoUtils.scanMediaFolder(getApplication(), Environment.getExternalStorageDirectory());
        if (KGLog.isDebug()) {
            long end = System.currentTimeMillis() - start;
            KGLog.d("BackgroundSerivce", "更新本地文件耗时：" + end);
        }
        // The local video scan runs only when storage permission has been granted.
        if (PermissionChecker.hasPermissions(getApplicationContext(), PermissionNames.STORAGE)) {
            LocalVideoUtils.scanLocalVideos();
        }
    }

    private void awakeAppDaily() {


        // isLogin is set from whether a login sign is stored; without one it becomes false and
        // nothing is sent.
        String loginSign = UserApi.getLoginSign(this);
        if (TextUtils.isEmpty(loginSign)) {
            MyApplication.getMyApplication().isLogin = false;
            return;
        }
        MyApplication.getMyApplication().isLogin = true;
        String lastDate = MusicBoxPreference.getInstance().getString("app_awake", "");
        // Once a day: the date is written only on a successful response, so a failed request is
        // retried on the next call, and clearLoginState clears it at logout.
        if (!TextUtils.isEmpty(lastDate) && lastDate.equals(dateFormat.format(System.currentTimeMillis()))) {
            KGLog.d("BackgroundSerivce", "今天已经唤醒过");
            if (!KGLog.isDebug()) {
                return;
            }
        }

        CircleRequests.getInstance().appAwake(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {

                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                if (result.isSuccess()) {
                    MusicBoxPreference.getInstance().putString("app_awake", new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {

            }
        }, loginSign, 1, "BackgroundSerivce");
    }
    /**
     * 闪屏图片保存路径
     */
    private String getSplashDir() {
        // With no application context the directory is empty, so the caller's path is only the
        // file name.
        Context appContext = getApplicationContext();
        if (appContext == null) {
            return "";
        }
        File externalDir = appContext.getExternalCacheDir();
        if (externalDir != null) {
            // Prefers a ".splash" folder in the external cache; the mkdirs result is ignored and
            // exists decides whether the folder is used.
            File splashDir = new File(externalDir.getAbsoluteFile() + File.separator + ".splash");
            splashDir.mkdirs();
            if (splashDir.exists()) {
                return splashDir.getAbsolutePath() + File.separator;
            }
        }
        // Falls back to the internal cache directory; both paths end in a separator because
        // callers append the file name directly.
        return appContext.getCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * Reached from saveEntity through MSG_REPORT_DATA, which makes sure the bundle is non-null
     * before the message is posted.
     */
    protected void handleCryptOrEvent(Bundle bundle, String action) {
        if (action != null) {
            if (action.equals("crypt")) {
                if (bundle.getSerializable("crypt") != null) {
                    // The "crypt" extra must be a HashMap; its contents are handed to CryptManager
                    // to request a session key.
                    HashMap serializable = (HashMap) bundle.getSerializable("crypt");
                    CryptManager.getInstance().requestSessionKey(serializable);
                }
            } else if (action.equals("onevent")) {
                // Each report type is matched with instanceof in order, and the first match wins,
                // so if one report class extends another the subclass must stay above its parent;
                // unmatched types are dropped.
                Serializable serializable = bundle.getSerializable("onevent");
                if (serializable != null) {
                    if (serializable instanceof PlayReport) {
                        UmsHelper.getInstance().reportShare(getApplicationContext(), (PlayReport) serializable);
                    } else if (serializable instanceof DownloadReport) {
                        UmsHelper.getInstance().reportDownload(getApplicationContext(), (DownloadReport) serializable);
                    } else if (serializable instanceof ActionReport) {
                        UmsHelper.getInstance().reportPlay(getApplicationContext(), (ActionReport) serializable);
                    } else if (serializable instanceof CollectEvent) {
                        UmsHelper.getInstance().reportCollect(getApplicationContext(), (CollectEvent) serializable);
                    } else if (serializable instanceof SearchEvent2) {
                        UmsHelper.getInstance().reportSearch(getApplicationContext(), (SearchEvent2) serializable);
                    } else if (serializable instanceof ErrorReport) {
                        UmsHelper.getInstance().reportDjSongList(getApplicationContext(), (ErrorReport) serializable);
                    } else if (serializable instanceof FlagReport) {
                        UmsHelper.getInstance().reportComment(getApplicationContext(), (FlagReport) serializable);
                    } else if (serializable instanceof ShareReport) {
                        UmsHelper.getInstance().reportLike(getApplicationContext(), (ShareReport) serializable);
                    } else if (serializable instanceof ClickReport) {
                        UmsHelper.getInstance().reportFollow(getApplicationContext(), (ClickReport) serializable);
                    } else if(serializable instanceof PlaylistShareEvent){
                        UmsHelper.getInstance().reportPlaylistShare(getApplicationContext(),(PlaylistShareEvent)serializable);
                    } else if(serializable instanceof PlaylistEvent){
                        UmsHelper.getInstance().reportPlaylist(getApplicationContext(),(PlaylistEvent)serializable);
                    }  else if (serializable instanceof SimpleReport) {
                        UmsHelper.getInstance().reportMvComment(getApplicationContext(), (SimpleReport) serializable);
                    }  else if (serializable instanceof PlayStateReport) {
                        UmsHelper.getInstance().reportMvLike(getApplicationContext(), (PlayStateReport) serializable);
                    } else if (serializable instanceof ArtistReport) {
                        UmsHelper.getInstance().reportMvPlay(getApplicationContext(), (ArtistReport) serializable);
                    }  else if (serializable instanceof ProgressReport) {
                        UmsHelper.getInstance().reportMvFavorite(getApplicationContext(), (ProgressReport) serializable);
                    } else if (serializable instanceof MarkedReport) {
                        UmsHelper.getInstance().reportMvShare(getApplicationContext(), (MarkedReport) serializable);
                    }   else if (serializable instanceof RatioReport) {
                        UmsHelper.getInstance().reportMvPlaylist(getApplicationContext(), (RatioReport) serializable);
                    }  else if (serializable instanceof CodeReport) {
                        UmsHelper.getInstance().reportMvDetail(getApplicationContext(), (CodeReport) serializable);
                    }   else if (serializable instanceof TaggedSearchReport) {
                        UmsHelper.getInstance().reportSongPlay(getApplicationContext(), (TaggedSearchReport) serializable);
                    } else if (serializable instanceof PairReport) {
                        UmsHelper.getInstance().reportSongFavorite(getApplicationContext(), (PairReport) serializable);
                    } else if (serializable instanceof SearchSongReport) {
                        UmsHelper.getInstance().reportSongRecord(getApplicationContext(), (SearchSongReport) serializable);
                    } else if (serializable instanceof RankReport) {
                        UmsHelper.getInstance().reportSongEdit(getApplicationContext(), (RankReport) serializable);
                    }  else if (serializable instanceof EmptyReport) {
                        UmsHelper.getInstance().reportSongEmpty(getApplicationContext(), (EmptyReport) serializable);
                    }  else if (serializable instanceof FlaggedReport) {
                        UmsHelper.getInstance().reportSongComment(getApplicationContext(), (FlaggedReport) serializable);
                    }   else if (serializable instanceof TaggedReport) {
                        UmsHelper.getInstance().reportSongLike(getApplicationContext(), (TaggedReport) serializable);
                    }  else if (serializable instanceof KeyedReport) {
                        UmsHelper.getInstance().reportSongShare(getApplicationContext(), (KeyedReport) serializable);
                    } else if (serializable instanceof SongListHolder) {
                        UmsHelper.getInstance().reportSongCollect(getApplicationContext(), (SongListHolder) serializable);
                    } else if (serializable instanceof SongPage) {
                        UmsHelper.getInstance().reportSongPlaylistAdd(getApplicationContext(), (SongPage) serializable);
                    } else if (serializable instanceof SongListReport) {
                        UmsHelper.getInstance().reportSongSearch(getApplicationContext(), (SongListReport) serializable);
                    }


                }
            }
        }
    }

    /**
     * isImmediate 为 true 时 1 秒后轮询，否则按 pollTime 分钟间隔轮询（未设置或小于等于0时为5分钟）
     * @param isImmediate
     */
    private void scheduleNextPoll(boolean isImmediate) {
        // Without a handler there is nothing to schedule, so polling quietly stops.
        if (handler == null) {
            return;
        }
        if (isImmediate) {
            handler.sendEmptyMessageDelayed(MSG_POLL, 1 * 1000);
        } else {
            // For example a pollTime of 3 gives 3 × 60 × 1000 = 180,000 ms, while a missing, zero
            // or negative value falls back to 5 minutes, 300,000 ms.
            int pollTimeInterval = PrefsHelper.getInt(MyApplication.getContext(), "pollTime", 5);
            if (pollTimeInterval <= 0) {
                pollTimeInterval = 5;
            }
            handler.sendEmptyMessageDelayed(MSG_POLL, pollTimeInterval * 60 * 1000);
        }
    }
}
