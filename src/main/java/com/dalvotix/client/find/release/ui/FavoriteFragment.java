/*
 * Lists the user's favourited songs for picking. It reads them from SongCollectionManager's local
 * store on a worker thread and falls back to the SongCollectionLoader when the store is empty. A
 * Handler created in the instance initializer carries the result back to the main thread (what 1)
 * and redraws the list on each playback change (what 263). The same Handler is given to
 * HandlerSongAdapter, so the adapter and the fragment post to one queue.
 */
package com.dalvotix.client.find.release.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.android.player.SongHolder;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.adapter.HandlerSongAdapter;
import com.dalvotix.client.myhome.loader.SongCollectionLoader;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.SongCollectionManager;

import java.util.ArrayList;

/**
 * 收藏歌曲
 *
 */

public class FavoriteFragment extends TDataListFragment {
    /**
     * Tag handed to the SongCollectionLoader.
     */
    public final String tag5 = getClass().getName();
    private final int initialPage = 1;
    /**
     * Assigned in the instance initializer, so it exists from construction and is bound to the
     * looper of the thread that constructs the fragment.
     */
    private Handler handler;
    @Override
    protected void updateLoadMoreState(ArrayList arrayList) {

    }

    @Override
    protected ListLogic createPresenter() {
        // createPresenter and createLogic each build their own SongCollectionLoader under tag5.
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter38();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected String getEmptyText() {
        return MyApplication.getContext().getString(R.string.no_collect_song_tips);
    }


    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }


    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);
    }

    /**
     * 刷新的数据加载类
     */
    protected SongCollectionLoader resetRefreshState() {
        return new SongCollectionLoader(tag5, this);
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
    protected void initState2() {
        super.initState2();
        // Requests pages of 20 items.
        setPageSize(20);
    }

    @Override
    protected void loadData() {
        // Attaches the presenter before the base load runs, then hides the front layout and
        // refresh view and leaves the footer in the loading state until the handler's result
        // arrives.
        attachPresenter(presenter);
        super.loadData();
        hideFrontLayout();
        frontLayout.setVisibility(View.GONE);
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOADING);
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
    protected void requestData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs off the main thread, so the list is handed to the handler instead of
                // being written into dataList here.
                ArrayList<Song> dataList = SongCollectionManager.getInstance().getLocalSongs(getActivity());
                attachPlayPage(dataList);
                // The copy gives the message its own list, separate from the one read from the
                // store.
                ArrayList<Song> list = new ArrayList<>();
                list.addAll(dataList);
                // A non-empty local list goes to the handler as what 1; an empty one asks the
                // loader to refresh, and its result comes back through onLogicCallback.
                if (list.size() > 0) {
                    attachPlayPage(list);
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = list;
                    handler.sendMessage(message);
                } else {
                    ((SongCollectionLoader) presenter).refresh();
                }
            }
        }).start();
    }

    @Override
    public void onLogicCallback(LogicResult result, int stateCode) {
        // For state code 32500, an empty returned list sets the footer to no-more, and anything
        // else, including null, sets it to normal; every code then reaches the base handler.
        if (stateCode == 32500) {
            ArrayList<?> dataList = (ArrayList<?>) result.getReturnObject();
            if (dataList != null && dataList.size() == 0) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
            } else {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
            }
        }
        super.onLogicCallback(result, stateCode);
    }

    protected HandlerSongAdapter createAdapter38() {
        // The adapter shares dataList with the base class, so clearing and refilling it in the
        // handler and then calling notifyDataSetChanged updates the rows.
        return new HandlerSongAdapter(dataList, getActivity(),handler);
    }

    @Override
    public void updateSongOnPlaybackPrepared() {
        // Dropping any pending 263 before sending one merges a burst of playback events into a
        // single redraw; the other playback hooks below use the same pattern.
        handler.removeMessages(263);
        handler.sendEmptyMessage(263);
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        handler.removeMessages(263);
        handler.sendEmptyMessage(263);
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        handler.removeMessages(263);
        handler.sendEmptyMessage(263);
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        handler.removeMessages(263);
        handler.sendEmptyMessage(263);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler != null) {
            handler.removeMessages(263);
            handler.sendEmptyMessage(263);
        }
    }

    @Override
    public void onEventMainThread(SongHolder event) {
        super.onEventMainThread(event);
        if (handler != null) {
            handler.removeMessages(263);
            handler.sendEmptyMessage(263);
        }
    }

    {
        // what 1 replaces dataList with the loaded songs. A non-empty list hides the front layout
        // and marks no more pages, since the whole list arrives at once; an empty or null list
        // shows the empty text. what 263 only redraws, and is skipped while the adapter does not
        // exist.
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
