/*
 * Drives the player screen's controls: it binds the buttons, seek bar, progress bar and a
 * play-queue popup, forwards taps to PlayerController and the queue, and redraws icons, times and
 * bars when the base class reports play-state changes. Progress is polled by a self-rescheduling
 * message 8 on progressHandler every 100 ms, started on play or resume and removed on pause, stop,
 * error, end and queue deletion. Cover art and the play queue load on the shared executor and post
 * their view updates back through getHandler(). currentSong is the state most actions read, and
 * the EventBus registration made in the constructor is released in onDestroy.
 */
package com.dalvotix.client.play.ui.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.jalratia.wsing.base.listener.ActivityListener;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.zaltatro.common.player.minidesk.StringPair;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.NewPlayerMenuDialog;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.entity.RecommendSongCollectEvent;
import com.dalvotix.client.play.CollectionManager;
import com.dalvotix.client.play.adapter.PlayerListPopAdapter;
import com.dalvotix.client.play.event.LyricEvent;
import com.dalvotix.client.play.queue.PlayQueueManager;
import com.dalvotix.client.play.stats.PlayStats;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.play.widget.NoMarqueeTextView;
import com.dalvotix.client.play.widget.PlayProgressBar;
import com.dalvotix.client.setting.SettingHelper;
import com.dalvotix.client.song2.RingtoneHelper;
import com.dalvotix.client.song2.SongDownloader;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.AnimaUtils;
import com.dalvotix.client.util.BlurProcessor;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CirclePlayImageButton;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.PlaySeekBar;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Every progress value given to the two bars is per-mille of the track, because initUi sets both
 * maxima to progressMax; this object is itself the click listener for every control and the seek
 * bar's change listener.
 */
