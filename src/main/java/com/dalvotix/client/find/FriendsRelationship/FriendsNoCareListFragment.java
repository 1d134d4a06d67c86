/*
 * Lists friends not yet followed, with a header button that follows them all. friendsType (1 or 2)
 * picks the phone or Weibo empty text and is passed to the adapter. requestData is empty; refresh,
 * load-more and retry actions instead post a Bounds event on EventBus, and replies come back to
 * onLogicCallback. A FriendsRelationLoader serves as both presenter and logic: the follow-all
 * button sends a comma-joined uid list through it, and code 21 marks every item followed. Posted
 * ShareContent and IntStringHolder events toggle the header and empty view or clear the list.
 */
package com.dalvotix.client.find.FriendsRelationship;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.event.Bounds;
import com.dalvotix.client.find.FriendsRelationship.event.InviteRewardEvent;
import com.dalvotix.client.find.FriendsRelationship.event.ShareContent;
import com.dalvotix.client.find.FriendsRelationship.adapter.FriendsRecommendAdapter;
import com.dalvotix.client.find.FriendsRelationship.request.FriendsRelationLoader;
import com.dalvotix.client.find.FriendsRelationship.entity.FriendsInfo;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

/**
 * 查找关注— 未关注列表 推荐
 */
public class FriendsNoCareListFragment extends BaseFriendFragment {
    private int friendsType;
    private String logTag = FriendsNoCareListFragment.class.getSimpleName();
    private TextView headerNameView;
    private View headerView;
    private TextView allCareButton; //全部关注
    /**
     * Rebuilt from the current items on each follow-all tap, e.g. "12,34".
     */
    private String selectedUids; // 逗号分隔的好友uid
    private int resultArg;
    private TextView noDataButton;

    @Override
    protected ListLogic createPresenter() {
        return this.resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return this.newNoCareAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return this.resetRefreshState();
    }

