/*
 * Each view is found in initView, wired in initEvent and initialised in initData. initData also
 * builds the queue sheet and registers it with the activity as a delegate. While a song plays, the
 * main-thread handler polls progress every 200 ms, updates the seek bar and time texts, and posts
 * result 2. The same handler is given to the more menu dialog and handles the other message codes
 * below. The player hooks (onStarted, onPaused, onBuffering and the rest) drive the play button,
 * the buffering view and the polling. A touch seek is held in userSeeking and seekPosition until
 * the finger lifts.
 */
package com.dalvotix.client.drama.lyric;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.NewPlayerMenuDialog;
import com.dalvotix.client.dj.AddToSongListDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.TimingDialog;
import com.dalvotix.client.play.feedback.FeedbackChooseActivity;
import com.dalvotix.client.setting.QualityActivity;
import com.dalvotix.client.util.ActivityUtils;

/**
 * Transport controls of the drama player: play/pause, previous/next, play mode, the seek bar, the
 * play queue and the more menu. It follows the player's state hooks and sends the play position to
 * the other delegates as result 2 (arg1 position, arg2 length, in milliseconds).
 */
public class DramaPlayerController extends SongPlaybackDelegate implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The seek bar runs from 0 to 1000, so its progress is a per-mille fraction of the track: 30 s
     * into a 120 s track is 250.
     */
    private static final int SEEKBAR_MAX = 1000;
    private static final int MSG_PROGRESS = 8;

    private ImageView playStartBtn;
    private ImageView playUpBtn;
    private ImageView playNextBtn;
    private ImageView playModelBtn;
    private View playListBtn;
    private View moreBtn;
    private View bufferingView;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView durationText;

    private PlayListSection playListSection;
    private NewPlayerMenuDialog menuDialog;
    private TimingDialog timingDialog;
    /**
     * This is true between the start and the end of a touch on the seek bar; while it is set,
     * polling does not move the thumb or the texts.
     */
    private boolean userSeeking;
    /**
     * -1 means no seek target has been set yet, and releasing the bar with -1 does not seek.
     */
    private int seekPosition = -1;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The song is read once per message, so each case sees the song current at that
            // moment, which may be null.
            Song current = PlayerController.fetchCurrentSong();
            switch (msg.what) {
                case MSG_PROGRESS:
                    updateProgress();
                    if (PlayerController.isPlaying()) {
                        // The poll repeats only while playing; once playback pauses the loop stops
                        // by itself until setPlaying or togglePlayPause restarts it.
                        sendEmptyMessageDelayed(MSG_PROGRESS, 200);
                    }
                    break;
                case 589826:
                    if (current != null) ActivityUtils.toMusicCommentActivity(activity, current);
                    break;
                case 589827:
                    if (current == null) {
                        showToast("当前没有播放歌曲喔~");
                        break;
                    }
                    Intent feedback = new Intent(activity, FeedbackChooseActivity.class);
                    feedback.putExtra("Song", (java.io.Serializable) current);
                    activity.startActivity(feedback);
                    break;
                case 589830:
                    // This is passed on to the other delegates as result 6 with no data.
                    postResult(null, 6);
                    break;
                case 589831:
                    // The timer dialog is created on first use and reused after that.
                    if (timingDialog == null) timingDialog = new TimingDialog(activity);
                    timingDialog.show();
                    break;
                case 589832:
                    activity.startActivity(new Intent(activity, QualityActivity.class));
                    break;
                case 589833:
                    // Adding to a song list needs a signed-in user; otherwise the login screen
                    // opens instead.
                    if (!MyApplication.getInstance().isLogin) {
                        activity.toLogin();
                        break;
                    }
                    new AddToSongListDialog(activity, current).show();
                    break;
            }
        }
    };

    public DramaPlayerController(SingBaseDelegateActivity activity) {
        super(activity);
    }

    @Override
    protected BaseLogic createModel() {
        // The controller has no logic of its own, and the logic callback below is empty.
        return null;
    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {
    }

    /** The queue sheet posts through the same listener (the screen's delegates). */
    @Override
    public void setListener(com.jalratia.wsing.base.delegate.ResultListener listener) {
        super.setListener(listener);
        // Before initData the section does not exist yet, so only the controller receives the
        // listener then.
        if (playListSection != null) playListSection.setListener(listener);
    }

    @Override
    protected void initView(View view) {
        playStartBtn = (ImageView) view.findViewById(R.id.play_start);
        playUpBtn = (ImageView) view.findViewById(R.id.play_up);
        playNextBtn = (ImageView) view.findViewById(R.id.play_next);
        playModelBtn = (ImageView) view.findViewById(R.id.play_model);
        playListBtn = view.findViewById(R.id.play_list);
        moreBtn = view.findViewById(R.id.iv_more);
        bufferingView = view.findViewById(R.id.buffView);
        seekBar = (SeekBar) view.findViewById(R.id.play_starter_seekbar);
        currentTimeText = (TextView) view.findViewById(R.id.play_current);
        durationText = (TextView) view.findViewById(R.id.play_duration);
    }

    @Override
    protected void initData() {
        // The max must be set before any progress update, because updates are scaled to 1000.
        if (seekBar != null) seekBar.setMax(SEEKBAR_MAX);
        playListSection = new PlayListSection(activity);
        // The queue sheet gets the screen's results (11 play mode, 3 blur) as a delegate of its own.
        activity.addDelegate(playListSection);
        // These calls show the current mode and start polling at once if something is already
        // playing.
        updatePlayModeIcon();
        refreshPlayState();
    }

    @Override
    protected void initEvent() {
        View[] views = {playStartBtn, playUpBtn, playNextBtn, playModelBtn, playListBtn, moreBtn};
        for (View v : views) {
            // The null checks let a layout that lacks some of these views still work.
            if (v != null) v.setOnClickListener(this);
        }
        if (seekBar != null) seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onSongSet(Song song) {
        if (playListSection != null) playListSection.setSong(song);
    }

    @Override
    public void onSongChanged(Song song) {
        if (playListSection != null) playListSection.onSongChanged(song);
        if (menuDialog != null) {
            menuDialog.setSong(song);
            menuDialog.setSong2(song);
        }
        // The bar and times reset to 00:00 until the next poll supplies the new song's numbers.
        setProgressViews(0, 0);
        refreshPlayState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_start:
                togglePlayPause();
                break;
            case R.id.play_up:
                // The bar restarts from 0 only when a song is bound and the player actually moved
                // to another track.
                if (song != null && PlayerController.playPrevious()) {
                    setProgressViews(0, 0);
                    PlayerController.checkConnection(0);
                }
                break;
            case R.id.play_next:
                if (song != null && PlayerController.playNext()) {
                    setProgressViews(0, 0);
                    PlayerController.checkConnection(0);
                }
                break;
            case R.id.play_model:
                // Cycles mode 1 → 2 → 3 → 1; mode 0 counts as 1.
                int index = PlayerController.fetchPlayMode();
                if (index == 0) index = 1;
                index = index == 3 ? 1 : index + 1;
                PlayerController.setPlayMode(index);
                updatePlayModeIcon();
                // This tells the other delegates, including the queue sheet, that the mode
                // changed.
                postResult(null, 11);
                break;
            case R.id.play_list:
                playListSection.show(v);
                break;
            case R.id.iv_more:
                showMoreMenuForCurrent();
                break;
        }
    }

    private void togglePlayPause() {
        if (song == null) return;
        // State 3 is buffering: taps are ignored then.
        if (PlayerController.getPlayerState() == 3) return;
        if (PlayerController.isPlaying()) {
            PlayerController.pause();
            // Pausing stops the polling at once.
            handler.removeMessages(MSG_PROGRESS);
        } else {
            PlayerController.playCurrent();
            handler.removeMessages(MSG_PROGRESS);
            // The first poll comes after 20 ms, and polling then repeats every 200 ms while
            // playing.
            handler.sendEmptyMessageDelayed(MSG_PROGRESS, 20);
        }
    }

    /**
     * Same reading of the player calls as the other control panels: getRepeatMode() is the played
     * position and getCurrentIndex() the track length, in milliseconds.
     */
    private void updateProgress() {
        int position = PlayerController.getPlayStateOrZero();
        long total = PlayerController.getCurrentPosition();
        if (!userSeeking) setProgressViews(position, total);
        LogicResult result = new LogicResult();
        result.setArg1(position);
        // The length is narrowed to int for arg2. The result is posted even while the user drags,
        // so the other delegates keep getting the player's position.
        result.setArg2((int) total);
        postResult(result, 2);
    }

    private void setProgressViews(int position, long total) {
        // A zero or negative total gives 0 instead of dividing by it; for example, 30000 of 120000
        // ms gives 250.
        if (seekBar != null) seekBar.setProgress(total <= 0 ? 0 : (int) (position / (float) total * SEEKBAR_MAX));
        // Positions are in milliseconds and are turned into whole seconds here.
        if (currentTimeText != null) currentTimeText.setText(formatTime(position / 1000));
        if (durationText != null) durationText.setText(formatTime((int) (total / 1000)));
    }

    private static String formatTime(int seconds) {
        // Minutes are not capped at 59, so 3725 seconds gives "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    private void updatePlayModeIcon() {
        if (playModelBtn == null) return;
        // Modes 2 and 3 have their own icons; any other mode, including 0 and 1, shows the order
        // icon.
        switch (PlayerController.fetchPlayMode()) {
            case 2:
                playModelBtn.setImageResource(R.drawable.ic_drama_repeat_30x30);
                break;
            case 3:
                playModelBtn.setImageResource(R.drawable.ic_drama_random_30x30);
                break;
            default:
                playModelBtn.setImageResource(R.drawable.ic_drama_order_30x30);
                break;
        }
    }

    private void setBuffering(boolean buffering) {
        if (bufferingView != null) bufferingView.setVisibility(buffering ? View.VISIBLE : View.GONE);
    }

    private void setPlaying(boolean playing) {
        if (playStartBtn != null) playStartBtn.setSelected(playing);
        // Clearing the queue first keeps a single polling chain even when this is called
        // repeatedly.
        handler.removeMessages(MSG_PROGRESS);
        // sendEmptyMessage runs the first poll immediately.
        if (playing) handler.sendEmptyMessage(MSG_PROGRESS);
    }

    public void refreshPlayState() {
        setBuffering(PlayerController.getPlayerState() == 3);
        setPlaying(PlayerController.isPlaying());
    }

    public void refreshSongState() {
        Song current = PlayerController.fetchCurrentSong();
        if (current != null) onSongChanged(current);
    }

    public void showMoreMenuForCurrent() {
        Song current = PlayerController.fetchCurrentSong();
        if (current == null) {
            showToast("当前没有播放歌曲喔~");
            return;
        }
        // The dialog is created once and reused, and each time it is shown it is rebound to the
        // current song.
        if (menuDialog == null) menuDialog = new NewPlayerMenuDialog(activity, handler, 0);
        menuDialog.setSong2(current);
        menuDialog.setSong(current);
        menuDialog.show();
    }

    public void hidePanel() {
        if (menuDialog != null && menuDialog.isShowing()) menuDialog.dismiss();
        refreshPlayState();
    }

    public void onViewMinimized() {
    }

    public void onChangedAlpha(float alpha) {
        // As alpha goes from 0 to 1 the queue button fades out; for example, 0.25 leaves it at
        // 0.75.
        if (playListBtn != null) playListBtn.setAlpha(1f - alpha);
    }

    public void onUnlock(SongToggle songToggle) {
        updateUnlock(songToggle);
        refreshPlayState();
    }

    public void onStopped() {
        setBuffering(false);
        refreshPlayState();
    }

    public void onPreparing() {
        setPlaying(false);
        setProgressViews(0, 0);
    }

    public void onPlayFailed() {
        setBuffering(false);
        setPlaying(false);
    }

    public void onPaused() {
        setPlaying(false);
    }

    public void onStarted() {
        setBuffering(false);
        setPlaying(true);
    }

    public void onCompleted() {
        setPlaying(false);
        setProgressViews(0, 0);
    }

    public void onBuffering() {
        setBuffering(true);
    }

    public void onResumeHook() {
        updatePlayModeIcon();
        refreshPlayState();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && userSeeking) {
            long total = PlayerController.getCurrentPosition();
            // The bar is mapped back to milliseconds against the length from the same call
            // updateProgress reads. For example, progress 500 with a 200000 total gives 100000 ms,
            // and only the time text shows this until the bar is released.
            seekPosition = (int) (total * (progress / (float) SEEKBAR_MAX));
            if (currentTimeText != null) currentTimeText.setText(formatTime(seekPosition / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        userSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // A seek happens only when a drag was tracked, the player connection holds, and a target
        // was set during the drag.
        if (userSeeking && PlayerController.ensureConnected() && seekPosition > -1) {
            PlayerController.seekWithinDuration(seekPosition);
        }
        // Both fields are reset in every case, so the next poll moves the bar again.
        userSeeking = false;
        seekPosition = -1;
    }

    @Override
    public void onDestroy() {
        // Pending polls and menu messages are removed so that none of them runs after destroy.
        handler.removeCallbacksAndMessages(null);
        if (playListSection != null) playListSection.onDestroy();
        super.onDestroy();
    }
}
