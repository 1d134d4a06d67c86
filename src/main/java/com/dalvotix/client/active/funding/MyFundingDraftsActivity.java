/*
 * Shows the user's draft funding projects as a paged list and lets any draft be deleted. The list
 * template gets a FundingProjectList from provideListLogic and a FundingDraftsAdapter over items
 * from createAdapter, and it calls toGetDataList to fetch pages. Results arrive in
 * onLogicCallback, keyed by the what code. Tapping a row stores its id and opens a confirm dialog
 * that calls deleteDraft; a successful delete refetches from the first page. The apply view opens
 * an H5 creation page, but only for logged-in users.
 */
package com.dalvotix.client.active.funding;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.logic.FundingProjectList;
import com.dalvotix.client.active.funding.adapter.FundingDraftsAdapter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.LogoutDialog;

/**
 * 我的众筹-草稿箱
 */
public class MyFundingDraftsActivity extends TDataListActivity {
    private TextView countText;
    private View toApplyView;
    private View titleLayout;
    private LogoutDialog deleteDialog;
    /**
     * Id of the row whose delete dialog was opened last; deleteDraft reads it on confirm and sends
     * nothing when it is 0 or less.
     */
    private int selectedId;
    // stays true until the first logic callback, so the first onResume does not reload
    private boolean skipResume = true;

    @Override
    protected BaseLogic creatLogic() {
        // Each call builds a new FundingProjectList, so creatLogic and provideListLogic hand out
        // separate instances.
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        // toGetDataList and deleteDraft cast logic to FundingProjectList, so the instance the
        // template keeps there must be of this type.
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Only builds the adapter; beginAction casts adapter back to FundingDraftsAdapter to
        // attach the row listener.
        return checkLogin();
    }

    @Override
    protected String getNoDataText() {
        return "这里空空如也，快去筹备众筹吧～";
    }

    protected FundingProjectList reloadAfterLogin() {
        return new FundingProjectList(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_my_funding_drafts;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void initClass() {
        super.initClass();
        // Twenty rows per page; toGetDataList sends pageSize with every request.
        setPageSize(20);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        countText = (TextView) findViewById(R.id.count);
        toApplyView = findViewById(R.id.to_apply);
        titleLayout = findViewById(R.id.title_layout);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("草稿");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        toApplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreatePage();
            }
        });
    }

    private void openCreatePage(){
        // Logged-out users are sent to login instead, even though requiresLogin returns false for
        // the screen itself.
        if (!MyApplication.getMyApplication().isLogin) {
            toLogin();
            return;
        }
       ActivityUtils.toH5Page(this,"https://crowdfunding.example/h5/create/index/#/zizhi/index");
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void beginAction() {
        ((FundingDraftsAdapter) adapter).setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder holder) {
                // The id is stored before the dialog shows; the dialog is built once and reused,
                // and its confirm reads selectedId at click time, so it deletes the row tapped
                // last.
                selectedId = holder.getId();
                if (deleteDialog == null) {
                    deleteDialog = new LogoutDialog(MyFundingDraftsActivity.this);
                    deleteDialog.hideMessage().setTitle("确定删除该项目吗？删除后无法恢复！")
                            .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    deleteDraft();
                                }
                            });
                }
                deleteDialog.show();
            }
        });
        super.beginAction();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume after the first callback reloads from page one.
        if (!skipResume) {
            refreshStatus();
        }
    }

    public void refreshStatus() {
        if (refreshLayout != null) {
            // The reload runs 200 ms later on the refresh layout's queue; if that view is null,
            // nothing is reloaded.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With pageIndex reset to 0, toGetDataList asks for page 1.
                    offset = 0;
                    pageIndex = 0;
                    toGetDataList();
                }
            }, 200);
        }
    }

    private void deleteDraft() {
        // The lock-screen loading stays up until callback 2 or 3 hides it.
        if (selectedId > 0) {
            showLockScreenLoading();
            ((FundingProjectList) logic).deleteProject(selectedId);
        }
    }

    /**
     * Request pages are 1-based: pageIndex 0 fetches page 1 and pageIndex 2 fetches page 3. The
     * trailing 0 is passed to FundingProjectList unchanged.
     */
    @Override
    protected void toGetDataList() {
        ((FundingProjectList) logic).requestData(pageIndex + 1, pageSize,0);
    }


    protected FundingDraftsAdapter checkLogin() {
        return new FundingDraftsAdapter(this,items);
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        super.onLogicCallback(result, what);
        // Any callback code clears the flag, including failures.
        skipResume = false;
        switch (what) {
            case 1:
                // A count of 0 or less clears the label, while a count of 5 shows as （5）.
                if (result.getArg1() > 0) {
                    countText.setText(String.format("（%s）", result.getArg1()));
                } else {
                    countText.setText("");
                }
                break;
            // After a delete the whole list is refetched instead of removing the row locally.
            case 2:
                hideLockScrrenLoading();
                showToast("删除成功");
                refreshStatus();
                break;
            case 3:
                // On failure the lock is removed and the server's message is shown.
                hideLockScrrenLoading();
                showToast(result.getMessage());
                break;
            case 4:
                // Shows the apply entry; nothing in this class hides it again.
                toApplyView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleNoMore() {
        // No rows on the first page means the list is empty, so the empty view is shown; on later
        // pages only the footer switches to NO_MORE.
        if (pageIndex == 0) {
            showNoData();
        } else {
            // The footer view can be null, so it is checked before its state is set.
            if (refreshLayout.getLoadMoreView() != null) {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }
        }
    }

    @Override
    protected void showNoData() {
        super.showNoData();
    }

    @Override
    protected void showNetworkBusy() {
        super.showNetworkBusy();
    }

    @Override
    protected void showErrorMessage(String message) {
        super.showErrorMessage(message);
    }

    @Override
    protected void hideLoadingState() {
        super.hideLoadingState();
    }
}
