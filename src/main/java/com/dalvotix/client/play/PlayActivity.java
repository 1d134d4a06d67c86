/*
 * Runs the song playback screen: lyrics, title, time and seek bar, play/previous/next/delete
 * controls, a details popup and a slide-in list of recently played songs. All playback goes
 * through the application-wide AudioPlayer from MyApplication, and onResume registers this
 * activity as its PlayerListener so the player's callbacks drive the buttons, progress and loading
 * views. The list is filled through a message round trip: onRefresh posts code 0 to the worker
 * handler, handleBackgroundMessage snapshots the application playlist, and handleUiMessage appends
 * that snapshot to the adapter's list. Control buttons either open a mobile-network dialog or post
 * a code 109 message whose arg1 picks previous (1), play (2) or next (3).
 */
package com.dalvotix.client.play;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.widget.XListView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.zaltatro.android.player.KGDBMusicOperation;
import com.dalvotix.client.dynamic.DynamicDetailActivity;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.player.AudioPlayer;
import com.dalvotix.client.player.PlayerListener;
import com.dalvotix.client.util.DataStore;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.MobileNetworkDialog;
import com.dalvotix.client.widget.SongNetworkCheck;
import com.dalvotix.client.widget.TextPage;
import com.dalvotix.client.widget.XXListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 歌曲播放界面
 */
@SuppressLint("SimpleDateFormat")
public class PlayActivity extends SingBaseWorkerFragmentActivity implements OnClickListener, OnItemClickListener, OnItemLongClickListener, OnSeekBarChangeListener, XListView.RefreshListener, PlayerListener {



	/**
	 * Shows the selected song's lyrics; it is hidden at start and made visible once progress
	 * arrives or a song is prepared.
	 */
	TextPage				lyricsPage;
	/**
	 * Holds the "no lyrics" message view (no_data_tv), shown only when the current song has empty
	 * lyrics.
	 */
	private ViewFlipper dataFlipper;
	/**
	 * Buffering indicator, visible only while the player reports buffering.
	 */
	private LinearLayout loadView;

	protected XXListView	listView;

	protected TextView		titleText;
	protected ImageView		backButton;
	protected ImageView		helpButton;

	protected ImageButton	deleteButton;

	/**
	 * Holds the buffer percentage (0–100) read in onProgressChanged, not a playback position.
	 */
	private int				currentPosition	= 0;
	protected TextView		timeText;				// 播放时间
	protected TextView		durationView;			// 歌曲总时间
	private ImageButton		startButton;			// 播放按钮
	private ImageButton		nextButton;				// 下一曲
	private ImageButton		upButton;				// 上一曲
	PlaylistAdapter			adapter;

	private Animation		showAnimation;
	private Animation		hideAnimation;

	private TextView		sizeText;
	private ImageButton		listButton;

	View					bgView;

	/**
	 * Backing list of the playlist adapter; filled only by UI message 0 and indexed by list
	 * position minus the header.
	 */
	ArrayList				playlist	= new ArrayList();

	/**
	 * Message code used both for the worker request and for the UI reply that carries the copied
	 * playlist.
	 */
	private final static int ZREO_VALUE_NEW = 0;//得到新歌曲的值

	private LinearLayout	playListPanel;

	SeekBar					progressBar;				// 播放进度

	private PopupWindow		popupWindow;				// 详情界面
	private TextView		detailText;					// 详情的按钮

	/**
	 * Formats millisecond counts as minutes and seconds, e.g. 125000 -> "02:05"; "mm" is
	 * minute-of-hour, so 3725000 ms also shows "02:05".
	 */
	SimpleDateFormat		timeFormat 	= new SimpleDateFormat("mm:ss");

	/**
	 * Duration in milliseconds from the last onProgressUpdate; 0 means unknown and disables seek
	 * and buffer calculations.
	 */
	private int				totalDuration;				// 歌曲总时间

