/*
 * Lazily loads a paged list of recorded works for one community block and shows it in a vertical
 * list through CmyWorksAdapter. newInstance stores only the block id, which handleArguments reads
 * back. requestData asks the RecordWorksList logic for the next page, using list type 1 and the
 * base class page size. loadData loads the native media-player libraries after the base load
 * starts, pull-to-refresh is turned off, and the fragment does not register with the player.
 */
package com.dalvotix.client.community.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.CmyWorksAdapter;
import com.dalvotix.client.community.list.RecordWorksList;
import com.dalvotix.client.live.core.player.IjkSingMediaPlayer;

public class CommunityWorksFragment_Record extends TDataListFragmentLazyLoading implements ScrollableViewHelper.ScrollableViewProvider {

    /**
     * This list type is sent with every fetch; the music fragment uses 2.
     */
    private int listType = 1;
    private int blockId;

    /**
     * Both factory methods build a RecordWorksList, and requestData casts presenter back to that
     * type.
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

    /**
     * Unlike the music fragment, no play-page paths are added to the arguments.
     */
    public static CommunityWorksFragment_Record newInstance(int id) {
        CommunityWorksFragment_Record fragment = new CommunityWorksFragment_Record();
        Bundle args = new Bundle();
        args.putInt("CommunityBlockId", id);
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

    protected RecordWorksList resetRefreshState() {
        return new RecordWorksList(tag, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The native player libraries are loaded after the base load has started its request.
        IjkSingMediaPlayer.loadNativeLibraries();
        recyclerLayout.setCanOverTop(false);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Uses the inherited pageSize rather than a fixed value, and pageNo + 1 means page 1 is asked
     * for when pageNo is 0.
     */
    @Override
    protected void requestData() {
        // 录音列表
        ((RecordWorksList) presenter).fetchRecordWorks(listType, blockId, pageNo + 1, pageSize);
    }

    protected CmyWorksAdapter createWorksAdapter() {
        // The adapter receives only the shared data list, with no item listener.
        return new CmyWorksAdapter(dataList);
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
        return "暂无录音";
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        // Returns false, so this fragment does not register with the player, unlike the music
        // fragment.
        return false;
    }
}
