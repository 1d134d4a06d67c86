/*
 * Shows the friends the user already follows, for the friend source chosen by actionType, on top
 * of the paged list support in BaseFriendFragment. The fragment never fetches data itself.
 * Pull-to-refresh, load-more and the three retry views each check the network and then post a
 * Bounds event on the EventBus. Results come back through onLogicCallback, which stores the friend
 * count and shows or hides the header depending on whether dataList has rows. The adapter and the
 * empty-state text both read actionType, so handleArguments must set it before createAdapter runs,
 * because the adapter gets the value when it is built.
 */
package com.dalvotix.client.find.FriendsRelationship;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.adapter.RecommendFriendsAdapter;
import com.dalvotix.client.find.FriendsRelationship.request.FriendsRelationLoader;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

/**
 * 已关注好友列表
 */
public class FriendsCareListFragment extends BaseFriendFragment {
    /**
     * Passed to FriendsRelationLoader as its tag string.
     */
    private String tag3 = FriendsCareListFragment.class.getSimpleName();

    private TextView titleView4;private View headView;
    private TextView  allCareView;
    private TextView countView;
    /**
     * Set from arg1 of callback tag 18.
     */
    private int friendCount;
    /**
     * Read from the "action_friends" argument. Values 1 and 2 choose the empty-state wording. Any
     * other value leaves that text as the layout defines it.
     */
    private int actionType;