	/**
	 * -1 means no pending seek; otherwise the position to seek to when the user lifts a finger
	 * from the seek bar.
	 */
	private int				seekTarget;					// 用户定位的播放位置
	/**
	 * True while the user drags the seek bar, so player progress updates don't move the thumb
	 * under the finger.
	 */
	private boolean			tracking;

	@Override
	protected void handleBackgroundMessage(Message msg) {
		// Runs on the worker thread; only code 0 is handled, and the copy is handed to the UI
		// thread with the same code.
		super.handleBackgroundMessage(msg);
		Message msg1;
		switch (msg.what) {
			case ZREO_VALUE_NEW:
				// Reading the application playlist here keeps the copy work off the UI thread; the
				// result may be empty but is never null.
				ArrayList copyPlayerList = copyPlayerList();
				msg1 = uiHandler.obtainMessage();
				msg1.obj = copyPlayerList;
				msg1.what =msg.what;
				sendUiMessage(msg1);
				break;

			default:
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleUiMessage(Message msg) {
		// 开始处理界面上的数据
		Song song;
		switch (msg.what) {
		case 0:
			// 接受拷贝的音频列表
			ArrayList arrayList = (ArrayList) msg.obj;
			// The snapshot is appended, not swapped in, so the adapter keeps the same list object
			// it was given in setupListAndAnimation.
			if (arrayList != null) {
				for (int i = 0; i < arrayList.size(); i++) {
					Logger.debug("lc", "" + i);
					playlist.add(arrayList.get(i));
				}
			}
			// After the first load the header pull-to-refresh is turned off and pull-to-load-more
			// turned on.
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(false);
			if (getPlayer() != null && getPlayer().getPlaylist() !=null && getPlayer().getPlaylist().getSelectedSong()!=null) {
				song = getPlayer().getPlaylist().getSelectedSong();
				adapter.setCurrentSong(song);
			}
			break;
		// Reply from SongDetailTask; the message is sent even if the lookup returned null, so the
		// null check here is what skips that case.
		case 8:
			song = (Song) msg.obj;
			if (song != null) {
				// The new Playlist is replaced at once by the application playlist; a fresh one is
				// used only when none exists, and then the replaced song is not kept anywhere.
				Playlist playerList = new Playlist();
				playerList = MyApplication.getInstance().getPlaylist();
				if (playerList == null) {
					playerList = new Playlist();
				}
				playerList.replaceSong(song);
				// Clears the old lyrics before showSong reloads them from the detailed song.
				lyricsPage.setText("");
				if (song.getLyrics() != null && song.getLyrics().length() > 0) {
					dataFlipper.setVisibility(View.GONE);
				} else {
					dataFlipper.setVisibility(View.VISIBLE);
				}
				showSong(song, 0);
			}
			break;
			// Posted by the play_up, play_start and play_next clicks; arg1 picks the player call,
			// and the selected song is then redrawn with showSong type 2.
			case 109:
				// Previous and next reset time, duration and both progress values to zero first so
				// stale numbers from the old song don't show while the new one loads.
				if (msg.arg1 == 1) {
					timeText.setText(timeFormat.format(0));
					durationView.setText(timeFormat.format(0));
					progressBar.setProgress(0);
					progressBar.setSecondaryProgress(0);
					getPlayer().previous();
				}
				if (msg.arg1 == 2) {
					getPlayer().play();
				}
				if (msg.arg1 == 3) {
					timeText.setText(timeFormat.format(0));
					durationView.setText(timeFormat.format(0));
					progressBar.setProgress(0);
					progressBar.setSecondaryProgress(0);
					getPlayer().next();
				}
				final Song song1;
				if(getPlayer()!=null&&getPlayer().getPlaylist()!=null&&getPlayer().getPlaylist().getSelectedSong()!=null){
					song1=getPlayer().getPlaylist().getSelectedSong();
					showSong(song1, 2);
				}
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play_fragment);
		// 时长按毫秒格式化，不能受本地时区影响
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		initViews();
	}

	/**
	 * Looks up every view and wires click listeners; it must finish before setupListAndAnimation,
	 * which uses the list, buttons and seek bar found here.
	 */
	protected void initViews() {
		dataFlipper = (ViewFlipper) findViewById(R.id.data_error);
		dataFlipper.setDisplayedChild(0);
		// 歌词页
		lyricsPage = (TextPage) findViewById(R.id.textPage1);
		sizeText = (TextView) findViewById(R.id.play_size);
		listButton = (ImageButton) findViewById(R.id.list);
		listButton.setOnClickListener(this);

		upButton = (ImageButton) findViewById(R.id.play_up);
		upButton.setOnClickListener(this);
		deleteButton = (ImageButton) findViewById(R.id.play_delete);

		startButton = (ImageButton) findViewById(R.id.play_start);
		startButton.setOnClickListener(this);

		deleteButton.setOnClickListener(this);

		nextButton = (ImageButton) findViewById(R.id.play_next);
		nextButton.setOnClickListener(this);

		playListPanel = (LinearLayout) findViewById(R.id.play_view);
		playListPanel.setOnClickListener(this);

		bgView = findViewById(R.id.bg_view);

		titleText = (TextView) findViewById(R.id.client_layer_title_text);
		backButton = (ImageView) findViewById(R.id.client_layer_back_button);
		helpButton = (ImageView) findViewById(R.id.client_layer_help_button);

		View popView = LayoutInflater.from(this).inflate(R.layout.play_show_view, null);
		detailText = (TextView) popView.findViewById(R.id.text_detail);
		detailText.setOnClickListener(this);
		// The popup is sized from the popout drawable: its minimum width plus 5dip, and its
		// minimum height.
		Drawable popoutDrawable = getResources().getDrawable(R.drawable.popout);
		popupWindow = new PopupWindow(popView, popoutDrawable.getMinimumWidth() + DataStore.dipToPx(this, 5f),
				popoutDrawable.getMinimumHeight(), true);
		// Gives the popup a background drawable so touches outside it can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		helpButton.setOnClickListener(this);
		helpButton.setVisibility(View.VISIBLE);

		listView = (XXListView) findViewById(R.id.xListView1);

		bgView.setOnClickListener(this);

		timeText = (TextView) findViewById(R.id.play_time);
		durationView = (TextView) findViewById(R.id.play_duration);
		progressBar = (SeekBar) findViewById(R.id.seekBar1);

		loadView = (LinearLayout) findViewById(R.id.load_view);
		LinearLayout loadLayout = (LinearLayout) loadView.findViewById(R.id.loading_root);
		loadLayout.setVisibility(View.VISIBLE);
		// Assumes the loading layout's second child is its TextView; changing that layout's child
		// order would break this cast.
		TextView loadTextView = (TextView) loadLayout.getChildAt(1);
		loadTextView.setText("正在缓冲");
		loadTextView.setTextColor(getResources().getColor(R.color.white));

		loadView.setVisibility(View.GONE);

		lyricsPage.setVisibility(View.GONE);

		loadView.findViewById(R.id.xlistview_footer_hint_textview).setVisibility(View.GONE);
		setupListAndAnimation();
	}

	private AnimationListener	showListener	= new ShowListAnimationListener(this);

	private AnimationListener	hideListener	= new HideListAnimationListener(this);

	@SuppressWarnings("unchecked")
	private void setupListAndAnimation() {
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.play_top_in);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.play_top_out);

		hideAnimation.setAnimationListener(hideListener);
		showAnimation.setAnimationListener(showListener);

		backButton.setImageResource(R.drawable.client_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		// With no selected song the title is blanked; refreshPlaylistState below sets the delete
		// button visible again in both branches.
		if (getPlayer() != null && getPlayer().getPlaylist() != null && getPlayer().getPlaylist().getSelectedSong() != null) {
			deleteButton.setVisibility(View.VISIBLE);

		} else {
			deleteButton.setVisibility(View.GONE);
			titleText.setText("");
		}

		progressBar.setOnSeekBarChangeListener(this);

		// The adapter gets uiHandler and the shared playlist list, so rows can post to this
		// activity and later appends show up in the list.
		adapter = new PlaylistAdapter(this, uiHandler, playlist);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setFooterEmpty(true);
		listView.setFooterAutoLoad(false);
		listView.setRefreshTime("");
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setXListViewListener(this);
		listView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
		listView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
		listView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));
		// Starts the list's first refresh through the header, before refreshPlaylistState and
		// showSong fill in the rest of the screen.
		listView.startRefresh();
		refreshPlaylistState();
		if (getPlayer() != null && getPlayer().getPlaylist() != null && getPlayer().getPlaylist().getSelectedSong() != null) {
			final Song song = getPlayer().getPlaylist().getSelectedSong();
			showSong(song, 0);
			// Songs without lyrics get a background detail lookup, answered by UI message 8.
			if (song != null && !song.isHaveLrc()) {
				new Thread(new SongDetailTask(song)).start();
			}
		}
	}

	/**
	 * Fetches full song details off the UI thread and posts them as message 8; the song id and
	 * type are passed as strings.
	 */
	private class SongDetailTask implements Runnable {
		private Song	song;

		private SongDetailTask(Song song) {
			this.song = song;
		}

		@Override
		public void run() {
			Message msg = uiHandler.obtainMessage();
				Song detailSong = PlaybackServiceUtil.getSongInfo(song.getId() + "", song.getType() + "", PlayActivity.this);
					msg.what = 8;
					msg.obj = detailSong;
					uiHandler.sendMessage(msg);
		}
	}

	@Override
	public void onPlayStateChanged(boolean playing) {

	}

	/**
	 * lyric_type says who asked: 0 from setup or the detail lookup, 1 from onSongChanged, 2 after
	 * prepare or a control action. Type 0 hides the no-lyrics notice while nothing is playing and
	 * nothing is buffered; other types force the lyrics page visible.
	 */
	private void showSong(Song song, int lyric_type) {
		// Runs before the null check, so the details button is refreshed even when there is no
		// song.
		updateDetailButton();
		if (song == null) {
			return;
		}

		lyricsPage.loadSongLyrics(song.getLyrics(), song);
		titleText.setText(song.getName());

		TextView internetErrTV = (TextView) dataFlipper.findViewById(R.id.no_data_tv);
		internetErrTV.setTextColor(getResources().getColor(R.color.white));
		if (adapter != null)
			adapter.setCurrentSong(song);
		if (song != null) {
			if (getPlayer().getPlaylist() != null && getPlayer().isPlaying()) {
				startButton.setImageResource(R.drawable.play_pause);
			} else {
				startButton.setImageResource(R.drawable.play_start);
			}
		}
		// While buffering only the loading view shows; lyrics and the no-lyrics notice are both
		// hidden.
		if (getPlayer().isBuffering()) {

			loadView.setVisibility(View.VISIBLE);
			lyricsPage.setVisibility(View.GONE);
			dataFlipper.setVisibility(View.GONE);
		} else {
			loadView.setVisibility(View.GONE);
			if(song.getLyrics()!=null&&song.getLyrics().length()>0){
				dataFlipper.setVisibility(View.GONE);
			}else{
				dataFlipper.setVisibility(View.VISIBLE);
				internetErrTV.setText("暂无歌词，下次来就有啦~");
			}
			if(lyric_type==0){
				// A song that is stopped with 0% buffered has not started loading, so the notice
				// is hidden rather than claiming there are no lyrics.
				if(!getPlayer().isPlaying()&&getPlayer().getBufferPercent()<=0){
					dataFlipper.setVisibility(View.GONE);
				}else {
					if(song.getLyrics()!=null&&song.getLyrics().length()>0){
						dataFlipper.setVisibility(View.GONE);
					}else{
						dataFlipper.setVisibility(View.VISIBLE);
						internetErrTV.setText("暂无歌词，下次来就有啦~");
					}
				}
			}else {
				lyricsPage.setVisibility(View.VISIBLE);
			}
		}
		if(song.isHaveLrc()){
			return;
		}
	}

	/**
	 * Keeps the details button in step with the player's selected song; the song is stored in the
	 * button's tag, which the click handler reads back.
	 */
	private void updateDetailButton() {
		if (getPlayer().getPlaylist() != null && getPlayer().getPlaylist().getSelectedSong() != null) {
			helpButton.setImageResource(R.drawable.play_detail_btn);
			helpButton.setTag(getPlayer().getPlaylist().getSelectedSong());
			helpButton.setEnabled(true);
		} else {
			helpButton.setImageResource(R.drawable.play_detail_btn_un);
			helpButton.setTag(null);
			helpButton.setEnabled(false);
		}
	}

	/**
	 * Redraws the header count and lyrics from the player's playlist, or resets the whole screen
	 * to zero when the list is missing or empty.
	 */
	final void refreshPlaylistState() {
		if (getPlayer() != null && getPlayer().getPlaylist() != null && getPlayer().getPlaylist().size() > 0) {
				// For example, 7 songs gives the label "最近播放(7)".
				sizeText.setText("最近播放(" + getPlayer().getPlaylist().size() + ")");
				deleteButton.setVisibility(View.VISIBLE);
				sizeText.setVisibility(View.VISIBLE);
				// Expects a selected song whenever the playlist has at least one song; a null
				// selection here would throw.
				lyricsPage.loadSongLyrics(getPlayer().getPlaylist().getSelectedSong().getLyrics(), getPlayer().getPlaylist().getSelectedSong());
				dataFlipper.setVisibility(View.GONE);
		} else {
			sizeText.setText("最近播放");
			sizeText.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			lyricsPage.setText("");
			titleText.setText("");
			timeText.setText(timeFormat.format(0));
			durationView.setText(timeFormat.format(0));
			progressBar.setProgress(0);
			progressBar.setSecondaryProgress(0);
			dataFlipper.setVisibility(View.GONE);
		}
		updateDetailButton();
	}

	/**
	 * Copies the application playlist's songs, in order, into a new list; a null or empty playlist
	 * gives an empty list.
	 */
	private ArrayList copyPlayerList() {
		ArrayList list = new ArrayList();
		Playlist playList = MyApplication.getInstance().getPlaylist();
		if (playList != null && playList.size() > 0) {
			int size = playList.size();
			for (int index = 0; index < size; index++) {
				Song song = playList.getSong(index);
				list.add(song);
			}
		}
		return list;
	}

	/**
	 * Looks the player up on every call, so a player swapped in MyApplication is picked up right
	 * away.
	 */
	public AudioPlayer getPlayer() {
		return MyApplication.getInstance().getPlayer();
	}

	@Override
	public void onClick(View v) {
		// User preference, default true, that decides whether playing over mobile data first shows
		// a confirmation dialog.
		boolean ifNetWork=DataStore.getBoolean("LoginPref", this.getApplicationContext(), "net_worker", true);
		switch (v.getId()) {
		// Cases that end in break fall through to the panel-hiding code below; those that return
		// leave the list panel as it is.
		case R.id.client_layer_back_button:
			finish();
			break;
		case R.id.play_up:
			if (getPlayer().getPlaylist() != null && getPlayer().getPlaylist().size() > 0) {

				// The dialog action codes 1, 2 and 3 match the arg1 values used in the 109
				// messages for previous, play and next.
				Song upSong = getPlayer().getPlaylist().prev();
				if(SongNetworkCheck.needsNetwork(upSong, PlayActivity.this) && DataStore.getNetworkType(PlayActivity.this).equals("mobile") && ifNetWork){
					MobileNetworkDialog dialog = new MobileNetworkDialog(PlayActivity.this,uiHandler,upSong);
					dialog.setAction(1);
					dialog.show();
				}else {
					Message message = uiHandler.obtainMessage();
					message.what = 109;
					message.arg1 = 1;
					message.obj = upSong;
					uiHandler.sendMessage(message);
				}
			}
			return;
		case R.id.play_next:
			if (getPlayer().getPlaylist() != null && getPlayer().getPlaylist().size() > 0) {

				Song nextSong = getPlayer().getPlaylist().next();
				if(SongNetworkCheck.needsNetwork(nextSong, PlayActivity.this) && DataStore.getNetworkType(PlayActivity.this).equals("mobile") && ifNetWork){
					MobileNetworkDialog dialog = new MobileNetworkDialog(PlayActivity.this,uiHandler,nextSong);
					dialog.setAction(3);
					dialog.show();
				}else {
					Message message = uiHandler.obtainMessage();
					message.what = 109;
					message.arg1 = 3;
					message.obj = nextSong;
					uiHandler.sendMessage(message);
				}
			}
			return;

		case R.id.list:
			// Only starts an animation; the listeners built in the field initializers handle the
			// panel's visibility.
			if (playListPanel.getVisibility() == View.VISIBLE) {
				playListPanel.setAnimation(hideAnimation);
				playListPanel.startAnimation(hideAnimation);
			} else {
				playListPanel.setAnimation(showAnimation);
				playListPanel.startAnimation(showAnimation);
			}
			break;
		case R.id.play_start:
			// Pause when playing, resume when paused; otherwise a fresh start checks the network
			// first.
			if (getPlayer().getPlaylist() != null && getPlayer().getPlaylist().size() > 0) {
				if (getPlayer().isPlaying()) {
					getPlayer().pause();
				} else {
					if (getPlayer().isPaused()) {
						getPlayer().play();
					} else {
						// An empty network type is treated as offline, so a song that needs the
						// network shows a toast and doesn't start.
						if (SongNetworkCheck.needsNetwork(getPlayer().getPlaylist().getSelectedSong(), PlayActivity.this) && DataStore.getNetworkType(PlayActivity.this).length() <= 0) {
							DataStore.showToast(this, "联网失败，请检查网络连接");
							return;
						}

						if (SongNetworkCheck.needsNetwork(getPlayer().getPlaylist().getSelectedSong(), PlayActivity.this) && DataStore.getNetworkType(PlayActivity.this).equals("mobile") && ifNetWork) {
							MobileNetworkDialog dialog = new MobileNetworkDialog(
								PlayActivity.this, uiHandler, getPlayer().getPlaylist().getSelectedSong());
							dialog.setAction(2);
							dialog.show();
						} else {
							Message message = uiHandler.obtainMessage();
							message.what = 109;
							message.obj = getPlayer().getPlaylist().getSelectedSong();
							message.arg1 = 2;
							uiHandler.sendMessage(message);
						}
					}
				}
			}
			return;
		// Clearing goes through a confirm dialog; with no songs only a toast is shown.
		case R.id.play_delete:
			if (getPlayer() != null && getPlayer().getPlaylist()!=null && getPlayer().getPlaylist().size() > 0) {
				ConfirmDialog dialog = new ConfirmDialog(PlayActivity.this);
				dialog.setMessage("确定清除播放列表?");
				dialog.setLeftText("取消");
				dialog.setRightText("确定");
				dialog.setRightClickListener(new ClearPlaylistListener(PlayActivity.this));
				dialog.setOnCancelListener(new ClearPlaylistCancelListener(PlayActivity.this));
				dialog.show();
			} else {
				DataStore.showToast(getApplicationContext(), "播放列表为空");
			}
			return;
		case R.id.client_layer_help_button: // 点击详情按钮
			Song song = (Song) helpButton.getTag();
			// The selected song is handed to the popup's text so the text_detail click can open
			// details for it.
			detailText.setTag(song);
			if (song != null) {
				if (!popupWindow.isShowing()) {
					popupWindow.setFocusable(true);
					popupWindow.setOutsideTouchable(true);
					popupWindow.update();

					int top;
					Rect outRect = new Rect();
					// The visible display frame's top is the status bar height; the popup opens at
					// the top right, that height plus 40dip down.
					getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
					top = outRect.top;
					popupWindow.showAtLocation(helpButton, Gravity.RIGHT | Gravity.TOP, 0, top
							+ (int) getResources().getDimension(R.dimen.dimen_40dip));
				} else {
					popupWindow.dismiss();
				}

			}
			break;
		case R.id.text_detail:
			// Opens DynamicDetailActivity with the song under the "Song" key, then closes the
			// popup.
			Song detailSong = (Song) detailText.getTag();
			if (detailSong != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Song", detailSong);
				intent.putExtras(bundle);
				intent.setClass(this, DynamicDetailActivity.class);
				startActivity(intent);
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
			break;
		default:
			break;
		}
		// Any other click that reaches here, including on the dim background, closes an open
		// playlist panel.
		if (playListPanel.getVisibility() == View.VISIBLE) {
			playListPanel.setAnimation(hideAnimation);
			playListPanel.startAnimation(hideAnimation);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (playListPanel.getVisibility() == View.VISIBLE) {
				playListPanel.setAnimation(hideAnimation);
				playListPanel.startAnimation(hideAnimation);
			} else {
				finish();
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so the playlist is written even when the screen is left by
		// finish().
		saveFavorites();
	}

	/**
	 * Passes all songs of the application playlist to collectSongsToDB under the "MyLove" name;
	 * nothing is written when there is no playlist.
	 */
	final void saveFavorites() {
		Playlist playerList = MyApplication.getInstance().getPlaylist();
		if (playerList != null) KGDBMusicOperation.collectSongsToDB(this,
				playerList.getList(), "MyLove", null);
	}

	/**
	 * Shows the panel over a background dimmed to alpha 100 out of 255.
	 */
	final void showOverlay() {
		bgView.setVisibility(View.VISIBLE);
		playListPanel.setVisibility(View.VISIBLE);
		bgView.getBackground().setAlpha(100);
	}

	/**
	 * Hides the background view and removes the panel from layout, also resetting the background
	 * alpha to 0.
	 */
	final void hideOverlay() {
		bgView.setVisibility(View.INVISIBLE);
		playListPanel.setVisibility(View.GONE);
		bgView.getBackground().setAlpha(0);
	}




	@Override
	public void onLoadMore() {
	}
	@Override
	public void onRefreshCanceled() {
	}

	public boolean isActive() {
		return true;
	}

	/**
	 * Pull-to-refresh only triggers the worker round trip, so the copy runs off the UI thread.
	 */
	@Override
	public void onRefresh() {
		//刷新最新播放的数据
		workerHandler.sendEmptyMessage(ZREO_VALUE_NEW);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 减去列表头
		position = position - 1;
		Logger.debug("lc", "position=" + position + "----------" + playlist.size());
		if (position >= 0 && position < playlist.size()) {
			final Song song = (Song) playlist.get(position);
			if (song != null) {
				if (getPlayer().getPlaylist() != null && getPlayer().getPlaylist().getSelectedSong() != null && song.getId() == getPlayer().getPlaylist().getSelectedSong().getId()) {
					if (getPlayer().isPlaying()) {
						getPlayer().pause();
					} else {
						getPlayer().play();
					}
				} else {
					playSong(song);
				}
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		currentPosition  = MyApplication.getInstance().getPlayer().getBufferPercent();
		if (fromUser) {
			// percent times totalDuration stays inside int range only while totalDuration is below
			// about 21.4 million ms.
			int currentBuffer = currentPosition * totalDuration / 100;
			if (currentBuffer > progress && totalDuration > 0) {
				// 用户定位到已缓冲的位置，可以立即跳转
				seekTarget = progress;
			} else {
				seekTarget = -1;
			}
		} else {
			seekTarget = -1;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		tracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// If nothing is playing after the drag, the bar and totalDuration go back to 0 so a stale
		// duration can't allow a later seek.
		tracking = false;
		if (seekTarget > -1) {
			MyApplication.getInstance().getPlayer().seekTo(seekTarget);
		}
		if (!getPlayer().isPlaying()) {
			progressBar.setSecondaryProgress(0);
			progressBar.setProgress(0);
			totalDuration = 0;
		}
	}

	/**
	 * Selects the song in the application playlist (adding it if missing), gives that list to the
	 * player, starts playback, sends the "com.dalvotix.client.Player" command and zeroes the time
	 * display.
	 */
	public void playSong(Song song) {
		Playlist list = new Playlist();
		list = MyApplication.getInstance().getPlaylist();
		if (list == null) {
			list = new Playlist();
		}
		list.selectOrAdd(song);
		getPlayer().setPlaylist(list);
		getPlayer().play();
		Logger.debug("lc", "position=" + song.getName());
		DataStore.sendCommand(PlayActivity.this, "com.dalvotix.client.Player", 0);
		timeText.setText(timeFormat.format(0));
		durationView.setText(timeFormat.format(0));
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the list header. Only there and on a row without a song is the long press
		// left unconsumed (false); a shown delete dialog consumes it.
		position = position - 1;
		if (position < 0 || position >= playlist.size()) {
			return false;
		}
		final Song song = (Song) playlist.get(position);
		if (song == null) {
			return false;
		}

		final int index = position;

		ConfirmDialog dialog = new ConfirmDialog(PlayActivity.this);
		dialog.setMessage("确定删除" + song.getName() + "？");
		dialog.setLeftText("取消");
		dialog.setRightText("确定");
		dialog.setRightClickListener(new RemoveSongListener(PlayActivity.this, index, song));
		dialog.setOnCancelListener(new DeleteSongCancelListener(PlayActivity.this));
		dialog.show();
		return true;
	}

	@Override
	public void onSongChanged(Song song) {
		showSong(song, 1);

		if (song != null && !song.isHaveLrc()) {
			new Thread(new SongDetailTask(song)).start();
		}
	}

	@Override
	public void onProgressUpdate(int position, int duration) {
		if (duration > 0) {
			totalDuration = duration;
			timeText.setText(timeFormat.format(position));
			durationView.setText(timeFormat.format(duration));
			loadView.setVisibility(View.GONE);
			lyricsPage.setVisibility(View.VISIBLE);
			if (!tracking) {
				progressBar.setProgress(position);
				progressBar.setMax(duration);
			}
		}
	}

	@Override
	public void onBufferingUpdate(int percent) {
		if (totalDuration > 0) {
			int bufferradio = totalDuration * percent / 100;
			progressBar.setSecondaryProgress(bufferradio);
		}
	}

	@Override
	public void onPlayerPaused() {
		startButton.setImageResource(R.drawable.play_start);
		onPlayStateChanged(false);
	}

	@Override
	public void onPlayerReset() {
		timeText.setText(timeFormat.format(0));
		durationView.setText(timeFormat.format(0));
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		startButton.setImageResource(R.drawable.play_start);
		onPlayStateChanged(false);

		loadView.setVisibility(View.GONE);
		lyricsPage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSongCompleted(Song song) {
		onPlayStateChanged(false);
		startButton.setImageResource(R.drawable.play_start);
	}

	@Override
	public void onPlayerError() {
		onPlayStateChanged(false);
		startButton.setImageResource(R.drawable.play_start);
		loadView.setVisibility(View.GONE);
		lyricsPage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSongStarted(Song song) {
		onPlayStateChanged(true);
		startButton.setImageResource(R.drawable.play_pause);
	}

	@Override
	public void onSongPrepared(boolean playing, Song song, MediaPlayer mp) {
		showSong(song, 2);
	}

	protected void onResume() {
		super.onResume();
		// Registers this screen for player callbacks each time it returns to the foreground.
		MyApplication.getInstance().setPlayerListener(this);
		MyApplication.getInstance().setCurrentActivity(this);
		onPlayStateChanged(getPlayer().isPlaying());
	}

}
