/*
 * Guards every entry into video recording, model playback and publishing with local checks and a
 * server-side permission config, then runs the caller's navigation. Each public start method
 * passes handleRecordAction a Callback and a type of 1, 2 or 3. Preconditions are checked first
 * and type 3 proceeds at once. Types 1 and 2 take the config from a ten-minute cache, or fetch it
 * behind a loading dialog, before checkRecordAccess decides whether to proceed or offer an apply
 * dialog. The single instance holds the cached config and its time, and is the listener for the
 * transient audio focus requested before navigation.
 */
package com.dalvotix.client.videorecord.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.coolshot.file.ActivityNavigator;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.inducted.PropagandaActivity;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.verification.dialog.BindPhoneTipsDialog;
import com.dalvotix.client.videorecord.api.VideoRecordApi;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.ConfirmDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 视频录制前置检查与配置工具类
 */
public class VideoRecordManager implements AudioManager.OnAudioFocusChangeListener{

    /**
     * Created by getInstance on first use; all cached config lives on this one object.
     */
    private static VideoRecordManager instance;
    private RecordConfig config;
    /**
     * Time the config was stored; 0 means nothing has been cached yet.
     */
    private long lastConfigTime;
    /**
     * Also the Volley request tag, so cancelAll with it drops every pending config request.
     */
    private static String TAG="ActivityVideoRecordUtils";

    /**
     * Server flags parsed from the response's data object; a missing field reads as an empty
     * string or 0.
     */
    public static class RecordConfig {
        public String publishMsg;
        public String joinMsg;
        public String bindMsg;
        public int ifJoin;
        public int ifOpen;
        public int ifMusician;
        public int ifBindMobile;
    }

    /**
     * The callbacks passed to handleRecordAction and fetchConfig are always called with null, so
     * the ones here ignore their argument.
     */
    public interface Callback<T> {
        void onResult(T result);
    }

    private VideoRecordManager() {}

    public static VideoRecordManager getInstance() {
        if (instance == null) {
            instance = new VideoRecordManager();
        }
        return instance;
    }

    /**
     * 启动视频录制
     */
    public void startRecord(final Activity activity) {
        // Type 2 proceeds when if_open is 0 or if_musician is 1; this path also starts the config
        // service after navigating.
        handleRecordAction(activity, new Callback<RecordConfig>() {
            @Override
            public void onResult(RecordConfig result) {
                ActivityNavigator.startVideoModelActivity(activity);
                requestAudioFocusAndPause(activity);
                startVideoConfigService(activity);
            }
        }, 2);
    }

    /**
     * 带参数启动录制
     */
    public void startRecordWithArgs(final Activity activity, final String arg1, final String arg2) {
        handleRecordAction(activity, new Callback<RecordConfig>() {
            @Override
            public void onResult(RecordConfig result) {
                ActivityNavigator.startVideoModelActivity(activity, arg1, arg2);
                requestAudioFocusAndPause(activity);
                startVideoConfigService(activity);
            }
        }, 2);
    }

    /**
     * 带ViewPort参数启动录制
     */
    public void startRecordWithViewPorts(final Activity activity, final int width, final int height, final ArrayList<ViewPort> viewPorts) {
        // Type 1 checks if_join instead of if_open, and a blocked user sees join_msg rather than
        // publish_msg.
        handleRecordAction(activity, new Callback<RecordConfig>() {
            @Override
            public void onResult(RecordConfig result) {
                ActivityNavigator.startVideoModelActivity(activity, width, height, viewPorts);
                requestAudioFocusAndPause(activity);
                startVideoConfigService(activity);
            }
        }, 1);
    }

    /**
     * 打开视频模块
     */
    public void openVideoModel(final Activity activity, final VideoModel videoModel) {
        // Type 3 needs no config once the local preconditions pass.
        handleRecordAction(activity, new Callback<RecordConfig>() {
            @Override
            public void onResult(RecordConfig result) {
                ActivityNavigator.startMainActivity(activity, videoModel);
                requestAudioFocusAndPause(activity);
            }
        }, 3);
    }

