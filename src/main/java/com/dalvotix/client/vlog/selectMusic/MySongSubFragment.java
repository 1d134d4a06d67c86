/*
 * Shows a page-by-page list of the user's own songs for one work type, so one can be picked as
 * background music. newInstance stores the type in the arguments, and handleArguments reads it
 * back into workType. requestData then passes the type and a page number to the SongLoader that
 * serves as presenter. Each batch is bound through VideoSelectSongAdapter over the shared
 * dataList, and updateLoadMoreState uses the batch size to decide whether the footer allows
 * further loading.
 */
package com.dalvotix.client.vlog.selectMusic;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.loader.SongLoader;

import java.util.ArrayList;

public class MySongSubFragment extends TDataListFragment {
    /**
     * Set only from the "work_type" argument in handleArguments; SelectMySongFragment creates one
     * instance with "yc" and one with "fc".
     */
    private String workType;

    @Override
    protected ListLogic createPresenter() {
        return createSongLoader();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSongAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createSongLoader();
    }

    /**
     * workType is only filled from the arguments this factory sets, so instances are meant to come
     * from here rather than the constructor.
     */
    public static MySongSubFragment newInstance(String type) {
        MySongSubFragment f = new MySongSubFragment();
        Bundle b = new Bundle();
        b.putString("work_type", type);
        f.setArguments(b);
        return f;
    }

    /**
     * Serves as both presenter and logic; requestData casts presenter back to SongLoader, which
     * holds only because createPresenter returns this type.
     */
    protected SongLoader createSongLoader() {
        return new SongLoader(tag,this);
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        workType=bundle.getString("work_type");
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
     * Derives the page from what is already loaded: with pageSize 20 and loadedCount 40 it asks
     * for page 40/20+1 = 3, so a partial last page is requested again rather than skipped.
     */
    @Override
    protected void requestData() {
        ((SongLoader) presenter).loadUserSongs(workType,loadedCount/pageSize+1,pageSize,1);
    }

    protected VideoSelectSongAdapter createSongAdapter() {
        return new VideoSelectSongAdapter(this, dataList);
    }

    /**
     * A batch shorter than pageSize ends paging. A full batch keeps the footer NORMAL.
     * Without a footer view, nothing changes.
     */
    @Override
    protected void updateLoadMoreState(ArrayList data) {
        if (recyclerLayout.getLoadMoreView() != null) {
            if (data.size() >= pageSize) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
            } else {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }
        }
    }

    @Override
    protected String getEmptyText() {
        return "还木有作品噢~";
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

}
