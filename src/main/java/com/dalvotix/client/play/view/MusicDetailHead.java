/*
 * Drives the header of a song detail screen: the play count label, a play/pause button with a
 * loading spinner, and a danmaku on/off switch. attachView binds the views and click listeners,
 * then handleResponse stores the song from result code 8195 and fills in the count. Most player
 * state callbacks call refreshPlayState, which compares the player's current song with this one to
 * pick the icon and spinner. A play click pauses, resumes or starts playback depending on whether
 * the player already holds this song, then logs a click event chosen by source and song type.
 */
package com.dalvotix.client.play.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.android.player.OnPlayStateListener;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.stats.StatisticsSwitch;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.MusicdetailActivity;
import com.dalvotix.client.play.comment.SongCommentRequest;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import stats.click.count.log.ClickCountLogger;

public class MusicDetailHead extends MusicDetailPart implements View.OnClickListener, OnPlayStateListener {

    private ImageView playIcon;
    private ImageView danmuSwitchIcon;
    private ViewGroup danmuSwitch;
    private TextView playCountView;
    /**
     * Supplied through setDanmuController; while null, taps on the danmaku switch do nothing.
     */
    private DanmakuController danmuController;
    /**
     * Null until handleResponse delivers a song; while null, play taps are ignored and
     * refreshPlayState always shows the play icon with the spinner hidden.
     */
    private Song song;
    private SongCommentRequest playController;
    private ProgressBar loadingProgressBar;
    private LoadingDialog dialog;
    private String source;
    public static boolean enabled = true;

    public MusicDetailHead(MusicdetailActivity parentActivity, SongCommentRequest controller) {
        super(parentActivity);
        this.playController = controller;
    }

    private HashMap<String, CharSequence> textCache = new HashMap<String, CharSequence>();

    /**
     * playCountView is only set by initViews, so attachView must run before a song arrives here.
     * The icon is refreshed too, because the song it is compared against has just changed.
     */
    private void updatePlayCount() {
        if (song != null) {
            playCountView.setText("播放次数:" + song.getPlayCount());
            refreshPlayState();
        }
    }

    @Override
    public void OnPlayStatePrepared() {
        refreshPlayState();
    }

    @Override
    public void OnPlayStateInit() {

    }

    @Override
    public void OnPlayStateStart() {
        refreshPlayState();
    }

    @Override
    public void OnPlayStatePaused() {
        refreshPlayState();
    }

    /**
     * The play icon is set directly before the refresh, so a stop shows the play icon even when
     * the player no longer holds this song.
     */
    @Override
    public void OnPlayStateStoped() {
        if (this.playIcon != null) {
            this.playIcon.setImageResource(R.drawable.music_detail_play_icon);
            refreshPlayState();
        }
    }

    @Override
    public void OnPlayStateError() {
        refreshPlayState();
    }

    @Override
    public void OnPlayStateEnd() {
        refreshPlayState();
    }

    @Override
    public void OnPlayQueueNotify() {

    }

    @Override
    public void OnPlayStateOnBuff() {

    }

    @Override
    public void OnPlayOnResume() {
        refreshPlayState();
    }

    @Override
    public void OnUnlockSong(SongToggle song) {
    }

