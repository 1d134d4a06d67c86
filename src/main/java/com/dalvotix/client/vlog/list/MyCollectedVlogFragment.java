/*
 * Lists the user's collected vlogs in the shared two-column vlog grid. Both the presenter and the
 * logic come from createCollectedPresenter, a VlogListLogic bound to the fragment tag, and each
 * page request asks it for the page after pageNo. The adapter is built with list type 2 and source
 * -1.
 */
package com.dalvotix.client.vlog.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

/**
 * 我的收藏Vlog fragment
 */
public class MyCollectedVlogFragment extends VlogListFragment {


    @Override
    protected ListLogic createPresenter() {
        return createCollectedPresenter();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createVlogAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createCollectedPresenter();
    }
    /**
     * Factory that returns a new fragment with no arguments.
     */
    public static MyCollectedVlogFragment resetRefreshState(){
        MyCollectedVlogFragment fragment=new MyCollectedVlogFragment();
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
    }

    /**
     * Called separately by createPresenter and createLogic, so each call builds its own
     * VlogListLogic.
     */
    protected VlogListLogic createCollectedPresenter() {
        return new VlogListLogic(tag, this);
    }

    /**
     * Requests pageNo + 1, so while pageNo is 0 the first request is for page 1.
     */
    @Override
    protected void requestData() {
        ((VlogListLogic) presenter).requestVlogList(pageNo + 1, pageSize);

    }

    protected VlogListAdapter createVlogAdapter() {
        return new VlogListAdapter(this, dataList, 2, -1);
    }

    @Override
    protected void showNoMore() {
        // Shows the empty state when nothing is loaded or pageNo is still 0; otherwise it marks
        // the footer as no-more, and only if a footer exists.
        if (dataList.size() == 0 || pageNo == 0) {
            showEmpty();
        } else {
            if (recyclerLayout.getLoadMoreView() != null) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
            }
        }
    }

    @Override
    protected String getEmptyText() {
        return "快去收藏喜欢的Vlog吧";
    }

}
