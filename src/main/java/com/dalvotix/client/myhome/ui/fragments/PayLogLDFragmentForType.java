/*
 * Lists account records of one kind in a paged, vertical list. The kind is an int put into the
 * arguments by newInstance and read back in handleArguments, and it falls back to 1 when absent.
 * AccountRecordList serves as both presenter and logic, and JdLogAdapter draws the inherited
 * dataList in mode 1. Each request passes whether the kind equals 1, so kind 2 and every other
 * value send false.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.adapter.JdLogAdapter;
import com.dalvotix.client.myhome.dialog.AccountRecordList;

public class PayLogLDFragmentForType extends TDataListFragment {


    /**
     * Kept at 1 when no bundle or no "type" key arrives.
     */
    private int type = 1;

    /**
     * Each call to resetRefreshState builds a new AccountRecordList, so the presenter and the
     * logic are separate objects.
     */
    @Override protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override protected RecyclerView.Adapter createAdapter() {
        return createJdLogAdapter();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * The "type" key must match the one handleArguments reads.
     */
    public static TDataListFragment newInstance(int type) {
        PayLogLDFragmentForType payLogLDFragmentForType = new PayLogLDFragmentForType();

        Bundle bundle = new Bundle();
        bundle.putInt("type",type);

        payLogLDFragmentForType.setArguments(bundle);

        return payLogLDFragmentForType;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_pay_log_jd;
    }

    protected AccountRecordList resetRefreshState(){
        return new AccountRecordList(tag,this);
    }

    /**
     * 通过该函数获取activity跳转到该fragment时传递的参数，即在newInstance方法中存放的参数
     */
    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        if (bundle != null) {
           // The default of 1 keeps the kind at 1 even when the bundle lacks the key.
           type = bundle.getInt("type",1);
        }

    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }
    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
    /**
     * The mode is set after the base load, and the cast relies on createAdapter having built a
     * JdLogAdapter.
     */
    @Override
    protected void loadData() {
        super.loadData();
        ((JdLogAdapter)adapter).setMode(1);
    }

    /**
     * Asks for page pageNo + 1, so pageNo 0 gives page 1. The type 1 tab sends true and the type 2
     * tab sends false, and the last argument is always 1.
     */
    @Override
    protected void requestData() {
        ((AccountRecordList) presenter).loadRecords(pageNo + 1, pageSize, type==1,1);
    }

    /**
     * The adapter is built over the inherited dataList.
     */
    protected JdLogAdapter createJdLogAdapter() {
        return new JdLogAdapter(dataList);
    }


}