    /**
     * attachView calls super.attachView first, so the parent's setup runs before these lookups in
     * rootView.
     */
    public void initViews() {
        dialog = new LoadingDialog(activity);
        playIcon = (ImageView) rootView.findViewById(R.id.play_icon);
        danmuSwitchIcon = (ImageView) rootView.findViewById(R.id.danmu_switch_iv);
        danmuSwitch = (ViewGroup) rootView.findViewById(R.id.danmu_switch);
        playCountView = (TextView) rootView.findViewById(R.id.play_count);
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_progressBar);
    }

    /**
     * Views must be found before listeners are attached; reversing these two calls would
     * dereference null fields.
     */
    @Override
    public void attachView(View contentView) {
        super.attachView(contentView);
        initViews();
        setClickListeners();
    }

    /**
     * Only result code 8195 is acted on; a null return object keeps whatever song was already
     * shown.
     */
    public void handleResponse(LogicResult response, int encode) {
        switch (encode) {
            // song info loaded
            case 8195:
                Song song = (Song) response.getReturnObject();
                if (song != null) {
                    this.song = song;
                    updatePlayCount();
                }
                break;
            default:
                break;
        }
    }

    public void setDanmuController(DanmakuController danmuController) {
        this.danmuController = danmuController;
    }

    public void setClickListeners() {
        playIcon.setOnClickListener(this);
        danmuSwitch.setOnClickListener(this);
    }

    /**
     * Only disables and hides the controls; refreshPlayState can still change the hidden icon
     * because it checks for null, not visibility.
     */
    public void hideControls() {
        playIcon.setEnabled(false);
        danmuSwitch.setEnabled(false);
        playCountView.setVisibility(View.GONE);
        danmuSwitch.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
    }

    /**
     * The null check makes this a no-op until the views are bound, which matters because player
     * callbacks can fire earlier. Example: player holds this song in state 5 gives the pause icon
     * with the spinner hidden; state 3 gives the play icon with the spinner shown; any other song
     * or no song gives the play icon with no spinner.
     */
    public void refreshPlayState() {

        if (playIcon != null) {
            Song player = PlaybackServiceUtil.getPlayerSong();
            // Matching here uses equals on the song, while onClick matches by getKey.
            if (song != null && player != null && player.equals(song)) {
                int state = PlaybackServiceUtil.getState();
                if (state == 5) { // 播放中
                    playIcon.setImageResource(R.drawable.music_detail_pause_icon);
                } else {
                    playIcon.setImageResource(R.drawable.music_detail_play_icon);
                }
                if (state == 3) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                } else {
                    loadingProgressBar.setVisibility(View.GONE);
                }
            } else {
                playIcon.setImageResource(R.drawable.music_detail_play_icon);
                loadingProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client_layer_back_button:
                activity.onBackPressed();
                break;
            case R.id.play_icon:
                if (song != null) {
                    PlayPageStatistics.reportPlay();
                    Song player = PlaybackServiceUtil.getPlayerSong();
                    // Same key: a playing song is paused, a paused one resumes, and any other
                    // state restarts it through playMusic with the activity's class name as its
                    // source.
                    if (player != null && song != null && song.getKey().equals(player.getKey())) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                            // Icons in this branch are set at once instead of waiting for the
                            // state callbacks, which later overwrite them through
                            // refreshPlayState.
                            playIcon.setImageResource(R.drawable.music_detail_play_icon);
                        } else {
                            if (PlaybackServiceUtil.isPauseing()) {
                                PlaybackServiceUtil.play();
                            } else {
                                song.setFromName(activity.getClass().getName());
                                PlaybackServiceUtil.playMusic(song, true);
                            }

                            playIcon.setImageResource(R.drawable.music_detail_pause_icon);
                        }
                    } else {
                        // A different song in the player (or none) starts this song; the icon is
                        // left for the Start or Prepared callback to update.
                        song.setFromName(activity.getClass().getName());
                        PlaybackServiceUtil.playMusic(song, true);
                    }
                    // Logging needs both a source and a song type. Under MusicLibrary the event
                    // depends on the type, and a type other than yc, fc or bz logs nothing. The
                    // other three sources log one total, whatever the type. Each event goes to
                    // MobclickAgent, and to ClickCountLogger only when StatisticsSwitch is on.
                    if (source != null && song != null && song.getType() != null) {
                        if ("MusicLibrary".equals(source)) {
                            if (song.getType().equals("yc")) {
                                //原创歌曲播放按钮点击量
                                MobclickAgent.onEvent(activity, "ycSongbePlayCountFromLibrary");
                                if (StatisticsSwitch.isOn()) {
                                    ClickCountLogger.getInstance().log("点击次数-原创歌曲的播放按钮", 1);
                                }
                            } else if (song.getType().equals("fc")) {
                                //翻唱歌曲的播放按钮点击量
                                MobclickAgent.onEvent(activity, "fcSongbePlayCountFromLibrary");
                                if (StatisticsSwitch.isOn()) {
                                    ClickCountLogger.getInstance().log("点击次数-翻唱歌曲的播放按钮", 1);
                                }
                            } else if (song.getType().equals("bz")) {
                                //伴奏歌曲的播放按钮点击量
                                MobclickAgent.onEvent(activity, "bzSongbePlayCountFromLibrary");
                                if (StatisticsSwitch.isOn()) {
                                    ClickCountLogger.getInstance().log("点击次数-伴奏歌曲的播放按钮", 1);
                                }
                            }
                        } else if ("SongListActivity".equals(source)) {
                            //推荐歌单中歌曲的播放按钮点击量（总数）
                            MobclickAgent.onEvent(activity, "songListSongClickCount");
                            if (StatisticsSwitch.isOn()) {
                                ClickCountLogger.getInstance().log("点击次数-推荐歌单中歌曲播放按钮（总数）", 1);
                            }
                        } else if ("MusicianList".equals(source)) {
                            //推荐音乐人歌曲播放按钮点击量（总数）
                            MobclickAgent.onEvent(activity, "musicianSongClickCount");
                            if (StatisticsSwitch.isOn()) {
                                ClickCountLogger.getInstance().log("点击次数-推荐音乐人的歌曲播放按钮（总数）", 1);
                            }
                        } else if ("DynamicList".equals(source)) {
                            //动态页动态的播放按钮的点击量
                            MobclickAgent.onEvent(activity, "dynamicSongPlayCount");
                            if (StatisticsSwitch.isOn()) {
                                ClickCountLogger.getInstance().log("点击次数-动态页歌曲的播放按钮", 1);
                            }
                        }
                    }
                }
                break;
            case R.id.danmu_switch:
                if (danmuController != null) {
                    // Nothing happens, not even the statistic, when the controller refuses to
                    // toggle.
                    if (danmuController.canToggle()) {
                        PlayPageStatistics.reportBulletScreenSwitch();
                        danmuController.toggle();
                        // The icon is read from the controller's visibility after the toggle, so
                        // GONE shows the closed icon and any other visibility shows the open one.
                        if (danmuController.getVisibility() == View.GONE) {
                            danmuSwitchIcon.setImageResource(R.drawable.danmu_close_status);
                        } else {
                            danmuSwitchIcon.setImageResource(R.drawable.danmu_open_status);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
