/*
 * Shows one category of messages as a chat-style list. Pull-to-refresh fetches the next page and
 * inserts it above the current items, while bottom load-more stays off. The category comes from
 * the intent and picks both the title and the request parameter. An empty page removes the refresh
 * view, which ends paging.
 */
package com.dalvotix.client.myhome.message;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.message.adapter.BlockNotityAdapter;
import com.dalvotix.client.myhome.message.list.BlockMessageList;

import java.util.ArrayList;
import java.util.Collections;

public class BlockMessageActivity extends TDataListActivity {
    /**
     * Message category read from the intent; 10 and 11 get their own titles, and any other value
     * falls back to the generic one.
     */
    private int category ;

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected boolean enableLoadMore() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_musician_message;
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }


    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    public String getOtherName() {
        switch (category) {
            case 10:
                return "圈子信息";
            case 11:
                return "管理员信息";
        }
        return "消息";
    }

    @Override
    protected void initViews() {
        super.initViews();
        View helpButton = this.findViewById(R.id.client_layer_help_button);
        helpButton.setVisibility(View.INVISIBLE);
        this.helpButton.setVisibility(View.VISIBLE);
        switch (category) {
            case 10:
                titleView.setText("圈子信息");
                break;
            case 11:
                titleView.setText("管理员信息");
                break;
            default:
                titleView.setText("消息");
        }
        hideLoadingState();
    }

    @Override
    public void onRefresh() {
        super.onLoadMore();
    }

    @Override
    protected void updateLoadMoreState(ArrayList datas) {
        // Bottom load-more is always marked as exhausted, so paging only goes through the refresh
        // view at the top.
        if (refreshLayout.getLoadMoreView() != null)
            refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
        if (refreshLayout.getRefreshView() != null) {
            // An empty batch means nothing older is left, so the refresh view is removed instead
            // of just completed.
            if (datas.size() == 0) {
                refreshLayout.setRefreshView(null);
            } else {
                refreshLayout.getRefreshView().onRefreshComplete();
            }
        }
    }

    @Override
    protected void handleNoMore() {
        if (items.size() == 0) {
            showNoData();
        } else {
            if (refreshLayout.getRefreshView() != null)
                refreshLayout.setRefreshView(null);
        }
    }

    @Override
    protected void appendData(ArrayList datas) {
        // older messages are put on top of the list
        Collections.reverse(datas);
        // The size before insertion tells a first load (0) apart from a page of older messages.
        final int pos = items.size();
        items.addAll(0, datas);
        // offset counts every item received so far; batches of 20 and then 15 leave it at 35.
        offset += datas.size();
        onDataChanged();

        final LinearLayoutManager layoutManager = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
        // On the first load, jump to the last item so the newest message is in view.
        if (pos == 0) {
            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(0, datas.size());
            // Once the new rows are laid out, step back one position. A first visible item of 5
            // scrolls to 4, while a first visible item of 0 or 1 leaves the view as it is.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (layoutManager.findFirstVisibleItemPosition() - 1 <= 0)
                        return;
                    refreshLayout.getRecyclerView().scrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1);
                }
            }, 100);
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * Builds a new BlockMessageList on every call; creatLogic and provideListLogic both go through
     * here, so they get separate instances.
     */
    protected BlockMessageList reloadAfterLogin() {
        return new BlockMessageList(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        // A missing extra defaults to category 10.
        category = intent.getIntExtra("category", 10);
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Asks for the page after pageIndex, filtered by category; pageIndex 0 requests page 1.
     */
    @Override
    protected void toGetDataList() {
        ((BlockMessageList) logic).requestBlockPage(pageIndex + 1, category);
    }

    /**
     * The adapter is given items, the list that appendData fills and then notifies about.
     */
    protected BlockNotityAdapter checkLogin() {
        return new BlockNotityAdapter(this, items, TAG);
    }


    @Override
    public void onLogicCallback(LogicResult result, int what) {
        super.onLogicCallback(result, what);

    }

}
