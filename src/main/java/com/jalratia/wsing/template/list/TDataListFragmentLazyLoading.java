/*
 * Makes the first automatic load wait until the fragment is both created and visible to the user.
 * dataLoaded ensures this happens at most once, whether onActivityCreated or setUserVisibleHint
 * gets there first. The inherited loadData is disabled so that nothing starts while the page is
 * hidden.
 */
package com.jalratia.wsing.template.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.util.ToolUtils;

/**
 * 懒加载 Fragment
 */
public abstract class TDataListFragmentLazyLoading<L2 extends ListLogic, D, A extends RecyclerView.Adapter>
        extends TDataListFragment<L2, D, A> {

    private boolean dataLoaded = false;

    @Override
    protected void initListeners() {
        super.initListeners();
        // The footer is reset, so it does not start in any leftover state before the first lazy
        // load.
        if(recyclerLayout.getLoadMoreView() != null) {
            recyclerLayout.getLoadMoreView().reset();
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only if the fragment is already visible when its activity is created. The post
        // delays showLoading until the widget's queued work has run, and skips it if the footer is
        // already LOADING.
        if (!dataLoaded && getUserVisibleHint()) {
            if (ToolUtils.checkNetwork(getActivity())) {
                if (!requiresLogin()) {
                    recyclerLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if(recyclerLayout.getLoadMoreView().getState() != LoadMoreView.LoadMoreState.LOADING)showLoading();
                        }
                    });
                } else {
                    loadDataIfVisible();
                }
            } else {
                showNetError();
            }
            dataLoaded = true;
        }
    }

    @Override
    protected void showEmpty() {
        super.showEmpty();
        // Unlike the base class, tapping the empty screen is allowed to retry.
        noDataText.setEnabled(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the view is attached, so an early hint is left to
        // onActivityCreated. dataLoaded is set even for login pages, so this path runs only once.
        if (isVisibleToUser && isVisible() && !dataLoaded) {
            if (!requiresLogin()) {
                if (ToolUtils.checkNetwork(getActivity())) {
                    showLoading();
                    loadDataIfVisible();
                } else {
                    showNetError();
                }
            }
            dataLoaded = true;
        }
    }
}