    /**
     * 上传视频模块
     */
    public void uploadVideoModel(final Activity activity, final VideoModel videoModel) {
        handleRecordAction(activity, new Callback<RecordConfig>() {
            @Override
            public void onResult(RecordConfig result) {
                ActivityNavigator.startPublishActivity(activity, videoModel);
                requestAudioFocusAndPause(activity);
            }
        }, 3);
    }

    /**
     * 从Context启动录制
     */
    public void startRecordFromContext(final Context context, final int arg1, final int arg2, final int arg3, final ArrayList<ViewPort> viewPorts) {
        // A context that is not an Activity does nothing, since the checks need an Activity for
        // dialogs and UI-thread posts.
        if (context instanceof Activity) {
            handleRecordAction((Activity) context, new Callback<RecordConfig>() {
                @Override
                public void onResult(RecordConfig result) {
                    ActivityNavigator.startMainActivity(context, arg1, arg2, arg3, viewPorts);
                    requestAudioFocusAndPause(context);
                }
            }, 2);
        }
    }

    /**
     * 启动后台服务获取配置
     */
    private void startVideoConfigService(Activity activity) {
        // Sends BackgroundSerivce an intent with the action get_video_config once the record
        // screen has been launched.
        Intent intent = new Intent(activity, BackgroundSerivce.class);
        intent.setAction("get_video_config");
        activity.startService(intent);
    }

    /**
     * 检查录制前置条件
     */
    private boolean checkRecordPreconditions(Context context) {
        // Returns true when recording must be blocked, after a toast for the first failing check;
        // only one toast appears. A queryNextId result of 0 or more counts as an upload still
        // pending.
        if (MyApplication.getInstance().getUploadVideoManager().queryNextId(context) >= 0) {
            ToolUtils.showToast(context, "有视频还在上传中，稍等下呗");
            return true;
        }
        if (Build.VERSION.SDK_INT < 18) {
            ToolUtils.showToast(context, "Andorid版本不能小于18哦");
            return true;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToolUtils.showToast(context, "请先插入sd卡");
            return true;
        }
        // The limit is exclusive: exactly 500 MB free still blocks.
        if (getAvailableSpaceMb(Environment.getExternalStorageDirectory().getPath()) <= 500) {
            ToolUtils.showToast(context, "存储空间必须大于500MB");
            return true;
        }
        return false;
    }

    /**
     * 获取可用空间（MB）
     */
    public long getAvailableSpaceMb(String path) {
        StatFs stat = new StatFs(path);
        long size = stat.getBlockSize();
        long count = stat.getAvailableBlocks();
        // Both factors are longs, so the product does not overflow: 4096-byte blocks times 262144
        // free blocks is 1073741824 bytes, which gives 1024; the division drops any remainder.
        return (count * size) / (1024 * 1024);
    }

    /**
     * 清除缓存的配置
     */
    public void clearConfig() {
        // Only the config is cleared and lastConfigTime stays, but getValidConfig then returns
        // that null config anyway.
        config = null;
    }

    /**
     * 获取有效的缓存配置（缓存10分钟）
     */
    private RecordConfig getValidConfig() {
        // Valid for under 600000 ms: stored at time t, a call at t+599999 returns it and a call at
        // t+600000 returns null.
        return lastConfigTime <= 0L || System.currentTimeMillis() - lastConfigTime >= 600000L ? null : config;
    }

    /**
     * 缓存配置
     */
    private void cacheConfig(RecordConfig config) {
        // Stamped on every store, so each successful fetch restarts the ten-minute window.
        lastConfigTime = System.currentTimeMillis();
        this.config = config;
    }

