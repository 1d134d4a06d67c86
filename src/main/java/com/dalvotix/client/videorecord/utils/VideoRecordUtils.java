/*
 * Gates every route into the recording and editing screens. Each public start method passes
 * startRecordOfType or startRecordAfterCheck a Callback that does the navigation. Both first run
 * canStartRecording's device and upload checks, then TeenyManager's check, and continue either
 * inline or from onVerified. In startRecordOfType the int type picks the path: 3 calls the
 * callback at once, while 1 and 2 need a shoot-status config. That config comes from a ten-minute
 * cache or is fetched behind a LoadingDialog, and showApplyDialog uses it to either call the
 * callback or show an apply prompt. The single shared instance holds the cached config and its
 * timestamp, and is also the audio-focus listener used when playback is paused.
 */
package com.dalvotix.client.videorecord.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.coolshot.file.ActivityNavigator;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.inducted.PropagandaActivity;
import com.dalvotix.client.permissions.PermissionUtils;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.service.BackgroundServiceUtils;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.verification.dialog.BindPhoneTipsDialog;
import com.dalvotix.client.videorecord.api.VideoRecordApi;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.ConfirmDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoRecordUtils implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Used as the volley request tag, so dismissing fetchConfig's loading dialog cancels every
     * shoot-status request sent from this class.
     */
    private static String TAG = "ActivityVideoRecordUtils";
    /**
     * Milliseconds at the last successful config parse; zero means nothing has been cached, and
     * getCachedConfig treats that as no cache.
     */
    private long cacheTime;
    private VideoRecordConfig cachedConfig;
    private static VideoRecordUtils instance;
    private VideoRecordUtils() {
    }

    public static VideoRecordUtils getInstance() {
        if (instance == null) {
            instance = new VideoRecordUtils();
        }
        return instance;
    }

    /**
     * Type 2, so the server's ifOpen flag decides whether the apply prompt replaces entry. Once
     * entry is allowed, the callback opens the video-model screen, pauses playback and sends a
     * get_video_config intent to the background service.
     */
    public void startRecord(Activity activity){
        startRecordOfType(activity, new Callback<VideoRecordConfig>() {
            @Override
            public void onResult(VideoRecordConfig result) {
                ActivityNavigator.startVideoModelActivity(activity);
                requestAudioFocusAndPause(activity);
                startBackgroundConfigService(activity);
            }
        },2);

    }
    public void startRecordWithText(Activity activity,String topicId,String topicName){
        startRecordOfType(activity, new Callback<VideoRecordConfig>() {
            @Override
            public void onResult(VideoRecordConfig result) {
                ActivityNavigator.startVideoModelActivity(activity,topicId,topicName);
                requestAudioFocusAndPause(activity);
                startBackgroundConfigService(activity);
            }
        },2);

    }
    /**
     * Type 1, so ifJoin rather than ifOpen is checked, and joinMsg titles the prompt.
     */
    public void startRecordWithViewPorts(Activity activity, int id, int type, ArrayList<ViewPort> viewPorts){
        startRecordOfType(activity, new Callback<VideoRecordConfig>() {
            @Override
            public void onResult(VideoRecordConfig result) {

                ActivityNavigator.startVideoModelActivity(activity,id,type,viewPorts);
                requestAudioFocusAndPause(activity);
                startBackgroundConfigService(activity);
            }
        },1);
    }

    public void startVideoEdit(Activity activity,VideoModel videoModel) {    //打开视频包
        checkPermissionThenEdit(activity, videoModel);
    }

    /**
     * Asks for storage, audio and camera permissions with a rationale. When requestWithRationale
     * returns true, the edit flow starts at once and true is returned. Otherwise the first
     * Runnable carries the same type 3 flow and the second does nothing. Type 3 needs no config,
     * so the callback runs right after the upload, device and teen checks.
     */
    private boolean checkPermissionThenEdit(Activity activity,VideoModel videoModel) {
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissions.add("android.permission.RECORD_AUDIO");
        permissions.add("android.permission.CAMERA");
        if (PermissionUtils.requestWithRationale("rational_record_video_key", activity, permissions,
                "用于录制合拍视频。", new Runnable() {
                    @Override
                    public void run() {

                        startRecordOfType(activity, new Callback<VideoRecordConfig>() {
                            @Override
                            public void onResult(VideoRecordConfig result) {
                                ActivityNavigator.startMainActivity(activity,videoModel);
                                requestAudioFocusAndPause(activity);
                            }

                        }, 3);

                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                })) {
            startRecordOfType(activity, new Callback<VideoRecordConfig>() {
                @Override
                public void onResult(VideoRecordConfig result) {
                    ActivityNavigator.startMainActivity(activity, videoModel);
                    requestAudioFocusAndPause(activity);
                }

            }, 3);
            return true;
        }
        return false;
    }
    /**
     * Skips the permission request that startVideoEdit makes and opens the publish screen instead
     * of the main screen, still through the type 3 path.
     */
    public void startVideoEditDirect(Activity activity,VideoModel videoModel){ //直接打开视频包发布
        startRecordOfType(activity, new Callback<VideoRecordConfig>() {
            @Override
            public void onResult(VideoRecordConfig result) {
                ActivityNavigator.startPublishActivity(activity, videoModel);
                requestAudioFocusAndPause(activity);
            }
        },3);
    }

    public void startRecordFromContext(Context context, int id, int type, int color, ArrayList<ViewPort> viewPorts){
        // A Context that is not an Activity leads to no action at all, because the gating flow
        // needs an Activity for its dialogs and toasts.
        if(context instanceof Activity){
            startRecordOfType((Activity) context, new Callback<VideoRecordConfig>() {
                @Override
                public void onResult(VideoRecordConfig result) {
                    ActivityNavigator.startMainActivity(context,id,type,color,viewPorts);
                    requestAudioFocusAndPause(context);
                }
            },2);
        }
    }

    private void startBackgroundConfigService(Activity activity) {
        Intent intent = new Intent(activity, BackgroundSerivce.class);
        intent.setAction("get_video_config");
        BackgroundServiceUtils.sendIntent(intent);
    }
    /**
     * Checks run in order and stop at the first failure, which is the only one toasted: a pending
     * upload (queryNextId at or above zero), API below 18, storage not mounted, then an
     * available-space value of 500 or less.
     */
    private boolean canStartRecording(Context context) {  //检查能否进入录制界面，不能进入时返回true
        if (MyApplication.getInstance().getUploadVideoManager().queryNextId(context) >= 0) {
            ToolUtils.showToast(context, "有视频还在上传中，稍等下呗");
            return true;
        }
        if (Build.VERSION.SDK_INT < 18) {
            ToolUtils.showToast(context, "Andorid版本不能小于18哦");
            return true;
        }
        if (!Environment.getExternalStorageState().equals("mounted")) {
            ToolUtils.showToast(context, "请先插入sd卡");
            return true;
        }
        long space = FileUtil.getAvailableSpace();
        if (space <= 500) {
            ToolUtils.showToast(context, "存储空间必须大于500MB");
            return true;
        }
        return false;
    }
        /**
         * Only the config is dropped; cacheTime stays, but getCachedConfig then returns the null
         * config until cacheConfig runs again.
         */
        public void clearCache() {
        cachedConfig = null;
    }

    private VideoRecordConfig getCachedConfig() {
                // The cache lasts 10 * 60 * 1000 = 600000 ms: a config cached at time t is
                // returned up to t + 599999, and null is returned from t + 600000.
                if (cacheTime > 0 && System.currentTimeMillis() - cacheTime < 10 * 60 * 1000) {
            return cachedConfig;
        }
        return null;
    }

    private void cacheConfig(VideoRecordConfig config) {
        cacheTime = System.currentTimeMillis();
        cachedConfig = config;
    }


    public void startRecordOfType(final Activity activity, final Callback<VideoRecordConfig> callback, final int type) {
        // A true result means a check failed and its toast is already shown, so nothing else
        // happens.
        if (canStartRecording(activity)) {
            return;
        }
        // When showCheckIfNeeded returns true, a check dialog is up and the flow resumes only in
        // onVerified; when it returns false, the same steps run inline below. Dismissing the
        // dialog ends the flow.
        if(!TeenyManager.getInstance().showCheckIfNeeded(activity, new TeenyCheckDialog.CheckCallback() {
            @Override
            public void onVerified() {
                VideoRecordConfig cachedConfig = getCachedConfig();
                // Type 3 calls the callback with null before any config is looked at, so it never
                // shows the loader or the prompt.
                if(type==3){
                    callback.onResult(null);
                    return;
                }
                if(cachedConfig==null){
                    fetchConfig(activity, new Callback<VideoRecordConfig>() {
                        @Override
                        public void onResult(VideoRecordConfig result) {
                            showApplyDialog(activity, result, callback, type);
                        }
                    });
                }else{
                    showApplyDialog(activity, cachedConfig, callback, type);
                    // A cached config is used straight away and refreshed in the background. With
                    // no callback and check false, a failed refresh shows a toast, while a
                    // successful one only re-caches.
                    requestConfig(activity, null, null ,false);
                }
            }

            @Override
            public void onDismissed() {

            }
        }))
            return;
        VideoRecordConfig cachedConfig = getCachedConfig();
        if(type==3){
            callback.onResult(null);
            return;
        }
        if(cachedConfig==null){
            fetchConfig(activity, new Callback<VideoRecordConfig>() {
                @Override
                public void onResult(VideoRecordConfig result) {
                    showApplyDialog(activity, result, callback, type);
                }
            });
        }else{
            showApplyDialog(activity, cachedConfig, callback, type);
            requestConfig(activity, null, null,false);
        }
    }
    public void startRecordAfterCheck(final Activity activity, final Callback<VideoRecordConfig> callback){
        // Unlike startRecordOfType, the config here decides only the bound-mobile check, and a
        // cached config is used without a background refresh.
        if(canStartRecording(activity))
            return;
        if(!TeenyManager.getInstance().showCheckIfNeeded(activity, new TeenyCheckDialog.CheckCallback() {
            @Override
            public void onVerified() {
                VideoRecordConfig cachedConfig = getCachedConfig();
                if(cachedConfig==null){
                    fetchConfig(activity, new Callback<VideoRecordConfig>() {
                        @Override
                        public void onResult(VideoRecordConfig result) {
                            dispatchConfigResult(activity, result, callback);
                        }
                    });
                }else{
                    dispatchConfigResult(activity, cachedConfig, callback);
                }
            }

            @Override
            public void onDismissed() {

            }
        }))
                    return;
        VideoRecordConfig cachedConfig = getCachedConfig();
        if(cachedConfig==null){
            fetchConfig(activity, new Callback<VideoRecordConfig>() {
                @Override
                public void onResult(VideoRecordConfig result) {
                    dispatchConfigResult(activity, result, callback);
                }
            });
        }else{
            dispatchConfigResult(activity, cachedConfig, callback);
        }
    }

    /**
     * Parses the shoot-status response into a VideoRecordConfig, calls callback with it when there
     * is one, then caches it. Missing fields default to 0 or an empty string through optInt and
     * optString. A failed result or an absent data object calls no callback, and check true
     * suppresses those toasts. After every parsed response the dialog, if any, is cancelled.
     */
    private void requestConfig(final Activity activity, final Callback<VideoRecordConfig> callback, final LoadingDialog dialog, final boolean check) {
        VideoRecordApi.getInstance().requestCheckShootStatus(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jo, int page) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jo);
                if (result.isSuccess()) {
                    VideoRecordConfig config = new VideoRecordConfig();
                    JSONObject o = jo.optJSONObject("data");
                    if(o!=null) {
                        config.publishMsg = o.optString("publish_msg");
                        config.joinMsg = o.optString("join_msg");
                        config.bindMsg = o.optString("bind_msg");
                        config.ifOpen = o.optInt("if_open");
                        config.ifJoin = o.optInt("if_join");
                        config.ifMusician = o.optInt("if_musician");
                        config.ifBindMobile = o.optInt("if_bindmobile");
                        if (callback != null) {
                            callback.onResult(config);
                        }
                        // Caching comes after the callback, so a callback that reads
                        // getCachedConfig still sees the previous entry.
                        cacheConfig(config);
                    }else{
                        if(!check) {
                            showToastOnUi(activity, result.getMessage());
                        }
                    }
                }else{
                    if(!check) {
                        showToastOnUi(activity, result.getMessage());
                    }
                }

                if(dialog!=null){
                    dialog.cancel();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int page) {
                // With check false, the error becomes a toast chosen by handleVolleyError, and the
                // dialog, if any, is cancelled on the UI thread.
                if (!check) {
                    handleVolleyError(activity, error);
                    if (dialog != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.cancel();
                            }
                        });
                    }
                }
            }
        }, 1,TAG);
    }

    /**
     * Returns silently for a null or finishing activity. When the user is not logged in, a
     * SingBaseCompatActivity is sent to login and any other activity gets nothing; with no
     * network, a toast is shown. Only after these checks does it show the loading dialog and send
     * the request with check true.
     */
    private void fetchConfig(final Activity activity, final Callback<VideoRecordConfig> callback) {
        if(activity==null)
            return;
        if(activity.isFinishing())
            return;
        if(!MyApplication.getInstance().isLogin){
            if(activity instanceof SingBaseCompatActivity){
                SingBaseCompatActivity compatActivity = (SingBaseCompatActivity)activity;
                compatActivity.toLogin();
            }
            return;
        }
        if(!ToolUtils.checkNetwork(activity)){
            showErrorMessage(activity, R.string.http_net_unavailable);
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(activity);
        // Dismissing the loader, whether by the user or by requestConfig cancelling it, cancels
        // every queued request tagged TAG, including any pending background refresh.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MyApplication.getRequestQueenManager().cancelAll(TAG);
            }
        });
        dialog.show();
        requestConfig(activity, callback, dialog, true);
    }
    /**
     * A null config does nothing. Otherwise, on the UI thread, ifBindMobile 0 shows bindMsg in a
     * dialog and the callback is not called; any other value calls the callback with null.
     */
    private void dispatchConfigResult(final Activity activity,final VideoRecordConfig config,final Callback<VideoRecordConfig> callback){
        if(config!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (config.ifBindMobile == 0) {
                        showMessageDialog(activity, config.bindMsg);
                        return;
                    } else {
                        callback.onResult(null);
                    }
                }
            });
        }
    }
    /**
     * With a null config nothing happens. The callback runs with null when type 1 has ifJoin 0,
     * type 2 has ifOpen 0, type is 3, or ifMusician is 1. Otherwise an apply prompt is shown,
     * titled joinMsg for type 1 and publishMsg for other types, and the callback is never called.
     * For example, type 2 with ifOpen 1 and ifMusician 0 shows the prompt.
     */
    private void showApplyDialog(final Activity activity, final VideoRecordConfig config, final Callback<VideoRecordConfig> callback, final int type) {
        if(config!=null){

            if(type==1){
                if(config.ifJoin==0){
                    callback.onResult(null);
                    return;
                }
            }else if(type==2){
                if(config.ifOpen==0){
                    callback.onResult(null);
                    return;
                }

            }else if(type==3){
                callback.onResult(null);
                return;
            }
            if(config.ifMusician==1) {
                callback.onResult(null);
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConfirmDialog dialog = new ConfirmDialog(activity);
                    dialog.setTitleText(type==1?config.joinMsg:config.publishMsg);
                    dialog.setRightText("申请");
                    dialog.setLeftText("取消");
                    // Only the apply button gets a listener, and it opens PropagandaActivity.
                    dialog.setRightClickListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            Intent intent = new Intent(activity, PropagandaActivity.class);
                            activity.startActivity(intent);
                        }
                    });
                    dialog.show();
                }
            });
        }
    }


    /**
     * Player state 5 calls next() and state 3 stops and clears; any other state leaves the player
     * as it is. Then this instance requests transient audio focus on the music stream.
     */
    private void requestAudioFocusAndPause(Context context) {
        int state = PlayerController.getPlayerState();
        if (state == 5) {
            PlayerController.next();
        } else if (state == 3) {
            PlayerController.stopAndClear();
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }


    /**
     * The dialog cannot be closed with the back key or an outside touch.
     */
    private static void showMessageDialog(Activity activity,String message) {
        BindPhoneTipsDialog dialog = new BindPhoneTipsDialog(activity);
        dialog.setChildGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTips(message);
        dialog.show();
    }



    /**
     * Empty, so focus changes after the transient request are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * SERVER errors show server_err. NETWORK errors show http_net_unavailable when
     * ToolUtils.checkNetwork fails and other_net_err otherwise. Every other type shows
     * other_net_err.
     */
    public void handleVolleyError(final Activity activity,VolleyError error) {
        switch (error.getType()){
            case SERVER:
                showErrorMessage(activity, R.string.server_err);
                break;
            case NETWORK:
                if (!ToolUtils.checkNetwork(activity)) {
                    showErrorMessage(activity, R.string.http_net_unavailable);
                }else {
                    showErrorMessage(activity, R.string.other_net_err);
                }
                break;
            default:
                showErrorMessage(activity, R.string.other_net_err);
                break;
        }
    }

    private void showErrorMessage(Activity activity, int resId) {
        showToastOnUi(activity, activity.getString(resId));
    }

    /**
     * Posting to the UI thread lets response and error callbacks show toasts whatever thread they
     * run on.
     */
    private void showToastOnUi(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToolUtils.showToast(activity, message);
            }
        });
    }


    /**
     * Filled by requestConfig from the data object. The int flags are compared against 0 or 1, and
     * each message becomes prompt or dialog text.
     */
    public static class VideoRecordConfig{
        public int ifOpen;
        public int ifJoin;
        public int ifMusician;
        public int ifBindMobile;
        public String publishMsg;
        public String joinMsg;
        public String bindMsg;
    }
    public interface Callback<T>{
        void onResult(T t);
    }
}
