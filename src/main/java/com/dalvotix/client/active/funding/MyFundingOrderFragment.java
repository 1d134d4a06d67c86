/*
 * Lists funding orders for the one tab named by the "tab" argument, twenty per page, and lets the
 * user cancel an order or confirm its receipt. newInstance stores the tab name, handleArguments
 * reads it back, and both requestData and the adapter are given it. Row actions 1 and 2 each store
 * an order id and open their own dialog; confirming calls updateOrderStatus with the user id and
 * an operation string. For the "all" tab, a short last page or an empty result reads a saved
 * per-user int to choose the footer state.
 */
package com.dalvotix.client.active.funding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.FundingActivity;
import com.dalvotix.client.active.logic.FundingOrderList;
import com.dalvotix.client.active.funding.adapter.MyFundingOrderAdapter;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

/**
 * 我的众筹-订单
 */
public class MyFundingOrderFragment extends TDataListFragment {
    private LogoutDialog cancelDialog;
    private LogoutDialog receiptDialog;
    /**
     * Id for the cancel dialog; cancelOrder sends nothing when it is 0 or less.
     */
    private int cancelOrderId;
    /**
     * Id for the receipt dialog, with the same rule as cancelOrderId.
     */
    private int receiptOrderId;
    /**
     * Compared with "all" in updateLoadMoreState and showEmpty, and sent with every page request.
     */
    private String tabName;
    private View historyView;
    private View historyLayout;
    private View noDataView;
    private View supportView;
    // stays true until the first logic callback, so the first onResume does not reload
    private boolean skipResume = true;

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createOrderAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * The tab name goes into the arguments under "tab", where handleArguments reads it back.
     */
    public static MyFundingOrderFragment newInstance(String tabName) {
        Bundle args = new Bundle();
        args.putString("tab", tabName);
        MyFundingOrderFragment fragment = new MyFundingOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected FundingOrderList resetRefreshState() {
        // Returns a new instance on each call; requestData and the order actions cast presenter to
        // this type.
        return new FundingOrderList(tag, this);
    }

    @Override
    protected void handleArguments(Bundle data) {
        super.handleArguments(data);
        // Without arguments, tabName keeps its default of null.
        if (data != null) {
            tabName = data.getString("tab");
        }
    }

    @Override
    protected void initState2() {
        super.initState2();
        setPageSize(20);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        supportView = view.findViewById(R.id.to_support);
        noDataView = view.findViewById(R.id.funding_no_data);
        historyLayout = view.findViewById(R.id.history_layout);
        historyView = view.findViewById(R.id.to_history);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Starts hidden; showHistoryEntry shows it when a tab has no rows.
        historyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        historyView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(getContext(), OldFundingOrderActivity.class);
                startActivity(intent);
            }
        });

        supportView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(getActivity(), FundingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Rows are stacked vertically.
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    /**
     * Requests page pageNo + 1 for this tab, so pageNo 0 asks for page 1.
     */
    @Override
    protected void requestData() {
        ((FundingOrderList) presenter).requestData(pageNo + 1, pageSize, tabName);
    }

    protected MyFundingOrderAdapter createOrderAdapter() {
        // The adapter receives the same dataList the template fills, along with the tab name.
        MyFundingOrderAdapter myFundingOrderAdapter = new MyFundingOrderAdapter(this, dataList, tabName);
        myFundingOrderAdapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder holder) {
                // Action 1 leads to cancelling and action 2 to confirming receipt; any other
                // action is ignored.
                int type = holder.getAction();
                switch (type) {
                    case 1:
                        cancelOrderId = holder.getId();
                        // Each dialog is built once and reused, and its confirm reads the stored
                        // id at click time.
                        if (cancelDialog == null) {
                            cancelDialog = new LogoutDialog(getActivity());
                            cancelDialog.hideMessage().setTitle("确定取消该订单吗？删除后无法恢复！")
                                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                        @Override
                                        public void rightClick() {
                                            cancelOrder();
                                        }
                                    });
                        }
                        cancelDialog.show();
                        break;
                    case 2:
                        receiptOrderId = holder.getId();
                        if (receiptDialog == null) {
                            receiptDialog = new LogoutDialog(getActivity());
                            receiptDialog.hideMessage().setTitle("确定收货?")
                                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                        @Override
                                        public void rightClick() {
                                            confirmReceipt();
                                        }
                                    });
                        }
                        receiptDialog.show();
                        break;
                }
            }
        });
        return myFundingOrderAdapter;
    }


    private void cancelOrder() {
        // Both order actions use the same presenter call and differ only in the id and the
        // operation string.
        if (cancelOrderId > 0) {
            showLockScreenLoading();
            ((FundingOrderList) presenter).updateOrderStatus(UserApi.getUserId(), cancelOrderId, "cancel_order");
        }
    }

    private void confirmReceipt() {
        if (receiptOrderId > 0) {
            showLockScreenLoading();
            ((FundingOrderList) presenter).updateOrderStatus(UserApi.getUserId(), receiptOrderId, "confirm_delivery");
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        super.onLogicCallback(result, what);
        skipResume = false;
        // The lock is hidden for every callback code, including codes that no dialog started.
        hideLockScrrenLoading();
        switch (what) {
            // Codes 1 and 3 reload page one after a status change, while 2 and 4 show the server's
            // message.
            case 1:
                showToast("取消订单成功");
                reloadData();
                break;
            case 2:
                showToast(result.getMessage());
                break;
            case 3:
                showToast("确认收货成功");
                reloadData();
                break;
            case 4:
                showToast(result.getMessage());
                break;
            case 5:
                // Code 5 may show the history entry, and code 6 only marks the list finished when
                // it has rows.
                showHistoryEntry();
                break;
            case 6:
                loadMoreIfHasData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment nested in a parent also needs the parent's user-visible hint before it
        // reloads; one without a parent reloads on its own checks.
        if (!skipResume && isVisible() && getUserVisibleHint()) {
            if (getParentFragment() != null) {
                if (getParentFragment().getUserVisibleHint()) {
                    reloadData();
                }
            } else {
                reloadData();
            }
        }
    }


    public void loadMoreIfHasData() {
        // Does nothing for an empty list, which leaves the empty view as it is.
        if (dataList != null && dataList.size() > 0) {
            showNoMoreState();
        }
    }

    public void showHistoryEntry() {
        // With rows, the adapter footer is turned on and the list marked finished; with no rows,
        // historyLayout is shown instead.
        if (dataList != null && dataList.size() > 0) {
            ((MyFundingOrderAdapter) adapter).setShowFooter(true);
            showNoMoreState();
        } else {
            historyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showNoMoreState() {
        if (recyclerLayout.getLoadMoreView() != null) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
    }

    public void reloadData() {
        if (recyclerLayout != null) {
            // Waits 200 ms, then resets the counters so requestData fetches page 1; if
            // recyclerLayout is null, nothing happens.
            recyclerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadedCount = 0;
                    pageNo = 0;
                    requestData();
                }
            }, 200);
        }
    }

    @Override
    protected void updateLoadMoreState(ArrayList targetList) {
        if (recyclerLayout.getLoadMoreView() != null) {
            // A page shorter than pageSize ends the list: with a pageSize of 20, 7 rows stop
            // paging, while 20 rows keep the footer NORMAL.
            if (targetList.size() < pageSize) {
                // The "all" tab lets restoreTabState choose the footer instead of setting NO_MORE
                // directly.
                if (tabName.equals("all")) {
                    restoreTabState();
                } else {
                    recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                }
            } else {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
            }
        }
    }

    private void restoreTabState() {
        // The key is "tab" followed by the user id, so user 42 reads "tab42", and -1 means no
        // value is stored. A stored 1 shows the history entry; any other stored value only sets
        // the footer.
        int tabInt = PrefsHelper.getInt(MyApplication.getContext(), "tab" + UserApi.getUserId(), -1);
        // When nothing is stored, the presenter is asked to loadOrders instead.
        if (tabInt != -1) {
            switch (tabInt) {
                case 1:
                    showHistoryEntry();
                    break;
                default:
                    loadMoreIfHasData();
                    break;
            }
        } else {
            ((FundingOrderList) presenter).loadOrders();
        }
    }

    @Override
    protected void showNoMore() {
        // No rows on the first page shows the empty view; on later pages only the footer switches
        // to NO_MORE.
        if (pageNo == 0) {
            showEmpty();
        } else {
            if (recyclerLayout.getLoadMoreView() != null) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }
        }
    }

    @Override
    protected void showEmpty() {
        super.showEmpty();
        // noDataView is shown alongside the template's empty state, and the error and content
        // overrides below hide it again.
        noDataView.setVisibility(View.VISIBLE);
        // An empty "all" tab also reads the saved value, which can reveal historyLayout.
        if (tabName.equals("all")) {
            restoreTabState();
        }
    }

    @Override
    protected void showNetworkSlow() {
        super.showNetworkSlow();
        // Each non-empty state hides noDataView so that it does not stay visible.
        noDataView.setVisibility(View.GONE);
    }

    @Override
    protected void showErrorText(String errorText) {
        super.showErrorText(errorText);
        noDataView.setVisibility(View.GONE);
    }

    @Override
    protected void hideFrontLayout() {
        super.hideFrontLayout();
        noDataView.setVisibility(View.GONE);
    }

    @Override
    protected void showNetError() {
        super.showNetError();
        noDataView.setVisibility(View.GONE);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_my_funding_order;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }
}
