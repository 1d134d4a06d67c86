/*
 * Lets the user add background music to a cut video, pick which stretch of the song plays, and set
 * the original and music volumes before moving on. readIntentData takes the TransCodeEntity and
 * the cut video path, initClass starts the media SDK and probes the video, and addListeners wires
 * the controls and then calls initPlayer to load the video with its saved filter. A
 * DownloadSongSuccess event resets the player and, after a delay, showSongInfo builds the
 * scrolling audio strip, sizes the cut window (goPhoneLogin) and applies it to the player
 * (goPasswordLogin). Scrolling the strip moves that window, and Next forwards the updated
 * transCode to SendUpVideoActivity.
 */
package com.dalvotix.client.vlog.eidtvideo;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.android.player.DeviceUtils;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.shortvideo.media.MediaBaseEntry;
import com.zaltatro.shortvideo.media.MediaEffectEntry;
import com.zaltatro.shortvideo.media.SVMediaEntry;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.AssetUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.vlog.util.ContextHolder;
import com.dalvotix.client.vlog.util.VlogPathManager;
import com.dalvotix.client.vlog.eidtvideo.view.AudioBgAdapter;
import com.dalvotix.client.vlog.eidtvideo.view.EditVideoLoadingDialog;
import com.dalvotix.client.vlog.selectMusic.DownloadSongSuccess;
import com.dalvotix.client.vlog.selectMusic.VideoSelectMusicianActivity;
import com.dalvotix.client.vlog.sendupvideo.SendUpVideoActivity;
import com.dalvotix.client.vlog.sendupvideo.TransCodeEntity;
import com.dalvotix.client.widget.LogoutDialog;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;

public class EditVideoVoiceActivity extends SingBaseCompatActivity {


    private FrameLayout videoLayout;
    private EditPlayerView playerView;
    private String videoPath;
    private EditVideoLoadingDialog loadingDialog;
    private int videoWidth;
    private int videoHeight;
    private int containerWidth;
    private int containerHeight;
    /**
     * Main-looper handler, used here only to delay the restart after playback completes.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onDestroy; loopRunnable checks it so polling stops once the screen is gone.
     */
    private boolean destroyed;
    private TextView nextButton;
    private String filterDir;
    private MediaInfo mediaInfo;
    private TransCodeEntity transCode;
    /**
     * Filled by onVideoPrepared from the player itself, unlike videoDurationMs, which comes from
     * the probed MediaInfo in seconds.
     */
    private long videoDuration; // 视频时长，循环播放时判断是否到达末尾
    private SeekBar originVolumeBar;
    private SeekBar bgmVolumeBar;
    private TextView originVolumeText;
    private TextView bgmVolumeText;
    private RecyclerView audioLineView;
    private ImageView audioBgView;
    private AudioBgAdapter adapter;
    private ImageView cutFrame;
    private int itemWidth; //背景列表每个 item 的宽度
    private int frameWidth; //选框的宽度
    private TextView startTimeText;
    private TextView endTimeText;
    private int audioLineWidth; //背景列表的总宽度
    private long cutLength; //截取的音乐长度
    private long videoDurationMs; //视频时长
    private long audioDuration; //音频时长
    private long startCutTime; //截取的开始时间
    private long endCutTime; //截取的结束时间
    private long itemDuration; //一个背景 item 对应的时长
    private TextView addBgmButton;
    private TextView bgmNameText;
    private View audioLayout;
    private View bgmVolumeLayout;
    private String bgmPath; // 选择音乐 音频的 路径
    private boolean playerReleased = false;

