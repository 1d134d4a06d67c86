/*
 * Shows a paged list of funding orders, loaded 20 per page through a FundingOrderListTask, plus an
 * empty state whose text and create-competition view both respond to taps. The hasOrders flag is
 * the shared state between them. showContent clears it and showNetworkSlow sets it. While it is
 * set, either tap opens FundingActivity; while it is clear, a tap checks the network and then
 * shows a toast or disables the empty text and shows loading.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.FundingOrderAdapter;
import com.dalvotix.client.active.logic.FundingOrderListTask;
import com.dalvotix.client.myhome.message.BaseMessageFragment;
import com.dalvotix.client.util.ToolUtils;

public class FundingOrderFragment extends BaseMessageFragment {
    private View createCompetitionView;
    /**
     * Set only by showNetworkSlow and cleared by showContent; decides which path the two click
     * listeners take.
     */
    private boolean hasOrders;

    @Override
    protected BaseLogic createLogic() {
        // Each call builds a new FundingOrderListTask, as createPresenter also does, so the two
        // return separate instances.
        return createOrderTask();
    }

    protected FundingOrderListTask createOrderTask() {
        return new FundingOrderListTask(tag, this);
    }

    @Override
    protected void initState2() {
        super.initState2();
        setPageSize(20);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        createCompetitionView = rootView.findViewById(R.id.create_competition);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();

        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KGLog.d("order", "back");
                // With hasOrders set, the tap opens FundingActivity. Otherwise it stops at a toast
                // when there is no network, or else disables the empty text so it can't be tapped
                // again while loading shows.
                if(hasOrders) {
                    startActivity(new Intent(getActivity(), FundingActivity.class));
                }else {
                    if(!ToolUtils.checkNetwork(getActivity())) {
                        showToast(getString(R.string.err_no_net));
                        return;
                    }
                    noDataText.setEnabled(false);
                    showLoading();
                }
            }
        });

        createCompetitionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasOrders) {
                    startActivity(new Intent(getActivity(), FundingActivity.class));
                }else {
                    if(!ToolUtils.checkNetwork(getActivity())) {
                        showToast(getString(R.string.err_no_net));
                        return;
                    }
                    noDataText.setEnabled(false);
                    showLoading();
                }
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Page numbers start at 1 and use integer division: with pageSize 20, loadedCount 0 gives page
     * 1, 40 gives page 3, and 45 also gives page 3.
     */
    @Override
    protected void requestData() {
        ((FundingOrderListTask) presenter).load(loadedCount / pageSize + 1);
    }

    @Override
    protected ListLogic createPresenter() {
        return createOrderTask();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createFundingAdapter();
    }

    protected FundingOrderAdapter createFundingAdapter() {
        return new FundingOrderAdapter(getActivity(), dataList);
    }

    @Override
    protected void showNetworkSlow() {
        // showContent has to run first because it clears hasOrders; the flag is set again at the
        // end of this method.
        showContent();
        // Puts the load-more footer in its NO_MORE state and shows the empty text with its
        // compound drawables removed.
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        noDataText.setText(getEmptyText());
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setCompoundDrawables(null, null, null, null);
        createCompetitionView.setVisibility(View.VISIBLE);
        viewFlipper.setDisplayedChild(0);
        hasOrders = true;
    }

    @Override
    protected void showContent() {
        super.showContent();
        hasOrders = false;
    }

    @Override
    public void reloadData() {
        // Requests when there is no list at all, or when the list is empty and the fragment is
        // attached; a non-empty list is left as it is.
        if (dataList == null || (dataList.size() == 0 && isAdded())) {
            requestData();
        }
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_funding_order;
    }

    @Override
    protected String getEmptyText() {
        return "您还没有参加任何众筹";
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
