/*
 * Shows the song list of one channel whose id and title come from the launching intent. When the
 * network is up, setupAdapter posts message 4097 to the background handler.
 * handleBackgroundMessage fetches the list through SongListFetcher and answers the UI handler with
 * 8193 (has songs), 12289 (empty) or 12290 (fetch failed). handleUiMessage then fills the adapter
 * or shows the empty or error layer. Player callbacks are passed on to songAdapter so its rows
 * follow playback, and onResume registers the activity again as the app's player listener.
 */
package com.dalvotix.client.find;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.widget.XListView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.SongListFetcher;
import com.dalvotix.client.player.PlayerListener;
import com.dalvotix.client.util.DataStore;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 歌单列表
 */
public class SongListActivity extends SingBaseWorkerFragmentActivity implements XListView.a_2{

	/**
	 * The call order matters: readIntent must run before setupAdapter, which puts channelTitle in
	 * the title bar. initViews must run before setupAdapter and bindListeners, which use the list
	 * and error views that it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_list);
		playerImageView = (ImageView) findViewById(R.id.iv_player_img);
		readIntent();
		initViews();
		setupAdapter();
		bindListeners();
	}

	/**
	 * 绑定各种监听
	 */
	private void bindListeners() {
		songListView.setOnItemClickListener(new ItemClickListener(this));
		netErrorText.setOnClickListener(new RetryClickListener(this));
	}

	/**
	 * 初始化数据
	 */
	private void setupAdapter() {
		songFetcher = new SongListFetcher(SongListActivity.this);
		if(sessionHelper == null)
			sessionHelper = new UserApi();
		songAdapter = new SongListAdapter(this, null, uiHandler);
		songListView.setAdapter(songAdapter);
		refreshView.setVisibility(View.VISIBLE);
		titleView.setText(channelTitle);
		refreshView.setOnClickListener(new RefreshClickListener(this));
		// With no network the load message is never sent, so the list stays empty and the error
		// layer with the retry text is shown instead.
		if(!DataStore.isNetworkConnected(SongListActivity.this)){
			Toast.makeText(SongListActivity.this, getString(R.string.err_no_net), Toast.LENGTH_LONG).show();
			showNetError();
		} else {
			showContent();
			// 在后台线程加载歌单
			handler.sendEmptyMessage(4097);
		}
	}

	/**
	 * 初始化控件
	 */
	protected void initViews() {
		initTitleBar();
		songListView = (XXListView) findViewById(R.id.xxl_song_list);
		songListView.a(false);
		songListView.d(false);
		songListView.a("");
		frontLayout = (RelativeLayout) findViewById(R.id.rl_find_front);
		noDataText = (TextView) findViewById(R.id.no_data_tv);
		errorFlipper = (ViewFlipper) findViewById(R.id.data_error);
		netErrorText = (TextView) findViewById(R.id.net_error_tv);
		netErrorText.setText("加载失败,请再次刷新");
	}
	
	/**
	 * 显示内容
	 */
	final void showContent(){
		frontLayout.setVisibility(View.GONE);
		songListView.b(true);
		songListView.e();
	}
	