    /**
     * Polls every 100 ms while the video plays and rewinds to 0 once the position reaches
     * videoDuration. It is posted from onPrepared.
     */
    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerView != null && playerView.isPlaying() && !destroyed) {
                //播放到视频末尾时回到开头
                if (playerView.getCurrentPosition() >= videoDuration) {
                    playerView.seekTo(0);
                }
                // Rescheduling happens only inside the check, so a pause or destroy ends the loop
                // until the next onPrepared posts it again.
                playerView.postDelayed(this, 100);
            }
        }
    };


    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    /**
     * Builds the FilterLogic bound to this screen's TAG; creatLogic hands it to the base class.
     */
    protected FilterLogic loginOneKey() {
        return new FilterLogic(TAG,this);
    }
    @Override
    protected int createContetntView() {
        return R.layout.activity_video_voice;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void readIntentData(Intent intent) {
        // Without a TransCodeEntity extra the screen shows an error toast and finishes. The cut
        // video path is read from VlogPathManager either way.
        Serializable serializable = intent.getSerializableExtra("transCode");
        if (serializable != null && serializable instanceof TransCodeEntity) {
            transCode = (TransCodeEntity) serializable;
        } else {
            showToast("数据错误");
            finish();
        }
        videoPath = VlogPathManager.getInstance().getCutVideoPath();
    }

    @Override
    protected void initClass() {

        String[] perms = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE
        };

        // Runtime permissions exist only from Android 6.0 (M), so older versions skip the request.
        // 321 is the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perms, 321);
        }

        //初始化shortvideo_sdk
        MediaBaseEntry.init(getApplicationContext());
        // The SDK entries are initialised before FfprobeApi and the player are used below and in
        // initPlayer.
        MediaEffectEntry.init(getApplicationContext());
        SVMediaEntry.init(getApplicationContext());
        destroyed = false;
        ContextHolder.init4(this);
        // initPlayer later builds filter paths as filterDir + "/filters/" + identity, so the
        // filter assets are copied here.
        filterDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        AssetUtil.copyFilesFassets(this, "filters", filterDir);
        //获取底层分析视频
        mediaInfo = FfprobeApi.getMediaInfo(videoPath);
    }

    @Override
    protected void findViews() {
        titleView = findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        nextButton = (TextView) findViewById(R.id.client_layer_help_textview);
        originVolumeBar = findViewById(R.id.video_origen_voluem);
        bgmVolumeBar = findViewById(R.id.video_bgm_voluem);
        originVolumeText = findViewById(R.id.tv_volume);
        bgmVolumeText = findViewById(R.id.tv_bgm_volume);
        audioLineView = findViewById(R.id.rv_audio_line);
        audioBgView = findViewById(R.id.test_bg);
        cutFrame = findViewById(R.id.cut_in);
        startTimeText = findViewById(R.id.time_start);
        endTimeText = findViewById(R.id.time_end);
        playerView = findViewById(R.id.coolshot_localVideo);
        videoLayout = (FrameLayout) findViewById(R.id.coolshot_layout_video);
        addBgmButton = findViewById(R.id.tv_add_bgm);
        bgmNameText = findViewById(R.id.tv_bgm_name);
        audioLayout = findViewById(R.id.layout_audio);
        bgmVolumeLayout = findViewById(R.id.bgm_voluem);
    }

    @Override
    protected void initViews() {
        titleView.setText("选择音乐");

        StatusBarUtils.setStatusBarColor(this, SkinManager.getInstance().getInteger(R.color.coolshot_page_black_bg), false);

        // Sizing has to wait until the video container is laid out; observeLayout handles that.
        observeLayout();
    }






    //根据音频和视频时长计算背景列表宽度和截取时间
    private void goPhoneLogin() {
        // Runs from showSongInfo after frameWidth and the adapter are set there. Nothing is
        // computed until a song path exists.
        if (bgmPath == null) {
            return;
        }
        MediaInfo bgmInfo = FfprobeApi.getMediaInfo(bgmPath);
        // ffprobe durations are in seconds; both are kept in milliseconds.
        audioDuration = (long) (bgmInfo.duration * 1000);
        videoDurationMs = (long) (mediaInfo.duration * 1000);
        itemWidth = audioBgView.getMeasuredWidth();
        // Time one strip item stands for when the frame spans the whole video. Example: video
        // 15000 ms, frameWidth 300 px and itemWidth 60 px give 15000 / 300 * 60 = 3000 ms per
        // item.
        itemDuration = (long) ((float) videoDurationMs / frameWidth * itemWidth);
        showStartTime(0);
        KGLog.d("scrollccc", "ad=" + audioDuration + "  vd=" + videoDurationMs + "  bd=" + itemDuration);
        //我们以音乐的时长作为标准计算
        if (videoDurationMs >= audioDuration) { //视频大于音乐
            // When the video is at least as long as the song, the strip is only as wide as the
            // frame and cannot scroll to a new start. The end label shows the whole song length.
            audioLineWidth = frameWidth;//容器宽度和候选框一样
            adapter.setItems((float) audioLineWidth / itemWidth, itemWidth); //背景的item已边框宽度为基础
            cutLength = videoDurationMs;//截取的长度和视频时长一样
            showEndTime(audioDuration);
        } else {//音乐大于视频
            // Example: song 30000 ms with itemDuration 3000 ms gives f = 10 items, so
            // audioLineWidth = 60 * 10 = 600 px. cutLength is then 300 / 600 * 30000 = 15000 ms,
            // which matches the video, because the strip uses the frame's own ms-per-pixel rate.
            float f = (float) audioDuration / itemDuration; //音频时长和一个背景 item 对应时长的比值
            KGLog.d("scrollccc", "itemW=" + itemWidth + "  f=" + f + " getW" + frameWidth);
            adapter.setItems(f, itemWidth); //背景的item已边框宽度为基础
            audioLineWidth = (int) (itemWidth * f);//容器的宽度根据视频背景得到
            cutLength = (long) (((float) frameWidth) / audioLineWidth * audioDuration);//截取的长度和选框里的一样
            // Asks the RecyclerView to rebind after setItems changed the item count.
            adapter.notifyDataSetChanged();
            showEndTime(cutLength);
        }
    }

    /**
     * Both setters keep the label and the stored cut value in step, so goPasswordLogin uses
     * exactly what is shown. For example, 15000 ms shows "15.0s".
     */
    private void showEndTime(long time) {
        endTimeText.setText(String.format("%ss", formatSeconds((float) time / 1000)));
        endCutTime = time;
    }

    private void showStartTime(long time) {
        startTimeText.setText(String.format("%ss", formatSeconds((float) time / 1000)));
        startCutTime = time;
    }

    private String formatSeconds(float s) {
        // Pattern "0.0" always gives one decimal place, e.g. 14.96 becomes "15.0".
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(s);
    }

    //背景列表滚动时候 计算出 X轴滚动距离
    public int getScollXDistance() {
        // The offset is position * itemWidth minus how far the first visible child's left edge
        // sits from the left padding, which assumes every item is itemWidth wide. Example:
        // position 2, itemWidth 60, child left 130 and paddingLeft 150 give 120 - (130 - 150) =
        // 140 px.
        LinearLayoutManager layoutManager = (LinearLayoutManager) audioLineView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        //当前位置减去 父布局的 padding
        if (firstVisiableChildView != null) {
            return (position) * itemWidth - (firstVisiableChildView.getLeft() - audioLineView.getPaddingLeft());
        } else {
            // Used when no view exists for the reported position.
            return (position) * itemWidth + audioLineView.getPaddingLeft();
        }
    }

    /**
     * Handles a finished music download: it stops the video, reloads the player (which
     * re-registers listeners and fires onPrepared again), then sets the song only if its file is
     * on disk.
     */
    public void onEventMainThread(DownloadSongSuccess event) {
        Song song = event.getSong();
        if (song == null) {
            return;
        }
        final String path = song.getFilePath();
        KGLog.d("配乐111", "收到歌曲:" + song.getName());
        KGLog.d("配乐111", "收到歌曲地址:" + path);
        //停止在播的
        onVideoStop();
        //初始化播放器 设置路径
        initPlayer();
        //添加背景音乐
        if (new File(path).exists()) {
            applyBgmPath(song, path);
        } else {
            showToast("找不到配音文件,请重新选择");
        }

    }



    @Override
    protected void addListeners() {
        // Opens music selection. The chosen song comes back as a DownloadSongSuccess event, not as
        // an activity result.
        addBgmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), VideoSelectMusicianActivity.class); //配乐
                startActivity(intent);
            }
        });
        originVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label shows progress times two, so 50 reads 100%. The player value is
                // (progress - 50) / 10, clamped to -5..5 and rounded. Example: progress 73 gives
                // 146% and 2.3, which rounds to 2. Progress 25 gives -2.5, and Math.round turns
                // that into -2.
                originVolumeText.setText((i * 2) + "%");
                float v = (float) (i - 50) / 10;
                if (v > 5) {
                    v = 5;
                }
                if (v < -5) {
                    v = -5;
                }
                int round = Math.round(v);
                playerView.setVolume(round);
                // Stored in transCode so the next screen gets the same level.
                transCode.setOriginVolume(round);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bgmVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Ignored until applyBgmPath has stored a song path, because the volume is set per
                // background path.
                if (TextUtils.isEmpty(bgmPath)) {
                    return;
                }
                bgmVolumeText.setText((i * 2) + "%");
                float v = (float) (i - 50) / 10;
                if (v > 5) {
                    v = 5;
                }
                if (v < -5) {
                    v = -5;
                }
                int round = Math.round(v);
                playerView.setBackgroundAudioVolume(bgmPath, round);
                transCode.setBgmVolume(round);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Debounced so repeated taps do not open the next screen twice.
        this.nextButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                // Requires free storage of at least four times the video size in MB. Multiplying
                // before dividing keeps precision. Example: 52428800 bytes is 50 MB, so less than
                // 200 MB free prompts a dialog whose continue button proceeds.
                if (DeviceUtils.getAvailableStorageMb() < mediaInfo.size * 4L / 1024L / 1024L) {
                    LogoutDialog dialog = new LogoutDialog(EditVideoVoiceActivity.this);
                    dialog.setTitle("手机剩余空间较小,可能影响视频制作,要继续吗?")
                            .setCancelText("取消")
                            .setExitText("继续")
                            .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    onClickNext();
                                }
                            }).show();
                } else {
                    onClickNext();
                }
            }
        });
        audioLineView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滚动停止，获取视频cut 音频cut
                KGLog.d("onScrollStateChanged", "newState=" + newState);
                // State 0 is RecyclerView's idle state, so the cut window is applied only when
                // scrolling stops, not on every frame.
                if (newState == 0) {
                    goPasswordLogin();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                KGLog.d("scrollccc", "dx=" + getScollXDistance() + "  all=" + audioLineWidth);
                // Times change only when the song is longer than the video. start = scroll /
                // audioLineWidth * audioDuration and end = start + cutLength. Example: 140 px of
                // 600 px on a 30000 ms song gives 7000 ms to 22000 ms.
                if (videoDurationMs < audioDuration) { //当视频小于音乐的时候，才展示时间，并改变
                    //根据滚动距离计算开始时间和结束时间
                    showStartTime((long) ((float) getScollXDistance() / audioLineWidth * audioDuration));
                    showEndTime((long) ((float) getScollXDistance() / audioLineWidth * audioDuration) + cutLength);
                }
            }
        });
        // The first load happens here, after all listeners exist.
        initPlayer();
    }

    /**
     * Waits 500 ms on the player view's queue before storing the path and laying out the strip.
     * The bgm volume bar and goPasswordLogin do nothing until then.
     */
    private void applyBgmPath(Song song, String path) {
        playerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                bgmPath = path;
                KGLog.d("配乐111", "赋值路径:" + bgmPath);
                showSongInfo(song);
            }
        }, 500);
    }

    //把当前截取区间设置为背景音乐并从头播放
    private void goPasswordLogin() {
        //重新给音频配置新的路径，然给出开始时间和结束时间
        if (bgmPath == null) {
            return;
        }
        // Saves the path and cut times in transCode, gives the player the start and end times,
        // then rewinds the video. The saved bgm volume is reapplied, so an earlier volume choice
        // survives choosing another song.
        transCode.setBgmPath(bgmPath);
        KGLog.d("配乐111", "使用路径:" + bgmPath);
        playerView.addBackgroundAudioPath(bgmPath, startCutTime, endCutTime, false);
        transCode.setStartCutTime(startCutTime);
        transCode.setEndCutTime(endCutTime);
        playerView.seekTo(0);
        playerView.setBackgroundAudioVolume(bgmPath, transCode.getBgmVolume());
        startPlayback();
    }

    private void showSongInfo(Song song) {
        if (song == null) {
            return;
        }
        // Keeps the song in transCode and shows the strip, volume row and song label. Without a
        // user, the label ends with the dash.
        transCode.setSong(song);

        audioLayout.setVisibility(View.VISIBLE);
        bgmVolumeLayout.setVisibility(View.VISIBLE);
        bgmNameText.setText(song.getName());
        bgmNameText.append("-");
        if (song.getUser() != null) {
            bgmNameText.append(song.getUser().getName());
        }
        addBgmButton.setText("重选配乐");
        addBgmButton.setBackground(null);
        addBgmButton.setPadding(0, 0, 0, 0);
        Drawable drawableLeft = SkinManager.getInstance().getDrawable(R.drawable.exchange6990);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        addBgmButton.setCompoundDrawables(drawableLeft, null, null, null);

        // Posted so the now-visible frame has been measured before frameWidth is read;
        // goPhoneLogin divides by it.
        cutFrame.post(new Runnable() {
            @Override
            public void run() {
                //我也不知道为什么要重新设置一次
                updateContainerSize();
                //获取 选框宽度
                frameWidth = cutFrame.getMeasuredWidth();
                //让选框位于列表中间
                int padding = (ToolUtils.getWidth(getContext()) - frameWidth) / 2;
                KGLog.d("scrollccc", "padding=" + padding);
                KGLog.d("scrollccc", "getW=" + frameWidth);
                //根据选框宽度，给左右 added 边距
                audioLineView.setPadding(padding, 0, padding, 0);
                //设置 水平布局
                audioLineView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                // A new layout manager and adapter are created for each song, so the strip starts
                // back at offset 0, matching showStartTime(0) in goPhoneLogin.
                adapter = new AudioBgAdapter(getContext());
                audioLineView.setAdapter(adapter);
                //计算背景列表宽度和截取时间
                goPhoneLogin();
                //设置背景音乐并播放
                goPasswordLogin();
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes playback on return. onPause rewinds and pauses, so play restarts from the
        // beginning.
        startPlayback();
    }

    private void startPlayback() {
        // Playback does not start while a loading dialog is showing.
        if (playerView != null && (loadingDialog == null || !loadingDialog.isShowing())) {
            playerView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onVideoStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the screen destroyed so loopRunnable stops, then stops the player.
        destroyed = true;
        if (playerView != null) {
            playerView.stop();
        }
    }

    /**
     * Clamps to 0..10 and shifts down by 5. For example, 8 gives 3 and 12 gives 5.
     */
    public int transVolume(int v) {
        if (v > 10) {
            v = 10;
        }
        if (v < 0) {
            v = 0;
        }
        //计算方式: 界面上的音量减去5，就是真正的音量大小
        return v - 5;
    }

    public void onClickNext() {

        //暂停
        playerView.pause();

        Intent intent = new Intent(getContext(), SendUpVideoActivity.class);
        intent.putExtra("transCode", transCode);

        startActivity(intent);
    }

    private void observeLayout() {

        // Fires on each layout until the container has a nonzero size, then removes itself.
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateContainerSize();

                if (containerWidth != 0 && containerHeight != 0) {
                    videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Reads the current container size and refits the player. showSongInfo calls it again later.
     */
    private void updateContainerSize() {
        containerWidth = videoLayout.getWidth();
        containerHeight = videoLayout.getHeight();
        fitVideoToContainer();
    }

    private void fitVideoToContainer() {
        // Returns until both the video size (from onVideoPrepared) and the container size are
        // known, so whichever arrives second does the fit.
        if (videoWidth == 0 || videoHeight == 0 || containerWidth == 0 || containerHeight == 0) {
            return;
        }

        float videoRatio = videoWidth * 1.0f / videoHeight;
        int newWidth, newHeight;
        // Wide video: newWidth first holds containerWidth / ratio, which is really a height.
        // Example: container 1080x1440 and video 1920x1080 (ratio 1.778) give 607, within 1440, so
        // the result is 1080 wide by 607 high.
        if (videoWidth > videoHeight) {
            //按容器宽度计算高度
            newWidth = (int) (containerWidth * 1.0f / videoRatio);
            if (newWidth > containerHeight) {
                //高度超出容器时按容器高度计算宽度
                newWidth = (int) (containerHeight * videoRatio);
                newHeight = containerHeight;
            } else {
                newHeight = newWidth;
                newWidth = containerWidth;
            }
        } else {
            //按容器高度计算宽度
            newHeight = (int) (containerHeight * videoRatio);
            if (newHeight > containerWidth) {
                //宽度超出容器时按容器宽度计算高度
                newHeight = (int) (containerWidth * 1.0f / videoRatio);
                newWidth = containerWidth;
            } else {
                newWidth = newHeight;
                newHeight = containerHeight;
            }
        }
        //针对不同宽高设置不同的布局大小
        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        playerView.setLayoutParams(layoutParams);
        playerView.requestLayout();
    }


    private void initPlayer() {
        // A missing or absent video file ends the screen with a toast, and nothing is loaded.
        if (videoPath == null || !new File(videoPath).exists()) {
            if (videoPath != null) {
                Log.w(TAG, "++++++++++++initVideo[mSource=" + videoPath + "]");
            }
            finish();
            showToast("视频路径为空!");
            return;
        }

        k_setListeners:
        {
            playerView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(EditPlayer editPlayer) {
                    // After completion it waits 200 ms on the main handler, then loops back to the
                    // start.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KGLog.d(TAG + "ccc", "onCompletion:");
                            restartPlayback();
                        }
                    }, 200);
                }
            });
        }
        playerView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer editPlayer) {
                KGLog.d(TAG + "ccc", "onPrepared:" + playerView.getDuration() + ":" + playerView.getVideoWidth() + ":" + playerView.getVideoHeight() + ":" + playerView.getVideoRotation());
                // Sizing and starting wait for the player's own duration, size and rotation. Then
                // the end-of-video polling loop starts.
                onVideoPrepared(playerView.getDuration(), playerView.getVideoWidth(), playerView.getVideoHeight(), playerView.getVideoRotation());
                playerView.post(loopRunnable);
            }
        });
        playerView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(EditPlayer editPlayer, int what, int extra) {
                KGLog.d(TAG + "ccc", what + ":" + extra);
                return false;
            }
        });
        playerView.setAudioMute(false);
        // Setting the source here is what later triggers onPrepared.
        playerView.setDataSource(videoPath);
        playerView.requestFocus();
        VideoFilter videoFilter = transCode.getFilter();
        // Applies the filter chosen earlier from filterDir/filters/ with its strength. With no
        // filter identity, a null path and 0 clear any filter.
        if (videoFilter != null && !TextUtils.isEmpty(videoFilter.getIdentity())) {
            File file = new File(filterDir + "/filters/" + videoFilter.getIdentity());
            KGLog.d(TAG, "isfile=" + file.isFile() + "  " + file.getAbsolutePath());
            playerView.getEditEffectWrapper().filterSetOnlyOne(filterDir + "/filters/" + videoFilter.getIdentity(), videoFilter.getStrength()); // 设置视频的特效效果
        } else {
            playerView.getEditEffectWrapper().filterSetOnlyOne(null, 0); // 去除掉视频的特效滤镜
        }
    }

    private void onVideoPrepared(long duration, int width, int height, int videoRotation) {
        if (playerReleased) {
            return;
        }
        KGLog.d("sfsdfaaa", "videoPrepared duration:" + duration);
        videoDuration = duration;
        // 旋转 90 或 270 度时宽高互换
        if (videoRotation != 90 && videoRotation != 270) {
            videoWidth = width;
            videoHeight = height;
        } else {
            videoWidth = height;
            videoHeight = width;
        }

        fitVideoToContainer();
        // Playback starts as soon as the video is prepared.
        playerView.start();
    }

    private void restartPlayback() {
        // If the player is still playing, a rewind is enough; otherwise it must be rewound and
        // started.
        if (playerView.isPlaying()) {
            playerView.seekTo(0);
        } else {
            seekVideo(0);
            playerView.start();
        }
    }

    private void seekVideo(long timestamp) {
        playerView.seekTo((int) timestamp);
    }

    public void onVideoStop() {
        // Acts only while playing: it rewinds to 0 and pauses. A player that is already paused is
        // left where it is.
        if (playerView.isPlaying()) {
            seekVideo(0);
            playerView.pause();
        }
    }

    /**
     * Receiving a CloseEvent closes this screen.
     */
    public void onEventMainThread(CloseEvent event) {
        finish();
    }

    @Override
    public void onLogicCallback(LogicResult result, int status) {

    }


}
