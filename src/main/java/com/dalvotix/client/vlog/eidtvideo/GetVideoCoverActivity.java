/*
 * Lets the user pick a cover frame from the trimmed video and returns its time in milliseconds.
 * The video path comes from VlogPathManager and the current filter from the intent, and initViews
 * applies that filter to the EditPlayerView preview. Drags on the trimmer view pause the player,
 * seek it and record cutStart. The player is scaled to the video's aspect ratio once both the
 * container size (from a global layout listener) and the video size (from the prepared callback)
 * are known, whichever arrives last. The check button returns cutStart under the "cover" extra
 * with RESULT_OK.
 */
package com.dalvotix.client.vlog.eidtvideo;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.shortvideo.media.MediaBaseEntry;
import com.zaltatro.shortvideo.media.MediaEffectEntry;
import com.zaltatro.shortvideo.media.SVMediaEntry;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.dalvotix.client.R;
import com.dalvotix.client.util.AssetUtil;
import com.dalvotix.client.vlog.eidtvideo.view.OnTrimVideoListener;
import com.dalvotix.client.vlog.eidtvideo.view.VideoTrimmerView2;
import com.dalvotix.client.vlog.util.ContextHolder;
import com.dalvotix.client.live_audio.widget.present.layout.DisplayUtil2;
import com.dalvotix.client.vlog.util.ScreenUtils;
import com.dalvotix.client.vlog.util.VideoConfig;
import com.dalvotix.client.vlog.util.VlogPathManager;

import java.io.File;

public class GetVideoCoverActivity extends SingBaseCompatActivity {
    /**
     * End of the dragged range in milliseconds; it starts from VideoConfig's default value and is
     * then updated by trimmer drags.
     */
    private long cutEnd;
    private VideoFilter selectedFilter;
    private String sourcePath;
    /**
     * Start of the dragged range in milliseconds; it is the time returned as the cover and where
     * the player is sent back on pause, and stays 0 until the first drag.
     */
    private long cutStart;
    private Animation outAnimation;
    private Animation inAnimation;
    private FrameLayout videoContainer;
    /**
     * Container size in pixels, filled by the global layout listener and zero until laid out.
     */
    private int containerWidth;
    private int containerHeight;
    /**
     * Displayed video size, with width and height swapped for 90 or 270 degree rotation; zero
     * until the player is prepared.
     */
    private int videoWidth;
    private int videoHeight;
    private EditPlayerView player;
    private boolean destroyed;
    private File filterFile;
    private LinearLayout bottomLayout;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped = false;

    private String filterDir;
    private VideoTrimmerView2 trimmerView;
    private TextView startTimeView;


    @Override
    protected int createContetntView() {
        return R.layout.activity_get_video_cover;
    }

