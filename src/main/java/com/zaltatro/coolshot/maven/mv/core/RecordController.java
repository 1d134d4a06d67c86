/*
 * A single shared instance coordinates multi-screen recording. A fragment attaches to open a
 * session, setScreens registers the screens and picks the focused one, and startRecord and
 * stopRecord drive the shared PlayController into per-screen record files while a
 * MultiTrackDecoder plays the other tracks and reports frames back through onFrame. Segment
 * merging runs on a small executor: one segment is copied and several are joined by
 * PlayController.mergeFile, and results are reposted to the main thread through mainHandler. The
 * UI learns of every state change only through the MutableLiveData channels, observed against the
 * attached lifecycle owner. A detach, or an attach by a different owner, resets all of this and
 * clears RecordCache.
 */
package com.zaltatro.coolshot.maven.mv.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.coolshot.common.player.coolshotplayer.PlayController;
import com.zaltatro.coolshot.event.FullScreenEvent;
import com.zaltatro.coolshot.event.MediaSourceEvent;
import com.zaltatro.coolshot.event.PlayTimeEvent;
import com.zaltatro.coolshot.event.RecordProgressEvent;
import com.zaltatro.coolshot.util.FileUtils2;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.coolshot.config.AppManager;
import com.zaltatro.coolshot.config.AppServices;
import com.zaltatro.coolshot.config.AppConfig;
import com.zaltatro.coolshot.framework.arch.lifecycle.LifecycleOwner;
import com.zaltatro.coolshot.framework.arch.lifecycle.MutableLiveData;
import com.zaltatro.coolshot.maven.util.StorageUtils;
import com.zaltatro.coolshot.maven.decode.MultiTrackDecoder;
import com.zaltatro.coolshot.maven.mv.entity.RecordFileInfo;
import com.zaltatro.coolshot.maven.mv.entity.ScreenInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.sourcemix.mute.FileSegment;
import com.zaltatro.coolshot.ui.base.BaseFragment2;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * 录制功能核心控制器，负责管理录制状态、切换屏幕、合成文件等核心逻辑
 * 实现了视频帧回调接口
 */
public class RecordController implements MultiTrackDecoder.OnFrameListener {

    /**
     * Created lazily by getInstance and kept for the life of the process; reset, not a new
     * instance, is what starts a fresh session.
     */
    private static RecordController instance;

    /**
     * Owner of the current session; ownerHash holds its hashCode, and -1 means no owner, so attach
     * and detach compare owners by hashCode rather than by reference.
     */
    private LifecycleOwner lifecycleOwner;
    private int ownerHash = -1;
    /**
     * A random UUID with its dashes removed (32 hex characters), created on each new attach and
     * written into every screen by setScreens as its union file name; it is null after reset.
     */
    private String sessionId;
    /**
     * Callbacks that arrive off the main thread use this handler before calling setValue or
     * showing toasts.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Installed on the player by each startRecord call, so the player's start confirmation is what
     * finally sets recordingData to true.
     */
    private final StartRecordListener startListener = new StartRecordListener();
    /**
     * Screens keyed by their id, the same id used as the decoder track index in onFrame and
     * prepareScreen; onFrame, setScreens and reset access it under its own lock.
     */
    private final SparseArray<ScreenInfo> screens = new SparseArray<>();

    /**
     * Each of these thirteen channels is cleared in reset and exposed to the UI through exactly
     * one observeX method.
     */
    private final MutableLiveData<Boolean> recordingData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mergingData = new MutableLiveData<>();
    private final MutableLiveData<RecordProgressEvent> progressData = new MutableLiveData<>();
    private final MutableLiveData<PlayTimeEvent> playTimeData = new MutableLiveData<>();
    private final MutableLiveData<MediaSourceEvent> screenStateData = new MutableLiveData<>();
    private final MutableLiveData<FullScreenEvent> fullSizeData = new MutableLiveData<>();
    private final MutableLiveData<ScreenInfo[]> focusData = new MutableLiveData<>();
    private final MutableLiveData<ScreenInfo> selectedScreenData = new MutableLiveData<>();
    private final MutableLiveData<Long> limitReachedData = new MutableLiveData<>();
    private final MutableLiveData<ScreenInfo> removedScreenData = new MutableLiveData<>();
    private final MutableLiveData<ScreenInfo> deletedScreenData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingData = new MutableLiveData<>();
    /**
     * Carries no value: startRecord sets it to null purely as a signal that a recording is being
     * started.
     */
    private final MutableLiveData<Void> startSignalData = new MutableLiveData<>();

