/*
 * Shows a weekly song ranking in a paged list, fetching data on a worker handler and applying
 * results on the UI handler. initViews builds the header, adapter and footer, then queues message
 * 65537 to load the first page and 65540 to fetch the period map. handleWorkMessage calls
 * RankDataSource and reports back through UI message codes, which handleUiMessage turns into list
 * updates, footer states, error or empty views and toasts. maxId and hasMore are shared by both
 * handlers: each loaded page stores its last song's rank id in maxId as the cursor for the next
 * request, and load-more (65538) only requests when hasMore is true.
 */
package com.dalvotix.client.rank;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.base.BaseException;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.component.widget.XListViewListener;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.util.TimeUtil;
import com.dalvotix.client.util.ToastUtil;
import com.dalvotix.client.widget.XXListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Implements XListViewListener so the list footer's pull or auto-load calls onLoadMore; the two
 * refresh callbacks are left empty because pull-to-refresh is disabled in initViews.
 */
public class MusicRankActivity extends SingBaseWorkerFragmentActivity implements XListViewListener{
	
	/** 当前榜单类型，0 为总排行，1 为周排行 */
	int listType=1;
	/** 空列表提示 */
	TextView emptyView;
	/** 刷新 */
	RelativeLayout refreshLayout;
	/** 重新连接网络 */
	TextView retryView;
	
	private View dialogView;
	/**
	 * Passed as the page size to loadWeekSongs; in week mode a first page shorter than this
	 * disables load-more.
	 */
	private int pageSize = 20;
	
	/** 排行时间段选择对话框 */
	Dialog dialog;
	
	private RelativeLayout contentLayout;
	private ViewFlipper stateFlipper;

	RankHeaderHolder header;
	TextView titleView;
	XXListView listView;
	
	/** 是否可加载更多 */
	private boolean hasMore;
	
	/** 当前时间段*/
	String currentDate="";
	/**
	 * Year key matched against periodMap keys in selectPeriod and shown in the period dialog.
	 */
	String selectedYear;
	/** 上次取到的最后一首歌的id */
	int maxId = 0;
	
	RankPopularAdapter popularAdapter;
	RankSongAdapter songAdapter;
	private RankDataSource requester;
	/**
	 * Filled on the worker thread by message 65540; its keys are compared as year strings in
	 * selectPeriod.
	 */
	HashMap periodMap;
	private ArrayList songList;
	private ArrayList pageSongs;
	
	int rankPeriod;
	int rankType;
	/** 歌曲列表点击事件 */
	private View.OnClickListener itemClickListener;
	protected LoadingDialog loadingDialog;
	
