/*
 * Paged list of exchange records built on the template list activity. The base class calls
 * toGetDataList, which asks ExchangeLogListLoader for the next page, and ExchangeLogAdapter
 * renders the shared items list. Exposure is logged when the views are set up, and a click is
 * logged on back.
 */
package com.dalvotix.client.myhome.musiciantask;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.musiciantask.logic.ExchangeLogListLoader;
import com.dalvotix.client.myhome.musiciantask.adapter.ExchangeLogAdapter;

public class ExchangeLogActivity extends TDataListActivity {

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

    @Override
    protected boolean setNeedObserver() {
        // Returns false, unlike the other task list screens, so this one does not take part in
        // observation and does not react to CloseChoiceSongEvent.
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_exchangelog;
    }

    @Override
    protected void readIntentData(Intent intent) {
    }

    protected ExchangeLogListLoader reloadAfterLogin() {
        return new ExchangeLogListLoader(TAG, this);
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * pageIndex is 0-based here and the request is 1-based. For example, pageIndex 0 with pageSize
     * 20 asks for page 1 of 20 records.
     */
    @Override
    protected void toGetDataList() {
        ((ExchangeLogListLoader) logic).requestExchangeLogList(pageIndex + 1, pageSize);
    }

    @Override
    protected void beginAction() {
        super.beginAction();

    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        // Logged after the base back handling has run.
        MusicianTaskUmsLogger.sendClick4353();
    }

    @Override
    protected void initViews() {
        // Logged before super.initViews, so the exposure is sent even if the base view setup
        // throws.
        MusicianTaskUmsLogger.sendExposure4352();
        super.initViews();
        titleView.setText("");
    }

    @Override
    protected String getNoDataText() {
        return "";
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }


    protected ExchangeLogAdapter checkLogin() {
        return new ExchangeLogAdapter(this, items);
    }
}