	/**
	 * 显示网络错误，点击重试
	 */
	private void showNetError() {
		frontLayout.setVisibility(View.VISIBLE);
		netErrorText.setVisibility(View.VISIBLE);
		errorFlipper.setDisplayedChild(1);
	}
	/**
	 * 显示空数据
	 */
	private void showNoData(){
		frontLayout.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.VISIBLE);
		errorFlipper.setDisplayedChild(0);
	}
	/***
	 * 隐藏加载
	 */
	private void hideLoading() {
		frontLayout.setVisibility(View.GONE);
		songListView.b(false);
	}
	
	private void readIntent(){
		Intent intent = getIntent();
		// If the extra is missing, channelId falls back to -1 and channelTitle is null.
		channelId = intent.getIntExtra("find_songlist_channelid", -1);
		channelTitle = intent.getStringExtra("find_songlist_channeltitle");
	}

	private XXListView songListView;
	SongListAdapter songAdapter;
	/**
	 * Written by the background load and read when the UI handler gets 8193. The field is assigned
	 * before that message is sent, so the UI side sees the fetched list.
	 */
	private ArrayList songs;
	
	private RelativeLayout frontLayout;
	private TextView noDataText;
	private ViewFlipper errorFlipper;
	private TextView netErrorText;
	
	private String channelTitle;
	private int channelId;

	private SongListFetcher songFetcher;
	private UserApi sessionHelper;

	@Override
	public void b_() {

	}

	@Override
	public void c_() {
		
	}

	/**
	 * Only 4097 is handled. Both exception types end in the same 12290 error message, so the user
	 * sees one retry screen for a network failure or a parse failure.
	 */
	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case 4097:
				try {
					songs = songFetcher.getSongList(channelId);
					if(songs.size()<1){
						uiHandler.sendEmptyMessage(12289);
					} else {
						uiHandler.sendEmptyMessage(8193);
					}
				} catch (AppException e) {
					uiHandler.sendEmptyMessage(12290);
					e.printStackTrace();
				} catch (JSONException e) {
					uiHandler.sendEmptyMessage(12290);
					e.printStackTrace();
				}
			
			break;
		default:
			break;
			}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 8193:
			// The list goes to the adapter first, then the front layer covering the list is
			// hidden.
			songAdapter.setData(songs);
			hideLoading();
			// 不足一页时关闭加载更多
			if(songs.size()<20)
				songListView.c(false);
			break;
		case 12289:
			showNoData();
			break;
		case 12290:
			showNetError();
			break;
		// msg.obj is cast to View, so any 8195 message has to carry a View there or the cast
		// throws.
		case 8195:
			onStartAnimation((View)msg.obj);
			break;
			}
	}

	@Override
	public void d_() {
		
	}

	/**
	 * Each player callback below calls the base class first and then songAdapter. Pause, stop, end
	 * and reset pass false to updatePlayState, and only onPlayStart passes true.
	 */
	@Override
	public boolean onPlayerRelease() {
		songAdapter.onPlayerRelease();
		return super.onPlayerRelease();
	}

	@Override
	public void onSongLoad(Song song) {
		super.onSongLoad(song);
		songAdapter.onSongLoad(song);
	}

	@Override
	public void onProgressUpdate(int id, int progress) {
		super.onProgressUpdate(id, progress);
		songAdapter.onProgressUpdate(id,progress);
	}
	
	
	@Override
	public void onBufferUpdate(int id) {
		super.onBufferUpdate(id);
		songAdapter.onBufferUpdate(id);
	}
	
	@Override
	public void onPlayPause() {
		super.onPlayPause();
		songAdapter.onPlayPause();
		updatePlayState(false);
	}
	
	@Override
	public void onPlayStop() {
		super.onPlayStop();
		songAdapter.onPlayStop();
		updatePlayState(false);
	}
	
	@Override
	public void onPlayEnd(Song song) {
		super.onPlayEnd(song);
		songAdapter.onPlayEnd(song);
		updatePlayState(false);
	}
	
	@Override
	public void onPlayReset() {
		super.onPlayReset();
		songAdapter.onPlayReset();
		updatePlayState(false);
	}
	
	@Override
	public void onPlayStart(Song song) {
		super.onPlayStart(song);
		songAdapter.onPlayStart(song);
		updatePlayState(true);
	}
	
	@Override
	public void onPrepared(boolean fromUser, Song song, MediaPlayer player) {
		super.onPrepared(fromUser, song, player);
		songAdapter.onPrepared(fromUser, song, player);
	}


	@Override
	public void onResume() {
		super.onResume();
		MyApplication.getInstance().setCurrentActivity((Activity) this);
		if(songAdapter != null){
			songAdapter.refresh();
		}
		MyApplication.getInstance().setCurrentActivity((Activity) this);
		// Registering again on every resume sends the player callbacks back to this activity after
		// another screen has been in front.
		bindPlayerState();
	}
	
	
	public void bindPlayerState(){
		MyApplication.getInstance().setPlayerListener((PlayerListener) this);// 播放
		// isPlaying is read directly, so the indicator is correct even if no callback has arrived
		// since the activity resumed.
		updatePlayState(getPlayer().isPlaying()); 
	}
}
