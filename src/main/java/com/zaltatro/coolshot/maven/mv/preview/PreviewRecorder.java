/*
 * Runs multi-screen recording as a single process-wide instance. It keeps the current host's
 * screens by id, which screen has focus and how long that screen has recorded. It drives a
 * PlayController to record, stop and merge recorded parts, while an optional DecodeController
 * plays the screens beside it. State reaches the UI through LiveData that observers bind to the
 * lifecycle owner set by attachOwner, and detachOwner with the same host clears it all. File
 * copying, merging, saving and cache clearing run on a worker pool, and their results are posted
 * to the main thread before any setValue call. Moving focus off a screen with unmerged record
 * parts merges those parts first.
 */
package com.zaltatro.coolshot.maven.mv.preview;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.coolshot.common.player.coolshotplayer.PlayController;
import com.zaltatro.coolshot.config.AppConfig;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.config.ModuleProvider;
import com.zaltatro.coolshot.maven.codec.DecodeController;
import com.zaltatro.coolshot.maven.mv.entity.RecordFileInfo;
import com.zaltatro.coolshot.maven.mv.entity.ScreenInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.storage.StorageInfo;
import com.zaltatro.coolshot.sourcemix.mute.FileSegment;
import com.zaltatro.coolshot.ui.base.BaseFragment2;
import com.zaltatro.coolshot.file.FileUtils2;
import com.zaltatro.coolshot.file.Logger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PreviewRecorder implements DecodeController.OnFrameInfoListener {
    private LifecycleOwner lifecycleOwner;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PreviewRecorder instance;
    private final Handler mainHandler;
    /**
     * Output size handed to startRecordVideo2 for every recording; the fields are static and can
     * be changed from outside.
     */
    public static int previewWidth = 720;
    public static int previewHeight = 960;
    private final StartRecordListener recordStartListener;
    private DecodeController recordHelper;
    /**
     * Set by startRecord and cleared by stopRecord and resetState. The delayed start and the start
     * listener check it again so a stop that comes first wins.
     */
    private boolean recording;
    private PlayController playController;
    private ScreenInfo focusedScreen;
    /**
     * hashCode of the attached host; -1 means no host is attached.
     */
    private int ownerHash = -1;
    /**
     * Upper bound for recordedDuration, fixed in the constructor.
     */
    private final long maxDuration;
    /**
     * Recording time of the focused screen, added up by onRecordTick and overwritten whenever
     * applyPlayDuration runs.
     */
    private long recordedDuration;
    /**
     * Screens keyed by id. It is locked on itself because onFrameInfo reads it from the decoder's
     * callback thread.
     */
    private final SparseArray<ScreenInfo> screenInfos;
    /**
     * A fresh random UUID without dashes for each attached host, set as the union file name on
     * every screen in updateScreens.
     */
    private String sessionId;
    private final MutableLiveData<Boolean> recordingState;
    private final MutableLiveData<Boolean> mergingState;
    private final MutableLiveData<com.zaltatro.coolshot.model.VideoSizeEvent> clipInfoData;
    private final MutableLiveData<com.zaltatro.coolshot.model.SeekPosition> progressData;
    private final MutableLiveData<com.zaltatro.coolshot.model.TemplateState> segmentState;
    private final MutableLiveData<com.zaltatro.coolshot.model.ScreenState> fullSizeState;
    private final MutableLiveData<ScreenInfo[]> screenListState;
    private final MutableLiveData<ScreenInfo> focusChanged;
    private final MutableLiveData<Long> durationState;
    private final MutableLiveData<ScreenInfo> screenRemoved;
    private final MutableLiveData<ScreenInfo> screenUpdated;
    private final MutableLiveData<Boolean> busyState;
    private final MutableLiveData<Void> clearState;
    /**
     * Error listener used while recording. A merge replaces it on the shared PlayController, so
     * startRecord installs it again each time.
     */
    private final PlayController.OnErrorListener errorListener;
    private final ExecutorService executor;

    @Override
    public void onFrameInfo(final int screenId, final long position, final int width, final int height, int extra) {
        final ScreenInfo screenInfo;
        // Runs on the decoder's thread. The lookup is locked, and the LiveData updates are posted
        // to the main handler because setValue only works on the main thread.
        synchronized (screenInfos) {
            screenInfo = screenInfos.get(screenId);
        }
        if (screenInfo != null) {
            screenInfo.setPlayDuration(position);
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PreviewRecorder.this.clipInfoData.setValue(new com.zaltatro.coolshot.model.VideoSizeEvent(screenId, width, height));
                    PreviewRecorder.this.progressData.setValue(new com.zaltatro.coolshot.model.SeekPosition(screenId, position));
                }
            });
        }
    }

    public void notifyScreenUpdated(ScreenInfo screenInfo) {
        // Sent by the upload button; its observer on focusChanged opens the local video list.
        this.focusChanged.postValue(screenInfo);
    }

    public void notifyScreenRemoved(ScreenInfo screenInfo) {
        // postValue lets this be called from any thread.
        this.screenRemoved.postValue(screenInfo);
    }

    public void runOnWorker(Runnable runnable) {
        this.executor.execute(runnable);
    }

    public void saveModel(final VideoModel model) {
        // A null model is ignored. Otherwise it is written to record.json on the worker pool,
        // behind any queued merges.
        if (model != null) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    String path = AppConfig.getInstance().getFilePath("record.json");
                    model.saveModelInfo(path);
                }
            });
        }
    }

    public class StartRecordListener implements PlayController.OnStartRecordListener {
        @Override
        public void onStartRecord(PlayController playController) {
            PreviewRecorder.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the post runs, so a stopRecord in the meantime does not
                    // flip the UI back to recording.
                    if (PreviewRecorder.this.recording) {
                        PreviewRecorder.this.recordingState.setValue(true);
                    }
                }
            });
        }
    }

    private PreviewRecorder() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.recordStartListener = new StartRecordListener();
        this.screenInfos = new SparseArray();
        this.recordingState = new MutableLiveData();
        this.mergingState = new MutableLiveData();
        this.clipInfoData = new MutableLiveData();
        this.progressData = new MutableLiveData();
        this.segmentState = new MutableLiveData();
        this.fullSizeState = new MutableLiveData();
        this.screenListState = new MutableLiveData();
        this.focusChanged = new MutableLiveData();
        this.durationState = new MutableLiveData();
        this.screenRemoved = new MutableLiveData();
        this.screenUpdated = new MutableLiveData();
        this.busyState = new MutableLiveData();
        this.clearState = new MutableLiveData();
        this.errorListener = new PlayController.OnErrorListener() {
            @Override
            public void onError(PlayController playController, int what, int extra) {
                Log.d("kxr", "OnErrorListener->what=" + what + ";extra=" + extra);
                // Only these error codes stop recording and show a toast on the main thread; other
                // codes are only logged.
                if (what == 1 || what == 2 || what == 5 || what == 8 || what == 9) {
                    PreviewRecorder.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.getInstance().showToast("录制视频异常,请重试!", 0);
                            PreviewRecorder.this.stopRecord();
                        }
                    });
                }
            }
        };
        this.playController = AppContext.getInstance().getPlayController();
        ModuleProvider.DialogHandler dh = AppContext.getInstance().getHandler().getDialogHandler();
        // The dialog handler's getScreenWidth() value, or AppContext.defaultDuration when there is
        // no dialog handler, times 1000.
        this.maxDuration = ((long) (dh != null ? dh.getScreenWidth() : AppContext.defaultDuration)) * 1000;
        // With an unbounded queue a ThreadPoolExecutor never grows past its core size, so worker
        // tasks run one at a time in the order they are submitted.
        this.executor = new ThreadPoolExecutor(1, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
    }

    public void startRecordingIfReady() {
        // Assumes a focused screen exists while recording, which startRecord ensures.
        if (this.playController != null && this.recording) {
            // If the focused screen already has parts, recording starts at once. A first part
            // waits 60 ms and starts only if recording has not been stopped by then.
            if (getFocusedScreen().getRecordSize() > 0) {
                this.playController.startRecording();
            } else {
                this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PreviewRecorder.this.recording) {
                            PreviewRecorder.this.playController.startRecording();
                        }
                    }
                }, 60);
            }
            // The other screens play alongside the recording when a helper exists.
            if (this.recordHelper != null) {
                this.recordHelper.play();
            }
        }
    }

    public static PreviewRecorder getInstance() {
        if (instance == null) {
            synchronized (PreviewRecorder.class) {
                if (instance == null) {
                    instance = new PreviewRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Created lazily and reports frame info to this object. resetState destroys it and sets it to
     * null, so the next call builds a fresh one.
     */
    public synchronized DecodeController getRecordHelper() {
        if (this.recordHelper == null) {
            this.recordHelper = new DecodeController();
            this.recordHelper.setFrameInfoListener(this);
        }
        return this.recordHelper;
    }

    public void onRecordTick(long delta) {
        // Time is added even when no screen has focus.
        this.recordedDuration += delta;
        if (this.focusedScreen != null) {
            // Clamps at the limit. With maxDuration 15000, recordedDuration 14900 and delta 200,
            // the total 15100 becomes 15000, 15000 is posted as the duration, and delta becomes 0
            // so the part position does not move past the end.
            if (this.recordedDuration >= this.maxDuration) {
                this.focusedScreen.setRecordUpperLimit();
                this.durationState.postValue(this.maxDuration);
                this.recordedDuration = this.maxDuration;
                delta = 0;
            }
            this.focusedScreen.setPlayDuration(this.recordedDuration);
            this.focusedScreen.syncPartPosition(delta);
            this.progressData.postValue(new com.zaltatro.coolshot.model.SeekPosition(this.focusedScreen.getId(), this.recordedDuration));
        }
    }

    public void updateScreens(ArrayList<ScreenInfo> screenInfos, int playWindowId) {
        // Every screen gets the session id and loses its focus flag. A new focus is picked only
        // while focusedScreen is null: the screen whose id equals playWindowId when that is 0 or
        // more, otherwise the first screen with record changes.
        for (ScreenInfo screen : screenInfos) {
            screen.setUnionFileName(this.sessionId);
            screen.setFocus(false);
            if (this.focusedScreen != null) {
                continue;
            } else if (playWindowId >= 0) {
                if (screen.getId() == playWindowId) {
                    this.focusedScreen = screen;
                    screen.setFocus(true);
                }
            } else if (screen.hasRecordChange()) {
                this.focusedScreen = screen;
                screen.setFocus(true);
            }
        }
        // The whole map is replaced under its lock. If no focus was found yet, the first screen
        // that has no play source and does not need a video loaded takes it.
        synchronized (this.screenInfos) {
            this.screenInfos.clear();
            for (ScreenInfo screen2 : screenInfos) {
                this.screenInfos.put(screen2.getId(), screen2);
                if (this.focusedScreen == null && screen2.getPlaySource() == null && !screen2.isNeedLoadVideo()) {
                    this.focusedScreen = screen2;
                    screen2.setFocus(true);
                }
            }
        }
    }

    public ScreenInfo getFocusedScreen() {
        return this.focusedScreen;
    }

    public void attachOwner(BaseFragment2 host) {
        // Hosts are told apart by hashCode. Attaching the same host again does nothing; a
        // different host resets all state and starts a new session.
        if (this.ownerHash != host.hashCode()) {
            resetState(true);
            this.lifecycleOwner = host;
            this.sessionId = UUID.randomUUID().toString().replace("-", "");
            this.ownerHash = host.hashCode();
        }
    }

    private void resetState(boolean comesToForeground) {
        // Clears the session, screens, focus, durations and the helper. Every LiveData is set to
        // null so observers of the next host do not receive stale values, which means this must
        // run on the main thread.
        this.lifecycleOwner = null;
        this.sessionId = null;
        this.focusedScreen = null;
        this.recordedDuration = 0;
        this.recording = false;
        synchronized (this.screenInfos) {
            this.screenInfos.clear();
        }
        if (this.recordHelper != null) {
            this.recordHelper.destroy();
            this.recordHelper = null;
        }
        this.recordingState.setValue(null);
        this.mergingState.setValue(null);
        this.clipInfoData.setValue(null);
        this.progressData.setValue(null);
        this.segmentState.setValue(null);
        this.fullSizeState.setValue(null);
        this.screenListState.setValue(null);
        this.focusChanged.setValue(null);
        this.durationState.setValue(null);
        this.screenRemoved.setValue(null);
        this.screenUpdated.setValue(null);
        this.busyState.setValue(null);
        this.clearState.setValue(null);
        // From attachOwner the record parts are deleted at once on the calling thread; from
        // detachOwner the deletion runs on the worker pool.
        if (comesToForeground) {
            RecordPartDao.deleteAllRecordParts();
        } else {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    RecordPartDao.deleteAllRecordParts();
                }
            });
        }
    }

    public void detachOwner(Object host) {
        // Only the attached host can detach; any other object is ignored.
        if (this.ownerHash == host.hashCode()) {
            resetState(false);
            this.ownerHash = -1;
        }
    }

    public void clearCache() {
        // Deletes the app's working directory and the stored record parts on the worker pool.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils2.clearDir(AppConfig.getInstance().getDirPath());
                RecordPartDao.deleteAllRecordParts();
            }
        });
    }

    public synchronized void switchFocus(final ScreenInfo currentScreen) {
        // Selecting the focused screen again does nothing. Without pending record changes focus
        // moves at once. Otherwise the former screen is merged first, and focus moves only if the
        // merge succeeds; on failure it stays and a toast is shown.
        if (this.focusedScreen != currentScreen) {
            if (this.focusedScreen == null || !this.focusedScreen.hasRecordChange()) {
                changeFocus(this.focusedScreen, currentScreen);
            } else {
                final ScreenInfo formerFocus = this.focusedScreen;
                this.mergingState.postValue(true);
                mergeScreenRecords(formerFocus, new ResultCallback() {
                    @Override
                    public void onResult(final boolean success) {
                        PreviewRecorder.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    // -1 becomes 0 in applyPlayDuration, so refocusing this screen
                                    // later seeks to the start.
                                    formerFocus.setPlayDuration(-1);
                                    PreviewRecorder.this.segmentState.setValue(new com.zaltatro.coolshot.model.TemplateState(formerFocus.getId(), false, formerFocus.getPlaySource()));
                                    PreviewRecorder.this.changeFocus(formerFocus, currentScreen);
                                } else {
                                    PreviewRecorder.this.segmentState.setValue(new com.zaltatro.coolshot.model.TemplateState(formerFocus.getId(), false, formerFocus.getPlaySource()));
                                    AppContext.getInstance().showToast("合成视频失败,请重试!", 0);
                                }
                                PreviewRecorder.this.mergingState.setValue(false);
                            }
                        });
                    }
                });
            }
        }
    }

    public synchronized void finishRecording(final ResultCallback callback) {
        // With nothing to merge the callback runs at once on the caller's thread; otherwise it
        // runs on the main thread with the merge result.
        if (this.focusedScreen == null || !this.focusedScreen.hasRecordChange()) {
            callback.onResult(true);
        } else {
            final ScreenInfo formerFocus = this.focusedScreen;
            this.mergingState.postValue(true);
            mergeScreenRecords(formerFocus, new ResultCallback() {
                @Override
                public void onResult(final boolean success) {
                    PreviewRecorder.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PreviewRecorder.this.segmentState.setValue(new com.zaltatro.coolshot.model.TemplateState(formerFocus.getId(), false, formerFocus.getPlaySource()));
                            // Seeks back to the former screen's duration after the merge and keeps
                            // recordedDuration in step with it.
                            applyPlayDuration(formerFocus.getPlayDuration());
                            callback.onResult(success);
                            PreviewRecorder.this.mergingState.setValue(false);
                        }
                    });
                }
            });
        }
    }

    /**
     * Either argument may be null. The posted pair lets observers redraw both the old and the new
     * focused screen.
     */
    private void changeFocus(ScreenInfo formerFocus, ScreenInfo currentScreen) {
        if (formerFocus != null) {
            formerFocus.setFocus(false);
        }
        this.focusedScreen = currentScreen;
        if (currentScreen != null) {
            currentScreen.setFocus(true);
            applyPlayDuration(currentScreen.getPlayDuration());
        } else {
            applyPlayDuration(0);
        }
        this.screenListState.postValue(new ScreenInfo[]{formerFocus, currentScreen});
    }

    private void applyPlayDuration(long duration) {
        // -1 is treated as 0 for both recordedDuration and the seek.
        if (duration == -1) {
            duration = 0;
        }
        this.recordedDuration = duration;
        seekPlayer(duration, 0);
        Log.d("tmv888", "playDuration:" + duration);
    }

    private void seekPlayer(long pos, int startIndex) {
        // Does nothing until getRecordHelper has created a helper.
        if (this.recordHelper != null) {
            this.recordHelper.seekTo(pos);
        }
    }

    private void mergeScreenRecords(final ScreenInfo screenInfo, final ResultCallback callback) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker pool. The screen's source is first removed from the decode
                // helper so the recorded files are no longer in use there.
                PreviewRecorder.this.syncScreenToHelper(screenInfo);
                String destPath = screenInfo.getMixRecordFile();
                int partSize = screenInfo.getRecordSize();
                // A single part is copied to the mix file, if it exists, instead of merged.
                if (partSize == 1) {
                    RecordFileInfo recordFile = screenInfo.getRecordFile(partSize - 1);
                    if (recordFile.exists()) {
                        recordFile.copyTo(destPath);
                    }
                    screenInfo.swapRecordToPreview();
                    callback.onResult(true);
                    return;
                }
                ArrayList<FileSegment> segments = new ArrayList();
                // Part files that no longer exist are skipped.
                for (int i = 0; i < partSize; i++) {
                    RecordFileInfo recordFile2 = screenInfo.getRecordFile(i);
                    if (recordFile2.exists()) {
                        segments.add(new FileSegment(recordFile2.getPath()));
                    }
                }
                if (PreviewRecorder.this.playController != null) {
                    // Only codes 14 and 12 report failure. The callback then runs on whichever
                    // thread PlayController uses, which is why callers post to the main handler.
                    PreviewRecorder.this.playController.setOnErrorListener(new PlayController.OnErrorListener() {
                        @Override
                        public void onError(PlayController playController, int what, int extra) {
                            if (what == 14 || what == 12) {
                                callback.onResult(false);
                            }
                        }
                    });
                    PreviewRecorder.this.playController.setOnMergeCompletionListener(new PlayController.OnMergeCompletionListener() {
                        @Override
                        public void onCompletion(PlayController playController) {
                            // On completion the merged file becomes the screen's preview source
                            // before success is reported.
                            screenInfo.swapRecordToPreview();
                            callback.onResult(true);
                        }
                    });
                    PreviewRecorder.this.playController.mergeFile(destPath, segments, 1, 4);
                    return;
                }
                // Without a PlayController a multi-part merge fails at once.
                callback.onResult(false);
            }
        });
    }

    /**
     * Must run on the main thread because of setValue below. An unfocused screen that still has
     * record changes after a part is removed is merged again asynchronously. Its result arrives
     * off the main thread, so it is handled on the main thread.
     */
    public void deleteScreen(final ScreenInfo screenInfo) {
        // Deleting is refused when the screen is external and at most one external screen exists.
        if (screenInfo.isExtVideo() && hasAtMostOneExtVideo()) {
            AppContext.getInstance().showToast("至少保留一个原视频", 0);
            return;
        }
        syncScreenToHelper(screenInfo);
        screenInfo.clearPlaySource();
        // Removes one record part. A screen that is not focused but still has changes is merged
        // again; the focused screen skips the merge and reports its change at once.
        if (screenInfo.getRecordSize() > 0) {
            screenInfo.deleteRecordPart();
            if (!screenInfo.isFocus() && screenInfo.hasRecordChange()) {
                this.mergingState.postValue(true);
                mergeScreenRecords(screenInfo, new ResultCallback() {
                    @Override
                    public void onResult(final boolean success) {
                        PreviewRecorder.this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                PreviewRecorder.this.segmentState.postValue(new com.zaltatro.coolshot.model.TemplateState(screenInfo.getId(), true, screenInfo.getPlaySource()));
                                if (success) {
                                    if (PreviewRecorder.this.focusedScreen != null) {
                                        PreviewRecorder.this.applyPlayDuration(PreviewRecorder.this.focusedScreen.getPlayDuration());
                                    }
                                } else {
                                    AppContext.getInstance().showToast("合成视频失败,请重试!", 0);
                                }
                                PreviewRecorder.this.mergingState.postValue(false);
                            }
                        });
                    }
                });
                return;
            }
        }
        // Reached when there are no parts, or when the screen is focused or has nothing left to
        // merge.
        this.segmentState.setValue(new com.zaltatro.coolshot.model.TemplateState(screenInfo.getId(), true, screenInfo.getPlaySource()));
        if (screenInfo.isFocus()) {
            applyPlayDuration(screenInfo.getPlayDuration());
        }
        this.screenUpdated.postValue(screenInfo);
    }

    private boolean hasAtMostOneExtVideo() {
        // Reads the map without its lock, on the caller's thread.
        int size = this.screenInfos.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (this.screenInfos.valueAt(i).isExtVideo()) {
                count++;
            }
        }
        return count <= 1 ? true : false;
    }

    public void setExtendSource(ScreenInfo screenInfo, String path, boolean ext) {
        screenInfo.setExtendPlaySource(path, ext);
        syncScreenToHelper(screenInfo);
        this.segmentState.setValue(new com.zaltatro.coolshot.model.TemplateState(screenInfo.getId(), false, path));
        // Giving the focused screen an external source drops focus to no screen, which seeks the
        // helper to 0.
        if (screenInfo.isFocus()) {
            changeFocus(screenInfo, null);
        }
    }

    private void syncScreenToHelper(ScreenInfo screenInfo) {
        if (this.recordHelper != null) {
            this.recordHelper.removeSource(screenInfo.getId());
        }
    }

    public void toggleFullSize(ScreenInfo fullScreen) {
        // Only the focused screen can toggle; other screens and null are ignored.
        if (fullScreen != null && fullScreen.isFocus()) {
            boolean fullSize = !fullScreen.isFullSize();
            fullScreen.setFullSize(fullSize);
            this.fullSizeState.postValue(new com.zaltatro.coolshot.model.ScreenState(fullScreen, fullSize));
        }
    }

    public synchronized boolean startRecord() {
        // Needs a PlayController, no recording in progress, more than the minimum free storage and
        // a focused screen; otherwise it returns false and changes nothing.
        if (this.playController != null && !this.recording) {
            boolean canRecord = checkStorage();
            ScreenInfo focusedScreen = this.focusedScreen;
            if (canRecord && focusedScreen != null) {
                this.recording = true;
                this.playController.setOnStartRecordListener(this.recordStartListener);
                this.playController.setOnErrorListener(this.errorListener);
                // Each start records into the focused screen's next record file.
                RecordFileInfo recordFile = focusedScreen.getRecordFile();
                // setValue here means startRecord must be called on the main thread.
                this.clearState.setValue(null);
                this.playController.startRecordVideo2(previewWidth, previewHeight,
                        recordFile.getPath(), 4, buildRecordParam());
                if (this.recordHelper != null) {
                    // Restarts the other screens' decoders without starting playback;
                    // startRecordingIfReady plays them later.
                    this.recordHelper.restartDecoders(false);
                }
                return true;
            }
        }
        return false;
    }

    public synchronized boolean stopRecord() {
        // Returns false when nothing is being recorded, so a second call has no effect.
        if (this.playController != null && this.recording) {
            Log.d("tmv", "stopRecord");
            this.playController.stopRecord();
            if (this.recordHelper != null) {
                this.recordHelper.reset();
            }
            this.recording = false;
            // postValue lets the error listener's main-thread path and other threads both call
            // this.
            this.recordingState.postValue(false);
            return true;
        }
        return false;
    }

    /**
     * Hardware encoding with audio, without OpenGL, cropping the picture to fill the target size.
     */
    private PlayController.VideoRecordParam buildRecordParam() {
        PlayController.VideoRecordParam param = new PlayController.VideoRecordParam();
        param.v_cut_pic_to_fill_target = true;
        param.v_use_open_gl = false;
        param.r_record_audio = true;
        param.v_bit_rate = 2097152;
        param.v_is_hardware = true;
        return param;
    }

    public boolean writeEncodedFrame(byte[] data, int offset, int size, int flags) {
        // Returns false when there is no PlayController; otherwise the controller's result.
        if (this.playController != null) {
            return this.playController.writeEncodedData(data, offset, size, flags);
        }
        return false;
    }

    public boolean isRecording() {
        return this.recording;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void release() {
        // Stops any recording before the controller is released.
        if (isRecording()) {
            stopRecord();
        }
        AppContext.getInstance().releasePlayController();
    }

    public boolean checkStorage() {
        try {
            double sdFreeMB = StorageInfo.getFreeSpace();
            // At 84.0 MB free or less recording is refused with a toast, so 84.0 fails and 84.5
            // passes. If querying storage throws, the error is only printed and recording is
            // allowed.
            if (sdFreeMB <= 84.0d) {
                AppContext.getInstance().showToast("当前存储空间不足，无法正常录制视频，请确保存储空间有足够大小！", 0);
                return false;
            }
            Logger.debug("kxr", "存储卡大小:" + StorageInfo.getTotalSpace());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return true;
    }

    public long getMaxDuration() {
        return this.maxDuration;
    }

    public interface ResultCallback {
        void onResult(boolean z);
    }

    public void exportViewPort(final ViewPort viewPort, final ResultCallback callback) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<RecordFileInfo> list = viewPort.recordFileInfos;
                // Runs on the worker pool. With no parts or no PlayController the callback gets
                // false.
                int size = list.size();
                if (size > 0 && PreviewRecorder.this.playController != null) {
                    // The file name joins the current time in milliseconds with grid_id, so
                    // grid_id 3 gives a name ending in "_id_3".
                    String dest = AppConfig.getInstance().getFilePath(String.format(Locale.getDefault(), "%d_id_%d", Long.valueOf(System.currentTimeMillis()), viewPort.grid_id));
                    // One part is copied to the destination instead of merged. viewPort.path is
                    // set to that destination and success is reported.
                    if (size == 1) {
                        RecordFileInfo recordFileInfo = list.get(0);
                        if (recordFileInfo.exists()) {
                            recordFileInfo.copyTo(dest);
                        }
                        viewPort.path = dest;
                        callback.onResult(true);
                        return;
                    }
                    ArrayList<FileSegment> segments = new ArrayList();
                    for (RecordFileInfo segment : list) {
                        if (segment.exists()) {
                            segments.add(new FileSegment(segment.getPath()));
                        }
                    }
                    // This replaces the PlayController's error listener just as mergeScreenRecords
                    // does; only codes 14 and 12 count as failure.
                    PreviewRecorder.this.playController.setOnErrorListener(new PlayController.OnErrorListener() {
                        @Override
                        public void onError(PlayController playController, int what, int extra) {
                            if (what == 14 || what == 12) {
                                callback.onResult(false);
                            }
                        }
                    });
                    PreviewRecorder.this.playController.setOnMergeCompletionListener(new PlayController.OnMergeCompletionListener() {
                        @Override
                        public void onCompletion(PlayController playController) {
                            viewPort.path = dest;
                            callback.onResult(true);
                        }
                    });
                    PreviewRecorder.this.playController.mergeFile(dest, segments, 1, 4);
                } else {
                    callback.onResult(false);
                }
            }
        });
    }

    public boolean isFocused(ScreenInfo screenInfo) {
        // Compares by identity, so an equal copy of the focused screen is not treated as focused.
        return this.focusedScreen != null && this.focusedScreen == screenInfo;
    }

    public void observeRecording(Observer<Boolean> observer) {
        // Observers bind to the owner from attachOwner. After a reset that owner is null, so
        // attachOwner must run before any observe call.
        this.recordingState.observe(this.lifecycleOwner, observer);
    }

    public void observeMerging(Observer<Boolean> observer) {
        this.mergingState.observe(this.lifecycleOwner, observer);
    }

    public void observeClipInfo(Observer<com.zaltatro.coolshot.model.VideoSizeEvent> observer) {
        this.clipInfoData.observe(this.lifecycleOwner, observer);
    }

    public void observeProgress(Observer<com.zaltatro.coolshot.model.SeekPosition> observer) {
        this.progressData.observe(this.lifecycleOwner, observer);
    }

    public void observeSegments(Observer<com.zaltatro.coolshot.model.TemplateState> observer) {
        this.segmentState.observe(this.lifecycleOwner, observer);
    }

    public void observeFullSize(Observer<com.zaltatro.coolshot.model.ScreenState> observer) {
        this.fullSizeState.observe(this.lifecycleOwner, observer);
    }

    public void observeScreens(Observer<ScreenInfo[]> observer) {
        this.screenListState.observe(this.lifecycleOwner, observer);
    }

    public void observeFocusChanged(Observer<ScreenInfo> observer) {
        this.focusChanged.observe(this.lifecycleOwner, observer);
    }

    public void observeDuration(Observer<Long> observer) {
        this.durationState.observe(this.lifecycleOwner, observer);
    }

    public void observeScreenRemoved(Observer<ScreenInfo> observer) {
        this.screenRemoved.observe(this.lifecycleOwner, observer);
    }

    public void observeScreenUpdated(Observer<ScreenInfo> observer) {
        this.screenUpdated.observe(this.lifecycleOwner, observer);
    }

    public void observeBusy(Observer<Boolean> observer) {
        this.busyState.observe(this.lifecycleOwner, observer);
    }

    public void observeClear(Observer<Void> observer) {
        this.clearState.observe(this.lifecycleOwner, observer);
    }

    public void postBusy(boolean busy) {
        // postValue, so any thread may report busy state.
        this.busyState.postValue(busy);
    }
}
