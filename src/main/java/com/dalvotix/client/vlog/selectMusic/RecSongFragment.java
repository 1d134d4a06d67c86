/*
 * Lists recommended songs on a full screen with its own title bar and a search box, loading them
 * page by page through a SongListRequest presenter. Tapping the search box posts a ValueHolder(0)
 * on the default EventBus instead of searching here, so whichever subscriber receives that event
 * decides what happens. Rows use VideoSelectSongAdapter over the base class's dataList.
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
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class RecSongFragment extends TDataListFragment {
    private View searchLayout;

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
        return R.layout.fragment_video_select_music_rec;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        bindTitleBar(view);
        // initAdapter attaches a click handler to this view, so the lookup has to have run before
        // initAdapter or that call hits a null view.
        searchLayout=view.findViewById(R.id.layout_search);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // titleView and helpButton come from bindTitleBar in initViews, so this relies on
        // initViews having run first.
        titleView.setText("添加配乐");
        helpButton.setVisibility(View.GONE);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ValueHolder(0));
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Requests the page after pageNo, e.g. pageNo 0 asks for page 1; the cast works because
     * createPresenter supplies a SongListRequest.
     */
    @Override
    protected void requestData() {
        ((SongListRequest) presenter).loadSongs(pageNo+1,pageSize);
    }

    protected VideoSelectSongAdapter createSongAdapter() {
        return new VideoSelectSongAdapter(this, dataList);
    }

    /**
     * Unlike MySongSubFragment, any non-empty batch keeps the footer NORMAL, even a short one;
     * only an empty batch switches it to NO_MORE, so the end of the list costs one extra request.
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
