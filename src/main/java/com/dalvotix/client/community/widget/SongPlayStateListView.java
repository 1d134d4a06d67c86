/*
 * Shows one song row with cover, names, play button, loading spinner and a trial countdown, and
 * mirrors player events into that UI. setPlayStateEntity must run before clicks or callbacks
 * matter: it binds the SendSongEntity, picks which of the song, alias or unlock layouts is
 * visible, and restores the playing look if this row's song is already current. A click registers
 * the row with SongPlayManager, which then delivers the SongPlayListener callbacks here, and
 * togglePlayback drives PlayerController. While a locked trial plays, progressUpdater re-posts
 * updateProgress to count down ConfigManager.tryduration. Once it is reached, updateProgress
 * records the song as played in PlayStateStore and switches the row to its song layout.
 */
package com.dalvotix.client.community.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.entity.SendSongEntity;
import com.dalvotix.client.community.player.SongPlayManager;
import com.dalvotix.client.community.widget.render.WaveLineRenderer;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * 带播放状态的单条歌曲控件
 */
public class SongPlayStateListView extends LinearLayout implements SongPlayManager.SongPlayListener {
    private VisualizerView visualizerView;
    private FrescoDraweeView coverView;
    private RelativeLayout sourceLayout;
    private RelativeLayout playLayout;
    private ImageView playButton;
    private View imageFront;

    private TextView songName;
    private TextView singerName;

    private ProgressBar loadingProgress;
    private TextView giftView;
    private OnPlayGifListener playGifListener;

    /**
     * Set to false by onPlaybackStart and to true by onPlaybackError. While it is true,
     * onPlaybackEnd does not reset the row.
     */
    protected boolean isPlaying = false;
    private SendSongEntity playStateEntity;

    private TextView playTimeText;
    private CirclePercentView circlePercentView;
    private View playTimeLayout;
    private TextView aliasName;

    /**
     * When false, showLoading and hideLoading do nothing, so the spinner and play button keep
     * their current visibility.
     */
    public boolean clickable = true;
    private ViewGroup aliasLayout;
    private ViewGroup songLayout;
    private ViewGroup unlockLayout;

    private boolean autoPlayAnimations = false;
    private TextView unlockTv;
    private PathInfo pathInfo;
    /**
     * When false, needsUnlock is always false, so no trial countdown or unlock layout appears, and
     * setPlayStateEntity shows the song layout.
     */
    private boolean showTimeLayout = true;
    private OnSongPlayListener songPlayListener;

    /**
     * Posted to this view's message queue to poll progress. updateProgress re-posts it, and
     * cancelProgressUpdate removes any pending copy.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public SongPlayStateListView(Context context) {
        super(context);
        initViews();
    }

    public SongPlayStateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SongPlayStateListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public SongPlayStateListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setPath(PathInfo pathInfo) {
        this.pathInfo = pathInfo;
    }

    private void initViews() {

        // Inflation must come first, because every findViewById below looks inside the inflated
        // layout. Subclasses can swap the layout by overriding inflateLayout, as long as it keeps
        // the same ids.
        inflateLayout();

        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);

        sourceLayout = (RelativeLayout) findViewById(R.id.layourt_sorce);
        coverView = (FrescoDraweeView) findViewById(R.id.cover);
        imageFront = findViewById(R.id.image_front);

        songName = (TextView) findViewById(R.id.song_name);
        singerName = (TextView) findViewById(R.id.tv_singer);
        playLayout = (RelativeLayout) findViewById(R.id.playLayout);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_song);
        playButton = (ImageView) findViewById(R.id.play);
        aliasName = (TextView) findViewById(R.id.aliasName);

        giftView = (TextView) findViewById(R.id.giftv);
        playTimeLayout = findViewById(R.id.play_time_layout);
        playTimeText = (TextView) findViewById(R.id.play_time);

        circlePercentView = (CirclePercentView) findViewById(R.id.circlePercentView);

        aliasLayout = (ViewGroup)findViewById(R.id.aliasLayout);
        songLayout = (ViewGroup)findViewById(R.id.songLayout);
        unlockLayout = (ViewGroup)findViewById(R.id.unlockLayout);
        unlockTv=(TextView)findViewById(R.id.unlockTv);


        initVisualizer();

        bindListeners();

        // tryduration is divided by 1000 and shown with an "s" suffix; for example, 30000 yields
        // "试听30s解锁歌曲信息".
        unlockTv.setText(String.format("试听%ss解锁歌曲信息", ConfigManager.tryduration / 1000));
    }

    protected void bindListeners() {
        coverView.setOnClickListener(coverClickListener);
        giftView.setOnClickListener(coverClickListener);

        playLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Registers this row with SongPlayManager before togglePlayback so this row is
                // registered when playback starts. false lets an active current song pause.
                SongPlayManager.getInstance().releaseOthers(SongPlayStateListView.this);
                SongPlayManager.getInstance().addListener(SongPlayStateListView.this, SongPlayStateListView.this);
                togglePlayback(false);
            }
        });

        songLayout.setOnClickListener(songClickListener);
        aliasLayout.setOnClickListener(songClickListener);
        unlockLayout.setOnClickListener(songClickListener);
    }

    /**
     * Cover and gift clicks share this listener and are told apart by the view that was clicked;
     * with no OnPlayGifListener set, both are ignored.
     */
    private DebouncedClickListener coverClickListener = new DebouncedClickListener() {

        @Override
        public void onDebouncedClick(View v) {
            if (playGifListener != null) {
                if (v == giftView) {
                    playGifListener.onGiftClick(v);
                } else {
                    playGifListener.onCoverClick(v);
                }
            }
        }
    };

