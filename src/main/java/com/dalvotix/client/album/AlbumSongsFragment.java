/*
 * Lists an album's songs page by page in a recycler view, and also takes a list of other albums
 * through the same presenter. The album comes from the fragment arguments. requestData chooses the
 * query by album kind. onLogicCallback stores the other-album results and tells the host
 * AlbumDetailActivity to show or hide its play layout. The host's scrolling helper reaches the
 * list through getScrollableView.
 */
package com.dalvotix.client.album;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.album.adapter.AlbumDetailAdapter;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.album.c.AlbumSongsRequest;
import com.dalvotix.client.dj.adapter.SonglistSongAdapter;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.UmsReporter;

import java.util.ArrayList;

/**
 * 专辑详情歌曲内容Fragment
 */

public class AlbumSongsFragment extends TDataListFragment<AlbumSongsRequest, Song, AlbumDetailAdapter> implements ScrollableViewHelper.ScrollableViewProvider {
    private AlbumInfo album;
    /**
     * Stays null until other albums arrive; showNoMore treats null as not yet known and shows the
     * empty view only for a loaded empty list.
     */
    private ArrayList<AlbumInfo> albumItems;

    @Override
    protected AlbumSongsRequest createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected AlbumDetailAdapter createAdapter() {
        return createAdapter10();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * A missing album only shows a toast. initListeners and requestData skip album work then.
     */
    @Override
    protected void handleArguments(Bundle bundle) {
        album = (AlbumInfo) bundle.getSerializable("album");
        if (album == null) {
            showToast("传入数据出错");
        }
    }


    /**
     * Each call builds a new request tied to this fragment's tag and callback, so createPresenter
     * and createLogic receive separate instances.
     */
    protected AlbumSongsRequest resetRefreshState() {
        return new AlbumSongsRequest(tag, this);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Pull-to-refresh is switched off, and the list cannot be dragged past its top.
        recyclerLayout.setRefreshView(null);
        recyclerLayout.setCanOverTop(false);
        // Only status -1 switches the presenter to playable; any other status leaves the
        // presenter's default.
        if (album != null && album.getStatus() == -1) {
            presenter.setPlayable(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row on return, so row state that changed while the fragment was away is
        // shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void requestData() {
        if (album == null) {
            return;
        }
        // Kind 1 albums are queried by numeric id with an empty code, and other kinds by code with
        // id -1. The request asks for pageNo + 1, so after pageNo 2 it asks for page 3.
        if(album.getKind()==1){
            presenter.loadSongs("", album.getAlbumId(), pageNo + 1);

        }else {
            presenter.loadSongs(album.getAlbumCode(), -1, pageNo + 1);
        }
    }

    protected AlbumDetailAdapter createAdapter10() {
        return new AlbumDetailAdapter(getActivity(), dataList, album);
    }

    @Override
    protected void loadData() {
        this.attachPresenter(presenter);
        super.loadData();
        adapter.setListener(new AlbumDetailAdapter.AlbumAdapterListener() {
        });
        // Both callbacks report the album's code, owner id, create time, tag and recommend time,
        // and differ only in which reporter method they call.
        adapter.setSongActionListener(new SonglistSongAdapter.SongActionCallback() {
            @Override
            public void onSongsChanged() {
                UmsReporter.getInstance().reportEventFive(getActivity(),
                        album.getAlbumCode(), String.valueOf(album.getAlbumUser().getId()),
                        album.getCreateTime(), album.getTag(), album.getRecommendTime());
            }

            @Override
            public void onPlaylistChanged() {
                UmsReporter.getInstance().reportEventFiveB(getActivity(),
                        album.getAlbumCode(), String.valueOf(album.getAlbumUser().getId()),
                        album.getCreateTime(), album.getTag(), album.getRecommendTime());
            }
        });

    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_album_songs;
    }

    @Override
    protected String getEmptyText() {
        return "这张专辑暂时没有歌曲哦";
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    public View getScrollableView() {
        // Returns null until the list layout exists.
        return recyclerLayout == null ? null : recyclerLayout.getRecyclerView();
    }

    public ArrayList<Song> getSongList() {
        return dataList;
    }

    @Override
    public void onLogicCallback(LogicResult result, int code) {
        super.onLogicCallback(result, code);
        switch (code) {
            case 1:
                // Code 1 carries the other albums. An empty list ends paging, and the adapter
                // receives the list even when it is empty or null.
                ArrayList<AlbumInfo> list = (ArrayList<AlbumInfo>) result.getReturnObject();
                albumItems = list;
                if (list != null && list.size() == 0)
                    showNoMore();
                if (adapter != null)
                    adapter.setAlbums(albumItems);
                break;
            case 2:
                // Code 2 stores an empty list, so showNoMore can show the empty view when there
                // are no songs either.
                albumItems = new ArrayList<>();
                showNoMore();
                break;
            case 3:
                presenter.loadOtherAlbums(album);
                break;
            // These two codes drive the host activity's play layout; the cast requires this
            // fragment to sit in AlbumDetailActivity.
            case 32500:
                ((AlbumDetailActivity) getActivity()).showPlayLayout();
                break;
            case 32503:
                ((AlbumDetailActivity) getActivity()).hidePlayLayout();
                break;
        }
    }

    @Override
    protected void showNoMore() {
        // The empty view needs both no songs and a loaded empty album list. For example, zero
        // songs with albumItems still null falls to the else branch and only marks load-more as
        // finished.
        if ((dataList.size() == 0)
                && (albumItems != null && albumItems.size() == 0)) {
            showEmptyView();
        } else {
            if (recyclerLayout.getLoadMoreView() != null)
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
    }

}
