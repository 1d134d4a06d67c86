/*
 * Shared base for the vlog list fragments: a lazily loading data list shown as a two-column grid.
 * It adds 7dp GridInset spacing and 13dp top and 80dp bottom padding with clipping off, and it
 * needs no login and registers no player. Subclasses supply the presenter, the adapter and their
 * own empty text or layout where they differ from the defaults here.
 */
package com.dalvotix.client.vlog.list;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.GridInset;
import com.dalvotix.client.vlog.VlogEntity;

import java.util.ArrayList;

public abstract class VlogListFragment<L extends ListLogic> extends TDataListFragmentLazyLoading<L, VlogEntity, VlogListAdapter> {


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The column count of 2 here matches the span passed to GridInset, and subclasses rely on
        // it when they offset adapter positions 0 and 1 as the first row.
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.getRecyclerView().addItemDecoration(new GridInset(2, DisplayUtil.dip2px(getContext(), 7f), true));
        // With clipToPadding off, items scroll through the top and bottom padding instead of being
        // cut off at its edge, so the 80dp bottom gap does not hide the last row.
        recyclerLayout.getRecyclerView().setPadding(0,DisplayUtil.dip2px(getContext(), 13f),0,DisplayUtil.dip2px(getContext(), 80f));
        recyclerLayout.getRecyclerView().setClipToPadding(false);

    }

    /**
     * Delegates to the base implementation unchanged.
     */
    @Override
    protected void markPlayPage(ArrayList<VlogEntity> dataList) {
        super.markPlayPage(dataList);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }


    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected String getEmptyText() {
        return "你还没有发表过Vlog作品哦";
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