public class PlayControlLogicView extends BasePlayerLogicView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private CirclePlayImageButton playButton;
    private ImageView playIcon;
    private ImageButton ar_back;
    private ImageButton ar_next;
    private LinearLayoutManager layoutManager;
    /**
     * Key of the song for which updateMvButton last stored a positive MV id; a repeat call with
     * that same key is ignored.
     */
    private String mvKey;
    private SongDownloader songDownloader;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, refreshProgress leaves
     * the thumb and the current-time label alone so polled values do not overwrite the user's
     * drag.
     */
    private boolean tracking;
    /**
     * Pending seek target computed during a drag, or -1 when there is none; onStopTrackingTouch
     * seeks only when it is above -1 and always resets it afterwards.
     */
    private int progressRawValue = -1;
    private ViewStub viewStubPlayAll;
    private View playAllView;
    /**
     * Optional receiver of play-time notices: sendPlayTimeMessage calls it synchronously with what
     * 2, and the restart paths call it with message 3 obtained from getHandler().
     */
    private Handler.Callback handlverkeCallback;
    private View contentView;
    private PopupWindow popupWindow;
    private ImageButton playListButton;
    private TextView queueTitle;
    private NoMarqueeTextView durationTime;
    private PlaySeekBar playSeekBar;
    private ActivityListener activityListener;
    private PlayProgressBar progressBar;
    private PlayerListPopAdapter playListAdapter;
    private int popupWidth;
    private int popupHeight;
    protected final String className = "PlayControlLogicView";
    private NewPlayerMenuDialog menuDialog;
    private View bufferView;
    private NoMarqueeTextView currentTime;
    private boolean seekFromUser;
    private LinearLayout ll_player;
    private ViewGroup moreLayout;
    private ImageView collectButton;
    private ImageView downloadButton;
    private ImageView commentButton;
    private TextView commentCountText;
    private ImageView shareButton;
    private View setRingView;
    private RecyclerView playListView;
    private ImageView moreButton;
    private ImageView mvButton;
    private Song currentSong;
    /**
     * Row click handler for the queue popup, installed each time the popup opens. Clicks inside
     * the debounce window are dropped. A null or different song resets the display to 00:00, seeks
     * to 0 and plays it; the current song pauses if playing, resumes if paused, and in any other
     * state restarts from zero like a new song.
     */
    private PlayerListPopAdapter.SongClickListener playItemListener = new PlayerListPopAdapter.SongClickListener() {
        @Override
        public void onSongClick(Song song) {
            if (isClickTooFast()) {
                KGLog.e(tag, "OnPlay 时间太短，过滤。。");
                return;
            }
            if (song == null || !song.equals(currentSong)) {
                updateBuffering(3);
                progressHandler.removeMessages(MSG_UPDATE_TIME);
                showCurrentTime(0);
                showDuration(0);
                setProgress(0);
                setSecondaryProgress(0);
                PlayerController.seekTo(0);
                sendPlayTimeMessage(-999);
                PlayerController.play(song);
            } else if (PlayerController.isPlaying()) {
                PlayerController.pause();
                progressHandler.removeMessages(MSG_UPDATE_TIME);
            } else if (PlayerController.isPlayStatePaused()) {
                // Secondary progress at or behind the thumb means nothing ahead is buffered, so
                // the buffer indicator is shown until a later state callback hides it.
                if (playSeekBar.getSecondaryProgress() <= playSeekBar.getProgress()) {
                    updateBuffering(3);
                }
                PlayerController.resume();
                progressHandler.removeMessages(MSG_UPDATE_TIME);
                // Removing any queued tick before sending a new one keeps exactly one refresh
                // chain alive, since each tick reschedules itself in handleMessage.
                progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 20);
            } else {
                updateBuffering(3);
                progressHandler.removeMessages(MSG_UPDATE_TIME);
                // Unlike the different-song branch, this same-song restart also hands message 3 to
                // the callback before zeroing the display.
                if (handlverkeCallback != null) {
                    handlverkeCallback.handleMessage(getHandler().obtainMessage(3));
                }
                showCurrentTime(0);
                showDuration(0);
                setProgress(0);
                setSecondaryProgress(0);
                PlayerController.seekTo(0);
                sendPlayTimeMessage(-999);
                PlayerController.play(song);
            }
        }
    };
    /**
     * Debounce window used by isClickTooFast; deleteQueueItem also waits 1.5 times this, 750 ms by
     * default, before sending the resume message 7.
     */
    private int clickIntervalMs = 500;
    private ImageButton playModeButton;
    /**
     * Gate for CoverLoadTask submissions from loadSong and the LyricEvent handler; initUi and
     * onStop set it, onStart clears it.
     */
    protected boolean coverLoadEnabled = true;
    private TextView unlockTv;
    /**
     * Set when the playing song is deleted from the queue so refreshProgress stops redrawing;
     * OnPlayStatePrepared and OnPlayStateStart clear it again.
     */
    private boolean timeStopped = false;
    /**
     * Key of the song whose cover was last taken for blurring; CoverLoadTask skips work for the
     * same key, claims the key before loading, and clears it when the bitmap fails so a later
     * request retries. setCoverKey can preset it.
     */
    private String lastBlurKey;
    private ImageView blurImg;
    private ImageView popupBlurImg;
    /**
     * Shared scale of both bars, so a value of 250 means a quarter of the way along.
     */
    private final int progressMax = 1000;
    /**
     * Runs on the executor: turns the song's cover into a 200x200 photo URL, loads it
     * synchronously, derives two colors with Palette for the play button, popup background and
     * progress bar, and blurs the bitmap for the main background. Every view change is posted to
     * getHandler(), since this task runs on the executor rather than the UI thread.
     */
    private class CoverLoadTask implements Runnable {
        /**
         * Holds the loaded bitmap before blurring; it is null after a failed load.
         */
        private Bitmap blurredBitmap;
        private String coverUrl;
        private Song song;
        public CoverLoadTask(Song song) {
            this.song = song;
        }
        @Override
        public void run() {
            try {
                if (this.song != null) {
                    // An empty URL ends the task with no visual change, so the previous song's
                    // colors stay in place.
                    coverUrl = PlayerActivity.getSongUrl(this.song);
                    if (!TextUtils.isEmpty(coverUrl)) {
                        coverUrl = ToolUtils.getPhoto(coverUrl, 200, 200);
                        // Same key as the last attempt: that earlier run already produced, or is
                        // producing, the colors, so nothing is redone.
                        if (!TextUtils.isEmpty(lastBlurKey) && lastBlurKey.equals(song.getKey())) {
                            KGLog.d(tag, "高斯模糊已经加载过：" + lastBlurKey);
                        } else {
                            // The key is claimed before the slow load, so a second task for the
                            // same song started meanwhile takes the skip branch above.
                            lastBlurKey = song.getKey();
                            File file = ImageLoaderManager.getInstance().getImageLoader().getDiskCache().getFile(coverUrl);
                            // Not on disk yet: the neutral skin color and the default background
                            // are shown at once, so the old cover is not left on screen while the
                            // download runs.
                            if (file == null || !file.isFile()) {
                                KGLog.d(tag, "缓存中没有数据");
                                int color = SkinManager.getInstance().getInteger(R.color.b_color_c8);
                                applyGradient(color, color);
                                showDefaultCover();
                            } else {
                                KGLog.d(tag, "硬盘中存在数据");
                            }
                            // Blocking load with memory caching off and disk caching on, so the
                            // file checked above exists on the next request; the image is decoded
                            // as ARGB_8888 with in-sample scaling.
                            Bitmap tempBitmap = ImageLoaderManager.getInstance().getImageLoader().loadBitmap(coverUrl, new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.ARGB_8888).resetViewBeforeLoading(false).build());
                            // A failed load releases the claimed key so the next request for this
                            // song tries again.
                            if (tempBitmap == null) {
                                lastBlurKey = null;
                                KGLog.d(tag, "Palette mBackground is null");
                                blurredBitmap = null;
                                return;
                            }
                            blurredBitmap = tempBitmap;
                            // currentSong can change on the UI side while this task loads; with no
                            // current song nothing is applied.
                            if (currentSong == null) {
                                KGLog.d(tag, "BlurRunnable 当前歌曲为空，不作处理");
                                return;
                            }
                            // The colors and blur are applied only if the current song still has
                            // the key claimed above; otherwise the loaded bitmap is dropped.
                            if (currentSong.getKey().equals(lastBlurKey)) {
                                // Swatch pairs are tried in the order muted/vibrant,
                                // darkMuted/lightMuted, darkVibrant/lightVibrant, then any single
                                // swatch used for both ends, then skin color c8. For example, an
                                // image yielding only a vibrant swatch gets a flat gradient of
                                // that color, and the second color of any pair is the one used for
                                // the button and bar.
                                Palette palette = Palette.from(blurredBitmap).generate();
                                Palette.Swatch vibrant = palette.getVibrantSwatch();
                                Palette.Swatch darkVibrant = palette.getDarkVibrantSwatch();
                                Palette.Swatch lightVibrant = palette.getLightVibrantSwatch();
                                Palette.Swatch muted = palette.getMutedSwatch();
                                Palette.Swatch darkMuted = palette.getDarkMutedSwatch();
                                Palette.Swatch lightMuted = palette.getLightMutedSwatch();
                                if (muted != null && vibrant != null) {
                                    applyGradient(muted.getRgb(), vibrant.getRgb());
                                } else if (darkMuted != null && lightMuted != null) {
                                    applyGradient(darkMuted.getRgb(), lightMuted.getRgb());
                                } else if (darkVibrant != null && lightVibrant != null) {
                                    applyGradient(darkVibrant.getRgb(), lightVibrant.getRgb());
                                } else if (vibrant != null) {
                                    applyGradient(vibrant.getRgb(), vibrant.getRgb());
                                } else if (darkVibrant != null) {
                                    applyGradient(darkVibrant.getRgb(), darkVibrant.getRgb());
                                } else if (muted != null) {
                                    applyGradient(muted.getRgb(), muted.getRgb());
                                } else if (lightVibrant != null) {
                                    applyGradient(lightVibrant.getRgb(), lightVibrant.getRgb());
                                } else if (darkMuted != null) {
                                    applyGradient(darkMuted.getRgb(), darkMuted.getRgb());
                                } else if (lightMuted != null) {
                                    applyGradient(lightMuted.getRgb(), lightMuted.getRgb());
                                } else {
                                    int color = SkinManager.getInstance().getInteger(R.color.b_color_c8);
                                    applyGradient(color, color);
                                }
                                // Radius 25 is applied to the loaded bitmap and the result
                                // replaces the main background.
                                Bitmap bluredBitmap = BlurProcessor.blurBitmap(25, blurredBitmap, MyApplication.getContext());
                                setBlurBackground(bluredBitmap);
                            } else {
                                KGLog.d(tag, "BlurRunnable 当前歌曲为不等于响应歌曲");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure falls back to the skin color and the unblurred default background
                // drawable.
                e.printStackTrace();
                int color = SkinManager.getInstance().getInteger(R.color.b_color_c8);
                applyGradient(color, color);
                setBlurBackground(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.play_bg));
            }
        }
        /**
         * Posted to the UI handler; a null or recycled bitmap is skipped because a recycled bitmap
         * cannot be drawn.
         */
        private void setBlurBackground(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PlayControlLogicView.this.blurImg.setImageBitmap(bitmap);
                    PlayControlLogicView.this.blurImg.invalidate();
                }
            });
        }
        /**
         * Posts the default main background and a flat green popup background. In the cache-miss
         * path it is posted right after applyGradient, so this green replaces that gradient until
         * the Palette result arrives.
         */
        private void showDefaultCover() {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PlayControlLogicView.this.blurImg.setImageResource(R.drawable.play_bg);
                    PlayControlLogicView.this.popupBlurImg.setBackgroundColor(ResourcesCompat.getColor(PlayControlLogicView.this.getContext().getResources(), R.color.colorTextGreen, null));
                    PlayControlLogicView.this.popupBlurImg.invalidate();
                }
            });
        }
        /**
         * The drawable is built on the calling thread and only attached on the UI thread. endColor
         * tints the play button at 60% opacity and the progress bar, whose secondary and
         * background use endColor with alpha 70 and 40 out of 255.
         */
        private void applyGradient(final int startColor, final int endColor) {
            final GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, endColor});
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PlayControlLogicView.this.playButton.setColor(endColor);
                    PlayControlLogicView.this.playButton.setAlpha(0.6f);
                    PlayControlLogicView.this.playButton.invalidate();
                    // View.setBackground exists only from API 16; older versions use the
                    // deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        PlayControlLogicView.this.popupBlurImg.setBackground(drawable);
                    } else {
                        PlayControlLogicView.this.popupBlurImg.setBackgroundDrawable(drawable);
                    }
                    PlayControlLogicView.this.popupBlurImg.invalidate();
                    PlayControlLogicView.this.progressBar.setProgressRgb(endColor);
                    PlayControlLogicView.this.progressBar.setSecondaryProgressRgb(ColorUtils.setAlphaComponent(endColor, 70));
                    PlayControlLogicView.this.progressBar.setBackgroundColor(ColorUtils.setAlphaComponent(endColor, 40));
                    PlayControlLogicView.this.progressBar.invalidate();
                }
            });
        }
    }


    /**
     * Registers for EventBus deliveries to the onEventMainThread methods and creates
     * progressHandler on the constructing thread's looper, routing its messages to this class's
     * handleMessage; onDestroy undoes both.
     */
    public PlayControlLogicView(String path, SingBaseCompatActivityWithLogicView activity, View rootView) {
        super(path, activity, rootView);
        EventBus.getDefault().register(this);
        this.progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                PlayControlLogicView.this.handleMessage(msg);
            }
        };
    }
    /**
     * The queue adapter receives this field's value when initPopup runs; setting it afterwards
     * changes only this field, not the adapter's copy.
     */
    public void setStateListener(ActivityListener myListener) {
        this.activityListener = myListener;
    }
    /**
     * Looks up every control in rootView and inflates the queue popup layout here, before initUi
     * builds the PopupWindow around it; the popup's blurImg is a separate view from the main one
     * despite sharing the id.
     */
    @Override
    protected void bindViews(View rootView) {
        this.blurImg = (ImageView) rootView.findViewById(R.id.blurImg);
        this.ll_player = (LinearLayout) rootView.findViewById(R.id.controlGroup);
        this.collectButton = (ImageView) rootView.findViewById(R.id.iv_collect);
        this.downloadButton = (ImageView) rootView.findViewById(R.id.iv_download);
        this.commentButton = (ImageView) rootView.findViewById(R.id.iv_comment);
        this.commentCountText = (TextView) rootView.findViewById(R.id.tv_comments);
        this.shareButton = (ImageView) rootView.findViewById(R.id.iv_share);
        this.moreButton = (ImageView) rootView.findViewById(R.id.iv_more);
        this.mvButton = (ImageView) rootView.findViewById(R.id.iv_mv);
        this.currentTime = (NoMarqueeTextView) rootView.findViewById(R.id.play_current);
        this.durationTime = (NoMarqueeTextView) rootView.findViewById(R.id.play_duration);
        this.progressBar = (PlayProgressBar) rootView.findViewById(R.id.progress_bar);
        this.playSeekBar = (PlaySeekBar) rootView.findViewById(R.id.play_starter_seekbar);
        this.playModeButton = (ImageButton) rootView.findViewById(R.id.play_model);
        this.ar_back = (ImageButton) rootView.findViewById(R.id.play_up);
        this.playButton = (CirclePlayImageButton) rootView.findViewById(R.id.play_start);
        this.ar_next = (ImageButton) rootView.findViewById(R.id.play_next);
        this.playListButton = (ImageButton) rootView.findViewById(R.id.play_list);
        this.setRingView = rootView.findViewById(R.id.setRing);
        this.unlockTv = (TextView) rootView.findViewById(R.id.unlockTv);
        this.playIcon = (ImageView) rootView.findViewById(R.id.play_icon);
        this.contentView = View.inflate(getContext(), R.layout.player_list_pop, null);
        this.popupBlurImg = (ImageView) this.contentView.findViewById(R.id.blurImg);
        this.queueTitle = (TextView) this.contentView.findViewById(R.id.tv_PlayName);
        this.playListView = (RecyclerView) this.contentView.findViewById(R.id.recyclerView);
        this.bufferView = rootView.findViewById(R.id.buffView);
        this.moreLayout = (ViewGroup) rootView.findViewById(R.id.moreLayout);
    }

    /**
     * Sets the bar scale, sizes and builds the popup, then shows the mode icon and a zeroed
     * display. Example with a 1080 px wide screen and a 78 px margin: 1080 / 3 = 360 by integer
     * division, 360 × 2.3 = 828, plus 78 gives width 906; 906 × 1.3 = 1177, plus 78 gives height
     * 1255.
     */
    @Override
    protected void initUi() {
        setProgressMax(progressMax);
        this.blurImg.setImageResource(R.drawable.play_bg);
        int margin = DisplayUtil.dip2px(getContext(), 26);
        this.popupWidth = ((int) ((ToolUtils.getWidth(getContext()) / 3) * 2.3d)) + margin;
        this.popupHeight = ((int) (this.popupWidth * 1.3d)) + margin;
        // Must follow the size calculation, because the PopupWindow is created with popupWidth and
        // popupHeight.
        initPopup();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.popupWidth, this.popupHeight);
        params.rightMargin = margin;
        params.bottomMargin = margin;
        // The popup's root layout gets the same size with right and bottom margins of the 26 dp
        // value.
        this.contentView.findViewById(R.id.rootLayout).setLayoutParams(params);
        updateModeIcon();
        resetUi();
        this.coverLoadEnabled = true;
        // Shows the trial length in whole seconds; a tryduration of 30000 shows 30.
        this.unlockTv.setText(String.format("试听%ss解锁歌曲信息", new Object[]{Long.valueOf(ConfigManager.tryduration / 1000)}));
    }
    /**
     * The dialog is built only on the first call, with that first handler; later calls only pass
     * the new handler to the base class. showMoreDialog, updateSongInQueue and updateMoreDialogMv
     * use menuDialog without a null check, so this must run before them.
     */
    @Override
    public void setHandler(Handler handler) {
        super.setHandler(handler);
        if (menuDialog == null)
            this.menuDialog = new NewPlayerMenuDialog(getContext(), handler, 0);
    }
    /**
     * Routes all taps through onClick and seek events through this class's SeekBar callbacks; the
     * clear-all button lives in the popup content, not in rootView.
     */
    @Override
    protected void bindListeners() {
        this.collectButton.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.commentButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.moreLayout.setOnClickListener(this);
        this.playModeButton.setOnClickListener(this);
        this.ar_back.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
        this.ar_next.setOnClickListener(this);
        this.playListButton.setOnClickListener(this);
        this.setRingView.setOnClickListener(this);
        this.playSeekBar.setOnSeekBarChangeListener(this);
        this.contentView.findViewById(R.id.delete_All).setOnClickListener(this);
    }
    /**
     * Brings the controls in line with the player's state, then loads the song through loadSong.
     * State 3, the value updateBuffering treats as buffering, rechecks buffering 600 ms later;
     * state 0 skips progress work; state 5 restarts the tick chain; any other state draws progress
     * once. mvEnabled is refreshed from settings first.
     */
    public void onSongChanged(Song song) {
        int state = PlayerController.getState();
        this.mvEnabled = SettingHelper.isShowMvTips();
        updatePlayIcon(state);
        if (state == 3) {
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayControlLogicView.this.updateBuffering(PlayerController.getState());
                }
            }, 600);
        } else if (state != 0) {
            if (state == 5) {
                progressHandler.removeMessages(MSG_UPDATE_TIME);
                progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 20);
            } else {
                refreshProgress();
            }
        }
        loadSong(song);
    }

    /**
     * Only replaces currentSong; unlike loadSong it refreshes no buttons and loads nothing. A null
     * song makes the control group visible.
     */
    public void updateSong(Song song) {
        this.currentSong = song;
        if (song == null) {
            this.ll_player.setVisibility(View.VISIBLE);
        }
    }
    /**
     * A null song is stored but changes nothing else. Otherwise the collect, share, comment and
     * download buttons are refreshed, the comment count cleared, the queue reloaded
     * asynchronously, the mode icon updated, and a cover task queued when coverLoadEnabled is set.
     */
    public void loadSong(Song song) {
        this.currentSong = song;
        if (song != null) {
            updateCollectButton();
            updateDownloadButton();
            setCommentCount(0);
            loadPlayQueue();
            updateModeIcon();
            if (this.coverLoadEnabled) {
                getExecutorService().execute(new CoverLoadTask(song));
            }
        }
    }
    /**
     * Focusable with a transparent background so the popup takes input while shown; change
     * animations are turned off so notifyItemChanged from updateSongInQueue redraws a row without
     * a cross-fade.
     */
    private void initPopup() {
        this.popupWindow = new PopupWindow(this.contentView, this.popupWidth, this.popupHeight);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        this.popupWindow.setFocusable(true);
        this.popupWindow.setAnimationStyle(R.style.DarkAnimation);
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.update();
        this.playListAdapter = new PlayerListPopAdapter(getContext(), this, this.activityListener);
        this.layoutManager = new LinearLayoutManager(getContext());
        ((DefaultItemAnimator) this.playListView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.playListView.setLayoutManager(this.layoutManager);
        this.playListView.setAdapter(this.playListAdapter);
    }
    /**
     * Zeros the display, restores the default collect and download icons and the start icon, and
     * hides the MV button; currentSong is left as it is, and the comment button follows it.
     */
    public void resetUi() {
        setCommentCount(0);
        hideBuffering();
        setProgress(0);
        setSecondaryProgress(0);
        showCurrentTime(0);
        showDuration(0);
        updateCommentButton();
        updatePlayIcon(8);
        this.collectButton.setImageResource(R.drawable.player_collect_icon);
        this.downloadButton.setImageResource(R.drawable.player_down_icon);
        this.mvButton.setVisibility(View.GONE);
    }

    private void showBuffering() {
        this.bufferView.setVisibility(View.VISIBLE);
    }
    private void hideBuffering() {
        this.bufferView.setVisibility(View.GONE);
    }
    /**
     * Only 3 shows the buffer indicator and every other value hides it, which is why the state
     * callbacks pass their own state code.
     */
    private void updateBuffering(int test) {
        if (test == 3)
            showBuffering();
        else
            hideBuffering();
    }
    /**
     * Both bars share one scale so a value set on one marks the same position on the other.
     */
    private void setProgressMax(int progressRawValue) {
        this.progressBar.setMax(progressRawValue);
        this.playSeekBar.setMax(progressRawValue);
    }

    private void setProgress(int progressRawValue) {
        this.progressBar.setProgress(progressRawValue);
        this.playSeekBar.setProgress(progressRawValue);
    }
    public void setSecondaryProgress(int secondaryProgressRawValue) {
        this.progressBar.setSecondaryProgress(secondaryProgressRawValue);
        this.playSeekBar.setSecondaryProgress(secondaryProgressRawValue);
    }
    /**
     * Formats whole seconds as mm:ss with uncapped minutes, so 3725 gives 62:05 and 59 gives
     * 00:59.
     */
    private void showCurrentTime(int secondTime) {
        this.currentTime.setTextTimne(String.format("%02d:%02d", new Object[]{Integer.valueOf(secondTime / 60), Integer.valueOf(secondTime % 60)}));
    }
    private void showDuration(int secondDuration) {
        this.durationTime.setTextTimne(String.format("%02d:%02d", new Object[]{Integer.valueOf(secondDuration / 60), Integer.valueOf(secondDuration % 60)}));
    }
    /**
     * Records whether the change came from the user, then, for user drags while the current song's
     * unlock flag is not set, converts the per-mille value into a pending seek target shown in the
     * time label.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.seekFromUser = fromUser;
        if (!(this.currentSong != null && this.currentSong.unlock) && fromUser) {
            // Only positions inside the buffered range can be sought to.
            if (progress >= seekBar.getSecondaryProgress()) {
                this.progressRawValue = -1;
            } else {
                // Example: getPosition() returning 240000 with progress 500 gives 120000, shown as
                // 02:00; the product is taken in long.
                this.progressRawValue = (int) (((long) PlayerController.getPosition() * progress) / 1000);
                showCurrentTime(this.progressRawValue / 1000);
                setProgress(progress);
            }
        }
    }
    /**
     * Shows the time under the thumb at touch start as getPosition() × progress / 1000 / 1000
     * seconds; 240000 × 250 gives 60, shown as 01:00.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        showCurrentTime((int) (((long) PlayerController.getPosition() * seekBar.getProgress()) / 1000 / 1000));
        this.tracking = true;
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The pending position is used only for a user drag that ended inside the buffered range,
        // and canSeekTo does the seek there (PlayerController.seekTo only sets the trial window).
        if (this.seekFromUser && PlayerController.canSeek() && this.progressRawValue > -1 && PlayerController.canSeekTo(this.progressRawValue)) {
            refreshProgress();
        }
        // All drag state is cleared whether or not a seek happened, so later programmatic progress
        // changes start with no pending target.
        this.seekFromUser = false;
        this.progressRawValue = -1;
        this.tracking = false;
    }


    /**
     * The queue is fetched on the executor, and QueueLoadTask posts the result to the title and
     * adapter.
     */
    public void loadPlayQueue() {
        getExecutorService().execute(new QueueLoadTask());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the first message, then drops any pending copy of the second before sending it
            // again so only one is queued; handleMessage answers that second value with
            // RingtoneHelper.disablePlayTips().
            case R.id.setRing:
                getHandler().sendEmptyMessage(-1879044095);
                getHandler().removeMessages(-1879044094);
                getHandler().sendEmptyMessage(-1879044094);
                return;
            case R.id.iv_more:
            case R.id.moreLayout:
                // checkNotUnlocked returns false, with a toast, while the current song's unlock
                // flag is set; the same gate guards share, comment, download and collect below.
                if (checkNotUnlocked()) {
                    showMoreDialog();
                    return;
                }
                return;
            case R.id.play_model:
                PlayStats.reportPlayModeChange(getContext());
                // Mode cycling: 0 becomes 1 and then 2, 1 becomes 2, 2 becomes 3, and 3 wraps to
                // 1; the new mode goes to PlayerController.seekWithinDuration and is then
                // announced.
                int mode = PlayerController.getPlayMode();
                if (mode == 0) {
                    mode = 1;
                }
                if (mode == 3) {
                    mode = 1;
                } else {
                    mode++;
                }
                PlayerController.seekWithinDuration(mode);
                updatePlayMode();
                return;
            case R.id.play_up:
                playPrevious();
                return;
            case R.id.play_start:
                togglePlayback(currentSong);
                return;
            case R.id.play_next:
                playNext();
                return;
            case R.id.play_list:
                // The row listener is installed on every open; the list scrolls to the player's
                // current index only when a song is current and the index lies within the
                // adapter's item count.
                this.playListAdapter.setListener(this.playItemListener);
                int index = PlayerController.getCurrentPosition();
                if (!(MyApplication.getInstance().getCurrentPlaySong() == null || this.playListAdapter.getItemCount() <= 0 || index >= this.playListAdapter.getItemCount())) {
                    scrollQueueTo(index);
                }
                PlayStats.reportPlayListOpen(getContext());
                // Anchored below the tapped queue button.
                this.popupWindow.showAsDropDown(v);
                return;
            case R.id.iv_share:
                if (currentSong != null && checkNotUnlocked()) {
                    share();
                }
                return;
            case R.id.iv_comment:
                if (this.currentSong != null && checkNotUnlocked()) {
                    PlayStats.reportCommentClick();
                    ActivityUtils.toMusicCommentActivity(getContext(), this.currentSong);
                    return;
                }
                return;
            case R.id.iv_download:
                if (this.currentSong != null && checkNotUnlocked()) {
                    download();
                    PlayStats.reportDownloadClick(getContext());
                    return;
                }
                return;
            case R.id.iv_collect:
                if (this.currentSong != null && checkNotUnlocked()) {
                    toggleCollect();
                    return;
                }
                return;
            // Row delete buttons carry their adapter position as a tag under this id; a click
            // without that tag does nothing.
            case R.id.delete_img:
                if (v.getTag(R.id.delete_img) != null)
                    deleteQueueItem(((Integer) v.getTag(R.id.delete_img)).intValue());
                return;
            case R.id.delete_All:
                PlayStats.reportClearAll(getContext());
                // The confirmation appears only when the adapter holds songs; with an empty list
                // only the stats event is recorded.
                if (this.playListAdapter.getSongs() != null && this.playListAdapter.getSongs().size() > 0) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                    confirmDialog.setRightText("确定");
                    confirmDialog.setLeftText("取消");
                    confirmDialog.setCancelable(true);
                    confirmDialog.setMessage("确定清空播放列表？");
                    // On confirm: closes the popup, inflates the play-all view the first time and
                    // shows it afterwards, stops playback, empties the queue, stops the tick
                    // chain, sends message 12 and empties the adapter list so the title reads 0.
                    confirmDialog.setRightClickListener(new ConfirmDialog.RightClickListener() {
                        @Override
                        public void rightClick() {
                            if (PlayControlLogicView.this.popupWindow != null && PlayControlLogicView.this.popupWindow.isShowing()) {
                                PlayControlLogicView.this.popupWindow.dismiss();
                            }
                            if (PlayControlLogicView.this.viewStubPlayAll == null || PlayControlLogicView.this.playAllView == null) {
                                PlayControlLogicView.this.inflatePlayAll();
                            } else {
                                PlayControlLogicView.this.showPlayAll();
                            }
                            PlayerController.stop();
                            PlayQueueManager.getInstance().clearAllSongs();
                            PlayControlLogicView.this.progressHandler.removeMessages(MSG_UPDATE_TIME);
                            PlayControlLogicView.this.getHandler().sendEmptyMessage(12);
                            PlayControlLogicView.this.playListAdapter.getSongs().clear();
                            PlayControlLogicView.this.queueTitle.setText(String.format("播放队列 %s", new Object[]{Integer.valueOf(PlayControlLogicView.this.playListAdapter.getSongs().size())}));
                            PlayControlLogicView.this.playListAdapter.notifyDataSetChanged();
                            ToolUtils.showToast(PlayControlLogicView.this.getContext(), "清空成功");
                        }
                    });
                    confirmDialog.show();
                    return;
                }
                return;
            default:
                return;
        }
    }


    /**
     * Passes the MV id that updateMvButton stored on the MV button's tag, or 0 when none is
     * stored.
     */
    public void showMoreDialog() {
        if (this.currentSong != null) {
            PlayStats.reportMoreClick(getContext());
            int mvId = this.mvButton.getTag(R.id.iv_mv) != null ? ((Integer) this.mvButton.getTag(R.id.iv_mv)).intValue() : 0;
            this.menuDialog.setMvId(mvId);
            this.menuDialog.bindSong(this.currentSong);
            this.menuDialog.show();
        }
    }

    /**
     * Modes 0 and 1 share the cycle text and icon; values outside 0 to 3 show no toast and leave
     * the icon unchanged.
     */
    private void updatePlayMode() {
        switch (PlayerController.getPlayMode()) {
            case 0:
            case 1:
                showToast(getContext().getResources().getString(R.string.cycle_play));
                break;
            case 2:
                showToast(getContext().getResources().getString(R.string.single_cycle));
                break;
            case 3:
                showToast(getContext().getResources().getString(R.string.random));
                break;
        }
        updateModeIcon();
    }

    private void updateModeIcon() {
        switch (PlayerController.getPlayMode()) {
            case 0:
            case 1:
                this.playModeButton.setImageResource(R.drawable.player_cycle_icon);
                break;
            case 2:
                this.playModeButton.setImageResource(R.drawable.player_single_cycle_icon);
                break;
            case 3:
                this.playModeButton.setImageResource(R.drawable.player_round_icon);
                break;
        }

        this.playModeButton.setAdjustViewBounds(false);
    }

    /**
     * Draws one sample: bar = getDuration() × 1000 / getPosition() and secondary =
     * getBufferedPosition() × 1000 / getPosition(); the current-time label shows getDuration() /
     * 1000 and the duration label getPosition() / 1000 seconds. Example: 60000, 240000 and
     * buffered 120000 give 250, 500, 01:00 and 04:00; getDuration() is also forwarded through
     * sendPlayTimeMessage.
     */
    private void refreshProgress() {
        if (this.timeStopped) {
            KGLog.d(this.tag, "stoped getTime");
            return;
        }
        long bufferedPosition = PlayerController.getBufferedPosition();
        int currentPosition = PlayerController.getDuration();
        long progressRawValue = PlayerController.getPosition();
        // A zero divisor would make the division fail, so both bars are simply zeroed.
        if (progressRawValue == 0) {
            setProgress(0);
            setSecondaryProgress(0);
        } else {
            // During a drag the thumb and time label are left to the user; the buffered bar and
            // duration still update.
            if (!this.tracking) {
                setProgress((int) ((((long) currentPosition) * 1000) / progressRawValue));
            }
            setSecondaryProgress((int) ((1000 * bufferedPosition) / progressRawValue));
        }
        if (!this.tracking) {
            showCurrentTime(currentPosition / 1000);
        }
        showDuration((int) (progressRawValue / 1000));
        sendPlayTimeMessage(currentPosition);
    }

    public void setCallback(Handler.Callback handlverkeCallback) {
        this.handlverkeCallback = handlverkeCallback;
    }

    /**
     * Calls the callback directly rather than queuing, with what 2 and the time in arg1; -999 is
     * sent whenever the display is reset to zero. Without a callback the message is dropped.
     */
    private void sendPlayTimeMessage(int time) {
        Message message = new Message();
        message.what = 2;
        message.arg1 = time;
        if (this.handlverkeCallback != null) {
            this.handlverkeCallback.handleMessage(message);
        }
    }

    /**
     * Does nothing unless the adapter holds songs and a song is given. State 3 ignores the tap, a
     * playing song pauses and stops ticks, and any other state resumes, first showing buffering if
     * nothing ahead of the thumb is buffered.
     */
    public void togglePlayback(Song song) {
        if (this.playListAdapter.getSongs() != null && this.playListAdapter.getSongs().size() > 0 && song != null) {
            if (PlayerController.getState() == 3) {
                KGLog.d(tag, "正在缓存，不予处理");
            } else if (PlayerController.isPlaying()) {
                PlayerController.pause();
                progressHandler.removeMessages(MSG_UPDATE_TIME);
            } else {
                if (playSeekBar.getSecondaryProgress() <= playSeekBar.getProgress()) {
                    updateBuffering(3);
                }
                PlayerController.resume();
                progressHandler.removeMessages(MSG_UPDATE_TIME);
                progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 20);
            }
        }
    }
    /**
     * Acts only when a song is current and PlayerController.isPaused() is true: stops ticks, sends
     * message 3 to the callback, zeros the display, seeks to 0 and sends -999.
     */
    private void playNext() {
        if (this.currentSong != null && PlayerController.isPaused()) {
            progressHandler.removeMessages(MSG_UPDATE_TIME);
            if (this.handlverkeCallback != null) {
                this.handlverkeCallback.handleMessage(getHandler().obtainMessage(3));
            }
            showCurrentTime(0);
            showDuration(0);
            setProgress(0);
            setSecondaryProgress(0);
            PlayerController.seekTo(0);
            sendPlayTimeMessage(-999);
        }
    }

    /**
     * Same reset sequence as playNext, but it runs only while PlayerController.isPlaying() is
     * true.
     */
    private void playPrevious() {
        if (this.currentSong != null && PlayerController.isPlaying()) {
            progressHandler.removeMessages(MSG_UPDATE_TIME);
            if (this.handlverkeCallback != null) {
                this.handlverkeCallback.handleMessage(getHandler().obtainMessage(3));
            }
            showCurrentTime(0);
            showDuration(0);
            setProgress(0);
            setSecondaryProgress(0);
            PlayerController.seekTo(0);
            sendPlayTimeMessage(-999);
        }
    }

    /**
     * Presets lastBlurKey, so a later CoverLoadTask for a song with this key skips its work.
     */
    public void setCoverKey(String uuid){
        this.lastBlurKey = uuid;
    }
    /**
     * Without a network a toast is shown and no share event is recorded.
     */
    public void share() {
        if (this.currentSong != null) {
            if (!ToolUtils.checkNetwork(getContext())) {
                ToolUtils.showToast(getContext(), getContext().getResources().getString(R.string.err_no_net));
                return;
            }
            PlayStats.reportShareClick(getContext());
            new ShareDialog(getContext(), this.currentSong, -1).show();
        }
    }
    /**
     * Logged-out users get the login prompt. Otherwise the change runs when the click animation
     * ends, reading the button's selected flag at that moment: selected means uncollect, not
     * selected means collect.
     */
    private void toggleCollect() {
        if (!MyApplication.getInstance().isLogin) {
            showLoginDialog();
        } else if (this.currentSong != null) {
            PlayStats.onCollectClick(getContext());
            AnimaUtils.showClickAnimation(this.collectButton, new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    boolean flag = true;
                    if (PlayControlLogicView.this.collectButton.isSelected()) {
                        boolean result = CollectionManager.getInstance().cancelCollectSong(PlayControlLogicView.this.currentSong, PlayControlLogicView.this.getContext());
                        // A failed uncollect leaves the button selected, so it keeps matching the
                        // stored state.
                        PlayControlLogicView.this.collectButton.setSelected(result ? false : flag);
                        ToolUtils.showToast(PlayControlLogicView.this.getContext(), result ? "取消收藏成功" : "取消收藏失败");
                        PlayControlLogicView.this.collectButton.setImageResource(result ? R.drawable.player_collect_icon : R.drawable.player_clicked_icon_h);
                        if (result) {
                            EventBus.getDefault().post(new RecommendSongCollectEvent(PlayControlLogicView.this.currentSong.getId(), 2));
                        }
                    } else {
                        boolean result = CollectionManager.getInstance().collectSong(PlayControlLogicView.this.currentSong, PlayControlLogicView.this.getContext());
                        PlayControlLogicView.this.collectButton.setSelected(result);
                        ToolUtils.showToast(PlayControlLogicView.this.getContext(), result ? "收藏成功" : "收藏失败");
                        PlayControlLogicView.this.collectButton.setImageResource(result ? R.drawable.player_clicked_icon_h : R.drawable.player_collect_icon);
                        if (result) {
                            EventBus.getDefault().post(new RecommendSongCollectEvent(PlayControlLogicView.this.currentSong.getId(), 1));
                        }
                    }
                    // The value names this class so onEventMainThread(StringPair) here ignores its
                    // own post while still acting on pairs from elsewhere.
                    EventBus.getDefault().post(new StringPair(PlayControlLogicView.this.currentSong.getKey(), "PlayControlLogicView"));
                    PlayerController.notifySongChanged(PlayControlLogicView.this.currentSong);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }
            });
        }
    }

    /**
     * Checks login, then current song, network and SD card in that order; one SongDownloader is
     * created on first use and pointed at the current song on later calls.
     */
    public void download() {
        if (!MyApplication.getInstance().isLogin) {
            showLoginDialog();
        } else if (this.currentSong != null) {
            if (!ToolUtils.checkNetwork(getContext())) {
                ToolUtils.showToast(getContext(), getContext().getResources().getString(R.string.err_no_net));
            } else if (!ToolUtils.isExistSdcard()) {
                ToolUtils.showToast(getContext(), getContext().getResources().getString(R.string.down_pic));
            } else if (this.songDownloader == null) {
                this.songDownloader = new SongDownloader(getContext(), this.currentSong);
                this.songDownloader.startDownload();
            } else {
                this.songDownloader.setSong(currentSong);
                this.songDownloader.startDownload();
            }
        }
    }

    /**
     * The dialog is shown only when LoginPanel.redirectToLogin returns false; its right button
     * opens LoginActivity and its left button has an empty handler.
     */
    private void showLoginDialog() {
        if (!LoginPanel.redirectToLogin(getContext())) {
            new ConfirmDialog(getContext()).setLeftText("取消").setRightText("登录").setMessage("该操作要登录才能使用哦!").setLeftClickListener(new ConfirmDialog.LeftClickListener() {
                @Override
                public void leftClick() {
                }
            }).setRightClickListener(new ConfirmDialog.RightClickListener() {
                @Override
                public void rightClick() {
                    Intent intent = new Intent(PlayControlLogicView.this.getContext(), LoginActivity.class);
                    PlayControlLogicView.this.getContext().startActivity(intent);
                }
            }).show();
        }
    }
    /**
     * Songs for which any of the four source checks is true, or whose status is -2, -3 or -4, get
     * a dimmed 0.3-alpha disabled button; the rest get it enabled at full opacity. A null song
     * leaves the button as it was.
     */
    public void updateShareButton() {
        if (this.currentSong != null) {
            if (this.currentSong.isLocal() || this.currentSong.isUGC() || this.currentSong.isPostUGC() || this.currentSong.isKugou() || this.currentSong.getStatus() == -2 || this.currentSong.getStatus() == -3 || this.currentSong.getStatus() == -4) {
                com.nineoldandroids.view.ViewHelper.setAlpha(this.shareButton, 0.3f);
                this.shareButton.setEnabled(false);
                return;
            }
            this.shareButton.setEnabled(true);
            com.nineoldandroids.view.ViewHelper.setAlpha(this.shareButton, 1.0f);
        }
    }
    /**
     * Applies the same rule as updateShareButton to the comment button.
     */
    public void updateCommentButton() {
        if (this.currentSong != null) {
            if (this.currentSong.isLocal() || this.currentSong.isUGC() || this.currentSong.isPostUGC() || this.currentSong.isKugou() || this.currentSong.getStatus() == -3 || this.currentSong.getStatus() == -2 || this.currentSong.getStatus() == -4) {
                com.nineoldandroids.view.ViewHelper.setAlpha(this.commentButton, 0.3f);
                this.commentButton.setEnabled(false);
                return;
            }
            com.nineoldandroids.view.ViewHelper.setAlpha(this.commentButton, 1.0f);
            this.commentButton.setEnabled(true);
        }
    }
    /**
     * Also refreshes share and comment. For an allowed song the icon follows CollectionManager
     * only when logged in; logged-out users and a null song see the plain collect icon.
     */
    public void updateCollectButton() {
        updateShareButton();
        updateCommentButton();
        if (this.currentSong != null) {
            if (this.currentSong.isLocal() || this.currentSong.isUGC() || this.currentSong.isPostUGC() || this.currentSong.isKugou() || this.currentSong.getStatus() == -3 || this.currentSong.getStatus() == -2 || this.currentSong.getStatus() == -4) {
                com.nineoldandroids.view.ViewHelper.setAlpha(this.collectButton, 0.3f);
                this.collectButton.setEnabled(false);
                return;
            }
            this.collectButton.setEnabled(true);
            com.nineoldandroids.view.ViewHelper.setAlpha(this.collectButton, 1.0f);
            if (MyApplication.getInstance().isLogin) {
                boolean isCollected = CollectionManager.getInstance().isSongCollected(this.currentSong, getContext());
                this.collectButton.setSelected(isCollected);
                if (isCollected) {
                    this.collectButton.setImageResource(R.drawable.player_clicked_icon_h);
                } else {
                    this.collectButton.setImageResource(R.drawable.player_collect_icon);
                }
            } else {
                this.collectButton.setImageResource(R.drawable.player_collect_icon);
            }
        } else {
            this.collectButton.setImageResource(R.drawable.player_collect_icon);
        }
    }

    /**
     * FM songs hide the mode and queue buttons with INVISIBLE, which keeps their space in the
     * layout; other songs and null show them.
     */
    public void updatePlayButtons(Song currentSong){
        if (currentSong == null) {
            this.playModeButton.setVisibility(View.VISIBLE);
            this.playListButton.setVisibility(View.VISIBLE);
        } else {
            if (currentSong.isFM()) {
                this.playModeButton.setVisibility(View.INVISIBLE);
                this.playListButton.setVisibility(View.INVISIBLE);
            } else {
                this.playModeButton.setVisibility(View.VISIBLE);
                this.playListButton.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Uses the four source checks only, not the status codes; logged-in users see the
     * finished-download icon when the stored download state is 12.
     */
    public void updateDownloadButton() {
        if (this.currentSong != null) {
            if (this.currentSong.isLocal() || this.currentSong.isUGC() || this.currentSong.isPostUGC() || this.currentSong.isKugou()) {
                com.nineoldandroids.view.ViewHelper.setAlpha(this.downloadButton, 0.3f);
                this.downloadButton.setEnabled(false);
                return;
            }
            this.downloadButton.setEnabled(true);
            com.nineoldandroids.view.ViewHelper.setAlpha(this.downloadButton, 1.0f);
            if (MyApplication.getInstance().isLogin) {
                int state = KGDBDownloadOperation.queryDownloadState(MyApplication.getContext(), this.currentSong.getKey());
                if (state == 12) {
                    this.downloadButton.setImageResource(R.drawable.player_ok_down_icon);
                } else {
                    this.downloadButton.setImageResource(R.drawable.player_down_icon);
                }
            } else {
                this.downloadButton.setImageResource(R.drawable.player_down_icon);
            }
        } else {
            this.downloadButton.setImageResource(R.drawable.player_down_icon);
        }
    }
    /**
     * Text is "999+" above 999, empty at 0 or below, and the number otherwise, so 1500 shows 999+
     * and 42 shows 42; any positive count switches to the counted icon.
     */
    public void setCommentCount(int commentCount) {
        this.commentCountText.setText(String.format("%s", new Object[]{commentCount > 999 ? "999+" : commentCount <= 0 ? "" : Integer.valueOf(commentCount)}));
        if (commentCount <= 0) {
            this.commentButton.setImageResource(R.drawable.player_reviewicon);
        } else {
            this.commentButton.setImageResource(R.drawable.player_reviewicon_num);
        }
    }

    private void scrollQueueTo(int index) {
        this.playListView.scrollToPosition(index);
    }

    /**
     * Only state 5 ends with the pause icon; every other value, including 3, whose first
     * assignment is followed by the final else, shows the start icon.
     */
    private void updatePlayIcon(int state) {
        if (state == 3) {
            this.playIcon.setImageResource(R.drawable.player_start_icon);
        }
        if (state == 5) {
            this.playIcon.setImageResource(R.drawable.player_pause_icon);
        } else if (state == 6) {
            this.playIcon.setImageResource(R.drawable.player_start_icon);
        } else {
            this.playIcon.setImageResource(R.drawable.player_start_icon);
        }
    }

    /**
     * removeCallbacksAndMessages(null) also drops the delayed buffering check posted by
     * onSongChanged, so no queued work touches the views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.progressHandler.removeMessages(MSG_UPDATE_TIME);
        this.progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The menu binds the song if visible and only stores it otherwise. The queue row is found with
     * Song.equals and replaced in place, redrawing that row alone; a song not in the list changes
     * nothing there.
     */
    public void updateSongInQueue(Song data) {
        if (this.menuDialog.isShowing())
            this.menuDialog.bindSong(data);
        else
            this.menuDialog.setSong(data);
        if (!(data == null || this.playListAdapter == null || this.playListAdapter.getSongs() == null || this.playListAdapter.getSongs().size() <= 0)) {
            int index = this.playListAdapter.getSongs().indexOf(data);
            if (index >= 0) {
                this.playListAdapter.getSongs().set(index, data);
                this.playListAdapter.notifyItemChanged(index);
            }
        }
    }
    /**
     * Any pending resume from an earlier deletion is cancelled first, even when the debounce then
     * rejects this click. The list and queue change only when PlayerController.appendAndPlay(song)
     * returns true, and message 11 is debounced to one second after the last deletion.
     */
    private void deleteQueueItem(int position) {
        getHandler().removeMessages(7);
        if (this.isClickTooFast()) {
            KGLog.e(this.tag, "时间太短，过滤。。");
            return;
        }
        Song song = (Song) this.playListAdapter.getSongs().get(position);
        boolean deleteNext = false;
        if (song != null && song.equals(PlayerController.getCurrentSong())) {
            // Blocks refreshProgress until the next prepare or start, so a late tick cannot redraw
            // the removed song's times; deleteNext records whether it was playing or paused.
            this.timeStopped = true;
            this.progressHandler.removeMessages(MSG_UPDATE_TIME);
            deleteNext =  PlayerController.isPlaying() || PlayerController.isPlayStatePaused();
            showCurrentTime(0);
            showDuration(0);
            setProgress(0);
            setSecondaryProgress(0);
        }
        if (PlayerController.appendAndPlay(song)) {
            PlayQueueManager.getInstance().removeSong(song.getKey());
            getHandler().removeMessages(11);
            getHandler().sendEmptyMessageDelayed(11, 1000);
            this.playListAdapter.getSongs().remove(song);
            this.queueTitle.setText(String.format("播放队列 %s", new Object[]{Integer.valueOf(this.playListAdapter.getSongs().size())}));
            this.playListAdapter.notifyDataSetChanged();
            ToolUtils.showToast(getContext(), "删除成功");
            // 如果是删除的正在播放的歌曲，且队列不为空.
            if (deleteNext && PlayerController.getQueueSize() > 0) {
                // With the default 500 ms interval this delay is 750 ms.
                getHandler().sendEmptyMessageDelayed(7, (long) ((((double) this.clickIntervalMs) * 1.5d)));
            }

        }
    }

    /**
     * Skips when mvKey already equals songKey. A positive id is stored on the button's tag and in
     * mvKey, and the button shows only if mvEnabled; zero or less clears the tag and hides it
     * without touching mvKey, so that song is processed again on the next call.
     */
    public void updateMvButton(String songKey, int mvId) {
        KGLog.d("PlayControlLogicView", "mvId:" + mvId);
        if (this.mvButton != null && (TextUtils.isEmpty(this.mvKey) || !this.mvKey.equals(songKey))) {
            if (mvId > 0) {
                this.mvKey = songKey;
                this.mvButton.setTag(R.id.iv_mv, Integer.valueOf(mvId));
                if (this.mvEnabled)
                    this.mvButton.setVisibility(View.VISIBLE);
                else
                    this.mvButton.setVisibility(View.GONE);
            } else {
                this.mvButton.setTag(R.id.iv_mv, null);
                this.mvButton.setVisibility(View.GONE);
            }
        }
    }

    public void updateMoreDialogMv(String key, int mvId){
        this.menuDialog.updateAlbumItem(key, mvId);
    }

    /**
     * Tick message: each handled tick refreshes the display and schedules the next one 100 ms
     * later, and every starter removes pending ticks first so only one chain runs.
     */
    private static final int MSG_UPDATE_TIME = 8;
    private Handler progressHandler;
    /**
     * True until the first prepare and set back on error, end and stop; a prepare made while it is
     * true skips the -999 play-time message.
     */
    private boolean firstPrepare = true;
    /**
     * Time of the last click isClickTooFast accepted, or 0 before any.
     */
    private long lastClickTime = 0L;
    /**
     * Copy of SettingHelper.isShowMvTips(), refreshed in onSongChanged and onStop; it decides
     * whether updateMvButton may show the MV button.
     */
    private boolean mvEnabled = true;

    /**
     * Handles progressHandler's messages here and then passes every message on to the base class
     * as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case -1879044094:
                RingtoneHelper.disablePlayTips();
                break;
            case 4:
                int currentQueueTime = msg.arg1;
                int musicQueueLength = msg.arg2;
                // Both values must be positive; arg1 30000 and arg2 120000 give bar 250 and 00:30.
                if (currentQueueTime > 0 && musicQueueLength > 0) {
                    setProgress((currentQueueTime * 1000) / musicQueueLength);
                    showCurrentTime(currentQueueTime / 1000);
                }
                break;
            case 7:
                // Sent by deleteQueueItem after the playing song was deleted and more songs
                // remain.
                PlayerController.resume();
                KGLog.d(this.tag, "handle play");
                break;
            case MSG_UPDATE_TIME:
                refreshProgress();
                progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 100);
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void OnPlayStateInit() {
        super.OnPlayStateInit();
        updateCollectButton();
        updateDownloadButton();
        updatePlayIcon(PlayerController.getState());
    }

    /**
     * Re-enables refreshProgress, zeros the display, refreshes the buttons and shows buffering
     * until OnPlayStateStart hides it; an open menu has its MV id reset to 0.
     */
    @Override
    public void OnPlayStatePrepared() {
        super.OnPlayStatePrepared();
        this.timeStopped = false;
        if (this.firstPrepare) {
            this.firstPrepare = false;
        } else {
            sendPlayTimeMessage(-999);
        }
        showCurrentTime(0);
        showDuration(0);
        setProgress(0);
        setSecondaryProgress(0);
        updateCollectButton();
        updateDownloadButton();
        updatePlayIcon(3);
        updateBuffering(3);
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.setMvId(0);
        }
    }

    /**
     * Lifts the freeze, restarts the single tick chain after 20 ms, shows the pause icon and hides
     * buffering.
     */
    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
        this.timeStopped = false;
        progressHandler.removeMessages(MSG_UPDATE_TIME);
        progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 20);
        updatePlayIcon(5);
        updateBuffering(5);
    }

    @Override
    public void OnPlayStateOnBuff() {
        super.OnPlayStateOnBuff();
        updatePlayIcon(3);
        updateBuffering(3);
    }

    /**
     * Error, end and stop each re-arm firstPrepare, show the start icon, hide buffering and stop
     * the tick chain.
     */
    @Override
    public void OnPlayStateError() {
        super.OnPlayStateError();
        this.firstPrepare = true;
        updatePlayIcon(7);
        updateBuffering(7);
        if (this.progressHandler != null) {
            this.progressHandler.removeMessages(MSG_UPDATE_TIME);
        }
    }

    @Override
    public void OnPlayStateEnd() {
        super.OnPlayStateEnd();
        this.firstPrepare = true;
        updatePlayIcon(9);
        updateBuffering(9);
        if (this.progressHandler != null) {
            this.progressHandler.removeMessages(MSG_UPDATE_TIME);
        }
    }

    /**
     * Pause does not stop the tick chain here; the pause paths in this class remove it themselves.
     */
    @Override
    public void OnPlayStatePaused() {
        super.OnPlayStatePaused();
        updatePlayIcon(6);
        updateBuffering(6);
    }

    @Override
    public void OnPlayStateStoped() {
        super.OnPlayStateStoped();
        this.firstPrepare = true;
        updatePlayIcon(8);
        updateBuffering(8);
        if (this.progressHandler != null) {
            this.progressHandler.removeMessages(MSG_UPDATE_TIME);
        }
    }

    /**
     * Any queue change reported by the player reloads the popup list.
     */
    @Override
    public void OnPlayQueueNotify() {
        super.OnPlayQueueNotify();
        loadPlayQueue();
    }

    /**
     * Re-enables cover loading, refreshes the mode icon and the MV preference, and hides a visible
     * MV button if that preference is now off.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.coverLoadEnabled = true;
        if (this.playModeButton != null) {
            updateModeIcon();
        }
        this.mvEnabled = SettingHelper.isShowMvTips();
        if (this.mvButton != null && !mvEnabled && this.mvButton.getVisibility() == View.VISIBLE) {
            this.mvButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.coverLoadEnabled = false;
    }

    /**
     * Both hide and show do nothing until inflatePlayAll has run.
     */
    public void hidePlayAll() {
        if (this.viewStubPlayAll != null && this.playAllView != null) {
            this.playAllView.setVisibility(View.GONE);
        }
    }
    public void showPlayAll() {
        PlayStats.reportPlayAllShown();
        if (this.viewStubPlayAll != null && this.playAllView != null) {
            this.playAllView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Inflates the ViewStub at most once, since a ViewStub leaves its parent once inflated; its
     * play button calls getGuessULike() on the host when the context is a PlayerActivity.
     */
    public void inflatePlayAll(){
        PlayStats.reportPlayAllShown();
        if (viewStubPlayAll == null) {
            this.viewStubPlayAll = (ViewStub) getRootView().findViewById(R.id.playAll);
            this.playAllView = this.viewStubPlayAll.inflate();
            this.playAllView.findViewById(R.id.bt_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PlayControlLogicView.this.getContext() instanceof PlayerActivity) {
                        PlayStats.reportPlayAllClick();
                        ((PlayerActivity) PlayControlLogicView.this.getContext()).getGuessULike();
                    }
                }
            });
        }
    }

    /**
     * Delivered on the main thread by EventBus; replaces currentSong with the event's song without
     * refreshing the buttons and queues a cover task if enabled.
     */
    public void onEventMainThread(LyricEvent event) {
        currentSong = event.song;
        if (coverLoadEnabled) {
            getExecutorService().execute(new CoverLoadTask(currentSong));
        }
    }
    /**
     * Refreshes the collect button for pairs with a non-empty key, except the ones this class
     * posts itself from toggleCollect.
     */
    public void onEventMainThread(StringPair stringPair) {
        if (!(TextUtils.isEmpty(stringPair.key) || (!TextUtils.isEmpty(stringPair.value) && stringPair.value.equals("PlayControlLogicView")))) {
            updateCollectButton();
        }
    }
    // Returns true when called again within clickIntervalMs of the last accepted click.
    private boolean isClickTooFast() {
        // The first call only records the time and is accepted. Rejected calls do not move
        // lastClickTime, so with a 500 ms window clicks at 0, 300 and 600 ms are accepted,
        // rejected and accepted; the row listener and deleteQueueItem share this time, so a delete
        // right after a row click is dropped too.
        if (this.lastClickTime == 0) {
            this.lastClickTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - this.lastClickTime < ((long) this.clickIntervalMs)) {
            return true;
        } else {
            this.lastClickTime = System.currentTimeMillis();
        }
        return false;
    }
    /**
     * Fetches the player's queue on the executor, then posts the title count and the adapter's new
     * list to the UI handler.
     */
    private class QueueLoadTask implements Runnable {
        @Override
        public void run() {
            ArrayList<Song> queue = PlayerController.getPlayQueue();
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PlayControlLogicView.this.queueTitle.setText(String.format("播放队列 %s", new Object[]{Integer.valueOf(queue.size())}));
                    PlayControlLogicView.this.playListAdapter.setSongs(queue);
                    PlayControlLogicView.this.playListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Only ever makes the ring view visible, never hides it; it needs a non-null song without the
     * unlock flag, none of the source checks true, and RingtoneHelper.isPlayEnabled().
     */
    public void showRingButton(Song song) {
        if (song != null && !song.isPostUGC() && !song.unlock && !song.isKugou() && !song.isLocal() && !song.isUGC() && RingtoneHelper.isPlayEnabled()) {
            this.setRingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the ring view as the pager leaves page 0: alpha = 1 − (position + offset), so page 0
     * at offset 0.25 gives 0.75, and page 1 or beyond gives 0.
     */
    public void updateRingAlpha(int pagePosition, float offset, int positionOffsetPixels) {
        if (this.setRingView.getVisibility() == View.VISIBLE) {
            if (pagePosition + offset < 1.0f) {
                com.nineoldandroids.view.ViewHelper.setAlpha(this.setRingView, 1.0f - (((float) pagePosition) + offset));
            } else {
                com.nineoldandroids.view.ViewHelper.setAlpha(this.setRingView, 0.0f);
            }
        }
    }

    /**
     * Enabled only on page 0; a ring view that is not visible is left untouched.
     */
    public void updateRingEnabled(int currentItem) {
        if (this.setRingView.getVisibility() == View.VISIBLE) {
            if (currentItem == 0) {
                this.setRingView.setEnabled(true);
            } else {
                this.setRingView.setEnabled(false);
            }
        }
    }

    /**
     * Sets the unlock flag on every queue row whose key matches the event's song id, then redraws
     * the whole list; an empty or missing list is skipped.
     */
    @Override
    public void OnUnlockSong(SongToggle unlockInfo){
        super.OnUnlockSong(unlockInfo);
        if (this.playListAdapter != null && this.playListAdapter.getSongs() != null && this.playListAdapter.getSongs().size() > 0) {
            for (Song song : this.playListAdapter.getSongs()) {
                if (song!=null && song.getKey().equals(unlockInfo.songId)) {
                    song.unlock = unlockInfo.enabled;
                }
            }
            this.playListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false with a toast naming the trial length while the current song's unlock flag is
     * set, and true otherwise, including when no song is current.
     */
    private boolean checkNotUnlocked() {
        if (this.currentSong != null && this.currentSong.unlock) {
            showToast(String.format("试听%ss后自动解锁", new Object[]{Long.valueOf(ConfigManager.tryduration / 1000)}));
            return false;
        }
        return true;
    }
}
