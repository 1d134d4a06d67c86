/*
 * Shows a paged list of account records in a vertical list. AccountRecordList serves as both
 * presenter and logic, and JdLogAdapter draws dataList. requestData asks the presenter for the
 * page after pageNo, always passing 0 as the last argument.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.adapter.JdLogAdapter;
import com.dalvotix.client.myhome.dialog.AccountRecordList;

public class PayLogJDFragment extends TDataListFragment {

    /**
     * Each call to resetRefreshState builds a new loader, so the presenter is a different object
     * from the logic.
     */
    @Override protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override protected RecyclerView.Adapter createAdapter() {
        return createJdLogAdapter();
    }

    @Override protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_pay_log_jd;
    }

    protected AccountRecordList resetRefreshState(){
        // tag comes from the base class; the presenter and the logic each get their own
        // AccountRecordList.
        return new AccountRecordList(tag,this);
    }
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * pageNo comes from the base class; with pageNo 0 the request is for page 1, and with pageNo 2
     * it is for page 3.
     */
    @Override
    protected void requestData() {
        ((AccountRecordList) presenter).loadRecords(pageNo + 1, pageSize, 0);
    }

    /**
     * The adapter is built over the inherited dataList, the list that the base class fills.
     */
    protected JdLogAdapter createJdLogAdapter() {
        return new JdLogAdapter(dataList);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
