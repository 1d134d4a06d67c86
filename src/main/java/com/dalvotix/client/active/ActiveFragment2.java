/*
 * Lazy-loading variant of the official competition list on TDataListFragmentLazyLoading, otherwise
 * wired like ActiveFragment. A new ActiveListTask serves as both presenter and logic,
 * ActiveAdapter wraps dataList, and requestData pages by loaded count. It defines no callback
 * handling of its own, leaving results to the base class.
 */
package com.dalvotix.client.active;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.ActiveAdapter;
import com.dalvotix.client.active.logic.ActiveListTask;

public class ActiveFragment2 extends TDataListFragmentLazyLoading {

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter3();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * Called once per hook, so presenter and logic are separate task instances.
     */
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

    @Override
    protected void initAdapter() {
        super.initAdapter();
    }


    /**
     * Requests page loadedCount / pageSize + 1; for example, 25 loaded items at pageSize 10 gives
     * 2 + 1 = page 3, the page holding item 26. pageSize must be non-zero.
     */
    @Override
    protected void requestData() {
        //数据请求
        ((ActiveListTask) presenter).load(loadedCount / pageSize + 1, pageSize);
    }

    protected ActiveAdapter createAdapter3() {
        return new ActiveAdapter(getActivity(), dataList, this);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_active;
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
