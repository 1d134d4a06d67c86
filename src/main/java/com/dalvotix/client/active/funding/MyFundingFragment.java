/*
 * Lists the funding projects the user has published, twenty per page; MyFundingActivity uses it as
 * its first pager page. The fragment template gets a FundingReleaseList from createPresenter and a
 * MyFundingAdapter from createFundingAdapter, and it calls requestData for pages. Row action 1
 * stores the project id and opens a publish dialog whose confirm calls publishProject. On success,
 * the matching row is changed in place and redrawn. Header views open the H5 creation page or the
 * drafts screen, and resumes after the first callback reload page one while the fragment is
 * visible.
 */
package com.dalvotix.client.active.funding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.NewFunding;
import com.dalvotix.client.active.logic.FundingReleaseList;
import com.dalvotix.client.active.funding.adapter.MyFundingAdapter;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.LogoutDialog;

/**
 * 我的众筹
 */

public class MyFundingFragment extends TDataListFragment {
    private TextView countText;
    private View draftsView;
    private View publishLayout;
    private LogoutDialog publishDialog;
    /**
     * Id of the project whose publish dialog was opened last; case 2 of onLogicCallback uses it to
     * find the row to update.
     */
    private int selectedId;
    // stays true until the first logic callback, so the first onResume does not reload
    private boolean skipResume = true;

    @Override
    protected ListLogic createPresenter() {
        return createFundingLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createFundingAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createFundingLogic();
    }

    /**
     * Builds a new fragment with an empty argument Bundle; MyFundingActivity calls this for its
     * first page.
     */
    public static MyFundingFragment resetRefreshState() {
        Bundle args = new Bundle();
        MyFundingFragment fragment = new MyFundingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected FundingReleaseList createFundingLogic() {
        // Returns a new instance on each call, so createPresenter and createLogic each get their
        // own. requestData and publishProject cast presenter to this type.
        return new FundingReleaseList(tag, this);
    }

    @Override
    protected void initState2() {
        super.initState2();
        // Twenty rows per page, which requestData passes on as pageSize.
        setPageSize(20);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        countText = (TextView) view.findViewById(R.id.count);
        draftsView = view.findViewById(R.id.drafts);
        publishLayout = view.findViewById(R.id.layout_publish);
    }


    @Override
    protected void initAdapter() {
        super.initAdapter();
        // These listeners use views found in initViews, so initViews must have run before this
        // method.
        publishLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                FundingStatistics.reportAddClick();
                openCreatePage();
            }
        });
        draftsView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(getActivity(), MyFundingDraftsActivity.class);
                startActivity(intent);
                FundingStatistics.reportRemindClick();
            }
        });
    }

    public void openCreatePage() {
        // Logged-out users are sent to login instead of the creation page.
        if (!MyApplication.getMyApplication().isLogin) {
            toLogin();
            return;
        }
        ActivityUtils.toH5Page(this, "https://crowdfunding.example/h5/create/index");
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Requests page pageNo + 1, so pageNo 0 asks for page 1. The 100 is passed to
     * FundingReleaseList unchanged.
     */
    @Override
    protected void requestData() {
        ((FundingReleaseList) presenter).requestData(pageNo + 1, pageSize, 100);
    }

    protected MyFundingAdapter createFundingAdapter() {
        MyFundingAdapter myFundingAdapter = new MyFundingAdapter(this, dataList);
        myFundingAdapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder holder) {
                // Only action 1 is handled; any other action from the adapter is ignored.
                int action = holder.getAction();
                switch (action) {
                    case 1:
                        selectedId = holder.getId();
                        // The dialog is built once and reused; its confirm reads selectedId at
                        // click time, so it publishes the row opened last.
                        if (publishDialog == null) {
                            publishDialog = new LogoutDialog(getActivity());
                            publishDialog.hideMessage().setTitle("您的众筹已通过审核，赶紧发布吧！")
                                    .setExitText("发布").setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    publishProject();
                                }
                            });
                        }
                        publishDialog.show();
                        break;
                    default:
                        break;
                }
            }
        });
        return myFundingAdapter;
    }

    @Override
    protected String getEmptyText() {
        return "宝贝，你没有发布过的众筹项目\n快来发起众筹吧～";
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_my_funding;
    }

    @Override
    protected void loadData() {
        super.loadData();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads only once a callback has arrived and while the fragment is shown and marked
        // visible to the user, so a pager page that is off screen does not reload.
        if (!skipResume && isVisible() && getUserVisibleHint()) {
            refreshData();
        }
    }

    public void refreshData() {
        if (recyclerLayout != null) {
            // Waits 200 ms before fetching; if recyclerLayout is null, nothing is reloaded.
            recyclerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Resetting pageNo to 0 makes requestData fetch page 1.
                    loadedCount = 0;
                    pageNo = 0;
                    requestData();
                }
            }, 200);
        }
    }

    private void publishProject() {
        // Only positive ids are sent; the lock stays up until callback 2 or 3 hides it.
        if (selectedId > 0) {
            showLockScreenLoading();
            ((FundingReleaseList) presenter).releaseProject(selectedId);
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        super.onLogicCallback(result, what);
        skipResume = false;
        switch (what) {
            case 1:
                // Unlike the drafts screen, a count of 0 or less leaves the earlier text in place.
                if (result.getArg1() > 0) {
                    countText.setText(String.format("（%s）", result.getArg1()));
                }
                break;
            case 2:
                hideLockScrrenLoading();
                showToast("发布成功");
                // The list is not refetched. The first item whose id equals selectedId gets status
                // 2 and only that position is redrawn; if no id matches, nothing changes.
                if (dataList != null && dataList.size() > 0) {
                    for (int i = 0; i < dataList.size(); i++) {
                        // Every item in dataList is cast to NewFunding.
                        if (((NewFunding) dataList.get(i)).getId() == selectedId) {
                            ((NewFunding) dataList.get(i)).setStatus(2);
                            ((MyFundingAdapter) adapter).notifyItemChanged(i);
                            break;
                        }
                    }
                }
                break;
            case 3:
                // On failure the lock is removed and the server's message is shown.
                hideLockScrrenLoading();
                showToast(result.getMessage());
                break;
            default:
                break;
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
    }

    @Override
    protected void showNetworkSlow() {
        super.showNetworkSlow();
    }

    @Override
    protected void showErrorText(String errorText) {
        super.showErrorText(errorText);
    }

    @Override
    protected void hideFrontLayout() {
        super.hideFrontLayout();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }
}
