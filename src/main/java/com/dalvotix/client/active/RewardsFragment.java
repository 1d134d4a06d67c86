/*
 * Declares a list fragment on TDataListFragment whose hooks supply nothing: the presenter, logic,
 * adapter and layout manager factories return null, the layout id is 0, requestData sends no
 * request, and login is not required. createPresenter and createLogic both delegate to
 * resetRefreshState, and createAdapter delegates to createAdapter7.
 */
package com.dalvotix.client.active;

import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.dalvotix.client.active.adapter.ActiveListAdapter;
import com.dalvotix.client.active.logic.RewardListBase;

public class RewardsFragment extends TDataListFragment {


    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter7();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return 0;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return null;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void requestData() {

    }



    protected ActiveListAdapter createAdapter7() {
        return null;
    }


    protected RewardListBase resetRefreshState() {
        return null;
    }



}