    public void setOnPlayGifListener(OnPlayGifListener l) {
        playGifListener = l;
    }

    public interface OnPlayGifListener {
        void onCoverClick(View v);

        void onGiftClick(View v);
    }

    public interface OnSongPlayListener {
        void onPlayRequest(Song song);
    }

    
    public void  setShowTimeLayout(boolean b){
        showTimeLayout=b;
    }

    /**
     * Does nothing without an entity and song. heardUnlocked=true never pauses the current
     * song.
     */
    protected void togglePlayback(boolean heardUnlocked) {
        if (playStateEntity == null || playStateEntity.song == null) {
            return;
        }

        // When the song has no play page, one is derived from the pathInfo given through setPath.
        if (TextUtils.isEmpty(playStateEntity.song.getPlayPage())) {
            playStateEntity.song.setPlayPage(SourcePathHelper.getPrePath(pathInfo));
        }

        Song song = PlayerController.fetchCurrentSong();
        if (song != null && song.equals(playStateEntity.song)) {
            // 是当前歌曲

            if (PlayerController.getPlayerState() == 3) {
                return;
            }

            if (PlayerController.isActive()) {
                if (!heardUnlocked) {
                    PlayerController.pause();
                }
            } else {
                PlayerController.playCurrent();
            }
        } else {
            // 不是当前歌曲
            // 需要试听解锁时，标记是否仍未解锁
            if (needsUnlock()) {
                // Marks the song as still locked unless PlayStateStore has recorded its key as
                // played. This is only done when the row uses the trial countdown.
                playStateEntity.song.unlock = !isSongUnlocked();
            }

            if(songPlayListener!=null){
                songPlayListener.onPlayRequest(playStateEntity.song);
            }

            // The row's song is handed to the player through insertNextSong after the optional
            // OnSongPlayListener has seen it.
            PlayerController.insertNextSong(playStateEntity.song);
        }
    }

    protected void inflateLayout() {
        inflate(getContext(), R.layout.community_post_single_music, this);
    }

