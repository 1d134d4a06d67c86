/*
 * Runs the multi-screen video recording page: it builds the list of screens from saved state, a
 * template passed in the arguments, a template looked up by id, or a three-screen default. It
 * hands those screens to the shared PreviewRecorder singleton and a CameraMvRenderer. It then
 * reacts to the singleton's observable events (focus, recording, merging, duration, progress and
 * others) by updating buttons, the progress bar, hints and dialogs. User actions on the control
 * panel start and stop recording, switch camera, beauty, countdown and filter, with choices
 * persisted through SpHelper. The next action merges the recordings and opens the publish activity
 * with a VideoModel filled from the screens.
 */
package com.zaltatro.coolshot.ui.activity;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.coolshot.model.ScreenState;
import com.zaltatro.coolshot.model.SeekPosition;
import com.zaltatro.coolshot.model.TemplateState;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.config.CameraLensNames;
import com.zaltatro.coolshot.config.ModuleProvider;
import com.zaltatro.coolshot.config.SpHelper;
import com.zaltatro.coolshot.res.R;
import com.zaltatro.coolshot.dialog.CountDownDialog;
import com.zaltatro.coolshot.dialog.CountDownPopup;
import com.zaltatro.coolshot.dialog.FilterPopupWindow;
import com.zaltatro.coolshot.dialog.GuidanceDialog;
import com.zaltatro.coolshot.dialog.HeadphonesTipsDialog;
import com.zaltatro.coolshot.dialog.LoadingDialog;
import com.zaltatro.coolshot.dialog.SingleTipsDialog;
import com.zaltatro.coolshot.dialog.TipsDialog;
import com.zaltatro.coolshot.file.CaptchaPanel;
import com.zaltatro.coolshot.file.GlTextureUtils;
import com.zaltatro.coolshot.file.JsonUtil;
import com.zaltatro.coolshot.maven.mv.entity.FilterInfo;
import com.zaltatro.coolshot.maven.mv.entity.ScreenInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.maven.mv.entity.VideoModelList;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.mv.preview.CameraMvRenderer;
import com.zaltatro.coolshot.maven.mv.preview.PreviewPopupManager;
import com.zaltatro.coolshot.maven.mv.preview.PreviewRecorder;
import com.zaltatro.coolshot.maven.mv.preview.VMLiveOverlayDelegate;
import com.zaltatro.coolshot.maven.mv.widget.RecordPointProgressBar;
import com.zaltatro.coolshot.maven.sdk.FxGLSurfaceView;
import com.zaltatro.coolshot.maven.sdk.RenderView;
import com.zaltatro.coolshot.ui.base.BaseFragment2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MvRecordFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Screens shown on the page, in the same order as the template's grid; onClickNext pairs them
     * by index with videoModel.grid, so the two lists must stay aligned.
     */
    private ArrayList<ScreenInfo> screenInfos;
    private FxGLSurfaceView surfaceView;
    /**
     * Set only by createScreenInfos or loadScreenInfos, so it stays null when the default screens
     * are used; onClickNext then builds one from the screens.
     */
    private VideoModel videoModel;
    private CameraMvRenderer recorder;
    private ImageView beautyButton;
    private TextView countdownButton;
    private FrameLayout overlayContainer;

    private View recordButton;
    private VMLiveOverlayDelegate overlayDelegate;
    private TextView hintView;
    /**
     * Recomputed by updateNextButton; confirmExit reads it to decide whether leaving needs a
     * confirmation dialog.
     */
    private boolean hasRecords;
    private View titleBar;
    private RecordPointProgressBar progressBar;
    /**
     * True while some screen is still loading a source video; while set, the control panel stays
     * disabled even if a screen is focused.
     */
    private boolean hasLiveShooter;
    /**
     * Grid cell to replace with a fresh recording; -1 means none, and loadScreenInfos resets it to
     * -1 when the cell must be kept.
     */
    private int gridId = -1;
    private int mvId;
    /**
     * Countdown lengths in seconds, indexed by countdownIndex; index 1 means a 3 second countdown.
     */
    private int[] countdownOptions = new int[]{0, 3, 10};
    private int countdownIndex;
    private ModuleProvider.DialogHandler config;
    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;
    private boolean hintShowing;
    private FilterInfo selectedFilter;
    /**
     * Current position in the picker's filter list; moved by the filter popup and by the busy
     * observer's step of one.
     */
    private int filterIndex = 137;
    private PreviewPopupManager pickerPopup;
    private boolean fullScreen;
    private SingleTipsDialog durationDialog;
    /**
     * Screen that most recently gained focus, kept for saveScreen to attach an external file to;
     * cleared after one use.
     */
    private ScreenInfo pendingScreen;
    private Dialog loadingDialog;
    /**
     * Posted with a 5 second delay by showStartHint and also run directly when recording starts,
     * so the hint disappears early.
     */
    Runnable hideHintTask = new Runnable() {
        @Override
        public void run() {
            hintShowing = false;
            hintView.startAnimation(hideAnimation);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.coolshot_fragment_mv_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // config is read first because loadScreenInfos returns null without it and the observers
        // and dialogs use it.
        super.onViewCreated(view, savedInstanceState);
        config = AppContext.getInstance().getHandler().getDialogHandler();
        PreviewRecorder.getInstance().attachOwner(this);
        // Screens restored from onSaveInstanceState take precedence, so the argument data is only
        // used on a first creation.
        if (savedInstanceState != null) {
            screenInfos = savedInstanceState.getParcelableArrayList("record_screen_info");
        }
        VideoModel vm;
        Bundle arguments = getArguments();
        if (arguments != null) {
            vm = arguments.getParcelable("data");
            gridId = arguments.getInt("grid_id", -1);
            mvId = arguments.getInt("mv_id", -1);
            Log.d("MvRecordFragment", screenInfos + " ====");
            // With no saved screens, a parcelled VideoModel wins; otherwise the template is looked
            // up by the default_tpl_id argument.
            if (screenInfos == null)
                if (vm != null) {
                    screenInfos = createScreenInfos(vm);
                } else {
                    screenInfos = loadScreenInfos(arguments);
                }
        }
        // Reached when there are no arguments or neither source yields a list; a grid-less
        // VideoModel yields an empty list instead, which skips this fallback.
        if (screenInfos == null) {
            // 创建空片段
            screenInfos = defaultScreenInfos();
        }
        // Order matters: bindViews may show the start hint, which needs the animations, and
        // initRecorder needs the views bound by bindViews.
        initAnimations();
        bindViews(view);
        observeViewModel();
        initRecorder();
        updateNextButton();
    }

    private void initRecorder() {
        // Without a template the preview uses a 0.75 aspect ratio, and the same ratio is given to
        // the overlay delegate and the renderer.
        float ratio = videoModel == null ? 0.75f : videoModel.getRate();
        PreviewRecorder recorder = PreviewRecorder.getInstance();
        recorder.saveModel(videoModel);
        recorder.updateScreens(screenInfos, gridId);
        overlayDelegate = new VMLiveOverlayDelegate(overlayContainer, ratio, mvId);
        getLifecycle().addObserver(overlayDelegate);
        overlayDelegate.setScreens(screenInfos);
        this.recorder = new CameraMvRenderer(new RenderView.RenderViewAdapter(surfaceView), screenInfos, ratio);
        // This recorder is the local PreviewRecorder singleton, not the renderer field; controls
        // are usable only with a focused screen and no video still loading.
        setControlsEnabled(recorder.getFocusedScreen() != null && !hasLiveShooter);

        pickerPopup = new PreviewPopupManager(getActivity());
        // Stored defaults are countdown index 1 (3 seconds), beauty on and camera id 1.
        setCountdownIndex(SpHelper.getInt("pref_countdown_index", 1));
        setBeautyEnabled(SpHelper.getBoolean("pref_beauty_switch", true));
        this.recorder.setCameraIdValue(SpHelper.getInt("pref_camera_id", 1));
    }

    private void bindViews(View view) {
        initTitleBar();
        view.findViewById(R.id.coolshot_select_mv_filter).setOnClickListener(this);
        view.findViewById(R.id.coolshot_mv_shotcut_btn).setOnClickListener(this);
        recordButton = view.findViewById(R.id.coolshot_mv_record_btn);
        recordButton.setOnClickListener(this);
        beautyButton = view.findViewById(R.id.coolshot_mv_beauty_btn);
        beautyButton.setOnClickListener(this);
        countdownButton = view.findViewById(R.id.coolshot_mv_countdown_btn);
        countdownButton.setOnClickListener(this);
        surfaceView = view.findViewById(R.id.coolshot_mv_record_surface);
        overlayContainer = view.findViewById(R.id.coolshot_mv_overlay_surface);
        titleBar = view.findViewById(R.id.coolshot_mv_record_title_bar);
        progressBar = view.findViewById(R.id.coolshot_mv_record_point);
        hintView = view.findViewById(R.id.record_hint);
        // The first-use hint is shown once per install; the stored flag stops it on later visits.
        if (!SpHelper.getBoolean("record_start_hint", false)) {
            hintView.setText("点我录制，录制长度需不少于10秒");
            showStartHint();
            SpHelper.putBoolean("record_start_hint", true);
        }
    }

    private void showStartHint() {
        hintShowing = true;
        hintView.startAnimation(showAnimation);
        // Removing the pending hide before posting restarts the 5 second timer, so repeated calls
        // never leave two hide tasks queued.
        hintView.removeCallbacks(hideHintTask);
        hintView.postDelayed(hideHintTask, 5000);
    }

    private void observeViewModel() {
        PreviewRecorder recorder = PreviewRecorder.getInstance();
        recorder.observeFocusChanged(new Observer<ScreenInfo>() {

            @Override
            public void onChanged(ScreenInfo screenInfo) {
                handleFocusChanged(screenInfo);
            }

            public void handleFocusChanged(ScreenInfo screenInfo) {
                if (screenInfo != null) {
                    // Kept even when the early return below fires, so saveScreen can still use the
                    // screen.
                    pendingScreen = screenInfo;
                    if (config == null || videoModel == null) {
                        return;
                    }
                    // Analytics carry template id, countdown index, one minus the camera id,
                    // beauty state and filter code (0 when none is chosen).
                    AppContext.getAnalytics().trackEvent(AppContext.getString(R.string.v673_recordpage_upload),
                            CameraLensNames.buildParams(String.valueOf(videoModel.tpl_id),
                                    String.valueOf(countdownIndex),
                                    String.valueOf(1 - MvRecordFragment.this.recorder.getCameraId()),
                                    String.valueOf(beautyButton.isSelected() ? 1 : 0),
                                    String.valueOf(selectedFilter == null ? 0 : selectedFilter.mCode)));
                    config.hideLoading(MvRecordFragment.this);
                }
            }
        });
        recorder.observeRecording(new Observer<Boolean>() {

            @Override
            public void onChanged(Boolean aBoolean) {
                handleRecordingChanged(aBoolean);
            }

            public void handleRecordingChanged(Boolean aBoolean) {
                if (aBoolean == null) {
                    return;
                }
                // Any open popups are closed on both the start and the stop of recording.
                pickerPopup.dismissAll();
                if (aBoolean) {
                    if (videoModel != null) {
                        AppContext.getAnalytics().trackEvent(AppContext.getString(R.string.v673_recordpage_start),
                                CameraLensNames.buildParams(String.valueOf(videoModel.tpl_id),
                                        String.valueOf(countdownIndex),
                                        String.valueOf(1 - MvRecordFragment.this.recorder.getCameraId()),
                                        String.valueOf(beautyButton.isSelected() ? 1 : 0),
                                        String.valueOf(selectedFilter == null ? 0 : selectedFilter.mCode)));
                    }
                    // Recording started: mark the button, refresh the overlays and hide every
                    // other control and the title bar.
                    recordButton.setSelected(true);
                    overlayDelegate.refreshChildren();
                    hideControls();
                } else {
                    // Recording stopped: a one-time hint explains that tapping continues the
                    // current cell, then the controls return and a marker is placed at the end of
                    // the new segment.
                    if (!SpHelper.getBoolean("record_duration_hint", false)) {
                        hintView.setText("点我可以继续录制当前格哦");
                        showStartHint();
                        SpHelper.putBoolean("record_duration_hint", true);
                    }
                    recordButton.setSelected(false);
                    overlayDelegate.resetChildren();
                    showControls();

                    // The new segment may change whether the next button is selectable and which
                    // reason its tag holds.
                    updateNextButton();
                    progressBar.addMarker();
                }
            }
        });
        recorder.observeMerging(new Observer<Boolean>() {

            @Override
            public void onChanged(Boolean aBoolean) {
                handleMergingChanged(aBoolean);
            }

            // The loading dialog tracks the merge state; null values are ignored.
            public void handleMergingChanged(Boolean aBoolean) {
                if (aBoolean != null) {
                    if (aBoolean) {
                        showLoading();
                    } else {
                        dismissLoading();
                    }
                }
            }
        });
        recorder.observeSegments(new Observer<TemplateState>() {
            @Override
            public void onChanged(TemplateState templateState) {
                handleSegmentsChanged(templateState);
            }

            public void handleSegmentsChanged(TemplateState templateState) {
                // Only a state with the selected flag set triggers a re-check of the next button.
                if (templateState != null &&
                        templateState.selected) {
                    updateNextButton();
                }
            }
        });
        recorder.observeScreens(new Observer<ScreenInfo[]>() {
            @Override
            public void onChanged(ScreenInfo[] screenInfos) {
                handleScreensChanged(screenInfos);
            }

            public void handleScreensChanged(ScreenInfo[] screenInfos) {
                if (screenInfos != null) {
                    // The array's element at index 1 is treated as the focused screen; a null
                    // there disables the controls and leaves the progress bar untouched.
                    ScreenInfo focusedScreen = screenInfos[1];
                    setControlsEnabled(focusedScreen != null && !hasLiveShooter);
                    if (focusedScreen != null) {
                        List<Integer> recordPoints = focusedScreen.getRecordPoint();
                        progressBar.setMarkers(recordPoints);
                        int recordProgress = focusedScreen.getRecordProgress();
                        progressBar.setProgress(recordProgress);
                    }
                }
            }
        });
        recorder.observeFullSize(new Observer<ScreenState>() {
            @Override
            public void onChanged(ScreenState screenState) {
                handleFullSizeChanged(screenState);
            }

            public void handleFullSizeChanged(ScreenState screenState) {
                if (screenState != null) {
                    // fullScreen is what onClickBack and onClickNext read to leave full size
                    // before anything else.
                    fullScreen = screenState.fullScreen;
                    AppContext.getAnalytics().onEvent(fullScreen ? AppContext.getString(R.string.v673_recordpage_fullscreen)
                            : AppContext.getString(R.string.v673_recordpage_fullscreen_exit));
                    // The guidance dialog appears the first time full size is entered; the flag is
                    // then cleared so it never shows again.
                    if (fullScreen && SpHelper.getBoolean("pref_filter_hint", true)) {
                        new GuidanceDialog(getContext()).show();
                        SpHelper.putBoolean("pref_filter_hint", false);
                    }
                }
            }
        });
        recorder.observeDuration(new Observer<Long>() {
            @Override
            public void onChanged(Long aLong) {
                handleDurationChanged(aLong);
            }

            public void handleDurationChanged(Long aLong) {
                if (aLong != null) {
                    // Recording is stopped only when the limit dialog is not already up, so one
                    // burst of duration events stops it once and shows one dialog.
                    if (durationDialog == null || !durationDialog.isShowing()) {
                        PreviewRecorder.getInstance().stopRecord();
                    }
                    showDurationLimit(aLong);
                }
            }
        });
        recorder.observeScreenRemoved(new Observer<ScreenInfo>() {
            @Override
            public void onChanged(ScreenInfo o) {
                handleScreenRemoved(o);
            }

            // A screen removal may have been the last one still loading a video, so the list is
            // rescanned to see if the controls can be unlocked.
            public void handleScreenRemoved(ScreenInfo o) {
                if (o != null) {
                    boolean hasLiveShooter = false;
                    for (ScreenInfo i : screenInfos) {
                        if (i.isNeedLoadVideo()) {
                            hasLiveShooter = true;
                            break;
                        }
                    }
                    // hasLiveShooter is only ever cleared here, never set, and the controls are
                    // enabled only if a screen is focused.
                    if (!hasLiveShooter) {
                        MvRecordFragment.this.hasLiveShooter = false;
                        MvRecordFragment.this.setControlsEnabled(recorder.getFocusedScreen() == null ? false : true);
                    }
                }
            }
        });
        recorder.observeProgress(new Observer<SeekPosition>() {
            @Override
            public void onChanged(SeekPosition seekPosition) {
                handleProgressChanged(seekPosition);
            }

            // The progress value comes from the focused screen in the singleton, not from the
            // SeekPosition argument.
            public void handleProgressChanged(SeekPosition seekPosition) {
                ScreenInfo screenInfo = PreviewRecorder.getInstance().getFocusedScreen();
                if (screenInfo != null) {
                    int progress = screenInfo.getRecordProgress();
                    progressBar.setProgress(progress);
                }
            }
        });
        recorder.observeScreenUpdated(new Observer<ScreenInfo>() {
            @Override
            public void onChanged(ScreenInfo screenInfo) {
                handleScreenUpdated(screenInfo);
            }

            public void handleScreenUpdated(ScreenInfo screenInfo) {
                // Only an update to the focused screen touches the bar: its last marker is dropped
                // and progress is synced to the screen's current value.
                if (screenInfo != null && screenInfo.isFocus()) {
                    progressBar.removeLastMarker();
                    progressBar.setProgress(screenInfo.getRecordProgress());
                }
            }
        });
        recorder.observeBusy(new Observer<Boolean>() {

            @Override
            public void onChanged(Boolean aBoolean) {
                switchFilter(aBoolean);
            }

            // A true value moves to the next filter and false to the previous one; for example
            // filterIndex 137 with true applies index 138.
            public void switchFilter(Boolean aBoolean) {
                if (aBoolean != null) {
                    int index;
                    if (aBoolean) {
                        index = filterIndex + 1;
                    } else {
                        index = filterIndex - 1;
                    }
                    // Stepping below index 0 is ignored, and filterIndex changes only after the
                    // filter has been applied.
                    if (index < 0) {
                        return;
                    }
                    FilterInfo filterInfo = pickerPopup.getFilterInfo(index);
                    MvRecordFragment.this.recorder.setFilterInfo(filterInfo);
                    overlayDelegate.showItemToast(filterInfo.mCode);
                    filterIndex = index;
                }
            }
        });
    }

    /**
     * Hides every sibling of the record button plus the title bar; INVISIBLE keeps the layout in
     * place so the record button does not move.
     */
    private void hideControls() {
        ViewGroup controlPanel = (ViewGroup) recordButton.getParent();
        if (controlPanel != null) {
            int childCount = controlPanel.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = controlPanel.getChildAt(i);
                if (view != recordButton) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
        titleBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverse of hideControls, used when recording stops or a countdown is cancelled.
     */
    private void showControls() {
        ViewGroup controlPanel = (ViewGroup) recordButton.getParent();
        if (controlPanel != null) {
            int childCount = controlPanel.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = controlPanel.getChildAt(i);
                if (view != recordButton) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a duration in microseconds, converts it to whole seconds and shows one reusable
     * dialog, doing nothing while it is already open.
     */
    private void showDurationLimit(long aLong) {
        if (durationDialog == null) {
            durationDialog = new SingleTipsDialog(getContext());
        }
        if (durationDialog.isShowing()) {
            return;
        }
        // For example 90,000,000 gives 90 seconds, which is at least 60, so the message shows 90 /
        // 60 = 1 minute; 30,000,000 shows 30 seconds.
        long secs = aLong / 1000000;
        String message;
        if (secs >= 60) {
            message = String.format(Locale.getDefault(), "无法继续拍摄，单个视频长度最多%d分钟", secs / 60);
        } else {
            message = String.format(Locale.getDefault(), "无法继续拍摄，单个视频长度最多%d秒", secs);
        }
        durationDialog.setContent(message);
        durationDialog.setConfirmText("知道了");
        durationDialog.show();
    }

    /**
     * Decides whether the next button is selected and leaves the reason for a refusal in its tag,
     * which toastIfNextNotSelected shows later.
     */
    private void updateNextButton() {
        // 更新下一步按钮
        TextView btnNext = getNextView();
        btnNext.setTag(null);
        boolean enabled = true;
        hasRecords = false;
        // The base length is scaled by 1000 and the message divides by 1000 twice, so a base of
        // 10,000 becomes 10,000,000 and the message shows 10 seconds.
        long duration = AppContext.defaultDuration;
        if (config != null) {
            duration = config.getScreenHeight();
        }
        duration *= 1000;
        // External videos are skipped, local videos count as recorded, and a recorded screen that
        // fails hasValidRecord sets the reason and stops the scan with the button off.
        for (int i = 0, n = screenInfos.size(); i < n; i++) {
            ScreenInfo screenInfo = screenInfos.get(i);
            if (screenInfo.isExtVideo()) {
                continue;
            }
            if (screenInfo.isLocalVideo()) {
                enabled = true;
                hasRecords = true;
                continue;
            }
            int recordDuration = screenInfo.getRecordSize();
            // Screens with nothing recorded neither enable nor disable the button; they only leave
            // hasRecords untouched.
            if (recordDuration > 0) {
                hasRecords = true;
                if (!screenInfo.hasValidRecord(duration)) {
                    btnNext.setTag(String.format(Locale.getDefault(), "单个视频长度不少于%d秒", duration / 1000 / 1000));
                    enabled = false;
                    break;
                }
                enabled = true;
            }
        }
        // With no recorded or local video at all, the tag asks for a video and the button stays
        // off even though enabled is still true.
        if (!hasRecords) {
            btnNext.setTag("请添加一个视频");
        }
        btnNext.setSelected(enabled && hasRecords);

    }

    /**
     * Finds the template with the default_tpl_id argument (1 when absent) in config's models or,
     * failing that, in the bundled video_model.json, and turns its grid into screens.
     */
    private ArrayList<ScreenInfo> loadScreenInfos(Bundle arguments) {
        if (config == null) {
            return null;
        }
        ArrayList<VideoModelList> models = config.getVideoModels();
        if (models == null) {
            String videoModel = GlTextureUtils.readAsset(getResources(), "video_model.json");
            Type type = new TypeToken<List<VideoModelList>>() {
            }.getType();
            models = JsonUtil.fromJson(videoModel, type);
            if (models == null) {
                return null;
            }
        }
        int tplId = arguments.getInt("default_tpl_id", 1);
        VideoModel vm = null;
        // The first matching template is marked checked and both loops stop; a missing match makes
        // the whole load return null.
        for (int i = 0, n = models.size(); i < n; i++) {
            VideoModelList modelList = models.get(i);
            for (int j = 0, m = modelList.tpl.size(); j < m; j++) {
                VideoModel test = modelList.tpl.get(j);
                if (test.tpl_id == tplId) {
                    test.isChecked = true;
                    vm = test;
                    break;
                }
            }
            if (vm != null) {
                break;
            }
        }
        if (vm == null) {
            return null;
        }
        ArrayList<ViewPort> dataList = arguments.getParcelableArrayList("video_data");
        ArrayList<ScreenInfo> screenInfos = new ArrayList<>();
        // A non-empty video_data list from the arguments replaces the template's own grid.
        if (dataList != null && dataList.size() > 0) {
            vm.grid = dataList;
        }
        ViewPort currentRect;
        boolean isNeedLoadVideo;
        ArrayList<ViewPort> grid = vm.grid;
        if (grid != null) {
            int liveGridCounts = 0;
            // Cells with a shooter ID above 0 are counted only when a cell is to be replaced.
            if (gridId >= 0) {
                for (ViewPort port : grid) {
                    if (port.shooter != null && port.shooter.ID > 0) {
                        ++liveGridCounts;
                    }
                }
            }
            for (ViewPort port : grid) {
                currentRect = port;
                isNeedLoadVideo = currentRect.shooter != null && currentRect.shooter.ID > 0;
                ScreenInfo info;
                // The chosen cell becomes an empty screen unless it holds a source video and is
                // the only such cell; for example with two shooter cells the chosen one is
                // cleared, with one it keeps its video.
                if (currentRect.grid_id == gridId && (!isNeedLoadVideo || liveGridCounts > 1)) {
                    info = new ScreenInfo(currentRect, null, currentRect.grid_id, false);
                } else {
                    // A kept shooter cell still loads its video, which sets hasLiveShooter and so
                    // locks the controls until loading ends.
                    info = new ScreenInfo(currentRect, currentRect.path, currentRect.grid_id, isNeedLoadVideo);
                    if (isNeedLoadVideo) {
                        hasLiveShooter = true;
                    }
                    // Refusing to clear the sole source cell shows a toast on the UI thread and
                    // drops gridId to -1, so no cell is marked for replacement.
                    if (currentRect.grid_id == gridId) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppContext.showToast("原视频需至少保留一格，试试替换其他格吧", Toast.LENGTH_LONG);
                            }
                        });
                        gridId = -1;
                    }
                }
                screenInfos.add(info);
            }
        }
        // Set only on success, so the null returns above leave videoModel unchanged.
        videoModel = vm;
        return screenInfos;
    }

    @Override
    public void onResume() {
        super.onResume();
        recorder.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        recorder.onPause();
        // Leaving the page also releases the shared recorder singleton, not only the renderer.
        PreviewRecorder.getInstance().release();
    }

    /**
     * Three placeholder screens with ids 0, 1 and 2 and no play source, used when no template data
     * is available.
     */
    private ArrayList<ScreenInfo> defaultScreenInfos() {
        ArrayList<ScreenInfo> screenInfos = new ArrayList<>();
        screenInfos.add(new ScreenInfo(new ViewPort(0, 0, 0.5f, 0.5f), null, 0));
        screenInfos.add(new ScreenInfo(new ViewPort(0.5f, 0, 0.5f, 0.5f), null, 1));
        screenInfos.add(new ScreenInfo(new ViewPort(0, 0.5f, 0.5f, 1), null, 2));
        return screenInfos;
    }

    /**
     * Builds a template of screen_type 1 from the screens, writing each screen's id and play
     * source onto the viewport returned by getInnerRect.
     */
    private VideoModel buildVideoModel() {
        VideoModel videoModel = new VideoModel();
        videoModel.screen_type = 1;
        videoModel.grid = new ArrayList<>();
        for (ScreenInfo info : screenInfos) {
            ViewPort port = info.getInnerRect();
            videoModel.grid.add(port);
            port.grid_id = info.getId();
            port.path = info.getPlaySource();
        }
        return videoModel;
    }


    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.coolshot_mv_shotcut_btn) {
            // Camera switches are throttled to one per 500 ms and record taps to one per 1000 ms.
            if (CaptchaPanel.isRapidClick(500)) {
                return;
            }
            recorder.toggleCamera();
        } else if (id == R.id.coolshot_mv_record_btn) {
            if (CaptchaPanel.isRapidClick(1000)) {
                return;
            }
            ScreenInfo focusedScreen = PreviewRecorder.getInstance().getFocusedScreen();
            if (focusedScreen == null) {
                return;
            }
            // A focused screen already at its length limit shows the limit dialog instead of
            // recording, with config's width value scaled by 1000.
            if (focusedScreen.isRecordUpperLimit()) {
                if (config != null) {
                    showDurationLimit((long) (config.getScreenWidth() * 1000));
                }
                return;
            }
            if (!PreviewRecorder.getInstance().checkStorage()) {
                return;
            }
            // Dismisses the hint at once rather than waiting for the delayed hide.
            if (hintShowing) {
                getView().removeCallbacks(hideHintTask);
                hideHintTask.run();
            }
            pickerPopup.showConfirmDialog(new HeadphonesTipsDialog.DismissListener() {
                @Override
                public void onDismissed() {
                    // The button's selected state decides the action: unselected starts recording,
                    // selected stops it.
                    if (!view.isSelected()) {
                        // Countdown 0 starts right away; 3 or 10 hide the controls and start only
                        // when the countdown finishes, and a cancel brings the controls back.
                        int value = countdownOptions[countdownIndex];
                        if (value == 0) {
                            if (PreviewRecorder.getInstance().startRecord()) {
                                recordButton.setSelected(true);
                            }
                        } else {
                            hideControls();
                            pickerPopup.showFilterSeekDialog(new CountDownDialog.CountDownCallback() {

                                @Override
                                public void onFinish() {
                                    if (PreviewRecorder.getInstance().startRecord()) {
                                        recordButton.setSelected(true);
                                    }
                                }

                                @Override
                                public void onCancel3() {
                                    showControls();
                                }
                            }, value);
                        }
                    } else {
                        if (PreviewRecorder.getInstance().stopRecord()) {
                            view.setSelected(false);
                        }
                    }
                }
            });
        } else if (id == R.id.coolshot_mv_beauty_btn) {
            // The new state is the opposite of the button's current one; it is applied, tracked
            // and saved so the next visit starts the same way.
            boolean enabled = !view.isSelected();
            setBeautyEnabled(enabled);
            AppContext.getAnalytics().trackEvent(AppContext.getString(R.string.v673_recordpage_beauty),
                    CameraLensNames.buildParams(String.valueOf(enabled ? 1 : 0)));
            if (enabled) {
                AppContext.showToast("美颜已开启", Toast.LENGTH_SHORT);
                SpHelper.putBoolean("pref_beauty_switch", true);
            } else {
                AppContext.showToast("美颜已关闭", Toast.LENGTH_SHORT);
                SpHelper.putBoolean("pref_beauty_switch", false);
            }
        } else if (id == R.id.coolshot_mv_countdown_btn) {
            // Popups anchor to the control panel, and the filter popup is closed first so the two
            // popups never overlap.
            View controlPanel = (View) view.getParent();
            if (controlPanel != null) {
                pickerPopup.dismissFilterPopup();
                pickerPopup.showEffectMenu(new CountDownPopup.SelectListener() {
                    @Override
                    public void onSelect(int index) {
                        // The chosen index is shown on the button and saved as the default for
                        // later visits.
                        setCountdownIndex(index);
                        SpHelper.putInt("pref_countdown_index", index);
                        AppContext.getAnalytics().trackEvent(AppContext.getString(R.string.v673_recordpage_countdown),
                                CameraLensNames.buildParams(String.valueOf(index)));
                    }
                }, controlPanel, countdownIndex);
            }
        } else if (id == R.id.coolshot_select_mv_filter) {
            View controlPanel = (View) view.getParent();
            if (controlPanel != null) {
                pickerPopup.dismissEffectMenu();
                // A second tap on the filter button closes the popup instead of reopening it.
                if (pickerPopup.isFilterPopupShowing()) {
                    pickerPopup.dismissFilterPopup();
                } else {
                    pickerPopup.showFilterPopup(new FilterPopupWindow.FilterSelectListener() {
                        @Override
                        public void onItemSelected(int index, FilterInfo item) {
                            // A pick applies the filter, shows its code over the preview and
                            // becomes the new position for the busy observer's stepping.
                            selectedFilter = item;
                            recorder.setFilterInfo(item);
                            overlayDelegate.showItemToast(item.mCode);
                            filterIndex = index;
                            AppContext.getAnalytics().trackEvent(AppContext.getString(R.string.v673_recordpage_filter),
                                    CameraLensNames.buildParams(String.valueOf(item.mCode)));
                        }
                    }, controlPanel, filterIndex);
                }
            }
        }
    }

    /**
     * Switches the renderer with startBeauty or updateCamera; the button's selected state is what
     * onClick and the analytics read back.
     */
    private void setBeautyEnabled(boolean enabled) {
        if (enabled) {
            recorder.startBeauty();
            beautyButton.setImageResource(R.drawable.coolshot_select_mv_beauty_open);
        } else {
            recorder.updateCamera();
            beautyButton.setImageResource(R.drawable.coolshot_select_mv_beauty_close);
        }
        beautyButton.setSelected(enabled);
    }

    /**
     * Indices 0, 1 and 2 get matching icons; any other index leaves the icon as it is but is still
     * stored.
     */
    private void setCountdownIndex(int index) {
        int resId = -1;
        if (index == 0) {
            resId = R.drawable.coolshot_select_count_down_none;
        } else if (index == 1) {
            resId = R.drawable.coolshot_select_count_down_3;
        } else if (index == 2) {
            resId = R.drawable.coolshot_select_count_down_10;
        }
        if (resId != -1) {
            countdownButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resId), null, null);
        }
        countdownIndex = index;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with attachOwner in onViewCreated.
        PreviewRecorder.getInstance().detachOwner(this);
    }

    @Override
    public void onClickBack() {
        // In full size, back only leaves full size; otherwise the page closes at once when nothing
        // is recorded, after clearing the recorder cache.
        pickerPopup.dismissAll();
        if (fullScreen) {
            PreviewRecorder recorder = PreviewRecorder.getInstance();
            recorder.toggleFullSize(recorder.getFocusedScreen());
        } else if (confirmExit()) {
            PreviewRecorder.getInstance().clearCache();
            getActivity().finish();
        }
    }

    @Override
    public void onClickNext() {
        // Ignored while recording; full size is left first so the screens are back in their grid
        // before merging.
        if (PreviewRecorder.getInstance().isRecording()) {
            return;
        }
        if (fullScreen) {
            PreviewRecorder recorder = PreviewRecorder.getInstance();
            recorder.toggleFullSize(recorder.getFocusedScreen());
        }
        if (toastIfNextNotSelected()) {
            return;
        }
        // Merging happens in the singleton; the merge observer shows and hides the loading dialog
        // meanwhile.
        PreviewRecorder.getInstance().finishRecording(new PreviewRecorder.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // The tag set by updateNextButton carries the reason the button is not
                    // selected. It is checked before the merge and again after it.
                    if (toastIfNextNotSelected()) {
                        return;
                    }
                    // Copies each screen's video type, play source and record files onto the grid
                    // cell at the same index, and tags the result with the session id.
                    if (videoModel != null) {
                        videoModel.unionFileName = PreviewRecorder.getInstance().getSessionId();
                        ArrayList<ViewPort> grid = videoModel.grid;
                        for (int i = 0; i < grid.size(); i++) {
                            ScreenInfo screenInfo = screenInfos.get(i);
                            ViewPort port = grid.get(i);
                            port.videoType = screenInfo.getVideoType();
                            port.path = screenInfo.getPlaySource();
                            port.recordFileInfos = screenInfo.getRecordFiles();
                        }
                        // A template without a key gets the current time in milliseconds as one.
                        if (videoModel.key == null) {
                            videoModel.key = String.valueOf(System.currentTimeMillis());
                        }
                    }
                    if (videoModel == null) {
                        videoModel = buildVideoModel();
                    }
                    AppContext.getAnalytics().trackEvent(AppContext.getString(R.string.v673_whole_previewpage),
                            CameraLensNames.buildParams(String.valueOf(1)));
                    Intent intent = new Intent(getActivity(), MVPublishActivity.class);
                    intent.putExtra("data", (Parcelable) videoModel);
                    intent.putExtra("mv_id", mvId);
                    startActivity(intent);
                } else {
                    AppContext.showToast("合成视频失败,请重试", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /** When the next button is not selected, shows the reason in its tag, if any, and returns true. */
    private boolean toastIfNextNotSelected() {
        TextView btnNext = getNextView();
        if (!btnNext.isSelected()) {
            String error = (String) btnNext.getTag();
            if (error != null) {
                AppContext.showToast(error, Toast.LENGTH_SHORT);
            }
            return true;
        }
        return false;
    }

    /**
     * Wraps every grid cell of the passed template in a screen; with a null grid it returns an
     * empty list and leaves videoModel unset.
     */
    private ArrayList<ScreenInfo> createScreenInfos(VideoModel vm) {
        ArrayList<ViewPort> dataList;
        ArrayList<ScreenInfo> screenInfos = new ArrayList<>();
        dataList = vm.grid;
        if (dataList != null) {
            for (ViewPort rect : dataList) {
                screenInfos.add(new ScreenInfo(rect, rect.path, rect.grid_id));
            }
            this.videoModel = vm;
        }
        return screenInfos;
    }

    /**
     * Clearing the field lets the next merge create a fresh dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Only one dialog exists at a time; it cannot be cancelled by touch or back so the merge
     * cannot be left mid-way.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            if (config != null) {
                loadingDialog = config.createDialog(getActivity(), "正在生成预览");
            } else {
                loadingDialog = new LoadingDialog(getContext());
            }
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    /**
     * Attaches the given file as the source of the last focused screen and re-checks the next
     * button; a second call without a new focus does nothing.
     */
    public void saveScreen(String fileName) {
        if (pendingScreen != null) {
            PreviewRecorder.getInstance().setExtendSource(pendingScreen, fileName, true);
            updateNextButton();
            pendingScreen = null;
        }
    }

    /**
     * Returns true when the page can close right away; with recordings it shows a dialog and
     * returns false, and the exit then happens in the dialog's cancel listener.
     */
    public boolean confirmExit() {
        if (hasRecords) {
            TipsDialog tipsDialog = new TipsDialog(getActivity());
            tipsDialog.setCancelListener(new TipsDialog.TipsCancelListener() {
                @Override
                public void onCancel() {
                    PreviewRecorder.getInstance().clearCache();
                    getActivity().finish();
                }
            });
            tipsDialog.setContent("确认退出录制吗？");
            // The confirm button is labelled to stay on the page and the cancel button to leave,
            // matching the listener above.
            tipsDialog.setConfirmText("再想想");
            tipsDialog.setCancelText("确定");
            tipsDialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unlike hideControls, this includes the record button itself, so a disabled panel cannot
     * start recording.
     */
    public void setControlsEnabled(boolean enabled) {
        if (enabled) {
            // Enable all buttons
            ViewGroup controlPanel = (ViewGroup) recordButton.getParent();
            if (controlPanel != null) {
                int childCount = controlPanel.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = controlPanel.getChildAt(i);
                    view.setEnabled(true);
                }
            }
        } else {
            // Disable all buttons
            ViewGroup controlPanel = (ViewGroup) recordButton.getParent();
            if (controlPanel != null) {
                int childCount = controlPanel.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = controlPanel.getChildAt(i);
                    view.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (screenInfos != null) {
            // Saved under the key that onViewCreated reads back, so recorded screens survive
            // recreation.
            outState.putParcelableArrayList("record_screen_info", screenInfos);
        }
    }

    private void initAnimations() {
        // Both sets scale around the view's centre between 0.6 and full size and fade between 0.5
        // and full opacity over 300 ms.
        showAnimation = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
        showAnimation.setDuration(300);
        // Fill-after keeps the hint at full size and opacity once the show animation ends.
        showAnimation.setFillAfter(true);
        showAnimation.addAnimation(scaleAnimation);
        showAnimation.addAnimation(alphaAnimation);

        hideAnimation = new AnimationSet(true);
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1f, 0.6f, 1f, 0.6f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1f, 0.5f);
        hideAnimation.setDuration(300);
        hideAnimation.addAnimation(scaleAnimation1);
        hideAnimation.addAnimation(alphaAnimation1);
    }
}
