package com.dalvotix.client.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.debug.LogUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.FundingOrderAdapter;
import com.dalvotix.client.active.presenter.FundingOrderPresenter;
import com.dalvotix.client.util.ToolUtils;

public class FundingOrderActivity extends TDataListActivity {

    /**
     * Records whether the empty state is showing. It decides what a tap on stateView does.
     */
    private boolean empty;

    protected FundingOrderPresenter createPresenter() {
        return new FundingOrderPresenter(TAG,this);
    }

    protected FundingOrderAdapter createAdapter() {
        return new FundingOrderAdapter(this,items);
    }

    @Override
    protected void parseIntent(Intent intent) {

    }

    @Override
    protected BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_funding_order;
    }

    @Override
    protected void initData() {
        super.initData();
        // requestData divides by this page size to work out the next page.
        setPageSize(20);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        autoRefresh();
    }

    @Override
    protected void initTitleBar() {
        super.findLayerViews();
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("参与的众筹");
        helpButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Pages are numbered from 1. With 40 items loaded and a page size of 20, page 3 is requested;
     * integer division also gives page 3 for 45 items.
     */
    @Override
    protected void requestData() {
        ((FundingOrderPresenter)logic).loadPage(loadedCount/pageSize+1);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug("order","back");
                // In the empty state a tap opens FundingActivity. Otherwise it retries, but only
                // when there is network. stateView is disabled to block repeated taps during the
                // reload.
                if(empty) {
                    startActivity(new Intent(FundingOrderActivity.this,FundingActivity.class));
                }else {
                    if (!ToolUtils.checkNetwork(FundingOrderActivity.this)) {
                        showToast(getString(R.string.err_no_net));
                        return;
                    }
                    stateView.setEnabled(false);
                    reload();
                }
            }
        });
    }

    @Override
    protected ListLogic initListPresenter() {
        return createPresenter();
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected RecyclerView.Adapter initAdapter() {
        return  createAdapter();
    }

    @Override
    protected void showContent() {
        super.showContent();
        empty =false;
    }

    /**
     * Does not call super. It marks load-more as having no more items, strips the state icon and
     * shows child 0.
     */
    @Override
    protected void showEmpty() {
        hideLoading();
        refreshLayout.getLoadMoreView().setState(com.linfaxin.recyclerview.headfoot.LoadMoreView.a_2.NO_MORE);
        stateView.setText(getEmptyText());
        stateView.setVisibility(View.VISIBLE);
        stateView.setCompoundDrawables(null,null,null,null);
        viewFlipper.setDisplayedChild(0);
        empty =true;
    }

    @Override
    protected String getEmptyText() {
        return "您还没有参加任何众筹,\n点击去看看";
    }
}
