/*
 * Shows the play state and progress of one recorded clip, and drives playback through the shared
 * RecordPlayManager singleton. The view registers itself as a manager listener when attached and
 * unregisters when detached or released. Every callback first checks, through isCurrentPlayer,
 * whether the manager's current URL equals this view's entity path, so many views can share one
 * player while only the matching one shows progress. Taps go through togglePlay to start, pause or
 * resume. While a clip plays, a Runnable reposted on the view's own message queue polls the player
 * and updates the time texts and the bar.
 */
package com.dalvotix.client.community.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jzvd.JZUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.entity.RecordEntity;
import com.dalvotix.client.community.player.RecordPlayManager;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;

import java.lang.ref.WeakReference;

public class RecordPlayStateView extends LinearLayout implements RecordPlayManager.RecordPlayListener, RecordPlayBar.BarListener {
    /**
     * Defaults to the fully qualified class name. togglePlay reports play statistics only when the
     * tag is non-empty and differs from the simple class name, and CommunityStats maps the tag to
     * the reported index.
     */
    private String tag = RecordPlayStateView.class.getName();
    protected ImageView playIcon;
    protected TextView currentTime;
    protected RecordPlayBar progress;
    protected TextView totalTime;
    protected ProgressBar loadingBar;
    //播放器数据源
    protected RecordEntity entity;
    /**
     * Clip whose path is played automatically when the current clip completes without error;
     * setEntity clears it and setEntities sets it.
     */
    protected RecordEntity nextEntity;
    /**
     * Weak handle to the manager's player, set only while this view's clip is the current source.
     * clear() empties it, and togglePlay treats an empty reference the same as null, meaning
     * nothing has started yet.
     */
    protected WeakReference<SingMediaPlayer> playerRef;
    /**
     * Set by onError and cleared by onStarted; while it is set, onCompletion neither fills the bar
     * nor advances to nextEntity.
     */
    protected boolean hasError = false;
    /**
     * When false, showLoading and showPlayIcon do nothing and leave the icon and spinner
     * visibility as they are, though the play icon image is still changed elsewhere.
     */
    public boolean displayEnabled = true;
    /**
     * Only the value "FromPostDetail" is checked, in refreshView, to size the view by clip length.
     */
    private String fromSource = "FromPostList";
    /**
     * Compared with the logged-in user's id when choosing the stats index; stays -1 until set.
     */
    private int userId = -1;

    public RecordPlayStateView(Context context) {
        super(context);
        init();
    }

    public RecordPlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordPlayStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RecordPlayStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTAG() {
        return tag;
    }

    public void setTAG(String TAG) {
        this.tag = TAG;
    }

    /**
     * Every constructor calls this, so findViewById looks in whatever inflateLayout added. The
     * view itself is the click target, so a tap anywhere on it toggles playback.
     */
    protected void init() {
        inflateLayout();
        playIcon = (ImageView) findViewById(R.id.play_icon);
        currentTime = (TextView) findViewById(R.id.current_time);
        progress = (RecordPlayBar) findViewById(R.id.progress);
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        totalTime = (TextView) findViewById(R.id.total_time);
        setOnClickListener(clickListener);
    }


    /**
     * 子类解耦合
     * 方便添加子类私有布局
     */
    protected void inflateLayout() {
        inflate(getContext(), R.layout.community_tape_part, this);
    }


