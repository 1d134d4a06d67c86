/*
 * Shows a live room's audience in a pull-to-refresh list, fetching it on a worker handler and
 * reporting the outcome to the UI handler as integer message codes. Pull-to-refresh, load-more and
 * RoomEvent notifications send code 65537 to the worker, and the error-panel taps and RoomEvent
 * restart the list's refresh. The worker reads the room from the hosting activity's intent, calls
 * the live API and parses the reply into the shared result field. The UI handler then either
 * replaces the contents of the adapter's list with the parsed users or, when nothing has been
 * loaded yet, shows the error flipper with a child chosen by the error kind.
 */
package com.dalvotix.client.live;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.playstate.PlayStateManager;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.listener.PullScrollListener;
import com.dalvotix.client.live.base.SingBaseWorkerTabFragment;
import com.dalvotix.client.live.event.RoomEvent;
import com.dalvotix.client.live.model.AudienceListResult;
import com.dalvotix.client.live.entity.AudienceInfo;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.session.LiveSession;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AudienceListFragment extends SingBaseWorkerTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PlayStateManager.PlayStateListener, PullScrollListener{
	
	private XXListView listView;
	/**
	 * Backing list handed to the adapter; success clears and refills this same instance, so the
	 * adapter sees new rows after notifyDataSetChanged.
	 */
	private List<AudienceInfo> audiences;
	/**
	 * Created once on the worker thread and passed to the parser on every fetch; the parser's
	 * return value replaces it.
	 */
	private AudienceListResult result;
	private AudienceAdapter adapter;
	private ViewFlipper errorFlipper;
	/**
	 * Both flippers are looked up from the same data_error id in initViews, so they refer to one
	 * view.
	 */
	private ViewFlipper dataErrorFlipper;
	
	private LinearLayout noDataLayout;
	private LinearLayout netErrorLayout;
	private RelativeLayout noWifiLayout;
	
	/**
	 * Captured in onCreateView; onRefresh queues no fetch while it is null.
	 */
	private Activity activity;
	
	/**
	 * Needs the adapter and both flippers, so initViews calls it last; it ends by starting the
	 * first refresh.
	 */
	private void setupListView(){
		
		dataErrorFlipper.setVisibility(View.GONE);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setFooterEmpty(false);
		listView.setFooterAutoLoad(true);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		
		listView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
		listView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
		listView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));
		
		listView.startRefresh();
	}
		
	private void initViews(View view){
		
		errorFlipper = (ViewFlipper)view.findViewById(R.id.data_error);
		
		errorFlipper.setVisibility(View.GONE);
		
		listView = (XXListView)view.findViewById(R.id.xxListView);
		audiences = new ArrayList<AudienceInfo>();
		// The adapter keeps this list instance, which handleUiMessage later refills in place.
		adapter = new AudienceAdapter(activity,audiences);
		
		dataErrorFlipper = (ViewFlipper)view.findViewById(R.id.data_error);
		
		initErrorViews(view);
		setupListView();
		
	}
	
	/**
	 * All three panels retry the same way: with a network they hide the error flipper, turn
	 * load-more back on and restart the refresh; without one they only toast.
	 */
	private void initErrorViews(View view){
		
		noDataLayout = (LinearLayout)view.findViewById(R.id.no_data);
		
		noDataLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(NetWorkUtil.isNetworkAvailable(getActivity())){
					errorFlipper.setVisibility(View.GONE);
					// Success turns pull-load off, so a retry has to enable it again.
					listView.setPullLoadEnable(true);
					listView.startRefresh();
				}else{
					ToolUtils.showToast(getActivity(), getResources().getString(R.string.http_net_unavailable));
				}
			}
		});
		
		netErrorLayout = (LinearLayout)view.findViewById(R.id.net_error);
		
		netErrorLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(NetWorkUtil.isNetworkAvailable(getActivity())){
					errorFlipper.setVisibility(View.GONE);
					listView.setPullLoadEnable(true);
					listView.startRefresh();
				}else{
					ToolUtils.showToast(getActivity(), getResources().getString(R.string.http_net_unavailable));
				}
			}
		});
		
		noWifiLayout = (RelativeLayout)view.findViewById(R.id.no_wifi);
		
		noWifiLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(NetWorkUtil.isNetworkAvailable(getActivity())){
					errorFlipper.setVisibility(View.GONE);
					listView.setPullLoadEnable(true);
					listView.startRefresh();
				}else{
					ToolUtils.showToast(getActivity(), getResources().getString(R.string.http_net_unavailable));
				}
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Stores the flag in the inherited userVisibleHint field and does not call the superclass
		// method.
		userVisibleHint = isVisibleToUser;
	}	

	@Override
	public void onRefresh() {
		if (activity != null) {
			if (NetWorkUtil.isNetworkAvailable(getActivity())) {
				Logger.info("info", "下拉刷新");
				// Code 65537 is the background case that fetches the audience list.
				workerHandler.sendEmptyMessage(65537);
			} else {
				// The no-network code stops both indicators and, when the list is empty, shows
				// flipper child 2.
				uiHandler.sendEmptyMessage(196610);
			}
		}
	}
	
	@Override
	public void onLoadMore() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			// Load-more refetches the whole list rather than a next page; success replaces the
			// rows.
			workerHandler.sendEmptyMessage(65537);
		} else {
			uiHandler.sendEmptyMessage(196610);
		}
	}
	
	@Override
	public void onScroll(int top, int offset) {
		// Moves the flipper opposite to the pull offset, e.g. an offset of 40 scrolls it to y =
		// -40, so the panel follows the pulled header.
		dataErrorFlipper.scrollTo(0, -offset);
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Every error code stops both indicators; the error panel appears only when no rows exist,
		// otherwise rows stay and the error is toasted or logged.
		switch (msg.what) {
		
		// 加载失败
		case 196609:
			
			listView.stopRefresh();
			listView.stopLoadMore();
			if(audiences == null || audiences.size() == 0){
				errorFlipper.setVisibility(View.VISIBLE);
				// Child 0 is shown for a load failure, child 1 for a server error and child 2 for
				// no network.
				errorFlipper.setDisplayedChild(0);
			}else{
				showToast(getString(R.string.other_net_err));
			}
			break;
		// 无网络
		case 196610:
			
			listView.stopRefresh();
			listView.stopLoadMore();
			if(audiences == null || audiences.size() == 0){
				errorFlipper.setVisibility(View.VISIBLE);
				errorFlipper.setDisplayedChild(2);
			}else{
				Logger.info(AudienceListFragment.class.getName(), AudienceListFragment.class.getName() + getString(R.string.http_net_unavailable));
			}
			break;
		// 服务器错误
		case 196611:
			
			listView.stopRefresh();
			listView.stopLoadMore();
			if(audiences == null || audiences.size() == 0){
				errorFlipper.setVisibility(View.VISIBLE);
				errorFlipper.setDisplayedChild(1);
			}else{
				Logger.info(AudienceListFragment.class.getName(), AudienceListFragment.class.getName()  + getString(R.string.server_err));
			}
			break;
		// 无数据
		case 196613:
			listView.setPullLoadEnable(false);
			ToolUtils.showToast(getActivity(), "无数据了");
			break;
		// 加载成功
		case 131073:
			// Reads the result field rather than msg.obj; the worker sends that same object.
			if(result != null && result.users != null && audiences != null){
				if(audiences == null){
					audiences = new ArrayList<AudienceInfo>();
				}
				audiences.clear();
				audiences.addAll(result.getUsers());
				adapter.notifyDataSetChanged();
			}
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.getXListViewFooter().setState(0);
			// After a success load-more stays off, so another load comes from pull-to-refresh or a
			// retry tap, which re-enable it.
			listView.setPullLoadEnable(false);
			listView.hideLoadMore();
			
			errorFlipper.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}
	
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if(LiveSession.isLiving() || !visible){
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug("life", "AudienceListFragment:" + "onCreateView");
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_audience_list, null);		
		initViews(view);
		
		return view;
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		// 获取观众列表
		case 65537:
				
			try {
				// The room comes from the "room" serializable extra of the activity's intent; when
				// it is null no UI message is sent.
				LiveRoomInfo room = (LiveRoomInfo)getActivity().getIntent().getExtras().getSerializable("room");
				if(room != null){
					if(result == null)result = new AudienceListResult();
					String data = LiveApi.getInstance().getAudienceList(room.getRoomId(),room.getUserId());
					
					Logger.info("devlog", "audience list: " + data);
					// The existing result is passed in and the parser's return value replaces the
					// field.
					result = MessageParser.parseAudienceList(data, result);
					Message msg1 = uiHandler.obtainMessage();
					msg1.what = 131073;
					msg1.obj = result;
					uiHandler.sendMessage(msg1);
				}
				
			} catch (ServerException e) {
				e.printStackTrace();
				// Server and JSON failures both map to the server-error code, which shows flipper
				// child 1 when the list is empty.
				uiHandler.sendEmptyMessage(196611);
			} catch (JSONException e) {
				e.printStackTrace();
				uiHandler.sendEmptyMessage(196611);
			}
			break;
		default:
			break;
		}
		
	}
	

	@Override
	public void onPullStart() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	}
	/**
	 * 收到房间通知 刷新数据
	 * @param event
	 */
	public void onEventMainThread(RoomEvent event){
		// With the error panel up, an event restarts the list's refresh as a retry tap would;
		// otherwise it queues the fetch directly, without the pull animation.
		if(event != null){
			if(NetWorkUtil.isNetworkAvailable(getActivity())){
				if(errorFlipper.getVisibility() == View.VISIBLE){
					errorFlipper.setVisibility(View.GONE);
					listView.setPullLoadEnable(true);
					listView.startRefresh();
				}else{
					workerHandler.sendEmptyMessage(65537);	
				}
			}else{
				uiHandler.sendEmptyMessage(196610);
			}
		}
	}
	
}
