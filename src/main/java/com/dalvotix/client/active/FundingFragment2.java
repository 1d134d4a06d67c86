/*
 * Fragment form of the crowdfunding list: a lazily loaded, paged list of 20 items per page,
 * filtered by a type popup, plus an apply button that opens a web page for logged-in users.
 * NewFundingListTask serves as both presenter and logic, fetches pages in requestData and reports
 * through onLogicCallback, after which the lock-screen loading is hidden. A type change resets
 * pageNo and loadedCount, so loading restarts from page 1 and showNoMore can clear stale rows.
 */
package com.dalvotix.client.active;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.FundingAdapter;
import com.dalvotix.client.active.funding.dialog.FundingTypePopup;
import com.dalvotix.client.active.logic.NewFundingListTask;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ActivityUtils;

public class FundingFragment2 extends TDataListFragmentLazyLoading {

    private View applyButton;
    private TextView typeSelectView;
    private FundingTypePopup typeDialog;
    private int currentType = -99;

    @Override
    protected int layoutId() {
        return R.layout.fragment_funding;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createFundingAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * Returns a new task on each call, so createPresenter and createLogic get separate instances
     * bound to this fragment's tag.
     */
    protected NewFundingListTask resetRefreshState() {
        return new NewFundingListTask(tag, this);
    }

    @Override
    protected void initState2() {
        super.initState2();
        // Page size 20 is sent by every requestData call.
        setPageSize(20);
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);
        applyButton = contentView.findViewById(R.id.to_apply);
        typeSelectView = (TextView) contentView.findViewById(R.id.type_select);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Both click listeners are attached here, after the base initAdapter, rather than in
        // initListeners, which only defers to the base class.
        typeSelectView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Built once on the first tap; showWithStatus receives currentType so the popup
                // marks the active filter.
                if (typeDialog == null) {
                    typeDialog = new FundingTypePopup(FundingFragment2.this, FundingFragment2.this);
                    typeDialog.setOnSelectListener(new FundingTypePopup.TypeSelectListener() {
                        @Override
                        public void onTypeSelected(String name, int status) {
                            // Resetting both counters makes requestData ask for page 1 of the new
                            // type; loadedCount 0 also lets showNoMore clear old rows if nothing
                            // comes back.
                            loadedCount = 0;
                            pageNo = 0;
                            currentType = status;
                            requestData();
                            typeSelectView.setText(name);
                            showLockScreenLoading();
                        }
                    });
                }
                typeDialog.showWithStatus(typeSelectView, currentType);
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendStatistics.reportCrowdFundingApply();
                // The statistic is reported before the checks, so it also counts taps that do
                // nothing on an empty list or that lead to login.
                if (dataList == null || dataList.size() == 0) {
                    return;
                }
                if (!MyApplication.getMyApplication().isLogin) {
                    toLogin();
                    return;
                }
                ActivityUtils.toH5Page(FundingFragment2.this, "https://crowdfunding.example/h5/create/index");
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * pageNo starts at 0, so the first request is for page 1.
     */
    @Override
    protected void requestData() {
        ((NewFundingListTask) presenter).load(pageNo + 1, pageSize, currentType);
    }

    protected FundingAdapter createFundingAdapter() {
        return new FundingAdapter(getActivity(), dataList, this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        super.onLogicCallback(result, what);
        // Runs after the base callback on every result, closing the lock-screen loading shown by a
        // type change.
        hideLockScrrenLoading();
    }

    @Override
    protected void showNoMore() {
        // When there is no more data and nothing has been loaded for the current type, rows still
        // in dataList are removed and the adapter is refreshed.
        super.showNoMore();
        if (loadedCount == 0 && !dataList.isEmpty()) {
            dataList.clear();
            ((FundingAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isListEmpty() {
        // Counts as empty when nothing has been loaded since the last reset, or when no rows are
        // held.
        return loadedCount == 0 || dataList.size() == 0;
    }
}
