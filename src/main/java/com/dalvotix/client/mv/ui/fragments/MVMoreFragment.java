/*
 * A two-column grid of MVs for one category, paged by a MvFarmListRequest whose second argument is
 * the list type 1, 2 or 3. handleArguments reads the starting type. switchType clears the rows,
 * normalises a new type, resets paging and shows loading, and refreshData resets paging and
 * requests the first page. Tapping the network, no-wifi or no-data views with a network present
 * shows loading and asks the hosting MvMoreActivity to fetch data. It also serves as a
 * scrollable-view provider and refreshable target, signalling a pull-to-refresh callback on every
 * result.
 */
package com.dalvotix.client.mv.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.common.widget.ScrollableViewHelper.ScrollableViewProvider;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.mv.list.MvFarmListRequest;
import com.dalvotix.client.mv.ui.MvMoreActivity;
import com.dalvotix.client.mv.ui.adapter.MvListAdapter2;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.SpaceItemDecoration;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class MVMoreFragment extends TDataListFragment implements ScrollableViewProvider, PullToRefreshBase.Refreshable {

    /**
     * Normalised to 1, 2 or 3 by switchType; handleArguments stores the argument as given, and any
     * other value makes requestData send nothing.
     */
    private int type;
    /**
     * 0 until switchType sets it; sent as the last loadMvList argument.
     */
    private int categoryId;
    private PullToRefreshBase.OnRefreshCompleteListener refreshCallback;
    /**
     * Columns for createLayoutManager; initListeners separately sets a two-column grid on the
     * RecyclerView.
     */
    private int spanCount = 2;

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter47();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected void handleArguments(Bundle arg) {
        super.handleArguments(arg);
        // A missing type key gives 0, which requestData ignores until switchType runs.
        type = arg.getInt("type");
    }

    public void switchType(int categoryId, int type) {
        // Rows of the old type are cleared at once, before the new type loads.
        if (dataList != null) {
            dataList.clear();
            ((MvListAdapter2) adapter).notifyDataSetChanged();
        }
        // Example: 3 and 2 are kept, while 0, 5 or -1 become 1.
        if (type == 3) {
            this.type = 3;
        } else if (type == 2) {
            this.type = 2;
        } else {
            this.type = 1;
        }
        // Both counters reset so the next requestData asks for page 1; switchType does not request
        // data itself.
        this.loadedCount = 0;
        this.pageNo = 0;
        this.categoryId = categoryId;
        // Loading is shown only when the views and the load-more view exist, so an early call just
        // changes state.
        if (this.frontLayout != null && this.recyclerLayout != null && recyclerLayout.getLoadMoreView() != null) {
            showLoading();
        }
    }

    protected MvFarmListRequest resetRefreshState() {
        return new MvFarmListRequest(tag, this);
    }

    @Override
    protected void initState2() {
        super.initState2();
        setPageSize(10);
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_mv;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.getRecyclerView().setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerLayout.getRecyclerView().addItemDecoration(
                new SpaceItemDecoration(DisplayUtil.dip2px(getActivity(), 3.5f)));
        // Pull-to-refresh and overscroll at both ends are turned off; reloading goes through
        // refreshData or switchType.
        recyclerLayout.setRefreshView(null);
        recyclerLayout.setCanOverTop(false);
        recyclerLayout.setCanOverBottom(false);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Without a network, each retry view only shows a toast. Otherwise it disables itself,
        // shows loading and calls getData on the host, which must be an MvMoreActivity for the
        // cast to succeed.
        netErrorLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ToolUtils.checkNetwork(getActivity())) {
                            showToast(getActivity().getString(R.string.err_no_net));
                            return;
                        }
                        netErrorLayout.setEnabled(false);
                        showLoading();
                        ((MvMoreActivity) getActivity()).getData();
                    }
                }
        );
        noWifiLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ToolUtils.checkNetwork(getActivity())) {
                            showToast(getActivity().getString(R.string.err_no_net));
                            return;
                        }
                        noWifiLayout.setEnabled(false);
                        showLoading();
                        ((MvMoreActivity) getActivity()).getData();
                    }
                }
        );
        noDataText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ToolUtils.checkNetwork(getActivity())) {
                            showToast(getActivity().getString(R.string.err_no_net));
                            return;
                        }
                        noDataText.setEnabled(false);
                        showLoading();
                        ((MvMoreActivity) getActivity()).getData();
                    }
                }
        );
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), spanCount);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
    }

    @Override
    public void updateHelpButton(boolean show) {
        super.updateHelpButton(show);
    }

    @Override
    protected void requestData() {
        // The type picks the second argument, and the page is pageNo + 1, so pageNo 0 asks for
        // page 1. The user id 0 and the fifth argument 2 are fixed.
        switch (type) {
            case 1:
                ((MvFarmListRequest) presenter).loadMvList(0, 1, pageNo + 1, pageSize, 2, categoryId);
                break;
            case 2:
                ((MvFarmListRequest) presenter).loadMvList(0, 2, pageNo + 1, pageSize, 2, categoryId);
                break;
            case 3:
                ((MvFarmListRequest) presenter).loadMvList(0, 3, pageNo + 1, pageSize, 2, categoryId);
                break;
            default:
                break;
        }

    }

    @Override
    protected void updateLoadMoreState(ArrayList list) {
        if (recyclerLayout.getLoadMoreView() != null) {
            // An empty page sets NO_MORE and any non-empty one sets NORMAL, even if it is shorter
            // than pageSize; without a load-more view nothing changes.
            if (list.size() == 0) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            } else {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
            }
        }
    }

    protected MvListAdapter2 createAdapter47() {
        // The adapter receives the type at creation; switchType does not hand a new type to it.
        return new MvListAdapter2(getActivity(), dataList, type);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {
        // The pull-to-refresh callback fires on every result, success or not, before the template
        // processes it.
        if (refreshCallback != null) {
            refreshCallback.onPullToRefreshComplete();
        }
        super.onLogicCallback(result, requestCode);
    }


    public void setRefreshCallback(PullToRefreshBase.OnRefreshCompleteListener refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    public View getScrollableView() {
        // Null before the views are built.
        return recyclerLayout == null ? null : recyclerLayout.getRecyclerView();
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void refreshData(Object... o) {
        // Resets paging and requests page 1 at once, ignoring the arguments; unlike switchType, it
        // keeps the current rows and shows no loading.
        this.pageNo = 0;
        this.loadedCount = 0;
        requestData();
    }
}
