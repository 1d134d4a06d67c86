/*
 * Shows a shared song card (cover, title, singer, play button, 60-second timer ring) and mirrors
 * playback state broadcast by the RecordPlayManager singleton. A tap on the play area registers
 * this view with the manager and toggles playback, choosing start, pause or resume from the weakly
 * held player. Each manager callback compares the reported url with the bound entity's path, then
 * either updates this card or resets it to idle. For a song with no alias while timing is shown, a
 * self-reposting runnable counts up to 60 seconds, then marks the song played in PlayStateStore
 * and swaps the unlock row for the play row. setPlayStateEntity binds a song, picks the visible
 * row and re-attaches to a player already handling that song; play taps do nothing until an entity
 * is set.
 */
package com.dalvotix.client.community.widget;

import android.content.Context;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.SendSongEntity;
import com.dalvotix.client.community.player.RecordPlayManager;
import com.dalvotix.client.community.widget.render.WaveLineRenderer;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class SongPlayStateView extends LinearLayout implements RecordPlayManager.RecordPlayListener {

    /**
     * These constants pick which content row setState shows; any other int leaves every visibility
     * unchanged.
     */
    private static final int STATE_PLAY = 1;
    private static final int STATE_UNLOCK = 2;
    private static final int STATE_ALIAS = 3;
    private static final int STATE_DISPLAY_TITLE = 4;

    /**
     * Marks int parameters that should hold one of the STATE_ constants; with source retention it
     * has no runtime presence.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SongPlayState {
    }


    /**
     * Holds the player for this view's song while it is started or paused; a null or cleared
     * reference makes togglePlayback start from the path instead of resuming.
     */
    protected WeakReference<SingMediaPlayer> playerRef;
    /**
     * Set by onError for this song and cleared by onStarted; while true, onCompletion skips its
     * reset.
     */
    protected boolean hasError = false;

    /**
     * When false, showLoading and hideLoading return at once, so the spinner and play icon keep
     * their current visibility.
     */
    public boolean enabled = true;
    private boolean autoPlayAnimations = false;
    private VisualizerView visualizer;
    private RelativeLayout sourceLayout;
    private FrescoDraweeView coverView;
    private View frontImage;
    private TextView songNameView;
    private TextView singerView;
    private RelativeLayout playLayout;
    private ProgressBar loadingView;
    private ImageView playIcon;
    private ViewGroup aliasLayout, songLayout, unlockLayout, editTitleLayout;
    private TextView aliasNameView, giftView;
    private View playTimeLayout;
    private ImageView editTitleIcon;
    private TextView playTimeView, diyTitleView;
    private CirclePercentView circlePercentView;
    private SendSongEntity songEntity;
    private GifPlayListener gifListener;
    private ClickCallback clickCallback;

    public SongPlayStateView(Context context) {
        super(context);

        initViews();
    }

    public SongPlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public SongPlayStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public SongPlayStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Field initializers run after super() but before the constructor body, so this is already
     * true when initViews runs; changing it later only affects the next setPlayStateEntity and
     * timer start, not the row already shown.
     */
    private boolean showTimeLayout = true;

    /**
     * 初始化控件
     */
    private void initViews() {
        // Must come first: every lookup below finds children of this inflated layout, so an
        // overriding inflateLayout must supply the same ids.
        inflateLayout();
        visualizer = (VisualizerView) findViewById(R.id.visualizerView);
        sourceLayout = (RelativeLayout) findViewById(R.id.layourt_sorce);
        coverView = (FrescoDraweeView) findViewById(R.id.cover);
        frontImage = findViewById(R.id.image_front);
        songNameView = (TextView) findViewById(R.id.song_name);
        singerView = (TextView) findViewById(R.id.tv_singer);
        playLayout = (RelativeLayout) findViewById(R.id.playLayout);
        loadingView = (ProgressBar) findViewById(R.id.loading_song);
        playIcon = (ImageView) findViewById(R.id.play);
        aliasNameView = (TextView) findViewById(R.id.aliasName);
        giftView = (TextView) findViewById(R.id.giftv);
        playTimeLayout = findViewById(R.id.play_time_layout);
        playTimeView = (TextView) findViewById(R.id.play_time);
        circlePercentView = (CirclePercentView) findViewById(R.id.circlePercentView);
        aliasLayout = (ViewGroup) findViewById(R.id.aliasLayout);
        songLayout = (ViewGroup) findViewById(R.id.songLayout);
        unlockLayout = (ViewGroup) findViewById(R.id.unlockLayout);
        editTitleLayout = (ViewGroup) findViewById(R.id.editSongTitleLayout);
        diyTitleView = (TextView) findViewById(R.id.diy_title);
        editTitleIcon = (ImageView) findViewById(R.id.edit_title);
        // Needs visualizer assigned above, and bindListeners needs all views found.
        setupVisualizer();
        bindListeners();
    }

    /**
     * The cover and gif badge share clickListener, which forwards to gifListener; the edit icon
     * forwards to clickCallback; a null listener or callback makes the tap do nothing.
     */
    protected void bindListeners() {
        coverView.setOnClickListener(clickListener);
        giftView.setOnClickListener(clickListener);
        editTitleIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onEditTitleClick();
                }
            }
        });
        findViewById(R.id.playLayout).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The view is registered with the manager before togglePlayback, so it is already
                // listed when the play, pause or resume request is issued.
                RecordPlayManager.getInstance().releaseOthers(SongPlayStateView.this);
                RecordPlayManager.getInstance().addListener(SongPlayStateView.this, SongPlayStateView.this);
                togglePlayback();
            }
        });
        songLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (null == songEntity) {
                    return;
                }
                if (songEntity.songType == 5) {
                    String url = songEntity.shareMusicUrl;
                    if (!TextUtils.isEmpty(url)) {
                    }
                }
            }
        });
        // The alias row delegates to the song row's click handler, so both rows react the same
        // way.
        aliasLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                songLayout.performClick();
            }
        });
    }

    /**
     * Created as a field initializer, so it is non-null by the time initViews calls bindListeners.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (gifListener != null) {
                gifListener.onPlayGifClick(v);
            }
        }
    };

    public void setOnPlayGifListener(GifPlayListener listener) {
        this.gifListener = listener;
    }


    public void setShowTimeLayout(boolean showTimeLayout) {
        this.showTimeLayout = showTimeLayout;
    }

    /**
     * 开始播放/暂停播放/重新播放
     */
    protected void togglePlayback() {
        // Three cases: no live player starts playback from the entity path; a playing player is
        // paused and shows the play icon; a stopped-but-held player is resumed and shows the pause
        // icon. A player reclaimed from the weak reference counts as none, so playback restarts
        // from the path.
        if (null != songEntity) {
            if (null == playerRef || null == playerRef.get()) {
                startPlayback();
            } else if (playerRef.get().isPlaying()) {
                pausePlayback();
                playIcon.setImageResource(R.drawable.dynamic_song_playicon_h);
            } else {
                resumePlayback();
                playIcon.setImageResource(R.drawable.dynamic_song_pauseicon_h);
            }
        }
    }

    /**
     * 开始播放
     */
    protected void startPlayback() {
        // Relies on songEntity being non-null; togglePlayback checks this before calling.
        RecordPlayManager.getInstance().play(songEntity.getPath());
    }

    /**
     * 恢复播放
     */
    protected void resumePlayback() {
        RecordPlayManager.getInstance().resume();
    }

    /**
     * 暂停播放
     */
    protected void pausePlayback() {
        RecordPlayManager.getInstance().pause();
    }

    protected void inflateLayout() {
        inflate(getContext(), R.layout.community_post_single_music, this);
    }

    /**
     * 设置可视化动画
     */
    private void setupVisualizer() {
        Paint linePaint = new Paint();
        // The line is stroked 2dp wide, and the renderer is given 1dp as its own size parameter.
        linePaint.setStrokeWidth(ToolUtils.dip2px(getContext(), 2.0f));
        linePaint.setAntiAlias(true);
        linePaint.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        WaveLineRenderer line = new WaveLineRenderer(ToolUtils.dip2px(getContext(), 1.0f), linePaint, false);
        visualizer.addRenderer(line);
    }

    @Override
    public void onSourceChanged(String currentUrl) {
        // If the manager switched to another url, this card goes back to idle: timer text "60s",
        // ring 0, timer hidden, updater cancelled, play icon, player reference dropped. If the url
        // is this song, the spinner and pause icon show while the source loads.
        if (null != songEntity) {
            if (!TextUtils.equals(currentUrl, songEntity.getPath())) {
                hideLoading();
                playTimeView.setText("60s");
                circlePercentView.setPercentage(0.0f);
                playTimeLayout.setVisibility(View.GONE);
                stopProgressUpdates();
                playIcon.setImageResource(R.drawable.dynamic_song_playicon_h);
                if (null != playerRef) {
                    playerRef.clear();
                }
            } else {
                showLoading();
                playIcon.setImageResource(R.drawable.dynamic_song_pauseicon_h);
            }
        }
    }

    @Override
    public void onPaused() {
        stopVisualizer();
        playIcon.setImageResource(R.drawable.dynamic_song_playicon_h);
        hideLoading();
        stopProgressUpdates();
    }

    @Override
    public void onStopped() {
        resetPlayState();
    }

    @Override
    public boolean onInfo(SingMediaPlayer mp, String url, int what, int extra) {
        // Only buffering start and end for this song toggle the spinner; false is returned for
        // every event.
        if (isCurrentSong(mp, url)) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    showLoading();
                    break;

                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    hideLoading();
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onError(SingMediaPlayer mp, String url, int what, int extra) {
        if (isCurrentSong(mp, url)) {
            stopVisualizer();
            // The message is chosen by the network check: no connection shows the no-network
            // string, otherwise a generic slow-network toast.
            if (!ToolUtils.checkNetwork(getContext())) {
                ToolUtils.showToast(getContext(), getResources().getString(R.string.err_no_net));
            } else {
                ToastUtils.show(getContext(), "网络不给力~");
            }
            // Suppresses the completion reset for this song until the next onStarted.
            hasError = true;
            playIcon.setImageResource(R.drawable.dynamic_song_playicon_h);
            hideLoading();
        }
        return false;
    }

    @Override
    public void onStarted(SingMediaPlayer mp, final String url) {
        // The visualizer is bound to every started player, even one playing another song.
        visualizer.bindPlayer(mp);
        // For this song: keep a weak reference, clear the error flag, start the timer (alias-less
        // unplayed songs only), show the pause icon, and show the spinner only if the manager
        // still reports buffering. For another song the card is reset as in onSourceChanged,
        // except the play icon is left as is.
        if (isCurrentSong(mp, url)) {
            playerRef = new WeakReference<>(mp);
            hasError = false;
            startProgressUpdates();
            playIcon.setImageResource(R.drawable.dynamic_song_pauseicon_h);
            if (RecordPlayManager.getInstance().isBuffering()) {
                showLoading();
            } else {
                hideLoading();
            }
        } else {
            playTimeView.setText("60s");
            circlePercentView.setPercentage(0.0f);
            playTimeLayout.setVisibility(View.GONE);
            stopProgressUpdates();
            hideLoading();
            if (null != playerRef) {
                playerRef.clear();
            }
        }
    }

    @Override
    public void onCompletion(SingMediaPlayer mp, String url) {
        // After an error, completion is ignored; otherwise the card resets and, for an alias-less
        // song, the play row replaces the unlock row.
        if (!hasError && isCurrentSong(mp, url)) {
            resetPlayState();
            if (needsAlias()) {
                setState(STATE_PLAY);
            }
        }
    }

    //是否是当前选择的歌曲
    protected boolean isCurrentSong(SingMediaPlayer player, String url) {
        // Needs a non-null player and entity and equal urls; TextUtils.equals treats two nulls as
        // equal, so a null url matches an entity whose path is null.
        return player != null && null != songEntity && TextUtils.equals(url, songEntity.getPath());
    }

    /**
     * 停止动画
     */
    private void stopVisualizer() {
        visualizer.reset();
    }

    /**
     * 重置播放状态
     */
    private void resetPlayState() {
        // Shared teardown used by onStopped, onCompletion and entity replacement.
        if (null != playerRef) {
            playerRef.clear();
        }
        stopVisualizer();
        hideLoading();
        stopProgressUpdates();
        playTimeView.setText("60s");
        circlePercentView.setPercentage(0.0f);
        playTimeLayout.setVisibility(View.GONE);
        playIcon.setImageResource(R.drawable.dynamic_song_playicon_h);
    }

    public void setPlayStateEntity(SendSongEntity entity) {
        // Resets only when replacing an entity with a different path, so rebinding the same song
        // keeps its live progress. entity must be non-null, since its path, cover and names are
        // read directly.
        if (null != songEntity && !TextUtils.equals(songEntity.getPath(), entity.getPath())) {
            resetPlayState();
        }
        this.songEntity = entity;
        setCover(entity);
        setName(entity.name);
        setUserName(entity.singer);
        // An empty alias leaves the alias view's current text untouched.
        if (!TextUtils.isEmpty(songEntity.alias)) {
            aliasNameView.setText(songEntity.alias);
        }
        // Row choice: timing shown and no alias gives PLAY if already played, else UNLOCK; timing
        // hidden gives PLAY; timing shown with an alias gives ALIAS. Example: showTimeLayout true,
        // alias empty, key not yet played gives UNLOCK.
        if (needsAlias()) {
            if (isSongCached()) {
                setState(STATE_PLAY);
            } else {
                setState(STATE_UNLOCK);
            }
        } else {
            if (!showTimeLayout) {
                setState(STATE_PLAY);
            } else {
                setState(STATE_ALIAS);
            }
        }
        // If the manager's current url is this song, a playing player is replayed through
        // onStarted to restore the reference and timer, while a paused one goes through
        // bindPlayer, which shows the position without starting updates. isCurrentSong has already
        // checked the player is non-null.
        if (isCurrentSong(RecordPlayManager.getInstance().getMediaPlayer(), RecordPlayManager.getInstance().getCurrentUrl())) {
            if (RecordPlayManager.getInstance().getMediaPlayer().isPlaying()) {
                onStarted(RecordPlayManager.getInstance().getMediaPlayer(), RecordPlayManager.getInstance().getCurrentUrl());
            } else {
                if (RecordPlayManager.getInstance().isPaused()){
                    bindPlayer(RecordPlayManager.getInstance().getMediaPlayer());
                }
            }
        }
    }

    /**
     * 设置实体
     */
    public void setEntity(SendSongEntity entity) {
        // Only stores the entity: no reset, no row selection and no text or cover update.
        this.songEntity = entity;
    }


    /**
     * 开始播放进度更新
     */
    private void startProgressUpdates() {
        // Only alias-less songs not yet played get the countdown; played or aliased songs play
        // with the timer hidden.
        if (needsAlias() && !isSongCached()) {
            post(progressUpdater);
            playTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 结束播放进度更新
     */
    private void stopProgressUpdates() {
        // Cancels both immediate and delayed posts of the runnable.
        removeCallbacks(progressUpdater);
    }


    /**
     * Each run may repost itself from updateProgress, forming a loop that ends on
     * stopProgressUpdates, a missing player, or the 60-second cut.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * 更新播放进度
     */
    private void updateProgress() {
        // With no live player the loop ends here without reposting.
        if (null != playerRef && null != playerRef.get()) {
            long duration = playerRef.get().getDuration();
            long time = playerRef.get().getCurrentPosition();
            // Continues while under 60000 ms and either duration is unknown or not reached. The
            // ring uses a fixed 60-second scale, not the song length: 15000 ms gives
            // 15000*100/60000 = 25; unknown duration gives 0. It reposts at once while playing and
            // every 100 ms when paused or duration is unknown.
            if (time < 60 * 1000 && (duration <= 0 || time < duration)) {
                playTimeView.setText(formatSeconds(time));
                circlePercentView.setPercentage(duration > 0 ? (time * 100 / (60 * 1000)) : 0);
                if (duration > 0) {
                    if (playerRef.get().isPlaying()) {
                        post(progressUpdater);
                    } else {
                        postDelayed(progressUpdater, 100);
                    }
                } else {
                    postDelayed(progressUpdater, 100);
                }
            } else {
                // At 60 seconds or at the end, the song key is marked played, the play row is
                // shown and the timer display resets; the player itself is not paused here.
                if (null != songEntity) {
                    PlayStateStore.getInstance().markPlayed(songEntity.getKey());
                }
                setState(STATE_PLAY);
                playTimeView.setText("60s");
                circlePercentView.setPercentage(0.0f);
                playTimeLayout.setVisibility(View.GONE);
            }
        }
    }

    private String formatSeconds(long ms) {
        // Truncates to whole seconds, e.g. 12999 ms gives "12s".
        return String.format("%ss", (int) (ms / 1000));
    }

    /**
     * Stores the reference and shows the current position once; the updater is posted only when
     * duration is known and the player is playing, so a paused player shows a still ring.
     */
    protected void bindPlayer(SingMediaPlayer player) {
        if (null != player) {
            playerRef = new WeakReference<>(player);
            long duration = player.getDuration();
            long time = player.getCurrentPosition();
            playTimeView.setText(formatSeconds(time));
            circlePercentView.setPercentage(duration > 0 ? (time * 100 / (60 * 1000)) : 0);
            if (duration > 0) {
                if (player.isPlaying() && playerRef.get().isPlaying()) {
                    post(progressUpdater);
                }
            }
        }
    }


    /**
     * 显示Loading
     */
    public void showLoading() {
        // With enabled false the spinner and icon are never switched.
        if (!enabled) {
            return;
        }
        this.loadingView.setVisibility(View.VISIBLE);
        this.playIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 隐藏Loading
     */
    public void hideLoading() {
        if (!enabled) {
            return;
        }
        this.loadingView.setVisibility(View.GONE);
        this.playIcon.setVisibility(View.VISIBLE);
    }

    private void setUserName(String name) {
        this.singerView.setText(name);
    }

    private void setName(String title) {
        this.songNameView.setText(title);
    }


    public void setCover(SendSongEntity songEntity) {
        // A non-empty local fileCover is loaded as a file uri; otherwise the photo url is used.
        if (!TextUtils.isEmpty(songEntity.fileCover)) {
            coverView.setImageFileUri(songEntity.fileCover);
        } else {
            this.coverView.setImageURI(songEntity.photo);
        }
    }

    public void setImageURI(String pic) {
        this.coverView.setImageURI(pic);
    }

    public void setImageGif(String pic) {
        this.coverView.setImageURI(pic);
    }

    /**
     * Set the fresco gif autoPlayAnimations
     *
     * @param autoPlayAnimations Will the gif animation be started automatically
     */
    public void setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlayAnimations = autoPlayAnimations;
        coverView.setAutoPlayAnimations(this.autoPlayAnimations);
    }

    /**
     * Whether the dynamic is a dynamic graph
     *
     * @param isGif Whether the dynamic is a dynamic graph
     */
    public void setGif(boolean isGif) {
        if (isGif) {
            this.giftView.setVisibility(VISIBLE);
        } else {
            this.giftView.setVisibility(GONE);
        }
    }

    public interface GifPlayListener {
        void onPlayGifClick(View v);
    }

    /**
     * 歌曲播放过
     */
    private boolean isSongCached() {
        // True only when an entity is bound and PlayStateStore has its key marked, which
        // updateProgress does at the 60-second cut.
        boolean played = false;
        if (null != songEntity) {
            played = PlayStateStore.getInstance().isPlayed(songEntity.getKey());
        }
        return played;
    }

    /**
     * 是否显示计时且歌曲无别名
     */
    private boolean needsAlias() {
        // The alias-less case: true only when timing is shown, an entity is bound and its alias is
        // empty; it drives the unlock row and the countdown.
        return showTimeLayout && null != songEntity && TextUtils.isEmpty(songEntity.alias);
    }


    /**
     * 显示diy歌曲的标题
     */
    public void showDiyTitle() {
        diyTitleView.setText("来自定义歌曲标题吧~");
    }


    /**
     * 默认封面
     */
    public void showDefaultCover() {
        this.coverView.setImageResource(R.drawable.cover_default_pic);
    }

    /**
     * Each case shows one of the four content rows and hides the other three; the play area is
     * hidden only for the title-edit row. STATE_ALIAS reads songEntity.alias without a null check,
     * so an entity must be bound first.
     */
    public void setState(@SongPlayState int state) {
        switch (state) {
            case STATE_PLAY:
                songLayout.setVisibility(VISIBLE);
                aliasLayout.setVisibility(GONE);
                unlockLayout.setVisibility(GONE);
                editTitleLayout.setVisibility(GONE);
                playLayout.setVisibility(VISIBLE);
                break;
            case STATE_UNLOCK:
                unlockLayout.setVisibility(VISIBLE);
                aliasLayout.setVisibility(GONE);
                songLayout.setVisibility(GONE);
                editTitleLayout.setVisibility(GONE);
                playLayout.setVisibility(VISIBLE);
                break;
            case STATE_ALIAS:
                aliasLayout.setVisibility(VISIBLE);
                unlockLayout.setVisibility(GONE);
                songLayout.setVisibility(GONE);
                editTitleLayout.setVisibility(GONE);
                playLayout.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(songEntity.alias)) {
                    aliasNameView.setText(songEntity.alias);
                }
                break;
            case STATE_DISPLAY_TITLE:
                editTitleLayout.setVisibility(VISIBLE);
                aliasLayout.setVisibility(GONE);
                unlockLayout.setVisibility(GONE);
                songLayout.setVisibility(GONE);
                playLayout.setVisibility(GONE);
                if (null != songEntity && !TextUtils.isEmpty(songEntity.alias)) {
                    diyTitleView.setText(songEntity.alias);
                }
                break;
        }
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public interface ClickCallback {
        void onEditTitleClick();
    }
}
