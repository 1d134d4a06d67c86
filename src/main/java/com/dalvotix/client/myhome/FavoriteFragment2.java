/*
 * Fragment form of the collected-songs list, with a SongCollectionLoader presenter and a
 * FavoriteSongAdapter over dataList. loadData attaches the presenter, shows the loading footer,
 * sets checkbox visibility from RingtoneDonateController and binds the song callbacks; requestData
 * then calls presenter.refresh(). onPostCreateHook wires single-song delete with confirmation and
 * multi-select delete. Each removes songs from dataList and SongCollectionManager and shows the
 * empty page when none remain. The load-more footer is only ever set to LOADING or NO_MORE, and
 * callback order 5 passes its arg1 to the adapter as the song count.
 */
package com.dalvotix.client.myhome;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.SongListAdapter;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.adapter.FavoriteSongAdapter;
import com.dalvotix.client.myhome.loader.SongCollectionLoader;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.ringtone.RingtoneDonateController;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

public class FavoriteFragment2 extends TDataListFragment<SongCollectionLoader,Song,FavoriteSongAdapter> {

    @Override
    protected FavoriteSongAdapter createAdapter() {
        return createSongAdapter();
    }

    /**
     * createLogic and createPresenter each get a new loader from resetRefreshState, so they hold
     * separate instances.
     */
    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected SongCollectionLoader createPresenter() {
        return resetRefreshState();
    }


    protected SongCollectionLoader resetRefreshState() {
        return new SongCollectionLoader(tag, this);
    }

    @Override
    protected void initState2() {
        super.initState2();
    }


    /**
     * 编写layout.xml布局名
     */
    @Override
    protected int layoutId() {
        prepareFragmentData();
        return R.layout.activity_favoriter2;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The pull-to-refresh view is removed after the base listeners are installed.
        recyclerLayout.setRefreshView(null);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();

        // Menu order 1008 asks for confirmation before deleting one song, while order 1009 only
        // reports a play.
        adapter.setSongMenuListener(new SongMenuDialog2.Callback() {
            @Override
            public void onCallBack(Song bean, int order) {
                switch (order) {
                    case 1008:
                        // The song is kept in a field because the dialog and its listener are
                        // created once and reused, so a confirm always deletes the most recently
                        // chosen song.
                        pendingSong = bean;
                        if (deleteDialog == null) {
                            deleteDialog = new LogoutDialog(getActivity());
                            deleteDialog.setTitle("确定删除歌曲?").setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    // The row leaves dataList and is redrawn before the store is
                                    // updated, and the empty page appears when the last song goes.
                                    dataList.remove(pendingSong);
                                    adapter.notifyDataSetChanged();
                                    SongCollectionManager.getInstance().removeSong(pendingSong,getActivity());

                                    if (dataList.size() == 0) {
                                        showEmpty();
                                    }
                                }
                            });
                        }
                        deleteDialog.show();
                        break;
                    case 1009:
                        MyHomeReport.reportCollectionPlay(BaseApplication.getBaseContext());
                        break;
                }
            }
        });

        adapter.setPlaylistListener(new MultiSelectSongListDialog.MultiSelectListener() {
            @Override
            public void multiSelectDeleteBack(ArrayList<Song> beans) {
                KGLog.d("collection", "delete" + beans.size());
                // Unlike the single delete, the store update here is one removeSongs call with the
                // whole selection.
                dataList.removeAll(beans);
                adapter.notifyDataSetChanged();
                SongCollectionManager.getInstance().removeSongs(beans,getActivity());
                // After removal, the player's current song is set again from
                // PlayerController.fetchCurrentSong().
                PlayerController.setCurrentSong(PlayerController.fetchCurrentSong());
                if(dataList.size() == 0){
                    showEmpty();
                }
            }

            @Override
            public void multiSelectDownloadBack(ArrayList<Song> beans) {
                MyHomeReport.reportCollectionMultiselectDownload(BaseApplication.getBaseContext());
            }

            @Override
            public void multiSelectAddDJSonglistBack(ArrayList<Song> beans) {
                MyHomeReport.reportCollectionMultiselectJoinSong(BaseApplication.getBaseContext());
            }

            @Override
            public void multiSelectNextPlaylistBack(ArrayList<Song> beans) {
                MyHomeReport.reportCollectionPlay(BaseApplication.getBaseContext());
            }
        });
        adapter.setShowMore(true);
    }

    @Override
    protected void updateLoadMoreState(ArrayList list) {
            if (recyclerLayout.getLoadMoreView()!=null) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
            }
    }

    /**
     * 无数据后显示空白页相关操作
     */
    @Override
    protected void showNoMore() {
            // An empty list gets the empty page rather than a NO_MORE footer.
            if (dataList.size() == 0) {
                showEmpty();
            } else if (recyclerLayout.getLoadMoreView() != null) {
                    recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
            }
    }

    @Override
    protected String getEmptyText() {
        return "快去收藏喜欢的歌曲吧";
    }

    @Override
    protected void loadData() {
        // The presenter is attached before any request is made; the footer may be null, so its
        // state is set only when it is present.
        attachPresenter(presenter);
        if (recyclerLayout.getLoadMoreView()!=null)
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOADING);
        // Row checkboxes are shown only when RingtoneDonateController.isCollectEnabled() returns
        // true.
        adapter.setShowCheckBox(RingtoneDonateController.isCollectEnabled());
        bindItemListener();
    }

    private void bindItemListener() {
        // Each song action here only reports to MyHomeReport, and onHeaderPlayed does nothing.
        adapter.setCallback(new SongListAdapter.OnSongActionListener() {
            @Override
            public void onSongPlayed(Song song, int pos) {
                MyHomeReport.reportCollectionPlay(BaseApplication.getBaseContext());
            }

            @Override
            public void onSongsPlayed(ArrayList<Song> songs) {
                MyHomeReport.reportCollectionPlay(BaseApplication.getBaseContext());
            }

            @Override
            public void onHeaderPlayed() {

            }
            @Override
            public void onMoreClicked(ArrayList<Song> songs) {
                MyHomeReport.reportCollectionMultiselect(BaseApplication.getBaseContext());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void requestData() {
        // Every data request is a full presenter.refresh() with no page number.
        presenter.refresh();
    }

    protected FavoriteSongAdapter createSongAdapter() {
        return new FavoriteSongAdapter(this, dataList,getActivity());
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }
    @Override
    public void updateSongOnPlaybackInit() {
        // After the base handling, every row is redrawn.
        super.updateSongOnPlaybackInit();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLogicCallback(LogicResult result, int order) {
        super.onLogicCallback(result, order);
        // Order 5 carries the song count in arg1; other orders get only the base handling.
        if (order == 5){
            adapter.setSongCount(result.getArg1());
        }
    }

    /**
     * Shared by the confirm dialog and its listener in onPostCreateHook; deleteDialog is created
     * on first use.
     */
    private Song pendingSong;
    private LogoutDialog deleteDialog;

    private void prepareFragmentData() {

    }
    /**
     * 此fragment不用此功能
     */
    @Override
    protected boolean requiresLogin() {
        return false;
    }

}