    /**
     * 获取录制配置并检查手机绑定
     */
    public void fetchConfig(final Activity activity, final Callback<RecordConfig> callback) {
        // Checks only phone binding, not the join, open or musician flags; like handleRecordAction
        // it does nothing once a precondition fails.
        if (!checkRecordPreconditions(activity)) {
            RecordConfig config = getValidConfig();
            if (config == null) {
                requestConfig(activity, new Callback<RecordConfig>() {
                    @Override
                    public void onResult(RecordConfig result) {
                        handleConfigResult(activity, result, callback);
                    }
                });
            } else {
                handleConfigResult(activity, config, callback);
            }
        }
    }

    /**
     * 处理录制动作（带验证）
     */
    public void handleRecordAction(final Activity activity, final Callback<RecordConfig> callback, final int type) {
        if (!checkRecordPreconditions(activity)) {
            RecordConfig config = getValidConfig();
            // Type 3 proceeds before any config is looked at.
            if (type == 3) {
                callback.onResult(null);
            } else if (config == null) {
                requestConfig(activity, new Callback<RecordConfig>() {
                    @Override
                    public void onResult(RecordConfig result) {
                        checkRecordAccess(activity, result, callback, type);
                    }
                });
            } else {
                // A cached config answers at once; the fetch that follows has no callback and no
                // dialog and only refreshes the cache for later calls.
                checkRecordAccess(activity, config, callback, type);
                fetchRecordConfig(activity, null, null, false);
            }
        }
    }

