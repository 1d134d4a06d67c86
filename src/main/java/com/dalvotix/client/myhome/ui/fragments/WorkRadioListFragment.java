/*
 * Shows a paged, lazily loaded list of radio drama songs for one work id and lets the user act on
 * each song through a menu or a multi-select dialog. Pages come from the RadioDramaLoader
 * presenter. Per-song changes such as delete, hide, status and lead flags go through a second
 * loader, presenter2. Both loaders report back through onLogicCallback, keyed by request id. Each
 * action opens a blocking loading dialog first, and each handled result id closes it, then updates
 * dataList in place and refreshes the adapter. Some results are also posted on the EventBus as a
 * SongPositionEvent or SongListEvent.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.mv.ui.adapter.MyWorkRadioAdapter;
import com.dalvotix.client.myhome.SongMenuDialog;
import com.dalvotix.client.myhome.event.SongListEvent;
import com.dalvotix.client.myhome.event.SongPositionEvent;
import com.dalvotix.client.myhome.loader.RadioDramaLoader;
import com.dalvotix.client.myhome.loader.SongLoader;
import com.dalvotix.client.myhome.ui.WorksAdapter;
import com.dalvotix.client.myhome.visitor.stats.VisitorTabStats;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WorkRadioListFragment extends TDataListFragmentLazyLoading<RadioDramaLoader, Song, MyWorkRadioAdapter> implements SongMenuDialog2.Callback, WorksAdapter.SongMoreListener {

    /**
     * Created with its listeners on the first call of showMultiSelectDialog, then reused with a
     * fresh song list each time.
     */
    private MultiSelectSongListDialog multiSelectDialog;
    /**
     * Built once with the first song passed to onSongMore; later calls switch it to the tapped
     * song with setSong.
     */
    private SongMenuDialog songMenuDialog;

    private int workId;
    /**
     * Separate SongLoader for song actions, distinct from presenter; onDestroy releases it
     * explicitly after the base teardown.
     */
    private SongLoader presenter2;

    private int workDesType;

    /**
     * Holds only the most recently shown loading dialog; showLoadingDialog overwrites it each
     * time.
     */
    private LoadingDialog loadingDialog;


    public static WorkRadioListFragment newInstance(int workId, int workDesType) {
        WorkRadioListFragment fragment = new WorkRadioListFragment();
        Bundle args = new Bundle();
        args.putInt("ID", workId);
        args.putInt("work_des_type", workDesType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int layoutId() {
        return R.layout.fragment_work_radio_list;
    }

    @Override
    protected String getEmptyText() {
        return "还木有广播剧作品噢~";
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
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        loadPlayArgs();
        // A missing ID or work_des_type reads as 0, since Bundle.getInt defaults to 0.
        workId = arguments.getInt("ID");
        workDesType = arguments.getInt("work_des_type");
    }

    @Override
    protected MyWorkRadioAdapter createAdapter() {
        MyWorkRadioAdapter workRadioAdapter = new MyWorkRadioAdapter(this, dataList);
        workRadioAdapter.setListener(this);
        return workRadioAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }


    @Override
    protected void requestData() {
        // With pageNo 0 the loader receives page 1, and workDesType is passed through unchanged.
        presenter.loadRadioDramas(workId, pageNo + 1, pageSize, workDesType);
    }

    @Override
    protected RadioDramaLoader createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
    }


    /**
     * Each call builds a new RadioDramaLoader to return and also replaces presenter2 with a new
     * SongLoader. presenter2 is therefore the one from whichever of createPresenter or createLogic
     * ran last.
     */
    protected RadioDramaLoader resetRefreshState() {
        presenter2 = new SongLoader(tag, this);
        RadioDramaLoader logic = new RadioDramaLoader(tag, this);
        return logic;
    }


    @Override
    public void onLogicCallback(LogicResult result, int requestId) {
        super.onLogicCallback(result, requestId);
        switch (requestId) {
            // Delete succeeded. The returned song is removed from the list by equals, and the
            // empty view is shown once nothing is left. A SongPositionEvent with position -1
            // reports the removal.
            case 2201:
                Song song = (Song) result.getReturnObject();
                dataList.remove(song);
                if (dataList.size() == 0) {
                    showEmpty();
                }
                adapter.notifyDataSetChanged();
                showToast("歌曲删除成功");
                dismissLoadingDialog();
                EventBus.getDefault().post(new SongPositionEvent(song, -1));
                break;
            // These ids only toast the server message and close the loading dialog.
            case 2202:
            case 2204:
            case 2206:
                showToast(result.getMessage());
                dismissLoadingDialog();
                break;
            case 2211:
                dismissLoadingDialog();
                showToast(result.getMessage());
                break;
            // Status 0 is written to the returned object, then copied onto every list item with
            // the same id by updateSongStatus.
            case 2203:
                Song song2 = (Song) result.getReturnObject();
                showToast("歌曲公开成功");
                song2.setStatus(0);
                updateSongStatus(song2);
                dismissLoadingDialog();
                break;
            // Status -2 is set and announced with a SongPositionEvent carrying -2, then copied to
            // matching list items.
            case 2205:
                Song song3 = (Song) result.getReturnObject();
                showToast("歌曲隐藏成功");
                song3.setStatus(-2);
                EventBus.getDefault().post(new SongPositionEvent(song3, -2));
                updateSongStatus(song3);
                dismissLoadingDialog();
                break;
            // arg1 of 1 sets isMainSong true on every returned song, and 0 clears it; for example,
            // three songs with arg1 1 all become main songs. The list is posted as a
            // SongListEvent. Only when arg1 is 0 does this fragment check for an empty list and
            // refresh its own adapter.
            case 2210:
                List<Song> songList = (List<Song>) result.getReturnObject();
                showToast(result.getMessage());
                if (songList.size() > 0) {
                    for (Song s : songList) {
                        s.setMainSong(result.getArg1() == 1);
                    }
                }
                EventBus.getDefault().post(new SongListEvent(songList));
                if (result.getArg1() == 0) {
                    if (dataList.size() == 0) {
                        showEmpty();
                    }
                    adapter.notifyDataSetChanged();
                }
                dismissLoadingDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Only an empty page sets NO_MORE, and any non-empty page sets NORMAL; for example, a page of
     * 3 items when 20 were asked still sets NORMAL.
     */
    @Override
    protected void updateLoadMoreState(ArrayList list) {
        if (recyclerLayout.getLoadMoreView() != null) {
            if (list.size() == 0) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
            } else {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
            }
        }
    }

    /**
     * The dialog was made with the radio source and the first song; setSong points it at the
     * tapped one, and the callback is set again on each show. The stat is reported with 主打歌 only
     * for a main song.
     */
    @Override
    public void onSongMore(Song song) {
        if (songMenuDialog == null) {
            songMenuDialog = new SongMenuDialog(getActivity(), song, "radio") {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                }
            };
        }
        songMenuDialog.setCallback((SongMenuDialog2.Callback) this);
        songMenuDialog.setSong(song);
        songMenuDialog.show();
        //埋点
        VisitorTabStats.reportTabSortClick(song.isMainSong() ? "主打歌" : "", String.valueOf(song.getId()), song.getStrType());
    }

    /**
     * Choices 1001 to 1004 and 1009 only report a stat. The others open the loading dialog and
     * start a request on presenter2, whose result arrives in onLogicCallback.
     */
    @Override
    public void onCallBack(Song song, int type) {
        switch (type) {
            case 1001:
                //收藏到歌单
                VisitorTabStats.reportTabFilterClick("收藏到歌单", String.valueOf(song.getId()), song.getStrType());
                break;
            case 1002:
                //下载
                VisitorTabStats.reportTabFilterClick("下载", String.valueOf(song.getId()), song.getStrType());
                break;
            case 1003:
                //评论
                VisitorTabStats.reportTabFilterClick("评论", String.valueOf(song.getId()), song.getStrType());
                break;
            case 1004:
                //分享
                VisitorTabStats.reportTabFilterClick("分享", String.valueOf(song.getId()), song.getStrType());

                break;
            case 1007:
                //公开
                showLoadingDialog();
                presenter2.deleteSong(song);
                VisitorTabStats.reportTabFilterClick("公开", String.valueOf(song.getId()), song.getStrType());

                break;
            case 1008:
                //删除
                MyHomeReport.reportProductionsDelete(getActivity());
                showLoadingDialog();
                // The single song is wrapped in a list for the batch delete call.
                ArrayList<Song> songList = new ArrayList<>();
                songList.add(song);
                presenter2.deleteSongs(songList);
                VisitorTabStats.reportTabFilterClick("删除", String.valueOf(song.getId()), song.getStrType());
                break;
            case 1009:
                //下首播放
                VisitorTabStats.reportTabFilterClick("下一首播放", String.valueOf(song.getId()), song.getStrType());

                break;
            case 1010:
                //隐藏
                MyHomeReport.reportProductionsHide(getActivity());
                showLoadingDialog();
                presenter2.hideSong(song);
                VisitorTabStats.reportTabFilterClick("隐藏", String.valueOf(song.getId()), song.getStrType());

                break;
            case 1011:
                //主打歌
                showLoadingDialog();
                // A main song sends 0 and reports 取消主打歌, and any other song sends 1 and reports
                // 设置主打歌. Both calls read the flag before any reply, so they see the same value.
                presenter2.setSongStatus(song, song.isMainSong() ? 0 : 1);
                VisitorTabStats.reportTabFilterClick(song.isMainSong() ? "取消主打歌" : "设置主打歌", String.valueOf(song.getId()), song.getStrType());

                break;
            default:
                break;
        }
    }

    /**
     * 显示加载框
     */
    private void showLoadingDialog() {
        // A new dialog is created on each call and cannot be cancelled by back or outside touch.
        // Only dismissLoadingDialog closes it, and that closes only the latest one stored.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog has been shown or the stored one is already closed.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Matches by id rather than equals, updates every item with that id, then redraws the whole
     * list.
     */
    private void updateSongStatus(Song song) {
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            Song item = dataList.get(i);
            if (song.getId() == item.getId()) {
                item.setStatus(song.getStatus());
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Does nothing when the list is empty. Visibility 0 is View.VISIBLE, so the lead-song section
     * is shown. The chosen songs go to presenter2.setSongsStatus with 1 when share is true and 0
     * otherwise, and a null or empty choice sends nothing.
     */
    public void showMultiSelectDialog() {
        if (dataList != null && dataList.size() > 0) {
            if (multiSelectDialog == null) {
                multiSelectDialog = new MultiSelectSongListDialog(getActivity());
                multiSelectDialog.setLeadSongLayoutVisibility(0);
                multiSelectDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {
                    @Override
                    public void multiSelectNextPlaylistBack(ArrayList<Song> songs) {
                    }

                    @Override
                    public void multiSelectDeleteBack(ArrayList<Song> songs) {
                    }

                    @Override
                    public void multiSelectDownloadBack(ArrayList<Song> songs) {
                    }

                    @Override
                    public void multiSelectAddDJSonglistBack(ArrayList<Song> songs) {
                    }
                });
                multiSelectDialog.setLeadSongListener(new MultiSelectSongListDialog.LeadSongListener() {
                    @Override
                    public void onLeadSongChosen(ArrayList<Song> songs, boolean share) {
                        if (songs != null && songs.size() != 0) {
                            showLoadingDialog();
                            presenter2.setSongsStatus(songs, share ? 1 : 0);
                        }
                    }
                });
            }
            // The song list is rebuilt on each open, so it reflects status changes made since the
            // last one.
            multiSelectDialog.setSourceInfo("yc", "yc");
            multiSelectDialog.setSongs(getPublicSongs());
            multiSelectDialog.show();
        }
    }

    /**
     * 获得状态为 1 的歌曲
     */
    private ArrayList<Song> getPublicSongs() {
        // Keeps only status 1 items. Returns an empty list, not null, when dataList is null or
        // empty.
        ArrayList<Song> songs = new ArrayList<>();
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                Song song = dataList.get(i);
                if (song.getStatus() == 1) {
                    songs.add(song);
                }
            }
        }
        return songs;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter2 is released here after the base teardown.
        if (presenter2 != null) {
            presenter2.onDestroy();
        }
    }

}
