/*
 * Screen for trimming a local video and exporting the chosen range. loadVideo reads the "_path"
 * argument and hands the file to VideoTextureView. The player's EditCallback reports video info
 * and play position, which configure the trimmer, the video view size and the seek bar. Both the
 * trimmer's TrimCallback and the seek bar drive seeking and pause/resume, and the trimmer keeps
 * cutStartMs and cutEndMs as the selected range; the seek bar shows positions relative to the
 * range start. Next passes the range to MixRecorder, whose callbacks update a progress dialog and,
 * on finish while still exporting, open MVMainActivity with the output path and close this
 * activity.
 */
package com.zaltatro.coolshot.ui.local;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.coolshot.callback.EditCallback;
import com.zaltatro.coolshot.res.AppRes;
import com.zaltatro.coolshot.dialog.CircleProgressDialog;
import com.zaltatro.coolshot.dialog.progress.ProgressDialogManager;
import com.zaltatro.coolshot.file.DensityUtils;
import com.zaltatro.coolshot.file.ScreenUtils;
import com.zaltatro.coolshot.file.TimeFormatter;
import com.zaltatro.coolshot.config.AppConfig;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.sourcemix.MixRecorder;
import com.zaltatro.coolshot.ui.activity.MVMainActivity;
import com.zaltatro.coolshot.ui.base.BaseFragment2;
import com.zaltatro.coolshot.ui.widget.VideoTextureView;
import com.zaltatro.coolshot.ui.widget.VideoTrimmerView;
import com.zaltatro.coolshot.ui.widget.trimmer.listener.TrimCallback;

import java.io.File;

public class LocalVideoEditFragment extends BaseFragment2 {
    private final String tag = "LocalVideoEditFragment";
    /**
     * Set from the "_path" argument in loadVideo; it stays null when the argument is absent.
     */
    private String sourcePath;
    /**
     * Built in onClickNext as directory, separator and file name, then handed to MVMainActivity in
     * gotoMain.
     */
    private String outputPath;
    private VideoTrimmerView trimmerView;
    /**
     * 裁剪区间
     **/
    private long cutStartMs, cutEndMs;
    private VideoTextureView videoView;
    /**
     * Moves MixRecorder finish and error work, and the delayed seek in onCancel, onto the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    private TextView startTimeView;
    private TextView endTimeView;
    private FrameLayout videoContainer;
    private SeekBar seekBar;
    private TextView playPosView, playEndView;
    private ImageView playButton;

    private CircleProgressDialog progressDialog;
    /**
     * True from showProgress until the dialog is dismissed or the mix ends. It blocks a second
     * export and decides whether a finished mix navigates onward.
     */
    private boolean exporting;

