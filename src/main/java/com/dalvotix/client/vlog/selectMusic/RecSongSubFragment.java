/*
 * Shows the same recommended-song list as RecSongFragment, but without a title bar or search box.
 * It uses the sub-list layout so it can sit as the second tab page inside SelectSongFragment.
 * SongListRequest serves as presenter and loads pages of pageSize songs, which
 * VideoSelectSongAdapter binds from dataList.
 */
package com.dalvotix.client.vlog.selectMusic;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;

import java.util.ArrayList;

public class RecSongSubFragment extends TDataListFragment {
    @Override
    protected ListLogic createPresenter() {
        return createSongListRequest();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSongAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createSongListRequest();
    }

    protected SongListRequest createSongListRequest() {
        return new SongListRequest(tag,this);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_video_select_music_sub_rec;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Asks for the page one past pageNo; the cast depends on createPresenter returning a
     * SongListRequest.
     */
    @Override
    protected void requestData() {
        ((SongListRequest) presenter).loadSongs(pageNo+1,pageSize);
    }

    protected VideoSelectSongAdapter createSongAdapter() {
        return new VideoSelectSongAdapter(this, dataList);
    }

    /**
     * Paging stops only when a batch comes back empty; a batch of any size above zero leaves the
     * footer in NORMAL so the next scroll loads again.
     */
    @Override
    protected void updateLoadMoreState(ArrayList data) {
        if (recyclerLayout.getLoadMoreView() != null) {
            if (data.size() != 0) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
            } else {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

}
