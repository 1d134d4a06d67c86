/*
 * Shows the friends that can be invited for the source chosen by actionType, using the same list,
 * header and empty-state layout as the followed-friends list. Pull-to-refresh, load-more and the
 * retry views check the network and then post a Bounds event whose last argument is 4. Results
 * arrive through onLogicCallback. Tag 17 writes a count into the header, and tag 32500 shows or
 * hides the header based on dataList. The header title is set in initListeners, so initViews must
 * have run first. InviteFriendsAdapter receives actionType at construction, so handleArguments
 * must already have set it.
 */
package com.dalvotix.client.find.FriendsRelationship;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.dalvotix.client.find.FriendsRelationship.adapter.InviteFriendsAdapter;
import com.dalvotix.client.find.FriendsRelationship.request.FriendsDataRequest;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

/**
 * 可以邀请的好友列表
 */
public class FriendsInviteListFragment extends BaseFriendFragment {

    private String tag4 = FriendsInviteListFragment.class.getSimpleName();

    private TextView titleView5;
    private TextView  allCareView;
    private TextView countView;
    private View headView;
    /**
     * Comes from the "action_friends" argument. Values 1 and 2 choose the empty-state wording.
     */
    private int actionType;

    @Override
    protected ListLogic createPresenter() {
        return createRequest();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter37();
    }

    @Override
    protected BaseLogic createLogic() {
        return createRequest();
    }

    public static FriendsInviteListFragment newInstance(int actionType, int friendCount) {
        FriendsInviteListFragment fragment = new FriendsInviteListFragment();
        Bundle bundle = new Bundle();
        // Only actionType goes into the arguments bundle.
        bundle.putInt("action_friends",actionType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        headView = rootView.findViewById(R.id.head_friend);
        headView.setVisibility(View.GONE);
        countView = (TextView) headView.findViewById(R.id.num);
        titleView5 = (TextView) headView.findViewById(R.id.name);
        allCareView = (TextView) headView.findViewById(R.id.all_care);
        // The all_care view is hidden here, and nothing in this fragment shows it again.
        allCareView.setVisibility(View.GONE);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_friends_care_list;
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }


    protected FriendsDataRequest createRequest() {
        return null;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // Defaults to 0 when the key is missing, which matches neither empty-text case.
        actionType = arguments.getInt("action_friends");
    }

    @Override
    protected String getEmptyText() {
        return super.getEmptyText();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Depends on titleView5 having been found in initViews before this runs.
        titleView5.setText("可以邀请的好友");
    }

    protected InviteFriendsAdapter createAdapter37() {
        return new InviteFriendsAdapter(getActivity(),dataList,actionType);
    }
    @Override
    protected void initAdapter() {
        super.initAdapter();
        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing recycler, RefreshView refreshView) {
                // Both counters go to zero before the network check, so a refresh always requests
                // page 1.
                loadedCount = 0;
                pageNo = 0;
                if (!ToolUtils.checkNetwork(getActivity())) {
                    if (dataList.size() == 0) {
                        showNetError();
                    } else {
                        // Offline with rows on screen, loadedCount goes back to the current row
                        // count. For example, 30 rows with pageSize 10 makes the next load-more
                        // ask for page 4.
                        loadedCount = dataList.size();
                        showToastRes(R.string.err_no_net);
                        // Resets the refresh header because no request is made.
                        recyclerLayout.getRefreshView().setState(RefreshView.a_2.NORMAL);
                    }
                    return;
                }
                // Requests page 1 at the current pageSize.
                EventBus.getDefault().post(new com.dalvotix.client.find.FriendsRelationship.event.Bounds(1, 1, pageSize,4));
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing recycler, LoadMoreView loadMoreView) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    if (dataList.size() == 0) {
                        showNetError();
                    } else {
                        showToastRes(R.string.err_no_net);
                        // Marks the footer as failed, since no request left the device.
                        recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                    }
                    return;
                }
                // The page is loadedCount/pageSize+1 with integer division. With 20 loaded rows
                // and pageSize 10 it requests page 3.
                EventBus.getDefault().post(new com.dalvotix.client.find.FriendsRelationship.event.Bounds(1, (loadedCount/pageSize+1), pageSize,4));
            }

        });
        netErrorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToolUtils.showToast(getActivity(), getActivity().getString(R.string.err_no_net), Toast.LENGTH_SHORT);
                    return;
                }
                // Disabled so repeated taps do not post duplicate requests.
                netErrorText.setEnabled(false);
                showLoading();
                EventBus.getDefault().post(new com.dalvotix.client.find.FriendsRelationship.event.Bounds(1, 1, pageSize,4));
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
                // Posts the same first-page request as the other retry views.
                EventBus.getDefault().post(new com.dalvotix.client.find.FriendsRelationship.event.Bounds(1, 1, pageSize,4));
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
                EventBus.getDefault().post(new com.dalvotix.client.find.FriendsRelationship.event.Bounds(1, 1, pageSize,4));
            }

        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The size of 10 takes effect only after super.loadData completes.
        setPageSize(10);
    }

    @Override
    protected void showEmpty() {
        // The footer is set to NO_MORE so no further pages are requested, and the flipper then
        // shows child 3 with the empty message.
        showContent();
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        TextView emptyText = (TextView) getView().findViewById(R.id.tv_data_is_zero);
        if (actionType == 1) {
            emptyText.setText("您的通讯录邀请的好友是空的");
        } else if (actionType == 2) {
            emptyText.setText("您的微博邀请的好友是空的");
        }
        emptyText.setTextColor(getResources().getColor(R.color.b_color_t3));
        viewFlipper.setDisplayedChild(3);
        // Leaves the empty text enabled after each call.
        emptyText.setEnabled(true);
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int tag) {
        super.onLogicCallback(logicResult, tag);
        switch (tag){
            case 17://可邀请的好友数量
                   // arg1 of tag 17 is written into the header as decimal text.
                   int num = logicResult.getArg1();
                   if (!TextUtils.isEmpty(num+"")){
                       countView.setText(num+"");
                   }else {
                       countView.setText("");
                   }
                break;
            case 32500://根据列表是否有数据显示头部
                   // Guarded in case initViews has not yet set headView. The header is visible
                   // only when dataList has at least one row.
                   if (headView!=null) {
                       if (dataList != null && dataList.size() > 0) {
                           headView.setVisibility(View.VISIBLE);
                       } else {
                           headView.setVisibility(View.GONE);
                       }
                   }
                break;
        }
    }
}