    public void setFrom(String from) {
        fromSource = from;
    }

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlay();
        }
    };

    protected void togglePlay() {
        if (entity == null) {
            return;
        }
        // No live player for this clip, so playback starts from the beginning through the manager;
        // statistics are reported only on this path, not on resume.
        if (playerRef == null || playerRef.get() == null) {
            // 播放
            if (!TextUtils.isEmpty(tag) && !TextUtils.equals(RecordPlayStateView.class.getSimpleName(), tag)) {
                int position = CommunityStats.getCommentTabIndex(tag);
                // When the tag maps to index 5 and the user is logged out, or userId is not the
                // logged-in user's id, index 6 is reported instead. For example, a logged-in user
                // 7 viewing userId 42 reports 6.
                if (position == 5 && (!MyApplication.getInstance().isLogin || userId != UserApi.getUserId())) {
                    position = 6;
                }
                CommunityStats.reportSoundPlay(position);
            }
            playRecord();

        } else if (playerRef.get().isPlaying()) {
            // 暂停
            pausePlaying();
            playIcon.setImageResource(R.drawable.play_tape);
        } else {
            // 继续
            resumePlaying();
            playIcon.setImageResource(R.drawable.pause_tape);
        }
    }

    /**
     * Subclasses can override these three methods to change how start, resume and pause reach the
     * manager; display updates for a start arrive through the listener callbacks.
     */
    protected void playRecord() {
        RecordPlayManager.getInstance().play(entity.getPath());
    }

    protected void resumePlaying() {
        RecordPlayManager.getInstance().resume();
    }

    protected void pausePlaying() {
        RecordPlayManager.getInstance().pause();
    }

    /**
     * Resets the display for a newly bound entity. If the manager's current URL is this entity's
     * path, it then picks up a playing clip through onStarted or a paused one through
     * restorePlayer. A current source that is neither playing nor paused keeps the reset display.
     */
    private void refreshView() {
        // Drops any reference left from the previous entity; it is set again below only when this
        // entity is the manager's current source.
        playerRef = null;
        totalTime.setText(entity != null ? JZUtils.stringForTime(entity.getRecordLen()) : "00:00");
        progress.setProgress(0);
        progress.postInvalidate();
        if (isCurrentPlayer(RecordPlayManager.getInstance().getMediaPlayer(), RecordPlayManager.getInstance().getCurrentUrl())) {
            if (RecordPlayManager.getInstance().getMediaPlayer().isPlaying()) {
                onStarted(RecordPlayManager.getInstance().getMediaPlayer(), RecordPlayManager.getInstance().getCurrentUrl());
            } else if (RecordPlayManager.getInstance().isPaused()) { //先前是暂停状态
                restorePlayer(RecordPlayManager.getInstance().getMediaPlayer());
            }
        }

        if (TextUtils.equals(fromSource, "FromPostDetail")) {
            //根据录音时长设置大小
            if (entity != null) {
                // Longer clips get wider. The width is the screen width minus 16dp padding on each
                // side, minus 136, 100 or 67dp for clips up to 20, 30 or 40 seconds. At 3px per dp
                // on a 1080px screen, a 15s clip gets 1080 - 96 - 408 = 576px. Clips over 40s keep
                // their current layout width.
                if (entity.getRecordLen() <= 20 * 1000) {
                    ViewGroup.LayoutParams l = getLayoutParams();
                    l.width = ToolUtils.getWidth(getContext()) - ToolUtils.dip2px(getContext(), 16) * 2 - ToolUtils.dip2px(getContext(), 136);
                    setLayoutParams(l);
                } else if (entity.getRecordLen() <= 30 * 1000) {
                    ViewGroup.LayoutParams l = getLayoutParams();
                    l.width = ToolUtils.getWidth(getContext()) - ToolUtils.dip2px(getContext(), 16) * 2 - ToolUtils.dip2px(getContext(), 100);
                    setLayoutParams(l);
                } else if (entity.getRecordLen() <= 40 * 1000) {
                    ViewGroup.LayoutParams l = getLayoutParams();
                    l.width = ToolUtils.getWidth(getContext()) - ToolUtils.dip2px(getContext(), 16) * 2 - ToolUtils.dip2px(getContext(), 67);
                    setLayoutParams(l);
                }
            }
        }
    }

    @Override
    public void onStarted(SingMediaPlayer player, String url) {
        if (isCurrentPlayer(player, url)) {
            playerRef = new WeakReference<>(player);
            KGLog.d(tag, "mSingMediaPlayer赋值" + playerRef.get().getDataSource());
            startProgress();
            hasError = false;
            playIcon.setImageResource(R.drawable.pause_tape);
            if (RecordPlayManager.getInstance().isBuffering()) {
                showLoading();
            } else {
                showPlayIcon();
            }
        } else {
            showPlayIcon();
            stopProgress();
            currentTime.setText("00:00");
            progress.setProgress(0);
            progress.postInvalidate();
            if (playerRef != null) {
                playerRef.clear();
            }
        }
    }

    @Override
    public void onCompletion(SingMediaPlayer player, String url) {
        if (!hasError && isCurrentPlayer(player, url)) {
            progress.setProgress(progress.getMax());
            progress.postInvalidate();
            if (nextEntity != null) {
                RecordPlayManager.getInstance().play(nextEntity.getPath());
            } else {
                resetPlayer();
            }
        }
    }

    @Override
    public boolean onError(SingMediaPlayer mp, String url, int what, int extra) {
        if (isCurrentPlayer(mp, url)) {
            if (!ToolUtils.checkNetwork(getContext())) {
                ToolUtils.showToast(getContext(), getResources().getString(R.string.err_no_net));
            } else {
                ToastUtils.show(getContext(), "网络不给力~");
            }
            hasError = true;
            playIcon.setImageResource(R.drawable.play_tape);
            showPlayIcon();
        }
        return false;
    }

    @Override
    public boolean onInfo(SingMediaPlayer mp, String url, int what, int extra) {
        if (isCurrentPlayer(mp, url)) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    showLoading();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    showPlayIcon();
                    break;
            }
        }
        return false;
    }

    /**
     * True only with a non-null player, a bound entity and a URL equal to the entity's path;
     * TextUtils.equals lets a null URL match only a null path.
     */
    protected boolean isCurrentPlayer(SingMediaPlayer player, String url) {
        if (player != null && entity != null && TextUtils.equals(url, entity.getPath())) {
            return true;
        }
        return false;
    }

    /**
     * Clears nextEntity, so playback stops after this clip.
     */
    public void setEntity(RecordEntity entity) {
        this.entity = entity;
        this.nextEntity = null;
        refreshView();
    }

    /**
     * Binds a clip plus the one to chain to on completion; both setters end in refreshView, which
     * resets the display and resyncs with the manager.
     */
    public void setEntities(RecordEntity entity, RecordEntity next) {
        this.entity = entity;
        this.nextEntity = next;
        refreshView();
    }

    /**
     * Posted on this view's message queue, so updateProgress runs on the UI thread; stopProgress
     * removes it, which ends the loop.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Also makes this view the bar's listener while playing; stopProgress detaches it.
     */
    private void startProgress() {
        post(progressUpdater);
        progress.setListener(this);
    }

    private void stopProgress() {
        removeCallbacks(progressUpdater);
        progress.setListener(null);
    }

    /**
     * One tick of the polling loop. With a positive duration, the bar's max and position are
     * updated. The next tick is posted at once while playing, or after 100ms while paused or while
     * the bar is hidden. With no player, or a duration of zero or less, nothing is reposted and
     * the loop ends until it is posted again.
     */
    private void updateProgress() {

        if (playerRef == null || playerRef.get() == null) {
            return;
        }

        long duration = playerRef.get().getDuration();
        long position = playerRef.get().getCurrentPosition();
        currentTime.setText(JZUtils.stringForTime(clampPosition(position)));
        if (duration > 0) {
            if (progress.getVisibility() == View.VISIBLE) {
                progress.setMax((int) duration);
                progress.setProgress((int) position);
                if (playerRef.get().isPlaying()) {
                    progress.postInvalidate();
                    post(progressUpdater);
                } else {
                    postDelayed(progressUpdater, 100);
                }
            } else {
                postDelayed(progressUpdater, 100);
            }

        }

    }

    /**
     * Caps the shown time at the entity's recorded length, so the current time never exceeds the
     * total. For example, recordLen 15000 with position 15120 shows 15000, that is 00:15.
     */
    private long clampPosition(long position) {
        if (entity != null && position > entity.getRecordLen()) {
            position = entity.getRecordLen();
        }
        return position;
    }


    /**
     * Redisplays a clip that is the manager's source but paused. It keeps the player reference, so
     * a tap resumes instead of restarting, and sets the time and bar once. The loop is posted only
     * if the player turns out to be playing.
     */
    protected void restorePlayer(SingMediaPlayer player) {
        if (player != null) {
            playerRef = new WeakReference<>(player);
            KGLog.d(tag, "updatePauseDisplay:" + hashCode());
            long duration = player.getDuration();
            long position = player.getCurrentPosition();
            currentTime.setText(JZUtils.stringForTime(clampPosition(position)));
            if (duration > 0) {
                if (progress.getVisibility() == View.VISIBLE) {
                    progress.setMax((int) duration);
                    progress.setProgress((int) position);
                    if (player.isPlaying()) {
                        progress.postInvalidate();
                        post(progressUpdater);
                    }
                }
            }
        }
    }

    @Override
    public void onSourceChanged(String url) {
        if (entity == null) {
            return;
        }
        if (!TextUtils.equals(url, entity.getPath())) {
            showPlayIcon();
            stopProgress();
            currentTime.setText("00:00");
            progress.setProgress(0);
            progress.postInvalidate();
            playIcon.setImageResource(R.drawable.play_tape);
            if (playerRef != null) {
                playerRef.clear();
            }
        } else {
            showLoading();
            playIcon.setImageResource(R.drawable.pause_tape);
        }
    }

    @Override
    public void onPaused() {
        playIcon.setImageResource(R.drawable.play_tape);
        stopProgress();
        showPlayIcon();
    }

    @Override
    public void onStopped() {
        resetPlayer();
    }

    /**
     * Takes milliseconds, like getRecordLen. The value holds until refreshView or resetPlayer
     * writes the entity's length again.
     */
    public void setTotalTime(long totalTime) {
        this.totalTime.setText(JZUtils.stringForTime(totalTime));
    }

    /**
     * Clears the reference rather than nulling it; togglePlay then sees get() return null and
     * starts afresh.
     */
    private void resetPlayer() {
        if (playerRef != null) {
            playerRef.clear();
        }
        showPlayIcon();
        // Skipped when the current_time view was not found in the inflated layout.
        if (currentTime != null) {
            stopProgress();
            currentTime.setText("00:00");
            progress.setProgress(0);
            progress.setProgress(0);
            progress.postInvalidate();
            playIcon.setImageResource(R.drawable.play_tape);
        }
        if (entity != null) {
            totalTime.setText(JZUtils.stringForTime(entity.getRecordLen()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (entity != null && totalTime != null) {
            totalTime.setText(JZUtils.stringForTime(entity.getRecordLen()));
            if (progress.getVisibility() == View.VISIBLE)
                progress.postInvalidate();
        }
        initPlayState();
    }

    /**
     * Unlike refreshView, this also handles a current source that is buffering by showing the
     * spinner.
     */
    protected void initPlayState() {
        RecordPlayManager.getInstance().addListener(this, this);
        if (isCurrentPlayer(RecordPlayManager.getInstance().getMediaPlayer(), RecordPlayManager.getInstance().getCurrentUrl())) {
            if (RecordPlayManager.getInstance().getMediaPlayer().isPlaying()) {
                onStarted(RecordPlayManager.getInstance().getMediaPlayer(), RecordPlayManager.getInstance().getCurrentUrl());
                KGLog.d(tag, "initPlayState onAttachedToWindow");
            } else if (RecordPlayManager.getInstance().isPaused()) { //先前是暂停状态
                restorePlayer(RecordPlayManager.getInstance().getMediaPlayer());
            } else if (RecordPlayManager.getInstance().isBuffering()) {
                showLoading();
            } else {
                showPlayIcon();
            }
        } else {
            showPlayIcon();
        }
    }

    protected void unregisterListener() {
        RecordPlayManager.getInstance().removeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onPaused();
        unregisterListener();
    }

    public void showLoading() {
        if (!displayEnabled) {
            return;
        }
        loadingBar.setVisibility(VISIBLE);
        playIcon.setVisibility(INVISIBLE);
    }

    public void showPlayIcon() {
        if (!displayEnabled) {
            return;
        }
        loadingBar.setVisibility(GONE);
        playIcon.setVisibility(VISIBLE);
    }

    /**
     * Resets the shared player only when it is playing this view's clip, so releasing one view
     * leaves another view's clip playing. It then unbinds the entity and stops listening.
     */
    public void release() {
        if (entity != null && RecordPlayManager.getInstance().getMediaPlayer() != null && isCurrentPlayer(RecordPlayManager.getInstance().getMediaPlayer(), RecordPlayManager.getInstance().getCurrentUrl())) {
            RecordPlayManager.getInstance().reset();
        }
        entity = null;
        RecordPlayManager.getInstance().removeListener(this);
    }

}