    /**
     * 请求配置
     */
    private void requestConfig(Activity activity, Callback<RecordConfig> callback) {
        // A finishing activity sends no request, and its callback never runs; the same holds when
        // the user is not logged in or there is no network.
        if (activity != null && !activity.isFinishing()) {
            if (!MyApplication.getInstance().isLogin) {
                if (activity instanceof SingBaseCompatActivity) {
                    ((SingBaseCompatActivity) activity).toLogin();
                }
            } else if (!ToolUtils.checkNetwork(activity)) {
                showToastRes(activity, R.string.http_net_unavailable);
            } else {
                LoadingDialog loading = new LoadingDialog(activity);
                // Any dismissal of the dialog cancels every request tagged TAG, so a user who
                // closes the wait drops the fetch and the callback never runs.
                loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        MyApplication.getRequestQueenManager().cancelAll(VideoRecordManager.TAG);
                    }
                });
                loading.show();
                fetchRecordConfig(activity, callback, loading, true);
            }
        }
    }

    /**
     * 获取录制配置
     */
    private void fetchRecordConfig(final Activity activity, final Callback<RecordConfig> callback, final LoadingDialog loading, final boolean showError) {
        // Tagged with TAG so that requestConfig's loading dialog can cancel it.
        VideoRecordApi.getInstance().requestCheckShootStatus(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int eventType) {
                LogicResult result = ResponseParser.getInstance().parse(jsonObject);
                if (result.isSuccess()) {
                    RecordConfig recordConfig = new RecordConfig();
                    JSONObject data = jsonObject.optJSONObject("data");
                    // A success result without a data object produces no config, no callback and
                    // no cache update.
                    if (data != null) {
                        recordConfig.publishMsg = data.optString("publish_msg");
                        recordConfig.joinMsg = data.optString("join_msg");
                        recordConfig.bindMsg = data.optString("bind_msg");
                        recordConfig.ifOpen = data.optInt("if_open");
                        recordConfig.ifJoin = data.optInt("if_join");
                        recordConfig.ifMusician = data.optInt("if_musician");
                        recordConfig.ifBindMobile = data.optInt("if_bindmobile");
                        if (callback != null) {
                            callback.onResult(recordConfig);
                        }
                        // Cached after the callback has run; the store time starts the ten-minute
                        // window.
                        cacheConfig(recordConfig);
                    } else if (!showError) {
                        showToastText(activity, result.getMessage());
                    }
                } else if (!showError) {
                    showToastText(activity, result.getMessage());
                }
                // Cancelling the dialog also fires its dismiss listener, which cancels whatever is
                // still queued under TAG.
                if (loading != null) {
                    loading.cancel();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int eventType) {
                if (!showError) {
                    handleVolleyError(activity, error);
                    if (loading != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.cancel();
                            }
                        });
                    }
                }
            }
        }, 1, TAG);
    }

    /**
     * 处理配置结果
     */
    private void handleConfigResult(Activity activity, RecordConfig config, Callback<RecordConfig> callback) {
        // A null config leaves nothing to act on: no dialog is shown and the callback is not run.
        if (config == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // if_bindmobile 0 shows the phone-binding dialog and stops; any other value lets
                // the caller proceed.
                if (config.ifBindMobile == 0) {
                    showVerificationDialog(activity, config.bindMsg);
                } else {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * 检查录制权限
     */
    private void checkRecordAccess(final Activity activity, final RecordConfig config, final Callback<RecordConfig> callback, final int type) {
        if (config == null) {
            return;
        }
        // Type 1 with if_join 0, type 2 with if_open 0, type 3, or if_musician 1 all proceed;
        // every other case shows the apply dialog and never calls the callback.
        if (type == 1 && config.ifJoin == 0) {
            callback.onResult(null);
        } else {
            if (type == 2 && config.ifOpen == 0) {
                callback.onResult(null);
                return;
            }
            if (type == 3) {
                callback.onResult(null);
                return;
            }
            if (config.ifMusician == 1) {
                callback.onResult(null);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                        // Type 1 shows join_msg and other types show publish_msg; the right button
                        // opens PropagandaActivity, and the caller's navigation does not happen.
                        String message = type == 1 ? config.joinMsg : config.publishMsg;
                        confirmDialog.setMessage(message);
                        confirmDialog.setRightText("申请");
                        confirmDialog.setLeftText("取消");
                        confirmDialog.setRightClickListener(new ConfirmDialog.RightClickListener() {
                            @Override
                            public void rightClick() {
                                Intent intent = new Intent(activity, PropagandaActivity.class);
                                activity.startActivity(intent);
                            }
                        });
                        confirmDialog.show();
                    }
                });
            }
        }
    }

    /**
     * 请求音频焦点并暂停播放
     */
    private void requestAudioFocusAndPause(Context context) {
        int playState = PlayerController.getPlayState();
        // Player state 5 leads to pause and state 3 to stop before focus is requested; other
        // states are left as they are.
        if (playState == 5) {
            PlayerController.pause();
        } else if (playState == 3) {
            PlayerController.stop();
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @Override
    public void onAudioFocusChange(int i) {

    }

    /**
     * 显示绑定手机提示对话框
     */
    private static void showVerificationDialog(Activity activity, String message) {
        BindPhoneTipsDialog dialog = new BindPhoneTipsDialog(activity);
        dialog.setChildGravity(Gravity.CENTER);
        // Neither an outside touch nor back closes this dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTips(message);
        dialog.show();
    }

    /**
     * 处理网络错误
     */
    public void handleVolleyError(Activity activity, VolleyError error) {
        switch (error.getType()) {
            case SERVER:
                showToastRes(activity, R.string.server_err);
                break;
            case NETWORK:
                // A NETWORK error is split by a new connectivity check into offline and other
                // network failure.
                if (!ToolUtils.checkNetwork(activity)) {
                    showToastRes(activity, R.string.http_net_unavailable);
                } else {
                    showToastRes(activity, R.string.other_net_err);
                }
                break;
            default:
                showToastRes(activity, R.string.other_net_err);
        }
    }

    /**
     * 显示Toast资源
     */
    private void showToastRes(Activity activity, int resId) {
        // Resolves the string on the calling thread, then posts the toast.
        showToastText(activity, activity.getString(resId));
    }

    /**
     * 显示Toast文本
     */
    private void showToastText(final Activity activity, final String message) {
        // Posted with runOnUiThread so it can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToolUtils.showToast(activity, message);
            }
        });
    }
}