	OnRankLoadListener listener=new RankDefaultLoadListener(this);
	
	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		setContentView(R.layout.act_rank_music);
		initLayout();
		initViews();
	};
	
	
	@Override
	public void onResume() {
		super.onResume();
		MyApplication.getInstance().setCurrentActivity(this);
		if (songAdapter!=null) {
			Logger.debug("notifyinfo", "歌单: onResume");
			// 刷新播放状态
			uiHandler.removeMessages(263);
			sendEmptyUiMessage(263);
		}
		MyApplication.getInstance().setCurrentActivity(this);
		refreshPlayingState();
	}
	public void refreshPlayingState(){
		boolean isPlaying = PlaybackServiceUtil.isPlaying();
		updatePlayingState(isPlaying);
	}
	
	protected void initViews() {
		// Must exist before any work message is queued, because every worker case calls into it.
		requester = new RankDataSource(this);
		if (loadingDialog==null) {
			loadingDialog = new LoadingDialog(this);
		}
		initTabs();
		
		titleImage.setImageResource(R.drawable.icon_list_n);
		titleImage.setVisibility(View.VISIBLE);
		
		listView = (XXListView) findViewById(R.id.rank_list);
		
		songList = new ArrayList();
		songAdapter=new RankSongAdapter(this, songList, workerHandler, uiHandler, itemClickListener,listType);
		// The header is added before setAdapter, which older ListView versions require; initHeader
		// also fills the header holder that later code reads.
		initHeader();
		listView.setAdapter(songAdapter);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		retryView = (TextView) findViewById(R.id.play_retry_view);
		stateFlipper = (ViewFlipper)findViewById(R.id.play_state_flipper);
		emptyView = (TextView) findViewById(R.id.refresh_insert);
		refreshLayout = (RelativeLayout) findViewById(R.id.refresh_layout);
		
		listView.getXListViewFooter().setHintEmpty(getString(R.string.load_empty));
		listView.getXListViewFooter().setHintNormal(getString(R.string.click_load_more));
		listView.getXListViewFooter().setHintReady(getString(R.string.loading));
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(false);
		
		// Needs emptyView, refreshLayout, retryView and header assigned above, since it attaches
		// listeners to each of them.
		bindListeners();

		titleView.setText(getResources().getString(R.string.rank_popular_week));
		//设置当前Tab
		songAdapter.setListType(listType);
		header.periodButton.setVisibility(View.GONE);
		maxId=0;
		//今天
		currentDate = TimeUtil.getToday();
		// Takes the first four characters of today's date as the year; a shorter string would
		// throw here.
		selectedYear = currentDate.substring(0, 4);
		header.periodTitle.setText(TimeUtil.getPeriodTitle(currentDate));
		//判断是否有网络
		if (!ToastUtil.isNetworkAvailable(MusicRankActivity.this)) {
			showErrorView();
		} else {
			// 加载周排行歌曲
			workerHandler.sendEmptyMessage(65537);
			showFooterLoading();
			//获取排行时间段
			Message message = workerHandler.obtainMessage();
			message.what = 65540;
			sendWorkMessage(message);
		}
	}
	/**
	 * Flipper child indexes 2, 0 and 1 in these three helpers must match the child order in
	 * play_state_flipper.
	 */
	private void showErrorView() {
		contentLayout.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.VISIBLE);
		stateFlipper.setDisplayedChild(2);
		refreshLayout.setEnabled(true);
	}
	private void showRetryView() {
		contentLayout.setVisibility(View.VISIBLE);
		retryView.setVisibility(View.VISIBLE);
		retryView.setEnabled(true);
		stateFlipper.setDisplayedChild(0);
	}
	private void showEmptyList() {
		contentLayout.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setEnabled(true);
		stateFlipper.setDisplayedChild(1);
	}
	private void hideContent() {
		contentLayout.setVisibility(View.GONE);
	}
	private void initTabs(){
		titleView = (TextView) findViewById(R.id.music_chart_rank);
		ArrayList<RankTab>tabs=new ArrayList<RankTab>();
		RankTab popularTab=new RankTab();
		popularTab.setTitle(getResources().getString(R.string.rank_popular));
		popularTab.setType(0);
		tabs.add(popularTab);
		RankTab weekTab=new RankTab();
		weekTab.setTitle(getResources().getString(R.string.rank_popular_week));
		weekTab.setType(1);
		tabs.add(weekTab);
		findViewById(R.id.music_chart_tab_layout).setOnClickListener(new TabClickListener(this,tabs));
	}
	
	private void initHeader() {
		View headerView = LayoutInflater.from(this).inflate(R.layout.item_default_song_cover, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,ToastUtil.dip2px(this, 200.0F)));
		listView.addHeaderView(headerView, null, false);
		header=new RankHeaderHolder(this);
		header.bgImage=(ImageView)headerView.findViewById(R.id.rank_header_bg);
		header.periodButton=(ImageView)headerView.findViewById(R.id.ib_rank_period);
		header.periodTitle=(TextView)headerView.findViewById(R.id.rank_period_year);
		header.dateNoInfo=(TextView)headerView.findViewById(R.id.tv_date_no_info);
		header.rankTypeGroup=(RadioGroup)headerView.findViewById(R.id.rank_type_rg);
		HeaderClickListener headerClickListener=new HeaderClickListener(this);
		header.periodButton.setOnClickListener(headerClickListener);
		header.bgImage.setOnClickListener(headerClickListener);
		headerView.findViewById(R.id.ib_lrc).setOnClickListener(headerClickListener);
	}
	
	private void bindListeners() {
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new ListItemClickListener(this));
		emptyView.setOnClickListener(new HistoryClickListener(this));
		refreshLayout.setOnClickListener(new WeekClickListener(this));
		retryView.setOnClickListener(new RetryClickListener(this));
		header.rankTypeGroup.setOnCheckedChangeListener(new RadioCheckListener(this));
	}
	final void disableLoadMore() {
		listView.setPullLoadEnable(false);
		listView.setFooterAutoLoad(false);
		
	}
	final void enableLoadMore(){
		listView.setPullLoadEnable(true);
		listView.setFooterAutoLoad(true);
	}

	/**
	 * Footer state 2 is set while a request runs; finishLoadMore puts it back to state 0.
	 */
	final void showFooterLoading() {
		enableLoadMore();
		listView.setFooterEmpty(false);
		listView.getXListViewFooter().setState(2);
	}
	private void finishLoadMore(){
		listView.stopLoadMore();
		listView.getXListViewFooter().setState(0);
	}

	
	/** 切换排行时间段 */
	private void showPeriodDialog(ArrayList periodsNew) {
		
		// A null or empty period list shows nothing at all.
		if (periodsNew != null && periodsNew.size() >= 1) {
			// The dialog is built once and reused; fillPeriodGrid rewrites its year label and rows
			// each time it opens.
			if (dialog == null) {
				createPeriodDialog();
			}
			// If the dialog is already showing, its grid is not refilled.
			if (dialog != null
					&& dialog.isShowing()) {

			} else {
				fillPeriodGrid(periodsNew);
				dialog.show();							
			}
		}
	}
	
	private void createPeriodDialog() {
		dialog = new Dialog(this, R.style.dialog);
		dialogView = LayoutInflater.from(this).inflate(R.layout.act_rank_week_period, null);
		TextView year = (TextView) dialogView.findViewById(R.id.rank_period_year);
		year.setText(selectedYear);
		LinearLayout selectdYear = (LinearLayout) dialogView.findViewById(R.id.rank_period_selected_year);
		LinearLayout selectdPeriod = (LinearLayout) dialogView.findViewById(R.id.rank_period_selected_period);
		dialog.setContentView(dialogView);
		selectdYear.setOnClickListener(new YearClickListener(this,year));
		selectdPeriod.setOnClickListener(new PeriodClickListener(MusicRankActivity.this,year));
	}
	
	/** 每行三期，填充排行时间段列表 */
	private void fillPeriodGrid(ArrayList div) {
		((TextView) dialogView.findViewById(R.id.rank_period_year))
		.setText(selectedYear);
		ArrayList list = new ArrayList();
		// Rows are the size divided by three, rounded up; for 7 periods: 7/3 = 2, remainder 1, so
		// 3 rows of [0,3), [3,6), [6,7).
		int rowTotal = div.size() / 3;
		if (div.size() % 3 > 0) {
			rowTotal++;
		}
		for (int i = 0; i < rowTotal; i++) {
			List list2 = null;
			// For 6 periods the second row has (1+1)*3 = 6, not less than 6, so it takes
			// subList(3, 6) and still holds three items.
			if ((i + 1) * 3 < div.size()) {
				list2 = div.subList(i * 3, i * 3 + 3);
			} else {
				list2 = div.subList(i * 3, div.size());
			}
			list.add(list2);
		}
		LinearLayout periodList = (LinearLayout) dialogView.findViewById(R.id.rank_period_list);
		// Clearing old rows keeps a reopened dialog from stacking duplicate grids.
		periodList.removeAllViews();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			List productIds = (List) list.get(i);
			View rowView = LayoutInflater.from(MusicRankActivity.this).inflate(
					R.layout.item_rank_week_period_row, null);
			LinearLayout row = (LinearLayout) rowView.findViewById(R.id.rank_week_period_item_row);
			row.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			row.removeAllViews();
			// A weight sum of 3 with weight 1 per cell keeps each cell one third wide, so a short
			// last row does not stretch.
			row.setWeightSum(3);
			int innerCount = productIds.size();
			for (int j = 0; j < innerCount; j++) {
				RankPeriod rankPeriod = (RankPeriod) productIds.get(j);
				LinearLayout productIdLayout = new LinearLayout(this);
				productIdLayout.setTag(rankPeriod);
				productIdLayout
				.setOnClickListener(new PeriodItemClickListener(this,list));
				LinearLayout.LayoutParams productParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				productParams.weight = 1;
				productIdLayout.setLayoutParams(productParams);
				productIdLayout.setGravity(Gravity.CENTER);
				View productIdview = LayoutInflater.from(MusicRankActivity.this).inflate(R.layout.item_rank_week_period,null);
				TextView period = (TextView) productIdview.findViewById(R.id.btn_rank_period);
				period.setText("第" + rankPeriod.getPeriodNo() + "期");
				// Only the period whose date equals currentDate gets the highlighted background;
				// every other cell has it cleared.
				if (rankPeriod.getDate().equals(currentDate)) {
					period.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_corner_bg));
				}else {
					period.setBackgroundDrawable(null);
				}
				productIdLayout.addView(period);
				row.addView(productIdLayout);
			}
			periodList.addView(rowView);
		}
	}
	/**
	 * Returns true and sets selectedYear only when the year is a key of periodMap; a null or empty
	 * map, or an unknown year, returns false and leaves selectedYear as it was.
	 */
	private boolean selectPeriod(String year) {
		boolean inRange = false;
		if (periodMap != null&& periodMap.size() != 0) {
			Set<String> keys = periodMap.keySet();
			for (String key : keys) {
				if (key.equals(year)) {
					selectedYear = year;
					inRange = true;
				}
			}
		}
		return inRange;
	}
	
	
	/**
	 * Each playback callback below does the same thing: it cancels a pending 263 and posts one, so
	 * a burst of state changes causes a single adapter refresh.
	 */
	@Override
	public void OnPlayStateEnd() {
		uiHandler.removeMessages(263);
		sendEmptyUiMessage(263);
	};
	@Override
	public void OnPlayStateError() {
		uiHandler.removeMessages(263);
		sendEmptyUiMessage(263);
	};
	@Override
	public void OnPlayStateInit() {
		uiHandler.removeMessages(263);
		sendEmptyUiMessage(263);
	};
	
	@Override
	public void OnPlayStatePaused() {
		uiHandler.removeMessages(263);
		sendEmptyUiMessage(263);
	};
	
	@Override
	public void OnPlayStatePrepared() {
		uiHandler.removeMessages(263);
		sendEmptyUiMessage(263);
	}
	
	@Override
	public void OnPlayStateStart() {
		uiHandler.removeMessages(263);
		sendEmptyUiMessage(263);
	}
	@Override
	public void OnPlayStateStoped() {
		uiHandler.removeMessages(263);
		sendEmptyUiMessage(263);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
			//刷新播放状态
		case 263:
			if (songAdapter!=null) {
				songAdapter.notifyDataSetChanged();
			}
			break;
			//播放统计
		case 8196:
			if (listType == 0) {
				MobclickAgent.onEvent(this, "v5_4_0_music_rank_popular_history_play");
				break;
			}
			MobclickAgent.onEvent(this, "v5_4_0_music_rank_popular_week_play");
			break;
			//加载成功
		case 131073:
			if (msg.obj != null) {
				songAdapter.clearSongs();
				ArrayList pageSongs = (ArrayList) msg.obj;
				songList=pageSongs;
				songAdapter.addSongs(songList);
				listView.smoothScrollToPosition(0);
				hideContent();
				// Footer and hasMore are only updated when the popular radio button is not
				// checked; with listType 1 a page of, say, 12 songs (less than 20) disables
				// load-more, while a full 20 keeps it on.
				if(!(header.rankTypeGroup.getCheckedRadioButtonId()==R.id.rank_type_popular)){
					switch (listType) {
					case 0:
						disableLoadMore();
						break;
					case 1:
						//不足一页
						if (pageSongs.size()<pageSize) {
							disableLoadMore();
						}else {
							finishLoadMore();
						}
						break;
					default:
						break;
					}
					hasMore=true;
				}
				
			}
			break;	
			//加载更多成功
		case 131074:
			if (msg.obj != null) {
				ArrayList pageSongs = (ArrayList) msg.obj;
				songAdapter.addSongs(pageSongs);
				hideContent();
			} 
			finishLoadMore();
			break;
			//给歌曲送花成功or失败
		case 131076:
		{
			String obj = (String) msg.obj;
			songAdapter.flowerSending = false;
			if (msg.arg1 == 1) {
				ToastUtils.getKGToast(this, String.valueOf("成功赠送1张支持卡，您还剩余" + msg.arg2 + "张支持卡"), 3000).show();
				songAdapter.notifyDataSetChanged();
				break;
			}
			if (msg.arg1 == 2) {
				songAdapter.notifyDataSetChanged();
				ToastUtils.getKGToast(this, obj, 3000).show();
			}
			break;
		}
			//等待框
		case 131077:
			if (loadingDialog!=null&&loadingDialog.isShowing()) {
				break;
			}
			// 等待框未显示时显示等待框
			if (loadingDialog!=null) {
				loadingDialog.show();
			}
			break;
		case 131078:
			hideLoading();
			break;
			/**服务器发生异常 */
		case 196609:
			if(songAdapter.getSongs().size()>20){
				showMessage(R.string.load_fail);
			}else{
			showRetryView();}
			finishLoadMore();
			break;
			/**无网络连接 */
		case 196610:
			showErrorView();
			finishLoadMore();
			break;
			
		// Sent when the data source returns null or parsing fails; existing songs get a message,
		// an empty list gets the empty view.
		case 196611:
			if (songAdapter.getSongs().size()>0) {
				showMessage(R.string.load_no_more);
			}else{
			showEmptyList();
			}
			finishLoadMore();
			break;
			
		// An empty load-more page ends paging by disabling load-more.
		case 196612:
			ToastUtils.getKGToast(this, "已经没数据了", 3000).show();
			disableLoadMore();
			break;
			//加载更多时无网络
		case 196614:
			if (songList != null && songList.size() != 0) {
				showToast(getString(R.string.load_fail));
			} else {
				showErrorView();
			}
			finishLoadMore();
			break;
			//无数据
		case 196615:
			switch (listType) {
			case 1:
				header.periodButton.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			
			ToastUtils.getKGToast(this, "暂无数据", 3000).show();
			songAdapter.clearSongs();
			songAdapter.notifyDataSetChanged();
			contentLayout.setVisibility(View.GONE);
			disableLoadMore();
			break;
		// Applies the RankType that the worker case 196616 sent in obj.
		case 196616:
			popularAdapter.setRankType((RankType)msg.obj);
			popularAdapter.notifyDataSetChanged();
			disableLoadMore();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Always starts playback from the first song of the given list.
	 */
	public synchronized void playAllSongs(ArrayList songs) {
		PlaybackServiceUtil.playAllMusic(songs, 0,true);
	}
	@Override
	public void onRefresh() {}

	@Override
	public void onRefreshEnd() {}

	@Override
	public void onLoadMore() {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			workerHandler.sendEmptyMessage(65538);
		} else {
			uiHandler.sendEmptyMessage(196614);
		}
		
	}
	
	@Override
	protected void handleWorkMessage(Message msg) {
		super.handleWorkMessage(msg);
		
		switch (msg.what) {
			//加载周排行歌曲
		case 65537:
			try {
				// Clearing hasMore first makes a load-more that arrives during a reload send
				// nothing until message 131073 sets it true again.
				hasMore=false;
				pageSongs = new ArrayList();
				// loadWeekSongs fills pageSongs in place; a non-null return counts as success, and
				// null sends 196611. BaseException maps to 196609, and JSON or API errors map to
				// 196611.
				if(requester.loadWeekSongs(currentDate, pageSize, maxId, pageSongs)!=null){
					if(pageSongs.size()<1){
						uiHandler.sendEmptyMessage(196615);
					}else{
						// The last song's rank id becomes the cursor: if it is 40, the next
						// request passes maxId 40.
						maxId=((FavorSong) pageSongs.get(pageSongs.size()-1)).getRankId();
						Message message = uiHandler.obtainMessage();
						message.what = 131073;
						message.obj = pageSongs;
						sendUiMessage(message);
					}
				}else{
					uiHandler.sendEmptyMessage(196611);
				}
			} catch (BaseException e) {
				uiHandler.sendEmptyMessage(196609);
				e.printStackTrace();
			}
			catch (JSONException e) {
				uiHandler.sendEmptyMessage(196611);
				e.printStackTrace();
			}
			catch (ApiException e) {
				uiHandler.sendEmptyMessage(196611);
				e.printStackTrace();
			}
			
			break;
			//上拉加载更多
		case 65538:
			// When hasMore is false, no request is made and no UI message is sent.
			if (hasMore) {
				
				try {
					Logger.debug("msg", "maxId:"+maxId);
					pageSongs = new ArrayList();
					// Same date and page size as the first page, but with the maxId advanced by
					// the previous page.
					if(requester.loadWeekSongs(currentDate, pageSize, maxId, pageSongs)!=null){
						if(pageSongs.size()<1){
							uiHandler.sendEmptyMessage(196612);
						}else{
							maxId=((FavorSong) pageSongs.get(pageSongs.size()-1)).getRankId();
							Message message = uiHandler.obtainMessage();
							message.what = 131074;
							message.obj = pageSongs;
							sendUiMessage(message);
						}
					}else{
						uiHandler.sendEmptyMessage(196611);
					}
				} catch (BaseException e) {
					uiHandler.sendEmptyMessage(196609);
					e.printStackTrace();
				}
				catch (JSONException e) {
					uiHandler.sendEmptyMessage(196611);
					e.printStackTrace();
				}
				catch (ApiException e) {
					uiHandler.sendEmptyMessage(196611);
					e.printStackTrace();
				}
			}
			
			break;
			// 给歌曲送花
		case 65539:
			// msg.obj must be a FavorSong; its count is changed in place so the adapter redraw
			// shows the new value.
			FavorSong s = (FavorSong) msg.obj;
			try {
				ApiResult result = requester.sendFlower(s.getSongId(), s.getSongType(), 1);
				if (result.isSuccess()) {

					Message messageuiMsg = uiHandler.obtainMessage();
					// 成功
					// 花篮+1
					s.setFlowerCount(s.getFlowerCount() + 1);
					messageuiMsg.what = 131076;
					messageuiMsg.arg1 = 1;
					// The remaining card count is parsed as an integer from the result value and
					// shown by the success toast.
					messageuiMsg.arg2 = Integer.valueOf(result.getValue());
					messageuiMsg.obj = result.getMessage();
					uiHandler.sendMessage(messageuiMsg);
				} else {
					// 失败，显示失败的理由(后台返回)
					Message messageuiMsg = uiHandler.obtainMessage();
					messageuiMsg.what = 131076;
					messageuiMsg.arg1 = 2;
					messageuiMsg.obj = result.getMessage();
					uiHandler.sendMessage(messageuiMsg);
				}
			} catch (BaseException e) {
				// Network or API failures are reported as failure code 2 with the generic
				// load_fail text.
				uiHandler.sendMessage(uiHandler.obtainMessage(131076, 2, 0, getString(R.string.load_fail)));
				e.printStackTrace();
			} catch (ApiException e) {
				uiHandler.sendMessage(uiHandler.obtainMessage(131076, 2, 0, getString(R.string.load_fail)));
				e.printStackTrace();
			}
			break;
			//获取排行时间段
		case 65540:
			try {
				// periodMap is replaced only when the call returns; if it throws, the previous map
				// stays.
				periodMap = requester.getWeekPeriods();
				if (periodMap == null || periodMap.size() == 0) {
					ToastUtils.getKGToast(MusicRankActivity.this, "暂无数据", 3000).show();
				}
			} catch (BaseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			break;
			//刷新当前排行榜类型
			case 196616:
				// getPopularRank returns an array whose first item is a Boolean success flag and
				// whose second is the RankType forwarded to the UI; if the flag is false, nothing
				// is sent.
				Object[] reult=requester.getPopularRank(this);
				if((Boolean)reult[0]){
					uiHandler.sendMessage(uiHandler.obtainMessage(196616, reult[1]));
				}	
				break;
		default:
			break;
		}
	}
	
}
