/*
 * Shows one user's albums as a paged vertical list; the user id is taken from the "userId"
 * argument and passed to AlbumSaleListLoader on each page request. Pull-to-refresh, load-more and
 * the net-error, no-wifi and no-data views all check the network before requesting. Once the base
 * load has started, the CommonAlbumListAdapter is told to hide its arrow and its bought count.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.adapter.CommonAlbumListAdapter;
import com.dalvotix.client.myhome.loader.AlbumSaleListLoader;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

public class MyAlbumListFragment extends TDataListFragment {

    private String TAG = MyAlbumListFragment.class.getSimpleName();

    @Override
    protected ListLogic createPresenter() {
        return createLoader();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAlbumAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createLoader();
    }

    /**
     * Empty until handleArguments runs. It becomes null if the bundle has no "userId" entry, and
     * that value is sent as it is to loadPage.
     */
    String userId = "";

    /**
     * Needs a non-null bundle, since getString is called on it directly.
     */
    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        userId = bundle.getString("userId");
    }

    /**
     * Called by both createPresenter and createLogic, each time making a new loader tagged with
     * TAG.
     */
    protected AlbumSaleListLoader createLoader() {
        return new AlbumSaleListLoader(TAG, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * The page number comes from the rows already loaded: with pageSize 10 and loadedCount 25,
     * integer division gives 2, so page 3 is requested; a partial page rounds down.
     */
    @Override
    protected void requestData() {
        ((AlbumSaleListLoader) presenter).loadPage(userId, loadedCount / pageSize + 1);
    }

    @Override
    protected void loadData() {
        // The adapter flags are set after the base load and need createAdapter to have returned a
        // CommonAlbumListAdapter.
        super.loadData();
        ((CommonAlbumListAdapter) adapter).setShowArrow(false);
        ((CommonAlbumListAdapter) adapter).setShowBoughtCount(false);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing recyclerView, RefreshView view) {
                // Reset before the network check, so the next successful request starts at page 1
                // even after an offline refresh.
                loadedCount = 0;
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showNetError();
                    return;
                }
                requestData();
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing recyclerView, LoadMoreView view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    // An empty list gets the full-screen network error; a list with rows keeps
                    // them, shows a toast and marks the load-more footer as failed.
                    if (dataList.size() == 0) {
                        showNetError();
                    } else {
                        showToastRes(R.string.err_no_net);
                        recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                    }
                } else {
                    requestData();
                }
            }
        });
        netErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                } else {
                    // The view is disabled before showLoading so further taps on it are ignored;
                    // the no-wifi and no-data handlers below do the same.
                    netErrorText.setEnabled(false);
                    showLoading();
                }
            }
        });
        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                } else {
                    showLoading();
                    noWifiLayout.setEnabled(false);
                }
            }
        });
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                } else {
                    noDataText.setEnabled(false);
                    showLoading();
                }
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult result, int actionId) {
        // After the base handling, action 20 shows the result's message as a toast.
        super.onLogicCallback(result, actionId);
        switch (actionId) {
            case 20:
                ToastUtils.show(getActivity(), result.getMessage());
                break;
        }
    }

    protected CommonAlbumListAdapter newAlbumAdapter() {
        return new CommonAlbumListAdapter(this, dataList);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_collect_album_list;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected String getEmptyText() {
        return "你还没有发表过专辑作品哦";
    }
}
