/*
 * Drives a full-screen player page: a two-page pager whose pages are run by their own controllers,
 * a seek bar mirrored by a thin progress bar, play, next and collect buttons, a blurred cover
 * background and two small popups above the seek bar. Playback callbacks from the base class
 * choose the play icon and decide whether the self-reposting progressUpdater runs on the shared
 * handler, which also receives numeric menu action codes. Each refresh reads position, duration
 * and buffer state from PlaybackServiceUtil and scales them to 0–100. Lifecycle events reach both
 * controllers through a LifecycleDispatcher, and lyric load callbacks and file-update events feed
 * the first page's controller.
 */
package com.dalvotix.client.play;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.nineoldandroids.animation.Animator;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MusicMenuDialog;
import com.zaltatro.common.share.ShareDialog;
import com.dalvotix.client.dialog.NewPlayerMenuDialog;
import com.dalvotix.client.dialog.SongInfoDialog;
import com.dalvotix.client.live.widget.CircleIndicator;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.LifecycleDispatcher;
import com.dalvotix.client.picture.SongPicSaver;
import com.dalvotix.client.play.feedback.FeedbackChooseActivity;
import com.dalvotix.client.play.stats.PlayStats;
import com.dalvotix.client.setting.QualityActivity_;
import com.dalvotix.client.util.AnimaUtils;
import com.dalvotix.client.util.FrescoUtil;
import com.dalvotix.client.util.StackBlurManager;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CircleBackClickImageButton;
import com.dalvotix.client.widget.CirclePlayImageButton;
import com.dalvotix.client.widget.FindViewPager;
import com.dalvotix.client.widget.PlaySeekBar;
import com.dalvotix.client.widget.SlidingTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

public class MusicHeartFragment extends SingBaseSupportFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MusicMenuDialog.OnMenuActionListener, LyricCallback, SongPlayCallback {
    /***提示信息的悬浮框**/
    private PopupWindow preparedPopup;
    /**
     * Shows the mm:ss seek target while dragging; showSeekPopup builds it lazily, so
     * onProgressChanged records no target until it exists.
     */
    private PopupWindow timePopup;
    private TextView preparedText, timePopupText;
    /**
     * Positions and durations are milliseconds shown as minutes and seconds; no hour field is
     * printed, so 3,660,000 ms prints as 01:00.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
    {
        // Formatting in UTC makes a millisecond count print as elapsed time: 90000 gives 01:30 in
        // any device time zone, whereas a local zone with a non-whole-hour offset would add its
        // offset minutes.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Its selected state mirrors whether the current song is collected; it is set on playback
     * start, after loadData and after each collect toggle.
     */
    private ImageView collectButton;
    /**
     * Created on the first poster save request, then reused with setSong for later songs.
     */
    private SongPicSaver posterSaver;
    private RelativeLayout pageBg;
    //用来盖住背景图的View,有了它，背景图就不显得那么鲜亮了
    private View alphaView;
  //遮罩背景的alpha值，取值范围是0~255
    private int blurAlpha = 170;
    /**
     * Receives the blurred cover; pageBg is made visible instead when the cover fails to load or
     * no song is current.
     */
    private ImageView bgView;
    private MusicMenuDialog musicMenuDialog;
    SongInfoDialog songInfoDialog;
    /**
     * Pushes a 0–100 value to the seek bar, the thin progress bar and the first page's controller.
     * Negative values are dropped, and while the user holds the thumb nothing is written, so the
     * 50 ms updater does not pull the thumb away from the finger.
     */
    private void setProgressValue(int progress) {
        if (progress >= 0) {
            if (trackingTouch) {
                return;
            }
            seekBar.setProgress(progress);
            progressBar.setProgress(progress);
            playPageController.setProgress(progress);
        }
    }