    @Override
    protected BaseLogic creatLogic() {
        // The FilterLogic built here is what beginAction casts logic to when it loads filters.
        return loginOneKey();
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestId) {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected FilterLogic loginOneKey() {
        return new FilterLogic(TAG, this);
    }

    @Override
    protected void readIntentData(Intent data) {
        // The source is the cut video held by VlogPathManager, not an intent extra.
        sourcePath = VlogPathManager.getInstance().getCutVideoPath();
        selectedFilter = (VideoFilter) data.getSerializableExtra("currentFilter");
        // The filterFile read from the intent is replaced in initViews whenever the chosen filter
        // has a non-empty identity.
        filterFile = (File) data.getSerializableExtra("currentFilterfile");
    }

    @Override
    protected void initClass() {
        String[] PERMISSIONS_STORAGE = {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.CHANGE_NETWORK_STATE"};
        // On API 23 and above the storage and network permissions are requested at runtime with
        // request code 321; older versions grant them at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(PERMISSIONS_STORAGE, 321);
        }

        // The media SDK entries are initialised with the application context before the player
        // view is configured in initViews and addListeners.
        MediaBaseEntry.init(getApplicationContext());
        MediaEffectEntry.init(getApplicationContext());
        SVMediaEntry.init(getApplicationContext());

        cutEnd = VideoConfig.getInstance().getDefaultBitrate();

        destroyed = false;
        ContextHolder.init4(this);

        // Filter assets are copied into the app's external pictures directory; initViews builds
        // paths of the form filterDir/filters/<identity> under it.
        filterDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        AssetUtil.copyFilesFassets(this, "filters", filterDir);
    }

    @Override
    protected void findViews() {
        findLayerViews();
        trimmerView = (VideoTrimmerView2) findViewById(R.id.coolshot_video_trimmer);
        startTimeView = (TextView) findViewById(R.id.coolshot_tv_startVideoTime);
        player = (EditPlayerView) findViewById(R.id.coolshot_localVideo);
        videoContainer = (FrameLayout) findViewById(R.id.coolshot_layout_video);
        bottomLayout = (LinearLayout) findViewById(R.id.cut_buttom_layout);
    }

    @Override
    protected void initViews() {
        titleView.setText("修改封面");
        backButton.setImageResource(R.drawable.back_1050);
        helpButton.setImageResource(R.drawable.gou_1050);

        // goPhoneLogin uses trimmerView and videoContainer, so findViews must have run first.
        goPhoneLogin();
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        outAnimation.setDuration(240);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        inAnimation.setDuration(240);

        // A null filter leaves the player untouched, and an empty identity clears any filter with
        // a null path and strength 0. Otherwise, for identity "abc", the player gets
        // filterDir/filters/abc with the filter's own strength.
        if (null != selectedFilter) {
            if (TextUtils.isEmpty(selectedFilter.getIdentity())) {
                player.getEditEffectWrapper().filterSetOnlyOne(null, 0);
            } else {
                filterFile = new File(filterDir + "/filters/" + selectedFilter.getIdentity());
                KGLog.d(TAG, "isfile=" + filterFile.isFile() + "  " + filterFile.getAbsolutePath());
                player.getEditEffectWrapper().filterSetOnlyOne(filterDir + "/filters/" + selectedFilter.getIdentity(), selectedFilter.getStrength());
            }
        }
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // cutStart is the start of the last dragged range in milliseconds, or 0 if the
                // user never dragged.
                intent.putExtra("cover", cutStart);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        trimmerView.setOnTrimVideoListener(trimListener);


        player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer mp) {
                KGLog.d(TAG, "onPrepared:" + player.getDuration() + ":" + player.getVideoWidth() + ":" + player.getVideoHeight() + ":" + player.getVideoRotation());
                // The prepared callback is where the video size, rotation and duration first
                // become known.
                onVideoPrepared(player.getDuration(), player.getVideoWidth(), player.getVideoHeight(), player.getVideoRotation());
            }
        });

        player.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(EditPlayer mp, int what, int extra) {
                return false;
            }
        });

        // initPlayer may finish the activity at once when the source file is missing.
        initPlayer();
    }

    @Override
    protected void beginAction() {
        ((FilterLogic) logic).loadFilters();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also seeks back to cutStart, so the preview shows the chosen cover frame when
        // the user returns.
        onVideoStop();
        if (null != trimmerView)
            trimmerView.setRestoreState(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (trimmerView != null)
            trimmerView.release();
        if (null != player)
            player.stop();
    }


    private void goPhoneLogin() {
        trimmerView.setEdge(0);
        trimmerView.setMaxWidth(ScreenUtils.getScreenWidth() - DisplayUtil2.toPx(32));
        trimmerView.setThumbHeight(DisplayUtil2.toPx(56));

        // The first layout passes can report a zero size, so the listener keeps running until both
        // dimensions are non-zero; each pass also retries the player sizing in case the video is
        // already prepared.
        videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                containerWidth = videoContainer.getWidth();
                containerHeight = videoContainer.getHeight();
                goPasswordLogin();
                if (containerWidth != 0 && containerHeight != 0) {
                    videoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }


    /**
     * Does nothing until all four sizes are known. Example: a 1920x1080 video in a 1080x1500
     * container gives ratio 1.78 and a fitted height of 607, which fits, so the player becomes
     * 1080x607; a 1080x1920 video there gives ratio 0.5625 and width 843, so it becomes 843x1500.
     */
    private void goPasswordLogin() {//按视频比例缩放播放器，不超出容器
        if (0 != videoWidth && 0 != videoHeight && 0 != containerWidth && 0 != containerHeight) {
            int targetWidth = containerWidth;
            int targetHeight = containerHeight;
            float videoR = videoWidth * 1.0f / videoHeight;
            if (videoWidth > videoHeight) {//横屏
                // In this branch "width" holds the height the full container width would need; if
                // that is too tall, the width is recomputed from the container height instead.
                int width = (int) (1.0f * targetWidth / videoR);
                if (width > targetHeight) {
                    width = (int) (targetHeight * videoR);
                    targetWidth = width;
                } else {
                    targetHeight = width;
                }
            } else {
                // Here "width" is the width the full container height would need; if it overflows,
                // the height is recomputed from the container width instead.
                int width = (int) (targetHeight * videoR);
                if (width > targetWidth) {
                    width = (int) (1.0f * targetWidth / videoR);
                    targetHeight = width;
                } else {
                    targetWidth = width;
                }
            }
            ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
            player.setLayoutParams(layoutParams);
            player.requestLayout();

        }
    }

    private void initPlayer() {
        boolean exit = true;
        // A null path and a missing file both end in finishing with a toast.
        if (null != sourcePath) {
            File file = new File(sourcePath);
            if (file.exists()) {
                exit = false;
                player.setAudioMute(false);
                player.setUseMediacodecForVideo(true);
                player.setDataSource(sourcePath);
                player.requestFocus();
            } else {
                exit = true;
                Log.w(TAG, "++++++++++++initVideo[mSource=" + sourcePath + "]");
            }
        }
        if (exit) {
            finish();
            showToast("视频路径为空!");
        }
    }

    private void onVideoPrepared(long duration, int width, int height, int rotation) {//由 OnPreparedListener 回调
        if (stopped) {
            return;
        }
        cutEnd = duration > VideoConfig.getInstance().getDefaultBitrate() ? VideoConfig.getInstance().getDefaultBitrate() : cutEnd;
        trimmerView.setVideoPath(sourcePath, duration);
        // Rotated videos report their stored size, so for 90 or 270 degrees width and height are
        // swapped to get the size as shown.
        if (rotation == 90 || rotation == 270) {
            videoWidth = height;
            videoHeight = width;
        } else {
            videoWidth = width;
            videoHeight = height;
        }
        // Sizing is retried here because the container may have been measured before the video was
        // prepared.
        goPasswordLogin();
    }

    private void seekPlayer(final long posMs) {
        player.seekTo((int) posMs);
    }

    public void onVideoStop() {
        // Only a playing player is sent back to cutStart and paused; a paused one keeps its
        // current frame.
        if (player.isPlaying()) {
            seekPlayer(cutStart);
            player.pause();
        }
    }

    private OnTrimVideoListener trimListener = new OnTrimVideoListener() {
        @Override
        public void onStopDragTrim() {//触摸结束
            Log.d(TAG, "onStopDragTrim");
        }

        @Override
        public void onStartDragTrim() {//触摸开始
            Log.d(TAG, "++++++++++++onDragTrim++++++");
            // Playback pauses while dragging so that seeks show still frames.
            player.pause();
        }

        @Override
        public void onDragSeekTo(long posMs) {
            Log.d(TAG, "++++++++++++onDragSeekTo[msec:" + posMs + "]");
            // Each drag position seeks the preview so the user sees the frame under the trimmer.
            seekPlayer(posMs);
        }

        @Override
        public void onDragProgressPos(long startMs, long endMS) {
            Log.d(TAG, "++++++++++++onDragProgressPos[start:" + startMs + ",end:" + endMS + "]");
            // The new start is the value the check button will return as the cover time.
            cutStart = startMs;
            cutEnd = endMS;
            onTrimProgress();
        }
    };

    private void onTrimProgress() {
    }

    private Runnable progressTask = new Runnable() {//没用到，不理它
        @Override
        public void run() {
            if (null != player && player.isPlaying() && !destroyed) {
                long currentPostion = player.getCurrentPosition();
                if (currentPostion >= cutEnd) {
                    KGLog.d(TAG, "getProgress stop" + currentPostion);
                    seekPlayer(cutStart);
                }
                updateProgress(currentPostion);
                player.postDelayed(this, 100);
            }
        }
    };

    private void updateProgress(long currentPostion) {
        currentPostion = Math.max(currentPostion - cutStart, 0);
        DateUtil.convertSecondsToTime(DateUtil.convertMilliToSeconds(currentPostion));
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {//没用到，不理他
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            trimListener.onStartDragTrim();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            trimListener.onDragSeekTo(cutStart + seekBar.getProgress());
            trimListener.onStopDragTrim();
        }
    };
}
