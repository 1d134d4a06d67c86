/*
 * Shows a paged list of funding entries in a RecyclerView built on the TDataListFragment template,
 * with pull-to-refresh turned off and pages of 20. The template gets a FundingListLoader from
 * createPresenter and calls requestData, which turns the number of items already loaded into a
 * page number. A separate apply button opens a help screen for the first entry's apply URL. Users
 * who are not logged in are sent to the login flow first.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.FundingListAdapter;
import com.dalvotix.client.active.api.FundingListLoader;
import com.dalvotix.client.active.entity.Funding;
import com.dalvotix.client.farm.FarmStats;
import com.dalvotix.client.setting.HelpActivity_;

public class FundingFragment extends TDataListFragment {

    private View applyButton;

    protected FundingListLoader createFundingAdapter(){
        return new FundingListLoader(tag, this);
    }

    protected FundingListAdapter createListAdapter(){
        return new FundingListAdapter(getActivity(), this.dataList);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Looked up after super.initViews so the template's own views are bound first;
        // initListeners attaches its click handler to this view.
        applyButton = view.findViewById(R.id.to_apply);
    }

    @Override
    public void onLogicCallback(LogicResult msg, int method) {
        super.onLogicCallback(msg, method);
        switch (method) {

        }
    }

    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected ListLogic createPresenter() {
        return createFundingAdapter();
    }

    @Override
    protected void initState2() {
        super.initState2();
        setPageSize(20);
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FarmStats.recordApplyClick();
                // The click stat is recorded even when the list is empty, but with no data there
                // is no apply URL, so nothing else happens.
                if (dataList == null || dataList.size() == 0) {
                    return;
                } else {
                    if (!MyApplication.getInstance().isLogin) {
                        toLogin();
                    } else {
                        // Only the first loaded entry's apply URL is used, and it is cast to
                        // Funding, so items in dataList are expected to be Funding objects.
                        Intent intent = new Intent(getActivity(), HelpActivity_.class);
                        intent.putExtra("TYPE", 6);
                        intent.putExtra("URL", ((Funding) dataList.get(0)).getApplyUrl());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    protected ListLogic createListPresenter() {
        return createFundingAdapter();
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_funding;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Page numbers start at 1 and come from the items already loaded. With pageSize 20,
     * loadedCount 0 requests page 1 and loadedCount 40 requests page 3; a partial count such as 45
     * also gives 45 / 20 + 1 = 3 by integer division. presenter must be the FundingListLoader made
     * in createPresenter for the cast to hold.
     */
    @Override
    protected void requestData() {
        ((FundingListLoader) presenter).loadFundings(loadedCount / pageSize + 1);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createListAdapter();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
