/*
 * Shows a ranking of barrage rows for the room passed in the activity intent under the "room"
 * extra. Loading runs on the background handler. GET_RANKLIST fetches and parses the list, then
 * posts SET_ADAPTER_DATA, MSG_BARRAGES_EMPTY or MSG_CONNECTION_FAIL to the UI handler, which fills
 * the list or switches the error flipper. The data list is created once and shared with
 * DankuRankAdapter, so every update mutates it in place and then notifies the adapter. PlayerSlot
 * events add or bump a single row locally, and RankEvent events trigger a full reload.
 */
package com.dalvotix.client.live;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.live.base.SingBaseWorkerTabFragment;
import com.dalvotix.client.live.model.LiveRoom;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.model2.PlayerSlot;
import com.dalvotix.client.live.rank.RankEvent;
import com.dalvotix.client.live.rank.DankuRankHelper;
import com.dalvotix.client.live.rank.RoomStateHolder;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class DankuRankListFragment extends SingBaseWorkerTabFragment implements XListView.IXListViewListener {
    private DankuRankAdapter adapter;
    private Activity act;
    /**
     * Read by the adapter through the same reference. Reassigning it would detach the adapter, so
     * contents are replaced with clear and addAll.
     */
    private List<LiveRoom> data;
    private XXListView listView;
    private boolean userVisible;
    private LinearLayout noDataLayout,netErrorLayout;
    private RelativeLayout noWifiLayout;
    private TextView emptyText;
    private ViewFlipper errorFlipper;
    private ViewFlipper dataErrorFlipper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        act = getActivity();
    	View view = inflater.inflate(R.layout.fragment_damuku_list, null);
    	initViews(view);
    	return view;
    }
    
    private void initViews(View view){
        dataErrorFlipper = (ViewFlipper) view.findViewById(R.id.data_error);
        dataErrorFlipper.setVisibility(View.GONE);
        emptyText = (TextView) view.findViewById(R.id.tv_data_is_zero);
    	listView = (XXListView) view.findViewById(R.id.xxListView);

		data = new ArrayList<LiveRoom>();
		// The adapter posts its tap messages to mUiHandler, where they arrive as UPDATE_ITEM.
		adapter = new DankuRankAdapter(act, data, mUiHandler);
        // Same view id as dataErrorFlipper, so both fields drive one ViewFlipper. The error cases,
        // hideErrorView and showEmptyMessage all switch the same children.
        errorFlipper = (ViewFlipper) view.findViewById(R.id.data_error);
        initClickListeners(view);
        // Runs last because it binds the adapter and the flippers created above, then calls
        // manualLoadMore on the list.
        initListView();
    }

    
    @Override
    public void onResume() {
    	super.onResume();
    	KGLog.d("","DankuRankListFragment onresume");
    }
    

    private void initClickListeners(View view) {
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data);
        noDataLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All three error pages retry the same way. With a network, they hide the error
                // page, re-enable footer loading and trigger it manually; without one, only a
                // toast is shown.
                if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                    dataErrorFlipper.setVisibility(View.GONE);
                    listView.setPullLoadEnable(true);
                    listView.showLoadMore();
                    listView.manualLoadMore();
                } else {
                	ToolUtils.showToast(getActivity(), getResources().getString(R.string.http_net_unavailable));
                }
            }
        });

        netErrorLayout = (LinearLayout) view.findViewById(R.id.net_error);
        netErrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                    dataErrorFlipper.setVisibility(View.GONE);
                    listView.setPullLoadEnable(true);
                    listView.showLoadMore();
                    listView.manualLoadMore();
                } else {
                	ToolUtils.showToast(getActivity(), getResources().getString(R.string.http_net_unavailable));
                }
            }
        });

        noWifiLayout = (RelativeLayout) view.findViewById(R.id.no_wifi);
        noWifiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                    dataErrorFlipper.setVisibility(View.GONE);
                    listView.setPullLoadEnable(true);
                    listView.showLoadMore();
                    listView.manualLoadMore();
                } else {
                	ToolUtils.showToast(getActivity(), getResources().getString(R.string.http_net_unavailable));
                }
            }
        });
    }

    private void initListView(){
    	LiveRoomInfo room = (LiveRoomInfo) act.getIntent().getExtras().getSerializable("room");
        errorFlipper.setVisibility(View.GONE);

        listView.setXListViewListener(this);

        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setFooterEmpty(false);
        listView.setFooterAutoLoad(true);
        listView.setPullRefreshEnable(false);

        listView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
        listView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
        listView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));

        listView.manualLoadMore();
    }

    /**
     * Codes 0x1xxxx go to the background handler, 0x2xxxx carry data to the UI handler and 0x3xxxx
     * report failures to it.
     */
    private static final int GET_RANKLIST = 0x10001;
    private static final int SEND_FLOWER = 0x10003;
    private static final int SET_ADAPTER_DATA = 0x20001;
    /**
     * Must equal the literal 0x20003 that DankuRankAdapter posts on a tap.
     */
    private static final int UPDATE_ITEM = 0x20003;
    private static final int SEND_FLOWER_SUCCESS = 0x20004;
    private static final int MSG_NET_ERROR = 0x30001;
    private static final int MSG_HTTP_STATE_ERROR = 0x30002;
    private static final int MSG_CONNECTION_FAIL = 0x30003;
    private static final int MSG_BARRAGES_EMPTY = 0x30005;
    
	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case GET_RANKLIST:
			try {
                // Read again on the worker thread. Without a room, this case returns without
                // posting anything to the UI handler.
                LiveRoomInfo room = (LiveRoomInfo) getActivity().getIntent().getExtras().getSerializable("room");
                if (room == null)
                    return;
	            ArrayList<LiveRoom> result = null;
	            // The network fetch and parsing stay off the UI thread; only the result list
	            // crosses over, as the message object.
	            String barrageList = LiveApi.getInstance().fetchBarrages(room.getRoomId());
	            result = DankuRankParser.parseRankList(barrageList);
	            if (result != null){
	            	// An empty result is reported as MSG_BARRAGES_EMPTY, which does not clear
	            	// data, so rows already shown stay.
	            	if(result.size() > 0){
	            		Message message = mUiHandler.obtainMessage();
	                    message.what = SET_ADAPTER_DATA;
	                    message.obj = result;
	                    mUiHandler.sendMessage(message);
	            	}else{
	            		mUiHandler.sendEmptyMessage(MSG_BARRAGES_EMPTY);
	            	}
	            }
            } catch (JSONException e) {
                // Both parse and request failures map to MSG_CONNECTION_FAIL, which shows error
                // page 1 only when no rows are loaded.
                e.printStackTrace();
                mUiHandler.sendEmptyMessage(MSG_CONNECTION_FAIL);
            } catch (TaggedException e) {
                e.printStackTrace();
                mUiHandler.sendEmptyMessage(MSG_CONNECTION_FAIL);
            }
			break;
		case SEND_FLOWER:
			mUiHandler.obtainMessage();
			LiveRoom roo = (LiveRoom) msg.obj;
			String content = DankuRankHelper.buildHitsJson(roo.getTitle(), roo.getUrl());
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		
		switch (msg.what) {
		// Replaces every row with the fetched list, then closes the footer and disables pull
		// loading, since one fetch returns the whole ranking with no page parameter.
		case SET_ADAPTER_DATA:
            if (data != null){
                if (data == null)
                    data = new ArrayList<LiveRoom>();
                ArrayList<LiveRoom> newData = (ArrayList<LiveRoom>) msg.obj;
                data.clear();
                data.addAll(newData);
                adapter.notifyDataSetChanged();
            }
			listView.stopRefreshScroll();
			listView.stopLoadMore();
            listView.getXListViewFooter().setState(0);
            listView.setPullLoadEnable(false);
            listView.hideLoadMore();
            listView.stopRefresh();
            dataErrorFlipper.setVisibility(View.GONE);
			break;

		case SEND_FLOWER_SUCCESS:
            String errMsg = (String) msg.obj;
            if(errMsg != null && !"".equals(errMsg)) {
            	ToolUtils.showToast(getActivity(), errMsg);
            }else{
            	ToolUtils.showToast(getActivity(), "");
            }
            adapter.notifyDataSetChanged();
			break;
		case UPDATE_ITEM:
			LiveRoom t = (LiveRoom) msg.obj;
			adapter.updateMessage(t);
			break;

		case MSG_NET_ERROR:
            listView.stopRefreshScroll();
            listView.stopLoadMore();
            // Error pages appear only when nothing is loaded: child 0 for MSG_NET_ERROR, 1 for
            // MSG_CONNECTION_FAIL and 2 for MSG_HTTP_STATE_ERROR. With rows on screen, a toast is
            // shown and the rows are kept.
            if (data == null || data.size() == 0) {
                dataErrorFlipper.setVisibility(View.VISIBLE);
                dataErrorFlipper.setDisplayedChild(0);
            }else{
          	    showToast(getString(R.string.other_net_err));
            }
            break;
        case MSG_CONNECTION_FAIL:
            listView.stopRefreshScroll();
            listView.stopLoadMore();
            if (data == null || data.size() == 0) {
                dataErrorFlipper.setVisibility(View.VISIBLE);
                dataErrorFlipper.setDisplayedChild(1);
            }else{
            	showToast(getString(R.string.server_err));
            }
            break;
        case MSG_HTTP_STATE_ERROR:
            listView.stopRefreshScroll();
            listView.stopLoadMore();
            if (data == null || data.size() == 0) {
                dataErrorFlipper.setVisibility(View.VISIBLE);
                dataErrorFlipper.setDisplayedChild(2);
            }else{
            	showToast(getString(R.string.http_net_unavailable));
            }
            break;
		case MSG_BARRAGES_EMPTY:
            listView.setPullLoadEnable(false);
            // The prompt to tap barrages appears only when a room is open and its status is 1. A
            // closed room or any other status gets the not-started message.
            if (!RoomStateHolder.isRoomClosed()) {
                if(RoomStateHolder.getCurrentRoom().status==1) {
                    showEmptyMessage("戳戳戳，点击弹幕就能让喜欢的弹幕上榜哦~");
                }
                else{
                    showEmptyMessage("还没开始呢，别着急~~");
          	    }
            }else{
            	showEmptyMessage("还没开始呢，别着急~~");
            }
			break;
		}
	}
    
    /**
     * 下拉刷新
     */
	@Override
	public void onRefresh() {
        // act is set in onCreateView, so a refresh before the view exists does nothing.
        if (act==null) return;
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            KGLog.d("info","");
			mBackgroundHandler.sendEmptyMessage(GET_RANKLIST);
		} else {
			// Without a network no fetch is queued; the UI handler shows error page 2 or a toast.
			mUiHandler.sendEmptyMessage(MSG_HTTP_STATE_ERROR);
		}
		
	}
	
	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
        // Each load refetches the whole ranking; there is no paging offset.
        KGLog.d("DankuRankListFragment","onloadmore");
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			mBackgroundHandler.sendEmptyMessage(GET_RANKLIST);
		} else {
			mUiHandler.sendEmptyMessage(MSG_HTTP_STATE_ERROR);
		}
	}
	private void hideErrorView(){
		errorFlipper.setVisibility(View.GONE);
	}
    /**
     * Uses child 3 of the shared flipper. setTextSize with a plain float is in scaled pixels, so
     * the text is 14sp.
     */
    public void showEmptyMessage(String msg){
      		 errorFlipper.setVisibility(View.VISIBLE);
           errorFlipper.setDisplayedChild(3);
           TextView textView = (TextView) errorFlipper.findViewById(R.id.tv_data_is_zero);
           textView.setTextSize(14);
           textView.setText(msg);
    }

    @Override
    public void onRefreshReady() {
    }

    public void onEvent(PlayerSlot playerSlot) {

        // Only slot index 1 with a target row is handled; other slots are ignored.
        if (playerSlot != null&&playerSlot.index==1&&playerSlot.target!=null) {
            final LiveRoom r=playerSlot.target;
            String content = DankuRankHelper.buildHitsJson(r.getTitle(), r.getUrl());
            if(!RoomStateHolder.isRoomClosed()) {
                DankuRankHelper.buildRoomHitsJson(String.valueOf(RoomStateHolder.getCurrentRoom().getRoomId()), String.valueOf(r.getTitle()), "");
            }
            // The hits record for the row is stored through UserApi before the row is added or
            // counted locally.
            UserApi.setDankuViewHitsCount(content);
            if(content != null)
            	KGLog.d("",content.toString());
            addRoom(r);

        }
    }
    public void onEvent(RankEvent event){
        // Type 1 requests a full reload through the same dispatch as onLoadMore.
        if(event!=null&&event.type==1){
            if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                mBackgroundHandler.sendEmptyMessage(GET_RANKLIST);
            } else {
                mUiHandler.sendEmptyMessage(MSG_HTTP_STATE_ERROR);
            }
        }
    }
    /**
     * Matches rows on title and url, as the adapter does. A match goes through
     * adapter.updateMessage, which adds one to that row's count and sorts by ByTimeComparatorB;
     * otherwise the row is appended. The list is then sorted by the reverse of ByTimeComparatorA,
     * and at most one row is dropped from the end, for example 21 rows become 20.
     */
    private void addRoom(LiveRoom room){
        int size=data.size();
        if(size>0) {
            boolean isHas=false;
            for (int i = 0; i < size; i++) {
                LiveRoom td = data.get(i);
                // A row is skipped when its title is null or differs, or when its url differs. A
                // title match requires a non-null url on the existing row.
                if((td.getTitle()==null||!td.getTitle().equals(room.getTitle()))||!td.getUrl().equals(room.getUrl())) {
                    continue;
                }
                {
                    adapter.updateMessage(room);
                    isHas=true;
                    continue;
                }
            }
            if(!isHas){
                data.add(room);
            }
        }else{
            data.add(room);
            // The first row hides the empty message shown for MSG_BARRAGES_EMPTY.
            hideErrorView();
        }
        LiveRoom.ByTimeComparatorA ord = new LiveRoom.ByTimeComparatorA();
        Collections.sort(data, Collections.reverseOrder(ord));
        if(data.size()>20){
           data.remove(data.size()-1);
        }
        adapter.notifyDataSetChanged();
    }
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.userVisible = isVisibleToUser;
	}

}
