/*
 * Drives a song-rating page that fetches a batch of songs, plays the current one, submits a
 * whole-star score and toggles its favorite state. Network work runs in handleBackgroundMessage on
 * the worker handler, and each outcome goes back as a message code to handleUiMessage, which
 * updates views. songIndex points into songList; moving past the last song reloads the list, and a
 * successful load resets the index to 0. The fragment controls or mirrors the shared player only
 * while its current song is flagged as a grade song with the same id, and a 100 ms runnable
 * refreshes time and seek bar until playback ends, stops or the page is left.
 */
package com.dalvotix.client.musicbox;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.base.ServiceException;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.DynamicUtil;
import com.dalvotix.client.myhome.SongFetcher;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import analytics.event.stats.core.EventStatistics;

/**
 * 后台消息 0x10000
 * 加载歌曲 65537 0x10001
 * 评分 65538 0x10002  评分后下一首 65539 0x10003
 * 收藏 65540 0x10004  取消收藏 65541 0x10005
 *
 * 界面消息 0x20000 (131073 - 131078)
 *
 * 错误提示 0x40000
 * 服务异常 262145 0x40001  网络异常 262146 0x40002
 * 无数据 262147 0x40003  加载失败 262148 0x40004  收藏失败 262149 0x40005
 */

@SuppressLint("ValidFragment")
public class FindGradeFragment extends SingBaseWorkerFragment implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Replaced as a whole by each load on the worker thread; null until the first load finishes.
	 */
	ArrayList<Song> songList;
	/**
	 * -1 means no song is shown yet; several methods check it before indexing songList.
	 */
	int songIndex = -1;
	private View loadingView;

	private SongFetcher musicApi;

	RatingBar ratingBar; // 评分条
	/**
	 * True once the current song has a successful score; blocks a second submit until
	 * updateSongView clears it.
	 */
	boolean scored = false;

	private Button submitButton; // 提交按钮
	private TextView nextSongText; // 下一首
	private TextView songNameText; // 歌名
	private TextView artistNameText; // 歌手名
	private ImageView favoriteIcon; // 收藏图钉
	private StopSongReceiver stopSongReceiver; // 用于停止歌曲广播
	private ViewFlipper viewFlipper; // 状态管理
	RelativeLayout retryLayout; // 重试按钮
	ConfirmDialog scoreDialog;
	private ImageView playStateIcon; // 播放按钮
	private ProgressBar loadingProgress; // 加载进度条
	TextView currentTimeText; // 当前时间
	TextView totalTimeText; // 总时长
	SeekBar seekBar;// 播放进度条
	private Button prevButton; // 上一首按钮
	private Button nextButton; // 下一首按钮
	private boolean autoPlay = false;// 播放新歌时，的自动播放flag
	/**
	 * Written on the worker thread from the server's answer and read by the favorite click to
	 * choose between collect and cancel.
	 */
	private boolean collected = false; // 当前歌曲收藏状态true 收藏 false 未收藏

	/**
	 * One shared listener for the page's clickable views, dispatching on view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			switch (v.getId()) {
			case R.id.next_song: // 下一首歌
				playNextSong();
				break;
			case R.id.favorite: // 收藏
				// Without a shown song there is nothing to collect, and songList.get would throw.
				if (songIndex == -1 || songList == null || songList.size() <= songIndex) {
					break;
				}
				loadingDialog = new MessageLoadingDialog(getActivity());
				loadingDialog.showMessage("加载中");

				// 网络请求接口
				if (collected) {
					// The current state picks the request: cancel when already collected, collect
					// otherwise.
					workerHandler.sendEmptyMessage(65541);
				} else {
					workerHandler.sendEmptyMessage(65540);
				}
				break;
			case R.id.submit: // 提交评分
				// The bar steps in whole stars (findViews), so the cast loses nothing.
				final int rate = (int) ratingBar.getRating();
				// A rating of 0 means no star is chosen, and scored stops double submission; the
				// star count rides in arg1 of a request that scores and then moves to the next
				// song on success.
				if (!scored && rate > 0) {
					loadingDialog = new MessageLoadingDialog(getActivity());
					loadingDialog.showMessage("提交 中");
					workerHandler.sendMessage(workerHandler.obtainMessage(65539, rate, 0));
				}
				break;
			case R.id.play_state_icon: // 播放按钮
				togglePlayback();
				break;
			case R.id.refresh: 	// 重新加载
			case R.id.retry: 	// 重新尝试
			case R.id.retry_layout: // 重新尝试
				// Reloading replaces songList; on success the UI side sets songIndex back to 0.
				workerHandler.sendEmptyMessage(65537);
				break;
			}
		}

	};

	/**
	 * Changes the background and text color together with the enabled state so the button always
	 * looks as active as it is.
	 */
	private void setSubmitEnabled(boolean enable) {
		if (enable) {
			submitButton.setEnabled(true);
			submitButton.setBackgroundResource(2130837827);
			submitButton.setTextColor(getResources().getColor(2131558626));
		} else {
			submitButton.setEnabled(false);
			submitButton.setBackgroundResource(2130837828);
			submitButton.setTextColor(getResources().getColor(2131558571));
		}
	}

	private void bindListeners() {
		// Listener 绑定
		submitButton.setOnClickListener(clickListener);
		playStateIcon.setOnClickListener(clickListener);
		nextSongText.setOnClickListener(clickListener);
		refreshText.setOnClickListener(clickListener);
		retryText.setOnClickListener(clickListener);
		retryLayout.setOnClickListener(clickListener);
		favoriteIcon.setOnClickListener(clickListener);
		seekBar.setOnSeekBarChangeListener(this);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
					// A reset of the bar from a nonzero rating to 0 also arrives here and turns
					// submit off.
					if (rating > 0) {
						setSubmitEnabled(true);
					} else {
						setSubmitEnabled(false);
					}

			}
		});

		// When the player holds a grade song this restarts it from 0; otherwise it seeks to the
		// seek bar's percent, then starts playback if the player is neither playing nor paused.
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isPlayer = false;
				if (PlaybackServiceUtil.isInitialized()) {
					Song song = PlaybackServiceUtil.getPlayerSong();
					if (song != null && song.isGradeSong()) {
						isPlayer = true;
					}
				}
				if (isPlayer) { // 当前播放的是评分歌曲
					PlaybackServiceUtil.seek(0);
				} else { // 按进度条位置定位
					// Progress is a percent from 0 to 100. Progress 40 seeks to 40 percent of the duration.
					int second = (int) (PlaybackServiceUtil.getDuration() * seekBar.getProgress() / 100);
					PlaybackServiceUtil.seek(second);
				}
				boolean isPlay = PlaybackServiceUtil.isPlaying() || PlaybackServiceUtil.isPauseing();
				if (!isPlay) {
					PlaybackServiceUtil.play();
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until the player is initialized; both paths seek to the seek bar's
				// percent, e.g. progress 25 of a 200000 ms duration gives 50000.
				if (PlaybackServiceUtil.isInitialized()) {
					boolean isPlayer = false;
					if (PlaybackServiceUtil.isInitialized()) {
						Song song = PlaybackServiceUtil.getPlayerSong();
						if (song != null && song.isGradeSong()) {
							isPlayer = true;
						}
					}
					if (isPlayer) { // 当前播放的是评分歌曲
						int second = (int) (PlaybackServiceUtil.getDuration() * seekBar.getProgress() / 100);
						PlaybackServiceUtil.seek(second);
					} else { // 按进度条位置定位
						int second = (int) (PlaybackServiceUtil.getDuration() * seekBar.getProgress() / 100);
						PlaybackServiceUtil.seek(second);
					}
					// While playing, shows the icon in place of the spinner.
					if (PlaybackServiceUtil.isPlaying()) {
						loadingProgress.setVisibility(View.GONE);
						playStateIcon.setVisibility(View.VISIBLE);
						playStateIcon.setImageResource(2130837819);
					}
				}
			}
		});
		// 显示离线页
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.info("info", "调用setoffline");
				showOfflineView();
			}
		});
	}

	/**
	 * Builds the song fetcher and the score confirm dialog, and sets UTC on the time format so a
	 * millisecond count formats as elapsed time; in a zone offset by half an hour the minutes
	 * would otherwise be shifted by 30.
	 */
	private void initServices() {
		musicApi = new SongFetcher(getActivity());
		scoreDialog = new ConfirmDialog(getActivity());
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Both dialog listeners receive this fragment.
		scoreDialog.setMessage("是否提交分数？").setLeftText("否").setRightText("是")
				.setRightClickListener(new ScoreConfirmListener(this))
				.setCancelClickListener(new ScoreCancelListener(this));
	}

	/**
	 * Needs getView() to be non-null, so it runs from onActivityCreated after onCreateView;
	 * bindViews fills the base fragment's title, back and help views used below and in
	 * bindListeners.
	 */
	private void findViews() {
		bindViews(getView());
		nextSongText = (TextView) getView().findViewById(R.id.next_song);
		currentTimeText = (TextView) getView().findViewById(R.id.play_left_time);
		totalTimeText = (TextView) getView().findViewById(R.id.play_all_time);
		submitButton = (Button) getView().findViewById(R.id.submit);
		songNameText = (TextView) getView().findViewById(R.id.song_name_text);
		artistNameText = (TextView) getView().findViewById(R.id.artist_name_text);
		ratingBar = (RatingBar) getView().findViewById(R.id.rating_bar);
		// With whole-star steps getRating returns whole numbers, which the submit click depends
		// on.
		ratingBar.setStepSize(1f);
		playStateIcon = (ImageView) getView().findViewById(R.id.play_state_icon);
		favoriteIcon = (ImageView) getView().findViewById(R.id.favorite);
		loadingProgress = (ProgressBar) getView().findViewById(R.id.loading_progress);
		seekBar = (SeekBar) getView().findViewById(R.id.play_seekbar);
		refreshText = (TextView) getView().findViewById(R.id.refresh); // 刷新
		retryText = (TextView) getView().findViewById(R.id.retry); // 重试按钮Text
		retryLayout = (RelativeLayout) getView().findViewById(R.id.retry_layout); // 重试Layout
		loadingView = getView().findViewById(R.id.loading);
		prevButton = (Button) getView().findViewById(R.id.button_prev);
		nextButton = (Button) getView().findViewById(R.id.button_next);
		// The underline is applied as a span over the full text.
		SpannableString sp = new SpannableString("下一首");
		sp.setSpan(new UnderlineSpan(), 0, "下一首".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 下一首添加下划线
		nextSongText.setText(sp);

		// loadingProgress is set by now, so this reset takes effect instead of being skipped by
		// its null check.
		resetPlaybackView(false); // 重置播放按钮
		collected = false; // 默认收藏false
		backButton.setVisibility(View.VISIBLE);
		// 默认标题
		helpButton.setVisibility(View.INVISIBLE);
		titleText.setText("新歌评分");

	}

	/**
	 * 更新歌曲相关显示
	 */
	private void updateSongView() {
		uiHandler.removeCallbacks(progressUpdater);
		resetPlaybackView(false);
		collected = false; //
		favoriteIcon.setImageResource(2130837830);
		Song playerSong = PlaybackServiceUtil.getPlayerSong();
		// 记录是否播放作业中的自动播放，切歌之后自动播放
		if (PlaybackServiceUtil.isPlaying() && (playerSong != null && playerSong.isGradeSong())) {
			autoPlay = true;
		} else {
			autoPlay = false;
		}
		// State 1 is handled as buffering elsewhere; a buffering grade song also counts as playing
		// here.
		if (PlaybackServiceUtil.getState() == 1) {
			if (playerSong != null && playerSong.isGradeSong()) {
				autoPlay = true;
			} else {
				autoPlay = false;
			}
		}

		// Must come after the state checks above, because it clears the player.
		stopPlayback();
		Logger.info("info", "updateView");
		Song song = songList.get(songIndex);
		artistNameText.setText(song.getUser().getName()); // 歌手名
		songNameText.setText(song.getName()); // 歌名
		submitButton.setText("提交分数"); // 提交分数
		ratingBar.setRating(0); // 评分置0
		// Makes the bar editable again after a previous song's successful score locked it.
		ratingBar.setIsIndicator(false);
		scored = false;
		hideStateView();
		// togglePlayback finds the player cleared, so it starts the new song from the beginning.
		if (autoPlay) {
			togglePlayback();
			autoPlay = false;
		}
	}

	/**
	 * 播放或暂停当前评分歌曲
	 */
	final void togglePlayback() {
		// setHandling(false): a flag of the older base fragment; no class of the tree has it.
		if (songList == null || songList.get(songIndex) == null) {
			return;
		}

		Song playerSong = PlaybackServiceUtil.getPlayerSong(); // 当前播放器歌曲
		Song song = songList.get(songIndex); // 当前的歌
		song.setGradeSong(true); //
		if (playerSong == null || song == null || !playerSong.isGradeSong() || song.getId() != playerSong.getId()) {
			PlaybackServiceUtil.playMusic(song, false);
			return;
		}

		if (PlaybackServiceUtil.isPlaying()) {
			PlaybackServiceUtil.pause();
		} else if (PlaybackServiceUtil.isPauseing()) {
			PlaybackServiceUtil.play();
		} else {
			PlaybackServiceUtil.playMusic(song, false);
		}

	}

	/**
	 * Mirrors player state onto the play controls only when the player holds this page's current
	 * song as a grade song; otherwise it resets them. State 1 shows the spinner instead of the
	 * icon.
	 */
	private void updatePlayControls() {
		if (songIndex == -1 || songList == null || (songList.size() <= 0 ||
 songList.size() <= songIndex)) {
			return;
		}
		Song playerSong = PlaybackServiceUtil.getPlayerSong(); // 当前播放器歌曲
		Song song = songList.get(songIndex); // 当前的歌
		if (playerSong == null || song == null
				|| (song != null && song.getId() != playerSong.getId() || !playerSong.isGradeSong())) {
			resetPlaybackView(false);
			return;
		}
		if (PlaybackServiceUtil.getState() == 1) { // 缓冲中
			playStateIcon.setVisibility(View.INVISIBLE);
			loadingProgress.setVisibility(View.VISIBLE);
		} else {
			playStateIcon.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.INVISIBLE);
		}
		if (PlaybackServiceUtil.isPlaying()) {
			playStateIcon.setImageResource(2130837824);
		} else {
			playStateIcon.setImageResource(2130837819);
		}
	}

	/**
	 * Reschedules itself every 100 ms until a callback removes it. Progress is a percent: position
	 * 30000 of duration 120000 gives 25, matching the bar's max of 100, and buffer percent uses
	 * the same scale for secondary progress.
	 */
	Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			// Ends the loop when the player or views are missing.
			if (!PlaybackServiceUtil.isInitialized() || currentTimeText == null || seekBar == null) {
				return;
			}
			long position = PlaybackServiceUtil.getCurrentPosition();
			long duration = PlaybackServiceUtil.getDuration();

			currentTimeText.setText(timeFormat.format(position));
			totalTimeText.setText(timeFormat.format(duration));

			if (PlaybackServiceUtil.isPlaying()) {
				playStateIcon.setImageResource(2130837824);
			} else {
				playStateIcon.setImageResource(2130837819);
			}

			// A zero duration would divide by zero, so the bar keeps its last values until the
			// duration is known.
			if (duration > 0) {
				int downloadPercent = PlaybackServiceUtil.getBufferPercent();
				seekBar.setSecondaryProgress(downloadPercent);
				// Skipped while the user drags, so the thumb is not pulled back under the finger.
				if (!seeking) {
					seekBar.setProgress((int) (100 * position / duration));
				}
			}

			uiHandler.postDelayed(this, 100);
		}
	};

	@Override
	public void OnPlayOnResume() {
	}

	/**
	 * Each end, error or stop callback removes the updater and resets the controls.
	 */
	@Override
	public void onPlaybackEnd() {
		super.onPlaybackEnd();
		resetPlaybackView(false);
		uiHandler.removeCallbacks(progressUpdater);
		
	}


	@Override
	public void onPlaybackError() {
		super.onPlaybackError();
		uiHandler.removeCallbacks(progressUpdater);
		resetPlaybackView(false);
	}

	@Override
	public void updateCurrentSong() {
		super.updateCurrentSong();
		// prepare和start前缓冲时
		updatePlayControls();
		
	}

	@Override
	public void onPlaybackPaused() {
		super.onPlaybackPaused();
		updatePlayControls();
		
	}

	@Override
	public void onPlaybackPrepared() {
		super.onPlaybackPrepared();
		Song playerSong = PlaybackServiceUtil.getPlayerSong();
		// 只有是评分的歌 才更新进度条
		if (playerSong != null && playerSong.isGradeSong()) {
			// Removing first keeps a single update loop running even if prepare is reported more
			// than once.
			uiHandler.removeCallbacks(progressUpdater);
			uiHandler.post(progressUpdater);
		}
		// 准备完毕开始缓冲
		updatePlayControls();
		
	}

	@Override
	public void onPlaybackStarted() {
		super.onPlaybackStarted();
		updatePlayControls();
		
	}

	@Override
	public void onPlaybackStopped() {
		super.onPlaybackStopped();
		uiHandler.removeCallbacks(progressUpdater);
		resetPlaybackView(false);
	}



	/**
	 * Three cases: offline with nothing loaded shows the offline page; once the app is ready it
	 * hides the loading view and loads if no song is shown yet; otherwise the loading view stays
	 * until the app is ready.
	 */
	@Override
	public void refresh() {
		super.refresh();
		// 无网络，无数据
		if (!AppUtil.isNetworkAvailable(getActivity()) && songList==null) {
			if(viewFlipper != null){
				showOfflineView();
			}
		} else if (MyApplication.getInstance().ready) {
			loadingView.setVisibility(View.GONE);
			if (songIndex == -1) {
				workerHandler.sendEmptyMessage(65537);
				if (loadingDialog == null) {
					loadingDialog = new MessageLoadingDialog(getActivity());
				}
				loadingDialog.showMessage("加载中...");
			}
		}
		else{
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		// Every result closes the pending loading dialog, whichever request opened it.
		if (loadingDialog!=null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
		switch (msg.what) {

		case 131073: // 歌曲
			// The list was just replaced, so display restarts at its first entry.
			songIndex = 0;
			updateSongView();
			break;
		// Reply to a plain score submit; the bar is locked so the shown rating stays as submitted.
		case 131074:
			ratingBar.setIsIndicator(true); // 评分成功之后评分条不可再改
			showToast("评分成功");
			scored = true;
			setSubmitEnabled(false);
			submitButton.setText("已评分");
			break;
		// scored stays false and the bar stays editable, so the user can submit again.
		case 131076:
			showToast("评分失败");
			break;
		// Reply to a score-then-next request; after marking success it advances to the next song.
		case 131077:
			ratingBar.setIsIndicator(true); // 评分成功之后点击“下一首”，评分条全亮
			MobclickAgent.onEvent(getActivity(), "Score", "提交评分后点击“下一首”");
				if (Logger.isDebug()) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("Score", "提交评分后点击“下一首””");
					Logger.debug("info","歌曲评分相关4");
					EventStatistics.getInstance().onEvent("Score歌曲评分相关", params, 1);
				}

			showToast("评分成功");
			scored = true;
			setSubmitEnabled(false);
			playNextSong();
			break;
		// The icon follows collected, which the worker set from the server's answer.
		case 131078: // 收藏
			if (collected) {
				showToast("已加入“我的”收藏列表");
				// 未收藏之前点击收藏,立刻更换收藏图钉
				favoriteIcon.setImageResource(2130837813);
			} else {
				// 已收藏 再次点击取消收藏 立刻更换收藏图钉
				favoriteIcon.setImageResource(2130837830);
			}
			break;
		// Sent when the collect or cancel call throws an ApiException; the next case follows
		// network, IO or service exceptions.
		case 262145: // 收藏失败 接口异常
			showToast(getString(2131165447));
			break;
		case 262146: // 收藏失败 网络异常
			showToast(getString(2131165400));
			break;
		case 262149:
			showToast("收藏失败");
			break;
		// Also used when the song list response cannot be parsed.
		case 262147: // 加载完毕无数据或数据格式问题
			showEmptyView();
			break;
		case 262148: // 加载服务异常
			showLoadFailed();
			break;
		}
	}

	/**
	 * 重置各种状态 加载 初始 包含 播放按钮 播放进度条 播放时间
	 */
	public void resetPlaybackView(boolean isClearView) {
		if (loadingProgress != null) {
			loadingProgress.setVisibility(View.GONE);
			playStateIcon.setVisibility(View.VISIBLE);
			playStateIcon.setImageResource(2130837819);
			currentTimeText.setText(timeFormat.format(0));
			totalTimeText.setText(timeFormat.format(0));
			seekBar.setProgress(0);
			seekBar.setMax(100);
			seekBar.setSecondaryProgress(0);
			if (isClearView) {
				artistNameText.setText("");
				songNameText.setText("");
			}
		}
	}

	@Override
	public void onPauseFragment() {
		super.onPauseFragment();

	}

	
	/**
	 * The flipper children are used by index: 0 load failed, 1 empty, 2 offline.
	 */
	public void showEmptyView() {
		viewFlipper.setVisibility(View.VISIBLE);
		viewFlipper.setDisplayedChild(1);
		retryText.setEnabled(true);

	}

	
	/**
	 * Runs on the worker thread and never touches views; every outcome is handed to uiHandler as a
	 * code from the class comment.
	 */
	@Override
	protected void handleBackgroundMessage(Message msg) {

		switch (msg.what) {
		case 65537: // 加载歌曲
			try {
				// getSongs replaces the whole list; a non-empty result shows its first song, an
				// empty one shows the empty page.
				songList = musicApi.getSongs("yc", 20);
				if (songList.size() > 0) {
					uiHandler.sendEmptyMessage(131073);
				} else {
					uiHandler.sendEmptyMessage(262147);
				}

			} catch (ServiceException e) {
				uiHandler.sendEmptyMessage(262148);
				e.printStackTrace();
			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(262147);
				e.printStackTrace();
			} catch (ApiException e) {
				uiHandler.sendEmptyMessage(262147);
				e.printStackTrace();
			}
			break;
		// Submits msg.arg1 as the score for the current song; differs from the next case only in
		// the success code sent.
		case 65538: // 提交分数
			try {
				ApiResult result = musicApi.submitScore(songList.get(songIndex), msg.arg1);
				if (result.isSuccess()) {
					uiHandler.sendEmptyMessage(131074);
				} else {
					Logger.debug("info", "评分失败:" + result.getCode() + "," + result.getMessage());
					uiHandler.sendEmptyMessage(131076);
				}
			} catch (ServiceException e) {
				uiHandler.sendEmptyMessage(131076);
				e.printStackTrace();
			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(131076);
				e.printStackTrace();
			} catch (ApiException e) {
				uiHandler.sendEmptyMessage(131076);
				e.printStackTrace();
			}
			break;
		case 65539: // 评分之后点下一首
			try {
				ApiResult result = musicApi.submitScore(songList.get(songIndex), msg.arg1);
				if (result.isSuccess())
					uiHandler.sendEmptyMessage(131077);
				else {
					Logger.debug("info", "评分失败:" + result.getCode() + "," + result.getMessage());
					uiHandler.sendEmptyMessage(131076);
				}
			} catch (ServiceException e) {
				uiHandler.sendEmptyMessage(131076);
				e.printStackTrace();
			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(131076);
				e.printStackTrace();
			} catch (ApiException e) {
				uiHandler.sendEmptyMessage(131076);
				e.printStackTrace();
			}
			break;
		case 65540:// 收藏
			try {
				// The call's result becomes the new state, and the player is told so its own copy
				// of the song matches.
				collected = musicApi.collect(DynamicUtil.getUserId(getActivity()), // 用户ID
						String.valueOf(songList.get(songIndex).getId()), // 收藏的作品ID
						songList.get(songIndex).getType()); // 收藏的作品类型
				PlaybackServiceUtil.noticeCollect(songList.get(songIndex), collected, true);
				uiHandler.sendEmptyMessage(131078);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(262146);
			} catch (IOException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(262146);
			} catch (ServiceException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(262146);
			} catch (ApiException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(262145);
			}
			break;
		case 65541: // 取消收藏
			try {
				// The result is inverted: a successful cancel leaves the song not collected.
				collected = !musicApi.cancelCollect(DynamicUtil.getUserId(getActivity()), // 用户ID
						String.valueOf(songList.get(songIndex).getId()), // 收藏的作品ID
						songList.get(songIndex).getType()); // 收藏的作品类型
				uiHandler.sendEmptyMessage(131078);
			} catch (ConnectTimeoutException e) {
				uiHandler.sendEmptyMessage(262146);
				e.printStackTrace();
			} catch (IOException e) {
				uiHandler.sendEmptyMessage(262146);
				e.printStackTrace();
			} catch (ServiceException e) {
				uiHandler.sendEmptyMessage(262146);
				e.printStackTrace();
			} catch (ApiException e) {
				uiHandler.sendEmptyMessage(262145);
				e.printStackTrace();
			}
			break;
		}
	}



	/**
	 * Hides the loading view and asks the worker to load songs.
	 */
	@Override
	public void onLoad() {
		loadingView.setVisibility(View.GONE);
		workerHandler.sendEmptyMessage(65537);

	}

	/**
	 * Empties the list and clears the song views; songIndex keeps its value.
	 */
	@Override
	public void onReset() {
		loadingView.setVisibility(View.VISIBLE);
		if (songList != null) {
			songList.clear();
		}
		resetPlaybackView(true);
	}
	/**
	 * Shows child 0 and enables its refresh text, which reloads on click.
	 */
	public void showLoadFailed() {
		viewFlipper.setVisibility(View.VISIBLE);
		viewFlipper.setDisplayedChild(0);
		refreshText.setEnabled(true);
	}

	
	/**
	 * Shows child 2, whose retry layout reloads on click.
	 */
	public void showOfflineView() {
		viewFlipper.setVisibility(View.VISIBLE);
		viewFlipper.setDisplayedChild(2);
		retryLayout.setEnabled(true);
	}

	public void hideStateView() {
		viewFlipper.setVisibility(View.GONE);
	}

	/**
	 * 播放下一首歌
	 */
	public void playNextSong() {
		if (songList == null || songList.size() == 0 || getActivity() == null) {
			return;
		}
		if (songIndex < songList.size() - 1) {
			songIndex++;
			if (songList.get(songIndex) != null) {
				// Flags the song so player callbacks treat it as this page's song.
				songList.get(songIndex).setGradeSong(true);
				updateSongView();
			}
		} else {
			if(!AppUtil.isNetworkAvailable(getActivity())){ // 无网络不能加载
				ToastUtils.getKGToast(getActivity(), getActivity().getString(2131165254), 3000).show();
			}
			else{
				// Reuses an existing dialog and avoids showing it twice.
				if (loadingDialog == null) {
					loadingDialog = new MessageLoadingDialog(getActivity());
				}
				if(!loadingDialog.isShowing()){
					loadingDialog.showMessage("正在加载...");
				}
				// 已是最后一首，重新加载
				Logger.debug("info","tonext_loading");
				workerHandler.sendEmptyMessage(65537);
			}
		}
	}

	TextView refreshText;
	TextView retryText;
	/**
	 * mm:ss wraps after an hour: 3725000 ms formats as 02:05.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
	/**
	 * True only while the user drags the seek bar.
	 */
	private boolean seeking = false;
	/**
	 * Target in milliseconds for the next release, or -1 when there is none.
	 */
	private long seekPosition = -1; 

	/**
	 * 停止评分歌曲
	 */
	public void stopPlayback() {
		if (getActivity() == null) {
			return;
		}
		Logger.debug("info", "stopSong");
		Song playerSong = PlaybackServiceUtil.getPlayerSong();
		if (playerSong != null && playerSong.isGradeSong()) {
			PlaybackServiceUtil.stop();
			PlaybackServiceUtil.pause();
		}
		if (playerSong != null) {
			Logger.debug("info", "stopSongisPt" + playerSong.isGradeSong());
		}
		resetPlaybackView(false);
		PlaybackServiceUtil.clearPlayer(); // 取消通知，停止歌曲
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.debug("lanview", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		initServices();
		findViews();
		bindListeners();
		if (stopSongReceiver != null) {
			getActivity().unregisterReceiver(stopSongReceiver);
		}
		stopSongReceiver = new StopSongReceiver(this);
		IntentFilter stopSongFilter = new IntentFilter();
		stopSongFilter.addAction("com.dalvotix.cleint.grade.STOPSONG");
		// Maximum priority puts this receiver first among ordered-broadcast receivers for the
		// action.
		stopSongFilter.setPriority(Integer.MAX_VALUE);
		getActivity().registerReceiver(stopSongReceiver, stopSongFilter);
		// Offline shows the offline page; online it loads only once the app reports ready,
		// otherwise refresh or onLoad starts the load later.
		if (!AppUtil.isNetworkAvailable(getActivity())) {
			showOfflineView();
		} else {
			if (MyApplication.getInstance().ready) {
				// 后台加载歌曲
				loadingView.setVisibility(View.GONE);
				workerHandler.sendEmptyMessage(65537);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug("lanview", "onCreateView");
		// The flipper is looked up here, before findViews, so the state page methods work as soon
		// as the view exists.
		View view = inflater.inflate(2130968782, null);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.receive_state_flipper);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onActivityCreated; removing the updater stops it from
		// touching views after teardown.
		getActivity().unregisterReceiver(stopSongReceiver);
		loadingDialog = null;
		scoreDialog = null;
		uiHandler.removeCallbacks(progressUpdater);
		stopPlayback();
	}

	
	// 评分控制区------------------------------------------------------------------------------

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		this.seeking = fromUser;
		if (fromUser) {
			if (progress >= seekbar.getSecondaryProgress()) { // 超过缓冲进度，取消
				this.seekPosition = -1;
			} else {
				this.seekPosition = PlaybackServiceUtil.getDuration() * progress / 100;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		// Records an analytics event for each drag; the seek itself happens on release.
		MobclickAgent.onEvent(getActivity(), "pull_seekbar_music");
		if (Logger.isDebug()) {
			EventStatistics.getInstance().onEvent("新歌评分页面拉动进度条次数", 1);
		}

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		if (this.seeking) {
			if (PlaybackServiceUtil.isInitialized() && this.seekPosition > -1) {
				PlaybackServiceUtil.seek((int) this.seekPosition);
			}
		}
		this.seeking = false;
		this.seekPosition = -1;
	}


	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
		Logger.debug("lanview","setUserVisibleHint");
		super.setUserVisibleHint(isVisibleToUser);
		// Showing the page calls playNextSong only while songIndex is -1. With a loaded list, this
		// moves to the first song.
		if (isVisibleToUser && !MyApplication.inBackground) { // 可见
			if(getActivity()==null){
				Logger.debug("info","in_nullactivity");
			}
			else{
				if (songIndex == -1) {
					playNextSong();
				}
				Logger.debug("info","内fragment可见");
			}
		} else {// 不可见
			Logger.debug("info","内fragment不可见");
			if(getView()!=null){
				MobclickAgent.onEvent(MyApplication.getContext(), "Score", "ScoreLeave");
				Song playerSong = PlaybackServiceUtil.getPlayerSong();
				if (playerSong != null && (PlaybackServiceUtil.isPlaying() || 
						PlaybackServiceUtil.getState() == 1 || PlaybackServiceUtil.isPauseing())
						&& playerSong.isGradeSong()) {
					if (Logger.isDebug()) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("ScoreLeave", "歌曲播放中，离开新歌评分页次数");
						EventStatistics.getInstance().onEvent("Score歌曲评分相关", params, 1);
					}
					stopPlayback();
				}
				int playerState = PlaybackServiceUtil.getState();
				if(PlaybackServiceUtil.getState() == 2 || playerState == 1){
					uiHandler.removeCallbacks(progressUpdater);
				}
				resetPlaybackView(false);
			}
			
		}
	}

}
