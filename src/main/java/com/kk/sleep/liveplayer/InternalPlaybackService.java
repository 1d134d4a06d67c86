/*
 * Runs an Android service that plays live streams, pushes recorded audio to a stream URL, plays
 * accompaniment tracks, and can hand all of these to a live co-host engine. Clients bind and drive
 * it through the binder stub. The liveMode flag decides whether each call goes to the
 * LiveAudioEngine singleton or to a PlayController/RecordController pair that initControllers
 * builds on first need. Controller callbacks turn player and recorder events into numeric event
 * codes for the static liveListeners map, and the error callbacks retry with the URLs that
 * setAudioLiveInfo collected in rtmpUrls. A delayed self-stop check runs after each start command,
 * and binding cancels it. Unbinding or destruction calls terminate, which releases everything and
 * kills the process.
 */
package com.kk.sleep.liveplayer;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.kugouplayer.PlayController;
import com.zaltatro.common.player.kugouplayer.RecordController;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.live_audio.module.engine.LiveAudioEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 后台服务  用于播放、录音、连麦直播
 * 录音、播放，连麦直播结果由对应的监听器回调。
 */
public class InternalPlaybackService extends Service {
    private final String tag = "InternalPlaybackService";
    public static boolean isRunning = false;

    //播放
    private PlayController playController;
    //录制
    private RecordController recordController;
    private int pendingCount = 0;
    //service是否是start
    private boolean started = false;

    /**
     * Holds the startId from the latest onStartCommand, and stays -1 until the first one.
     * stopSelf(int) with this id stops the service only if no newer start request has come in
     * since.
     */
    private int lastStartId = -1;

    //是否是绑定状态
    private boolean bound = false;
    //是否是主播
    private boolean anchor = false;
    //是否禁麦
    private boolean micForbidden = false;
    //是否连麦直播
    private boolean liveMode = false;
    //连麦直播的地址
    private String currentUrl = "";
    //连麦直播的类型
    private int liveType = 0;
    //rtmp地址序号
    private int urlIndex =0;
    //rtmp地址列表
    private ArrayList<String> rtmpUrls = new ArrayList<>();
    //重试次数
    private int retryCount;
    /**
     * Set in onCreate, and also fetched on demand inside requestAudioFocus. abandonAudioFocus does
     * nothing while it is null.
     */
    private AudioManager audioManager;

    public InternalPlaybackService() {
        Logger.debug("InternalPlaybackService实例化");
    }

    /**
     * Returns the shared static map itself, so callers see and change the same listeners that the
     * binder's add and remove methods guard with synchronized.
     */
    public static HashMap<String, LiveListener> getLiveListeners() {
        return liveListeners;
    }

    /**
     * Static, so it is shared by every instance of this service in the process. Keys are live ids;
     * putting an existing id replaces its listener. Every LiveEventReporter call in this class
     * receives this whole map.
     */
    public static HashMap<String,LiveListener> liveListeners = new HashMap<>();



