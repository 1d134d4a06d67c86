/*
 * Shows a paged list of the works of one kind (type 1, 2 or 3 mapped to code yc, fc or bz) and
 * lets a song be played, hidden, made public or deleted. Network work is posted as numbered
 * messages to mBackgroundHandler and handled in handleBackgroundMessage. Each outcome is posted
 * back as another number to mUiHandler, where handleUiMessage updates the adapter, the list footer
 * and a ViewFlipper of error and empty panels. Both handlers share pageNo, the next page to ask
 * for, and songs, the list the adapter shows. onCreateView must set typeCode before
 * onActivityCreated builds the adapter with it and starts the first load.
 */
package com.dalvotix.client.myhome;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.net.ServerException;
import com.dalvotix.client.util.HttpErrorToast;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XXListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class MyWorkSongListFragment extends SingBaseWorkerFragment implements XListView.IXListViewListener,SongMenuDialog2.Callback {

	/**
	 * Read from the "type" argument; only 1, 2 and 3 give a typeCode in onCreateView, and any
	 * other value leaves typeCode null.
	 */
	private int songType;
	private int userId;
	private XXListView listView;

	private TextView emptyText;
	private RelativeLayout noWifiLayout;
	private LinearLayout noDataLayout;
	private LinearLayout netErrorLayout;
	private ViewFlipper stateFlipper;
	private SongListAdapter adapter;
	private ArrayList<Song> songs;
	private int pageNo;//下一次请求的页码
	private int pageSize;//每页多少个数据
	private String typeCode;

	/**
	 * Filled by the newest page request and then handed to the UI handler as message.obj. A fresh
	 * list is made for each request, so a later load never writes into a list the UI side already
	 * holds.
	 */
	ArrayList<Song> pageSongs;
	private String allLabel = "全部"; 

	/**
	 * Retaining the instance keeps songs, pageNo and the adapter across a configuration change.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();
		setRetainInstance(true);
	}



	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A refresh is only requested when the page becomes visible and MyApplication.beCalled is
		// false; refreshSongs itself does nothing before the adapter exists.
		if(isVisibleToUser && ! MyApplication.beCalled){
			refreshSongs();
		}
	}


	/**
	 * Runs on every onCreateView, so uid and type are read again from the arguments each time the
	 * view is rebuilt.
	 */
	private void initArguments() {
		userId = getArguments().getInt("uid");
		songType =  getArguments().getInt("type");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		KGLog.d("msg", "onCreateView");
		initArguments();
		View view = inflater.inflate(R.layout.fragment_songlist, null);
		listView = (XXListView) view.findViewById(R.id.lv_musicbox_songlist);
		listView.setPullRefreshEnable(false);

		stateFlipper = (ViewFlipper) view.findViewById(R.id.data_error);
		stateFlipper.setVisibility(View.GONE);

		noDataLayout = (LinearLayout) view.findViewById(R.id.no_data);
		// Retry from the empty panel: pageNo goes back to 1 so the next load-more request (code
		// 65538) asks for the first page again. Without a network it only shows a toast and the
		// panel stays up.
		noDataLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetWorkUtil.isNetworkAvailable(getActivity())) {
					pageNo = 1;
					stateFlipper.setVisibility(View.GONE);
					listView.setPullLoadEnable(true);
					listView.setPullRefreshEnable(false);
					listView.showLoadMore();
					listView.manualLoadMore();
				} else {
					ToolUtils.showToast(getActivity(), "无网络连接");
				}
			}
		});

		netErrorLayout = (LinearLayout) view.findViewById(R.id.net_error);
		netErrorLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetWorkUtil.isNetworkAvailable(getActivity())) {
					pageNo = 1;
					stateFlipper.setVisibility(View.GONE);
					listView.setPullLoadEnable(true);
					listView.showLoadMore();
					listView.setPullRefreshEnable(false);
					listView.manualLoadMore();

				} else {
					ToolUtils.showToast(getActivity(), "无网络连接");
				}
			}
		});

		emptyText = (TextView) view.findViewById(R.id.tv_data_is_zero);
		
		
		noWifiLayout = (RelativeLayout) view.findViewById(R.id.no_wifi);
		noWifiLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtil.isNetworkAvailable(getActivity())) {
					pageNo = 1;
					stateFlipper.setVisibility(View.GONE);
					listView.setPullLoadEnable(true);
					listView.showLoadMore();
					listView.setPullRefreshEnable(false);
					listView.manualLoadMore();
				} else {
					ToolUtils.showToast(getActivity(), "无网络连接");
				}
			}
		});

		// typeCode is the type string sent to the server and passed to the adapter, so it must be
		// set here, before setupList runs in onActivityCreated.
		switch (songType) {
		case 1:
			typeCode = "yc";
			break;
		case 2:
			typeCode = "fc";
			break;
		case 3:
			typeCode = "bz";
			break;
		default:
			break;
		}


		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posts message 263 so the adapter can refresh the current song. removeMessages first
		// keeps at most one such request queued.
		if (mUiHandler != null && adapter != null) {
			mUiHandler.removeMessages(263);
			mUiHandler.sendEmptyMessage(263);
		}
	}

	@Override
	protected void openPlayActivity() {

		if (songType == 3) {
		}

		super.openPlayActivity();
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// setupList must come first because the listeners and the first load below use the adapter
		// and the list it configures.
		setupList();

		setupListeners();

		// With a network the first page is requested through code 65537; without one the
		// no-network panel (196611) is shown right away.
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			pageNo = 1;
			listView.getXListViewFooter().setState(2);
			mBackgroundHandler.sendEmptyMessage(65537);
		} else {
			mUiHandler.sendEmptyMessage(196611);
		}

	}

	private void setupListeners() {
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include header rows, so the header count is subtracted to get the
				// index into songs. Footer clicks fall past songs.size() and are ignored.
				if (position - listView.getHeaderViewsCount() < songs.size()) {
					

					Song song = (Song) songs.get(position - listView.getHeaderViewsCount());

					// 隐藏(-2)和状态为0的歌曲不可播放
					if (song.getStatus() == -2 || song.getStatus() == 0) {
						return;
					}
					ToolUtils.playToActivity(getActivity(),song);
				}
			}

		});
	}

	/**
	 * Resets paging to page 1 with 20 songs per page. The adapter gets both handlers so its own
	 * actions can be sent through the same message loop.
	 */
	private void setupList() {
		pageNo = 1;
		pageSize = 20;
		adapter = new SongListAdapter(null, getActivity(), mBackgroundHandler,
				mUiHandler,typeCode);

		listView.setAdapter(adapter);

		listView.getXListViewHeader().setHintNormal(
				getString(R.string.xlistview_header_hint_normal));
		listView.getXListViewHeader().setHintReady(
				getString(R.string.xlistview_header_hint_ready));
		listView.getXListViewHeader().setHintLoading(
				getString(R.string.xlistview_header_hint_loading));

		listView.getXListViewFooter().setHintEmpty(
				getString(R.string.xlistview_footer_hint_empty));
		listView.getXListViewFooter().setHintNormal(
				getString(R.string.xlistview_footer_hint_normal));
		listView.getXListViewFooter().setHintReady(
				getString(R.string.xlistview_footer_hint_ready));

		listView.setXListViewListener(this);
		listView.setFooterAutoLoad(true);
		listView.setFooterEmpty(true);
		listView.setPullLoadEnable(false);
		listView.setRefreshTime("");

		// These later calls replace the two above, so the list ends up with load-more on and a
		// non-empty footer.
		listView.setFooterEmpty(false);
		listView.setPullLoadEnable(true);
		lastUpdateTime = getLastUpdateTime();

		listView.setRefreshTime(String.format(
				getString(R.string.xlistview_header_last_time),
				DateUtil.twoDateDistance(getActivity(), lastUpdateTime,
						new Date())));


		// The fragment is the adapter's menu callback, but onCallBack below has an empty body.
		adapter.menuListener = this;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void handleBackgroundMessage(Message msg) {
		Message message = mUiHandler.obtainMessage();
		switch (msg.what) {
		// First-page load, used both at start and for pull-to-refresh. It always requests page 1,
		// whatever pageNo holds.
		case 65537:
			try {
				pageSongs = new ArrayList<>();
				MyWorkRequest request = new MyWorkRequest(getActivity());
				ApiResponse apiResponse = request.loadWorks(getActivity(),
						typeCode, 1,
						pageSize, pageSongs);
				if(apiResponse!=null&&apiResponse.isOk()){
					KGLog.d("info", "加载中");
					// After a good first page, pageNo is 2 when songs came back (for example 20
					// songs: 1 becomes 2). It stays 1 when the page is empty, and 196613 shows the
					// empty panel.
					pageNo=1;

					int size = pageSongs.size();
					if (size > 0) {
						pageNo++;
						message.what = 131073;
						message.obj = pageSongs;
						mUiHandler.sendMessage(message);
					} else {
						KGLog.d("info", "曲库获得空数据");
						mUiHandler.sendEmptyMessage(196613);
					}
				}else {
					mUiHandler.sendEmptyMessage(196612);
				}

			} catch (ServerException e1) {
				e1.printStackTrace();
				mUiHandler.sendEmptyMessage(196612);
			} catch (AppException e) {
				mUiHandler.sendEmptyMessage(196610);
				e.printStackTrace();
			} catch (JSONException e) {
				mUiHandler.sendEmptyMessage(196612);
				e.printStackTrace();
			}
			break;
		case 65538:
			try {
					// Load-more asks for pageNo and, on an ok response, moves pageNo on even if
					// the page is empty. For example, page 3 returning 0 songs sets pageNo to 4
					// and sends 196613.
					if (pageNo >= 1) {
						pageSongs = new ArrayList<>();
						MyWorkRequest request = new MyWorkRequest(getActivity());
						ApiResponse apiResponse = request.loadWorks(getActivity(),
								typeCode, pageNo,
								pageSize, pageSongs);
						if(apiResponse!=null&&apiResponse.isOk()){
							pageNo++;
							int size = pageSongs.size();
							if (size > 0) {
								message.what = 131074;
								message.obj = pageSongs;
								mUiHandler.sendMessage(message);
							} else {
								mUiHandler
										.sendEmptyMessage(196613);
							}
						}else {
							mUiHandler.sendEmptyMessage(196612);
						}

					}
			} catch (ServerException e1) {
				e1.printStackTrace();
				mUiHandler.sendEmptyMessage(196612);
			} catch (AppException e) {
				mUiHandler.sendEmptyMessage(196610);
				e.printStackTrace();
			} catch (JSONException e) {
				mUiHandler.sendEmptyMessage(196612);
				e.printStackTrace();
			}
			break;
		// Hide one song. A code of 0 means success and sends the song to 131075. Any other code
		// sends the server's message to 131078. A null response sends 131078 with no text, so the
		// default failure toast is shown.
		case 65540:
		{
			MyHomeReportUtils.reportProductionsHide(getActivity());
			Song song=(Song) msg.obj;
			List<Song> songs=new ArrayList<>();
			songs.add(song);
			try {
				MyWorkRequest request=new MyWorkRequest(getActivity());
				ApiResponse apiResponse=request.hideSongs(getActivity(),songs);
				if (apiResponse!=null) {
					if (apiResponse.getCode()==0) {
						Message message2=mUiHandler.obtainMessage();
						message2.obj=song;
						message2.what=131075;
						mUiHandler.sendMessage(message2);
					}else {
						Message message2=mUiHandler.obtainMessage(131078);
						message2.obj= apiResponse.getMessage();
						mUiHandler.sendMessage(message2);
						KGLog.d("mywork", "code:"+apiResponse.getCode());
					}
				}else{
					Message message2=mUiHandler.obtainMessage(131078);
					mUiHandler.sendMessage(message2);
				}
				
				
			} catch (AppException e) {
				// Exceptions here show only a toast and send no failure message, so the UI
				// handler's 131078 case is not reached.
				HttpErrorToast.showToast(getActivity(), AppException.class.getName());
				e.printStackTrace();
			} catch (JSONException e) {
				HttpErrorToast.showToast(getActivity(), ServerException.class.getName());
				e.printStackTrace();
			} catch (ServerException e) {
				HttpErrorToast.showToast(getActivity(), ServerException.class.getName());
				e.printStackTrace();
			}
			
		}
			break;
		// Make one song public. It follows the same pattern as hiding, with success code 131076
		// and failure code 131079, but sends no report call.
		case 65541:
		{
			Song song=(Song) msg.obj;
			List<Song> songs=new ArrayList<>();
			songs.add(song);
			try {
				MyWorkRequest request=new MyWorkRequest(getActivity());
				ApiResponse apiResponse=request.showSongs(getActivity(),songs);
				
				if (apiResponse!=null) {
					if (apiResponse.getCode()==0) {
						Message message3=mUiHandler.obtainMessage();
						message3.obj=song;
						message3.what=131076;
						mUiHandler.sendMessage(message3);
					}else {
						Message message2=mUiHandler.obtainMessage(131079);
						message2.obj= apiResponse.getMessage();
						mUiHandler.sendMessage(message2);
						KGLog.d("mywork", "code:"+apiResponse.getCode());
					}
				}else{
					Message message2=mUiHandler.obtainMessage(131079);
					mUiHandler.sendMessage(message2);
				}
			} catch (AppException e) {
				HttpErrorToast.showToast(getActivity(), AppException.class.getName());
				e.printStackTrace();
			} catch (JSONException e) {
				HttpErrorToast.showToast(getActivity(), JSONException.class.getName());
				e.printStackTrace();
			} catch (ServerException e) {
				HttpErrorToast.showToast(getActivity(), ServerException.class.getName());
				e.printStackTrace();
			}
		}
			break;
		// Delete one song after reporting the action. Success goes to 131077, which removes the
		// song from the adapter; failure goes to 131080.
		case 65542:
		{
			MyHomeReportUtils.reportProductionsDelete(getActivity());
			Song song=(Song) msg.obj;
			List<Song> songs=new ArrayList<>();
			songs.add(song);
			try {
				MyWorkRequest request=new MyWorkRequest(getActivity());
				ApiResponse apiResponse= request.deleteSongs(getActivity(),songs);

				if (apiResponse!=null) {
					if (apiResponse.getCode()==0) {
						Message message3=mUiHandler.obtainMessage();
						message3.obj=song;
						message3.what=131077;
						mUiHandler.sendMessage(message3);
					}else {
						Message message2=mUiHandler.obtainMessage(131080);
						message2.obj= apiResponse.getMessage();
						mUiHandler.sendMessage(message2);
						KGLog.d("mywork", "code:"+apiResponse.getCode());
					}
				}else{
					Message message2=mUiHandler.obtainMessage(131080);
					mUiHandler.sendMessage(message2);
				}
			} catch (AppException e) {
				e.printStackTrace();
				HttpErrorToast.showToast(getActivity(), AppException.class.getName());

			} catch (JSONException e) {
				e.printStackTrace();
				HttpErrorToast.showToast(getActivity(), ServerException.class.getName());
			} catch (ServerException e) {
				e.printStackTrace();
				HttpErrorToast.showToast(getActivity(), ServerException.class.getName());
			}

		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		// Playback analytics: yc and fc songs log separate events with the label "全部", and bz
		// songs log nothing.
		case 4:
			Song song = (Song) msg.obj;

			if (song != null) {
				if (song.getType().equals("yc")) {
					MobclickAgent.onEvent(getActivity(), "YcMusicStylePlay",allLabel);
				} else if (song.getType().equals("fc")) {
					MobclickAgent.onEvent(getActivity(), "FcMusicStylePlay",allLabel);
				}
				
			}

			break;
		case 263:
			if (adapter != null) {
				adapter.refreshCurrentSong();
			}
			break;
		// Server error. If nothing has been loaded yet, the flipper shows panel 1; if songs are
		// already shown, only a toast appears and the list stays.
		case 196612:
			listView.getXListViewFooter().setState(0);
			listView.stopRefreshScroll();
			listView.stopLoadMore();
			if (songs == null || songs.size() == 0) {
				stateFlipper.setVisibility(View.VISIBLE);
				stateFlipper.setDisplayedChild(1);
			} else {
				showToast(getString(R.string.server_err));
			}

			break;
		// No more data. With an empty list the flipper shows panel 3 and the empty text names the
		// work kind, using 原创 for any code other than fc or bz.
		case 196613:

			listView.getXListViewFooter().setState(0);
			listView.stopRefreshScroll();
			listView.stopLoadMore();
			if (songs == null || songs.size() == 0) {
				stateFlipper.setVisibility(View.VISIBLE);
				stateFlipper.setDisplayedChild(3);
				
				String typestr = null ;
				if (typeCode.equals("yc")) {
					typestr = "原创";
				}else if (typeCode.equals("fc")) {
					typestr = "翻唱";
				}else if (typeCode.equals("bz")) {
					typestr = "伴奏";
				}else {
					typestr = "原创";
				}
				
				emptyText.setText(String.format("你还没有发表过%s作品哦", typestr));
				
			} else {

				// Songs are already shown, so load-more is turned off and its footer hidden.
				listView.setPullLoadEnable(false);
				listView.hideLoadMore();
				showToast("已经没数据了");
			}
			break;
		// Appends a further page. Each song is tagged with the play source and page before it
		// joins songs, and songs is created here if no first page arrived.
		case 131074:

			ArrayList<Song> pageList = (ArrayList<Song>) msg.obj;
			for (Song song2 : pageList) {
				song2.setPlaySource(getPlaySource());
				song2.setPlayPage(getPlayPage());
			}

			if (songs != null) {
				songs.addAll(pageList);
			} else {
				songs = new ArrayList<>();
				songs.addAll(pageList);
			}
			adapter.setSongs(songs);
			listView.stopLoadMore();
			listView.setPullRefreshEnable(true);

			// A short page means the end has been reached. For example, 13 songs against a
			// pageSize of 20 turns load-more off.
			if (pageList.size() < pageSize) {
				listView.setPullLoadEnable(false);
				listView.hideLoadMore();
			}
			break;
		// No network. The flipper shows panel 2 only when there is nothing to show; otherwise a
		// toast appears.
		case 196611:
			listView.getXListViewFooter().setState(0);
			listView.stopRefreshScroll();
			listView.stopLoadMore();

			if (songs == null || songs.size() == 0) {
				stateFlipper.setVisibility(View.VISIBLE);
				stateFlipper.setDisplayedChild(2);
			} else {
				KGLog.d("info", "曲库提示了网络错误");
				showToast(getString(R.string.other_net_err));
			}
			break;
		// AppException from a request. The flipper shows panel 0 under the same empty-list rule.
		case 196610:
			listView.getXListViewFooter().setState(0);
			listView.stopRefreshScroll();
			listView.stopLoadMore();

			if (songs == null || songs.size() == 0) {
				stateFlipper.setVisibility(View.VISIBLE);
				stateFlipper.setDisplayedChild(0);
			} else {
				KGLog.d("info", "曲库提示了网络错误");
				showToast(getString(R.string.other_net_err));
			}
			break;
		case 131073:
			// A first page replaces songs outright, so a pull-to-refresh drops every page loaded
			// before it.
			songs = (ArrayList<Song>) msg.obj;
			if (songs != null ) {
				if(!songs.isEmpty()){
					for (Song song2 : songs) {
						song2.setPlaySource(getPlaySource());
						song2.setPlayPage(getPlayPage());
					}
				}
			}
			adapter.setSongs(songs);
			KGLog.d("info", "加载完毕");
			listView.stopRefreshScroll();
			listView.getXListViewFooter().setState(0);
			listView.setPullRefreshEnable(true);
			listView.showLoadMore();
			listView.setPullLoadEnable(true);

			// The same end-of-data check as for later pages. A first page of fewer than 20 songs
			// hides load-more straight away.
			if (songs.size() < pageSize) {
				listView.setPullLoadEnable(false);
				listView.hideLoadMore();
			}

			break;
		// A status of -2 marks the song hidden, and the click handler then refuses to play it.
		// Status 0 is what "make public" sets.
		case 131075:
		{
			Song song2=(Song) msg.obj;
			song2.setStatus(-2);
			updateSongStatus(song2);
			adapter.notifyDataSetChanged();
			
			ToolUtils.showToast(mActivity, "歌曲隐藏成功");
		}
			break;
		case 131076:
		{
			Song song2=(Song) msg.obj;
			song2.setStatus(0);
			updateSongStatus(song2);
			adapter.notifyDataSetChanged();
			ToolUtils.showToast(mActivity, "歌曲公开成功");
		}
			break;
		// Deleted songs leave the adapter's list only; removeSong works through the adapter, not
		// through songs directly.
		case 131077:
		{
			Song s=(Song) msg.obj;
			removeSong(s);
			adapter.notifyDataSetChanged();
			ToolUtils.showToast(mActivity, "歌曲删除成功");
		}
			break;
		// The failure toast prefers the server's message text and falls back to a fixed default
		// when there is none.
		case 131078:
			if(msg.obj!=null&&msg.obj instanceof String){
				ToolUtils.showToast(mActivity, (String)msg.obj);
			}else {
				ToolUtils.showToast(mActivity, "歌曲隐藏失败");
			}
			break;
		case 131079:
			if(msg.obj!=null&&msg.obj instanceof String){
				ToolUtils.showToast(mActivity, (String)msg.obj);
			}else {
				ToolUtils.showToast(mActivity, "歌曲公开失败");
			}
			break;
		case 131080:
			if(msg.obj!=null&&msg.obj instanceof String){
				ToolUtils.showToast(mActivity, (String)msg.obj);
			}else {
				ToolUtils.showToast(mActivity, "歌曲删除失败");
			}
			break;
		default:
			break;
		}
	}

	
	private void removeSong(Song song) {
		adapter.removeSong(song);
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Copies the new status onto every entry in songs with the same id, so the list the adapter
	 * shows reflects it.
	 */
	private void updateSongStatus(Song song) {
		int size = songs.size();
		for (int i = 0; i < size; i++) {
			Song s = songs.get(i);
			if(song.getId()== s.getId()){
				s.setStatus(song.getStatus());
			}
		}
	}

	/**
	 * Pull-to-refresh reloads from page 1 through code 65537; the first-page handler then resets
	 * pageNo.
	 */
	@Override
	public void onRefresh() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			KGLog.d("info", "下拉刷新");
			mBackgroundHandler.sendEmptyMessage(65537);
		} else {
			mUiHandler.sendEmptyMessage(196611);
		}

	}

	/**
	 * Called when the header is ready to release; it updates the "last updated" text with the time
	 * since lastUpdateTime.
	 */
	@Override
	public void onRefreshReady() {
		lastUpdateTime = getLastUpdateTime();
		listView.setRefreshTime(String.format(
				getString(R.string.xlistview_header_last_time),
				DateUtil.twoDateDistance(getActivity(), lastUpdateTime,
						new Date())));
	}

	@Override
	public void onCallBack(Song song, int actionId) {
	}

	/**
	 * Load-more requests page pageNo through code 65538, or shows the no-network state when
	 * offline.
	 */
	@Override
	public void onLoadMore() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			mBackgroundHandler.sendEmptyMessage(65538);
		} else {
			mUiHandler.sendEmptyMessage(196611);
		}
	}
	
	/**
	 * Goes through sendEmptyUiMessage rather than mUiHandler directly, after clearing any queued
	 * 263 so only one refresh is pending.
	 */
	public void refreshSongs() {
		if (adapter != null) {
			mUiHandler.removeMessages(263);
			sendEmptyUiMessage(263);
		}
	}

	/**
	 * When playback is ready the list is asked to refresh its current song, through the same
	 * single queued 263 message.
	 */
	@Override
	public void onPlaybackPrepared() {
		super.onPlaybackPrepared();
		mUiHandler.removeMessages(263);
		mUiHandler.sendEmptyMessage(263);
	}





	@Override
	public void onDetach() {
		super.onDetach();
		// stateFlipper is null if the view was never created, so it is checked before
		// stopFlipping.
		if (stateFlipper != null){
			stateFlipper.stopFlipping();
		}
	}

}
