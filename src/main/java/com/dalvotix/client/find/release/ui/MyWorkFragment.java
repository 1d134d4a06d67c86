/*
 * Shows a lazily loaded, paged list of songs of one type, read from the "key_type" argument. A
 * SongListTask is used as both the presenter and the logic object. The presenter is attached
 * before the base class starts loading. Each page request asks it for the next page of 20 songs,
 * which a SongHandlerAdapter draws over the shared dataList.
 */
package com.dalvotix.client.find.release.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.adapter.SongHandlerAdapter;
import com.dalvotix.client.find.release.request.SongListTask;

public class MyWorkFragment extends TDataListFragmentLazyLoading {

    private String type;

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }


    /**
     * Each call builds a new SongListTask bound to this fragment's tag, with the fragment as its
     * callback; createPresenter and createLogic both come through here.
     */
    protected SongListTask resetRefreshState() {
        return new SongListTask(tag, MyWorkFragment.this);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // A missing key leaves type null, and requestData then reads the arguments again.
        type = arguments.getString("key_type");
    }

    @Override
    protected void initState2() {
        super.initState2();
        // Runs after the base setup, so 20 is the page size in force for every request.
        setPageSize(20);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected void requestData() {
        // If type is still empty, the arguments are read again first; pageNo + 1 asks for the next
        // page, so with pageNo 0 the request is page 1 of 20.
        if(TextUtils.isEmpty(type))
            handleArguments(getArguments());
        ((SongListTask)presenter).loadSongs(type,pageNo + 1 ,pageSize);
    }

    protected SongHandlerAdapter newAdapter() {
        return new SongHandlerAdapter(dataList, getActivity(),null);
    }

    @Override
    protected void loadData() {
        // Attached before the base load starts, so the presenter is in place when the first
        // request goes out.
        attachPresenter(presenter);
        super.loadData();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }
}