    /**
     * Set to true as soon as startRecord hands the request to the player, before the player
     * confirms; cleared by stopRecord and reset.
     */
    private boolean recording;
    /**
     * Running recorded time of the focused screen, in the same unit as maxDuration; addPlayTime
     * grows it and applyPlayTime replaces it on focus or merge changes.
     */
    private long playTime;
    private final ExecutorService executor;
    /**
     * startRecord installs this listener every time because mergeSegments and mergeViewPorts
     * replace the player's error listener with their own.
     */
    private final PlayController.OnErrorListener errorListener = new PlayController.OnErrorListener() {
        @Override
        public void onError(PlayController playController, int what, int extra) {
            Log.d("recdebug", "OnErrorListener->what="+what+";extra="+extra);
            // Only the listed codes stop recording, and what and extra are otherwise just logged;
            // the toast and stopRecord are posted so both run on the main thread.
            switch (what) {
                case 2:
                case 5:
                case 1:
                case 9:
                case 8:{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppManager.getInstance().showToast("录制视频异常,请重试!",Toast.LENGTH_SHORT);
                            stopRecord();
                        }
                    });

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * index is the screen id, and frames for screens not in the map are dropped. The duration is
     * stored on the calling thread, while the events are set inside a main-thread post.
     */
    @Override
    public void onFrame(int index, long timeUs, int width, int height, int rotationDegrees) {
        ScreenInfo screenInfo ;
        synchronized (screens) {
            screenInfo = screens.get(index);
        }
        if (screenInfo!=null) {
            screenInfo.setPlayDuration(timeUs);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressData.setValue(new RecordProgressEvent(index, width, height));
                    playTimeData.setValue(new PlayTimeEvent(index, timeUs));
                }
            });
        }
    }

    /**
     * onResult may be invoked off the main thread, from the executor or from a player listener, so
     * the callers in this class repost to mainHandler before touching LiveData with setValue.
     */
    public interface MergeCallback {
        void onResult(boolean success);
    }

    /**
     * postValue lets these two notifications be sent from any thread.
     */
    public void notifySelectedScreen(ScreenInfo screenInfo){
        selectedScreenData.postValue(screenInfo);
    }

    public void notifyScreenRemoved(ScreenInfo screenInfo){
        removedScreenData.postValue(screenInfo);
    }

    /**
     * Shares the executor with merges and cache clearing, so the runnable queues behind any
     * pending merge.
     */
    public void runAsync(Runnable runnable){
        executor.execute(runnable);
    }

    /**
     * A null model is ignored; otherwise the model is written to the app's record.json path on the
     * executor, not on the caller's thread.
     */
    public void saveModel(final VideoModel model){
        if (model!=null){
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String file = AppConfig.getInstance().getFilePath("record.json");
                    model.saveModelInfo(file);
                }
            });
        }
    }

    /**
     * Static output size handed to startRecordVideo2 for every recording (720 by 960, a 3:4
     * frame).
     */
    public static int videoWidth = 720, videoHeight = 960;

    /**
     * The focused screen: addPlayTime, startRecord and resumeRecording all act on it, and
     * changeFocus is what replaces it.
     */
    private ScreenInfo currentScreen;
    /**
     * Fetched once when the singleton is built; while it is null, recording, merging and
     * writeEncodedData all return failure.
     */
    private PlayController player = AppManager.getInstance().getPlayController();
    /**
     * Created lazily by getRecorder and released and nulled by reset, which is why every other use
     * checks it for null first.
     */
    private MultiTrackDecoder recorder;
    private final long maxDuration;

    private RecordController() {
        AppServices.UiHelper uiHelper = AppManager.getInstance().getConfig().getUiHelper();
        // The UI helper's frame count, or the app's long timeout when there is no helper, is
        // multiplied by 1000; a frame count of 15 gives a maxDuration of 15000.
        maxDuration = (uiHelper !=null?uiHelper.getFrameCount():AppManager.longTimeout) * 1000L;
        // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor never grows past its single
        // core thread, so submitted tasks run one at a time in submission order.
        executor = new java.util.concurrent.ThreadPoolExecutor(1, 3, 60, java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.LinkedBlockingQueue<>());
    }

    /**
     * Acts only while recording is true, and getCurrentScreen must then be non-null. When the
     * screen has no record segment yet, the player restart is delayed by 60 ms and re-checks
     * recording, so a stop in that window cancels it; the decoder restarts at once either way.
     */
    public void resumeRecording() {
        if (player != null && recording) {

            if (getCurrentScreen().getRecordSize() > 0) {
                player.startRecording();
            }else{
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (recording) {
                            player.startRecording();
                        }
                    }
                },60L);
            }
            if (recorder!=null){
                recorder.startPlayback();
            }
        }
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the second
     * null check stops two racing threads from building two controllers.
     */
    public static com.zaltatro.coolshot.maven.mv.core.RecordController getInstance() {
        if (instance == null) {
            synchronized (com.zaltatro.coolshot.maven.mv.core.RecordController.class) {
                if (instance == null) {
                    instance = new com.zaltatro.coolshot.maven.mv.core.RecordController();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent callers share one decoder; registering this as frame listener is
     * what routes the decoder's frames into onFrame.
     */
    public synchronized MultiTrackDecoder getRecorder() {
        if (recorder == null) {
            recorder = new MultiTrackDecoder();
            recorder.setFrameListener(this);
        }
        return recorder;
    }

    /**
     * 增加当前录制的进度时间
     *
     * @param i 进度时间
     */
    public void addPlayTime(long i) {
        // playTime grows even when there is no focused screen, but the limit check and events need
        // one. Example: with maxDuration 15000, playTime 14900 and i 200, the sum 15100 reaches
        // the limit, so the screen is marked at its upper limit, the limit event fires, playTime
        // is clamped to 15000, and i becomes 0 so the part position does not advance.
        playTime += i;
        ScreenInfo currentScreen = this.currentScreen;
        if (currentScreen != null) {
            if (playTime >= maxDuration) {
                currentScreen.setRecordUpperLimit();
                limitReachedData.postValue(maxDuration);
                i = 0L;
                playTime = maxDuration;
            }
            currentScreen.setPlayDuration(playTime);
            currentScreen.syncPartPosition(i);
            playTimeData.postValue(new PlayTimeEvent(currentScreen.getId(), playTime));
        }
    }

    /**
     * 设置视频列表
     *
     * @param allScreens  所有视频屏幕信息
     * @param focusScreen 当前焦点屏幕
     */
    public void setScreens(ArrayList<ScreenInfo> allScreens, int focusScreen) {
        // The first pass clears every screen's focus and, while no screen is current, focuses the
        // screen whose id equals focusScreen, or the first screen with record changes when
        // focusScreen is negative.
        for (ScreenInfo allScreen : allScreens) {
            allScreen.setUnionFileName(sessionId);
            allScreen.setFocus(false);
            if (this.currentScreen == null) {
                if (focusScreen >= 0) {
                    if (allScreen.getId() == focusScreen) {
                        this.currentScreen = allScreen;
                        allScreen.setFocus(true);
                    }
                } else if (allScreen.hasRecordChange()) {
                    this.currentScreen = allScreen;
                    allScreen.setFocus(true);
                }
            }
        }
        // The second pass rebuilds the id map under its lock and, as a fallback, focuses the first
        // screen that has no play source and needs no video load. Example: focusScreen -1, no
        // changes, and screens A (with a source) then B (empty) leaves B focused.
        synchronized (screens) {
            screens.clear();
            for (ScreenInfo allScreen : allScreens) {
                screens.put(allScreen.getId(), allScreen);
                if (this.currentScreen == null && allScreen.getPlaySource() == null && !allScreen.isNeedLoadVideo()) {
                    currentScreen = allScreen;
                    allScreen.setFocus(true);
                }
            }
        }
    }

    /**
     * 获取当前屏幕
     */
    public ScreenInfo getCurrentScreen() {
        return currentScreen;
    }


    /**
     * 附加到Fragment或Activity
     *
     * @param fragment 拥有生命周期的Fragment或Activity
     */
    public void attach(BaseFragment2 fragment) {
        // A repeated attach by the same owner keeps the session; a new owner resets first,
        // deleting cached files synchronously on the caller's thread, and then gets a new session
        // id.
        if (ownerHash != fragment.hashCode()) {
            reset(true);
            lifecycleOwner = fragment;
            sessionId = UUID.randomUUID().toString().replace("-", "");
            ownerHash = fragment.hashCode();
        }
    }

    /**
     * 生命周期所有者销毁时调用以清理状态
     *
     * @param immediate 是否立即删除缓存文件
     */
    private void reset(boolean immediate) {
        // Drops all session state, releases the decoder and clears every LiveData channel, so
        // observers attached later receive no stale values.
        lifecycleOwner = null;
        sessionId = null;
        currentScreen = null;
        playTime = 0L;
        recording = false;
        synchronized (screens) {
            screens.clear();
        }
        if (recorder!=null) {
            recorder.release();
            recorder=null;
        }
        recordingData.clearData();
        mergingData.clearData();
        progressData.clearData();
        playTimeData.clearData();
        screenStateData.clearData();
        fullSizeData.clearData();
        focusData.clearData();
        selectedScreenData.clearData();
        limitReachedData.clearData();
        this.removedScreenData.clearData();
        deletedScreenData.clearData();
        loadingData.clearData();
        startSignalData.clearData();
        // attach passes true because a new session must not see old cache files; detach passes
        // false so the clearing runs on the executor.
        if (immediate) {
            RecordCache.clear();
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    RecordCache.clear();
                }
            });
        }
    }

    /**
     * 从Fragment或Activity中分离
     *
     * @param screenOwner 拥有生命周期的Fragment或Activity
     */
    public void detach(Object screenOwner) {
        // Only the current owner can end the session; a detach from any other object is ignored.
        if (ownerHash == screenOwner.hashCode()) {
            reset(false);
            ownerHash = -1;
        }
    }

    /**
     * 清理录制生成的文件
     */
    public void clearRecordFiles() {
        // Deletes the app's whole working directory and then clears RecordCache, both on the
        // executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils2.deleteDirectory(AppConfig.getInstance().getDirPath());
                RecordCache.clear();

            }
        });
    }

    /**
     * 切换到指定屏幕，若当前屏幕记录有变化则先合成再切换
     *
     * @param next 目标屏幕
     */
    public synchronized void switchScreen(final ScreenInfo next) {
        // Switching to the screen that is already current does nothing. A current screen with
        // record changes is merged first, and focus moves only after a successful merge, so a
        // failed merge leaves focus on the current screen.
        final ScreenInfo current = currentScreen;
        if (current != next) {
            if (current != null && current.hasRecordChange()) {
                mergingData.postValue(true);
                mergeSegments(current, new MergeCallback() {
                    @Override
                    public void onResult(final boolean success) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    // Marks the merged screen's duration as -1, which
                                    // applyPlayTime treats as 0, so returning to this screen later
                                    // starts its time from 0.
                                    current.setPlayDuration(-1L);
                                    screenStateData.setValue(new MediaSourceEvent(current.getId(), false, current.getPlaySource()));
                                    changeFocus(current, next);
                                } else {
                                    screenStateData.setValue(new MediaSourceEvent(current.getId(), false, current.getPlaySource()));
                                    AppManager.getInstance().showToast("合成视频失败,请重试!",Toast.LENGTH_SHORT);
                                }
                                mergingData.setValue(false);
                            }
                        });
                    }
                });
            } else {
                changeFocus(current, next);
            }
        }
    }

    /**
     * 合并所有录制片段
     *
     * @param callback 合并完成回调
     */
    public synchronized void mergeRecords(final MergeCallback callback) {
        // With nothing to merge the callback runs at once on the caller's thread. Otherwise it
        // runs on the main thread after the merge, with playTime and the decoder position restored
        // to the screen's duration whether or not the merge succeeded.
        final ScreenInfo current = currentScreen;
        if (current == null || !current.hasRecordChange()) {
            callback.onResult(true);
        } else {
            mergingData.postValue(true);
            mergeSegments(current, new MergeCallback() {
                @Override
                public void onResult(final boolean success) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            screenStateData.setValue(new MediaSourceEvent(current.getId(), false, current.getPlaySource()));
                            applyPlayTime(current.getPlayDuration());
                            callback.onResult(success);
                            mergingData.setValue(false);
                        }
                    });
                }
            });
        }
    }

    /**
     * 切换焦点屏幕
     *
     * @param current 当前屏幕
     * @param next    目标屏幕
     */
    private void changeFocus(ScreenInfo current, ScreenInfo next) {
        // next may be null: playTime and the decoder then go to 0, and the focus event still
        // carries the pair [old, new], where either entry may be null.
        if (current != null) {
            current.setFocus(false);
        }
        currentScreen = next;
        if (next != null) {
            next.setFocus(true);
            applyPlayTime(next.getPlayDuration());
        }else{
            applyPlayTime(0);
        }
        focusData.postValue(new ScreenInfo[]{current, next});
    }

    /**
     * 应用播放时间
     *
     * @param i 播放时间，-1 按 0 处理
     */
    private void applyPlayTime(long i) {
        // -1 is the marker switchScreen leaves after a merge.
        if (i == -1L) {
            i = 0L;
        }
        playTime = i;
        seekRecorder(i, 0);
        Log.d("mvdebug888","playDuration:"+i);
    }


    /**
     * 将解码器定位到指定位置
     *
     * @param i  视频位置（时间戳）
     * @param i2 未使用
     */
    private void seekRecorder(long i, int i2) {
        if (recorder != null) {
            recorder.seekTo(i);
        }
    }

    /**
     * 合并指定屏幕的录制片段
     *
     * @param screen   屏幕信息
     * @param callback 合并完成回调
     */
    private void mergeSegments(final ScreenInfo screen, final MergeCallback callback) {
        // The screen's decoder track is removed before its record files are read. One segment is
        // copied to the mix file, and success is reported even if that file is missing; any other
        // count, zero included, goes to the player's mergeFile with only the segments that exist.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                prepareScreen(screen);
                final String mixRecordFile = screen.getMixRecordFile();
                int recordSize = screen.getRecordSize();
                if (recordSize == 1) {
                    RecordFileInfo recordFile = screen.getRecordFile(recordSize - 1);
                    if (recordFile.exists()) {
                        recordFile.copyTo(mixRecordFile);
                    }
                    screen.swapRecordToPreview();
                    callback.onResult(true);
                } else {
                    ArrayList<FileSegment> segments = new ArrayList<>();
                    for (int i = 0; i < recordSize; i++) {
                        RecordFileInfo recordFile = screen.getRecordFile(i);
                        if (recordFile.exists()) {
                            segments.add(new FileSegment(recordFile.getPath()));
                        }
                    }
                    // The error and completion listeners are set on the shared player, replacing
                    // the ones startRecord installed, and only codes 12 and 14 count as a failed
                    // merge. Both listener paths call back on the player's thread rather than the
                    // executor.
                    if (player != null) {
                        player.setOnErrorListener(new PlayController.OnErrorListener() {
                            @Override
                            public void onError(PlayController playController, int what, int extra) {
                                switch (what) {
                                    case 14:
                                    case 12: {
                                        callback.onResult(false);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        });
                        player.setOnMergeCompletionListener(new PlayController.OnMergeCompletionListener() {
                            @Override
                            public void onCompletion(PlayController ijkMediaCodecPlayer) {
                                screen.swapRecordToPreview();
                                callback.onResult(true);
                            }
                        });
                        player.mergeFile(mixRecordFile, segments, 1, 4);
                    } else {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    /**
     * 删除指定屏幕
     *
     * @param screen 屏幕信息
     */
    public void deleteScreen(final ScreenInfo screen) {
        // canDeleteScreen is true when at most one screen is an external video, so the last
        // external-video screen is refused with a toast, while one of two or more is deleted.
        if (screen.isExtVideo() && canDeleteScreen()) {
            AppManager.getInstance().showToast("至少保留一个原视频",Toast.LENGTH_SHORT);
        } else {
            // The track is removed and the play source cleared before the last record part is
            // deleted, so the decoder stops reading the screen before its files change.
            prepareScreen(screen);
            screen.clearPlaySource();
            int recordSize = screen.getRecordSize();
            if (recordSize > 0) {
                screen.deleteRecordPart();
                // Focused screens and screens with no remaining changes just report the new state;
                // other screens remerge what remains. That path returns early and never posts
                // deletedScreenData. Its result may arrive on the executor thread, so it is
                // handled on the main thread.
                if (screen.isFocus() || !screen.hasRecordChange()) {
                    screenStateData.setValue(new MediaSourceEvent(screen.getId(), true, screen.getPlaySource()));
                } else {
                    mergingData.postValue(true);
                    mergeSegments(screen, new MergeCallback() {
                        @Override
                        public void onResult(final boolean success) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    screenStateData.postValue(new MediaSourceEvent(screen.getId(), true, screen.getPlaySource()));
                                    if (success) {
                                        if (currentScreen != null) {
                                            applyPlayTime(currentScreen.getPlayDuration());
                                        }
                                    } else {
                                        AppManager.getInstance().showToast("合成视频失败,请重试!",Toast.LENGTH_SHORT);
                                    }
                                    mergingData.postValue(false);
                                }
                            });
                        }
                    });
                    return;
                }
            } else {
                // A screen with no record parts only reports its cleared source.
                screenStateData.setValue(new MediaSourceEvent(screen.getId(), true, screen.getPlaySource()));
            }
            // A focused screen restores playTime and the decoder to its remaining duration after
            // the part is dropped.
            if (screen.isFocus()){
                applyPlayTime(screen.getPlayDuration());
            }
            deletedScreenData.postValue(screen);
        }
    }

    /**
     * Counts the screens that are external videos and returns true for zero or one. Example: three
     * screens, two of them external, give 2, so the result is false.
     */
    private boolean canDeleteScreen() {
        int size = screens.size();
        int maximum = 0;
        for (int i = 0; i < size; i++) {
            maximum = screens.valueAt(i).isExtVideo() ? maximum + 1 : maximum;
        }
        return maximum <= 1;
    }

    /**
     * 设置扩展播放源
     *
     * @param screen 屏幕信息
     * @param str    播放源路径
     */
    public void setExtendSource(ScreenInfo screen, String str, boolean b) {
        // Order matters: the new source is set before the screen's decoder track is dropped and
        // the event is sent. A focused screen then loses focus with no successor, which resets
        // playTime to 0.
        screen.setExtendPlaySource(str, b);
        prepareScreen(screen);
        screenStateData.setValue(new MediaSourceEvent(screen.getId(), false, str));
        if (screen.isFocus()) {
            changeFocus(screen, null);
        }
    }

    /**
     * 从解码器中移除该屏幕的轨道
     *
     * @param screen 屏幕信息
     */
    private void prepareScreen(ScreenInfo screen) {
        // The screen id doubles as the decoder track id.
        if (recorder!=null) {
            recorder.removeTrack(screen.getId());
        }
    }

    /**
     * 切换全屏状态
     *
     * @param screen 屏幕信息
     */
    public void toggleFullSize(ScreenInfo screen) {
        // Only the focused screen can toggle; a null or unfocused screen is ignored and no event
        // is posted.
        if (screen != null && screen.isFocus()) {
            boolean fullSize = !screen.isFullSize();
            screen.setFullSize(fullSize);
            fullSizeData.postValue(new FullScreenEvent(screen, fullSize));
        }
    }

    /**
     * 开始录制
     *
     * @return 是否成功开始录制
     */
    public synchronized boolean startRecord() {
        // All three conditions must hold. checkStorage may itself show a dialog, and if there is
        // no focused screen the method returns false without touching the player or the recording
        // flag.
        if (player != null && !recording && checkStorage()) {
            ScreenInfo screen = currentScreen;
            if (screen != null) {
                recording = true;
                player.setOnStartRecordListener(startListener);
                player.setOnErrorListener(errorListener);
                // getRecordFile with no index supplies the file for the new segment; its path is
                // where the player writes this recording.
                RecordFileInfo provideNewRecordFile = screen.getRecordFile();
                startSignalData.setValue(null);
                player.startRecordVideo2(videoWidth, videoHeight, provideNewRecordFile.getPath(), 4, createRecordParam());
                if (recorder!=null){
                    recorder.syncTracks(false);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 停止录制
     *
     * @return 是否成功停止录制
     */
    public synchronized boolean stopRecord() {
        // Posts false to recordingData directly, because the player has no stop confirmation wired
        // here, and stops decoder playback together with the recording.
        if (player != null && recording) {
            Log.d("mvdebug","stopRecord");
            player.stopRecord();
            if (recorder!=null){
                recorder.stopPlayback();
            }
            recording = false;
            this.recordingData.postValue(false);
            return true;
        }
        return false;
    }

    /**
     * 创建录制参数
     *
     * @return 录制参数对象
     */
    private PlayController.VideoRecordParam createRecordParam() {
        PlayController.VideoRecordParam videoRecordParam = new PlayController.VideoRecordParam();
        videoRecordParam.v_cut_pic_to_fill_target = true;
        videoRecordParam.v_use_open_gl = false;
        videoRecordParam.r_record_audio = true;
        // 1024 * 1024 * 2 = 2097152 bits per second.
        videoRecordParam.v_bit_rate = 1024*1024*2;
        videoRecordParam.v_is_hardware = true;
        return videoRecordParam;
    }

    /**
     * 写入编码数据
     *
     * @param data 编码数据
     * @return 是否成功写入
     */
    public boolean writeEncodedData(byte[] data, int videoWidth, int size, int i) {
        // Returns false without a player; otherwise the player's own result is returned.
        return player != null ? player.writeEncodedData(data, videoWidth, size, i) : false;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Stops an active recording before the app-wide listeners are released.
     */
    public void release() {
        if (isRecording()) {
            stopRecord();
        }
        AppManager.getInstance().releaseListeners();
    }

    /**
     * Every observe method passes lifecycleOwner, which is null until attach has run and again
     * after detach, so observers should be added after attach.
     */
    public void observeRecording(com.zaltatro.coolshot.framework.arch.lifecycle.Observer<Boolean> observer) {
        recordingData.observe(lifecycleOwner, observer);
    }

    public void observeMerging(com.zaltatro.coolshot.framework.arch.lifecycle.Observer<Boolean> observer) {
        mergingData.observe(lifecycleOwner, observer);
    }

    public void observeProgress(com.zaltatro.coolshot.framework.arch.lifecycle.Observer<RecordProgressEvent> observer) {
        progressData.observe(lifecycleOwner, observer);
    }

    public void observePlayTime(com.zaltatro.coolshot.framework.arch.lifecycle.Observer<PlayTimeEvent> observer) {
        playTimeData.observe(lifecycleOwner, observer);
    }

    public void observeScreenState(com.zaltatro.coolshot.framework.arch.lifecycle.Observer<MediaSourceEvent> observer) {
        screenStateData.observe(lifecycleOwner, observer);
    }

    public void observeFullSize(com.zaltatro.coolshot.framework.arch.lifecycle.Observer<FullScreenEvent> observer) {
        fullSizeData.observe(lifecycleOwner, observer);
    }

    public void observeFocus(com.zaltatro.coolshot.framework.arch.lifecycle.Observer<ScreenInfo[]> observer) {
        focusData.observe(lifecycleOwner, observer);
    }

    public void observeSelected(com.zaltatro.coolshot.framework.arch.lifecycle.Observer<ScreenInfo> observer) {
        selectedScreenData.observe(lifecycleOwner, observer);
    }

    public void observeLimit(com.zaltatro.coolshot.framework.arch.lifecycle.Observer<Long> observer) {
        limitReachedData.observe(lifecycleOwner, observer);
    }

    public void observeRemoved(com.zaltatro.coolshot.framework.arch.lifecycle.Observer<ScreenInfo> observer) {
        removedScreenData.observe(lifecycleOwner, observer);
    }

    public void observeDeleted(com.zaltatro.coolshot.framework.arch.lifecycle.Observer<ScreenInfo> observer) {
        deletedScreenData.observe(lifecycleOwner, observer);
    }

    public void observeLoading(com.zaltatro.coolshot.framework.arch.lifecycle.Observer<Boolean> observer) {
        loadingData.observe(lifecycleOwner, observer);
    }

    public void observeStart(com.zaltatro.coolshot.framework.arch.lifecycle.Observer<Void> observer) {
        startSignalData.observe(lifecycleOwner, observer);
    }

    public void setLoading(boolean b) {
        loadingData.postValue(b);
    }

    public boolean checkStorage() {
        try {
            // The threshold 84 is compared with whatever StorageUtils.getFreeSpace returns. Any
            // exception is logged and swallowed, so this check then reports enough space and
            // recording is allowed.
            if (StorageUtils.getFreeSpace() <= 84) {
                AppManager.getInstance().showDialog("当前存储空间不足，无法正常录制视频，请确保存储空间有足够大小！");
                return false;
            } else {
                Logger.info("recdebug", "存储卡大小:" + StorageUtils.getStorageSize());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    /**
     * 合并同一ViewPort下的视频碎片
     */
    public void mergeViewPorts(final ViewPort viewPort,final MergeCallback callback) {

        // Runs on the executor. An empty list or a missing player fails at once. The output name
        // is the current millis, then "_id_", then grid_id (a grid_id of 3 gives "<millis>_id_3").
        // viewPort.path is set only on success, and the callback may run on the executor or on the
        // player's listener thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<RecordFileInfo> recordFileInfos = viewPort.recordFileInfos;
                int length = recordFileInfos.size();
                if (length <= 0 || player == null) {
                    callback.onResult(false);
                } else {
                    final String path =  AppConfig.getInstance().getFilePath(String.format(Locale.getDefault(), "%d_id_%d", System.currentTimeMillis(), viewPort.grid_id));
                    if (length == 1) {
                        RecordFileInfo recordFile = recordFileInfos.get(0);
                        if (recordFile.exists()) {
                            recordFile.copyTo(path);
                        }
                        viewPort.path = path;
                        callback.onResult(true);
                    } else {
                        ArrayList<FileSegment> segments = new ArrayList<>();
                        for (RecordFileInfo recordFileInfo : recordFileInfos) {
                            if (recordFileInfo.exists()) {
                                segments.add(new FileSegment(recordFileInfo.getPath()));
                            }
                        }
                        player.setOnErrorListener(new PlayController.OnErrorListener() {
                            @Override
                            public void onError(PlayController playController, int what, int extra) {
                                switch (what) {
                                    case 14:
                                    case 12: {
                                        callback.onResult(false);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        });
                        player.setOnMergeCompletionListener(new PlayController.OnMergeCompletionListener() {
                            @Override
                            public void onCompletion(PlayController ijkMediaCodecPlayer) {
                                viewPort.path = path;
                                callback.onResult(true);
                            }
                        });
                        player.mergeFile(path, segments, 1, 4);
                    }
                }
            }
        });

    }

    /**
     * 是否为当前屏幕
     *
     * @param screen 屏幕信息
     * @return 是否为当前屏幕
     */
    public boolean isCurrent(ScreenInfo screen) {
        // Compares by reference, so an equal but different ScreenInfo object is not current.
        return currentScreen != null && currentScreen == screen;
    }


    /**
     * Re-checks recording on the main thread, so a stop that lands before the player confirms does
     * not flip recordingData back to true.
     */
    public class StartRecordListener implements PlayController.OnStartRecordListener {

        @Override
        public void onStartRecord(PlayController ijkMediaCodecPlayer) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recording) {
                        recordingData.setValue(true);
                    }
                }
            });
        }
    }
}