    @Override
    protected ListLogic createPresenter() {
        // createPresenter and createLogic each call resetRefreshState, so each call returns a new
        // loader rather than a shared one.
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter36();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * The bundle carries only actionType, under the key that handleArguments reads.
     */
    public static FriendsCareListFragment newInstance(int actionType, int friendCount) {
        FriendsCareListFragment fragment = new FriendsCareListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("action_friends", actionType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // Bundle.getInt returns 0 when the key is absent, and with 0 neither empty-text branch in
        // showEmpty applies.
        actionType = arguments.getInt("action_friends");
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        headView = rootView.findViewById(R.id.head_friend);
        // The header stays hidden until callback tag 32500 or a ShareContent event finds rows in
        // dataList.
        headView.setVisibility(View.GONE);
        titleView4 = (TextView) headView.findViewById(R.id.name);
        titleView4.setText("已关注好友");
        countView = (TextView) headView.findViewById(R.id.num);
        allCareView = (TextView) headView.findViewById(R.id.all_care);
        allCareView.setVisibility(View.GONE);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_friends_care_list;
    }

    protected FriendsRelationLoader resetRefreshState() {
        // The loader gets this fragment as its target, which is how results reach onLogicCallback.
        FriendsRelationLoader presenter = new FriendsRelationLoader(tag3, this);
        return (FriendsRelationLoader) presenter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    /**
     * Left empty because requests are posted as Bounds events from the listeners set in
     * initAdapter.
     */
    @Override
    protected void requestData() {

    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected String getEmptyText() {
        return super.getEmptyText();
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing recycler, RefreshView refreshView) {
                // The paging counters are reset before the network check, so a refresh always
                // restarts from page 1.
                loadedCount = 0;
                pageNo = 0;
                if (!ToolUtils.checkNetwork(getActivity())) {
                    if (dataList.size() == 0) {
                        showNetError();
                    } else {
                        // When offline but rows are already shown, loadedCount is restored to the
                        // row count so a later load-more asks for the right page. For example, 20
                        // rows kept with pageSize 10 gives page 3.
                        loadedCount = dataList.size();
                        showToastRes(R.string.err_no_net);
                        // Returns the refresh header to NORMAL so the spinner stops, because no
                        // request was sent.
                        recyclerLayout.getRefreshView().setState(RefreshView.a_2.NORMAL);
                    }
                    return;
                }
                // Asks for page 1 at the current pageSize. The last argument is 5 here and 4 in
                // the invite list.
                EventBus.getDefault().post(new com.dalvotix.client.find.FriendsRelationship.event.Bounds(1, 1, pageSize,5));
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing recycler, LoadMoreView loadMoreView) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    if (dataList.size() == 0) {
                        showNetError();
                    } else {
                        showToastRes(R.string.err_no_net);
                        // Sets the footer to LOAD_FAIL instead of leaving it in its loading state.
                        recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                    }
                    return;
                }

                // The next page number comes from integer division. With 10 rows and pageSize 10
                // it is 10/10+1 = 2, and with 15 rows it is still 2.
                EventBus.getDefault().post(new com.dalvotix.client.find.FriendsRelationship.event.Bounds(1, (loadedCount/pageSize+1), pageSize,5));
            }

        });
        netErrorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToolUtils.showToast(getActivity(), getActivity().getString(R.string.err_no_net), Toast.LENGTH_SHORT);
                    return;
                }
                // The retry text is disabled before posting, so further taps do nothing until
                // something enables it again.
                netErrorText.setEnabled(false);
                showLoading();
                EventBus.getDefault().post(new com.dalvotix.client.find.FriendsRelationship.event.Bounds(1, 1, pageSize,5));
            }

        });
        noWifiLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToolUtils.showToast(getActivity(), getActivity().getString(R.string.err_no_net), Toast.LENGTH_SHORT);
                    return;
                }
                showLoading();
                noWifiLayout.setEnabled(false);
                EventBus.getDefault().post(new com.dalvotix.client.find.FriendsRelationship.event.Bounds(1, 1, pageSize,5));
            }

        });
        noDataText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToolUtils.showToast(getActivity(), getActivity().getString(R.string.err_no_net), Toast.LENGTH_SHORT);
                    return;
                }

                noDataText.setEnabled(false);
                showLoading();
                EventBus.getDefault().post(new com.dalvotix.client.find.FriendsRelationship.event.Bounds(1, 1, pageSize,5));
            }

        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // pageSize becomes 10 only after super.loadData has returned.
        setPageSize(10);
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int tag) {
        super.onLogicCallback(logicResult, tag);
        switch (tag){
            case 18://已关注的好友数量
                   friendCount = logicResult.getArg1();
                break;
            case 32500://根据列表是否有数据显示头部
                // The header is shown only when dataList is non-null and has at least one row.
                if (dataList!=null&&dataList.size()>0){
                    headView.setVisibility(View.VISIBLE);
                }else {
                    headView.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    protected void showEmpty() {
        // The footer goes to NO_MORE so load-more stops, then the flipper switches to child 3,
        // which holds tv_data_is_zero.
        showContent();
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        // Uses getView(), so this must only be called while the fragment's view exists.
        TextView emptyText = (TextView) getView().findViewById(R.id.tv_data_is_zero);
        if (actionType == 1) {
            emptyText.setText("您已关注的通讯录好友是空的");
        } else if (actionType == 2) {
            emptyText.setText("您已关注的的微博好友是空的");
        }
        emptyText.setTextColor(getResources().getColor(R.color.b_color_t3));
        viewFlipper.setDisplayedChild(3);
    }

    protected RecommendFriendsAdapter createAdapter36() {
        return new RecommendFriendsAdapter(getActivity(), dataList, actionType);
    }

    /**
     * Handles only ShareContent events of type 3. It re-checks whether the header should show,
     * falls back to the empty state when there are no rows, and always notifies the adapter.
     */
    public void onEventMainThread(com.dalvotix.client.find.FriendsRelationship.event.ShareContent content){
        if (content.type==3){
            String text = content.text;
            if (dataList!=null&&dataList.size()>0) {
                headView.setVisibility(View.VISIBLE);
            }else {
                headView.setVisibility(View.GONE);
                showEmpty();
                dataList.clear();
            }
            ((RecommendFriendsAdapter)adapter).notifyDataSetChanged();
        }
    }

    /**
     * Any non-null IntStringHolder clears every row and refreshes the adapter. The header's
     * visibility is not changed here.
     */
    public void onEventMainThread(IntStringHolder intStringHolder) {
        if (intStringHolder!=null){
            dataList.clear();
            ((RecommendFriendsAdapter) adapter).notifyDataSetChanged();
        }
    }
}
