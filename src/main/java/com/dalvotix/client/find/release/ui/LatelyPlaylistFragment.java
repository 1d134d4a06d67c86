/*
 * Shows recently played songs for picking, read from PlaylistDao's default list on a worker
 * thread. Local and UGC songs are removed before the list reaches the screen. The result travels
 * to the main thread through a Handler made in the instance initializer (what 1), which replaces
 * dataList and sets the footer; what 263 only redraws the rows. The whole list is loaded at once,
 * so the footer ends in the no-more state instead of paging.
 */
package com.dalvotix.client.find.release.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.android.player.PlaylistDao;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.request.SongListSongsPresenter;
import com.dalvotix.client.find.release.adapter.SongAdapter;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近播放歌曲
 *
 */

public class LatelyPlaylistFragment extends TDataListFragment {
    public final String tag6 = getClass().getName();
    private final int initialPage = 1;
    private Handler handler;

    @Override
    protected ListLogic createPresenter() {
        // createPresenter and createLogic each build a new SongListSongsPresenter under tag6.
        return createSongsPresenter();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter40();
    }

    @Override
    protected BaseLogic createLogic() {
        return createSongsPresenter();
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected String getEmptyText() {
        return MyApplication.getContext().getString(R.string.no_recent_play_tips_choose_song);
    }

    /**
     * 获取数据的
     */
    protected SongListSongsPresenter createSongsPresenter() {
        return new SongListSongsPresenter(tag6, this);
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
    protected void loadData() {
        // Hides the front and refresh views and shows the loading footer, then starts the
        // background read directly through requestData.
        attachPresenter(presenter);
        super.loadData();
        hideFrontLayout();
        frontLayout.setVisibility(View.GONE);
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOADING);
        requestData();
        recyclerLayout.setRefreshView(null);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected void requestData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Song> datas = PlaylistDao.getDefaultSongs(getActivity());
                // A null or empty result skips filtering and is still posted, so the handler can
                // show the empty text.
                if (datas != null && datas.size() > 0) {
                    List<Song> list = new ArrayList<>();
                    attachPlayPage(datas);
                    // Matching songs are collected first and removed after the loop, because
                    // removing inside a for-each would throw ConcurrentModificationException.
                    // Example: five songs with one local and one UGC song leave three.
                    for (Song song : datas) {
                        if (song.isLocal() || song.isUGC()) {
                            list.add(song);
                        }
                    }
                    if (list.size() > 0) {
                        datas.removeAll(list);
                    }
                }
                // message.obj may be null here; the handler treats null the same as an empty list.
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = datas;
                handler.sendMessage(message);
            }
        }).start();
    }

    protected SongAdapter createAdapter40() {
        // SongAdapter reads dataList directly, so the handler's clear and addAll followed by
        // notifyDataSetChanged update it.
        return new SongAdapter(dataList, getActivity());
    }

    {
        // Bound to the looper of the constructing thread, so dataList is changed only there and
        // never on the worker thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        ArrayList<Song> list = (ArrayList<Song>) msg.obj;
                        dataList.clear();
                        if (list != null && list.size() > 0) {
                            dataList.addAll(list);
                            hideFrontLayout();
                            recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
                        } else {
                            showEmpty();
                            recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case 263:
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
    }
}
