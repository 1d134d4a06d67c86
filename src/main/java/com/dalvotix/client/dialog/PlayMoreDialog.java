/*
 * Bottom dialog with three tabs (play list, recent history and synced collection) that all fill
 * one song list shown by one adapter. Tapping a tab sets the clear button and login bar, then
 * calls loadSongs, which resets the view on a full reload and queues a LoadSongsThread on a
 * single-thread executor so loads run one after another in submission order. Login and logout
 * notifications from NewChatObservable reach update(), which reloads the active tab or refreshes
 * the login bar, while playback changes reload it without clearing. The loading methods use views
 * found in initViews, so they need onCreate to have run first, and cleanup removes the observer
 * added there.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.player.NewChatObservable;
import com.zaltatro.android.player.Observable;
import com.zaltatro.android.player.Observer;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.download.provider.news.Downloads;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.RegActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.NewPlayActivity;
import com.dalvotix.client.play.PlayListAdapter;
import com.dalvotix.client.play.PlayListFragment;
import com.dalvotix.client.play.stats.PlayStats;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.TabView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayMoreDialog extends Dialog implements DialogInterface.OnDismissListener,View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,Observer {
	
	//-----------------定义通用控件-----------
	 public ListView listView;
	 public Button clearButton;
	 public Button closeButton;
	 public TabView playListTab;
	 public TabView historyTab;
	 public TabView syncTab;
	 public ViewGroup loginBar;
	 public ProgressBar progressBar;
	 public RelativeLayout rootLayout;
	 public TextView messageText;
	 public Button actionButton;
	 
	 //--------------定义涉及数据源数据结构--------------
	 PlayListAdapter adapter;
	 /**
	  * Handed to PlayListAdapter in initViews and changed in place, each change followed by
	  * notifyDataSetChanged so the list view redraws.
	  */
	 ArrayList<Song> songs = new ArrayList<Song>();
	 /**
	  * Filled by loadRecentSongs and emptied on every full reload.
	  */
	 ArrayList<Song> recentSongs = new ArrayList<Song>();
	 SingBaseWorkerFragmentActivity activity;
	 
	 public static String TAG= "PlayMoreDialog";
	 //--------------定义窗口对话框样式-------------------
	 ConfirmDialog confirmDialog;
	 LoadingDialog loadingDialog;
	 
	 //------------定义显示文案----------------------
	 String playHint = "心动不如行动，快点播放一首吧";
	 String downloadHint = "心动不如行动，有喜欢的歌曲就去下载吧";
	 String collectHint = "心动不如行动，快去收藏喜欢的歌曲吧";
	 
	// 记录第几次点击清除按钮-----3次弹窗文案不一样
	 private int clearMessageIndex = 1;
	 
	 private int userId;
	 //-------------定义线程工具对象及返回状态值-------
	 int listId = R.id.tabLocalTv;
	 /**
	  * One worker thread, so a newer load cannot overtake one queued before it.
	  */
	 private ExecutorService executor = Executors.newSingleThreadExecutor();
     Handler handler = new PlayMoreHandler(this);
     
     
     /**
      * Only stores the host activity; the views and both dialogs are created later in onCreate.
      */
     public PlayMoreDialog(SingBaseWorkerFragmentActivity activity) {
		super(activity, R.style.MyDialog);
		this.activity = activity;
	 } 

     
    /**
     * 加载列表
     */
    final void loadSongs(int id,int data,boolean failed){
    	// data 0 means a full reload that empties both lists and shows the spinner; other values,
    	// such as the 1 passed after playback or sync, keep the current rows visible while the
    	// task runs.
    	this.listId = id;
		listView.setSelection(0);
		Logger.debug(TAG, "startLoadSongThread");
		if (data == 0) {//正常加载数据
			songs.clear();
			adapter.notifyDataSetChanged();
			recentSongs.clear();
			showLoading();
			actionButton.setText("");
		}
		LoadSongsThread task = new LoadSongsThread(this, id, data, failed);
		task.setPriority(3);
		executor.execute(task);
    }
    
    /**
     * 显示消息
     * @param message
     */
    final void showMessage(String message){
    	messageText.setVisibility(View.VISIBLE);
    	messageText.setText(message);
    	progressBar.setVisibility(View.GONE);
    	listView.setVisibility(View.GONE);
    }
    /**
     * 设置dialog布局
     */
	private void setupWindow() {
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
	    // Height is integer-divided by 3 before doubling: a 1920-pixel screen gives 640 * 2 =
	    // 1280, and 1000 gives 333 * 2 = 666.
	    window.setLayout(AppUtil.getScreenWidth(getContext()), AppUtil.getScreenHeight(getContext())/3*2);
	}

	/**
	 * 初始化布局内容
	 */
	private void initViews() {
		rootLayout = (RelativeLayout) this.findViewById(R.id.rootLayout);
		progressBar = (ProgressBar)findViewById(R.id.winLoadindPb);
		messageText = (TextView)findViewById(R.id.messageText);
		listView = (ListView) findViewById(R.id.playListView);
		closeButton = (Button) findViewById(R.id.closeButton);
		actionButton = (Button) findViewById(R.id.actionButton);
		clearButton = (Button) findViewById(R.id.clearButton);
		syncTab = (TabView)findViewById(R.id.tabNetTv);
		historyTab = (TabView)findViewById(R.id.tabHisTv);
		playListTab = (TabView)findViewById(R.id.tabLocalTv);
		loginBar = (ViewGroup) findViewById(R.id.loginBar);
		//添加事件实现
		loginBar.setOnClickListener(this);
		findViewById(R.id.autoLoginBut).setOnClickListener(this);
		findViewById(R.id.autoRegBut).setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
		clearButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		syncTab.setOnClickListener(this);
		historyTab.setOnClickListener(this);
		playListTab.setOnClickListener(this);
		adapter = new PlayListAdapter(songs, activity,false);
        listView.setAdapter(adapter);
        showLoading(); 
        // The user id is read from the LoginPref preference and falls back to 0 when it is
        // missing.
        userId = AppUtil.getInt("LoginPref", MyApplication.getInstance(), "UserIDs", 0);
        // Routes through the tab click handler so the first display sets up the play list tab and
        // starts its first full load.
        this.onClick(playListTab);
	}
	
	private void showLoading() {
		messageText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	
   final void showList(){
	   messageText.setVisibility(View.GONE);
	   progressBar.setVisibility(View.GONE);
	   listView.setVisibility(View.VISIBLE);
	}
	
	private void updateLoginBar(){

		// The play list tab never shows the login bar; the other two tabs show it only while the
		// user is logged out.
		if(playListTab.isChecked())
			loginBar.setVisibility(View.GONE);
		else if(!MyApplication.getApp().isLogin)
			loginBar.setVisibility(View.VISIBLE);
		else
			loginBar.setVisibility(View.GONE);
	}

	public void refreshList(){
		adapter.refresh();
	}
	
	public void reloadSyncList(){
		// Refreshes only when the sync tab is active, with data 1 so the rows stay on screen.
		if(this.syncTab.isChecked()){
			this.loadSongs(syncTab.getId(), 1, false);
		}
	}
	
	/**
	 * 监听播放状态改变事件
	 */
	public void onPlayStateStart() {
		Logger.debug("infox", "OnPlayStateStart");
		// Reloads whichever tab is checked without clearing it; if no tab is checked nothing
		// loads.
		if(playListTab.isChecked())
			loadSongs(R.id.tabLocalTv, 1,false);
		else if(historyTab.isChecked())
			loadSongs(R.id.tabHisTv, 1,false);
		else if(syncTab.isChecked())
			loadSongs(R.id.tabNetTv, 1,false);
	}
	
    public void onLoggedIn() {
        loginBar.setVisibility(View.GONE);
        // Unlike onPlayStateStart this passes 0, so the active tab is emptied and fully reloaded
        // for the new user.
        if(playListTab.isChecked())
            loadSongs(R.id.tabLocalTv, 0,false);
    	else if(historyTab.isChecked())
            loadSongs(R.id.tabHisTv, 0,false);
        else if(syncTab.isChecked())
            loadSongs(R.id.tabNetTv, 0,false);
    }
    
    public void onLoggedOut() {
        updateLoginBar();
    }
    
    public void cleanup() {
        // unregister observer
        NewChatObservable.getInstance().deleteObserver(this);
        // Both lists are cleared in place, so the adapter keeps the same list object.
        if(songs != null)
        	songs.clear();
        if(recentSongs != null)
        	recentSongs.clear();
    }
    
	public void loadRecentSongs() {
		// Selects Downloads rows whose state equals 12, newest add_date first. Songs are
		// appended without clearing, and a null cursor leaves the list unchanged.
		String[] proj = {String.valueOf(12)};
		Cursor cur;
		cur = getContext().getContentResolver().query(Downloads.CONTENT_URI, null, "state = ? ", proj, "add_date desc");
		if (null != cur) {
			// On an empty cursor isAfterLast is already true, so the loop body never runs.
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				String details = cur.getString(cur.getColumnIndexOrThrow("details"));
				// Each row's details column holds song JSON that SongParser turns into a Song.
				recentSongs.add(SongParser.parseSongJson(details));
				cur.moveToNext();
			}
			cur.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.closeButton:
			dismiss();
			break;
			
		case R.id.clearButton:
			if(playListTab.isChecked()) {
				//清除歌单弹窗
				if (songs.size() > 0) {
					confirmDialog.setMessage("确定清除歌曲？");
					confirmDialog.setLeftText("取消");
					confirmDialog.setRightText("确定");
					confirmDialog.setOnOkListener(new ClearSongsListener(this));
					confirmDialog.show();
				}else{
					switch(clearMessageIndex){
					case 1:
						AppUtil.showToast(activity, PlayListFragment.hintMessages[0]);
						break;
					case 2:
						AppUtil.showToast(activity, PlayListFragment.hintMessages[1]);
						break;
					case 3:
						AppUtil.showToast(activity, PlayListFragment.hintMessages[2]);
						break;
					default:
						AppUtil.showToast(activity, PlayListFragment.hintMessages[3]);
						break;
					}
					clearMessageIndex++;
				}
			}else if (historyTab.isChecked()) {
				//最近播放不需要清除
			}else if (syncTab.isChecked()) {
				//判断网络是否能联通
				UmentStatisticsUtils.addUmentSyncCollectionListClickCount(getContext());
				// Without a network the sync stops after the toast and no loading dialog appears.
				if (!AppUtil.isNetworkAvailable(getContext())) {
					AppUtil.showToast(getContext(), getContext().getResources().getString(R.string.network_fail));
					return;
				}
				//同步歌单收藏代码
				loadingDialog.show("正在同步歌曲收藏列表...");
			    // Sync runs on its own new thread, not the load executor, so it can run at the
			    // same time as a queued load.
			    new Thread(new SyncCollectRunnable(this)).start();
			    
			}
			break;
			
		case R.id.tabLocalTv:
			PlayStats.onPlayListTab(getContext());
			clearButton.setVisibility(View.VISIBLE);
			clearButton.setText("清除全部");
			updateLoginBar();
			loadSongs(v.getId(), 0,false);
			break;
			
		case R.id.tabHisTv:
			PlayStats.onHistoryTab(getContext());
			clearButton.setVisibility(View.GONE);
			updateLoginBar();
			// History and sync load only for a logged-in user; otherwise the shared list is
			// emptied so rows from the previous tab disappear.
			if (MyApplication.getApp().isLogin) {
				loadSongs(v.getId(), 0,false);
			}else {
				songs.clear();
				adapter.notifyDataSetChanged();
			}
			break;
			
		case R.id.tabNetTv:
			PlayStats.onSyncTab(getContext());
			updateLoginBar();
			clearButton.setVisibility(View.VISIBLE);
			clearButton.setText("同步歌曲");
			if (MyApplication.getApp().isLogin) {
				loadSongs(v.getId(), 0,false);
			}else {
				songs.clear();
				adapter.notifyDataSetChanged();
			}
			break;
			
		case R.id.autoLoginBut:
			Intent loginIntent = new Intent();
			loginIntent.setClass(getContext(), LoginActivity.class);
			getContext().startActivity(loginIntent);
			break;
		
		case R.id.autoRegBut:
			Intent regIntent = new Intent();
			regIntent.setClass(getContext(), RegActivity.class);
			getContext().startActivity(regIntent);
			break;
					
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_play_window_dialog);
		initViews();
		setupWindow();
		// Created after initViews, so the first load started there must not use these dialogs.
		confirmDialog = new ConfirmDialog(activity);
		loadingDialog = new LoadingDialog(activity);
		// Added on every onCreate and removed only by cleanup.
		NewChatObservable.getInstance().addObserver(this);
		setOnDismissListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Resets the hint cycle, so the next empty-list clear tap starts again at the first hint.
		clearMessageIndex = 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(activity instanceof NewPlayActivity){
			// Subtracts header rows to get an index into songs, and out-of-range positions such as
			// a header tap return early; playback happens only when the host is a NewPlayActivity.
			position = position-listView.getHeaderViewsCount();
			Logger.info("lc","position="+position+"----------"+songs.size());
			if(position<0 || position>=songs.size()){
				return;
			}
			Logger.debug("infox", songs.get(position).getName());
			// Posted to the handler rather than run inline, so the song starts after this click
			// callback returns.
			handler.post(new PlaySongRunnable(this,position));			
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only play list rows can be deleted; on other tabs the long press is still consumed by
		// returning true, so no click follows.
		position = position-listView.getHeaderViewsCount();
		if(playListTab.isChecked()){
			if(confirmDialog == null){
				confirmDialog = new ConfirmDialog(getContext());
				confirmDialog.setRightText("确定");
				confirmDialog.setLeftText("取消");
			}
			// The button texts are set again on each long press because the clear action shares
			// this dialog and also sets its texts and listener.
			confirmDialog.setRightText("确定");
			confirmDialog.setLeftText("取消");
			Song song = songs.get(position);
			confirmDialog.setMessage("确定删除:"+song.getName());
			confirmDialog.setOnOkListener(new DeleteSongListener(this,position,song));
			confirmDialog.show();
		}
		return true;
	}
	
	@Override
	public void show() {
		super.show();
		// Runs on every show, so the login bar reflects the current login state each time the
		// dialog opens.
		updateLoginBar();
	}

	@Override
	public void update(Observable arg0, Object data) {
		// Notifications must carry a non-null String action, which is compared against the login
		// and logout strings.
		String action = (String) data;
		if (action.equals("com.dalvotix.client.login.SUCCESS")) {
			onLoggedIn();
		}
		if (action.equals("com.dalvotix.client.logout.SUCCESS")) {
			onLoggedOut();
		}
	}	
}
