/*
 * Drives the now-playing screen: a three-page pager (playlist, lyrics, inspiration), transport
 * buttons, a seek bar with time bubbles, and favorite, share and download actions. Player state is
 * read from PlaybackServiceUtil and arrives through the OnPlayState callbacks, which funnel into
 * updatePlayState and refreshPlayback, while progressUpdater is reposted on uiHandler to redraw
 * progress. Database work runs in handleBackgroundMessage on workerHandler and answers
 * handleUiMessage by message code; download checks run on new threads that report to uiHandler.
 * Downloading chains codes 24579 and 589828, startCheckTask, requestDownloadUrl and the quality
 * dialog, with currentSong as the shared target.
 */
package com.dalvotix.client.play;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.android.player.NetPlayControler;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.zaltatro.framework.download.provider.news.QualityFile;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.EventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.song2.SongJsonUtils;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.dialog.LoadingDialog2;
import com.dalvotix.client.dialog.PlayMoreDialog;
import com.dalvotix.client.dialog.PlayTipDialog;
import com.zaltatro.common.share.ShareDialog;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.live.widget.CircleIndicator;
import com.dalvotix.client.loadimage.ImageLoader;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.DynamicUtil;
import com.dalvotix.client.myhome.UserApi;
import analytics.event.stats.core.EventStatistics;
import com.dalvotix.client.myhome.VisitorActivity;
import com.dalvotix.client.play.feedback.FeedbackChooseActivity;
import com.dalvotix.client.play.stats.PlayStats;
import com.dalvotix.client.setting.QualityActivity;
import com.dalvotix.client.setting.QualityActivity_;
import com.dalvotix.client.param.ParamSetter;
import com.dalvotix.client.util.AnimaUtils;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.widget.CircleBackClickImageButton;
import com.dalvotix.client.widget.CirclePlayImageButton;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.HackyViewPager;
import com.dalvotix.client.widget.PlaySeekBar;
import com.dalvotix.client.widget.QualityDialog;
import com.dalvotix.client.widget.SongActionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.fragment_player)
public class NewPlayActivity extends SingBaseWorkerFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		Animation.AnimationListener, SeekBar.OnSeekBarChangeListener, com.nostra13.universalimageloader.core.listener.ImageLoadingListener, LyricCallback, PlayPageCallback,
		SongActionListener {

	String logTag = "NewPlayActivity";

	/**
	 * Formats millisecond counts as minutes:seconds; the UTC zone set in the initializer below
	 * keeps local offsets out of the result, so 75,000 ms prints as "01:15" and 0 prints as
	 * "00:00".
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
	{
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	@ViewById(R.id.play_state_icon)
	public ImageView playStateIcon;
	@ViewById(R.id.next)
	public CircleBackClickImageButton nextButton;
	@ViewById(R.id.prev)
	public CircleBackClickImageButton prevButton;
	@ViewById(R.id.play_mode)
	public CircleBackClickImageButton playModeButton;
	@ViewById(R.id.play)
	public CirclePlayImageButton playButton;
	@ViewById(R.id.play_more)
	public CircleBackClickImageButton moreButton;
	@ViewById(R.id.splay_view_pager)
	public HackyViewPager viewPager;
	/**
	 * Page order in this list is the pager index used everywhere else: 0 is the playlist, 1 the
	 * lyrics, 2 the inspiration page. onPageSelected and updateTitleForPage depend on this order.
	 */
	ArrayList<com.dalvotix.client.fragment.SingBaseWorkerFragment> fragments = new ArrayList<com.dalvotix.client.fragment.SingBaseWorkerFragment>();
	@ViewById(R.id.album_art)
	public ImageView albumArt;
	@ViewById(R.id.empty_panel)
	public RelativeLayout emptyPanel;
	@ViewById(R.id.play_progress)
	public PlaySeekBar progressBar;
	@ViewById(R.id.position)
	public TextView positionText;
	@ViewById(R.id.duration)
	public TextView durationText;
	@ViewById(R.id.viewpager_indicator)
	public CircleIndicator pageIndicator;
	public com.dalvotix.client.dialog.PlayMoreDialog moreDialog;
	@ViewById(R.id.song_name)
	public TextView songNameView;
	private final int titleMaxLength = 18;
	@ViewById(R.id.mini_progress)
	public ProgressBar miniProgress;
	@ViewById(R.id.player_panel)
	public RelativeLayout playerPanel;
	@ViewById(R.id.song_name2)
	public TextView headerText;
	@ViewById(R.id.background_view)
	public View backgroundView;
	/**
	 * Alpha on the 0–255 scale applied to the background view's drawable in initViews; 0xAA is
	 * 170, about two thirds opaque.
	 */
	private int bacAlpha = 0xAA;
	@ViewById(R.id.imageview_player_cover)
	public FrescoDraweeView coverImage;
	/**
	 * Off-screen ImageView, created on first use in showCoverImage, that only serves as the load
	 * target passed to ImageLoader; the loaded bitmap comes back through onLoadingComplete.
	 */
	private ImageView coverImageView;
	@ViewById(R.id.f_shade)
	public View shadowView;

	@ViewById(R.id.action_favorite)
	public ImageButton favoriteButton;
	@ViewById(R.id.action_share)
	public ImageButton shareButton;
	@ViewById(R.id.action_download)
	public ImageButton downloadButton;
	/**
	 * seekBubble shows bubbleText above the seek bar while playback starts; progressBubble shows
	 * progressTimeText with the drag target while the user scrubs. Both text views are inflated in
	 * initSeekBubble.
	 */
	private PopupWindow seekBubble;
	private PopupWindow progressBubble;
	private TextView bubbleText;
	private TextView progressTimeText;
	/**
	 * Normalized URL of the last cover that loaded successfully; showCoverImage skips a load when
	 * the new URL equals it. It is reset to null on track change, end of playback and load failure
	 * so the next call loads again.
	 */
	String lastImageUrl;

	private PlayMenuPopup menuPopup;
	private PlayTipDialog tipDialog;
	private PopupWindow guideBubble;
	private View guideView;

	/**
	 * Clearing isResumed makes OnPlayStateStart skip reposting the progress updater and the state
	 * queries while the screen is in the background.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		isResumed = false;

	}

	private float dimRatio = (float) 0.15;

	/**
	 * One worker thread runs CoverImageThread jobs in submission order; onDestroy shuts it down
	 * and onLoadingComplete checks isShutdown before submitting.
	 */
	private ExecutorService imageExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Every bitmap shown through message 18 is kept here so onDestroy can recycle it.
	 */
	private ArrayList<Bitmap> loadedBitmaps = new ArrayList<Bitmap>();

	/**
	 * Returns the uploader's user name, not the song name, as a SpannableString; a null song,
	 * missing user or null name gives an empty title, and any exception leaves the title as it was
	 * at that point.
	 */
	public CharSequence buildSongTitle(Context context, Song currentSong) {
		CharSequence title = "";
		if (currentSong == null)
			return title;
		try {
			title = SpannableString.valueOf(currentSong.getUser() != null && currentSong.getUser().getName() != null
					? currentSong.getUser().getName() : "");
		} catch (Exception ex) {
		}
		return title;

	}

	/**
	 * Lets the first onPageSelected, such as the one fired by setCurrentItem(1) in initViews, pass
	 * without being counted as a page switch in PlayStats.
	 */
	private boolean isFirstPageSelect = true;
	/**
	 * Posted on uiHandler; every caller removes pending copies before posting, so at most one copy
	 * is queued at a time.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(this);

	/**
	 * Runs on the UI thread and dispatches replies and requests by msg.what. Any message first
	 * dismisses the loading dialog, so each reply from a download thread, success or failure, ends
	 * the spinner started by showLoadingDialog. The song is read before the isFinishing check
	 * because some cases below need it.
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		Song song = getCurrentSong();
		if (isFinishing())
			return;
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		switch (msg.what) {

		// obj carries a Bitmap; with no current song the art is hidden and the empty panel shown
		// instead, and a null bitmap leaves the view unchanged.
		case 18:
			if (getCurrentSong() == null) {
				albumArt.setVisibility(View.GONE);
				emptyPanel.setVisibility(View.VISIBLE);
			} else {
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					Logger.info(logTag, "获取完成");
					albumArt.setVisibility(View.VISIBLE);
					albumArt.clearAnimation();
					albumArt.setImageBitmap(bitmap);
					loadedBitmaps.add(bitmap);
				}
			}
			break;
		// Sent by OnPlayStatePrepared: loads lyrics for the new song and refreshes the playlist
		// page.
		case 263:
			LyricLoader.getInstance(MyApplication.getInstance()).load(getCurrentSong());

			if (playListFragment != null)
				playListFragment.refresh();

			break;

		// LogicResult reply of the download check. Failure codes 1000–1005 and 1016 show the
		// server message; 1006 asks the user to donate before downloading. Success codes 1008–1010
		// go straight on to fetching the download URL; other codes are ignored.
		case 393217: {
			LogicResult result1 = (LogicResult) msg.obj;
			Logger.debug("httputils", (String) result1.getReturnObject());
			if (!result1.isSuccess()) {
				switch (result1.getReturnCode()) {
				case 1000:
				case 1001:
				case 1002:
				case 1003:
				case 1004:
				case 1005:
				case 1016:
					AppUtil.showToast(this, result1.getMessage());
					break;

				case 1006:
					String result = (String) result1.getReturnObject();
					try {
						JSONObject json;

						json = new JSONObject(result);
						if (!json.isNull("gd")) {
							// Kept in the field so a later 1011 reply in case 458753 can report
							// the same amount.
							donationAmount = json.optInt("gd");

							String strInt = String.valueOf(donationAmount);
							String content = "下载该歌曲需投喂" + strInt + "歌豆给音乐人哦";
							Spannable sp = new SpannableString(content);
							// Colors only the amount digits: the prefix is 8 characters, so with
							// gd = 5 the span covers [8, 9) and with gd = 120 it covers [8, 11).
							sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fire_color)), "下载该歌曲需投喂".length(),
									"下载该歌曲需投喂".length() + strInt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							currentSong.getName();
							// Dialog title is "name - singer" when a singer is set, else just the
							// name.
							String songName = currentSong.getName();
							if (!TextUtils.isEmpty(currentSong.getSinger())) {
								songName = currentSong.getName() + " - " + currentSong.getSinger();
							}
							// feedDialog was built in initDialogs during onCreate, so it is
							// non-null here; both buttons hand off to listener classes that hold
							// this activity.
							feedDialog.setTitleText(songName).setMessage(sp).setLeftText("放弃").setRightText("投喂")
									.setCancelClickListener(new FeedCancelListener(this))
									.setOnOkListener(new FeedConfirmListener(this)).show();

						}
					} catch (JSONException e) {
						e.printStackTrace();
						AppUtil.showToast(NewPlayActivity.this, getResources().getString(R.string.no_data));
					}

					break;
				default:

					break;
				}
			} else {
				switch (result1.getReturnCode()) {
				case 1008:
				case 1009:
				case 1010:
					// Uses the currentSong field set by case 589828 or downloadSong, not the
					// freshly read song.
					requestDownloadUrl(currentSong);
					break;
				default:
					break;
				}
			}
			break;
		}
		case 393221:
			AppUtil.showToast(this, getResources().getString(R.string.no_data));
			break;
		case 393222:
			AppUtil.showToast(this, getResources().getString(R.string.fail_load));
			break;
		// Opens the comment screen with the song as a Serializable extra under "Song"; nothing
		// happens when no song is playing.
		case 589825:
			if (song != null) {
				Intent commentIntent = new Intent(NewPlayActivity.this, SongCommendActivity.class);
				Bundle commentBundle = new Bundle();
				commentBundle.putSerializable("Song", song);
				commentIntent.putExtras(commentBundle);
				startActivity(commentIntent);
			}
			break;
		// Starts the detail screen by class name string; the extra EventStatistics count is sent
		// only in debug builds, while PlayStats is always told.
		case 589826:
			if (song != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Song", song);
				intent.putExtras(bundle);
				intent.setClassName(NewPlayActivity.this, "com.dalvotix.client.play.MusicdetailActivity");
				startActivity(intent);

				PlayStats.onSongDetailClick(NewPlayActivity.this);
				if (Logger.isDebug()) {
					EventStatistics.getInstance()
							.onEvent("点击次数-播放页点击歌曲详情页", 1);
				}

			}
			break;
		// Sent by showFeedback; with no song a toast says nothing is playing instead of opening
		// the feedback screen.
		case 589827: {
			if (song == null) {
				showToast("当前没有播放歌曲喔~");
				break;
			}

			Intent intent = new Intent(this, FeedbackChooseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Song", song);

			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}

		// Download gate, checked in this order: login, network, then AppUtil.canDownload; any
		// failed step stops with a prompt. Only after all pass is currentSong refreshed and the
		// network-type check run. With no song, a logged-in user gets no feedback.
		case 589828:
			if (!MyApplication.getInstance().isLogin) {
				toLogin();
				break;
			}
			if (song != null) {
				if (!AppUtil.isNetworkAvailable(this)) {
					showToast(getResources().getString(R.string.network_not_connected));
					break;
				}
				if (!AppUtil.canDownload()) {
					AppUtil.showToast(this, getResources().getString(R.string.download_nowifi));
					break;
				}
				currentSong = getCurrentSong();
				checkNetworkAndDownload();
			}
			break;
		case 589829:// 分享按钮
			if (song != null) {
				if (!AppUtil.isNetworkAvailable(this)) {
					showToast(getResources().getString(R.string.network_not_connected));
					break;
				}
				PlayStats.onShareDialogShow(this);

				if (Logger.isDebug()) {
					EventStatistics.getInstance().onEvent("点击次数-分享按钮", 1);
				}
				new ShareDialog(NewPlayActivity.this, getCurrentSong(), 3).show();
			}
			break;
		// The tip dialog is created once and reused on later requests.
		case 589830:
			if (tipDialog == null)
				tipDialog = new PlayTipDialog(this);

			tipDialog.show();
			break;

		case 589831:
			new PlayOptionDialog(this).show();
			break;
		case 589832:
			startActivity(new Intent(this, QualityActivity_.class));

			break;
		// Sent by the worker when a download record already exists. The stored quality string is
		// parsed only when non-empty and numeric: "1" labels high definition, "2" clear, "3"
		// smooth; anything else, such as "" or "hq", gives -1 and no label. With "2" the title
		// becomes "song already exists (clear quality)"; confirming hands the record to
		// DeleteDownloadListener.
		case 24580: {

			DownloadFile downloadFile = (DownloadFile) msg.obj;
			int savedQuality = downloadFile.getQuality() != null && !"".equals(downloadFile.getQuality())
					&& AppUtil.isNumeric(downloadFile.getQuality()) ? Integer
					.valueOf(downloadFile.getQuality()) : -1;
			String qualityHint = "";
			switch (savedQuality) {
			case 1:
				qualityHint = "高清音质";
				break;
			case 2:
				qualityHint = "清晰音质";
				break;
			case 3:
				qualityHint = "流畅音质";
				break;

			default:
				break;
			}
			ConfirmDialog dialog = new ConfirmDialog(this);
			String tipMsg = "";
			if (!"".equals(qualityHint)) {
				tipMsg = "歌曲已存在" + "(" + qualityHint + ")";
			} else {
				tipMsg = "歌曲已存在";
			}
			dialog.setRightText("确定").setTitleText(tipMsg).setMessage("是否确定删除")
					.setOnOkListener(new DeleteDownloadListener(this, dialog, downloadFile));
			dialog.show();

			break;
		}

		case 524289: {
			Object wsgiftMsg = msg.obj;
			break;
		}

		// arg1 is the state from syncDownloadState; 12 shows the downloaded icon, while -1 and
		// every other value show the plain download icon.
		case 24578:
			switch (msg.arg1) {
			case 12:
				downloadButton.setImageResource(R.drawable.icon_btn_player_action_download_done);
				break;
			default:
				downloadButton.setImageResource(R.drawable.icon_btn_player_action_download);
				break;
			}
			break;
		// obj is the Boolean from worker case 24581; the favorite button's selected state mirrors
		// it.
		case 24582: {
			Boolean isFavorite = (Boolean) msg.obj;
			favoriteButton.setSelected(isFavorite);
			break;
		}

		// LogicResult reply to requestDownloadUrl. Failures 1000–1005 and 1007 show the server
		// message and 1015 opens the low-balance dialog. Success codes 1008–1011 parse the
		// returned text into a QualityFile and open the quality dialog; 1011 additionally reports
		// donationAmount as a recharge event.
		case 458753: {
			LogicResult addPlayResult = (LogicResult) msg.obj;
			Logger.debug("httputils", (String) addPlayResult.getReturnObject());

			if (!addPlayResult.isSuccess()) {
				switch (addPlayResult.getReturnCode()) {
				case 1000:
				case 1001:
				case 1002:
				case 1003:
				case 1004:
				case 1005:
					AppUtil.showToast(this, addPlayResult.getMessage());
					break;
				case 1007:
					AppUtil.showToast(this, addPlayResult.getMessage());

					break;
				case 1015:
					showBalanceDialog();
					break;
				default:

					break;
				}
			} else {
				switch (addPlayResult.getReturnCode()) {
				case 1008:
				case 1009:
				case 1010:
				case 1011:
					int errorCode = addPlayResult.getReturnCode();
					if (1011 == errorCode) {
						Map<String, String> eventMap = new HashMap<String, String>();
						eventMap.put("payCount", "rechargeCount");
						EventReporter.onEvent(eventMap, donationAmount);
					}
					String result = (String) addPlayResult.getReturnObject();

					// Preselected download quality read from the settings under the "down" key.
					int selectQuality = QualityActivity.getQuality(this, "down");
					if (result != null) {
						try {
							if (!result.equals("")) {
								QualityFile file = NetPlayControler.createQualityFile(result);
								if (file != null) {
									// The break leaves the switch, so a closing activity never
									// shows the dialog.
									if (isFinishing())
										break;

									if (!(file.isSQ() || file.isHQ() || file.isLQ())) {
										AppUtil.showToast(this, getResources().getString(R.string.no_data));
									} else {
										if (!(file.isHQ() || file.isSQ() || file.isLQ())) {
											AppUtil.showToast(this, "未找到歌曲文件喔");
											break;
										}
										// errorCode is passed through so the dialog knows which
										// success code led here; the selection is handled by
										// QualitySelectListener.
										qualityDialog.setup(selectQuality, currentSong, file, errorCode)
												.setListener(new QualitySelectListener(this)).show();
									}
								} else {
									AppUtil.showToast(this, getResources().getString(R.string.fail_load));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AppUtil.showToast(this, getResources().getString(R.string.no_data));
						}
					}

					break;
				default:

					break;
				}
			}

			break;
		}
		// Refreshes the more dialog's list only if that dialog was ever opened.
		case 65552:
			if (moreDialog != null)
				moreDialog.refreshList();

			break;
		case 67108865:
			requestDownloadUrl(currentSong);
			break;
		case 458757:
			AppUtil.showToast(this, getResources().getString(R.string.no_data));
			break;
		case 458758:
			AppUtil.showToast(this, getResources().getString(R.string.fail_load));
			break;

		// Sent by the next and previous buttons: arg1 1 steps back, 3 steps forward. Both reset
		// the time labels, both bars and the buffer size before switching, so the old song's
		// progress does not linger, and clearing lastImageUrl forces the next cover to load even
		// if its URL is unchanged.
		case 109:
			lastImageUrl = null;
			if (msg.arg1 == 1) {
				positionText.setText(timeFormat.format(0));
				durationText.setText(timeFormat.format(0));
				progressBar.setProgress(0);
				miniProgress.setProgress(0);
				progressBar.setSecondaryProgress(0);
				miniProgress.setSecondaryProgress(0);
				PlaybackServiceUtil.setBufferSize(0L);
				PlaybackServiceUtil.prev();
			}
			if (msg.arg1 == 3) {

				PlaybackServiceUtil.setBufferSize(0L);
				positionText.setText(timeFormat.format(0));
				durationText.setText(timeFormat.format(0));
				progressBar.setProgress(0);
				progressBar.setSecondaryProgress(0);
				miniProgress.setSecondaryProgress(0);
				miniProgress.setProgress(0);
				PlaybackServiceUtil.next();
			}
			showSeekBubble(progressBar);
			break;
		// Delayed retry posted by onResume when the service state was -1.
		case 12:
			refreshPlayback();
			break;
		default:
			break;
		}
	}

	private boolean isResumed = false;

	/**
	 * Refreshes only while the player panel is shown, or before views are bound. A service state
	 * of -1 defers the refresh by 800 ms through message 12; otherwise it refreshes now. The
	 * download and favorite icons are queried again in both cases.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		isResumed = true;
		int currentState = PlaybackServiceUtil.getState();
		if (playerPanel == null || playerPanel.getVisibility() != View.GONE) {
			if (currentState == -1 && uiHandler != null) {
				uiHandler.sendEmptyMessageDelayed(12, 800L);
			} else {
				refreshPlayback();
			}
			sendStateQueries();
		}
	}

	/**
	 * Must run before either bubble is shown: it inflates both bubble text views on every call and
	 * builds the 80×20 dp seekBubble once. initViews calls it; progressBubble is built lazily from
	 * progressTimeText.
	 */
	private void initSeekBubble() {
		bubbleText = (TextView) LayoutInflater.from(this).inflate(R.layout.bubble, null);
		progressTimeText = (TextView) LayoutInflater.from(this).inflate(R.layout.progress_bubble, null);
		if (seekBubble == null) {

			int width = AppUtil.dip2px(this, 80.0F);
			int height = AppUtil.dip2px(this, 20.0F);
			seekBubble = new PopupWindow(bubbleText, width, height);

			seekBubble.setBackgroundDrawable(new BitmapDrawable());
			seekBubble.setFocusable(false);
			seekBubble.setOutsideTouchable(false);
			seekBubble.update();
		}
	}

	/**
	 * Dismissal is skipped while finishing and exceptions are swallowed, so calls during teardown
	 * cannot crash.
	 */
	private void dismissProgressBubble() {
		try {

			if (!isFinishing() && progressBubble != null && progressBubble.isShowing())
				progressBubble.dismiss();
		} catch (Exception e) {
		}
	}

	private void dismissSeekBubble() {
		try {

			if (!isFinishing() && seekBubble != null && seekBubble.isShowing())
				seekBubble.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Shown only while the first-guide preference is 0, and that preference is set to 1 right
	 * after showing, so the guide appears once. It closes on tap or after 3 s, placed at the back
	 * button's x and the title-bar height as y. If an exception occurs before the preference is
	 * written, its message is toasted and the guide is offered again next time.
	 */
	final void showGuideBubble() {

		if (AppPreferences.getInstance().getInt(getResources().getString(R.string.pref_first_guide), 0) == 0) {
			if (guideView == null) {
				guideView = View.inflate(this, R.layout.guide_layout, null);
				guideView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissGuideBubble();

					}
				});
			}

			try {

				if (guideBubble == null) {

					Drawable d = getResources().getDrawable(R.drawable.lyric_show_guide);
					guideBubble = new PopupWindow(guideView, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					guideBubble.setBackgroundDrawable(new BitmapDrawable());
					guideBubble.setFocusable(false);
					guideBubble.setOutsideTouchable(true);
					guideBubble.update();
				}
				uiHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						dismissGuideBubble();

					}
				}, 3000L);
				if (!guideBubble.isShowing()) {

					int[] location = new int[2];
					backButton.getLocationOnScreen(location);
					guideBubble.showAtLocation(backButton, Gravity.NO_GRAVITY, location[0], (int) getResources().getDimension(R.dimen.title_height));
				}
				AppPreferences.getInstance().putInt(getResources().getString(R.string.pref_first_guide), 1);
			} catch (Exception e) {
				AppUtil.showToast(this, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Same guard as the other dismiss helpers: skipped while finishing, exceptions swallowed.
	 */
	final void dismissGuideBubble() {

		if (!isFinishing())

			try {

				if (guideBubble != null && guideBubble.isShowing())
					guideBubble.dismiss();
			} catch (Exception e) {
			}
	}

	/**
	 * Returns the service's current song, except that for a grade song it broadcasts the stop
	 * action and returns the playlist's selected song instead; that fallback is null when the
	 * playlist is null. Every call can send that broadcast, and many methods here call it
	 * repeatedly.
	 */
	public Song getCurrentSong() {
		Song playerSong = PlaybackServiceUtil.getPlayerSong();
		if (playerSong != null && playerSong.isGradeSong()) {
			sendBroadcast(new Intent("com.dalvotix.cleint.grade.STOPSONG"));
			Playlist list = PlaybackServiceUtil.getPlaylist();
			if (list != null)
				playerSong = list.getSelectedSong();
		}
		return playerSong;
	}

	/**
	 * On Wi-Fi, or when the preference allows downloads on other networks, it shows the spinner
	 * and starts the check thread at once; otherwise a confirm dialog lets the user cancel or
	 * continue through listener classes.
	 */
	private void checkNetworkAndDownload() {
		String netstr = NetWorkUtil.getNetworkType(this);
		if (netstr.equals("wifi") || AppPreferences.getInstance().isNetworkDownloadAlert()) {
			showLoadingDialog();
			startCheckTask(currentSong);
		} else {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setLeftText("取消").setRightText("继续").setMessage(getResources().getString(R.string.network_not_wifi))
					.setCancelClickListener(new NoWifiCancelListener(this, dialog))
					.setOnOkListener(new NoWifiContinueListener(this, dialog)).show();
		}
	}

	final void showLoadingDialog() {
		if (loadingDialog != null && !isFinishing()) {
			loadingDialog.show();
		}
	}

	/**
	 * Writes the uploader name and title, then sets the cover drawee to the user's photo; the
	 * photo is used only when the user and the user's name are both set, else the empty string is
	 * passed.
	 */
	private void updateSongDisplay(Song song) {
		if (song != null) {
			songNameView.requestFocus();
			songNameView.setText(buildSongTitle(this, song));
			updateTitleForPage(viewPager.getCurrentItem());
			String url = null;
			if (song.getUser() != null && song.getUser().getName() != null) {
				url = song.getUser().getPhoto();
			} else {
				url = "";
			}
			coverImage.setImageURI(url);
		}
	}

	/**
	 * Page 0 shows "now playing", page 1 the service song's name (empty when null or blank), page
	 * 2 "inspiration"; any other index leaves the title as it is.
	 */
	private void updateTitleForPage(int currentItem) {

		switch (currentItem) {
		case 0:
			titleView.setText("当前播放");
			break;
		case 1:
			Song playerSong = PlaybackServiceUtil.getPlayerSong();
			if (playerSong != null && playerSong.getName() != null && !"".equals(playerSong.getName())) {
				titleView.setText(playerSong.getName());
			} else {
				titleView.setText("");
			}
			break;
		case 2:
			titleView.setText("灵感");

			break;
		default:
			break;
		}

	}

	private void updateDownloadSong(Song song) {
	}

	/**
	 * The poster field is JSON array text, and its first entry is used when the text is longer
	 * than 4 characters; a parse error or a short value such as "[]" falls back to the user's
	 * photo. The URL is normalized by AppUtil.getImageUrl and loaded only when it differs from
	 * lastImageUrl. Results come back through this class's ImageLoadingListener methods; any other
	 * exception is swallowed.
	 */
	public void showCoverImage(Song song, boolean force) {

		String coverImageUrl = null;

		try {
			if (song != null)
				Logger.info("lrc", "海报:" + song.getPoster());
			if (song != null)
				Logger.info("lrc", "海报:" + song.getSongUrl());
			if (song != null && song.getPoster() != null && song.getPoster().length() > 4) {
				try {
					coverImageUrl = (String) new JSONArray(song.getPoster()).get(0);
				} catch (JSONException e) {
					e.printStackTrace();
					coverImageUrl = null;
				}
			}
			if (song != null && coverImageUrl == null && song.getUser() != null)
				coverImageUrl = song.getUser().getPhoto();

			if (coverImageUrl != null) {
				if (coverImageView == null) {
					coverImageView = new ImageView(this);
				}
				coverImageUrl = AppUtil.getImageUrl(coverImageUrl, this);
				if (lastImageUrl == null || !lastImageUrl.equals(coverImageUrl)) {
					Logger.info("lrc", "开始海报:" + coverImageUrl);
					emptyPanel.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().loadImage(coverImageUrl, coverImageView, 1, false, this);
				}
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * The icon comes from the service state, not the argument: 1 shows the play icon and the seek
	 * bubble, 2 the pause icon, and every other state the play icon with the bubble dismissed. The
	 * argument is only passed on to updateViewsForSong.
	 */
	final void updatePlayState(int state) {
		Logger.info("lrc", "notifyView:" + state);
		int playState = PlaybackServiceUtil.getState();
		switch (playState) {
		case 1:
			playStateIcon.setImageResource(R.drawable.selector_player_play);
			showSeekBubble(progressBar);
			break;
		default:
			dismissSeekBubble();
			break;
		}
		switch (playState) {
		case 2:
			playStateIcon.setImageResource(R.drawable.selector_player_pause);
			break;
		case 4:
			playStateIcon.setImageResource(R.drawable.selector_player_play);
			break;
		default:
			playStateIcon.setImageResource(R.drawable.selector_player_play);
			break;
		}
		if (moreDialog != null) {
			moreDialog.onPlayStateStart();
		}
		updateViewsForSong(state);

	}

	/**
	 * With no song every progress display, label and title resets, and touch seeking is turned
	 * off. With a song, the cover is reloaded only when the id or type differs from displaySong,
	 * so repeated state callbacks for one song do not reload it.
	 */
	private void updateViewsForSong(int state) {
		Song song = getCurrentSong();
		if (song == null) {
			albumArt.setVisibility(View.GONE);
			progressBar.setSecondaryProgress(0);
			progressBar.setProgress(0);
			miniProgress.setSecondaryProgress(0);
			miniProgress.setProgress(0);
			progressBar.setTouchEvent(false);
			positionText.setText(timeFormat.format(0));
			durationText.setText(timeFormat.format(0));
			playStateIcon.setImageResource(R.drawable.selector_player_play);
			songNameView.setText("");
			Uri uri = Uri.parse("http://www.baid.com");
			coverImage.setImageURI(uri);
			updateTitleForPage(viewPager.getCurrentItem());
			emptyPanel.setVisibility(View.VISIBLE);
			albumArt.clearAnimation();

		} else {
			progressBar.setTouchEvent(true);
			if (displaySong == null || song == null || !(displaySong.getId() == song.getId() && displaySong.getType().equals(song.getType()))) {
				displaySong = song;
				showCoverImage(song, true);
			}

		}
	}

	/**
	 * Both bars use a 0–100 scale. For network songs the service's buffer value is used as a
	 * percentage directly; for local songs it is bufferSize*100/totalSize, so 2,000,000 of
	 * 4,000,000 bytes gives 50, and a zero total gives 0. Play progress is position*100/duration:
	 * 30,000 of 120,000 ms gives 25.
	 */
	void updateProgress() {
		// 缓冲百分比
		final long bufferSize = PlaybackServiceUtil.getBufferSize();
		// 音频总大小
		final long totalSize = PlaybackServiceUtil.getTotalSize();
		// 当前播放位置
		final long position = PlaybackServiceUtil.getCurrentPosition();
		// 音频总时间
		final long duration = PlaybackServiceUtil.getDuration();
		Logger.info(NetPlayControler.TAG, "");
		progressBar.setMax(100);
		miniProgress.setMax(100);
		if (PlaybackServiceUtil.isNetSong()) {

			progressBar.setSecondaryProgress((int) bufferSize);
			miniProgress.setSecondaryProgress((int) bufferSize);
		} else {
			if (totalSize == 0) {
				progressBar.setSecondaryProgress(0);
				miniProgress.setSecondaryProgress(0);
			} else {
				progressBar.setSecondaryProgress((int) (100 * bufferSize / totalSize));
				miniProgress.setSecondaryProgress((int) (bufferSize * 100 / totalSize));
			}
		}

		if (duration == 0) {

			progressBar.setProgress(0);
		} else {

			progressBar.setProgress((int) (100 * position / duration));
			miniProgress.setProgress((int) (100 * position / duration));
		}

		positionText.setText(timeFormat.format(position));
		durationText.setText(timeFormat.format(duration));
	}

	/**
	 * States 1 and 2 restart the repeating updater, while state 4 draws progress once. In state 1
	 * the song display and play state are updated after 500 ms instead of at once.
	 */
	private void refreshPlayback() {
		int state = PlaybackServiceUtil.getState();
		if (state == 2 || state == 1) {
			uiHandler.removeCallbacks(progressUpdater);
			uiHandler.post(progressUpdater);
		}
		if (state == 4) {
			updateProgress();
		}
		updatePlayModeIcon();
		if (state == 1) {
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					updateSongDisplay(getCurrentSong());
					updatePlayState(16);
				}
			}, 500L);
		} else {
			updateSongDisplay(getCurrentSong());
			updatePlayState(16);
		}
		refreshExtraViews();
	}

	private void refreshExtraViews() {
	}

	/**
	 * Modes 0 and 1 share the repeat icon; modes 2 and 3 set their own icons, and any other mode
	 * leaves the icon unchanged.
	 */
	private void updatePlayModeIcon() {

		switch (PlaybackServiceUtil.getPlayMode()) {
		case 0:
		case 1:
			playModeButton.setImageResource(R.drawable.selector_player_repeat);
			break;
		case 2:
			playModeButton.setImageResource(2130838143);
			break;
		case 3:
			playModeButton.setImageResource(2130838138);
			break;
		default:
			break;
		}
		playModeButton.setAdjustViewBounds(false);
	}

	private void showPlayModeToast() {

		switch (PlaybackServiceUtil.getPlayMode()) {
		case 0:
		case 1:
			showToast(getResources().getString(R.string.play_repeat));
			break;
		case 2:
			showToast(getResources().getString(2131165459));
			break;
		case 3:
			showToast(getResources().getString(2131165422));
			break;
		default:
			break;
		}
		updatePlayModeIcon();
	}

	/**
	 * Runs on the worker thread. It needs a logged-in user id above 0, stores that id on the song
	 * before computing the cache key, and looks the key up in the download table. The result is -1
	 * when there is no song, no login or no record.
	 */
	private int syncDownloadState() {
		int state = -1;
		Song playerSong = PlaybackServiceUtil.getPlayerSong();
		if (playerSong != null) {
			int userId = DynamicUtil.getUserId();
			if (userId > 0) {
				playerSong.setUserId(DynamicUtil.getUserId());
				DownloadFile downloadFile = KGDBDownloadOperation.queryDownloadFile(this,
						NetPlayControler.getCacheKey(playerSong));
				if (downloadFile != null) {
					Logger.info(logTag, "state:" + downloadFile.getState());
					playerSong.setDownloadState(downloadFile.getState());
				} else {
					Logger.info(logTag, " DownloadFileis null");
					playerSong.setDownloadState(-1);
				}
			} else {
				playerSong.setDownloadState(-1);
			}
			state = playerSong.getDownloadState();
		}
		return state;
	}

	/**
	 * The bubble is centered over the view: x = (viewWidth − bubbleWidth)/2 + viewLeft, so a 1000
	 * px bar at x 40 with a 240 px bubble gives 420; y sits the bubble's height plus 20 dp above
	 * the view. progressTimeText must already exist from initSeekBubble.
	 */
	private void showProgressBubble(View v) {

		int width = AppUtil.dip2px(this, 80.0F);
		if (progressBubble == null) {

			int height = AppUtil.dip2px(this, 30.0F);
			progressBubble = new PopupWindow(progressTimeText, width, height);
			progressBubble.setBackgroundDrawable(new BitmapDrawable());
			progressBubble.setFocusable(false);
			progressBubble.setOutsideTouchable(false);
			progressBubble.update();
		}
		if (!progressBubble.isShowing()) {

			int[] location = new int[2];
			v.getLocationOnScreen(location);
			progressBubble.showAtLocation(v, Gravity.NO_GRAVITY, (v.getWidth() - width) / 2 + location[0], location[1] - progressBubble.getHeight() - AppUtil.dip2px(getApplicationContext(), 20.0F));
		}
	}

	/**
	 * Skipped while the player panel is hidden. It uses the same centering as showProgressBubble
	 * but 52 dp above the bar; exceptions are swallowed.
	 */
	void showSeekBubble(View v) {
		if (playerPanel.getVisibility() != View.GONE) {
			try {

				int width = AppUtil.dip2px(this, 80.0F);
				if (seekBubble == null) {

					int height = AppUtil.dip2px(this, 20.0F);
					seekBubble = new PopupWindow(bubbleText, width, height);
					seekBubble.setBackgroundDrawable(new BitmapDrawable());
					seekBubble.setFocusable(false);
					seekBubble.setOutsideTouchable(false);
					seekBubble.update();
				}
				if (!seekBubble.isShowing()) {

					int[] location = new int[2];
					v.getLocationOnScreen(location);
					seekBubble.showAtLocation(v, Gravity.NO_GRAVITY, (v.getWidth() - width) / 2 + location[0], location[1] - seekBubble.getHeight() - AppUtil.dip2px(getApplicationContext(), 52.0F));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Called with the chosen quality; after queuing the task it sends a report map for the playing
	 * song, but only when that song has a user.
	 */
	void downloadWithQuality(QualityFile file, int quality) {
		addDownloadTask(file, quality, currentSong);
		PlayStats.reportDownloadClick(this);
		if (Logger.isDebug()) {
			EventStatistics.getInstance().onEvent("点击次数-下载按钮", 1);
		}
		Song song = getCurrentSong();
		if (song != null && song.getUser() != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("a", "Download");
			map.put("b", "下载");
			map.put("fa", "dian");
			map.put("sap", "0");
			map.put("sty", "音频");
			map.put("sh", String.valueOf(song.getId()));
			map.put("sn", song.getName());
			map.put("sar", song.getUser().getName());
			map.put("fs", "成功");
			ParamSetter.attachParams(this, map);
		}
	}

	/**
	 * Does nothing for a null song; otherwise currentSong is replaced with the result of
	 * createQualityToSong for the chosen file, quality and login sign before startDownload runs.
	 */
	private void addDownloadTask(QualityFile file, int quality, Song song) {
		Logger.debug("download_log", "xiazai");
		if (song != null) {
			Logger.debug("download_log", "1");
			currentSong = NetPlayControler.createQualityToSong(currentSong, file, quality, UserApi.getLoginSign(this));
			Logger.debug("download_log", "2");
			UmengDataReportUtil.onEvent(this, "songDetailDownLoadCount");
			SongJsonUtils.startDownload(song);
		}
	}

	/**
	 * Each call starts a new thread whose reply arrives on uiHandler; no spinner is shown here,
	 * because callers show it first.
	 */
	void startCheckTask(Song song) {
		if (song != null) {
			new Thread(new DownloadCheckTask(this, uiHandler, song.getId(), getSongType(song))).start();
		}
	}

	/**
	 * The spinner is shown before the thread starts; any reply reaching handleUiMessage dismisses
	 * it.
	 */
	void requestDownloadUrl(Song song) {
		if (song != null) {
			showLoadingDialog();
			new Thread(new DownloadUrlTask(this, uiHandler, song.getId(), getSongType(song))).start();
		}
	}

	// 歌曲类型：yc 为 1，fc 为 2，bz 为 3
	private int getSongType(Song song) {
		// Any type other than "fc" or "bz", including "yc", maps to 1; getType must not return
		// null.
		int type = 1;
		if (!song.getType().equals("yc")) {
			if (song.getType().equals("fc")) {
				type = 2;
			} else if (song.getType().equals("bz")) {
				type = 3;
			}
		}
		return type;
	}

	/**
	 * Generated fragment subclasses created in initViews; null before that, which is why the
	 * callbacks below check them.
	 */
	PlayLrcFragment_ lrcFragment;

	PlayListFragment_ playListFragment;

	PlayAfflatusFragment_ afflatusFragment;

	private PlayPagerAdapter pagerAdapter;

	/**
	 * Runs once the views are injected. Fragments are added in page order and the offscreen limit
	 * equals their count (3), so no page is destroyed while swiping. The pager opens on page 1
	 * without animation. initSeekBubble must come before any bubble is shown, and the guide bubble
	 * is posted 500 ms later instead of shown at once.
	 */
	@AfterViews
	public void initViews() {
		initTitleBar();
		songNameView.requestFocus();

		backButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);

		backButton.setImageResource(R.drawable.back_btn_new);// 返回按钮
		helpButton.setImageResource(R.drawable.add_to_playlist);
		helpButton.setVisibility(View.VISIBLE);
		// 设置背景view的透明度
		backgroundView.getBackground().setAlpha(bacAlpha);
		titleView.setTextColor(getResources().getColor(R.color.white));
		titleView.setText("当前播放");
		shareButton.setOnClickListener(this);
		playButton.getViewTreeObserver().addOnGlobalLayoutListener(new PlayButtonLayoutListener(this));
		playListFragment = new PlayListFragment_();
		playListFragment.setCallback(this);
		// 在这里增加 viewpager 的 fragment 类
		afflatusFragment = new PlayAfflatusFragment_();
		lrcFragment = new PlayLrcFragment_();

		fragments.add(playListFragment);
		fragments.add(lrcFragment);
		fragments.add(afflatusFragment);

		pagerAdapter = new PlayPagerAdapter(this, getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(fragments.size());
		pageIndicator.setFillColor(getResources().getColor(R.color.playpage_indicator_fill_color));
		pageIndicator.setStrokeColor(getResources().getColor(R.color.pager_indicator_stroke_color));

		viewPager.setOnPageChangeListener(this);
		headerText.setVisibility(View.GONE);

		// 底部按钮设置点击事件
		nextButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		playModeButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		playStateIcon.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		coverImage.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		headerText.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		progressBar.setOnSeekBarChangeListener(this);

		updatePlayModeIcon();

		viewPager.setCurrentItem(1, false);
		int[] location = new int[2];
		coverImage.getLocationInWindow(location);

		initSeekBubble();
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showGuideBubble();
			}
		}, 500L);

	}

	/**
	 * Hiding the panel enables pager swiping, shows the header text and hides the back and help
	 * buttons; showing it reverses each change, disables swiping, refreshes the playlist page and
	 * redraws the play state.
	 */
	public void togglePlayerPanel() {
		if (playerPanel.getVisibility() == View.GONE) {
			playerPanel.setVisibility(View.VISIBLE);
			coverImage.setVisibility(View.VISIBLE);
			pageIndicator.setVisibility(View.VISIBLE);
			playListFragment.refresh();
			viewPager.setScroll(false);
			updatePlayState(13);
			backButton.setVisibility(View.VISIBLE);
			helpButton.setVisibility(View.VISIBLE);
			headerText.setVisibility(View.GONE);
		} else if (playerPanel.getVisibility() == View.VISIBLE) {
			playerPanel.setVisibility(View.GONE);
			pageIndicator.setVisibility(View.GONE);
			viewPager.setScroll(true);
			dismissSeekBubble();
			backButton.setVisibility(View.INVISIBLE);
			headerText.setVisibility(View.VISIBLE);
			helpButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Redraws for the current song, then opens the panel only if it is hidden.
	 */
	public void showPlayerPanel() {
		if (getCurrentSong() == null) {
			updateViewsForSong(12);
		} else {
			updatePlayState(14);
		}
		if (playerPanel.getVisibility() == View.GONE && playListFragment != null) {
			playListFragment.setPlaylistVisible(false);
			togglePlayerPanel();
		}
	}

	/**
	 * Passes the progress value unchanged to the inspiration and lyrics fragments, skipping either
	 * one not yet created.
	 */
	public void dispatchProgress(int progress) {
		if (afflatusFragment != null) {
			afflatusFragment.onProgress(progress);
		}
		if (lrcFragment != null) {
			lrcFragment.onProgress(progress);
		}
	}

	/**
	 * Only setup that needs no views happens here. The receiver registered here and the lyric
	 * listener added here are both removed in onDestroy, and the dialogs are built here so message
	 * handlers can use them without null checks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventReporter.onPlayPageOpen();
		LyricLoader.getInstance(MyApplication.getInstance()).addListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvotix.client.download.success.action");
		registerReceiver(downloadReceiver, filter);
		loadingDialog = new LoadingDialog2(this);
		loadingDialog.setCanceledOnTouchOutside(true);
		initDialogs();

	}

	ConfirmDialog feedDialog;

	/**
	 * Last song seen by OnPlayStateStart; a change of id is what triggers a new state query.
	 */
	private Song lastSong = null;

	/**
	 * Removes the updater, lyric listener and receiver, and stops accepting cover jobs. Every
	 * bitmap shown through message 18 is recycled, and exceptions and errors during that are
	 * swallowed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHandler.removeCallbacks(progressUpdater);
		LyricLoader.getInstance(MyApplication.getInstance()).removeListener(this);
		imageExecutor.shutdown();
		unregisterReceiver(downloadReceiver);
		try {
			int size = loadedBitmaps.size();
			for (int i = 0; i < size; i++) {
				Bitmap bitmap = loadedBitmaps.get(i);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			loadedBitmaps.clear();
		} catch (Exception | Error e) {
		}

	}

	/**
	 * Back goes to goBack without calling super, so the default back handling is not reached and
	 * goBack alone decides whether the screen closes; other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			handled = false;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	private boolean isSeeking = false;

	/**
	 * Only a user drag inside the buffered part (below the secondary progress) yields a seek
	 * target; dragging past it sets -1, so release does nothing. With a duration of 200,000 ms and
	 * progress 30, the target is 60,000 ms, shown as "01:00". It returns early while the bubble is
	 * not yet built.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
		this.isSeeking = fromuser;
		if (fromuser) {
			try {

				if (progress >= seekBar.getSecondaryProgress()) {
					seekPosition = -1;
					Logger.debug("seek_log", "progress" + progress + "  seekBar.getSecondaryProgress()" + seekBar.getSecondaryProgress());
				} else {
					if (progressTimeText == null || progressBubble == null)
						return;
					seekPosition = PlaybackServiceUtil.getDuration() * progress / 100;
					progressTimeText.setText(timeFormat.format(seekPosition));
					Logger.info(logTag, "onProgressChanged:" + timeFormat.format(seekPosition));
					progressBubble.update();
				}
			} catch (Exception e) {

			}

		}
	}

	private long seekPosition = -1;

	/**
	 * The scrub bubble appears only once something is buffered.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar.getSecondaryProgress() > 0)
			showProgressBubble(seekBar);

	}

	/**
	 * A seek happens only when the drag came from the user, the player is initialized and the
	 * target is valid; progress is redrawn only if the seek succeeds. The state is then reset for
	 * the next drag.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		if (isSeeking && PlaybackServiceUtil.isInitialized() && seekPosition > -1) {

			if (PlaybackServiceUtil.seek((int) seekPosition))
				updateProgress();

		}
		isSeeking = false;
		seekPosition = -1;
		dismissProgressBubble();
	}

	/**
	 * Opening page 0 or 2 is reported to PlayStats. Each fragment is told whether it is now
	 * visible, and the indicator is redrawn with 3 circles.
	 */
	@Override
	public void onPageSelected(int position) {
		Logger.debug(logTag, "onPageSelected:" + position);
		if (0 == position) {
			PlayStats.reportPlayListOpen(this);
		} else if (2 == position) {
			PlayStats.onShowInspiration();
		}
		updateTitleForPage(position);
		pageIndicator.selectCircle(3, position);
		if (fragments != null) {
			for (int i = 0; i < fragments.size(); i++) {
				if (i == position) {
					fragments.get(i).onVisible();
				} else {
					fragments.get(i).onInvisible();
				}
			}
		}
		if (!isFirstPageSelect)
			PlayStats.onPageSwitch(this);

		if (isFirstPageSelect)
			isFirstPageSelect = false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * The shade alpha is half the remaining distance to page 1, with a floor of 0.08. At position
	 * 0 it is 0.5; at offset 0.5 it is 0.25; at offset 0.9 the value 0.05 is raised to 0.08; from
	 * page 1 onward it stays 0.08.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Logger.debug(logTag, "scrolled  position  " + position + ":  positionOffset" + positionOffset + ":   positionOffsetPixels" + positionOffsetPixels);
		if (position + positionOffset < 1) {
			float temp = (1 - (position + positionOffset)) / 2;
			if (temp <= 0.08f) {
				com.nineoldandroids.view.ViewHelper.setAlpha(shadowView, 0.08f);
			} else
				com.nineoldandroids.view.ViewHelper.setAlpha(shadowView, temp);
		} else {
			com.nineoldandroids.view.ViewHelper.setAlpha(shadowView, 0.08f);
		}
	}

	/**
	 * Clicks are routed by view id. The help button opens the menu popup under the back button
	 * only when a song exists; on its first creation the popup is shown and the case ends early.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.client_layer_back_button:
			goBack();
			break;
		case R.id.client_layer_help_button:
			if (getCurrentSong() != null) {
				PlayStats.onMenuClick(this);
				if (menuPopup == null) {
					menuPopup = new PlayMenuPopup(this);
					menuPopup.init(this, uiHandler);
					menuPopup.showAsDropDown(backButton);
					break;
				}
				if (!menuPopup.isShowing()) {
					menuPopup.showAsDropDown(backButton);
				}
			}
			break;
		case R.id.play:
		// Works only with a non-empty playlist: it pauses if playing, resumes if paused, and
		// otherwise starts the current song through playMusic. The progress updater is restarted
		// in every case.
		case R.id.play_state_icon:
			if (PlaybackServiceUtil.getPlaylist() != null && PlaybackServiceUtil.getPlaylist().size() > 0) {
				Song playerSong = getCurrentSong();

				if (PlaybackServiceUtil.isPlaying())
					PlaybackServiceUtil.pause();
				else {
					showSeekBubble(progressBar);
					if (PlaybackServiceUtil.isPauseing())
						PlaybackServiceUtil.play();
					else
						PlaybackServiceUtil.playMusic(playerSong, false);
				}

				uiHandler.removeCallbacks(progressUpdater);
				uiHandler.post(progressUpdater);
			}

			break;

		// Next and previous go through message 109 rather than calling the service directly, so
		// handleUiMessage resets the progress display before the song changes.
		case R.id.next: {

			Playlist list = PlaybackServiceUtil.getPlaylist();
			if (list != null && list.size() > 0) {

				Message msg = uiHandler.obtainMessage();
				msg.what = 109;
				msg.arg1 = 3;
				uiHandler.sendMessage(msg);

			}

			break;
		}
		case R.id.prev: {

			Playlist lists = PlaybackServiceUtil.getPlaylist();
			if (lists != null && lists.size() > 0) {
				Message msg = uiHandler.obtainMessage();
				msg.what = 109;

				msg.arg1 = 1;

				uiHandler.sendMessage(msg);
			}
			break;
		}

		// With no song this reopens the player panel; otherwise it does nothing.
		case R.id.song_name2:
			if (getCurrentSong() == null) {
				showPlayerPanel();
			} else {
				if (playListFragment != null) {
				}
			}
			break;

		// Needs a song and a login; the rest runs in FavoriteAnimListener after the click
		// animation.
		case R.id.action_favorite:
			if (getCurrentSong() != null) {
				if (!MyApplication.getInstance().isLogin) {
					toLogin();
				} else {
					PlayStats.onCollectClick(this);
					AnimaUtils.showClickAnimation(favoriteButton, new FavoriteAnimListener(this));
				}
			}
			break;
		case R.id.action_share:
			uiHandler.sendEmptyMessage(589829);
			PlayStats.reportShareClick(this);
			break;
		// The download-record lookup is sent to the worker thread as 24579 instead of running on
		// the UI thread.
		case R.id.action_download:
			if (!MyApplication.getInstance().isLogin) {
				toLogin();
			} else {
				workerHandler.sendEmptyMessage(24579);
			}
			break;
		// Mode 0 counts as 1, and the cycle runs 1→2→3→1, so 0 becomes 2 and is never set again.
		// The notification is redrawn to match.
		case R.id.play_mode:
			PlayStats.reportPlayModeChange(this);
			int mode = PlaybackServiceUtil.getPlayMode();
			if (mode == 0)
				mode = 1;
			PlaybackServiceUtil.setPlayMode(mode == 3 ? 1 : mode + 1);
			PlaybackServiceUtil.displayNotifcation();
			showPlayModeToast();
			break;
		case R.id.play_more:
			if (moreDialog == null) {
				moreDialog = new com.dalvotix.client.dialog.PlayMoreDialog(this);
			}
			PlayStats.reportMoreClick(this);
			moreDialog.show();
			break;
		// Opens the uploader's profile only when a song is playing and its user has an id above 0.
		case R.id.imageview_player_cover:
			if (PlaybackServiceUtil.getPlayerSong() == null)
				return;
			Intent intent = new Intent();
			intent.setClass(this, VisitorActivity.class);
			User user = PlaybackServiceUtil.getPlayerSong().getUser();
			if (user == null || user.getId() <= 0)
				return;
			intent.putExtra("com.dalvotix.client.userId", user.getId());
			Bundle bundle = new Bundle();
			bundle.putSerializable("com.dalvotix.client.userInfo", user);
			intent.putExtras(bundle);
			startActivity(intent);
			PlayStats.onUserIconClick(this);
			break;
		default:
			break;
		}
	}

	private int donationAmount;

	/**
	 * Runs on the worker thread; each case posts its result to uiHandler by message code instead
	 * of touching views.
	 */
	@Override
	protected void handleBackgroundMessage(Message msg) {

		switch (msg.what) {

		// The download state goes to the UI as 24578 with the state in arg1.
		case 24577: {
			int state = syncDownloadState();
			Message m = uiHandler.obtainMessage();
			m.what = 24578;
			m.arg1 = state;
			uiHandler.sendMessage(m);
			break;
		}

		// An existing record for a logged-in user leads to the delete prompt (24580); no record
		// leads to the download path (589828), which also runs when no song is playing. A user id
		// of 0 or less sends nothing at all.
		case 24579: {
			Song downloadSong = PlaybackServiceUtil.getPlayerSong();
			if (downloadSong != null) {
				Logger.info(logTag, downloadSong.getName());
				int userId = DynamicUtil.getUserId();
				if (userId > 0) {
					String cacheKey = NetPlayControler.getCacheKey(downloadSong);

					DownloadFile downloadFile = KGDBDownloadOperation.queryDownloadFile(this, cacheKey);
					if (downloadFile != null) {
						Message msgs = uiHandler.obtainMessage();
						msgs.what = 24580;
						msgs.obj = downloadFile;
						uiHandler.sendMessage(msgs);
					} else {
						uiHandler.sendEmptyMessage(589828);
					}
				}
			} else
				uiHandler.sendEmptyMessage(589828);

			break;
		}

		// The favorite lookup runs here and its Boolean result goes back as 24582.
		case 24581:
			if (getCurrentSong() != null) {
				Song song = getCurrentSong();
				boolean isFavorite = CollectionManager.getInstance().isSongCollected(song, this);
				Message msgs2 = uiHandler.obtainMessage();
				msgs2.obj = isFavorite;
				msgs2.what = 24582;
				uiHandler.sendMessage(msgs2);
			}
			break;
		// The file is deleted first, then its row is removed from the download table by key
		// through a one-element bulk delete.
		case 24583: {

			DownloadFile downloadFile = (DownloadFile) msg.obj;
			if (new File(downloadFile.getFilePath()).exists())
				new File(downloadFile.getFilePath()).delete();

			ContentValues cvsTask[] = new ContentValues[1];
			ContentValues cv = new ContentValues();

			cv.put("key", downloadFile.getKey());
			cvsTask[0] = cv;
			KGDBDownloadOperation.deleteBulkInsert(this, cvsTask);

			break;
		}
		default:
			break;
		}
	}

	private BroadcastReceiver downloadReceiver = new DownloadSuccessReceiver(this);

	/**
	 * With the panel hidden, back only reopens it. Otherwise the playlist is saved, the pages are
	 * dropped from the adapter and the more dialog cleaned up before leaving. A null panel makes
	 * back do nothing.
	 */
	public void goBack() {
		if (playerPanel != null) {
			if (playerPanel.getVisibility() == View.GONE && playListFragment != null) {
				showPlayerPanel();
			} else {
				PlaybackServiceUtil.savePlaylist();
				fragments.clear();
				pagerAdapter.notifyDataSetChanged();
				if (moreDialog != null) {
					moreDialog.cleanup();
				}

				super.back();
			}
		}

	}

	/**
	 * On a playlist change the list page is emptied and reloaded; exceptions are ignored.
	 */
	@Override
	public void OnPlayStatePlayList() {
		super.OnPlayStatePlayList();
		try {
			if (playListFragment != null) {
				playListFragment.songs.clear();
				playListFragment.playListAdapter.notifyDataSetChanged();
				playListFragment.reload();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A collect notice queues a new favorite lookup on the worker thread.
	 */
	@Override
	public void OnNoticeCollect() {
		super.OnNoticeCollect();
		workerHandler.sendEmptyMessage(24581);
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (getCurrentSong() == null) {
			emptyPanel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Clearing lastImageUrl makes the next start reload its cover even when the URL is the same.
	 */
	@Override
	public void OnPlayStateEnd() {
		super.OnPlayStateEnd();
		lastImageUrl = null;
		updatePlayState(3);

	}

	@Override
	public void OnPlayStatePaused() {
		super.OnPlayStatePaused();

		updatePlayState(4);
	}

	@Override
	public void OnPlayStateInit() {
		super.OnPlayStateInit();
		Logger.debug(logTag, "onPlayStateInit");
	}

	@Override
	public void OnPlayStateError() {
		super.OnPlayStateError();

		updatePlayState(6);
	}

	/**
	 * While resumed, the updater restarts, and download and favorite state are queried on the
	 * first start and whenever the song id changes, not on each resume of one song. The play icon
	 * is updated in every case.
	 */
	@Override
	public void OnPlayStateStart() {
		super.OnPlayStateStart();
		if (isResumed) {
			uiHandler.removeCallbacks(progressUpdater);
			uiHandler.post(progressUpdater);
			if (lastSong == null && getCurrentSong() != null) {
				lastSong = getCurrentSong();
				sendStateQueries();
			}
			if (lastSong != null && getCurrentSong() != null && lastSong.getId() != getCurrentSong().getId()) {
				lastSong = getCurrentSong();
				sendStateQueries();
				Logger.debug(logTag, "OnPlayStateStart");
			}

		}

		updatePlayState(2);
	}

	/**
	 * removeMessages before each send collapses bursts of calls into one pending query of each
	 * kind.
	 */
	private void sendStateQueries() {
		workerHandler.removeMessages(24577);
		workerHandler.sendEmptyMessage(24577);
		// 更新收藏
		workerHandler.removeMessages(24581);
		workerHandler.sendEmptyMessage(24581);
	}

	/**
	 * Message 263 is removed and resent so a burst of prepared events loads lyrics only once.
	 */
	@Override
	public void OnPlayStatePrepared() {
		super.OnPlayStatePrepared();

		updateSongDisplay(getCurrentSong());

		updatePlayState(1);

		if (uiHandler != null) {
			uiHandler.removeMessages(263);
			uiHandler.sendEmptyMessage(263);
		}

	}

	@Override
	public void OnPlayStateStoped() {
		super.OnPlayStateStoped();

		updatePlayState(3);
	}

	/**
	 * Lyric-loader callbacks are posted to uiHandler, so the fragments are updated on that
	 * handler's thread whatever thread calls in.
	 */
	@Override
	public void onBackStart(final Song song) {
		if (afflatusFragment != null && uiHandler != null)
			uiHandler.post(new Runnable() {

				@Override
				public void run() {

					afflatusFragment.onBackStart(song);
				}
			});
		if (lrcFragment != null && uiHandler != null)
			uiHandler.post(new Runnable() {

				@Override
				public void run() {

					lrcFragment.onBackStart(song);
				}
			});
	}

	/**
	 * A null song is treated as a failure; an exception while posting also falls back to failure
	 * handling.
	 */
	@Override
	public void onBackSuccess(final Song song) {
		if (song == null) {
			onBackFailure(song);
		} else {
			try {
				if (afflatusFragment != null && uiHandler != null)
					uiHandler.post(new Runnable() {

						@Override
						public void run() {

							afflatusFragment.onBackSuccess(song);
						}
					});
				if (lrcFragment != null && uiHandler != null)
					uiHandler.post(new Runnable() {

						@Override
						public void run() {

							lrcFragment.onBackSuccess(song);
						}
					});

			} catch (Exception e) {
				e.printStackTrace();
				onBackFailure(song);
			}
		}
	}

	@Override
	public void onBackFailure(final Song song) {
		if (afflatusFragment != null && uiHandler != null) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {

					afflatusFragment.onBackFailure(song);
				}
			});
		}
		if (lrcFragment != null && uiHandler != null)
			uiHandler.post(new Runnable() {

				@Override
				public void run() {

					lrcFragment.onBackFailure(song);
				}
			});
	}

	@Override
	public void showFeedback() {
		uiHandler.sendEmptyMessage(589827);
	}

	/**
	 * SongActionListener entry point: it sets the download target and reuses the network-type
	 * check, without the login and network checks of case 589828.
	 */
	@Override
	public void downloadSong(Song song) {
		if (song != null) {
			this.currentSong = song;
			checkNetworkAndDownload();
		}
	}

	@Override
	public void onStateChanged(boolean enabled) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	/**
	 * A null bitmap is handled as a failure. Otherwise the URL is recorded so it is not loaded
	 * again, and the bitmap is handed to CoverImageThread on the single-thread executor, unless
	 * onDestroy already shut it down.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		if (bitmap == null) {
			onLoadingFailed(imageUri, view, (com.nostra13.universalimageloader.core.assist.FailReason) null);
		} else {
			this.lastImageUrl = imageUri;
			CoverImageThread coverThread = new CoverImageThread(this, bitmap, this.lastImageUrl);
			coverThread.setPriority(3);
			if (!imageExecutor.isShutdown())
				imageExecutor.execute(coverThread);
		}
	}

	/**
	 * Clearing lastImageUrl lets the same URL be tried again on the next showCoverImage call;
	 * cancellation below does the same.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
		emptyPanel.setVisibility(View.VISIBLE);
		lastImageUrl = null;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		emptyPanel.setVisibility(View.VISIBLE);
		lastImageUrl = null;
	}

	private LoadingDialog2 loadingDialog;
	/**
	 * Song whose cover was last requested; updateViewsForSong compares against it to avoid
	 * reloading.
	 */
	private Song displaySong;
	/**
	 * Target of the download flow: set by case 589828 and downloadSong, read by the replies to the
	 * check and URL requests.
	 */
	Song currentSong;

	private void initDialogs() {
		feedDialog = new ConfirmDialog(this);
		qualityDialog = new QualityDialog(this, R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	/**
	 * The low-balance dialog is built once and reused; it is not shown while finishing or when it
	 * is already visible.
	 */
	private void showBalanceDialog() {
		if (!isFinishing()) {
			if (balanceDialog == null) {
				balanceDialog = createBalanceDialog(this);
			}
			if (!balanceDialog.isShowing()) {
				balanceDialog.show();
			}
		}
	}

	/**
	 * Neither back nor an outside tap closes this dialog, so it ends only through its two button
	 * listeners.
	 */
	private ViewDialog createBalanceDialog(final Activity context) {
		View v = LayoutInflater.from(context).inflate(R.layout.balance_dialog, null);
		TextView msgView = (TextView) v.findViewById(R.id.content);
		Button rechargeBtn = (Button) v.findViewById(R.id.recharge);
		Button okBtn = (Button) v.findViewById(R.id.iknow);
		ViewDialog dialog = ViewDialog.create(context, v);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		String msg = "歌豆余额不足，赶紧去充值吧";
		msgView.setText(msg);
		rechargeBtn.setText("确定");
		rechargeBtn.setOnClickListener(new RechargeClickListener(this, context, dialog));
		okBtn.setOnClickListener(new BalanceCloseListener(this, dialog));
		return dialog;

	}

	private QualityDialog qualityDialog;

	private ViewDialog balanceDialog;

}
