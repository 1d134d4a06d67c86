/*
 * Drives the lock and trial display of one song row: a normal layout, a lock layout with a
 * countdown and progress bar, or an alias layout. setSongEntity picks the layout and matches the
 * display to the song the app is playing. attachPlaySong registers the helper with SongPlayManager
 * and returns the song to play. Playback callbacks start or stop progressTicker, a Runnable posted
 * on the root view. While this song plays, the ticker polls PlayerController to update the
 * countdown and progress. When the trial limit is reached it calls playSource(key, false), sets
 * the song's unlock to false, marks the key as played and switches to the normal layout.
 */
package com.dalvotix.client.community.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.SendSongEntity;
import com.dalvotix.client.community.player.SongPlayManager;
import com.dalvotix.client.community.widget.PlayStateStore;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ConfigManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SongLockHelper implements SongPlayManager.SongPlayListener {
    private LinearLayout normalLayout;
    private RelativeLayout lockLayout;
    private LinearLayout aliasLayout;
    private TextView countDownText;
    private TextView timeTipsText;
    private ProgressBar progressBar;
    private TextView aliasNameText;
    private View rootView;
    /**
     * Set when a playback error arrives for this song, and cleared when the song starts again;
     * while set, onPlaybackEnd leaves the views alone.
     */
    protected boolean lockPending = false;

    public SongLockHelper(View rootView) {
        this.rootView = rootView;
        // Views are looked up once here; the root view must contain every id, since findViewById
        // returns null for a missing id and later calls would fail on it.
        initViews(rootView);
    }

    private void initViews(View rootView) {
        normalLayout = (LinearLayout) rootView.findViewById(R.id.normal_layout);
        lockLayout = (RelativeLayout) rootView.findViewById(R.id.lock_layout);
        aliasLayout = (LinearLayout) rootView.findViewById(R.id.aliasLayout);
        countDownText = (TextView) rootView.findViewById(R.id.count_down);
        timeTipsText = (TextView) rootView.findViewById(R.id.time_tips);
        progressBar = (ProgressBar) rootView.findViewById(R.id.lock_progress_bar);
        aliasNameText = rootView.findViewById(R.id.aliasName);

    }

    private SendSongEntity songEntity;

    /**
     * The entity and its song must be non-null: the log line and the alias branch of
     * updateLockState dereference them.
     */
    public void setSongEntity(SendSongEntity songEntity) {
        this.songEntity = songEntity;
        updateLockState(songEntity);
        KGLog.d("dsdfwse", "更新songEntity:" + songEntity.song.getKey() + "  " + songEntity.song.getName() + " " + songEntity.getKey());
    }

    private void updateLockState(SendSongEntity songEntity) {
        // A locked entity shows layout 1 if isUnlock is true and layout 2 if not; an entity that
        // is not locked shows its alias in layout 3.
        if (songEntity != null && songEntity.isLock()) {
            KGLog.d("dsdfwse", "更新songEntity:isLock" + songEntity.song.getKey() + "  " + songEntity.song.getName() + " " + songEntity.getKey());
            if (songEntity.isUnlock()) {
                KGLog.d("dsdfwse", "默认状态" + songEntity.song.getKey() + "  " + songEntity.song.getName() + " " + songEntity.getKey());
                showLockState(1);
            } else {
                KGLog.d("dsdfwse", "锁定状态" + songEntity.song.getKey() + "  " + songEntity.song.getName() + " " + songEntity.getKey());
                showLockState(2);
            }
        } else {
            aliasNameText.setText(songEntity.alias);
            showLockState(3);
        }
        // The current song counts as this row's only when both key and post id match. If it is
        // playing, the ticker restarts. If it is not playing, the progress is drawn once without a
        // ticker. Any other song resets the trial views.
        Song queryingSong = MyApplication.getInstance().getCurrentPlaySong();
        if (queryingSong != null && isCurrentSong(queryingSong.getKey(), queryingSong.getPost_id())) {
            if (PlayerController.isPlaying()) {
                onPlaybackStart(queryingSong.getKey(), queryingSong.getPost_id());
            } else {
                updateTrialProgress();
            }
        } else {
            resetViews();
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SongPlayState {

    }

    /**
     * Draws the trial state once from the player values. For example, with tryduration 30000 and
     * cur 12000, the countdown shows "18s" and the bar shows 40 if total is above 0, or 0 if it is
     * not.
     */
    protected void updateTrialProgress() {
        long total = PlayerController.getCurrentPosition();
        long cur = PlayerController.getPlayStateOrZero();
        timeTipsText.setText(String.format("试听%ss解锁歌曲名称", ConfigManager.tryduration / 1000L));
        countDownText.setText(formatRemaining(cur));


        // This is a percentage of the trial length, not of the song, and it needs a non-zero
        // tryduration.
        int result = total > 0 ? (int) ((cur * 100) / ConfigManager.tryduration) : 0;
        progressBar.setProgress(result);

    }

    @Override
    public void onPlaybackStart(String key, int id) {

        // For this song, clears lockPending and starts the ticker. For any other song, shows the
        // full trial time and stops the ticker, so a row never keeps counting for a song it does
        // not hold.
        if (isCurrentSong(key, id)) {
            lockPending = false;
            resumeTicker();
        } else {
            refreshTrialText();
            stopTicker();
        }
    }


    private void refreshTrialText() {
        timeTipsText.setText(String.format("试听%ss解锁歌曲名称", ConfigManager.tryduration / 1000L));
        countDownText.setText(String.format("%ss", ConfigManager.tryduration / 1000L));
    }


    private void stopTicker() {
        // removeCallbacks drops every pending post of this Runnable, so the ticker stops whether
        // it was queued right away or with a delay.
        removeTicker(progressTicker);
    }

    private void removeTicker(Runnable runnable) {
        rootView.removeCallbacks(runnable);
    }

    private void resumeTicker() {
        // The ticker only runs for entities that are locked and not unlocked; the other states
        // have no countdown.
        if (songEntity != null && songEntity.isLock() && !songEntity.isUnlock()) {
            postTicker(progressTicker);
        }
    }

    private void postTicker(Runnable runnable) {
        rootView.post(runnable);
    }

    private void postTickerDelayed(Runnable runnable, long delay) {
        rootView.postDelayed(runnable, delay);
    }

    /**
     * A single Runnable instance so that removeCallbacks can find and cancel it.
     */
    private Runnable progressTicker = new Runnable() {

        @Override
        public void run() {
            tickTrial();
        }
    };

    // Advances the trial countdown; once the trial time or the song is used up, the trial state is cleared.
    private void tickTrial() {
        // If the app's current song is no longer this entity's song, the run ends without
        // reposting, so the ticker stops by itself.
        if (songEntity != null && songEntity.song != null && songEntity.song.equals(MyApplication.getInstance().getCurrentPlaySong())) {

            long total = PlayerController.getCurrentPosition();
            long cur = PlayerController.getPlayStateOrZero();
            // Both texts are reset first; the countdown is overwritten below unless the trial ends
            // on this tick.
            refreshTrialText();
            // For example, with tryduration 30000, a cur of 30000 ends the trial, and so does any
            // cur that reaches total.
            if (cur >= ConfigManager.tryduration || cur >= total) {
                if (songEntity != null) {
                    KGLog.d("dfdfsfe", "SongLockHelper>ps2");
                    PlayerController.playSource(songEntity.getKey(), false);
                    songEntity.song.unlock = false;
                    PlayStateStore.getInstance().markPlayed(songEntity.getKey());
                }
                // Switches to the normal layout and zeroes the bar, then returns without
                // reposting, which ends the ticker.
                showLockState(1);
                progressBar.setProgress(0);
                return;
            }
            countDownText.setText(formatRemaining(cur));
            int result = total > 0 ? (int) ((cur * 100) / ConfigManager.tryduration) : 0;
            progressBar.setProgress(result);

            if (total > 0) {
                // Reposts right away when isPlaying() is true, otherwise every 100 ms. Each run
                // stays a single queued callback, so stopTicker can remove it.
                if (PlayerController.isPlaying()) {
                    postTicker(progressTicker);
                } else {
                    postTickerDelayed(progressTicker, 100);
                }
            } else {
                postTickerDelayed(progressTicker, 100);
            }

        }

    }


    /**
     * Whole seconds left in the trial. With tryduration 30000 and cur 12500, this gives 30 - 12 =
     * 18, shown as "18s". With cur 35000 the result would be -5, so the full "30s" is shown
     * instead.
     */
    private String formatRemaining(long cur) {
        int currentProgress = (int) (cur / 1000);
        long remaining = ConfigManager.tryduration / 1000L - currentProgress;
        remaining = remaining < 0 ? ConfigManager.tryduration / 1000L : remaining;
        return String.format("%ss", remaining);
    }

    @Override
    public void onPrepared(String key, int id) {

    }

    @Override
    public boolean onBuffering(String key, int id) {
        return false;
    }

    @Override
    public void onPlaybackPaused(String key, int id) {
        // Stops the ticker for a pause of any song; the key and id are not checked.
        stopTicker();
    }


    @Override
    public boolean onPlaybackStopped(String key, int id) {
        // Only a stop of this row's song resets the views; the result is always false.
        if (isCurrentSong(key, id)) {
            onReleased();
        }
        return false;
    }

    @Override
    public void onReleased() {
        resetViews();
    }


    /**
     * Stops the ticker and clears the countdown text and the bar, but keeps the current layout.
     */
    private void resetViews() {
        stopTicker();
        countDownText.setText("");
        timeTipsText.setText(String.format("试听%ss解锁歌曲名称", ConfigManager.tryduration / 1000L));
        progressBar.setProgress(0);
    }

    @Override
    public boolean onPlaybackError(String key, int id) {
        if (isCurrentSong(key, id)) {
            // The flag makes the next onPlaybackEnd skip its reset and layout change; it is
            // cleared when this song starts again.
            lockPending = true;
        }
        return false;
    }

    @Override
    public void onPlaybackEnd(String key, int id) {
        // When this song ends without a prior error, the views are reset, and a locked entity is
        // switched to the normal layout.
        if (!lockPending) {
            if (isCurrentSong(key, id)) {
                resetViews();
                if (songEntity != null) {
                    if (songEntity.isLock()) {
                        showLockState(1);
                    }
                }
            }
        }
    }

    protected boolean isCurrentSong(String key, int id) {
        // The song's key must be non-null, since equals is called on it; a matching key with a
        // different post id does not match.
        return songEntity != null && songEntity.song != null && songEntity.song.getKey().equals(key) && songEntity.song.getPost_id() == id;
    }

    // 1: normal layout, 2: lock layout with countdown, 3: alias layout
    public void showLockState(int lockState) {
        // Any value other than 1, 2 or 3 leaves every visibility as it was.
        switch (lockState) {
            case 1:
                normalLayout.setVisibility(View.VISIBLE);
                lockLayout.setVisibility(View.GONE);
                aliasLayout.setVisibility(View.GONE);
                countDownText.setVisibility(View.GONE);
                break;
            case 2:
                normalLayout.setVisibility(View.GONE);
                lockLayout.setVisibility(View.VISIBLE);
                aliasLayout.setVisibility(View.GONE);
                countDownText.setVisibility(View.VISIBLE);
                break;
            case 3:
                normalLayout.setVisibility(View.GONE);
                lockLayout.setVisibility(View.GONE);
                aliasLayout.setVisibility(View.VISIBLE);
                countDownText.setVisibility(View.GONE);
                break;
        }
    }

    public Song attachPlaySong() {
        // Removes any earlier registration of this helper before adding it again.
        SongPlayManager.getInstance().removeListener(this);
        SongPlayManager.getInstance().addListener(SongLockHelper.this, this);
        return getSongToPlay();
    }

    protected Song getSongToPlay() {
        if (songEntity != null && songEntity.song != null) {
            if (songEntity.isLock()) {
                // Only locked entities have the flag set: unlock becomes the opposite of isUnlock,
                // so a locked entity that is not yet unlocked gets unlock true. For unlocked
                // entities the song's flag is left as it is.
                songEntity.song.unlock = !songEntity.isUnlock();
            }
            return songEntity.song;
        }
        return null;

    }
}
