/*
 * Shows one user's works of a single kind as a paged song list, and switches between the three
 * kinds 原创, 翻唱 and 伴奏. A refresh or a load-more sends 65537 or 65538 to workerHandler.
 * handleBackgroundMessage fetches a page through SongFetcher and answers on uiHandler: 131073 or
 * 131074 for a page of songs, or an error code. handleUiMessage then fills the adapter, sets the
 * list footer and picks an empty-state view. A kind change arrives through update(), from the
 * host's picker or from the tabs, and reloads from page one. Each playback callback overridden
 * here posts 263 so the rows redraw.
 */
package com.dalvotix.client.myhome;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.android.player.SongObservable;
import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.base.ServiceException;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListViewListener;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.SongListAdapter;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.NoDataView;
import com.dalvotix.client.widget.XXListView;
import midevik.PullToZoomHelper;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

@SuppressLint({"ValidFragment","NewApi"})
public class MyWorkFragment2 extends SingBaseWorkerFragment implements XListViewListener,DynamicRefreshListener{

	// Label of the chosen kind. reloadSongs stores it and the empty-list message includes it;
	// update() accepts only the three known labels.
	private String sortType = "原创";
	private SongListAdapter adapter;
	// Owner of the works, read from the "UserIDs" argument and passed unchanged to every page
	// fetch.
	private int userId;
	// Kind code sent with each fetch: "yc", "fc" or "bz". It stays null if Type is not 1, 2 or 3
	// and neither saved state nor a kind choice has set it.
	private String songType;
	// 1, 2 or 3, from the "Type" argument or from saved state; it picks the first songType and the
	// radio label.
	private int workType;
	// Page length asked of the server, 20 after initListView. A page shorter than this is taken as
	// the last one.
	private int pageSize;
	private RelativeLayout headerLayout;
	ViewFlipper flipper;
	private LinearLayout tabOriginal;
	private LinearLayout tabCover;
	private RelativeLayout tabWork;
	private TextView emptyText;
	// Next page for load-more. The first-page fetch always asks for page 1 and sets this to 2 when
	// songs come back; each later non-empty page adds one.
	int pageIndex;
	// Filled by the latest fetch and handed as it is to the UI message, so every fetch makes a new
	// list.
	ArrayList<Song> loadedSongs;


	// All songs shown so far. Null means nothing is loaded yet, and the error cases treat null
	// like an empty list.
	ArrayList<Song> songList;
	private View.OnClickListener clickListener;
	private RadioButton typeRadio;
	// Last fragment built by createInstance. A fragment restored with Type 1 copies its click
	// listener from here.
	public static MyWorkFragment2 instance;
	private RadioButton sortRadio;
	private RadioButton originalRadio;
	NoDataView noDataView;
	XXListView listView;
	boolean firstLoad;
	private PullToZoomHelper pullZoomHelper;

	public MyWorkFragment2(){

	}

	public MyWorkFragment2(View.OnClickListener listener) {
		Logger.debug("type","type=="+workType);
		this.clickListener=listener;
	}

	// The no-argument constructor leaves clickListener null, so a fragment rebuilt from saved
	// state with Type 1 takes the listener from the fragment kept here.
	public static MyWorkFragment2 createInstance(View.OnClickListener listener){
		instance =new MyWorkFragment2( listener);
		return  instance;
	}

	// Acts only when the host is VisitorActivity. Showing the top loader also starts a first-page
	// fetch through onRefresh, and handleUiMessage hides the loader after every UI message.
	private void setTopLoading(boolean b){
		if(getActivity() instanceof VisitorActivity){
			if(b){
				((VisitorActivity) getActivity()).showTopLoad();
				onRefresh();
			}else{
				((VisitorActivity) getActivity()).dismissTopLoad();
			}
		} 
	}

	// Arguments must be set before the view is built, because getArguments() is used directly.
	// sortType goes back to the first label whatever Type holds.
	protected void readArguments(){
		sortType = "原创";
		userId = getArguments().getInt("UserIDs");
		workType = getArguments().getInt("Type");
	}

