/*
 * Loads a fans ranking list under an award header and swaps in error panels when a load fails with
 * nothing shown. onLoadMore calls requestFansRank, which creates an AudienceFetcher bound to
 * uiHandler on first use, and results come back to handleUiMessage as message codes. A successful
 * result replaces audienceList, refreshes the adapter and turns load-more off. A failure shows a
 * ViewFlipper child only when the list is empty. onCreateView must call initListView before
 * setupNetErrorViews and setupListView, because both use listView and dataErrorFlipper; retry taps
 * and AudienceEvent restart loading, and onStop cancels the fetcher.
 */
package com.dalvotix.client.live.active;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.playstate.PlayStateManager;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.live.AudienceAdapter;
import com.dalvotix.client.live.helper.AudienceFetcher;
import com.dalvotix.client.live.entity.AudienceInfo;
import com.dalvotix.client.live.base.SingBaseWorkerTabFragment;
import com.dalvotix.client.live.event.AudienceEvent;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XXListView;
import com.zaltatro.framework.component.widget.XListViewListener;

import java.util.ArrayList;

public class ActiveFansRankListFragment extends SingBaseWorkerTabFragment
		implements PlayStateManager.PlayStateListener, XListViewListener {
	
	/**
	 * Starts empty and is the list handed to the adapter. handleUiMessage clears and refills it in
	 * place. Its size decides whether a failure shows an error panel or is only logged.
	 */
	private ArrayList<AudienceInfo> audienceList = new ArrayList<AudienceInfo>();

	private XXListView listView;
	
	private AudienceAdapter adapter;
	
	private TextView awardText;

	private ViewFlipper dataErrorFlipper;
	/** 刷新出现异常的布局 */
	private LinearLayout netErrorLayout;
	/** 刷新无数据 */
	private LinearLayout noDataLayout;
	/** 网络连接中断，请检测wifi或者网络配置 */
	private RelativeLayout noWifiLayout;
	/** 排行榜接口请求 */
	private AudienceFetcher fansRankRequest;
	/** 总view */
	private View view;

	/**
	 * Uses the activity's inflater with a null parent. awardText is bound here so that
	 * showAwardText can set it later.
	 */
	private View createAwardHeader() {
		View view=mActivity.getLayoutInflater().inflate(R.layout.head_active_award, null);
		awardText=(TextView) view.findViewById(R.id.tv_award);

		return view;
	}

	/**
	 * Pull-to-refresh is off, while load-more is on with auto-load. The method ends with
	 * startLoadMore, the same call the retry handlers use to begin a new load.
	 */
	private void setupListView() {
		listView.setXListViewListener(ActiveFansRankListFragment.this); // 添加监听
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setFooterEmpty(false); // 尾部空布局
		listView.setFooterAutoLoad(true);
		listView.setPullRefreshEnable(false);
		listView.getXListViewHeader().setHintNormal(
				getString(R.string.xlistview_header_hint_normal));
		listView.getXListViewHeader().setHintReady(
				getString(R.string.xlistview_header_hint_ready));
		listView.getXListViewHeader().setHintLoading(
				getString(R.string.xlistview_header_hint_loading));
		listView.startLoadMore();

	}


	/**
	 * The three error views share one handler body. With a network, each hides the flipper,
	 * re-enables load-more, resets the footer and starts loading. Without one, each only shows a
	 * toast.
	 */
	private void setupNetErrorViews(View view) {
		noDataLayout = (LinearLayout) view.findViewById(R.id.no_data);
		noDataLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetWorkUtil.isNetworkAvailable(getActivity())) {
					dataErrorFlipper.setVisibility(View.GONE);
					listView.setPullLoadEnable(true);
					listView.resetFooter();
					listView.startLoadMore();
				} else {
					ToolUtils
							.showToast(
									getActivity(),
									getResources()
											.getString(
													R.string.http_net_unavailable));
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
					listView.resetFooter();
					listView.startLoadMore();
				} else {
					ToolUtils
							.showToast(
									getActivity(),
									getResources()
											.getString(
													R.string.http_net_unavailable));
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
					listView.resetFooter();
					listView.startLoadMore();
				} else {
					ToolUtils
							.showToast(
									getActivity(),
									getResources()
											.getString(
													R.string.http_net_unavailable));
				}
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_audience_list, null);
		initListView(view);
		setupNetErrorViews(view);
		setupListView();
		return view;
	}

	/**
	 * The header is added before the adapter is set, which older ListView versions require. The
	 * flipper starts hidden, so no error panel shows before the first result.
	 */
	private void initListView(View view) {
		listView = (XXListView) view.findViewById(R.id.xxListView);
		adapter = new AudienceAdapter(mActivity);
		View headerView=createAwardHeader();
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		dataErrorFlipper = (ViewFlipper) view.findViewById(R.id.data_error);
		dataErrorFlipper.setVisibility(View.GONE);
	}

	/**
	 * 数据
	 * */
	private void requestFansRank() {
		// Created once and reused, so the cancel in onStop reaches the same fetcher that made the
		// requests.
		if (fansRankRequest == null) {
			fansRankRequest = new AudienceFetcher(mActivity, uiHandler);
		}
		if (NetWorkUtil.isNetworkAvailable(mActivity)) {
			fansRankRequest.requestData(mActivity);
		} else {
			ToolUtils.showToast(mActivity, "无网络连接");
		}
	}

	public void onFooterClick() {

	}

	@Override
	@SuppressWarnings("unchecked")
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case 196609:
			listView.stopRefresh();
			listView.stopLoadMore();
			// With rows already shown, a failure is only logged and the user keeps the old list.
			// With an empty list, the flipper becomes visible on child 0.
			if (audienceList != null && audienceList.size() != 0) {
				// 已有数据，仅记录网络异常
				Logger.debug(getClass().getName(),
						getString(R.string.other_net_err));

			} else {
				dataErrorFlipper.setVisibility(View.VISIBLE);
				dataErrorFlipper.setDisplayedChild(0);
			}
			break;
		// Refilling in place keeps the adapter's list reference the same. Load-more is then
		// disabled and the no-more footer shown, so a successful load ends paging until a retry
		// turns it back on.
		case 131073:
			// 数据加载完成
			if (audienceList == null) {
				audienceList = new ArrayList<AudienceInfo>();
			}
			ArrayList<AudienceInfo> tempList = (ArrayList<AudienceInfo>) msg.obj;
			audienceList.clear();
			audienceList.addAll(tempList);
			adapter.setData(audienceList);
			adapter.notifyDataSetChanged();
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.getXListViewFooter().setState(0);
			listView.setPullLoadEnable(false);
			listView.hideLoadMore();
			listView.showNoMoreFooter();
			dataErrorFlipper.setVisibility(View.GONE);
			break;

		// onLoadMore and onEventMainThread post this code when no network is available. An empty
		// list then shows flipper child 2.
		case 196610:
			listView.stopRefresh();
			listView.stopLoadMore();
			if (audienceList != null && audienceList.size() != 0) {
				// 已有数据，仅记录网络异常
				Logger.debug(getClass().getName(),
						getString(R.string.other_net_err));
			} else {
				dataErrorFlipper.setVisibility(View.VISIBLE);
				dataErrorFlipper.setDisplayedChild(2);
			}
			break;
		case 196611:
			listView.stopRefresh();
			listView.stopLoadMore();
			if (audienceList != null && audienceList.size() != 0) {
				// 已有数据，仅记录服务器错误
				Logger.debug(getClass().getName(), getString(R.string.server_err));
			} else {
				dataErrorFlipper.setVisibility(View.VISIBLE);
				dataErrorFlipper.setDisplayedChild(0);
			}
			break;
		// Stops loading and disables load-more without touching the flipper or the list contents.
		case 196612:
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
			ToolUtils.showToast(mActivity, "本场还未开始呢");
			break;
		default:
			break;
		}
	}
	/**
	 * Returns early when the fragment is not attached. awardText is bound in createAwardHeader
	 * during onCreateView.
	 */
	public void showAwardText(String award){
		if(!isAdded())
			return;
		awardText.setText(award);
	}
	@Override
	public void onStop() {
		super.onStop();
		if (fansRankRequest != null) {
			fansRankRequest.cancel();
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The network is checked here and again inside requestFansRank. When this check fails, the
		// weak-network code is posted instead of showing a toast.
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			requestFansRank();
		} else {
			uiHandler.sendEmptyMessage(196610);
		}
	}
	
	/**
	 * If an error panel is visible, the event restarts paging through startLoadMore. Otherwise it
	 * requests directly, and a successful result replaces the list.
	 */
	public void onEventMainThread(AudienceEvent event) {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			if (dataErrorFlipper.getVisibility()==View.VISIBLE) {
				dataErrorFlipper.setVisibility(View.GONE);
				listView.setPullLoadEnable(true);
				listView.startLoadMore();
			}else{
				requestFansRank();
			}
		} else {
			//提示弱网
			uiHandler.sendEmptyMessage(196610);
		}
	}
}
