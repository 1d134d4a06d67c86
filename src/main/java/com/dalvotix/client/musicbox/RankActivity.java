/*
 * Screen that shows one song ranking as a paged list, with a header for sharing and playing
 * everything. The rank id and name come from the intent. Loading runs on the worker thread through
 * RankApi.getRank(rankId, pageSize, page + 1): code 4097 fetches the first page at startup and
 * 4098 fetches more on each footer load. Results return as 8193 (replace the list) or 8194
 * (append), and failures as 12290 or 12291. Every play-state callback and onResume queue message
 * 263, which redraws the adapter so item state follows playback.
 */
package com.dalvotix.client.musicbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.base.BaseException;
import com.zaltatro.framework.component.debug.Logger;
import com.zaltatro.framework.component.widget.XListViewListener;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.musicbox.net.RankApi;
import com.dalvotix.client.myhome.visitor.SongAdapter;
import com.dalvotix.client.util.ToastUtil;
import com.dalvotix.client.widget.XXListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 歌单显示界面
 */
public class RankActivity extends
		SingBaseWorkerFragmentActivity implements XListViewListener {
	
	private SongRank rankResult;
	XXListView listView;
	private SongAdapter songAdapter;
	private View.OnClickListener clickListener = new RankHeaderClickListener(this);
	private ViewFlipper stateFlipper;
	private RelativeLayout loadingLayout;
	TextView emptyButton;
	TextView reloadButton;
	RelativeLayout errorLayout;
	private ViewGroup headerView;
	RankAdapter rankAdapter;
	/**
	 * Count of pages already loaded; requests ask for page + 1, so the first request asks for page
	 * 1.
	 */
	private int page = 0;
	private int pageSize = 20;
	private String rankId;
	private String rankName;
	private ArrayList fetchedSongs;
	/**
	 * The accumulated list given to rankAdapter and played by playAll; appended to on each 8194.
	 */
	private ArrayList songs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank);
		// Order matters: rankId and rankName must be read before initData uses them, and initViews
		// must create listView and headerView before initData touches them.
		readIntent();
		initViews();
		initData();
		bindListeners();
		helpButton.setBarsVisible(true);
	}
	
	private void readIntent() {
		Intent intent = getIntent();
		rankId = intent.getStringExtra("rankId");
		rankName = intent.getStringExtra("rankName");
	}
	
	private void setFooterState(boolean finish) {
		if (finish) {
			// An empty footer marks the end of the list; otherwise pull-loading is turned back on
			// after hideLoading turned it off.
			listView.setFooterEmpty(true);
		} else {
			listView.setFooterEmpty(false);
			listView.setPullLoadEnable(true);
		}
	}
	
	/**
	 * Toggles the header's children rather than the header itself, so the header row stays in the
	 * list while its buttons are hidden until the first page arrives.
	 */
	private void setChildrenVisibility(int visibility) {
		int count = headerView.getChildCount();
		for(int i = 0; i < count; i++) {
			View child = headerView.getChildAt(i);
			child.setVisibility(visibility);
		}
	}
	
	private void bindListeners() {
		listView.setOnItemClickListener(new RankItemClickListener(this));
		listView.setXListViewListener(this);
		reloadButton.setOnClickListener(new RankReloadClickListener(this));
		errorLayout.setOnClickListener(new RankErrorClickListener(this));
		emptyButton.setOnClickListener(new RankEmptyClickListener(this));
	}

	private void initData() {
		songAdapter = new SongAdapter(this);
		songs = new ArrayList();
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		rankAdapter = new RankAdapter(this, null, uiHandler);
		// The header is added before setAdapter and passed as non-selectable, so taps on it are
		// not list item clicks.
		listView.addHeaderView(headerView, null, false);
		setChildrenVisibility(View.GONE);
		listView.setAdapter(rankAdapter);
		helpButton.setVisibility(View.VISIBLE);
		titleView.setText(rankName);
		helpButton.setOnClickListener(new RankMoreClickListener(this));
		// With no network the error screen shows and no request is sent.
		if (!ToastUtil.isNetworkAvailable(this)) {
			showNetworkError();
		} else {
			showContent();
			workerHandler.sendEmptyMessage(4097);
		}
	}
	
	protected void initViews() {
		initTitleBar();
		listView = (XXListView) findViewById(R.id.listView);
		listView.setPullRefreshEnable(false);
		listView.setFooterAutoLoad(true);
		listView.setRefreshTime("");
		listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
		listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
		listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
		loadingLayout = (RelativeLayout) findViewById(R.id.loading);
		emptyButton = (TextView) findViewById(R.id.empty);
		stateFlipper = (ViewFlipper) findViewById(R.id.state);
		reloadButton = (TextView) findViewById(R.id.net_failed);
		errorLayout = (RelativeLayout) findViewById(R.id.error);
		initHeader();
	}
	
	private void initHeader() {
		headerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.headershare, null);
		ImageView shareButton = (ImageView) headerView.findViewById(R.id.shareButton);
		TextView allPlayButton = (TextView) headerView.findViewById(R.id.allPlayButton);
		shareButton.setOnClickListener(clickListener);
		allPlayButton.setOnClickListener(clickListener);
	}

	final void showContent() {
		loadingLayout.setVisibility(View.GONE);
		listView.setPullLoadEnable(true);
		listView.startLoadMore();
	}

	private void showReloadError() {
		loadingLayout.setVisibility(View.VISIBLE);
		reloadButton.setVisibility(View.VISIBLE);
		reloadButton.setEnabled(true);
		// Flipper children as used here: 0 is the empty state, 1 the reload error, 2 the network
		// error.
		stateFlipper.setDisplayedChild(1);
	}

	private void showNetworkError() {
		loadingLayout.setVisibility(View.VISIBLE);
		reloadButton.setVisibility(View.VISIBLE);
		stateFlipper.setDisplayedChild(2);
		errorLayout.setEnabled(true);
	}

	private void showEmpty() {
		loadingLayout.setVisibility(View.VISIBLE);
		emptyButton.setVisibility(View.VISIBLE);
		emptyButton.setEnabled(true);
		stateFlipper.setDisplayedChild(0);
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
		// Pull-loading is switched off here, and setFooterState turns it back on when more pages
		// may remain.
		listView.setPullLoadEnable(false);

	}
	
	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		// Code 263 only redraws the list, so row state follows playback.
		case 263:
			if(rankAdapter!=null){
				rankAdapter.notifyDataSetChanged();
			}
			break;
		case 8193:
			if(msg.obj != null) {
				ArrayList obj = (ArrayList)msg.obj;
				setChildrenVisibility(View.VISIBLE);
				songs = obj;
				rankAdapter.setData(songs);
                // A first page replaces any existing list and resets the page count to 1.
                page = 1;
				hideLoading();
			    // An empty batch sets the footer to its end state; otherwise loading more stays
			    // enabled.
			    if(obj.size()<1) {//加载完毕
	               setFooterState(true);
			    } else {
			       setFooterState(false);
			    }
			}
			break;
		case 8194:
			if(msg.obj != null) {
				ArrayList obj = (ArrayList) msg.obj;
				songs.addAll(obj);
				rankAdapter.setData(songs);
                // Each appended batch advances the count; for example, after the first page page
                // is 1, load-more requests page 2, then page becomes 2.
                page++;
				hideLoading();
				if (obj.size() < 1) {// 加载完毕
					setFooterState(true);
				} else {
					setFooterState(false);
				}
			}
			break;
		case 12291:
			listView.stopLoadMore();
			// With songs already shown, an error only toasts and keeps the list; with none, the
			// reload error screen replaces it.
			if (songs.size() > 0) {
				showToast(R.string.network_error_check);
			} else {
				showReloadError();
			}
			break;
		case 12290:
			listView.stopLoadMore();
			// For code 12290 an empty list shows the empty state rather than the reload screen.
			if (songs.size() > 0) {
				showToast(R.string.bad_internet_connection_check);
			} else {
				listView.stopLoadMore();
				showEmpty();
			}
			break;
		case 8195:
			View view = (View)msg.obj;
			break;
		case 8196:
	        // The analytics event name is chosen by rankId: "yc" and "fc" get their own events,
	        // and any other id gets the top-50 event.
	        MobclickAgent.onEvent(this, rankId.equals("yc") ? "v5_4_0_music_rank_yc_play" : 
	        		rankId.equals("fc") ? "v5_4_0_music_rank_fc_play" : "v5_4_0_music_rank_top50_play");
			break;
		default:
			break;
		}

	}
	public synchronized void playAll(ArrayList arrayList) {
		// Plays the loaded songs list starting at index 0.
		PlaybackServiceUtil.playAllMusic(songs, 0,true);

	}
	
	
	@Override
	public void onRefreshCanceled() {

	}

	@Override
	public void onResume() {
		super.onResume();
		MyApplication.getInstance().registerPlayStateListener(this);
		if(rankAdapter!=null){
			Logger.log("notifyinfo", "歌单: onResume");
			// Removing pending 263 messages before sending one merges bursts of refresh requests
			// into a single redraw.
			uiHandler.removeMessages(263);
			sendEmptyUiMessage(263);
		}
		MyApplication.getInstance().registerPlayStateListener(this);
		// Syncs the playing animation with the current playback state on each resume.
		refreshPlayState();
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case 4097:
			try {
				// Runs on the worker thread; with pageSize 20 and page 0 this asks for the first
				// 20 songs as page 1.
				rankResult = RankApi
						.getInstance().getRank(rankId, pageSize, page + 1);
				if (rankResult == null) {
					// A null result and an empty song list are both reported as 12291, which shows
					// the reload screen when nothing is loaded yet.
					uiHandler.sendEmptyMessage(12291);//歌曲为空
				} else {
					fetchedSongs = rankResult.getSongs();
					if (fetchedSongs == null ||
							fetchedSongs.size() < 1) {
						uiHandler.sendEmptyMessage(12291);//歌曲为空
					} else {
						Message submsg = uiHandler.obtainMessage();
						submsg.what = 8193;
						submsg.obj = fetchedSongs;
						sendUiMessage(submsg);
					}
				}
			} catch (BaseException e) {
				// BaseException is reported as 12290, while JSON and API errors are reported as
				// 12291.
				uiHandler.sendEmptyMessage(12290);//网络错误
				e.printStackTrace(); 
			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(12291);//服务器错误
				e.printStackTrace();
			} catch (ApiException e) {
				uiHandler.sendEmptyMessage(12291);//服务器错误
				e.printStackTrace();
			}
			break;
		case 4098:
			try {
				rankResult = RankApi.getInstance().getRank(rankId, pageSize, page + 1);
				// A missing song list is normalized to an empty one, so the UI treats it as the
				// end of the list rather than as an error.
				if (rankResult != null && rankResult.getSongs() == null) {
					rankResult.setSongs(new ArrayList());
				}
				
				// A null result also becomes an empty batch, so code 8194 is sent whenever no
				// exception occurs.
				fetchedSongs = rankResult == null ? new ArrayList() : rankResult.getSongs();
				Message submsg = uiHandler.obtainMessage();
				submsg.what = 8194;
				submsg.obj = fetchedSongs;
				sendUiMessage(submsg);
				
			} catch (BaseException e) {
				uiHandler.sendEmptyMessage(12290);//网络错误
				e.printStackTrace();
			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(12291);//服务器错误
				e.printStackTrace();
			} catch (ApiException e) {
				uiHandler.sendEmptyMessage(12291);//服务器错误
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		Logger.log("info","loadmore被调用");
			// Each footer load-more queues a 4098 fetch for the next page.
			workerHandler
					.sendEmptyMessage(4098);
	}
	public void refreshPlayState(){
		boolean isPlaying = PlaybackServiceUtil.isPlaying();
		showPlayingAnimation(isPlaying);
	}

	@Override
	public void OnPlayStatePaused() {
		// Every play-state callback in this class does the same coalesced 263 redraw.
		uiHandler.removeMessages(263);
		sendEmptyUiMessage(263);
	}
	
	@Override
	public void OnPlayStateError() {
		uiHandler.removeMessages(263);
		sendEmptyUiMessage(263);
	}
	
	@Override
	public void OnPlayStateInit() {
		uiHandler.removeMessages(263);
		sendEmptyUiMessage(263);
	}
	
	@Override
	public void OnPlayStateStart() {
		uiHandler.removeMessages(263);
		sendEmptyUiMessage(263);
	}
	@Override
	public void OnPlayStatePrepared() {
		uiHandler.removeMessages(263);
		sendEmptyUiMessage(263);
	}
	@Override
	public void OnPlayStateEnd() {
		uiHandler.removeMessages(263);
		sendEmptyUiMessage(263);
	}

	@Override
	public void OnPlayStateStoped() {
		uiHandler.removeMessages(263);
		sendEmptyUiMessage(263);
	}

}