    /**
     * 播放伴奏
     * 通过是否为连麦直播判断交给录制控制器还是直播模块处理
     *
     * @param serverMsg 伴奏地址
     */
    public void playAccompaniment(String serverMsg) {


        // In live mode the engine returns an int result. Only a result of 0 requests audio focus
        // and reports event 205. Any other value is just logged.
        if (liveMode) {
            Logger.debug("result-------------------------------:");
            int result = LiveAudioEngine.getInstance(this).playAccompaniment(serverMsg);
            Logger.debug("result:" + result);
            if (result==0) {

                requestAudioFocus();
                LiveEventReporter.notifyEvent(liveListeners, 205);
            }
        } else {
            if (recordController == null)
                initControllers();
            // create() can return null, so the controller is checked again after initControllers.
            if (recordController != null){
                // Stopping the current accompaniment first lets a new one replace it. Preparation
                // ends asynchronously, and playerPreparedListener then requests focus and reports
                // 205, matching the live branch.
                recordController.stopPlay();
                Logger.info(tag, "播放伴奏：" + serverMsg);
                recordController.setDataSource(serverMsg,0,0);
                recordController.prepareAsyncPlay();
            }
        }
    }
    /**
     * Loads one stream URL into playController and prepares it asynchronously.
     * playPreparedListener starts playback and reports 200 once it is ready. Both the binder's
     * startPlay and the retry in playErrorListener reach playback through here.
     */
    private void playUrl(String streamUrl){
        if(playController==null){
            initControllers();
        }
        Logger.info(tag, "播放地址：" + streamUrl);
        if (playController != null) {
            // Stops any current stream before setDataSource, so a retry or a new start replaces
            // what was playing.
            playController.stop();
            playController.setDataSource(streamUrl);
            playController.prepareAsync();
        }
    }
    /**
     * Points the record controller at a push destination and prepares it. The prepared listener
     * set in initControllers calls start(), and startRecordListener then reports 201. The binder's
     * startPush and the retry in recordErrorListener both come through here.
     */
    private void startPush(String streamUrl){
        if(recordController==null){
            initControllers();
        }
        Logger.info(tag, "推流地址：" + streamUrl);
        if (recordController!=null){
            // Any running push is stopped before the new RecordParam is set, so a retry starts
            // from a stopped recorder.
            recordController.stop();
            RecordController.RecordParam rp = new RecordController.RecordParam();
            rp.formattype=2;
            rp.destpath = streamUrl;
            recordController.setRecordPath(rp);
            recordController.prepareAsync();
        }
    }

    /**
     * Creates a fresh PlayController and RecordController each time it runs, and attaches this
     * service's listeners to whichever of them is not null. Every lazy-init site calls it when one
     * controller is missing, so it also rebuilds the other one.
     */
    private void initControllers() {
        playController = PlayController.create();
        if (playController != null) {
            playController.setRTMPTimeout(10);
            playController.setOnPreparedListener(playPreparedListener);
            playController.setOnCompletionListener(playCompletionListener);
            playController.setOnErrorListener(playErrorListener);
            playController.setOnInfoListener(playInfoListener);
        }

        recordController = RecordController.create(this);
        if (recordController != null) {
            recordController.setOnStartRecordListener(startRecordListener);
            recordController.setOnErrorListener(recordErrorListener);

            // Recording starts as soon as preparation finishes. No event is sent here; the 201
            // comes later from startRecordListener.
            recordController.setOnPreparedListener(new RecordController.OnPreparedListener() {
                @Override
                public void onPrepared(RecordController recordController) {
                    Logger.info(tag, "onPrepared");
                    recordController.start();
                }
            });

            recordController.setOnCompletionListener(recordCompletionListener);
            recordController.setOnPlayerPreparedListener(playerPreparedListener);
            // Record info callbacks are only logged and are not forwarded to the live listeners.
            recordController.setOnInfoListener(new RecordController.OnInfoListener() {
                @Override
                public void onInfo(RecordController recordController, int i, int i1) {
                    Logger.info(tag, "onInfo:" + "what" + i);
                }
            });
        }
    }


    /**
     * Cancels notifications, releases both controllers, and then leaves the foreground state, with
     * true removing its notification.
     */
    private void stopAll() {
        cancelNotifications();
        releaseControllers();
        stopForeground(true);
    }