	// Clears the list and the empty views, stores the chosen label with AppUtil, and restarts from
	// page 1 through the list's own refresh. Without network it posts 196611; since songList is
	// now null, the no-network child shows at once.
	private void reloadSongs(){
		noDataView.setShow(false);
		flipper.setVisibility(View.GONE);
		adapter.setSongs(null);
		songList = null;
		AppUtil.saveString("song_sort_type", getActivity(), "song_sort_type",sortType);
		if(NetWorkUtil.isNetworkAvailable(getActivity())){
			pageIndex = 1;
			listView.setPullLoadEnable(true);
			listView.resetFooter();
			listView.setPullRefreshEnable(false);
			listView.startRefresh();
		}else{
			uiHandler.sendEmptyMessage(196611);
		}
	}
	// Runs after initListView, which already set the scroll listener; this adds the row tap
	// handler.
	private void bindListeners(){
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new ItemClickListener(MyWorkFragment2.this));
	}

	private void initPullToZoom(){
		pullZoomHelper=new PullToZoomHelper(listView,false);
	}
	// Needs listView from onCreateView, so it runs from onActivityCreated. The built-in pull
	// header is removed and pull-refresh is turned off, so further pages come only through the
	// footer, which is set to auto-load.
	private void initListView(){
		pageIndex = 1;
		pageSize = 20;
		firstLoad = true;
		adapter = new SongListAdapter(null, getActivity(), uiHandler);
		listView.setAdapter(adapter);
		listView.removeHeaderView(listView.getXListViewHeader());
		listView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_pull));
		listView.getXListViewHeader().setHintReady(getString(2131165552));
		listView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));

		listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
		listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
		listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
		listView.setXListViewListener(MyWorkFragment2.this);
		listView.setFooterAutoLoad(true);
		listView.setFooterEmpty(false);
		listView.setPullLoadEnable(true);
		listView.setRefreshTime("");
		listView.setPullRefreshEnable(false);
		// Shows the time since the last update, from the base class's stored date and now.
		Date refreshTime = getLastUpdateTime();
		listView.setRefreshTime(String.format(getString(R.string.refresh_time_text), DateUtil.twoDateDistance(getActivity(), refreshTime, new Date())));
	}
	// Each playback callback removes any pending 263 before posting a new one, so at most one
	// adapter redraw waits at a time.
	@Override
	public void OnPlayOnResume() {
		super.OnPlayOnResume();
		uiHandler.removeMessages(263);
		uiHandler.sendEmptyMessage(263);
	}

	@Override
	public void onPlaybackEnd() {
		super.onPlaybackEnd();
		uiHandler.removeMessages(263);
		uiHandler.sendEmptyMessage(263);
	}

	@Override
	public void onPlaybackError() {
		super.onPlaybackError();
		uiHandler.removeMessages(263);
		uiHandler.sendEmptyMessage(263);
	}

	@Override
	public void updateCurrentSong() {
		super.updateCurrentSong();
		uiHandler.removeMessages(263);
		uiHandler.sendEmptyMessage(263);
	}

	@Override
	public void onPlaybackPaused() {
		super.onPlaybackPaused();
		uiHandler.removeMessages(263);
		uiHandler.sendEmptyMessage(263);
	}

	@Override
	public void onPlaybackPrepared() {
		super.onPlaybackPrepared();
		uiHandler.removeMessages(263);
		uiHandler.sendEmptyMessage(263);
	}

	@Override
	public void onPlaybackStarted() {
		super.onPlaybackStarted();
		uiHandler.removeMessages(263);
		uiHandler.sendEmptyMessage(263);
	}

	@Override
	public void onPlaybackStopped() {
		super.onPlaybackStopped();
		uiHandler.removeMessages(263);
		uiHandler.sendEmptyMessage(263);
	}

	// UI side of every fetch result. For the failure and empty cases, an empty-state child of the
	// flipper shows only while songList is null or empty. When rows are already on screen, they
	// stay, and a toast or the no-more footer reports the outcome.
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 0x04:
			Song m = (Song) msg.obj;
			if (m != null && !m.getType().equals("yc") && m.getType().equals("fc")){
			}
			break;

		case 263:
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			break;
		// First page, which replaces songList. For example, 20 songs with pageSize 20 keep
		// load-more on, while 15 songs turn it off and show the no-more footer.
		case 131073:
			songList = (ArrayList<Song>) msg.obj;
			adapter.setSongs(songList);
			Logger.debug("info","加载完毕");
			listView.stopRefresh();
			listView.getXListViewFooter().setState(0);
			listView.setPullRefreshEnable(false);
			if (songList.size()<pageSize) {
				listView.setPullLoadEnable(false);
				listView.showNoMoreFooter();
			} else {
				listView.setPullLoadEnable(true);
			}
			flipper.setVisibility(View.GONE);
			noDataView.setShow(false);

			break;
		// Next page: appends to songList, creating it if a reload cleared it, and stops load-more
		// once a page comes back shorter than pageSize.
		case 131074:
			ArrayList<Song> loadmoreSongs = (ArrayList<Song>) msg.obj;
			if (songList != null) {
				songList.addAll(loadmoreSongs);
			} else {
				songList = new ArrayList<Song>();
				songList.addAll(loadmoreSongs);
			}
			adapter.setSongs(songList);
			listView.stopLoadMore();
			listView.setPullRefreshEnable(true);
			if (loadmoreSongs.size() < pageSize) {
				listView.setPullLoadEnable(false);
				listView.showNoMoreFooter();
			}
			noDataView.setShow(false);
			break;
		// The server answered without songs, on either the first page or a later one.
		case 196613:
			listView.getXListViewFooter().setState(0);

			listView.stopRefresh();
			listView.stopLoadMore();
			// Nothing to show, so child 3 is used and its title names the chosen kind.
			if (songList == null) {
				flipper.setVisibility(View.VISIBLE);
				flipper.setDisplayedChild(3);
				noDataView.setShow(true);
				TextView tv = (TextView) flipper.findViewById(R.id.empty_title);
				tv.setText(new StringBuilder().append("他/她还没有").append(sortType).append("哦，\n点击选择分类看看其他作品吧").toString());
			} else if (songList.size() == 0) {
				flipper.setVisibility(View.VISIBLE);
				flipper.setDisplayedChild(3);
				noDataView.setShow(true);
				TextView tv = (TextView) flipper.findViewById(R.id.empty_title);
				tv.setText(new StringBuilder().append("他/她还没有").append(sortType).append("哦，\n点击选择分类看看其他作品吧").toString());

			} else {
				// Rows already exist, so an empty later page just means the end of the list.
				listView.setPullLoadEnable(false);
				listView.showNoMoreFooter();
			}
			break;
		// Failed fetch: an unsuccessful ApiResult, an ApiException or a JSONException.
		case 196612:
			listView.getXListViewFooter().setState(0);
			listView.stopRefresh();
			listView.stopLoadMore();
			if (songList == null) {
				flipper.setVisibility(View.VISIBLE);
				flipper.setDisplayedChild(1);
				noDataView.setShow(true);
			} else if (songList.size() == 0) {
				flipper.setVisibility(View.VISIBLE);
				flipper.setDisplayedChild(1);
				noDataView.setShow(true);
			} else {
				showToast(getString(R.string.song_load_failed_network_error2));
			}
			break;
		// No network. onRefresh, onLoadMore, onLoadData and reloadSongs post this instead of
		// sending a fetch.
		case 196611:

			listView.getXListViewFooter().setState(0);
			listView.stopRefresh();
			listView.stopLoadMore();
			if (songList == null) {
				flipper.setVisibility(View.VISIBLE);
				flipper.setDisplayedChild(2);
				noDataView.setShow(true);
			} else if (songList.size() == 0) {
				flipper.setVisibility(View.VISIBLE);
				flipper.setDisplayedChild(2);
				noDataView.setShow(true);
			} else {
				Logger.debug("info", "曲库提示了网络错误");
				showToast(getString(2131165400));
			}
			showToast(2131165315);

			break;
		// A ServiceException during a fetch.
		case 196610:
			listView.getXListViewFooter().setState(0);
			listView.stopRefresh();
			listView.stopLoadMore();
			if (songList == null) {
				flipper.setVisibility(View.VISIBLE);
				flipper.setDisplayedChild(0);
				noDataView.setShow(true);
			} else if (songList.size() == 0) {
				flipper.setVisibility(View.VISIBLE);
				flipper.setDisplayedChild(0);
				noDataView.setShow(true);
			} else {
				Logger.debug("info", "曲库提示了网络错误");
				showToast(getString(2131165400));
			}
			break;

		default:
			break;
		}
		// Every UI message, the 263 redraw included, hides the VisitorActivity top loader.
		setTopLoading(false);
	}
	
	@Override
	public void onVisible(){
		super.onVisible();
	}

	public void setPullToZoomEnabled(boolean enabled){
		pullZoomHelper.setZoomEnabled(enabled);
	}

	// Skipped until initListView has created the adapter.
	public void refreshAdapter() {
		if (adapter != null) {
			uiHandler.removeMessages(263);
			sendEmptyUiMessage(263);
		}
	}

	// Handles the fetch requests sent to workerHandler. message is taken from uiHandler up front
	// but is sent only for a non-empty page; every other outcome posts an empty message with its
	// own code.
	@Override
	protected void handleBackgroundMessage(Message msg) {
		Message message = uiHandler.obtainMessage();
		switch (msg.what) {
		case 65537:{
			try {
				loadedSongs = new ArrayList<Song>();
				SongFetcher mFetcher = new SongFetcher(getActivity());
				// The first page is always page 1, whatever pageIndex holds; the fetcher fills
				// loadedSongs.
				ApiResult dr = mFetcher.fetchSongs(userId, songType, 1, pageSize, loadedSongs);
				Log.i("msg", "pageIndex:" + pageIndex);
				if(dr!=null&&dr.isSuccess()){
					Logger.debug("info","加载中");
					if (loadedSongs.size() > 0) {
						// Page 1 is in, so the next load-more asks for page 2.
						pageIndex = 2;
						message.what = 131073;
						message.obj = loadedSongs;
						uiHandler.sendMessage(message);

					} else {
						Logger.debug("info","曲库获得空数据");
						uiHandler.sendEmptyMessage(196613);
					}
				}else{
					uiHandler.sendEmptyMessage(196612);
				}

			} catch (ApiException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(196612);

			} catch (ServiceException e) {
				uiHandler.sendEmptyMessage(196610);
				e.printStackTrace();
			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(196612);
				e.printStackTrace();
			}
			break;
		}
		case 65538: {
			try {
				// A page number below 1 stops here, and nothing is posted to the UI.
				if (pageIndex < 1) {
					break;
				}
				loadedSongs = new ArrayList<Song>();
				SongFetcher mFetcher = new SongFetcher(getActivity());
				ApiResult dr = mFetcher.fetchSongs(userId, songType, pageIndex, pageSize, loadedSongs);
				if(dr!=null&&dr.isSuccess()){
					if (loadedSongs.size() > 0) {
						// Advances only on a non-empty page, so an empty or failed page is asked
						// for again next time.
						pageIndex++;
						message.what = 131074;
						message.obj = loadedSongs;
						uiHandler.sendMessage(message);

					} else {
						uiHandler.sendEmptyMessage(196613);
					}
				}else{
					uiHandler.sendEmptyMessage(196612);
				}
			} catch (ApiException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(196612);

			} catch (ServiceException e) {
				uiHandler.sendEmptyMessage(196610);
				e.printStackTrace();
			} catch (JSONException e) {
				uiHandler.sendEmptyMessage(196612);
				e.printStackTrace();
			}
			break;
		}
		default:
			break;
		}

	}

	// With true, the top loader shows and onRefresh fetches the first page at once. With false,
	// the loader is hidden and, if there is network, the list is reset to page 1 and refreshed
	// through the list.
	public void onLoadData(boolean isShow) {
		setTopLoading(isShow);
		Log.i("hzd", "loadData");
		if(!isShow){
			if (NetWorkUtil.isNetworkAvailable(getActivity())) {
				pageIndex = 1;
				listView.getXListViewFooter().setState(2);
				listView.setPullLoadEnable(true);
				listView.setPullRefreshEnable(false);
				listView.resetFooter();
				listView.startRefresh();
			} else {
				uiHandler.sendEmptyMessage(196611);
			}
		}
	}

	@Override
	public void onInvisible() {
		super.onInvisible();

	}

	public void setPullToZoomOffset(int offset) {
		pullZoomHelper.setZoomOffset(offset);
	}

	// XListViewListener refresh callback, also reached from setTopLoading; posts the first-page
	// request to the worker.
	@Override
	public void onRefresh() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			Logger.debug("info", "下拉刷新");
			workerHandler.sendEmptyMessage(65537);
		} else {
			uiHandler.sendEmptyMessage(196611);
		}
	}

	public void scrollToTop() {
		listView.setSelection(1);
	}

	public void updateRefreshTime(){
		Date refreshTime = getLastUpdateTime();
		listView.setRefreshTime(String.format(getString(R.string.refresh_time_text), DateUtil.twoDateDistance(getActivity(), refreshTime, new Date())));
	}

	// The view exists by now, so list setup runs here. The sort button, disabled in onCreateView,
	// is enabled only after the adapter and listeners are in place.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.debug("hzd", "MusicLibray onActivityCreated");
		initListView();
		bindListeners();
		initPullToZoom();
		if(sortRadio!=null){
			sortRadio.setClickable(true);
		}


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	// Reads the arguments, then lets saved state override workType and songType, so a restored
	// fragment keeps a kind chosen later through update().
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		readArguments();

		Log.i("hzd", "onCreateView my work    type===" + workType);
		if (savedInstanceState != null) {
			workType = savedInstanceState.getInt("Type");
			songType = savedInstanceState.getString("songType");

			switch (workType) {
			case 1:
				if (instance != null) {
					// Only Type 1 recovers the listener, from the static instance.
					clickListener = instance.clickListener;
				}
				break;
			case 2:

				break;
			case 3:
				break;

			default:
				break;
			}
		} else {
			Log.i("hzd", "gettype");
			// Fresh start: Type 1, 2 and 3 map to yc, fc and bz; any other value leaves songType
			// null.
			switch (workType) {
			case 1:
				songType = "yc";
				break;
			case 2:
				songType = "fc";
				break;
			case 3:
				songType = "bz";
				break;

			default:
				break;
			}
		}

		View contentView = inflater.inflate(R.layout.fragment_song_list, null);
		noDataView = (NoDataView) contentView.findViewById(R.id.noDataView);
		listView=(XXListView) contentView.findViewById(R.id.listView);
		originalRadio= (RadioButton) contentView.findViewById(R.id.typeRadio);
		// Full-width header of zero height (-1 is MATCH_PARENT); ItemClickListener subtracts
		// header views from tap positions.
		View mTopView=new View(getActivity());
		mTopView.setLayoutParams(new AbsListView.LayoutParams(-1, 0));
		listView.addHeaderView(mTopView);
		listView.setPullRefreshEnable(false);
		originalRadio.setButtonDrawable(null);
		headerLayout=(RelativeLayout) contentView.findViewById(R.id.music_library_header);
		headerLayout.setVisibility(View.VISIBLE);

		flipper = (ViewFlipper) contentView.findViewById(R.id.viewFlipper);

		flipper.setVisibility(View.GONE);

		noDataView.setShow(false);

		tabOriginal=(LinearLayout) contentView.findViewById(2131625298);

		tabOriginal.setOnClickListener(new AllTabClickListener(this));

		tabCover=(LinearLayout) contentView.findViewById(2131625300);

		tabCover.setOnClickListener(new CoverTabClickListener(this));
		emptyText= (TextView) contentView.findViewById(R.id.empty_title);


		tabWork=(RelativeLayout) contentView.findViewById(R.id.notemusic);
		tabWork.setOnClickListener(new WorkTabClickListener(this));
		sortRadio=(RadioButton) contentView.findViewById(R.id.radio1);
		// Stays unclickable until onActivityCreated enables it.
		sortRadio.setClickable(false);
		typeRadio=(RadioButton) contentView.findViewById(R.id.typeRadio);

		switch (workType) {
		case 1:
			typeRadio.setText("原创");
			break;
		case 2:
			typeRadio.setText("翻唱");
			break;
		case 3:
			typeRadio.setText("伴奏");
			break;

		default:
			break;
		}

		sortRadio.setOnClickListener(new SortRadioClickListener(this));
		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Stops the flipper's automatic flipping when the fragment leaves its activity.
	@Override
	public void onDetach() {
		super.onDetach();
		if (flipper != null) {
			flipper.stopFlipping();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug("msg", "MusicLibray onResume");
	}

	// Saves the two values that onCreateView restores.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putInt("Type", workType);
			outState.putString("songType", songType);
		}
	}



	// Load-more request; the worker fetches the page in pageIndex.
	@Override
	public void onLoadMore() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			workerHandler.sendEmptyMessage(65538);
		} else {
			uiHandler.sendEmptyMessage(196611);
		}
	}

	@Override
	protected void openPlayActivity() {
		if(workType==3){
			Logger.debug("info", "BZ:toplay");
		}
		super.openPlayActivity();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && !MyApplication.isInBackground) {
			refreshAdapter();
			Logger.debug("msg", "music library  ===setUserVisibleHint:");
		}

	}

	// Called by the observable and by the kind tabs, which pass a null observable. Only a known
	// label changes sortType. songType is set in every case, but the list reloads only once
	// typeRadio exists, that is, after onCreateView.
	@Override
	public void update(SongObservable observable, Object data) {
		super.update(observable, data);
		String s=(String) data;
		if (s != null) {
			// only the three known work categories switch the list
			if(!(s.equals("原创")||s.equals("翻唱")||s.equals("伴奏"))){
				Logger.debug("hzd", "update:不识别的类型");
				return;
			}else{
				sortType = (String) data;
				Logger.debug("hzd", "update");
			}
			if (sortType != null) {
				if (sortType.equals("原创")) {
					songType = "yc";
					if (typeRadio != null) {
						typeRadio.setText(sortType);
						reloadSongs();
					}
				} else if (sortType.equals("翻唱")) {
					songType = "fc";
					if (typeRadio != null) {
						typeRadio.setText(sortType);
						reloadSongs();
					}
				} else if (sortType.equals("伴奏")) {
					songType = "bz";
					if (typeRadio != null) {
						typeRadio.setText(sortType);
						reloadSongs();
					}
				}
			}
		}
	}

	// Plays the tapped work with the whole list as the queue, then opens the player.
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final MyWorkFragment2 fragment;

		ItemClickListener(MyWorkFragment2 fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tap positions count header views. For example, with one header, position 1 is song
			// 0. Taps on headers or past the end are ignored.
			int index = position - fragment.listView.getHeaderViewsCount();
			if (fragment.songList != null && index >= 0 && index < fragment.songList.size()) {
				PlaybackServiceUtil.playAllMusic(fragment.songList, index, true);
				ToolUtils.toPlayActivity(fragment.getActivity());
			}
		}
	}

	// The kind picker belongs to the host page: a tap on the sort button is handed to the host's
	// listener, whose choice comes back through update().
	static class SortRadioClickListener implements View.OnClickListener {
		private final MyWorkFragment2 fragment;

		SortRadioClickListener(MyWorkFragment2 fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			if (fragment.clickListener != null) {
				fragment.clickListener.onClick(v);
			}
		}
	}

	// The kind tabs switch the list to that kind, as a choice from the picker does.
	static class KindTabClickListener implements View.OnClickListener {
		private final MyWorkFragment2 fragment;
		private final String kind;

		KindTabClickListener(MyWorkFragment2 fragment, String kind) {
			this.fragment = fragment;
			this.kind = kind;
		}

		@Override
		public void onClick(View v) {
			fragment.update(null, kind);
		}
	}

	static class AllTabClickListener extends KindTabClickListener {
		AllTabClickListener(MyWorkFragment2 fragment) {
			super(fragment, "原创");
		}
	}

	static class CoverTabClickListener extends KindTabClickListener {
		CoverTabClickListener(MyWorkFragment2 fragment) {
			super(fragment, "翻唱");
		}
	}

	static class WorkTabClickListener extends KindTabClickListener {
		WorkTabClickListener(MyWorkFragment2 fragment) {
			super(fragment, "伴奏");
		}
	}
}