    /**
     * Centres the popup over the view and places it 20dp above the view's top: with the view at
     * x=100, 600px wide and the popup 240px (80dp at density 3), its left edge lands at 100 + (600
     * − 240) / 2 = 280. It is built once and shown only when not already showing, so repeated
     * calls do not stack popups.
     */
    private void showSeekPopup(View view) {
        int popupWidth = ToolUtils.dip2px(getActivity(), 80);
        if (timePopup == null) {
            int popupHeight = ToolUtils.dip2px(getActivity(), 30);
            timePopup = new PopupWindow(timePopupText, popupWidth, popupHeight);
            timePopup.setBackgroundDrawable(new BitmapDrawable());
            timePopup.setFocusable(false);
            timePopup.setOutsideTouchable(false);
            timePopup.update();
        }
        if (!timePopup.isShowing()) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            timePopup.showAtLocation(view, Gravity.NO_GRAVITY,
                    location[0] + ((view.getWidth() - popupWidth) / 2),
                    location[1] - timePopup.getHeight() - ToolUtils.dip2px(getActivity(), 20));
        }

    }

    /**
     * Same centring as showSeekPopup, but its 20dp-high box spans 72dp to 52dp above the view,
     * clear of the seek popup's 50dp to 20dp band. Any exception raised while building or showing
     * it is swallowed.
     */
    private void showPreparedPopup(View view) {
        try {
            int popupWidth = ToolUtils.dip2px(getActivity(), 80);
            if (preparedPopup == null) {
                int popupHeight = ToolUtils.dip2px(getActivity(), 20);
                preparedPopup = new PopupWindow(preparedText, popupWidth, popupHeight);
                preparedPopup.setBackgroundDrawable(new BitmapDrawable());
                preparedPopup.setFocusable(false);
                preparedPopup.setOutsideTouchable(false);
                preparedPopup.update();
            }
            if (!preparedPopup.isShowing()) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                preparedPopup.showAtLocation(view, Gravity.NO_GRAVITY,
                        location[0] + ((view.getWidth() - popupWidth) / 2),
                        location[1] - preparedPopup.getHeight() - ToolUtils.dip2px(getActivity(), 52));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns both bars and both time labels to zero after a track ends, stops or is prepared;
     * during a drag setProgressValue skips the bars but the labels still reset.
     */
    private void resetProgressDisplay() {
        setProgressValue(0);
        timeText.setTextView(timeFormat.format(0));
        durationText.setTextView(timeFormat.format(0));
    }

    /**
     * Dismisses only while the host activity exists and is not finishing; exceptions are
     * swallowed.
     */
    private void dismissTimePopup() {
        try {
            if (getActivity() != null && !getActivity().isFinishing() && timePopup != null && timePopup.isShowing())
                timePopup.dismiss();
        } catch (Exception e) {

        }
    }


    /**
     * Reads player state and scales it to the shared 0–100 range of both bars, then writes both
     * time labels from the raw millisecond values.
     */
    private void refreshProgress() {
        long bufferProgress = PlaybackServiceUtil.getBufferSize();
        long totalProgress = PlaybackServiceUtil.getTotalSize();
        long currentPosition = PlaybackServiceUtil.getCurrentPosition();
        long duration = PlaybackServiceUtil.getDuration();
        // The controller gets the raw position in milliseconds, independent of the percentage
        // values below.
        playPageController.setPosition(currentPosition);
        // The maximum is reset to 100 on every refresh, so every percentage written afterwards
        // uses the same scale.
        seekBar.setMax(100);
        progressBar.setMax(100);
        // For network songs the buffer value is used as the secondary progress directly, without
        // scaling.
        if (PlaybackServiceUtil.isNetSong()) {
            seekBar.setSecondaryProgress((int) bufferProgress);
            progressBar.setSecondaryProgress((int) bufferProgress);
        } else {
            // A zero total size would divide by zero, so the buffer bar is cleared instead.
            if (totalProgress == 0) {
                seekBar.setSecondaryProgress(0);
                progressBar.setSecondaryProgress(0);
                playPageController.setPosition(currentPosition);
            } else {
                // Local buffer share as a percentage: 2,500,000 of 5,000,000 gives 50.
                int buff = (int) ((bufferProgress * 100) / totalProgress);
                seekBar.setSecondaryProgress(buff);
                progressBar.setSecondaryProgress(buff);
                // setProgressValue below sends the controller the playback percentage right after
                // this, unless a drag is in progress.
                playPageController.setProgress(buff);
            }
        }
        // Zero duration yields 0 instead of dividing by zero; otherwise 90,000 ms of 240,000 ms
        // gives 37 by integer division.
        if (duration == 0) {
            setProgressValue(0);
        } else {
            setProgressValue((int) ((currentPosition * 100) / duration));
        }
        timeText.setTextView(timeFormat.format(currentPosition));
        durationText.setTextView(timeFormat.format(duration));
    }

    /**
     * Inflates both popup text views and builds the prepared popup up front; showSeekPopup later
     * wraps the timePopupText inflated here, so this must run before any drag.
     */
    private void initPopups() {
        //准备歌曲的提示popup...
        preparedText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.play_prepared, null);
        timePopupText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.play_prepared_time, null);
        if (preparedPopup == null) {
            int popupWidth = ToolUtils.dip2px(getActivity(), 80);
            int popupHeight = ToolUtils.dip2px(getActivity(), 20);
            preparedPopup = new PopupWindow(preparedText, popupWidth, popupHeight);
            preparedPopup.setBackgroundDrawable(new BitmapDrawable());
            preparedPopup.setFocusable(false);
            preparedPopup.setOutsideTouchable(false);
            preparedPopup.update();
        }
    }

    private void dismissPreparedPopup() {
        try {
            if (getActivity() != null && !getActivity().isFinishing() && preparedPopup != null && preparedPopup.isShowing())
                preparedPopup.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Only state 2 shows the pause icon; every other code shows the start icon. State 1 also shows
     * the prepared popup above the seek bar, and any other state hides it.
     */
    private void updatePlayButton() {
        int state = PlaybackServiceUtil.getState();
        if (state == 2) {
            playIcon.setImageResource(R.drawable.player_pause_pressed);
        } else if (state == 4) {
            playIcon.setImageResource(R.drawable.player_start_pressed);
        } else {
            playIcon.setImageResource(R.drawable.player_start_pressed);
        }
        if (state == 1) {
            playIcon.setImageResource(R.drawable.player_start_pressed);
            showPreparedPopup(seekBar);
        } else {
            dismissPreparedPopup();
        }
    }


    @Override
    public void updateSongOnPlaybackEnd() {
        super.updateSongOnPlaybackEnd();
        handler.removeCallbacks(progressUpdater);
        updatePlayButton();
        resetProgressDisplay();
        playPageController.onPlayEnd();
    }

    @Override
    public void onPlaybackError() {
        super.onPlaybackError();
        playPageController.onPlayError();
        updatePlayButton();
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void updateSongOnPlaybackInit() {
        super.updateSongOnPlaybackInit();

    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        updatePlayButton();
        playPageController.onPlayPaused();
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void updateSongOnPlaybackPrepared() {
        super.updateSongOnPlaybackPrepared();
        handler.removeCallbacks(progressUpdater);
        loadSongCover();
        updatePlayButton();
        resetProgressDisplay();
        if (playPageController != null) {
            playPageController.onPlayPrepared();
        }
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        handler.removeCallbacks(progressUpdater);
        loadSongCover();
        updatePlayButton();
        handler.post(progressUpdater);

        LyricLoader.getInstance(MyApplication.getInstance()).load(getCurrentSong());
        boolean isLove = CollectionManager.getInstance().isSongCollected(getCurrentSong(), getActivity());
        collectButton.setSelected(isLove);
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        handler.removeCallbacks(progressUpdater);
        playPageController.onPlayStopped();
        updatePlayButton();
        resetProgressDisplay();
    }


    /**
     * Created during fragment construction, so it runs on that thread's looper. Besides hosting
     * progressUpdater and the posted lyric callbacks, it handles numeric action codes; it is
     * passed to NewPlayerMenuDialog, and most cases return early when a needed song, network or
     * storage is missing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Song song = getCurrentSong();
            switch (msg.what) {
                // Share needs a song and a network connection; the click counter is logged only
                // when KGLog.isDebug() is true.
                case 589829:
                    if (song == null) {
                        return;
                    }
                    if (!ToolUtils.checkNetwork(getActivity())) {
                        showToast(getResources().getString(R.string.err_no_net));
                        return;
                    }
                    if (KGLog.isDebug()) {
                        stats.click.count.log.ClickCountLogger.getInstance().log("点击次数-分享按钮", 1);
                    }
                    new ShareDialog(getActivity(), getCurrentSong(), 259).show();
                    break;
                // Poster save requires login, then a song, a network connection and an SD card,
                // checked in that order; users who are not logged in are sent to login.
                case 589828:
                    if (MyApplication.getInstance().isLogin) {
                        if (song == null) {
                            return;
                        }
                        if (!ToolUtils.checkNetwork(getActivity())) {
                            showToast(getResources().getString(R.string.err_no_net));
                            return;
                        }
                        if (!ToolUtils.isExistSdcard()) {
                            ToolUtils.showToast(getActivity(), getResources().getString(R.string.down_pic));
                            return;
                        }
                        if (posterSaver == null) {
                            posterSaver = new SongPicSaver(getActivity(), song);
                        } else {
                            posterSaver.setSong(song);
                        }
                        posterSaver.save();

                    } else {
                        toLogin();
                    }


                    break;
                // Opens MusicdetailActivity with the song as a Serializable extra under the "Song"
                // key.
                case 589825:
                    Intent mIntent_PLANYERMENU_COMMENT = new Intent(getActivity(), MusicdetailActivity.class);
                    Bundle mBundle_PLAYERMENU_COMMENT = new Bundle();
                    mBundle_PLAYERMENU_COMMENT.putSerializable("Song", song);
                    mIntent_PLANYERMENU_COMMENT.putExtras(mBundle_PLAYERMENU_COMMENT);
                    startActivity(mIntent_PLANYERMENU_COMMENT);
                    break;
                // Same target and extra as the case above, built with setClass, plus a debug-only
                // click count.
                case 589826:
                    //跳转详情页面
                    Intent mIntent_PLAYERMENU_DETAIL = new Intent();
                    Bundle mBundle_PLAYERMENU_DETAIL = new Bundle();
                    mBundle_PLAYERMENU_DETAIL.putSerializable("Song", song);
                    mIntent_PLAYERMENU_DETAIL.putExtras(mBundle_PLAYERMENU_DETAIL);
                    mIntent_PLAYERMENU_DETAIL.setClass(getActivity(), MusicdetailActivity.class);
                    startActivity(mIntent_PLAYERMENU_DETAIL);
                    if (KGLog.isDebug())
                        stats.click.count.log.ClickCountLogger.getInstance().log("点击次数-播放页点击歌曲详情页", 1);
                    break;
                case 589827:
                    //跳转反馈页面
                    if (song == null) {
                        showToast("当前没有播放歌曲喔~");
                        return;
                    }
                    // The song travels under the same "Song" key used by the other menu targets.
                    Intent mIntent_PLAYERMENU_FEEDBACK = new Intent(getActivity(), FeedbackChooseActivity.class);
                    Bundle mBundle_PLAYERMENU_FEEDBACK = new Bundle();
                    mBundle_PLAYERMENU_FEEDBACK.putSerializable("Song", song);
                    mIntent_PLAYERMENU_FEEDBACK.putExtras(mBundle_PLAYERMENU_FEEDBACK);
                    startActivity(mIntent_PLAYERMENU_FEEDBACK);
                    break;
                // With a lyric available, shows a fresh info dialog; without one, shows the reused
                // menu dialog followed by a new play option dialog.
                case 589830:
                    Song song1 = getCurrentSong();
                    //如果没有取到当前歌曲
                    if (song1 == null || playPageController == null) {
                        return;
                    }
                    if (playPageController.hasLyric()) {
                        // The info dialog is built on each open with the lyric available at that moment.
                        songInfoDialog = new SongInfoDialog(getActivity(), playPageController.getLyric());
                        // A stored duration of zero or less is replaced with the player's duration
                        // before the dialog reads the song.
                        if (song1.getDuration() <= 0) {
                            song1.setDuration(PlaybackServiceUtil.getDuration());
                        }
                        songInfoDialog.setSong(song1);
                        songInfoDialog.show();
                    } else {
                        if (musicMenuDialog == null) {
                            musicMenuDialog = new MusicMenuDialog(getContext(), MusicHeartFragment.this);
                        }
                        musicMenuDialog.show();
                        //随后同样弹出播放菜单
                        new PlayOptionDialog(getActivity()).show();
                    }
                    break;
                // Opens the playback quality settings screen.
                case 589832:
                    //选择播放码率
                    Intent mintent = new Intent(getActivity(), QualityActivity_.class);
                    startActivity(mintent);
                    break;
                // Shows a new play option dialog on each request.
                case 589831:
                    new PlayOptionDialog(getActivity()).show();
                    break;
            }
        }
    };
    private SlidingTextView durationText, timeText;
    private PlaySeekBar seekBar;
    /**
     * Whether the latest progress change came from the user; onStopTrackingTouch seeks only when
     * it is true.
     */
    private boolean seekFromUser = false;
    /**
     * True between touch start and stop; setProgressValue ignores updates while it is set.
     */
    private boolean trackingTouch = false;
    /**
     * Seek target in milliseconds; -1 means no target, either because nothing was dragged or the
     * thumb reached the unbuffered part.
     */
    private long pendingSeekPosition = -1;
    /**
     * Refreshes the display and reposts itself every 50 ms, about 20 times a second; the chain
     * ends only when handler.removeCallbacks drops the pending post. If refreshProgress throws,
     * the repost is skipped and the chain stops until something posts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                refreshProgress();
                handler.postDelayed(progressUpdater, 50);
            } catch (Exception e) {
            }
        }
    };
    private CircleIndicator pointIndicator;
    private FindViewPager viewPager;
    /**
     * 页面集合
     */
    private ArrayList<View> pageViews;
    /**
     * Controller of the first pager page; receives progress, playback, lyric and file-update
     * events from this fragment.
     */
    private PlayPageController playPageController;
    private UserPageController userPageController;
    /**
     * Forwards onResume, onPause and onDestroy to both registered controllers.
     */
    private LifecycleDispatcher lifecycleDispatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LyricLoader.getInstance(MyApplication.getInstance()).addListener(this);
        return inflater.inflate(R.layout.fragment_music_heart, null);
    }

    private ProgressBar progressBar;
    private ImageView playIcon;
    private CirclePlayImageButton playButton;
    private CircleBackClickImageButton nextButton;

    @Override
    protected void initViews(View view) {
        bindTitleBar(view);
        viewPager = (FindViewPager) view.findViewById(R.id.viewPager);
        seekBar = (PlaySeekBar) view.findViewById(R.id.play_starter_seekbar);
        durationText = (SlidingTextView) view.findViewById(R.id.play_duration);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        timeText = (SlidingTextView) view.findViewById(R.id.play_time);
        pointIndicator = (CircleIndicator) view.findViewById(R.id.pointWidget);
        collectButton = (ImageView) view.findViewById(R.id.ib_collect);
        playButton = (CirclePlayImageButton) view.findViewById(R.id.play_start);
        nextButton = (CircleBackClickImageButton) view.findViewById(R.id.play_next);
        alphaView = view.findViewById(R.id.alpha_view);
        pageBg = (RelativeLayout) view.findViewById(R.id.play_page_bg);
        bgView = (ImageView) view.findViewById(R.id.bg_view);
        playIcon = (ImageView) view.findViewById(R.id.play_icon);
        initWidgets();
    }

    @Override
    protected void handleArguments(Bundle savedInstanceState) {

    }

    @Override
    protected void initState2() {
        pageViews = new ArrayList<>();
        lifecycleDispatcher = new LifecycleDispatcher();
        playPageController = new PlayPageController(getActivity());
        userPageController = new UserPageController(getActivity());
        lifecycleDispatcher.register(playPageController);
        lifecycleDispatcher.register(userPageController);
    }

    /**
     * The page order fixes the indices: index 0 is bound to playPageController and index 1 to
     * userPageController, and the indicator starts on page 0. initAdapter later hands this same
     * list to the pager.
     */
    protected void initWidgets() {
        titleView.setText("");
        helpButton.setImageResource(R.drawable.player_more_pressed);
        backButton.setImageResource(R.drawable.player_back);
        backButton.setVisibility(View.VISIBLE);
        // An alpha of 170 out of 255 makes the overlay about 67% opaque over the background image.
        alphaView.getBackground().setAlpha(blurAlpha);

        pageViews.add(View.inflate(getActivity(), R.layout.musicheart_lyric, null));
        pageViews.add(View.inflate(getActivity(), R.layout.musicheart_user, null));
        //初始化播放页控制器
        playPageController.bindView(pageViews.get(0));
        //初始化个人中心控制器
        userPageController.bindView(pageViews.get(1));
        pointIndicator.setFillColor(getResources().getColor(R.color.transparent_30));
        pointIndicator.setStrokeColor(getResources().getColor(R.color.transparent_70));
        pointIndicator.selectCircle(pageViews.size(), 0);
        initPopups();
    }

    @Override
    protected void initListeners() {
        helpButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                pointIndicator.selectCircle(pageViews.size(), i);
                PlayStats.onPageSwitch(getActivity());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initAdapter() {
        viewPager.setAdapter(new PageAdapter(pageViews));
        viewPager.setOffscreenPageLimit(pageViews.size());
    }

    @Override
    protected void loadData() {
        PlayStats.onPageShow(getActivity());
        loadSongCover();
        updatePlayButton();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int state = PlaybackServiceUtil.getState();
                if (state != 4 && state != 2) {
                    refreshProgress();
                } else {
                    handler.removeCallbacks(progressUpdater);
                    handler.post(progressUpdater);
                }
                if (state == 1) {
                    playIcon.setImageResource(R.drawable.player_start_pressed);
                    showPreparedPopup(seekBar);
                } else {
                    dismissPreparedPopup();
                }
                if (PlaybackServiceUtil.getPlayerSong() != null) {
                    LyricLoader.getInstance(MyApplication.getInstance()).load(PlaybackServiceUtil.getPlayerSong());
                }

                boolean isLove = CollectionManager.getInstance().isSongCollected(getCurrentSong(), getActivity());
                collectButton.setSelected(isLove);
            }
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleDispatcher.onDestroy();
        handler.removeCallbacks(progressUpdater);
        LyricLoader.getInstance(MyApplication.getInstance()).removeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (playPageController != null) {
            playPageController.release();
        }
    }

    @Override
    public void onClick(View v) {
        Song song = getCurrentSong();
        switch (v.getId()) {
            case R.id.client_layer_back_button:
                getActivity().finish();
                break;
            case R.id.client_layer_help_button:
                if (song == null) {
                    return;
                }
                if (helpDialog == null) {
                    helpDialog = new NewPlayerMenuDialog(getActivity(), handler, 0);
                }
                helpDialog.setSong(song);
                helpDialog.show();
                break;
            case R.id.ib_collect:
                //如果没有取到当前歌曲
                if (song == null) {
                    return;
                }
                //未登录的用户先去登录
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                    return;
                }
                PlayStats.onCollectClick(getActivity());
                // The collect state flips only after the click animation ends, based on the
                // button's selected state at that moment.
                AnimaUtils.showClickAnimation(collectButton, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        boolean isLove;
                        // The manager call returns success: a successful cancel leaves the button
                        // unselected (!true), a failed one keeps it selected, and the player is
                        // notified only on success.
                        if (collectButton.isSelected()) {
                            isLove = CollectionManager.getInstance().cancelCollectSong(getCurrentSong(), getActivity());
                            collectButton.setSelected(!isLove);
                            com.zaltatro.framework.component.widget.CustomToast.makeText(getActivity(), isLove ? "取消收藏成功" : "取消收藏失败", 3000).show();
                            if (isLove) {
                                PlaybackServiceUtil.noticeCollect(getCurrentSong(), false, false);
                            }
                        } else {
                            isLove = CollectionManager.getInstance().collectSong(getCurrentSong(), getActivity());
                            collectButton.setSelected(isLove);
                            com.zaltatro.framework.component.widget.CustomToast.makeText(getActivity(), isLove ? "收藏成功" : "收藏失败", 3000).show();
                            if (isLove) {
                                PlaybackServiceUtil.noticeCollect(getCurrentSong(), true, false);
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                break;
            case R.id.play_start:
                //播放的歌曲列表为空的情况下，不做任何操作
                Playlist list = PlaybackServiceUtil.getPlaylist();
                if (list == null || list.size() <= 0) {
                    return;
                }
                Song track = getCurrentSong();
                // Pauses if playing, resumes if paused, otherwise starts the current track from
                // scratch; the updater is stopped here and restarted by onPlaybackStart.
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else {
                    showPreparedPopup(seekBar);
                    if (PlaybackServiceUtil.isPauseing()) {
                        PlaybackServiceUtil.play();
                    } else {
                        PlaybackServiceUtil.playMusic(track, false);
                    }
                }
                handler.removeCallbacks(progressUpdater);
                break;
            // Clears the buffer size and every progress widget before requesting the next track,
            // so the old song's values are not shown while the new one prepares.
            case R.id.play_next:
                PlayStats.onNextClick(getActivity());
                PlaybackServiceUtil.setBufferSize(0);
                timeText.setTextView(timeFormat.format(0));
                durationText.setTextView(timeFormat.format(0));
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                progressBar.setSecondaryProgress(0);
                setProgressValue(0);
                PlaybackServiceUtil.next();
                handler.removeCallbacks(progressUpdater);
                showPreparedPopup(seekBar);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getSecondaryProgress() > 0)
            showSeekPopup(seekBar);
        trackingTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        trackingTouch = false;
        if (seekFromUser) {
            if (PlaybackServiceUtil.isInitialized() && pendingSeekPosition > -1) {
                if (PlaybackServiceUtil.seek((int) pendingSeekPosition)) {
                    refreshProgress();
                }
            }
        }
        seekFromUser = false;
        pendingSeekPosition = -1;
        dismissTimePopup();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        seekFromUser = fromUser;
        if (!fromUser)
            return;
        try {
            if (progress >= seekBar.getSecondaryProgress()) {
                pendingSeekPosition = -1;
                KGLog.d("dev", "progress" + progress + "  seekBar.getSecondaryProgress()" + seekBar.getSecondaryProgress());
                return;
            }
            if (timePopupText == null || timePopup == null) {
                return;
            }
            pendingSeekPosition = (PlaybackServiceUtil.getDuration() * progress) / 100;
            timePopupText.setText(timeFormat.format(pendingSeekPosition));
            KGLog.i(tag, "onProgressChanged:" + timeFormat.format(pendingSeekPosition));
            timePopup.update();
        } catch (Exception e) {

        }
    }

    @Override
    public void onCollectChanged(boolean isLiked) {

    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleDispatcher.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleDispatcher.onPause();
    }

    @Override
    public void onSlide(float degree) {

    }


    /**
     * Serves the prebuilt page views directly: each view is its own key object, instantiateItem
     * adds it at index 0 and destroyItem removes it, so isViewFromObject is an identity test.
     */
    private class PageAdapter extends android.support.v4.view.PagerAdapter {
        List<View> pages;

        PageAdapter(List<View> pages) {
            super();
            this.pages = pages;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    public Song getCurrentSong() {
        // Prefers the song the player holds and falls back to the playlist's selected song;
        // returns null when neither exists.
        Song song = PlaybackServiceUtil.getPlayerSong();
        if (song == null) {
            Playlist queue = PlaybackServiceUtil.getPlaylist();
            if (queue != null) {
                song = queue.getSelectedSong();
            }
        }
        return song;
    }


    //加载背景图
    public void loadSongCover() {
        // Returns silently without a song, the user controller or the title view; any other
        // exception is caught and printed.
        try {
            Song song = getCurrentSong();
            //如果没有取到当前歌曲
            if (song == null || userPageController == null || titleView == null) {
                return;
            }

            userPageController.setSong(song);
            titleView.setText(song.getName());
            String posterUrl = null;
            // The poster field is read as a JSON array string whose first element is the URL;
            // values of four characters or fewer are skipped, and a parse failure leaves the URL
            // null.
            if (song != null && song.getPoster() != null && song.getPoster().length() > 4) {
                try {
                    posterUrl = (String) new JSONArray(song.getPoster()).get(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Without a poster URL, a non-empty photo field is used instead.
            if (song != null && TextUtils.isEmpty(posterUrl) && !TextUtils.isEmpty(song.getPhoto())) {
                posterUrl = song.getPhoto();

            }

            FrescoUtil.getBitmap(ToolUtils.getBigPhotoUri(posterUrl), getActivity(), new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                    if (bitmap != null) {
                        // A mutable ARGB_8888 copy is blurred with radius 15 off the main thread;
                        // onPostExecute runs on the main thread and sets the image, or shows
                        // pageBg if no song is current by then.
                        final Bitmap blurSource = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        new AsyncTask<Bitmap, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(Bitmap... params) {
                                Bitmap result = null;
                                try {
                                    result = new StackBlurManager(params[0]).processNatively(15);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                if (result != null) {
                                    if (getCurrentSong() == null) {
                                        bgView.setVisibility(View.GONE);
                                        pageBg.setVisibility(View.VISIBLE);
                                    } else {
                                        bgView.setVisibility(View.VISIBLE);
                                        bgView.clearAnimation();
                                        bgView.setImageBitmap(result);
                                        blurSource.recycle();
                                    }
                                }

                            }
                        }.execute(blurSource);
                    }
                }

                @Override
                protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                    // A failed image load shows pageBg as the background.
                    pageBg.setVisibility(View.VISIBLE);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isUseEventBus() {
        return true;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected com.jalratia.wsing.base.BaseLogic createLogic() {
        return null;
    }

    @Override
    public void onLogicCallback(LogicResult events, int position) {

    }

    private NewPlayerMenuDialog helpDialog;

    @Override
    public void onBackStart(final Song song) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playPageController.onBackStart(song);
            }
        });
    }

    @Override
    public void onBackFailure(final Song song) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playPageController.onBackFailure(song);
            }
        });
    }

    @Override
    public void onBackSuccess(final Song song) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playPageController.onBackSuccess(song);
            }
        });
    }

    @Override
    public void onBackLocal(final Song song) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playPageController.onBackLocal(song);
            }
        });
    }

    /**
     * Acts only when the event's song hash matches the player's current song. An existing lyric
     * file is renamed into LyricCache.LYRIC_DIR as the hash plus ".krc"; the bean's path changes
     * only if the rename succeeds, so a failed rename keeps the old path. The bean is then passed
     * to the controller and saved to the lyric cache.
     */
    public void onEventMainThread(SongFileUpdateEvent event) {
        if (event == null) return;
        Song currentSong = PlaybackServiceUtil.getPlayerSong();
        if (currentSong == null) return;
        if (event.song.getHash().equals(currentSong.getHash())) {
            File lrcFile = new File(event.lyricBean.getFilePath());
            if (!lrcFile.isFile()) return;
            File renameFile = new File(LyricCache.LYRIC_DIR + File.separator + event.song.getHash() + ".krc");
            if (lrcFile.renameTo(renameFile))
                event.lyricBean.setFilePath(renameFile.getAbsolutePath());
            if (playPageController != null) {
                playPageController.updateLyric(event.lyricBean);
            }
            com.dalvotix.client.database.LyricCache.saveLyric(getActivity(), event.lyricBean);
        }
    }
}