    private void cancelNotifications() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(0);
        nm.cancelAll();
    }

    private boolean exiting;

    /**
     * Gives up audio focus, tears down the controllers, stops the service with the last startId,
     * and then kills the current process. Killing the process ends every component in it, not just
     * this service.
     */
    @SuppressLint("NewApi")
    public void terminate() {
        abandonAudioFocus();
        exiting = true;
        stopAll();
        stopSelf(lastStartId);
        int thisPid = android.os.Process.myPid();

        Logger.info(tag, thisPid + "");
        android.os.Process.killProcess(thisPid);
    }


    /**
     * 获取当前播放进度
     */
    public long getCurrentPosition() {
        // In live mode the engine reports the position. Otherwise it comes from the record
        // controller's accompaniment player, or -1 when no record controller exists.
        return liveMode ? LiveAudioEngine.getInstance(this).getPlayPosition() : recordController != null ? recordController.getPlayPosition() : -1;
    }

    /**
     * 获取总时间
     */
    public long getDuration() {
        // Same source choice as getCurrentPosition, but it returns 0 instead of -1 when there is
        // no record controller.
        return liveMode ? LiveAudioEngine.getInstance(this).getDuration() : recordController != null ? recordController.getDuration() : 0;
    }

    /**
     * Are we started?
     */
    public boolean isStarted() {
        return started;
    }

    private void onCallIdle() {
    }

    private void onFocusRegained() {
    }

    /**
     * Setting both fields to null makes the next binder call rebuild them through initControllers.
     * The recorder stops both its recording and its playback before release.
     */
    public void releaseControllers() {
        if (playController != null) {
            playController.release();
            playController = null;
        }

        if (recordController != null) {
            recordController.stop();
            recordController.stopPlay();
            recordController.release();
            recordController = null;
        }
    }

    /**
     * 停止播放
     */
    public void stopPlaying() {

        // Only the accompaniment is stopped: the engine's accompaniment in live mode, or the
        // record controller's player otherwise. The stream in playController keeps running.
        if (liveMode) {
            LiveAudioEngine.getInstance(this).stopAccompaniment();
        }else{
            if(recordController!=null){
                recordController.stopPlay();
            }
        }
    }


    public void onAudioFocusGain() {
        onFocusRegained();
    }

    /**
     * Registered by requestAudioFocus and unregistered by abandonAudioFocus. Ducking and
     * transient-gain changes are only logged.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {

            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Logger.debug("audio", "AUDIOFOCUS_GAIN");
                onAudioFocusGain();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Logger.debug("audio", "AUDIOFOCUS_LOSS");
                // A focus loss, permanent or transient, checks the call state. A permanent loss
                // also marks focus as no longer held. Nothing is paused or stopped here.
                focusHeld = false;
                checkCallState();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Logger.debug("audio", "AUDIOFOCUS_LOSS_TRANSIENT");
                checkCallState();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                Logger.debug("audio", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                Logger.debug("audio", "AUDIOFOCUS_GAIN_TRANSIENT");
            }

        }
    };

    /**
     * Reads the current call state once. Any state other than off-hook or ringing counts as idle.
     * Nothing happens when the telephony service is unavailable.
     */
    public void checkCallState() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int callState = telephonyManager.getCallState();
            if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
            } else {
                onCallIdle();
            }
            Logger.debug("audio", "Callstate : " + telephonyManager.getCallState());
        }
    }

    private boolean focusHeld = false;

    /**
     * 播放的时候设置焦点获取
     */
    public void requestAudioFocus() {
        // focusHeld keeps repeated calls from stacking requests. It is set whatever
        // requestAudioFocus returns, and abandonAudioFocus or a permanent focus loss clears it. The request is for
        // transient focus on STREAM_MUSIC.
        if (!focusHeld) {
            // onCreate calls requestAudioFocus before it assigns audioManager, so on that first
            // call the manager is fetched here.
            if (audioManager == null)
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // With no AudioManager available, the static PlayerController is paused and focusHeld
            // stays false, so the next call tries again.
            if (audioManager == null) {
                PlayerController.pause();
            } else {
                Logger.debug("audio", "requestAudioFocus");
                int audioFocus = audioManager.requestAudioFocus(audioFocusListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                Logger.debug("audio", "audioFocus:" + audioFocus);
                focusHeld = true;
            }
        }
    }

    /**
     * 放弃焦点
     */
    public void abandonAudioFocus() {
        // Does nothing unless focus was requested through this instance's audioManager and not
        // already given up.
        if (audioManager != null && focusHeld) {
            Logger.debug("audio", "abandonAudioFocus");
            audioManager.abandonAudioFocus(audioFocusListener);
            focusHeld = false;
        }
    }

    /**
     * The interface clients use after binding. Most methods first check liveMode, then either call
     * the LiveAudioEngine singleton or work on the local controllers, building them if needed.
     */
    private ILivePlaybackService.Stub binder = new ILivePlaybackService.Stub() {

        @Override
        public void setLiveMode(boolean isLiving) {
            // Every later call reads liveMode at the moment it runs. Changing it between a start
            // and its stop sends the stop to a different backend than the one that started.
            liveMode = isLiving;
        }

        @Override
        public void startPlay() {
            if (liveMode) {
                // Uses currentUrl and liveType, so setLiveServer must come first.
                LiveAudioEngine.getInstance(InternalPlaybackService.this).startPlay(currentUrl, liveType);
            } else {
                // Resets retry state so playErrorListener gets its single retry for this start.
                // Unlike most binder methods, this one does not build a missing playController, so
                // nothing plays unless setAudioLiveInfo (or an earlier call) created it and added
                // at least one URL.
                urlIndex =0;
                retryCount =0;
                if(playController!=null&&rtmpUrls.size()>0){
                    String url = rtmpUrls.get(0);
                    playUrl(url);
                }
            }
        }

        @Override
        public void addLiveListener(String liveId, LiveListener liveListener) {
            // Locks on the same map that removeLiveListener locks on, so adds and removes do not
            // interleave.
            synchronized (liveListeners) {
                liveListeners.put(liveId, liveListener);
                Logger.verbose(tag, "添加liveListener--->" + liveId);
            }
        }

        @Override
        public void stopPlay() {
            if (liveMode) {
                // In live mode, stopPlay and stopPush make the same engine call,
                // stopLive(currentUrl).
                LiveAudioEngine.getInstance(InternalPlaybackService.this).stopLive(currentUrl);
            } else {
                if (playController == null)
                    initControllers();
                if (playController != null)
                    playController.stop();
            }
        }

        @Override
        public void startPush() {
            if (liveMode) {
                Logger.debug("连麦直播...");
                // The push uses the first collected URL. rtmpUrls must already hold an entry,
                // because get(0) on an empty list throws IndexOutOfBoundsException.
                LiveAudioEngine.getInstance(InternalPlaybackService.this).startPush(currentUrl, rtmpUrls.get(0), liveType);
            } else {
                if (recordController == null)
                    initControllers();
                // Resets the counter recordErrorListener checks, giving this push up to two
                // retries.
                retryCount =0;
                urlIndex =0;
                if (recordController != null && rtmpUrls.size()>0) {

                    String url =  rtmpUrls.get(0);
                    InternalPlaybackService.this.startPush(url);
                }
            }
        }

        @Override
        public void stopPush() {
            if (liveMode) {
                Logger.debug("连麦直播--->");
                LiveAudioEngine.getInstance(InternalPlaybackService.this).stopLive(currentUrl);
            } else {
                if (recordController == null)
                    initControllers();
                if (recordController != null)
                    recordController.stop();
            }
        }

        @Override
        public void setAudioLiveInfo(String liveUrl, boolean istutor) {
            // Outside live mode this builds the controllers early, so a following startPlay finds
            // playController in place.
            if(liveMode!=true){
                if(playController==null){
                    initControllers();
                }
            }
            // Splits a combined address on "##" into one or two entries. "a##b" adds "a" and "b",
            // "a##" adds only "a" because split drops trailing empty strings, and "##b" adds ""
            // and "b". Entries are appended after any from earlier calls.
            if (liveUrl != null && liveUrl.contains("##")) {
                if (liveUrl.split("##").length > 1) {
                    rtmpUrls.add(liveUrl.split("##")[0]);
                    rtmpUrls.add(liveUrl.split("##")[1]);
                } else {
                    rtmpUrls.add(liveUrl.split("##")[0]);
                }
            } else {
                // A null or empty liveUrl still adds one entry, the empty string.
                rtmpUrls.add(TextUtils.isEmpty(liveUrl)?"":liveUrl);
            }
            Logger.debug("liveSetAudioLiveInfo rtmp_urls :" + rtmpUrls.toString());
            Logger.debug("liveSetAudioLiveInfo Anchor:" + istutor);
            // The anchor flag decides whether phoneStateListener pauses the recorder or stops the
            // player.
            anchor = istutor;
        }

        @Override
        public void setLiveServer(String serverUrl, int type) {
            // Stores the server URL and type that the live-mode start, push and stop calls pass to
            // the engine.
            currentUrl= serverUrl;
            liveType= type;
        }

        @Override
        public void playAccompaniment(String msg) {
            InternalPlaybackService.this.playAccompaniment(msg);
        }

        @Override
        public void forbidMic() {
            if (liveMode) {
                LiveAudioEngine.getInstance(InternalPlaybackService.this).setMicForbidden(true);
            } else {
                if (recordController == null)
                    initControllers();
                if (recordController != null) {
                    Logger.debug("InternalPlaybackService liveForbidMic");
                    recordController._forbidMic();
                    // micForbidden changes only after the local recorder has muted. In live mode
                    // the engine call is the only effect.
                    micForbidden = true;
                }
            }
        }

        @Override
        public void resumeMic() {
            if (liveMode) {
                LiveAudioEngine.getInstance(InternalPlaybackService.this).setMicForbidden(false);
            } else {
                if (recordController == null)
                    initControllers();
                if (recordController != null) {
                    Logger.debug("InternalPlaybackService liveResumeMic");
                    recordController._resumeMic();
                    micForbidden = false;
                }
            }
        }

        @Override
        public boolean isPlaying() {
            // Checks only playController, never the engine or the recorder. A status of 3, 4 or 5
            // counts as playing, and a missing controller counts as not playing.
            if (playController == null)
                initControllers();
            if (playController != null) {
                int playStatus = playController.getStatus();
                if (playStatus == 3
                        || playStatus == 4
                        || playStatus == 5) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void stopAccompaniment() {
            stopPlaying();
        }

        @Override
        public void setAccompanyVolume(int volume) {
            Logger.info(tag, "伴奏 volume:" + volume);
            // For example, a volume of 0 becomes 200 for the engine and -5 becomes 0. The local
            // mixer gets the raw value unchanged.
            if(liveMode){
                //(volume+5) * 40 映射为直播模块的音量
                LiveAudioEngine.getInstance(InternalPlaybackService.this).setAccompanyVolume((volume+5)*40);
            }else{
                if (recordController != null)
                    recordController.setPlayVolumeForMixer(volume);
            }

        }

        @Override
        public void setRecordVolume(int volume) {
            Logger.info(tag, "录音 volume:" + volume);

            if(liveMode){
                // Uses the same (volume+5)*40 mapping as the accompaniment volume, so 2 becomes
                // 280 in live mode.
                LiveAudioEngine.getInstance(InternalPlaybackService.this).setRecordVolume((volume+5)*40);
            }else{
                if (recordController != null)
                    recordController.setRecordVolumeForMixer(volume);
            }
        }

        @Override
        public long getCurrentPosition() {
            Logger.debug("getCurrentPosition service");
            return InternalPlaybackService.this.getCurrentPosition();
        }

        @Override
        public long getDuration() {
            return InternalPlaybackService.this.getDuration();
        }

        @Override
        public int getAudioTrackCount() {
            // Returns 0 when no record controller exists yet; this method does not build one.
            int audioTrackCount = 0;
            if (recordController != null) {
                audioTrackCount = recordController.getAudioTrackCount();
                Logger.info(tag, "音轨数：" + audioTrackCount);
            } else {
                Logger.debug("音轨数 recordController is null");
            }
            return audioTrackCount;
        }

        @Override
        public boolean isExtendAudioTrackEnabled() {
            // Returns false when there is no record controller.
            boolean enableExtendAudioTrack = false;
            if (recordController != null) {
                enableExtendAudioTrack = recordController.isExtendAudioTrackEnabled();
                Logger.info(tag, "额外音轨是否打开" + enableExtendAudioTrack);
            }
            return enableExtendAudioTrack;
        }

        @Override
        public void setHeadsetMode(int headsetMode) {

            Logger.info(tag, "插入耳机:" + headsetMode);
            // The headset mode is dropped without error when no record controller exists.
            if (recordController != null) {
                recordController.setHeadsetMode(headsetMode);
            }
        }

        @Override
        public void enableExtendAudioTrack(boolean isOpen) {//打开额外音轨
            if (recordController != null) {
                Logger.info(tag, "打开额外音轨：" + isOpen);
                recordController.enableExtendAudioTrack(isOpen);
            }
        }

        @Override
        public void removeLiveListener(String id) {

            // The check and the removal run under the same lock, so an unknown id is ignored.
            synchronized (liveListeners) {
                if (liveListeners.containsKey(id)) {
                    liveListeners.remove(id);
                    Logger.verbose(tag, "删除liveListener--->" + id);
                }
            }
        }
    };


    private boolean headsetPlugged = false;
    private boolean callActive = false;
    /**
     * Set in onCreate and used there to register phoneStateListener for call-state changes.
     */
    TelephonyManager telephonyManager;
    /**
     * Pauses audio for calls and brings it back when the line goes idle. For an anchor it acts on
     * recordController, and otherwise on playController.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {


        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // For example, with anchor true a ringing call pauses recordController and hanging up
            // resumes it. With anchor false the player is stopped on ringing and start() is called
            // on it when the call ends.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://挂断状态
                    if (playController != null) {
                        if (anchor)
                            recordController.resume();
                        else
                            playController.start();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://接听状态
                    if (playController != null) {
                        if (anchor)
                            recordController.pause();
                        else
                            playController.stop();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING://电话呼叫状态
                    if (playController != null) {
                        if (anchor)
                            recordController.pause();
                        else
                            playController.stop();

                    }
                    break;
            }
        }
    };
    /**
     * Handles the delayed message posted by onStartCommand. It stops the service with the latest
     * startId only when isStarted() is false and no client is bound.
     */
    private Handler stopHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (!isStarted() && !bound) {
                stopSelf(lastStartId);
            }
        }
    };
    private boolean bCallStart = false;

    @Override
    public void onCreate() {
        // Requests audio focus and registers for call-state changes for the service's whole
        // lifetime.
        super.onCreate();
        //注册Audio Focus and Call State
        requestAudioFocus();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);//监听来电状态

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Goes through the same teardown that unbinding uses.
        terminate();
        abandonAudioFocus();
        Logger.info("infox", "InternalPlaybackService服务onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onRebind(Intent intent) {
        // Because onUnbind returns true, later binds arrive here. Any pending self-stop check is
        // cancelled.
        stopHandler.removeCallbacksAndMessages(null);
        bound = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            Logger.info("infox", "InternalPlaybackService服务onStartCommand intent=null");
        }

        this.lastStartId = startId;
        // Removes any earlier check so only one is pending. sendMessageDelayed takes milliseconds,
        // so the check runs 60,000 ms after the most recent start command.
        stopHandler.removeCallbacksAndMessages(null);
        stopHandler.removeCallbacksAndMessages(null);
        Message msg = stopHandler.obtainMessage();
        stopHandler.sendMessageDelayed(msg, 60 * 1000);
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand may then get a null intent, which is why a null intent is only logged.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("infox", "InternalPlaybackService服务onBind");
        // A bound client keeps the service alive, so the pending stop check is dropped.
        stopHandler.removeCallbacksAndMessages(null);
        bound = true;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Any unbind tears down the service and process at once through terminate. Returning true
        // asks for onRebind on later binds.
        bound = false;
        terminate();
        return true;
    }

    private PlayController.OnPreparedListener playPreparedListener =
            new PlayController.OnPreparedListener() {
                @Override
                public void onPrepared(PlayController playController) {
                    // The null check applies to the callback's argument, which shadows the field
                    // of the same name.
                    if (playController != null) {
                        playController.start();
                    }
                    LiveEventReporter.notifyEvent(liveListeners, 200);
                }
            };

    private RecordController.OnPreparedListener recordPreparedListener =
            new RecordController.OnPreparedListener() {
                @Override
                public void onPrepared(RecordController recordController) {

                    LiveEventReporter.notifyEvent(liveListeners, 200);
                    recordController.start();
                }
            };

    /**
     * Reports 201 once recording has actually begun, which comes after the prepared listener calls
     * start().
     */
    private RecordController.OnStartRecordListener startRecordListener =
            new RecordController.OnStartRecordListener() {
                @Override
                public void onStartRecord(RecordController recordController) {
                    //开始录音操作

                    LiveEventReporter.notifyEvent(liveListeners, 201);
                }
            };

    /**
     * Reports 202 when stream playback completes.
     */
    private PlayController.OnCompletionListener playCompletionListener =
            new PlayController.OnCompletionListener() {
                @Override
                public void onCompletion(PlayController playController) {

                    //播放停止

                    LiveEventReporter.notifyEvent(liveListeners, 202);
                }
            };

    /**
     * Retries the push to the first URL while retryCount is below 2. For example, the first error
     * moves retryCount from 0 to 1 and retries, and the second moves it from 1 to 2 and retries.
     * The third error stops the recorder's player, reports 206 through recordCompletionListener,
     * then reports 203 with what and extra.
     */
    private RecordController.OnErrorListener recordErrorListener =
            new RecordController.OnErrorListener() {
                @Override
                public void onError(RecordController recordController, int what, int extra) {
                    if (InternalPlaybackService.this.recordController != null && rtmpUrls.size()>0 && retryCount<2) {
                        retryCount++;
                        String url = rtmpUrls.get(0);
                        Logger.info(tag, "what:" + what + "推流失败,重试一次:" + url);
                        startPush(url);
                    }else{
                        Logger.info(tag, "what:" + what + "推流失败,重试一次");
                        InternalPlaybackService.this.recordController.stopPlay();
                        recordCompletionListener.onCompletion(InternalPlaybackService.this.recordController);
                        LiveEventReporter.notifyEventWithArgs(liveListeners, 203, what, extra);
                    }
                }
            };

    /**
     * Errors with what equal to 0 are ignored. Otherwise one retry goes to the second URL, but
     * only when rtmpUrls holds at least two. For "a##b", the first error plays "b" and sets
     * retryCount to 1, and the next error reports 203. retryCount is shared with the push path,
     * and startPlay and startPush each reset it.
     */
    private PlayController.OnErrorListener playErrorListener = new PlayController.OnErrorListener() {
        @Override
        public void onError(PlayController playController, int what, int extra) {
            if (what != 0) {

                if (InternalPlaybackService.this.playController != null && rtmpUrls.size() > 1  && retryCount<1) {
                    ++retryCount;
                    String url = rtmpUrls.get(1);
                    playUrl(url);
                    Logger.info(tag, "what:" + what + "播放失败,重试一次 :" + url);
                } else {
                    Logger.info(tag, "what:" + what + "播放失败,重试一次");
                    LiveEventReporter.notifyEventWithArgs(liveListeners, 203, what, extra);
                }
            }
        }
    };

    /**
     * Every player info event is forwarded unchanged as 204 with both of its values.
     */
    private PlayController.OnInfoListener playInfoListener = new PlayController.OnInfoListener() {
        @Override
        public void onInfo(PlayController playController, int i, int i1) {


            LiveEventReporter.notifyEventWithArgs(liveListeners, 204, i, i1);
        }
    };

    /**
     * Reports 206. The recorder calls it on completion, and recordErrorListener calls it directly
     * once its retries are used up.
     */
    private RecordController.OnCompletionListener recordCompletionListener =
            new RecordController.OnCompletionListener() {
                @Override
                public void onCompletion(RecordController recordController) {

                    //停止连麦
                    LiveEventReporter.notifyEvent(liveListeners, 206);
                }
            };

    /**
     * Runs when an accompaniment loaded by playAccompaniment is ready. It requests audio focus and
     * reports 205, the same code the live-mode branch sends after the engine returns 0.
     */
    private RecordController.OnPlayerPreparedListener playerPreparedListener =
            new RecordController.OnPlayerPreparedListener() {
                @Override
                public void onPlayerPrepared(RecordController recordController) {
                    requestAudioFocus();
                    LiveEventReporter.notifyEvent(liveListeners, 205);
                    Logger.info(tag,"获取音轨的条数:"+recordController.getAudioTrackCount());
                    Logger.info(tag,"额外的音轨是否打开:"+recordController.isExtendAudioTrackEnabled());
                }
            };


}
