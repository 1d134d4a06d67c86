/*
 * Shows a user's purchased songs as a paged vertical list, for the id from UserApi.getUserId(),
 * and lets the user delete one. A SongListLoader serves as presenter and a FavoriteSongAdapter
 * draws the rows from the shared dataList. requestData turns the number of loaded rows into a page
 * number, and results come back through onLogicCallback. Pull-to-refresh, load-more and the three
 * error views each check the network before asking for data. Deleting runs from a song-menu action
 * through a confirm dialog to submitSongs, and the song leaves dataList once the loader reports
 * back.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.SongListAdapter;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.adapter.FavoriteSongAdapter;
import com.dalvotix.client.myhome.loader.SongListLoader;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;

public class BuyAlbumSongListFragment extends TDataListFragment {

    /**
     * Tag given to every SongListLoader made by createLoader.
     */
    private String TAG = BuyAlbumSongListFragment.class.getSimpleName();

    /**
     * Both createPresenter and createLogic call createLoader, so each returns a new SongListLoader
     * rather than one shared instance.
     */
    @Override
    protected ListLogic createPresenter() {
        return createLoader();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newFavoriteAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createLoader();
    }

    /**
     * The two strings are stored in the argument bundle by SingBaseSupportFragment.putPlayArgs;
     * handleArguments here only defers to the base class.
     */
    public static BuyAlbumSongListFragment newInstance(String mobile, String password) {
        BuyAlbumSongListFragment fragment = new BuyAlbumSongListFragment();
        Bundle bundle = new Bundle();
        SingBaseSupportFragment.putPlayArgs(bundle, mobile, password);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
    }

    protected SongListLoader createLoader() {
        return new SongListLoader(TAG, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * The page number comes from the rows already loaded: with pageSize 20 and loadedCount 40 it
     * asks for page 3, and after a refresh (loadedCount 0) for page 1. The first argument "2" and
     * the user id go to loadPage unchanged.
     */
    @Override
    protected void requestData() {
        ((SongListLoader) presenter).loadPage("2", String.valueOf(UserApi.getUserId()), loadedCount / pageSize + 1);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing recyclerView, RefreshView view) {
                // Reset before the network check, so even after an offline refresh the next
                // request starts again from page 1.
                loadedCount = 0;
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showNetError();
                    return;
                }
                requestData();
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing recyclerView, LoadMoreView view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    // With nothing shown yet, the full-screen network error replaces the list;
                    // otherwise the rows stay, a toast is shown and the load-more footer is set to
                    // its failed state.
                    if (dataList.size() == 0) {
                        showNetError();
                    } else {
                        showToastRes(R.string.err_no_net);
                        recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                    }
                } else {
                    requestData();
                }
            }
        });
        netErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                } else {
                    // The view is disabled before showLoading so further taps on it are ignored;
                    // the no-wifi and no-data handlers below do the same.
                    netErrorText.setEnabled(false);
                    showLoading();
                }
            }
        });
        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                } else {
                    showLoading();
                    noWifiLayout.setEnabled(false);
                }
            }
        });
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                } else {
                    noDataText.setEnabled(false);
                    showLoading();
                }
            }
        });
    }

    /**
     * Song chosen for deletion. The confirm dialog is built once and its listener reads this field
     * at click time, so it is set before every show() to make the dialog act on the latest choice.
     */
    private Song pendingSong;

    /**
     * The presenter is attached before the base class loads, and the adapter callbacks are set
     * afterwards; both casts need the adapter made by newFavoriteAdapter. Only a played song is
     * reported; the other song callbacks do nothing.
     */
    @Override
    protected void loadData() {
        attachPresenter(presenter);
        super.loadData();
        ((FavoriteSongAdapter) adapter).setCallback(new SongListAdapter.OnSongActionListener() {
            @Override
            public void onSongPlayed(Song song, int position) {
                MyHomeReport.reportPurchasedMusicTabListClick("song");
            }

            @Override
            public void onMoreClicked(ArrayList<Song> songs) {

            }

            @Override
            public void onSongsPlayed(ArrayList<Song> songs) {

            }

            @Override
            public void onHeaderPlayed() {

            }
        });
        ((FavoriteSongAdapter) adapter).setSongMenuListener(new SongMenuDialog2.Callback() {
            @Override
            public void onCallBack(Song song, int action) {
                // 1008: delete chosen in the song menu
                if (action == 1008) {
                    pendingSong = song;
                    // The dialog is created on the first delete and reused after that, so its
                    // title and confirm listener are set only once.
                    if (deleteDialog == null) {
                        deleteDialog = new LogoutDialog(getActivity());
                        deleteDialog.setTitle("确定删除歌曲?").setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                // submitSongs takes a list, so the single pending song is wrapped
                                // in a one-element list.
                                ArrayList<Song> list = new ArrayList<Song>();
                                list.add(pendingSong);
                                ((SongListLoader) presenter).submitSongs(list);
                            }
                        });
                    }
                    deleteDialog.show();
                }
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult result, int actionId) {
        // The base class handles every result first. For 2202 the loader's message is shown. For
        // 2201 the returned Song is removed from dataList, which relies on Song equality to find
        // it, and the adapter is redrawn and given its new item count. For 32500 only the count is
        // refreshed.
        super.onLogicCallback(result, actionId);
        switch (actionId) {
            case 2202:
                showToast(result.getMessage());
                break;
            case 2201:
                Song s = (Song) result.getReturnObject();
                dataList.remove(s);
                ((FavoriteSongAdapter) adapter).notifyDataSetChanged();
                ((FavoriteSongAdapter) adapter).setSongCount(((FavoriteSongAdapter) adapter).getItemCount());
                break;
            case 32500:
                ((FavoriteSongAdapter) adapter).setSongCount(((FavoriteSongAdapter) adapter).getItemCount());
                break;
        }
    }

    /**
     * Null until the first delete action in loadData creates it.
     */
    private LogoutDialog deleteDialog;

    /**
     * Built over the fragment's dataList; loadData, onLogicCallback and refreshAdapter all cast
     * the adapter back to this type.
     */
    protected FavoriteSongAdapter newFavoriteAdapter() {
        return new FavoriteSongAdapter(this, dataList, getActivity());
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_buy_album_song_list;
    }

    @Override
    protected String getEmptyText() {
        return "你还没有购买单曲哦";
    }

    /**
     * The rows are refreshed through refreshAdapter both on resume and when a song is prepared for
     * playback.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshAdapter();
    }

    @Override
    public void updateSongOnPlaybackPrepared() {
        super.updateSongOnPlaybackPrepared();
        refreshAdapter();
    }

    private void refreshAdapter() {
        // These hooks can fire before the adapter exists, so a null adapter is skipped.
        if (adapter != null) {
            ((FavoriteSongAdapter) adapter).refresh();
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
