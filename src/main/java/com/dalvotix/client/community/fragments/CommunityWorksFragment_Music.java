/*
 * Lazily loads a paged list of music works for one community block and shows it in a vertical list
 * through CommunityWorksMusicAdapter. newInstance puts the block id and the play-page paths into
 * the arguments, and handleArguments reads the id back. requestData then asks the MyWorksList
 * logic for the next page, using list type 2 and a page size of 20. loadData attaches the
 * presenter to the play page before the base load runs, and pull-to-refresh is turned off.
 */
package com.dalvotix.client.community.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.CommunityWorksMusicAdapter;
import com.dalvotix.client.community.list.MyWorksList;

public class CommunityWorksFragment_Music extends TDataListFragmentLazyLoading implements ScrollableViewHelper.ScrollableViewProvider {
    /**
     * This list type is sent with every fetch; the record fragment uses 1.
     */
    private int listType = 2;
    private int blockId;
    /**
     * A fixed page size of 20 is used here instead of the base class pageSize.
     */
    private int pageSize2 = 20;

    /**
     * Both factory methods build a MyWorksList, and requestData casts presenter back to that type.
     */
    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createWorksAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    public static CommunityWorksFragment_Music newInstance(int id, String parentPagePath, String pagePath) {
        CommunityWorksFragment_Music fragment = new CommunityWorksFragment_Music();
        Bundle args = new Bundle();
        args.putInt("CommunityBlockId", id);
        // Adds the parent and current page paths that the base play logic reads.
        SingBaseSupportFragment.putPlayArgs(args, parentPagePath, pagePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        if (bundle != null) {
            // If the bundle is missing, blockId stays 0.
            blockId = bundle.getInt("CommunityBlockId");
        }
    }

    protected MyWorksList resetRefreshState() {
        return new MyWorksList(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void loadData() {
        // The presenter is attached to the play page before the base load starts its first
        // request.
        attachPlayPage(presenter);
        super.loadData();
        recyclerLayout.setCanOverTop(false);
    }

    /**
     * pageNo + 1 is requested, so with pageNo at 0 the call fetches page 1, and after page 1 it
     * fetches page 2.
     */
    @Override
    protected void requestData() {
        ((MyWorksList) presenter).fetchWorks(listType, blockId, pageNo + 1, pageSize2);
    }

    protected CommunityWorksMusicAdapter createWorksAdapter() {
        return new CommunityWorksMusicAdapter(dataList, this);
    }

    @Override
    public View getScrollableView() {
        // Returns null until the list layout has been created.
        return recyclerLayout == null ? null : recyclerLayout.getRecyclerView();
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_community_works_record;
    }

    @Override
    protected String getEmptyText() {
        return "暂无作品";
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }
}