    private void initVisualizer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(ToolUtils.dip2px(getContext(),2));
        paint.setAntiAlias(true);
        paint.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));

        WaveLineRenderer renderer = new WaveLineRenderer(ToolUtils.dip2px(getContext(),1), paint, false);
        visualizerView.addRenderer(renderer);
    }

    protected boolean isCurrentSong(String key, int postId) {
        // A match needs both the song key and the post id to be equal, so the same key under
        // another post counts as a different row.
        return playStateEntity != null && playStateEntity.song != null
                && playStateEntity.song.getKey().equals(key) && playStateEntity.song.getPost_id() == postId;
    }

    private void stopVisualizer() {
        visualizerView.reset();
    }

    private void resetPlayState() {
        stopVisualizer();

        // Hides the spinner (unless clickable is false), stops the countdown loop, and puts the
        // timer and play icon back to their idle values.
        hideLoading();

        cancelProgressUpdate();

        // 重置播放时长
        playTimeText.setText(String.format("%ss", ConfigManager.tryduration / 1000));
        circlePercentView.setPercentage(0);
        playTimeLayout.setVisibility(GONE);

        // 重置播放按钮
        playButton.setImageResource(R.drawable.play_dynamic_44_6999);
    }

    public void setPlayStateEntity(SendSongEntity entity) {
        // entity must not be null: setCover and the field reads below dereference it at once.
        playStateEntity = entity;

        setCover(entity);
        setName(entity.name);
        setUserName(entity.singer);
        if (!TextUtils.isEmpty(playStateEntity.alias)) {
            aliasName.setText(playStateEntity.alias);
        }

        // The layout is chosen as follows. When a trial applies (showTimeLayout is set and there
        // is no alias), the row shows the song layout if already unlocked and the unlock layout
        // otherwise. Without a trial, it shows the song layout when showTimeLayout is off, and the
        // alias layout otherwise.
        if(needsUnlock()){
            if(isSongUnlocked()){
                setState(STATE_SONG);
            }else{
                setState(STATE_UNLOCK);
            }
        }else{
            if(!showTimeLayout){
                setState(STATE_SONG);
            }else{
                setState(STATE_ALIAS);
            }
        }


        // 重置播放按钮
        playButton.setImageResource(R.drawable.play_dynamic_44_6999);
        playTimeLayout.setVisibility(GONE);

        // Rows can be rebound while their song is already playing. This restores the pause icon
        // and countdown for the matching row: through onPlaybackStart when the player is active,
        // or through one progress refresh when it is playing.
        Song song = MyApplication.getInstance().getCurrentPlaySong();
        if (song != null) {
            if (isCurrentSong(song.getKey(), song.getPost_id())) {
                //当前播放歌曲
                if (PlayerController.isActive()) {
                    onPlaybackStart(song.getKey(), song.getPost_id());
                } else if (PlayerController.isPlaying()) {
                    updatePlayingProgress();
                }


            }
        }
    }

    private void showPlayTime() {
        // The countdown loop and timer start only for a trial song that PlayStateStore has not yet
        // marked as played.
        if(needsUnlock()){
            if(!isSongUnlocked()){
                post(progressUpdater);
                playTimeLayout.setVisibility(VISIBLE);
            }
        }
    }

    private void cancelProgressUpdate() {
        removeCallbacks(progressUpdater);
    }

    private void updateProgress() {
        // Stops the loop when this row's song is no longer the one MyApplication reports as
        // current, because the method returns without re-posting.
        if (playStateEntity == null || playStateEntity.song == null
                || !playStateEntity.song.equals(MyApplication.getInstance().getCurrentPlaySong())) {
            //不是当前歌曲
            return;
        }

        // Here duration holds getCurrentPosition() and position holds getPlayStateOrZero(); the
        // checks below compare them as they are named.
        long duration = PlayerController.getCurrentPosition();
        long position = PlayerController.getPlayStateOrZero();
        // The trial ends once both values are positive and position reaches tryduration or
        // duration. For example, with tryduration=30000, position=30500 ends it, while 15000 keeps
        // counting.
        if (position > 0 && duration > 0 && (position >= ConfigManager.tryduration || position >= duration)) {
            // 可以停止了
            // 重置
            // 可以播放完整的歌了。
            if (playStateEntity != null) {
                KGLog.d("dfdfsfe", "SongPlayStateListView>ps2");
                // On reaching the limit, the entry's key is replayed through playSource with
                // false, the song is flagged unlocked, and the key is recorded as played. Because
                // of that record, later binds of this row start in the song layout.
                PlayerController.playSource(playStateEntity.getKey(), false);
                playStateEntity.song.unlock = false;
                PlayStateStore.getInstance().markPlayed(playStateEntity.getKey());
            }
            setState(STATE_SONG);

            // 重置播放时长
            playTimeText.setText(String.format("%ss", ConfigManager.tryduration / 1000));
            circlePercentView.setPercentage(0);
            playTimeLayout.setVisibility(GONE);
            return;
        }

        playTimeText.setText(formatRemainingTime(position));
        // The percentage is measured against tryduration: position 15000 of 30000 gives 50. A
        // duration of 0 shows 0.
        circlePercentView.setPercentage(duration > 0 ? (long) (position * 100) / (ConfigManager.tryduration) : 0);

        // 继续更新进度
        if (duration > 0) {
            // The loop re-posts immediately while the player is active and every 100 ms otherwise.
            // When duration is 0 it is not re-posted, so polling stops.
            if (PlayerController.isActive()) {
                post(progressUpdater);
            } else {
                postDelayed(progressUpdater, 100);
            }
        }
    }

    protected void updatePlayingProgress() {
        long duration = PlayerController.getCurrentPosition();
        long position = PlayerController.getPlayStateOrZero();

        playTimeText.setText(formatRemainingTime(position));
        circlePercentView.setPercentage(duration > 0 ? (long) (position * 100) / (ConfigManager.tryduration) : 0);
        // The countdown is made visible only when the unlock layout is showing, that is, only for
        // a locked trial.
        if(unlockLayout.getVisibility()==VISIBLE){
            playTimeLayout.setVisibility(unlockLayout.getVisibility());
        }
        // Unlike updateProgress, the loop restarts here only while the player is active.
        if (duration > 0 && PlayerController.isActive()) {
            post(progressUpdater);
        }
    }

    private String formatRemainingTime(long position) {
        // Counts down in whole seconds: with tryduration=30000 and position=12800, this gives 30 -
        // 12 = "18s".
        return String.format("%ss", ConfigManager.tryduration / 1000 - (int) (position / 1000));
    }

    public void showLoading() {
        if (!clickable) {
            return;
        }
        loadingProgress.setVisibility(VISIBLE);
        playButton.setVisibility(INVISIBLE);
    }

    public void hideLoading() {
        if (!clickable) {
            return;
        }
        loadingProgress.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
    }

    private void setUserName(String name) {
        singerName.setText(name);
    }

    private void setName(String title) {
        songName.setText(title);
    }

    public void setCover(SendSongEntity entity) {
        // A local fileCover takes priority; the photo URL is used only when no file path is set.
        if (!TextUtils.isEmpty(entity.fileCover)) {
            coverView.setImageFileUri(entity.fileCover);
        } else {
            coverView.setImageURI(entity.photo);
        }
    }


    public void setImageURI(String url) {
        coverView.setImageURI(url);
    }


    public void setImageGif(String url) {
        coverView.setImageURI(url);
    }

    /**
     * 是否播放GIF动画，默认为false
     *
     * @param enabled
     */
    public void setAutoPlayAnimations(boolean enabled) {
        autoPlayAnimations = enabled;
        coverView.setAutoPlayAnimations(enabled);
    }

    public void setGif(boolean isGif) {
        if (isGif) {
            giftView.setVisibility(VISIBLE);
        } else {
            giftView.setVisibility(GONE);
        }
    }


    private boolean isSongUnlocked() {
        if (playStateEntity != null) {
            // The unlock state is stored in PlayStateStore by entry key, not on the row; a row
            // with no entity is treated as locked.
            return PlayStateStore.getInstance().isPlayed(playStateEntity.getKey());
        }
        return false;
    }

    private boolean needsUnlock() {
        if (!showTimeLayout) {
            return false;
        }
        // A trial applies only when the time layout is enabled and the entity has an empty alias.
        return playStateEntity != null && TextUtils.isEmpty(playStateEntity.alias);
    }


    /**
     * The three layout states used by setState. Any other value falls through the switch and
     * changes nothing.
     */
    private final static int STATE_UNLOCK = 2;
    private final static int STATE_SONG = 1;
    private final static int STATE_ALIAS = 3;

    @Retention(RetentionPolicy.SOURCE)
    @interface SongPlayState {
    }

    public void setState(@SongPlayState int state) {
        switch (state) {
            case STATE_UNLOCK:
                unlockLayout.setVisibility(VISIBLE);
                aliasLayout.setVisibility(GONE);
                songLayout.setVisibility(GONE);
                break;
            case STATE_SONG:
                songLayout.setVisibility(VISIBLE);
                aliasLayout.setVisibility(GONE);
                unlockLayout.setVisibility(GONE);
                break;
            case STATE_ALIAS:
                unlockLayout.setVisibility(GONE);
                aliasLayout.setVisibility(VISIBLE);
                songLayout.setVisibility(GONE);
                // The alias case reads playStateEntity, so setState(STATE_ALIAS) requires an
                // entity to be bound first.
                if (!TextUtils.isEmpty(playStateEntity.alias)) {
                    aliasName.setText(playStateEntity.alias);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlaybackStart(String key, int post_id) {
        // Callbacks reach every registered row, so only the matching row shows pause and starts
        // its countdown. Each other row clears its timer, loop and spinner.
        if (isCurrentSong(key, post_id)) {
            isPlaying = false;
            showPlayTime();
            playButton.setImageResource(R.drawable.pause_dynamic_44_6999);
            // The spinner stays up while the player reports state 3 and gives way to the pause
            // icon otherwise.
            if (PlayerController.getPlayerState() == 3) {
                showLoading();
            } else {
                hideLoading();
            }
        } else {

            // 重置播放时长
            playTimeText.setText(String.format("%ss", ConfigManager.tryduration / 1000));
            circlePercentView.setPercentage(0);
            playTimeLayout.setVisibility(GONE);

            cancelProgressUpdate();
            hideLoading();
        }
    }

    @Override
    public void onPlaybackPaused(String key, int post_id) {
        // Acts without checking key or post id: any pause resets the visualizer, icon, spinner and
        // countdown loop of this row.
        stopVisualizer();
        playButton.setImageResource(R.drawable.play_dynamic_44_6999);
        hideLoading();
        // 停止更新
        cancelProgressUpdate();
    }

    @Override
    public boolean onPlaybackStopped(String key, int post_id) {
        // 停止
        if (isCurrentSong(key, post_id)) {
            // A stop of this row's song does the full reset through onReleased; the return value
            // is always false.
            onReleased();
        }
        return false;
    }

    @Override
    public boolean onBuffering(String key, int post_id) {
        // Buffering shows the spinner only on the matching row, and the method always returns
        // false.
        if (isCurrentSong(key, post_id)) {
            showLoading();
        }
        return false;
    }

    @Override
    public void onReleased() {
        resetPlayState();
    }

    @Override
    public boolean onPlaybackError(String key, int post_id) {
        if (isCurrentSong(key, post_id)) {
            stopVisualizer();
            // Setting isPlaying to true makes onPlaybackEnd skip its reset for this row until the
            // next onPlaybackStart sets it back to false.
            isPlaying = true;
            playButton.setImageResource(R.drawable.play_dynamic_44_6999);
            hideLoading();
        }
        return false;
    }

    @Override
    public void onPrepared(String key, int post_id) {
        // Shows the spinner when this row's song is prepared; onPlaybackStart later hides it
        // unless the player state is 3.
        if (isCurrentSong(key, post_id)) {
            showLoading();
        }
    }

    @Override
    public void onPlaybackEnd(String key, int post_id) {
        // Runs only after a successful start of this row's song. When a trial applies, the row
        // then moves to the song layout.
        if (!isPlaying && isCurrentSong(key, post_id)) {
            resetPlayState();
            // 如果是显示播放时长的，那就进行切换状态
            if(needsUnlock()){
                setState(STATE_SONG);
            }

        }
    }

    public void viewOriginalImage(String url) {
        //原图查看
        CommunityStats.reportMusicPlayDetail();
        // Opens ImagePagerActivity with a one-element list under "image_urls" and the index extra
        // "image_index", after reporting the view through CommunityStats.
        Intent pic = new Intent();
        pic.setClass(getContext(), ImagePagerActivity.class);
        ArrayList<String> urlList = new ArrayList<>();
        urlList.add(url);
        pic.putExtra("image_urls", urlList);
        pic.putExtra("image_index", 1);
        getContext().startActivity(pic);
    }

    public void setOnPlayListener(OnSongPlayListener listener) {
        this.songPlayListener = listener;
    }

    private DebouncedClickListener songClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            SongPlayManager.getInstance().releaseOthers(SongPlayStateListView.this);
            SongPlayManager.getInstance().addListener(SongPlayStateListView.this, SongPlayStateListView.this);
            // Passing true means tapping the song info never pauses a song that is playing. The
            // cast requires this view's context to be an Activity; otherwise it throws
            // ClassCastException.
            togglePlayback(true);
            ActivityUtils.toPlayerActivity((Activity) getContext());
        }
    };
}
