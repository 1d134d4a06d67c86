/*
 * Shows a paged list of crowdfunding items, 20 per page, filtered by a type chosen from a popup,
 * with an apply button that opens a web page for logged-in users. NewFundingListTask fetches each
 * page and reports through onLogicCallback, which lets the base list class handle the result
 * before hiding the lock-screen loading that a type change shows. Changing the type resets offset
 * and pageIndex, so loading starts again from page 1 of the new type.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.FundingAdapter;
import com.dalvotix.client.active.funding.FundingStatistics;
import com.dalvotix.client.active.funding.dialog.FundingTypePopup;
import com.dalvotix.client.active.logic.NewFundingListTask;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ActivityUtils;

/**
 * 众筹页面
 */

public class FundingActivity extends TDataListActivity {

    private View applyButton;
    private TextView typeSelectView;
    private FundingTypePopup typeDialog;
    /**
     * Type sent with every request; -99 until the user picks one in the popup, which is also shown
     * it as the current choice.
     */
    private int currentType = -99;

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }


    /**
     * Returns a new NewFundingListTask on each call, so creatLogic and provideListLogic do not
     * share one instance.
     */
    protected NewFundingListTask reloadAfterLogin() {
        return new NewFundingListTask(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_funding;
    }

    @Override
    protected void readIntentData(Intent savedInstanceState) {

    }

    @Override
    protected void initClass() {
        super.initClass();
        // Sent as pageSize on every request from toGetDataList.
        setPageSize(20);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        applyButton = findViewById(R.id.to_apply);
        typeSelectView = (TextView) findViewById(R.id.type_select);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("众筹");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        FundingStatistics.reportPageExposure();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        typeSelectView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The popup is built once on the first tap and reused; each show passes
                // currentType so the popup reflects the active filter.
                if (typeDialog == null) {
                    typeDialog = new FundingTypePopup(FundingActivity.this, FundingActivity.this);
                    typeDialog.setOnSelectListener(new FundingTypePopup.TypeSelectListener() {
                        @Override
                        public void onTypeSelected(String name, int status) {
                            // Resetting both counters makes toGetDataList ask for page 1 of the
                            // new type.
                            offset = 0;
                            pageIndex = 0;
                            currentType = status;
                            toGetDataList();
                            typeSelectView.setText(name);
                            showLockScreenLoading();
                        }
                    });
                }
                typeDialog.showWithStatus(typeSelectView, currentType);
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendStatistics.reportCrowdFundingApply();
                // The apply statistic is reported on every tap, even when the click then does
                // nothing because the list is empty or the user is sent to log in.
                if (items == null || items.size() == 0) {
                    return;
                }
                if (!MyApplication.getMyApplication().isLogin) {
                    toLogin();
                    return;
                }
                ActivityUtils.toH5Page(FundingActivity.this, "https://crowdfunding.example/h5/create/index");
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected boolean requiresLogin() {

        return false;
    }

    /**
     * pageIndex counts loaded pages from 0, so the request is for page pageIndex + 1; a fresh
     * start asks for page 1.
     */
    @Override
    protected void toGetDataList() {
        ((NewFundingListTask) logic).load(pageIndex + 1, pageSize, currentType);
    }

    protected FundingAdapter checkLogin() {
        return new FundingAdapter(this, items, this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        super.onLogicCallback(result, what);
        // Hides the lock-screen loading after every callback, whatever its code.
        hideLockScrrenLoading();
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void handleNoMore() {
        super.handleNoMore();
        // Unlike FundingFragment2, rows are cleared whenever any remain, without checking how many
        // were loaded.
        if (!items.isEmpty()) {
            items.clear();
            ((FundingAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isListEmpty() {
        // Counts as empty on a first page (offset 0) as well as when no rows are held.
        return offset == 0 || items.size() == 0;
    }
}
