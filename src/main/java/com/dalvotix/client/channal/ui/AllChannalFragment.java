/*
 * Shows every channel as a paged two-column grid that fetches its pages through ChannelListTask.
 * The presenter and logic hooks both call resetRefreshState. requestData casts the presenter to
 * ChannelListTask, so createPresenter has to keep returning that type.
 */
package com.dalvotix.client.channal.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.channal.adapter.ChannalListAdapter;
import com.dalvotix.client.channal.subscribe.ChannelListTask;

public class AllChannalFragment extends TDataListFragment {


    /**
     * Sent with every page request; nothing in this class assigns it, so it keeps the int default
     * of 0.
     */
    private int categoryId;

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }


    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * Returns a new task on each call, so the presenter and the logic are separate instances.
     */
    protected ChannelListTask resetRefreshState() {
        return new ChannelListTask(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(),2);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected String getEmptyText() {
        return "暂时没有频道在线，请稍后再试。";
    }

    /**
     * Page numbers start at 1 and use integer division. With pageSize 20, 40 loaded items ask for
     * page 3, and 45 loaded items ask for page 3 again.
     */
    @Override
    protected void requestData() {
        ((ChannelListTask)presenter).fetch(pageSize,loadedCount / pageSize + 1,categoryId);
    }

    /**
     * The adapter gets the same dataList the base class fills, so loaded pages show up through
     * this adapter.
     */
    protected ChannalListAdapter newAdapter() {
        return new ChannalListAdapter(getActivity(),dataList);
    }
}
