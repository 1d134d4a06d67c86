/*
 * Fragment form of the song-list grid, with two lists per row. The current type starts as "推荐" and
 * decides which SongListResponseHandler request requestData sends, and the page number is derived
 * from how many items are already loaded. Tapping the type area opens SelectSongListTypeActivity.
 * A returned tag replaces the type, empties the list and restarts paging at page 1.
 */
package com.dalvotix.client.musicbox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.musicbox.SelectSongListTypeActivity;
import com.dalvotix.client.musicbox.request.SongListResponseHandler;

public class DJSongListFragment extends TDataListFragment{
    /*声明成员变量*/
    /**
     * 歌单类型选择标题栏
     */
    private TextView typeTitle;
    /**
     * 歌单类型选择区域
     */
    private RelativeLayout songListLayout;

    /**
     * 当前选择的歌单类型
     */
    String typeTag;
    /**
     * 排序方式(默认按播放量排)
     */
    int sortType = 0;
    /**
     * 每一排的歌单个数
     */
    int spanCount = 2;

    @Override
    public void handleArguments(Bundle bundle) {

    }

    @Override
    protected ListLogic createPresenter() {
        // createPresenter and createLogic each build their own new handler. requestData casts
        // presenter to SongListResponseHandler, so this must keep returning that type.
        return resetRefreshState();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSongListAdapter();
    }

    @Override
    protected int layoutId() {
        return R.layout.songlist_activity;
    }

    /**
     * The simple class name, passed to each new handler as its tag.
     */
    private String simpleClassName = this.getClass().getSimpleName();
    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    protected SongListResponseHandler resetRefreshState() {
        return new SongListResponseHandler(simpleClassName, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(),spanCount);
    }

    @Override
    protected void requestData() {
        // Pages are 1-based: with pageSize 20 and 40 items loaded, 40/20+1 requests page 3. The
        // recommended type sends only the page number. Other types also send the tag, the sort
        // order and the page size.
        if ("推荐".equals(typeTag)) {//推荐类型
            ((SongListResponseHandler) presenter).loadSongListDetail(loadedCount/pageSize+1);
        } else {//其他类型
            ((SongListResponseHandler) presenter).loadSongListSquare(typeTag, sortType, loadedCount/pageSize+1, pageSize, null);
        }
    }

    protected SongListAdapter createSongListAdapter() {
        return new SongListAdapter(getActivity(), dataList);
    }

    @Override
    protected void initState2() {
        super.initState2();
        // The default type is set after the base state is initialized. requestData checks for this
        // same literal.
        typeTag = "推荐";
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        bindTitleBar(view);
        typeTitle = view.findViewById(R.id.tv_type_title);
        songListLayout = view.findViewById(R.id.rl_songlist);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleView.setText("歌单");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        recyclerLayout.setRefreshView(null);
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        songListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectSongListTypeActivity.class);
                intent.putExtra("currenttag", typeTitle.getText().toString());
                // The request is started through the host activity, so this fragment's
                // onActivityResult sees the 512 result only if that activity passes it on.
                getActivity().startActivityForResult(intent, 512);
            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 512:
                if (data != null) {
                    String title = data.getStringExtra("tag");
                    // A null result intent or an empty tag leaves the current type and list as
                    // they are.
                    if (!TextUtils.isEmpty(title)) {
                        typeTag = title;
                        typeTitle.setText(title);
                        dataList.clear();
                        ((SongListAdapter)adapter).notifyDataSetChanged();
                        hideFrontLayout();
                        // Setting loadedCount back to 0 makes the next requestData ask for page 1
                        // (0/pageSize+1) of the new type.
                        loadedCount = 0;
                        recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOADING);
                    }
                }
                break;
            default:
                break;
        }
        // The base class receives every result, including 512.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