    /**
     * Video size (after rotation) and container size (from layout); updateVideoSize does nothing
     * until all four are non-zero.
     */
    private int videoWidth;
    private int videoHeight;
    private int containerWidth;
    private int containerHeight;
    private View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            togglePlay();
        }
    };

    private TrimCallback trimCallback = new TrimCallback() {

        @Override
        public void onTrimStart() {
            //跟随滑动pause
            videoView.pause();
        }

        @Override
        public void onProgress(long timeMillis) {
            // Seeks to the absolute time the trimmer reports; the seek bar also calls this,
            // passing cutStartMs plus its progress.
            seekVideo(timeMillis);
        }

        @Override
        public void onRangeChange(long startTimeMs, long endTimeMs) {
            // Labels and the seek bar are refreshed only when the label views exist, but the range
            // fields below are stored regardless.
            if (startTimeView != null && endTimeView != null) {
                long startSecond = TimeFormatter.millisToSeconds(startTimeMs);
                long endSecond = TimeFormatter.millisToSeconds(endTimeMs);
                String startTimeStr = TimeFormatter.formatTime(startSecond);
                String endTimeStr = TimeFormatter.formatTime(endSecond);
                startTimeView.setText("从" + startTimeStr + "开始");
                endTimeView.setText("从" + endTimeStr + "结束");
                updateRange(startTimeMs, endTimeMs);
            }
            cutStartMs = startTimeMs;
            cutEndMs = endTimeMs;
            // Playback now ends at the new range end, and the seek bar max becomes the range
            // length; for example, 2000 to 7000 ms gives a max of 5000.
            videoView.setPlayEndPosition(cutEndMs);
            updateSeekMax();
        }

        @Override
        public void onTrimEnd() {
            AppContext.getAnalytics().onEvent(AppContext.getString(AppRes.StringIds.v673_recordpage_upload_changelength));
            // Resumes playback after any drag, whether it came from the trimmer or from the seek
            // bar.
            videoView.play();
            updatePlayButton(videoView.isPlaying());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppRes.LayoutRes.coolshot_activity_localvideo_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: views are found before listeners are bound, and listeners are bound
        // before loadVideo, so playerCallback is already attached when the data source is set.
        initTitleBar();
        initViews(view);
        bindListeners();
        loadVideo();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops playback and rewinds it to the range start.
        stopPlayback();
        if (trimmerView != null) {
            trimmerView.setRestoreState(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both views are null-checked because onDestroy can run without onViewCreated having
        // assigned them.
        if (trimmerView != null) {
            trimmerView.clearCache();
        }
        if (videoView != null) {
            videoView.setVideoTextureListener(null);
            videoView.releaseResources();
        }
    }

    @Override
    public void onClickBack() {
        // Finishes the host activity instead of popping the back stack, because this fragment is
        // that activity's whole content.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onClickNext() {
        // Playback pauses on every tap, but a new export starts only when none is running.
        videoView.pause();
        if (!exporting) {
            AppContext.getAnalytics().onEvent(AppContext.getString(AppRes.StringIds.v673_recordpage_upload_next));
            String outDir = AppConfig.getInstance().getDirPath();
            // The file name is the current epoch milliseconds plus "_out"; outputPath keeps the
            // full path for MVMainActivity.
            String output = System.currentTimeMillis() + "_out";
            outputPath = outDir + File.separator + output;
            // The range is passed as int milliseconds, which covers about 24.8 days.
            MixRecorder.mixFromPath(sourcePath, outDir, output, mixCallback, (int) cutStartMs, (int) cutEndMs);
            // Shown after the mix call, and showProgress is what sets exporting to true.
            showProgress();
        }
    }

    /**
     * Private Methods.
     */
    private void initViews(View view) {
        trimmerView = (VideoTrimmerView) view.findViewById(AppRes.IdRes.coolshot_video_trimmer);
        // Sizes are given in dp and converted to pixels; the trimmer's width is the screen width
        // less 66 dp in total.
        trimmerView.setEdge(DensityUtils.dp(25));
        trimmerView.setMaxWidth(ScreenUtils.getScreenWidth() - (DensityUtils.dp(16) + DensityUtils.dp(50)));
        trimmerView.setThumbHeight(DensityUtils.dp(56));
        startTimeView = view.findViewById(AppRes.IdRes.coolshot_tv_startVideoTime);
        endTimeView = view.findViewById(AppRes.IdRes.coolshot_tv_endVideoTime);

        videoView = (VideoTextureView) view.findViewById(AppRes.IdRes.coolshot_localVideo);
        seekBar = (SeekBar) view.findViewById(AppRes.IdRes.coolshot_localplay_seekbar);
        playPosView = view.findViewById(AppRes.IdRes.coolshot_tv_loaclplayPos);
        playEndView = view.findViewById(AppRes.IdRes.coolshot_tv_localplayEndPos);
        playButton = (ImageView) view.findViewById(AppRes.IdRes.coolshot_iv_localPlay);

        videoContainer = view.findViewById(AppRes.IdRes.coolshot_layout_video);
        // The container's size is unknown until layout. This listener retries sizing the video on
        // each pass and removes itself once both dimensions are non-zero.
        videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                containerWidth = videoContainer.getWidth();
                containerHeight = videoContainer.getHeight();
                updateVideoSize();
                if (containerWidth != 0 && containerHeight != 0) {
                    videoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void updateVideoSize() {
        // Waits for both the video info and the container layout; whichever arrives last triggers
        // the real resize.
        if (videoWidth != 0 && videoHeight != 0 && containerWidth != 0 && containerHeight != 0) {
            float videoRatio = videoWidth * 1.f / videoHeight;
            int width;
            int height;
            // Landscape video fits the width first, and portrait or square video fits the height
            // first, each clamped to the other side. Example: a 1920x1080 video in a 1080x1500
            // container has ratio 1.78, giving width 1080 and height 607; a 720x1280 video there
            // gets height 1500 and width 843.
            if (videoWidth > videoHeight) {
                width = containerWidth;
                height = (int) (width * 1.f / videoRatio);
                if (height > containerHeight) {
                    height = containerHeight;
                    width = (int) (height * videoRatio);
                }
            } else {
                height = containerHeight;
                width = (int) (height * videoRatio);
                if (width > containerWidth) {
                    width = containerWidth;
                    height = (int) (width * 1.f / videoRatio);
                }
            }

            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = width;
            params.height = height;
            videoView.setLayoutParams(params);
            videoView.requestLayout();
        }
    }

    private void bindListeners() {
        trimmerView.setOnTrimVideoListener(trimCallback);
        seekBar.setOnSeekBarChangeListener(seekListener);
        videoView.setVideoTextureListener(playerCallback);
        playButton.setOnClickListener(playClickListener);
        videoView.setOnClickListener(playClickListener);
    }

    private void loadVideo() {
        // Stays true unless a path was given and the file exists; in every other case an attached
        // activity is closed and a toast is shown.
        boolean canFinished = true;
        Bundle bundle = getArguments();
        if (bundle != null) {
            sourcePath = bundle.getString("_path", null);
        }
        Activity activity = getActivity();
        if (sourcePath != null) {
            File srcVideo = new File(sourcePath);
            if (srcVideo.exists()) {
                videoView.setDataSource(sourcePath);
                videoView.requestFocus();
                canFinished = false;
            } else {
                Log.w(tag, "++++++++++++initVideo[mSource=" + sourcePath + "]");
            }
        }
        if (canFinished && activity != null) {
            activity.finish();
            AppContext.showToast("视频路径为空!", Toast.LENGTH_SHORT);
        }
    }

    private void showProgress() {
        // The dialog is built once and reused. Its dismiss listener runs on every dismissal,
        // including those from dismissProgress and the re-show below, and each time it calls
        // MixRecorder.cancel and clears exporting.
        if (progressDialog == null) {
            progressDialog = ProgressDialogManager.obtainDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MixRecorder.cancel();
                    exporting = false;
                }
            });
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Progress restarts at zero for each export.
        progressDialog.setProgress(0);
        progressDialog.show();
        exporting = true;
    }

    private void dismissProgress() {
        exporting = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void gotoMain() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent main = new Intent(getContext(), MVMainActivity.class);
            main.putExtra("_path", outputPath);
            // SINGLE_TOP lets an MVMainActivity already at the top receive the path as a new
            // intent instead of starting a second instance.
            main.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(main);
            activity.finish();
        }
    }

    private void applyVideoInfo(long durationMs, int width, int height, int rotation) {
        // durationMs has already been divided by 1000 in onVideoInfo.
        trimmerView.setVideoSource(sourcePath, durationMs);
        //将旋转转为宽高的调整。
        if (rotation == 90 || rotation == 270) {
            videoWidth = height;
            videoHeight = width;
        } else {
            videoWidth = width;
            videoHeight = height;
        }
        updateVideoSize();
        // Playback starts automatically once info arrives, provided the player is not already
        // playing.
        togglePlay();
    }

    private void seekToCutStart() {
        seekVideo(cutStartMs);
    }

    private void seekVideo(long position) {
        videoView.seek(position, true);
    }

    private void updatePlayButton(boolean isPlaying) {
        if (isPlaying) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    public void stopPlayback() {
        // Acts only while playing: it rewinds to the range start, then stops and shows the play
        // button.
        if (videoView.isPlaying()) {
            seekVideo(cutStartMs);
            videoView.stop();
            updatePlayButton(false);
        }
    }

    private void togglePlay() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.play();
        }
        updatePlayButton(videoView.isPlaying());
    }

    private void updateRange(long startMs, long endMs) {
        if (seekBar != null && playPosView != null && playEndView != null) {
            // A new range resets the shown position to zero, and the end label shows the range
            // length rather than its absolute end.
            seekBar.setProgress(0);
            String playPos = TimeFormatter.formatTime(0);
            String playEnd = TimeFormatter.formatTime(TimeFormatter.millisToSeconds(endMs - startMs));
            playPosView.setText(playPos);
            playEndView.setText(playEnd);
            updateSeekMax();
        }
    }

    private void updatePlayPosition(long position) {
        // Position is shown relative to the range start and clamped at zero; with a start of 2000
        // ms, 1500 shows 0 and 4500 shows 2500.
        long playPos = position - cutStartMs;
        playPos = Math.max(playPos, 0);
        seekBar.setProgress((int) playPos);
        String pos = TimeFormatter.formatTime(TimeFormatter.millisToSeconds(playPos));
        playPosView.setText(pos);
    }

    private long cutLength() {
        return cutEndMs - cutStartMs;
    }

    private void updateSeekMax() {
        // setMax is called only when the range length differs from the current max.
        if ((int) cutLength() != seekBar.getMax()) {
            seekBar.setMax((int) cutLength());
        }
    }

    /**
     * 进度变化
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Seek bar drags reuse the trimmer's callback: pause on touch; on release, seek to
            // cutStartMs plus the progress, then resume.
            trimCallback.onTrimStart();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            trimCallback.onProgress(cutStartMs + seekBar.getProgress());
            trimCallback.onTrimEnd();
        }
    };

    private EditCallback playerCallback = new EditCallback() {

        @Override
        public void onError(int error) {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onCancel() {
            // Rewinds to the range start 200 ms after a cancel, posted to the main thread.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekToCutStart();
                }
            }, 200);
        }

        @Override
        public void onPosition(long ms) {
            // Dividing by 1000 gives the value that updatePlayPosition compares with cutStartMs
            // and shows on the seek bar.
            ms /= 1000;
            updatePlayPosition(ms);
        }

        @Override
        public void onVideoInfo(long duration, int width, int height, int rotation) {
            // Divided by 1000 the same way as in onPosition.
            duration = duration / 1000;
            applyVideoInfo(duration, width, height, rotation);
        }
    };

    private MixRecorder.MixCallback mixCallback = new MixRecorder.MixCallback() {

        @Override
        public void onStart() {

        }

        @Override
        public void onProcess(final int process) {
            // Sets the progress directly on the callback's thread, whereas finish and error are
            // posted to the main thread.
            if (progressDialog != null) {
                progressDialog.setProgress(process);
            }

        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Navigates only while still exporting, so an export whose dialog was
                    // dismissed does not open the next screen.
                    if (exporting) {
                        gotoMain();
                    }
                    dismissProgress();
                }
            });
        }

        @Override
        public void onError() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clears exporting, so Next can start another attempt.
                    dismissProgress();
                    AppContext.showToast("上传失败，请重试", Toast.LENGTH_SHORT);
                }
            });
        }
    };

}
