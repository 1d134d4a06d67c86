/*
 * Shows a paged list of the crowdfunding entries the user has joined, fetched by
 * FundingOrderListTask and bound through FundingOrderAdapter into a vertical RecyclerView. The
 * base list activity drives the flow. This subclass supplies the presenter, adapter, layout and
 * page size, starts loading in beginAction and turns the offset into a page number in
 * toGetDataList. The empty-state view also acts as a button: when there is no data a tap opens
 * FundingActivity, and otherwise a tap retries the load if the network is up.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.debug.LogUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.FundingOrderAdapter;
import com.dalvotix.client.active.logic.FundingOrderListTask;
import com.dalvotix.client.util.ToolUtils;

public class FundingOrderActivity extends TDataListActivity {

    /**
     * Records whether the empty state is showing. It decides what a tap on noDataView does.
     */
    private boolean empty;

    /**
     * Each call builds a new task, and both initPresenter and provideListLogic come here.
     */
    protected FundingOrderListTask createPresenter() {
        return new FundingOrderListTask(TAG,this);
    }

    protected FundingOrderAdapter createAdapter() {
        return new FundingOrderAdapter(this,items);
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    protected ListLogic initPresenter() {
        return createPresenter();
    }

    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_funding_order;
    }

    @Override
    protected void initClass() {
        super.initClass();
        setPageSize(20);
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // Loading starts as soon as the base setup finishes, so the first page is fetched without
        // any user action.
        startLoading();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initTitleBar();
    }

    @Override
    protected void initTitleBar() {
        // Binds backButton, titleView and helpButton before they are used below. The help button
        // is INVISIBLE rather than GONE, so it keeps its space in the title bar.
        super.findLayerViews();
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("参与的众筹");
        helpButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns the item offset into a 1-based page number. With pageSize 20, offset 0 asks for page 1
     * and offset 40 asks for page 3. The cast needs logic to be a FundingOrderListTask.
     */
    @Override
    protected void toGetDataList() {
        ((FundingOrderListTask)logic).load(offset/pageSize+1);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug("order","back");
                // In the empty state a tap opens FundingActivity. Otherwise it retries, but only
                // when there is network. noDataView is disabled to block repeated taps during the
                // reload.
                if(empty) {
                    startActivity(new Intent(FundingOrderActivity.this,FundingActivity.class));
                }else {
                    if (!ToolUtils.checkNetwork(FundingOrderActivity.this)) {
                        showToast(getString(R.string.err_no_net));
                        return;
                    }
                    noDataView.setEnabled(false);
                    onRefresh();
                }
            }
        });
    }

    @Override
    protected ListLogic provideListLogic() {
        return createPresenter();
    }

    @Override
    protected boolean isRefreshEnabled() {
        // Refresh is reported as disabled, but the retry tap in addListeners still calls onRefresh
        // directly.
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    protected RecyclerView.Adapter initAdapter() {
        return  createAdapter();
    }

    @Override
    protected void hideLoadingState() {
        super.hideLoadingState();
        // The flag is cleared whenever the loading UI is hidden, so the next tap on noDataView
        // retries instead of navigating.
        empty =false;
    }

    @Override
    protected void showNoData() {
        showLoadingState();
        refreshLayout.getLoadMoreView().setState(com.linfaxin.recyclerview.headfoot.LoadMoreView.a_2.NO_MORE);
        noDataView.setText(getNoDataText());
        noDataView.setVisibility(View.VISIBLE);
        // Removes any icons around the text, so the empty state shows only the prompt.
        noDataView.setCompoundDrawables(null,null,null,null);
        viewFlipper.setDisplayedChild(0);
        empty =true;
        // Turns the view back on after the retry branch turned it off, so the prompt can be tapped
        // again.
        noDataView.setEnabled(true);
    }

    @Override
    protected String getNoDataText() {
        return "您还没有参加任何众筹,\n点击去看看";
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
