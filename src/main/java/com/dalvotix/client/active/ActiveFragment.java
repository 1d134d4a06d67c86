/*
 * Fragment form of the official competition list, built on TDataListFragment. createPresenter and
 * createLogic each get a new ActiveListTask from resetRefreshState, the adapter comes from
 * createAdapter2 over the base dataList, and requestData pages through the task. Help-button
 * updates are ignored, and neither login nor player registration is needed.
 */
package com.dalvotix.client.active;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.ActiveAdapter;
import com.dalvotix.client.active.logic.ActiveListTask;

public class ActiveFragment extends TDataListFragment {
    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter2();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected void initState2() {
        super.initState2();
    }

    protected ActiveListTask resetRefreshState() {
        return new ActiveListTask(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    /**
     * Left empty, so requests to show or hide the help button have no effect here.
     */
    @Override
    public void updateHelpButton(boolean isShow) {
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
    }

    /**
     * The page number is loadedCount / pageSize + 1 with integer division, so 0 loaded items at
     * pageSize 10 gives page 1 and 30 gives page 4; pageSize must be non-zero. The cast relies on
     * createPresenter returning an ActiveListTask.
     */
    @Override
    protected void requestData() {
        //数据请求
        ((ActiveListTask) presenter).load(loadedCount / pageSize + 1, pageSize);
    }

    protected ActiveAdapter createAdapter2() {
        return new ActiveAdapter(getActivity(), dataList, this);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_active;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int task) {
        super.onLogicCallback(logicResult, task);
        switch (task) {
            case 32500:
                dataList.size();
                break;
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }
}
