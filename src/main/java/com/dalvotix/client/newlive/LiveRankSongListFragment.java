/*
 * Shows one live-ranking song list whose ranking type and mode come from the fragment arguments.
 * It never fetches data itself: `requestData` is empty and loading on start is off. Refresh and
 * retry instead post a `NotifyRankEntity` on EventBus, and results come back through
 * `onLogicCallback`. If that callback arrives before the list view exists, it only replaces
 * `dataList`; otherwise it goes to the base list handling. Keyword filtering is passed through to
 * the adapter.
 */
package com.dalvotix.client.newlive;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.newlive.adapter.LiveRankSongAdapter;
import com.dalvotix.client.newlive.entity.NotifyRankEntity;
import com.dalvotix.client.newlive.presenter.LiveRankPresenter;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class LiveRankSongListFragment extends TDataListFragment {
	/**
	 * Passed to the presenter as its tag.
	 */
	private String TAG = LiveRankSongListFragment.class.getSimpleName();

	private int rankingType;
	private int rankMode;

    /**
     * The two keys written here must match the ones `handleArguments` reads back.
     */
    public static LiveRankSongListFragment newInstance(int rankingType,int rankMode){
        LiveRankSongListFragment fragment = new LiveRankSongListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("action_ranking",rankingType);
        bundle.putInt("action_rank",rankMode);
        fragment.setArguments(bundle);
        return fragment;
    }

	protected ListLogic createListPresenter() {
		return createSongPresenter();
	}

	/**
	 * Both `createListPresenter` and `createPresenter` route here, so each of those calls builds a
	 * new presenter.
	 */
	protected LiveRankPresenter createSongPresenter() {
		return new LiveRankPresenter(TAG, this);
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		return createSongAdapter();
	}

	protected LiveRankSongAdapter createSongAdapter() {
		// Takes `rankingType` and `rankMode` as they stand when called; before `handleArguments`
		// has run they are still 0.
		return new LiveRankSongAdapter(getActivity(), dataList, rankingType, rankMode);
	}



	@Override
	protected int getLayoutId() {
		return R.layout.fragment_live_ranking_list;
	}

	/**
	 * Left empty, so the load-more and refresh paths that call it start no request here; data only
	 * arrives through `onLogicCallback`.
	 */
	@Override
	protected void requestData(){
	}

	@Override
	protected void handleArguments(Bundle bundle) {
		super.handleArguments(bundle);
		// `getInt` yields 0 when the key is absent, for example if the fragment was built without
		// `newInstance`.
		this.rankingType = bundle.getInt("action_ranking");
		this.rankMode = bundle.getInt("action_rank");
	}

	@Override
	protected void onPostCreateHook() {
		super.onPostCreateHook();
		// Because `shouldLoadOnStart` is false, this loading state stays until a callback or a
		// retry changes it.
		showLoading();

	}

	@Override
	public void onLogicCallback(LogicResult message, int action) {
		// Data can arrive before the views exist; the list contents are then swapped wholesale and
		// nothing is redrawn.
		if (recyclerLayout == null) {
			//列表控件还未创建时只更新数据
			if (dataList != null) {
				ArrayList returnObject = (ArrayList) message.getReturnObject();
				dataList.clear();
				dataList.addAll(returnObject);
			}
		} else {
			// Action 32500 resets `pageNo` to 0 before the base class handles the result.
			if (action == 32500) {
				pageNo = 0;
			}
			super.onLogicCallback(message, action);
		}
	}

	protected boolean shouldLoadOnStart() {
		return false;
	}

	public void filterByKeyword(String keyword) {
		// Filtering does nothing until the adapter has been created.
		if (null != adapter){
			((LiveRankSongAdapter)adapter).filterByKeyword(keyword);
		}
	}

	@Override
	protected void initAdapter() {
		super.initAdapter();
		recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
			@Override
			public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing myRecyclerView, com.linfaxin.recyclerview.headfoot.LoadMoreView loadMoreView) {
				// Offline with an empty list shows the full error page; offline with items keeps
				// the list, shows a toast and marks the footer `LOAD_FAIL`.
				if (!ToolUtils.checkNetwork(getActivity())) {
					if (dataList.size() == 0) {
						showNetError();
					} else {
						showToastRes(R.string.err_no_net);
						recyclerLayout.getLoadMoreView().setState(com.linfaxin.recyclerview.headfoot.LoadMoreView.a_2.LOAD_FAIL);
					}
				} else {
					requestData();
				}
				}

			@Override
			public void onRefresh(PullRefreshLoadRecyclerViewFor5sing myRecyclerView, com.linfaxin.recyclerview.headfoot.RefreshView refreshView) {
				// The page is reset before the network check, so it is 0 even when the refresh
				// fails.
				pageNo = 0;
				if (!ToolUtils.checkNetwork(getActivity())) {
					showNetError();
				} else {
					EventBus.getDefault().post(new NotifyRankEntity(rankingType , 1));
					requestData();
				}
				}

		});

	    // Each retry view disables itself before asking subscribers to reload, so repeated taps
	    // can't post duplicate events; nothing here enables it again.
	    netErrorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ToolUtils.checkNetwork(getActivity())) {
					ToastUtils.getKGToast(getActivity(), getActivity().getString(R.string.err_no_net), 1500).show();
				} else {
					netErrorLayout.setEnabled(false);
					showLoading();
					EventBus.getDefault().post(new NotifyRankEntity(rankingType , 1));

				}
			}
		});
		noDataText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ToolUtils.checkNetwork(getActivity())) {
					ToastUtils.getKGToast(getActivity(), getActivity().getString(R.string.err_no_net), 1500).show();
				} else {

					showLoading();
					noDataText.setEnabled(false);
					EventBus.getDefault().post(new NotifyRankEntity(rankingType , 1));

				}
			}
		});

		noWifiLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ToolUtils.checkNetwork(getActivity())) {
					ToastUtils.getKGToast(getActivity(), getActivity().getString(R.string.err_no_net), 1500).show();
				} else {
					noWifiLayout.setEnabled(false);
					showLoading();
					EventBus.getDefault().post(new NotifyRankEntity(rankingType , 1));
				}
			}
		});
	}

	@Override
	protected ListLogic createPresenter() {
		return createSongPresenter();
	}

	/**
	 * With load-more off, the `onLoadMore` path above is expected to stay idle.
	 */
	protected boolean isLoadMoreEnabled() {
		return false;
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(getActivity());
	}



	@Override
	protected boolean shouldRegisterPlayer() {
		return false;
	}
}
