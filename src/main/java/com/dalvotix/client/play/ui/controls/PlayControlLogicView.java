/*
 * Drives the control area of the player page: the transport buttons, the seek and progress bars
 * with time labels, the collect, download, comment and share actions, the play-queue popup, and a
 * blurred, palette-tinted background for the current song. Player events arrive through the
 * lifecycle overrides (onLoad, onShow, onSongChanged and others) and through EventBus. A private
 * handler re-posts message 8 every 100 ms to poll PlayerController and redraw progress. Playlist
 * loading and cover blurring run on getExecutor() and post their view changes back through
 * getHandler(). currentSong is the shared state most handlers check first, and setupLogic and
 * setupListeners depend on the views found by initView.
 */
package com.dalvotix.client.play.ui.controls;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.zaltatro.common.player.minidesk.KeyValuePair;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.NewPlayerMenuDialog;
import com.dalvotix.client.leaders.LeaderManager;
import com.dalvotix.client.leaders.entity.LeaderEntity;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.entity.RecommendSongCollectEvent;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.play.adapter.PlayerListPopAdapter;
import com.dalvotix.client.play.model.SongTextPair;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.play.ui.PlayerActivity2;
import com.dalvotix.client.play.util.DjSongListCache;
import com.dalvotix.client.play.widget.NoMarqueeTextView;
import com.dalvotix.client.play.widget.PlayProgressBar;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.ringtone.DownloadHelper;
import com.dalvotix.client.ringtone.RingtoneDonateController;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.AnimaUtils;
import com.dalvotix.client.util.BlurProcessor;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CirclePlayImageButton;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.PlaySeekBar;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class PlayControlLogicView extends PlayBaseLogic implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Sent as the value of every KeyValuePair this class posts, so its own KeyValuePair handler
	 * can recognise and skip its own events.
	 */
	protected final String viewName = "PlayControlLogicView";
	/**
	 * Common scale for the progress bar and seek bar; a position maps to it as its fraction times
	 * 1000.
	 */
	private final int SEEKBAR_MAX = 1000;
	private ImageView blurBackground;
	private ViewGroup moreLayout;
	private ImageButton playModelBtn;
	private ImageButton playUpBtn;
	private CirclePlayImageButton playStartBtn;
	private ImageButton playNextBtn;
	private ImageButton playListBtn;
	private View setRingView;
	private ViewStub playAllStub;
	private View playAllView;
	private TextView unlockText;
	private ImageView playIcon;
	private PopupWindow popWindow;
	private View playListPopView;
	private String blurKey;
	private ImageView popBlurImage;
	private PlayerListPopAdapter playListAdapter;
	private TextView playListTitle;
	private RecyclerView playListRecycler;

	private PathInfo playCallback;
	private View supportPlugView;
	private LinearLayoutManager playListLayoutManager;
	private NoMarqueeTextView currentTimeText;
	private PlayProgressBar progressBar;
	private PlaySeekBar seekBar;
	private NoMarqueeTextView durationText;
	private ImageView collectBtn;
	private ImageView downloadBtn;
	private ImageView commentBtn;
	private ImageView shareBtn;
	private ImageView moreBtn;
	private ImageView mvBtn;
	private View bufferingView;
	private LinearLayout controlGroup;
	private TextView commentCountText;

	// 当前播放的歌曲
	private Song currentSong;
	private DownloadHelper downloader;
	private NewPlayerMenuDialog playerMenuDialog;

	/**
	 * Starts true and is set again by onSongChanged, onHide and onError; the next onLoad clears it
	 * and skips its -999 notice that one time.
	 */
	private boolean pendingStart = true;
	/**
	 * Set when the playing song is deleted from the queue, so updateProgress stops redrawing until
	 * onLoad or onShow clears it.
	 */
	private boolean timeStopped = false;
	/**
	 * Time of the last accepted queue tap, read by isTooFrequent; clickIntervalMs is the minimum
	 * gap, and deleteSong waits 1.5 times it before resuming playback.
	 */
	private long lastClickTime = 0;
	private int clickIntervalMs = 500;

	/**
	 * Last value passed to setLockState; updateSongInfo makes the support-plug view opaque only
	 * while this is 0.
	 */
	private int lockState;

	/**
	 * Mirrors SettingPrefs.isShowMvTips(); setMvInfo shows the MV button only while this is true.
	 */
	private boolean mvEnabled = true;

	/**
	 * Receives code 2 progress notices and code 3 track-change notices, called directly on the
	 * calling thread.
	 */
	private Handler.Callback messageCallback;

	/**
	 * Holds the fromUser flag of the latest onProgressChanged; onStopTrackingTouch seeks only if
	 * it is still true.
	 */
	private boolean userSeeking = false;
	/**
	 * Seek target in milliseconds picked by dragging, or -1 when releasing the thumb should not
	 * seek.
	 */
	private int seekPosition = -1;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch; updateProgress leaves the bar and
	 * current-time label alone meanwhile so polling does not move the thumb under the finger.
	 */
	private boolean userSeek = false;
	/**
	 * Message code of the polling loop; handleMessage redraws and posts it again after 100 ms, so
	 * removing it stops the loop.
	 */
	private static final int PLAY_PROCESSING_FINISH = 8;
	/**
	 * Popup size in pixels, computed in setupLogic before initPopWindow builds the PopupWindow
	 * with it.
	 */
	private int popWidth;
	private int popHeight;
	/**
	 * Cleared by onRefresh and set again by onInactive and setupLogic; while false no BlurRunnable
	 * is started.
	 */
	protected boolean blurEnabled = true;
	/**
	 * Forwards every message to handleMessage; it carries the polling code 8 and the delayed
	 * buffering check from onPlayStarted.
	 */
	private Handler playHandler;

	public PlayControlLogicView(String logicName, SingBaseCompatActivityWithLogicView activity, View logicView) {
		super(logicName, activity, logicView);
		// Paired with the unregister in onDestroy; without it the onEventMainThread methods get no
		// events.
		EventBus.getDefault().register(this);
		// The no-argument Handler binds to the Looper of the thread running this constructor.
		playHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				PlayControlLogicView.this.handleMessage(msg);
			}
		};
	}

	/**
	 * Call this before setupLogic: initPopWindow hands the value held at that moment to the
	 * playlist adapter, and a later assignment does not reach that adapter.
	 */
	public void setPlayCallback(PathInfo playInfo) {
		playCallback = playInfo;
	}

	@Override
	protected void initView(View logicView) {
		blurBackground = (ImageView) logicView.findViewById(R.id.blurImg);
		controlGroup = (LinearLayout) logicView.findViewById(R.id.controlGroup);
		collectBtn = (ImageView) logicView.findViewById(R.id.iv_collect);
		downloadBtn = (ImageView)logicView.findViewById(R.id.iv_download);
		commentBtn = (ImageView)logicView.findViewById(R.id.iv_comment);
		commentCountText = (TextView)logicView.findViewById(R.id.tv_comments);
		shareBtn = (ImageView)logicView.findViewById(R.id.iv_share);
		moreBtn  = (ImageView)logicView.findViewById(R.id.iv_more);
		mvBtn = (ImageView)logicView.findViewById(R.id.iv_mv);
		currentTimeText = (NoMarqueeTextView)logicView.findViewById(R.id.play_current);
		durationText = (NoMarqueeTextView)logicView.findViewById(R.id.play_duration);
		progressBar = (PlayProgressBar)logicView.findViewById(R.id.progress_bar);
		seekBar = (PlaySeekBar)logicView.findViewById(R.id.play_starter_seekbar);
		playModelBtn = (ImageButton)logicView.findViewById(R.id.play_model);
		playUpBtn = (ImageButton)logicView.findViewById(R.id.play_up);
		playStartBtn = (CirclePlayImageButton)logicView.findViewById(R.id.play_start);
		playNextBtn = (ImageButton)logicView.findViewById(R.id.play_next);
		playListBtn = (ImageButton)logicView.findViewById(R.id.play_list);
		setRingView = logicView.findViewById(R.id.setRing);
		unlockText = (TextView)logicView.findViewById(R.id.unlockTv);
		playIcon = (ImageView)logicView.findViewById(R.id.play_icon);
		// The queue popup content is inflated here, detached from the page, and later wrapped in
		// popWindow by initPopWindow.
		playListPopView = View.inflate(getActivity(), R.layout.player_list_pop,null);
		popBlurImage = (ImageView) playListPopView.findViewById(R.id.blurImg);
		playListTitle = (TextView) playListPopView.findViewById(R.id.tv_PlayName);
		playListRecycler = (RecyclerView) playListPopView.findViewById(R.id.recyclerView);
		bufferingView = logicView.findViewById(R.id.buffView);
		moreLayout = (ViewGroup) logicView.findViewById(R.id.moreLayout);
		supportPlugView = logicView.findViewById(R.id.player_support_plug);
	}

	@Override
	protected void setupLogic() {
		setMaxProgress(SEEKBAR_MAX);
		blurBackground.setImageResource(R.drawable.play_bg);
		// Popup size example with a 1080 px screen and a 26 dp margin of 78 px: 1080 / 3 = 360
		// (integer division), times 2.3 = 828, plus 78 gives 906 wide; 906 times 1.3 = 1177 after
		// truncation, plus 78 gives 1255 high.
		int margin = DisplayUtil.dip2px(getActivity(), 26);
		double popScale = 2.3D;
		int width = ToolUtils.getWidth(getActivity());
		popWidth = (int) (width / 3 * popScale);
		popWidth += margin;
		popHeight = (int)(popWidth * 1.3D);
		popHeight += margin;
		// Must follow the size computation, because the PopupWindow takes popWidth and popHeight
		// when it is constructed.
		initPopWindow();
		// The popup root gets the same size with right and bottom margins, so the content sits
		// inset from the window edge.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(popWidth, popHeight);
		layoutParams.rightMargin = margin;
		layoutParams.bottomMargin = margin;
		playListPopView.findViewById(R.id.rootLayout).setLayoutParams(layoutParams);
		updatePlayModeIcon();
		resetControls();
		blurEnabled = true;
		// Shows ConfigManager.tryduration in whole seconds, e.g. 30000 ms is shown as 30.
		unlockText.setText(String.format("试听%ss解锁歌曲信息",ConfigManager.tryduration/1000));
	}

	@Override
	public void setHandler(Handler handler) {
		super.setHandler(handler);
		// The menu dialog is built once, with the first handler passed in; showMoreMenu,
		// refreshSong and updateMvDialog use it without a null check, so this must have run before
		// them.
		if(playerMenuDialog == null ){
			playerMenuDialog = new NewPlayerMenuDialog(getActivity(),handler,0);
		}
	}

	@Override
	protected void setupListeners() {
		collectBtn.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		playModelBtn.setOnClickListener(this);
		playUpBtn.setOnClickListener(this);
		playStartBtn.setOnClickListener(this);
		playNextBtn.setOnClickListener(this);
		playListBtn.setOnClickListener(this);
		setRingView.setOnClickListener(this);
		supportPlugView.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		// delete_All belongs to the popup layout, not the page, so it is looked up in
		// playListPopView.
		playListPopView.findViewById(R.id.delete_All).setOnClickListener(this);
	}

	/**
	 * Syncs the controls with the player state: the icon is set first. State 3 schedules a
	 * buffering check 600 ms later, state 5 starts the polling loop after 20 ms, any other
	 * non-zero state draws progress once, and state 0 draws nothing. The song details refresh in
	 * every case.
	 */
	public void onPlayStarted(Song song) {
		int state = PlayerController.getPlayerState();
		mvEnabled = SettingPrefs.isShowMvTips();
		updatePlayIcon(state);
		if (state == 3) {
			playHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateBuffering(PlayerController.getPlayerState());
				}
			}, 600);
		} else if (state != 0) {
			if (state == 5) {
				playHandler.sendEmptyMessageDelayed(8, 20);
			} else {
				updateProgress();
			}

		}
        updateSongInfo(song);
	}

	/**
	 * Stores the song without refreshing any controls; only a null song acts, making controlGroup
	 * visible.
	 */
	public void setSong(Song song) {
		currentSong = song;
		if (song == null) {
			controlGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null song is stored and nothing else happens. Otherwise the buttons refresh, the comment
	 * count resets to 0, the queue reloads, and a blur starts unless disabled. The support-plug
	 * view gets alpha 1 only when all four source checks are false and lockState is 0, and alpha 0
	 * otherwise. That alpha later sets arg1 when the view is clicked.
	 */
	public void updateSongInfo(final Song song) {
		currentSong = song;
		if (currentSong != null) {
			updateCollectButton();
			updateDownloadButton();
			setCommentCount(0);
			refreshPlayList();
			updatePlayModeIcon();
			updateSupportPlug();
			if (blurEnabled) {
				getExecutor().execute(new BlurRunnable(song));
			}
			if (!song.isLocal()&&!song.isUGC()&&!song.isPostUGC()&&!song.isKugou()) {
				if(lockState == 0){
					com.nineoldandroids.view.ViewHelper.setAlpha(supportPlugView, 1f);
				}else {
					com.nineoldandroids.view.ViewHelper.setAlpha(supportPlugView, 0f);
				}
			}else {
				com.nineoldandroids.view.ViewHelper.setAlpha(supportPlugView, 0f);
			}
		}
	}

	private void initPopWindow() {
		popWindow = new PopupWindow(playListPopView, popWidth, popHeight);
		// Half-transparent black background; the window is focusable and outside touches are
		// turned off.
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
		popWindow.setFocusable(true);
		popWindow.setAnimationStyle(R.style.DarkAnimation);
		popWindow.setOutsideTouchable(false);
		popWindow.update();
		playListAdapter = new PlayerListPopAdapter(getActivity(), this, playCallback, 0);
		playListLayoutManager = new LinearLayoutManager(getActivity());
		((DefaultItemAnimator) playListRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
		playListRecycler.setLayoutManager(playListLayoutManager);
		playListRecycler.setAdapter(playListAdapter);
	}

	/**
	 * Returns the controls to their idle look: zeroed bars and labels, play icon, buffering view
	 * hidden, MV and support-plug views gone.
	 */
	public void resetControls() {
		setCommentCount(0);
		hideBuffering();
		setProgress(0);
		setSecondaryProgress(0);
		setCurrentTime(0);
		setDurationTime(0);
		updateCommentButton();
		updatePlayIcon(8);
		collectBtn.setImageResource(R.drawable.player_collect_icon);
		downloadBtn.setImageResource(R.drawable.player_down_icon);
		mvBtn.setVisibility(View.GONE);
		// Cleared so the next setMvInfo call is applied even when it repeats the same key.
		lastMvId = null;
		supportPlugView.setVisibility(View.GONE);
	}

	private void showBuffering() {
		bufferingView.setVisibility(View.VISIBLE);
	}

	private void hideBuffering() {
		bufferingView.setVisibility(View.GONE);
	}

	/**
	 * State 3 is the only value that shows the buffering view; every other value hides it.
	 */
	private void updateBuffering(int playerState) {
		if (playerState == 3) {
			showBuffering();
		} else {
			hideBuffering();
		}
	}

	private void setMaxProgress(int maxProgress) {
		progressBar.setMax(maxProgress);
		seekBar.setMax(maxProgress);
	}

	private void setProgress(int progress) {
		progressBar.setProgress(progress);
		seekBar.setProgress(progress);
	}

	public void setSecondaryProgress(int progress) {
		progressBar.setSecondaryProgress(progress);
		seekBar.setSecondaryProgress(progress);
	}

	/**
	 * Formats whole seconds as mm:ss; 125 gives "02:05", and minutes past 99 print three digits,
	 * so 6000 gives "100:00".
	 */
	private void setCurrentTime(int playerPos) {
		int min = playerPos / 60;
		int sec = playerPos % 60;
		currentTimeText.setTextTimne(String.format("%02d:%02d", new Object[] { Integer.valueOf(min), Integer.valueOf(sec) }));
	}

	private void setDurationTime(int duration) {
		int min = duration / 60;
		int sec = duration % 60;
		durationText.setTextTimne(String.format("%02d:%02d", new Object[] { Integer.valueOf(min), Integer.valueOf(sec) }));
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		userSeeking = fromUser;
		// For a song flagged unlock, dragging sets no seek target, so onStopTrackingTouch does
		// nothing.
		if(currentSong!=null&&currentSong.unlock)return;
		if (fromUser) {
			// Dragging to or past the secondary progress clears the target. Otherwise the target
			// is getCurrentPosition() scaled by the bar fraction: 200000 times 250 / 1000 = 50000
			// ms, shown as "00:50".
			if (progress >= bar.getSecondaryProgress()) {
				seekPosition = -1;
			} else {
				seekPosition = (int) (PlayerController.getCurrentPosition() * (progress / 1000F));
				setCurrentTime(seekPosition / 1000);
				setProgress(progress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		// Shows the time at the thumb's starting point with the same scaling, then marks a drag so
		// polling leaves the bar alone.
		int millis = PlayerController.getCurrentPosition() * bar.getProgress() / 1000;
		setCurrentTime(millis / 1000);
		this.userSeek = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks only after a user drag that has a target and only with a connected player; the
		// three drag fields are reset whether or not a seek happened.
		if (userSeeking && PlayerController.ensureConnected() && seekPosition > -1) {
			if (PlayerController.seekWithinDuration(seekPosition)) {
				updateProgress();
			}

		}
		userSeeking = false;
		seekPosition = -1;
		userSeek = false;
	}

	public void refreshPlayList() {
		// Loads the queue on the executor; PlayListLoader posts the adapter update back.
		getExecutor().execute(new PlayListLoader());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_collect:
			if (currentSong == null) {
				return;
			}
			if (!checkOperable()) {
				return;
			}
			toggleCollect();
			break;

		case R.id.iv_download:
			if (currentSong == null) {
				return;
			}
			if (!checkOperable()) {
				return;
			}
			download();
			PlayPageStatistics.reportMoreOperateDownload(getActivity());
			break;

		case R.id.iv_comment:
			if (currentSong == null) {
				return;
			}
			if (!checkOperable()) {
				return;
			}
			PlayPageStatistics.reportComment();
			ActivityUtils.toMusicCommentActivity(getActivity(), currentSong);
			break;

		case R.id.iv_share:
			if (currentSong == null) {
				return;
			}
			if (!checkOperable()) {
				return;
			}
			share();
			break;

		case R.id.iv_more:
		case R.id.moreLayout:
			if (!checkOperable()) {
				return;
			}
			showMoreMenu();
			break;

		case R.id.play_model:
			PlayPageStatistics.reportPattern(getActivity());
			// Cycles the mode 1 to 2 to 3 and back to 1; 0 is treated like 1 (they share an icon),
			// so 0 is first raised to 1 and then advanced to 2.
			int index = PlayerController.fetchPlayMode();
			if (index == 0) {
				index = 1;
			}
			if (index == 3) {
				index = 1;
			} else {
				index += 1;
			}
			PlayerController.setPlayMode(index);
			updatePlayModeText();
			break;

		case R.id.play_up:
			playPrevious();
			break;

		case R.id.play_start:
			togglePlayPause(currentSong);
			break;

		case R.id.play_next:
			playNext();
			break;

		case R.id.play_list:
			// The listener is attached each time the popup opens. The list scrolls to the queue
			// index only when there is a current song and the index is below the adapter's item
			// count.
			this.playListAdapter.setListener(this.playListListener);
			int playlistId = PlayerController.getQueueIndex();
			if ((MyApplication.getInstance().getCurrentPlaySong() != null) && (this.playListAdapter.getItemCount() > 0)
					&& (playlistId < this.playListAdapter.getItemCount())) {
				scrollPlayListTo(playlistId);
			}
			PlayPageStatistics.reportRecentPlay(getActivity());
			popWindow.showAsDropDown(v);
			break;

		case R.id.setRing:
            // Sends the first code, then drops any queued copy of the second before sending it, so
            // only one copy of the second is pending.
            getHandler().sendEmptyMessage(-1879044095);
            getHandler().removeMessages(-1879044094);
            getHandler().sendEmptyMessage(-1879044094);
			break;

		case R.id.player_support_plug:
			// arg1 tells whether the view is fully opaque (1) or faded (0); updateSongInfo and
			// onPageScrolled set that alpha.
			if (supportPlugView.getVisibility() == View.VISIBLE){
					Message msg = Message.obtain();
					msg.what = 1003;
					msg.arg1 = supportPlugView.getAlpha()>=1?1:0;
					getHandler().sendMessage(msg);
			}
			break;

		case R.id.delete_All:
			PlayPageStatistics.reportRecentPlayDelete(getActivity());
			// With a missing or empty queue the confirm dialog is not shown.
			if (playListAdapter.getSongs() == null || playListAdapter.getSongs().size() <= 0) {
				return;
			}
			LogoutDialog dialog = new LogoutDialog(getActivity());
			dialog.setExitText("确定");
			dialog.setCancelText("取消");
			dialog.setCheckBoxVisible(true);
			dialog.setTitle("确定清空播放列表？");
			dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
				@Override
				public void rightClick() {
					// On confirm: close the popup, show the play-all view (inflating it the first
					// time), stop playback, clear the cache, stop polling, send code 12 to the
					// page handler and empty the adapter, whose title then shows a count of 0.
					if (popWindow != null && popWindow.isShowing()) {
						popWindow.dismiss();
					} if (playAllStub != null && playAllView!= null){
						showPlayAll();
					}else {
						inflatePlayAll();
					}
					PlayerController.stop();
					DjSongListCache.getInstance().clearAll();
					playHandler.removeMessages(8);
					getHandler().sendEmptyMessage(12);
					playListAdapter.getSongs().clear();
					playListTitle.setText(String.format("播放队列 %s", playListAdapter.getSongs().size()));
					playListAdapter.notifyDataSetChanged();
					ToolUtils.showToast(getActivity(), "清空成功");
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

    /**
     * The mvId comes from the tag stored by setMvInfo and is 0 when no tag is set.
     */
    public void showMoreMenu() {
    	if(currentSong == null){
    		return;
		}
    	PlayPageStatistics.reportMoreOperate(getActivity());
		int mvId = mvBtn.getTag(R.id.iv_mv)!=null?(int)mvBtn.getTag(R.id.iv_mv):0;
		playerMenuDialog.fillPages(mvId);
    	playerMenuDialog.setSong(currentSong);
    	playerMenuDialog.show();
    }

	/**
	 * Toasts the name of the new mode and then updates the icon; modes 0 and 1 share text and
	 * icon, and unknown values leave both unchanged.
	 */
	private void updatePlayModeText() {
		int currentIndex = PlayerController.fetchPlayMode();
		switch (currentIndex) {
		case 0:
		case 1:
			showToast(getActivity().getResources().getString(R.string.cycle_play));
			break;
		case 2:
			showToast(getActivity().getResources().getString(R.string.single_cycle));
			break;
		case 3:
			showToast(getActivity().getResources().getString(R.string.random));
			break;
		default:
			break;
		}
		updatePlayModeIcon();
	}

	private void updatePlayModeIcon() {
		int currentIndex = PlayerController.fetchPlayMode();
		switch (currentIndex) {
		case 0:
		case 1:
			playModelBtn.setImageResource(R.drawable.player_cycle_icon);
			break;
		case 2:
			playModelBtn.setImageResource(R.drawable.player_single_cycle_icon);
			break;
		case 3:
			playModelBtn.setImageResource(R.drawable.player_round_icon);
			break;
		default:
			break;
		}
		playModelBtn.setAdjustViewBounds(false);
	}

	private void updateProgress() {
		if (this.timeStopped) {
			KGLog.d(tag, "stoped getTime");
			return;
		}
		// The bar is getPlayStateOrZero() over getCurrentPosition(), and the secondary bar is
		// getDuration() over the same base, each times 1000. Reads of 30000, 200000 and 100000
		// give 150 and 500, with labels "00:30" and "03:20". A zero base zeroes both bars instead
		// of dividing.
		long duration = PlayerController.getDuration();
		int progress = PlayerController.getPlayStateOrZero();
		long totalDuration = PlayerController.getCurrentPosition();
		if (totalDuration == 0L) {
			setProgress(0);
			setSecondaryProgress(0);
		} else {
			if (!userSeek) {
				setProgress((int) (progress / (float) totalDuration * SEEKBAR_MAX));
			}
			setSecondaryProgress((int) (duration / (float) totalDuration * SEEKBAR_MAX));
		}
		if (!userSeek) {
			setCurrentTime(progress / 1000);
		}
		setDurationTime((int) (totalDuration / 1000L));
		// Each redraw also passes the raw value to messageCallback as code 2.
		notifyProgress(progress);
	}

	public void setMessageCallback(Handler.Callback callback) {
		messageCallback = callback;
	}

	/**
	 * The message is built directly and handed to the callback on the calling thread, not queued;
	 * the reset paths send -999.
	 */
	private void notifyProgress(int progress) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = progress;
		if (messageCallback != null) {
			messageCallback.handleMessage(msg);
		}
	}

	/**
	 * Prepares the view for a new track: shows buffering, stops polling, sends code 3 to the
	 * callback, zeroes the display, sends the -999 notice and hands the song to
	 * PlayerController.insertNextSong.
	 */
	private void startPlay(Song song) {
		updateBuffering(3);
		playHandler.removeMessages(8);
		if (messageCallback != null) {
			messageCallback.handleMessage(getHandler().obtainMessage(3));
		}
		setCurrentTime(0);
		setDurationTime(0);
		setProgress(0);
		setSecondaryProgress(0);
		PlayerController.checkConnection(0L);
		notifyProgress(-999);
		PlayerController.insertNextSong(song);
	}

	/**
	 * Ignores the tap when the queue is empty, the song is null or the state is 3. Resuming shows
	 * buffering first when the secondary mark is not ahead of the thumb, then restarts polling
	 * after 20 ms. Pausing stops polling.
	 */
	public void togglePlayPause(Song song){
		ArrayList<Song> playListSongs = playListAdapter.getSongs();
		if (playListSongs == null)
			return;
		if (playListSongs.size() <= 0)
			return;

		if (song == null) {
			return;
		}
		int currentState = PlayerController.getPlayerState();
		if(currentState == 3){
			KGLog.d(tag,"正在缓存，不予处理");
			return;
		}
		if (PlayerController.isPlaying()) {
			PlayerController.pause();
			playHandler.removeMessages(8);
		} else {
			if (seekBar.getSecondaryProgress() <= seekBar.getProgress()) {
				updateBuffering(3);
			}
			PlayerController.playCurrent();
			playHandler.removeMessages(8);
			playHandler.sendEmptyMessageDelayed(8, 20);
		}
	}
	
	/**
	 * The display is reset only when playNext() returns true, as in startPlay but without the
	 * buffering view; playPrevious below does the same for the previous track.
	 */
	private void playNext(){
		if(currentSong == null){
			return;
		}
		if(PlayerController.playNext()){
			playHandler.removeMessages(8);
			if(messageCallback != null){
				messageCallback.handleMessage(getHandler().obtainMessage(3));
			}
			setCurrentTime(0);
			setDurationTime(0);
			setProgress(0);
			setSecondaryProgress(0);
			PlayerController.checkConnection(0);
			notifyProgress(-999);
		}
	}
	
	private void playPrevious(){
		if (currentSong == null)
			return;
		if(PlayerController.playPrevious()){
			playHandler.removeMessages(8);
			if(messageCallback != null){
				messageCallback.handleMessage(getHandler().obtainMessage(3));
			}
			setCurrentTime(0);
			setDurationTime(0);
			setProgress(0);
			setSecondaryProgress(0);
			PlayerController.checkConnection(0);
			notifyProgress(-999);
		}
	}
	
	/**
	 * Marks a song key as already blurred, so BlurRunnable skips that song.
	 */
	public void setBlurKey(String blurKey){
		this.blurKey = blurKey;
	}

	/**
	 * Runs on getExecutor(): loads the song's 200x200 cover through the image loader with disk
	 * caching, picks gradient colours from its Palette, blurs it with radius 25 and posts every
	 * view change through getHandler().
	 */
	private class BlurRunnable implements Runnable {

		private Song song;
		private String photoUrl;
		private Bitmap blurBitmap;

		public BlurRunnable(Song song) {
			this.song = song;
		}

		@Override
		public void run() {
			try {
				if (song == null) {
					return;
				}
				photoUrl = PlayerActivity2.getSongUrl(song);
				if (TextUtils.isEmpty(photoUrl)) {
					return;
				}
				photoUrl = ToolUtils.getPhoto(photoUrl, 200, 200);

				// blurKey holds the key of the last song whose cover was taken. It is set before
				// loading and cleared when loading fails, so a failed cover can be retried while a
				// repeat for the same song is skipped.
				if (!TextUtils.isEmpty(blurKey) && blurKey.equals(song.getKey())) {
					KGLog.d(tag, "高斯模糊已经加载过：" + blurKey);
					return;
				}
				blurKey = song.getKey();
				File photoFile = ImageLoaderManager.getInstance().getImageLoader().getDiskCache().get(photoUrl);
				// With no cached file, the skin colour and default image are shown at once while
				// the cover downloads.
				if (photoFile != null && photoFile.isFile()) {
					KGLog.d(tag, "硬盘中存在数据");
				} else {
					KGLog.d(tag, "缓存中没有数据");
					int bgColor = SkinManager.getInstance().getInteger(R.color.b_color_c8);
					setGradientBackground(bgColor, bgColor);
					resetBackground();
				}
				com.nostra13.universalimageloader.core.DisplayImageOptions.Builder displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
						.cacheInMemory(false)
						.cacheOnDisk(true)
						.considerExifParams(true)
						.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
						.bitmapConfig(Bitmap.Config.ARGB_8888)
						.resetViewBeforeLoading(false);

				blurBitmap = ImageLoaderManager.getInstance()
						.getImageLoader()
						.loadImageSync(photoUrl, displayOptions.build());
				if (blurBitmap == null) {
					blurKey = null;
					KGLog.d(tag, "Palette mBackground is null");
					return;
				}
				// Loading takes time, so the result is dropped when there is no current song or
				// its key no longer equals blurKey.
				if (currentSong == null) {
					KGLog.d(tag, "BlurRunnable 当前歌曲为空，不作处理");
					return;
				}
				if (!currentSong.getKey().equals(blurKey)) {
					KGLog.d(tag, "BlurRunnable 当前歌曲为不等于响应歌曲");
					return;
				}
				Palette palette = Palette.from(blurBitmap).generate();
				Palette.Swatch vibrant = palette.getVibrantSwatch();
				Palette.Swatch darkVibrant = palette.getDarkVibrantSwatch();
				Palette.Swatch lightVibrant = palette.getLightVibrantSwatch();
				Palette.Swatch muted = palette.getMutedSwatch();
				Palette.Swatch darkMuted = palette.getDarkMutedSwatch();
				Palette.Swatch lightMuted = palette.getLightMutedSwatch();

				// Swatches are tried in pairs first (muted with vibrant, dark muted with light
				// muted, dark vibrant with light vibrant), then one at a time, and finally the
				// skin colour c8. The second colour also tints the play button and the progress
				// bar.
				if ((muted != null) && (vibrant != null)) {
					setGradientBackground(muted.getRgb(), vibrant.getRgb());
				} else if ((darkMuted != null) && (lightMuted != null)) {
					setGradientBackground(darkMuted.getRgb(), lightMuted.getRgb());
				} else if ((darkVibrant != null) && (lightVibrant != null)) {
					setGradientBackground(darkVibrant.getRgb(), lightVibrant.getRgb());
				} else if (vibrant != null) {
					setGradientBackground(vibrant.getRgb(), vibrant.getRgb());
				} else if (darkVibrant != null) {
					setGradientBackground(darkVibrant.getRgb(), darkVibrant.getRgb());
				} else if (muted != null) {
					setGradientBackground(muted.getRgb(), muted.getRgb());
				} else if (lightVibrant != null) {
					setGradientBackground(lightVibrant.getRgb(), lightVibrant.getRgb());
				} else if (darkMuted != null) {
					setGradientBackground(darkMuted.getRgb(), darkMuted.getRgb());
				} else if (lightMuted != null) {
					setGradientBackground(lightMuted.getRgb(), lightMuted.getRgb());
				} else {
					int bgColor = SkinManager.getInstance().getInteger(R.color.b_color_c8);
					setGradientBackground(bgColor, bgColor);
				}
				showBlurBitmap(BlurProcessor.blurBitmap(25, blurBitmap, MyApplication.getContext()));
			} catch (Exception e) {
				e.printStackTrace();
				int bgColor = SkinManager.getInstance().getInteger(R.color.b_color_c8);
				setGradientBackground(bgColor, bgColor);
				showBlurBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.play_bg));
			}
		}

		/**
		 * A null or recycled bitmap is ignored.
		 */
		private void showBlurBitmap(final Bitmap blurBitmap) {
			if (blurBitmap == null)
				return;

			if (blurBitmap.isRecycled()) {
				return;
			}
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					blurBackground.setImageBitmap(blurBitmap);
					blurBackground.invalidate();
				}
			});
		}

		private void resetBackground() {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					blurBackground.setImageResource(R.drawable.play_bg);
					popBlurImage.setBackgroundColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.colorTextGreen,null));
					popBlurImage.invalidate();
				}
			});
		}

		private void setGradientBackground(final int startColor, final int endColor) {
			// Builds a top-left to bottom-right gradient for the popup background. The end colour
			// fills the play button at 0.6 alpha and the progress bar, with the secondary bar at
			// alpha 70 of 255 and the track at 40.
			final GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] { startColor, endColor });
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					playStartBtn.setColor(endColor);
					playStartBtn.setAlpha(0.6f);
					playStartBtn.invalidate();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						popBlurImage.setBackground(drawable);
					} else {
						popBlurImage.setBackgroundDrawable(drawable);
					}
					popBlurImage.invalidate();
					progressBar.setProgressRgb(endColor);
					progressBar.setSecondaryProgressRgb(ColorUtils.setAlphaComponent(endColor, 70));
					progressBar.setBackgroundColor(ColorUtils.setAlphaComponent(endColor, 40));
					progressBar.invalidate();
				}
			});
		}
	}

	/**
	 * Reads the playlist on the executor thread and posts the title count and adapter data through
	 * getHandler().
	 */
	private class PlayListLoader implements Runnable {

		@Override
		public void run() {
			final ArrayList<Song> songs = PlayerController.getPlaylist();
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					playListTitle.setText(String.format("播放队列 %s", songs.size()));
					playListAdapter.setSongs(songs);
					playListAdapter.notifyDataSetChanged();
				}
			});
		}
	}


	public void share() {
		
		// Needs a current song and a network connection; without a network only a toast appears.
		if(currentSong == null){
			return;
		}
		if(!ToolUtils.checkNetwork(getActivity())){
			ToolUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.err_no_net));
			return;
		}
		PlayPageStatistics.reportMoreOperateShare(getActivity());
		new ShareDialog(getActivity(), currentSong, -1).show();
	}
	
	/**
	 * Requires login. The add or remove runs when the click animation ends and follows the
	 * button's selected state. Success flips the selection and posts RecommendSongCollectEvent
	 * with 1 for added or 2 for removed. A KeyValuePair tagged viewName tells other views to
	 * refresh, and this class's own handler ignores it.
	 */
	private void toggleCollect(){
		if (!MyApplication.getInstance().isLogin) {
			showLoginDialog();
			return;
		}
		if (currentSong == null)
			return;
		PlayPageStatistics.reportCollect(getActivity());
		AnimaUtils.showClickAnimation(collectBtn, new com.nineoldandroids.animation.Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {
			}
			
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
				if (collectBtn.isSelected()) {// 已经收藏
					boolean isSuc = SongCollectionManager.getInstance().removeSong(currentSong, getActivity());
					collectBtn.setSelected(!isSuc);
					ToolUtils.showToast(getActivity(), isSuc ? "取消收藏成功" : "取消收藏失败");
					collectBtn.setImageResource(R.drawable.player_collect_icon);
					if(isSuc){
						EventBus.getDefault().post(new RecommendSongCollectEvent(currentSong.getId(), 2));
					}
				} else {
					boolean isSuc = SongCollectionManager.getInstance().addSong(currentSong, getActivity());
					collectBtn.setSelected(isSuc);
					ToolUtils.showToast(getActivity(), isSuc ? "收藏成功" : "收藏失败");
					collectBtn.setImageResource(R.drawable.player_clicked_icon_h);
					LeaderManager.getInstance().initPlayerExtraLeader();
					EventBus.getDefault().post(new LeaderEntity("NAME_PLAYER_61015", 4, 3));
					if(isSuc){
						EventBus.getDefault().post(new RecommendSongCollectEvent(currentSong.getId(), 1));
					}
				}
				EventBus.getDefault().post(new KeyValuePair(currentSong.getKey(),viewName));
				PlayerController.setCurrentSong(currentSong);
			}
			
			@Override
			public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {
			}
			
			@Override
			public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {
			}
		});
	}
	
	/**
	 * Checks login, song, network and storage in that order, stamps the page path on the song, and
	 * reuses one DownloadHelper, pointing it at the current song.
	 */
	public void download() {
		if(!MyApplication.getInstance().isLogin){
			showLoginDialog();
			return;
		}
		if(currentSong == null){
			return;
		}
		if(!ToolUtils.checkNetwork(getActivity())){
			ToolUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.err_no_net));
			return;
		}
		if(!ToolUtils.isExistSdcard()){
			ToolUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.down_pic));
			return;
		}
		currentSong.setPlayPage(getCompatActivity().buildPrePath());
		if(downloader == null){
			downloader = new DownloadHelper(getActivity(), currentSong);
		}else{
            downloader.setSong(currentSong);
		}
		downloader.startDownload();
	}

	/**
	 * 显示登陆对话框
	 */
	private void showLoginDialog() {

		// When requireLogin returns true nothing more happens; otherwise a dialog offers to open
		// LoginActivity.
		boolean isLogin = LoginPanel.requireLogin(getActivity());

		if (isLogin) {
			return;
		}
		new LogoutDialog(getActivity()).
				setCancelText("取消").
				setExitText("登录").
				setTitle("该操作要登录才能使用哦!").
				setCancelListener(new LogoutDialog.CancelListener() {
					@Override
					public void leftClick() {

					}
				}).setConfirmListener(new LogoutDialog.ConfirmListener() {
			@Override
			public void rightClick() {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
			}
		}).show();
	}
	
	/**
	 * Share is disabled and dimmed to 0.3 when any of the four source checks is true or the status
	 * is -2, -3 or -4; otherwise it is enabled at full alpha. updateCommentButton applies the same
	 * rule to comment.
	 */
	public void updateShareButton(){
		if(currentSong != null){
			if(currentSong.isLocal()||currentSong.isUGC()||
					currentSong.isPostUGC()||currentSong.isKugou()||
					currentSong.getStatus() == -2
					||currentSong.getStatus() == -3
					||currentSong.getStatus() == -4){
				com.nineoldandroids.view.ViewHelper.setAlpha(shareBtn, 0.3f);
				shareBtn.setEnabled(false);
			}else{
				shareBtn.setEnabled(true);
				com.nineoldandroids.view.ViewHelper.setAlpha(shareBtn, 1f);
			}
		}
	}
	
	public void updateCommentButton(){
		if(currentSong != null){
			if(currentSong.isLocal()||currentSong.isUGC()||
					currentSong.isPostUGC()||currentSong.isKugou()
					||currentSong.getStatus() == -3
					||currentSong.getStatus() == -2
					||currentSong.getStatus() == -4){
				com.nineoldandroids.view.ViewHelper.setAlpha(commentBtn, 0.3f);
				commentBtn.setEnabled(false);
			}else{
				com.nineoldandroids.view.ViewHelper.setAlpha(commentBtn, 1f);
				commentBtn.setEnabled(true);
			}
		}
	}

	/**
	 * Also refreshes share and comment. For a collectable song and a logged-in user, the boolean
	 * from SongCollectionManager.addSongFromMedia sets the selected state, which toggleCollect
	 * later reads to choose between add and remove.
	 */
	public void updateCollectButton() {
		updateShareButton();
		updateCommentButton();
		if (currentSong != null) {
			if (currentSong.isLocal() || currentSong.isUGC()
					|| currentSong.isPostUGC() || currentSong.isKugou()||
					currentSong.getStatus() == -3
					||currentSong.getStatus() == -2
					||currentSong.getStatus() == -4) {
				// 本地、UGC等歌曲不可收藏
				com.nineoldandroids.view.ViewHelper.setAlpha(collectBtn, 0.3f);
				collectBtn.setImageResource(R.drawable.player_collect_icon);
				collectBtn.setEnabled(false);
			} else {
				collectBtn.setEnabled(true);
				com.nineoldandroids.view.ViewHelper.setAlpha(collectBtn, 1f);
				if (MyApplication.getInstance().isLogin) {
					boolean isSongCollection = SongCollectionManager.getInstance().addSongFromMedia(currentSong, getActivity());
					collectBtn.setSelected(isSongCollection);
					if (isSongCollection) {// 已经收藏
						collectBtn.setImageResource(R.drawable.player_clicked_icon_h);
					} else {
						collectBtn.setImageResource(R.drawable.player_collect_icon);
					}
				} else {
					collectBtn.setImageResource(R.drawable.player_collect_icon);
				}
			}
		} else {
			collectBtn.setImageResource(R.drawable.player_collect_icon);
		}
	}
	
	/**
	 * FM songs hide the mode and queue buttons with INVISIBLE, which keeps their layout space.
	 */
	public void updateFmControls(Song song) {
		if (song == null) {
			this.playModelBtn.setVisibility(View.VISIBLE);
			this.playListBtn.setVisibility(View.VISIBLE);
			
		} else if (song.isFM()) {
			this.playModelBtn.setVisibility(View.INVISIBLE);
			this.playListBtn.setVisibility(View.INVISIBLE);
		} else {
			this.playModelBtn.setVisibility(View.VISIBLE);
			this.playListBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the four source checks disable download, with no status check. When logged in, state 12
	 * from the download database shows the finished icon.
	 */
	public void updateDownloadButton() {
		if(currentSong != null){
			if(currentSong.isLocal()||currentSong.isUGC()
					||currentSong.isPostUGC()||currentSong.isKugou()){
				com.nineoldandroids.view.ViewHelper.setAlpha(downloadBtn, 0.3f);
				downloadBtn.setEnabled(false);
			}else{
				downloadBtn.setEnabled(true);
				com.nineoldandroids.view.ViewHelper.setAlpha(downloadBtn, 1f);
				if(MyApplication.getInstance().isLogin){
					int downloadState = KGDBDownloadOperation.queryDownloadState(MyApplication.getContext(),currentSong.getKey());
					if (downloadState == 12) {
						downloadBtn.setImageResource(R.drawable.player_ok_down_icon);
					} else {
						downloadBtn.setImageResource(R.drawable.player_down_icon);
					}
				}else{
					downloadBtn.setImageResource(R.drawable.player_down_icon);
				}
			}
		}else{
			downloadBtn.setImageResource(R.drawable.player_down_icon);
		}
	}
	
	/**
	 * The text is blank for 0 or less, the number up to 999 and "999+" above that, so 42 gives
	 * "42" and 1500 gives "999+"; the icon switches between plain and numbered.
	 */
	public void setCommentCount(int count){
        commentCountText.setText(String.format("%s",count > 999 ? "999+" : (count <= 0 ? "" : count)));
		if(count<=0){
	        commentBtn.setImageResource(R.drawable.player_reviewicon);
		}else{
	        commentBtn.setImageResource(R.drawable.player_reviewicon_num);
		}
	}

	private void scrollPlayListTo(final int index) {
		playListRecycler.scrollToPosition(index);
	}

	/**
	 * Queue row actions, rate-limited by isTooFrequent. A tap on another song starts it. A tap on
	 * the current song pauses it when playing, resumes it with polling when paused, and starts it
	 * afresh in any other state.
	 */
	private PlayerListPopAdapter.ActionListener playListListener = new PlayerListPopAdapter.ActionListener() {

		@Override
		public void onSongClick(Song song, int position) {
			if (isTooFrequent()) {
				KGLog.e(tag, "OnPlay 时间太短，过滤。。");
				return;
			}
			if (song == null || !song.equals(currentSong)) {
				startPlay(song);
			} else {
				if (PlayerController.isPlaying()) {
					PlayerController.pause();
					playHandler.removeMessages(8);
				} else {
					if (PlayerController.isPaused()) {
						if (seekBar.getSecondaryProgress() <= seekBar.getProgress()) {
							updateBuffering(3);
						}
						PlayerController.playCurrent();
						playHandler.removeMessages(8);
						playHandler.sendEmptyMessageDelayed(8, 20);
					} else {
						startPlay(song);
					}
				}
			}
		}

		@Override
		public void onSongDelete(Song song) {
			if (isTooFrequent()) {
				KGLog.e(tag, "onDelete 时间太短，过滤。。");
				return;
			}
			deleteSong(song);
		}

	};
	
	/**
	 * Only state 5 shows the pause icon; every other state, 3 included, shows the start icon.
	 */
	private void updatePlayIcon(int playerState) {
		if (playerState == 3) {
			playIcon.setImageResource(R.drawable.player_start_icon);
		}
		if (playerState == 5) {
			playIcon.setImageResource(R.drawable.player_pause_icon);
		} else if (playerState == 6) {
			playIcon.setImageResource(R.drawable.player_start_icon);
		} else {
			playIcon.setImageResource(R.drawable.player_start_icon);
		}
	}

	/**
	 * Unregisters from EventBus and clears every pending message and runnable on playHandler,
	 * ending the polling loop.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		playHandler.removeMessages(PLAY_PROCESSING_FINISH);
		playHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 刷新播放界面及列表
	 */
	public void refreshSong(Song song) {
		// Updates the menu dialog with setSong while it is showing and with setSong2 otherwise. It
		// then replaces the queue entry equal to the song and redraws only that row.
		if(playerMenuDialog.isShowing()){
            playerMenuDialog.setSong(song);
		}else{
            playerMenuDialog.setSong2(song);
		}
		if (song != null && playListAdapter != null && playListAdapter.getSongs() != null && playListAdapter.getSongs().size() > 0) { // 是在播放队列中，修改播放列表
			int index = playListAdapter.getSongs().indexOf(song);
			if (index >= 0) {
				playListAdapter.getSongs().set(index, song);
				playListAdapter.notifyItemChanged(index);
			}
		}
	}

	/**
	 * Removing the current song stops time updates and polling, remembers whether it was playing
	 * or paused, and zeroes the display. After a successful removal, code 11 is re-posted with a 1
	 * s delay, dropping any pending one. If playback was active and songs remain, code 7 follows
	 * after 750 ms. Code 7 was cleared at the start, so only one is pending.
	 */
	private void deleteSong(Song song) {
		getHandler().removeMessages(7);

		boolean shouldPlayNext = false;
		if (song != null) {// 如果删除的是当前播放的歌曲，则播放下一首
			if (song.equals(PlayerController.fetchCurrentSong())) {
				this.timeStopped = true;
				playHandler.removeMessages(8);
				shouldPlayNext = PlayerController.isPlaying() || PlayerController.isPaused();
				setCurrentTime(0);
				setDurationTime(0);
				setProgress(0);
				setSecondaryProgress(0);
			}
		}

		if (PlayerController.removeSong(song)) {
			DjSongListCache.getInstance().removeSong(song.getKey());
			getHandler().removeMessages(11);
			getHandler().sendEmptyMessageDelayed(11, 1000);
			playListAdapter.getSongs().remove(song);
			playListTitle.setText(String.format("播放队列 %s", playListAdapter.getSongs().size()));
			playListAdapter.notifyDataSetChanged();
			ToolUtils.showToast(getActivity(), "删除成功");
			if (shouldPlayNext) {
				if (PlayerController.getPlaylistCount() > 0) {
					getHandler().sendEmptyMessageDelayed(7, (long)(1.5 * clickIntervalMs));
				}
			}
		}
	}
	
	private String lastMvId;
	/**
	 * A repeat of the last applied key is ignored. A positive mvId stores the key and tags the
	 * button with the id that showMoreMenu reads. Otherwise the tag and key are cleared and the
	 * button hidden.
	 */
	public void setMvInfo(String key,int mvId){
		KGLog.d("PlayControlLogicView", "mvId:" + mvId);
		if(mvBtn == null) {
			return;
		}
		if(!TextUtils.isEmpty(lastMvId)&&lastMvId.equals(key)){
			return;
		}
		if(mvId >0){
			lastMvId = key;
			mvBtn.setTag(R.id.iv_mv, mvId);
			if(mvEnabled) {
				mvBtn.setVisibility(View.VISIBLE);
			}else{
				mvBtn.setVisibility(View.GONE);
			}
		}else{
			lastMvId = null;
			mvBtn.setTag(R.id.iv_mv, null);
			mvBtn.setVisibility(View.GONE);
		}
	}
	
	public void updateMvDialog(String key,int mvId){
		playerMenuDialog.updateAlbum(key,mvId);
	}

	/**
	 * playHandler forwards here. Code 4 sets the bar from arg1 / arg2, e.g. 45000 / 180000 gives
	 * 250 and "00:45", only when both are positive. Code 7 resumes playback, and code 8 redraws
	 * and posts itself again after 100 ms. Every message also goes to super.handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 4:
			int pos = msg.arg1;
			int dur = msg.arg2;
			if(pos>0&&dur>0) {
				float ratio = pos / (float) dur;
				int progress = (int) (ratio * SEEKBAR_MAX);
				setProgress(progress);
				setCurrentTime(pos / 1000);
			}
			break;
		case 7:
			PlayerController.playCurrent();
			KGLog.d(tag,"handle play");
			break;
		case PLAY_PROCESSING_FINISH:{
			updateProgress();
			playHandler.sendEmptyMessageDelayed(8, 100);
		}break;
		case -1879044094:{
	    	RingtoneDonateController.clearPlayTips();
		}break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onProgress() {
		super.onProgress();
		// Refreshes the collect and download buttons and the play icon on each progress event.
		updateCollectButton();
		updateDownloadButton();
		updatePlayIcon(PlayerController.getPlayerState());
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// Re-enables time updates and sends the -999 notice except on the first load after
		// pendingStart was set. It then zeroes the display and shows the start icon and the
		// buffering view; an open menu dialog is refilled with MV id 0.
		timeStopped = false;
		if(pendingStart){
			pendingStart = false;
		}else{
			notifyProgress(-999);
		}
		setCurrentTime(0);
		setDurationTime(0);
		setProgress(0);
		setSecondaryProgress(0);
		updateCollectButton();
		updateDownloadButton();
		updatePlayIcon(3);
        updateBuffering(3);
		if(playerMenuDialog != null && playerMenuDialog.isShowing()) {
			playerMenuDialog.fillPages(0);
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		// Restarts polling after 20 ms and shows the pause icon with buffering hidden.
		timeStopped = false;
		playHandler.removeMessages(PLAY_PROCESSING_FINISH);
		playHandler.sendEmptyMessageDelayed(8, 20);
		updatePlayIcon(5);
		updateBuffering(5);
	}

	@Override
	public void onComplete() {
		super.onComplete();
		updatePlayIcon(3);
		updateBuffering(3);
	}

	@Override
	public void onSongChanged() {
		super.onSongChanged();
		// As in onHide and onError, pendingStart is set and polling stops, so the next onLoad
		// skips its -999 notice.
		pendingStart = true;
		updatePlayIcon(7);
		updateBuffering(7);
		if(playHandler!=null){
			playHandler.removeMessages(PLAY_PROCESSING_FINISH);
		}
	}

	@Override
	public void onHide() {
		super.onHide();
		pendingStart = true;
		updatePlayIcon(9);
		updateBuffering(9);
		if(playHandler!=null){
			playHandler.removeMessages(PLAY_PROCESSING_FINISH);
		}
	}

	@Override
	public void onRelease() {
		super.onRelease();
		updatePlayIcon(6);
		updateBuffering(6);
	}

	@Override
	public void onError() {
		super.onError();
		pendingStart = true;
		updatePlayIcon(8);
		updateBuffering(8);
		if(playHandler!=null){
			playHandler.removeMessages(PLAY_PROCESSING_FINISH);
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		refreshPlayList();
	}

	@Override
	public void onInactive() {
		super.onInactive();
		// Re-enables blur, redraws the mode icon, and re-reads the MV setting, hiding the MV
		// button if it was turned off.
		blurEnabled = true;
		if(playModelBtn!=null){
			updatePlayModeIcon();
		}
		mvEnabled = SettingPrefs.isShowMvTips();
		if(mvBtn != null && !mvEnabled && mvBtn.getVisibility() == View.VISIBLE){
				mvBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Blur stays off until onInactive turns it back on.
		blurEnabled = false;
	}

	public void hidePlayAll() {
		// Does nothing until inflatePlayAll has inflated the stub; showPlayAll behaves the same
		// but reports the statistic first.
		if (playAllStub == null || playAllView== null){
			return;
		}
		playAllView.setVisibility(View.GONE);
	}

	public void showPlayAll() {
		PlayPageStatistics.reportPlayShow();
		if (playAllStub == null || playAllView== null){
			return;
		}
		playAllView.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates the play-all stub at most once; later calls only report the statistic.
	 */
	public void inflatePlayAll() {
		PlayPageStatistics.reportPlayShow();
		if (playAllStub != null)
			return;
		playAllStub = (ViewStub) getLogicView().findViewById(R.id.playAll);
		playAllView = playAllStub.inflate();
		View btPlay = playAllView.findViewById(R.id.bt_play);
		btPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof PlayerActivity) {
					PlayPageStatistics.reportPlay();

					((PlayerActivity2) getActivity()).getGuessULike();
				}

			}
		});
	}

    /**
     * EventBus delivers these on the main thread. This one replaces the current song without
     * refreshing any buttons and starts a new blur if enabled.
     */
    public void onEventMainThread(SongTextPair event) {
        currentSong = event.song;
		if(blurEnabled) {
			getExecutor().execute(new BlurRunnable(currentSong));
		}
    }

    /**
     * Refreshes the collect button when another sender changes a song's collection state; events
     * with an empty key or tagged viewName are ignored.
     */
    public void onEventMainThread(KeyValuePair event) {
    	if(!TextUtils.isEmpty(event.key)){
    		if(TextUtils.isEmpty(event.value)||(!event.value.equals(viewName))){
		        updateCollectButton();
    		}
    	}
    }
    
    /**
     * The first call records the time and returns false. Later calls return true within 500 ms of
     * the last accepted tap, and the stored time moves only on accepted taps, so taps at 0, 300
     * and 600 ms give false, true, false.
     */
    private boolean isTooFrequent(){
    	boolean result = false;
    	if(lastClickTime ==0){
    		lastClickTime = System.currentTimeMillis();
    	}else{
    		long currentTime = System.currentTimeMillis();
    		long dTime = currentTime-lastClickTime;
			if (dTime < clickIntervalMs) {
    			result = true;
    		}else{
    			lastClickTime = System.currentTimeMillis();
    		}
    	}
    	return result;
    }

	/**
	 * Only ever shows the ringtone view: for a non-null song where none of the exclusions hold and
	 * RingtoneDonateController allows it.
	 */
	public void showSetRing(Song song) {
		if (song==null||song.isPostUGC()||song.unlock||song.isKugou()||song.isLocal()||song.isUGC()) {
			return;
		}
		if (RingtoneDonateController.isPlayEnabled()) {
			setRingView.setVisibility(View.VISIBLE);
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(setRingView.getVisibility()==View.VISIBLE){
			// Fades with the pager: t is position plus offset and alpha is 1 - t, so 0 + 0.4 gives
			// 0.6, and any t of 1 or more gives 0.
			float t = position+positionOffset;
			if (t<1f){
				com.nineoldandroids.view.ViewHelper.setAlpha(setRingView,(1-t));
			}else{
				com.nineoldandroids.view.ViewHelper.setAlpha(setRingView,0f);
			}
		}
		// For songs where any of the four source checks is true, the support-plug view stays at
		// alpha 0 whatever the scroll.
		if (currentSong!=null&&(currentSong.isLocal()||currentSong.isUGC()
				||currentSong.isPostUGC()||currentSong.isKugou())){
			com.nineoldandroids.view.ViewHelper.setAlpha(supportPlugView,0f);
			return;
		}
		if(supportPlugView.getVisibility()==View.VISIBLE){
			float t = position+positionOffset;
			if (t<1f){
				com.nineoldandroids.view.ViewHelper.setAlpha(supportPlugView,(1-t));
			}else{
				com.nineoldandroids.view.ViewHelper.setAlpha(supportPlugView,0f);
			}
		}
	}

	public void setLockState(int state) {
		this.lockState = state;
		// The enabled state changes only while the ringtone view is visible, though lockState is
		// always stored.
		if(setRingView.getVisibility()==View.VISIBLE){
			if (state==0) {
				setRingView.setEnabled(true);
			}else {
				setRingView.setEnabled(false);
			}
		}
	}

	@Override
	public void onPlayInfoChanged(SongToggle toggle) {
		super.onPlayInfoChanged(toggle);
		if(playListAdapter!=null&&playListAdapter.getSongs()!=null&&playListAdapter.getSongs().size()>0){
			for (Song song : playListAdapter.getSongs()) {
				if (song!= null && song.getKey().equals(toggle.songId)) {
					song.unlock = toggle.enabled;
				}
			}
			playListAdapter.notifyDataSetChanged();
		}
	}

	private boolean checkOperable() {
		// Blocks content actions for an unlock-flagged song and shows the trial length in seconds,
		// e.g. 30 for 30000 ms.
		if (currentSong!=null&&currentSong.unlock) {
			showToast(String.format("试听%ss后自动解锁",ConfigManager.tryduration/1000));
			return false;
		}
		return true;
	}

	private void updateSupportPlug() {
		// Once visible, the view stays visible; otherwise it follows
		// ConfigManager.isPlayerSupport().
		if (this.supportPlugView.getVisibility() == View.VISIBLE) {
			return;
		}
		if(ConfigManager.getInstance().isPlayerSupport()) {
			supportPlugView.setVisibility(View.VISIBLE);
		}else {
			supportPlugView.setVisibility(View.GONE);
		}
	}
}