    public static FriendsNoCareListFragment newInstance(int friendsType, int accountId) {
        // Only friendsType is stored in the arguments. handleArguments reads it back under the
        // same action_friends key.
        FriendsNoCareListFragment fragment = new FriendsNoCareListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("action_friends", friendsType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        this.friendsType = arguments.getInt("action_friends");
    }

    protected FriendsRelationLoader resetRefreshState() {
        // createPresenter and createLogic each call this, so they get two separate loaders with
        // the same tag.
        return new FriendsRelationLoader(this.logTag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this.getActivity());
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        headerView = view.findViewById(R.id.head_friend);
        // The header starts hidden. It is shown only after code 32500 or a type-2 ShareContent
        // finds items.
        headerView.setVisibility(View.GONE);
        headerNameView = headerView.findViewById(R.id.name);
        headerNameView.setText("待关注的好友");
        allCareButton = headerView.findViewById(R.id.all_care);
        allCareButton.setVisibility(View.VISIBLE);
        noDataButton = view.findViewById(R.id.no_data_btn);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected String getEmptyText() {
        return super.getEmptyText();
    }

    @Override
    protected void showEmpty() {
        // Shows content and marks load-more finished. It picks the empty text by friendsType; any
        // other type keeps the layout's text. It then flips to child 3 and shows the invite
        // button.
        this.showContent();
        this.recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        TextView tv = (TextView)this.getView().findViewById(R.id.tv_data_is_zero);
        if (friendsType == 1) {
            tv.setText("您的未关注手机好友为空");
        } else if (friendsType == 2) {
            tv.setText("您的未关注微博好友为空");
        }
        tv.setTextColor(this.getResources().getColor(R.color.b_color_t3));
        this.viewFlipper.setDisplayedChild(3);
        tv.setEnabled(true);
        noDataButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing recycleView, RefreshView refresh) {
                // Pull-to-refresh restarts counting from zero. When offline with items already
                // shown, loadedCount is restored to the item count so the next load-more continues
                // after them, and the refresh view returns to NORMAL.
                loadedCount = 0;
                pageNo = 0;// 下拉刷新
                if (!ToolUtils.checkNetwork(getActivity())) {
                    if (dataList.size() == 0) {
                        showNetError();
                    } else {
                        loadedCount = dataList.size();
                        showToastRes(R.string.err_no_net);
                        recyclerLayout.getRefreshView().setState(RefreshView.a_2.NORMAL);
                    }
                    return;
                }
                // Refresh, both retry views and the empty text all post this same Bounds, with 1
                // as the second argument.
                EventBus.getDefault().post(new Bounds(1, 1, pageSize, 3));
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing recycleView, LoadMoreView loadMore) {
                if (!ToolUtils.checkNetwork(getActivity())) {        // 上拉加载更多
                    if (dataList.size() == 0) {
                        showNetError();
                    } else {
                        showToastRes(R.string.err_no_net);
                        recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);// 加载更多
                    }
                    return;
                }
                // Load-more differs only in the second argument. With pageSize 10 and 20 items
                // loaded, it is 20 / 10 + 1 = 3.
                EventBus.getDefault().post(new Bounds(1, loadedCount / pageSize + 1, pageSize, 3));
            }
        });
        netErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                    return;
                }
                netErrorText.setEnabled(false);
                showLoading();
                EventBus.getDefault().post(new Bounds(1, 1, pageSize, 3));
            }
        });
        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                    return;
                }
                showLoading();
                noWifiLayout.setEnabled(false);
                EventBus.getDefault().post(new Bounds(1, 1, pageSize, 3));
            }
        });

        // 全部关注
        allCareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the non-empty uids, with spaces removed, into a comma list and counts
                // items whose status is 1. For example, uids "12", "3 4" and "" with statuses 1, 0
                // and 0 give "12,34" and a count of 1. That count differs from the size of 3, so
                // cancelFollow receives "12,34".
                int followedCount = 0;
                if (dataList != null && dataList.size() > 0) {
                    int count = 0;
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < dataList.size(); i++) {
                        String uid = ((FriendsInfo) dataList.get(i)).getUid();
                        if (!TextUtils.isEmpty(uid)) {
                            if (((FriendsInfo) dataList.get(i)).getStatus() == 1) {
                                count++;
                            }
                            sb.append(uid.replace(" ","").trim()).append(",");
                        }
                    }
                    // A buffer shorter than 2 characters holds no uid, so nothing is sent. A
                    // one-character uid gives "5," and passes.
                    if (sb.length() < 2) {
                        return;
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    selectedUids = sb.toString();
                    followedCount = count;
                }
                // The request is skipped when every item has status 1. Items with empty uids count
                // toward the list size but never toward followedCount.
                if (followedCount == dataList.size()) {
                    showToast("好友已全部关注");
                } else {
                    ((FriendsRelationLoader) presenter).cancelFollow(selectedUids);
                }
            }
        });

        noDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getActivity().getString(R.string.err_no_net));
                    return;
                }
                KGLog.d("debug", "tv_no_data");
                // The event is posted with type 1. The activity's InviteRewardEvent handler acts
                // only on type 2.
                EventBus.getDefault().post(new InviteRewardEvent(1));
            }
        });

        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(FriendsNoCareListFragment.this.getActivity())) {
                    showToast(FriendsNoCareListFragment.this.getActivity().getString(R.string.err_no_net));
                    return;
                }
                FriendsNoCareListFragment.this.noDataText.setEnabled(false);
                FriendsNoCareListFragment.this.showLoading();
                EventBus.getDefault().post(new Bounds(1, 1, pageSize, 3));
            }
        });
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // pageSize becomes 10 after super.loadData has run.
        setPageSize(10);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_friends_nocare_list;
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    public void onLogicCallback(LogicResult result, int code) {
        super.onLogicCallback(result, code);
        switch (code) {
            // Code 21 shows the success toast, sets status 1 on every item and redraws the list.
            case 21: // 一键关注
                this.showToast("一键关注成功");
                if (dataList != null) {
                    for (FriendsInfo bean : (java.util.List<FriendsInfo>) dataList) {
                        bean.setStatus(1);
                    }
                    ((FriendsRecommendAdapter) adapter).notifyDataSetChanged();
                }
                break;
            case 22:
                showToast(result.getMessage());
                break;
            case 19:
                resultArg = result.getArg1();
                break;
            case 32500:
                // Code 32500 shows the header only when items exist.
                if (headerView != null) {
                    if (dataList != null && dataList.size() > 0) {
                        headerView.setVisibility(View.VISIBLE);
                    } else {
                        headerView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    protected FriendsRecommendAdapter newNoCareAdapter() {
        // dataList is shared with the base class, so list changes appear here after
        // notifyDataSetChanged. friendsType is passed with whatever value it holds when the
        // adapter is created.
        return new FriendsRecommendAdapter(this.getActivity(), this.dataList, friendsType);
    }

    public void onEventMainThread(ShareContent relations) {
        // Only type 2 is handled. With items, the header shows; otherwise the header hides, the
        // empty view shows and the empty list is cleared.
        if (relations.type == 2) {
            if (dataList != null && dataList.size() > 0) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
                showEmpty();
                dataList.clear();
            }
            ((FriendsRecommendAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void onEventMainThread(IntStringHolder intStringHolder) {
        // Any non-null holder clears every item, whatever its contents, and then redraws.
        if (intStringHolder != null) {
            dataList.clear();
            ((FriendsRecommendAdapter) adapter).notifyDataSetChanged();
        }
    }
}
