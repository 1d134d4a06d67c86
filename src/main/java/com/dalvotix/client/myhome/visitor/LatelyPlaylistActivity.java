/*
 * Shows the locally stored recently-played list and lets the user delete songs one at a time from
 * a song menu or several at once from a multi-select dialog. Loading and bulk deletion run on
 * plain background threads that post a what=1 message to a Handler, which replaces items with the
 * list it carries and switches between the list and the no-data state. A single delete is
 * confirmed in a LogoutDialog and applied directly in its click handler. Playback and network
 * callbacks only refresh the adapter.
 */
package com.dalvotix.client.myhome.visitor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.android.player.PlaylistDao;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.dj.request.SongListSongsPresenter;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

/**
 * 本地最近播放
 */
public class LatelyPlaylistActivity extends TDataListActivity implements MultiSelectSongListDialog.MultiSelectListener {


    public final String TAG = getClass().getName();
    private final int playlistType = 1;
    /**
     * Created in the constructor with the no-argument Handler, so it is bound to the looper of the
     * thread that builds the activity; the same handler is also passed to the adapter.
     */
    private Handler handler;

    private MessageLoadingDialog progressDialog;
    private LogoutDialog deleteDialog;
    /**
     * Song most recently picked for deletion; the reused confirm dialog reads it when the user
     * confirms, not when the dialog was built.
     */
    private Song pendingSong;

    public LatelyPlaylistActivity() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what 1 is handled; its obj is the full new list, so items is cleared and
                // refilled rather than merged, and the progress dialog from a bulk delete is
                // dismissed here.
                if (msg.what == 1) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ArrayList<Song> songsArte = (ArrayList<Song>) msg.obj;
                    items.clear();
                    if (songsArte != null && songsArte.size() > 0) {
                        items.addAll(songsArte);
                        ((LatelyPlaylistAdapter) adapter).setSongCount(songsArte.size());
                        hideLoadingState();
                        // The whole history arrives in one message, so load-more goes straight to
                        // NO_MORE; a null or empty list shows the no-data view instead.
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
                    } else {
                        showNoData();
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
                    }
                    ((LatelyPlaylistAdapter) adapter).notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    protected SongListSongsPresenter reloadAfterLogin() {
        return new SongListSongsPresenter(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        prepareCreateData();
    }

    /**
     * This screen reads nothing from the intent; a launch starts with no song waiting for deletion.
     */
    private void prepareCreateData() {
        pendingSong = null;
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        titleView.setText("最近播放");
    }

    @Override
    protected String getNoDataText() {
        return MyApplication.getContext().getString(R.string.no_play_song_history_tips);
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // Hides the template's loading view and shows the load-more spinner until the handler
        // receives the list; the refresh view is removed, matching isRefreshEnabled returning
        // false.
        hideLoadingState();
        loadingView.setVisibility(View.GONE);
        refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOADING);
        toGetDataList();
        refreshLayout.setRefreshView(null);
        ((LatelyPlaylistAdapter) adapter).setShowMore(true);
        ((LatelyPlaylistAdapter) adapter).setSongMenuListener(new SongMenuDialog2.Callback() {
            @Override
            public void onCallBack(Song song, int operationId) {
                // Only operation 1008 is handled; other menu operations pass through without
                // effect.
                if (operationId == 1008) {
                    pendingSong = song;
                    // The dialog and its listener are built once; later requests only replace
                    // pendingSong, which the listener reads on confirm.
                    if (deleteDialog == null) {
                        deleteDialog = new LogoutDialog(LatelyPlaylistActivity.this);
                        deleteDialog.setMessage("确定删除歌曲?").setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                // Deletes from the stored default playlist by net key, then
                                // removes the same object from items using Song equality; the
                                // count and rows are refreshed, and an emptied list shows the
                                // no-data view.
                                PlaylistDao.deleteFromDefault(LatelyPlaylistActivity.this, pendingSong.getNetKey());
                                items.remove(pendingSong);
                                ((LatelyPlaylistAdapter) adapter).setSongCount(items.size());
                                ((LatelyPlaylistAdapter) adapter).notifyDataSetChanged();
                                if (items.size() <= 0) {
                                    showNoData();
                                    refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
                                }
                            }
                        });
                    }
                    deleteDialog.show();
                }
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void toGetDataList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; each song's play page is set from buildPrePath before
                // posting. A null or empty result is still posted, so the handler can show the
                // no-data state.
                ArrayList<Song> mSongs = null;
                mSongs = PlaylistDao.getDefaultSongs(LatelyPlaylistActivity.this);
                if (mSongs != null && !mSongs.isEmpty()) {
                    for (Song s : mSongs) {
                        s.setPlayPage(buildPrePath());
                    }
                }
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = mSongs;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * The activity serves as the adapter's PathInfo, and the shared handler goes with it.
     */
    protected LatelyPlaylistAdapter checkLogin() {
        return new LatelyPlaylistAdapter(this, items, this, handler);
    }

    /**
     * Both play-state callbacks refresh the adapter and then redraw every row.
     */
    @Override
    public void OnPlayStatePrepared() {
        super.OnPlayStatePrepared();
        ((LatelyPlaylistAdapter) adapter).refresh();
        ((LatelyPlaylistAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void OnPlayStateInit() {
        super.OnPlayStateInit();
        ((LatelyPlaylistAdapter) adapter).refresh();
        ((LatelyPlaylistAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void multiSelectAddDJSonglistBack(ArrayList<Song> mSongs) {

    }

    @Override
    public void multiSelectNextPlaylistBack(ArrayList<Song> mSongs) {

    }

    @Override
    public void multiSelectDownloadBack(ArrayList<Song> mSongs) {

    }

    @Override
    public void multiSelectDeleteBack(final ArrayList<Song> mSongs) {
        // An empty selection returns before the progress dialog is shown, because only a posted
        // message would dismiss it.
        if (mSongs.size() <= 0) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new MessageLoadingDialog(LatelyPlaylistActivity.this);
        }
        progressDialog.showMessage("正在删除,请稍候...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Works on a copy of items, so the list the adapter shows changes only when the
                // handler swaps the copy in. Each selected song is deleted by net key and removed
                // from the copy; for example, 5 songs with 2 selected posts a list of 3.
                ArrayList<Song> songsArte = new ArrayList<>();
                songsArte.addAll(items);
                for (Song song : mSongs) {
                    PlaylistDao.deleteFromDefault(LatelyPlaylistActivity.this, song.getNetKey());
                    songsArte.remove(song);
                }
                try {
                    // Waits 500 ms before posting, so the progress dialog stays up at least that
                    // long after the deletes.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = songsArte;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void changedNetwork() {
        super.changedNetwork();
        if (adapter != null) {
            ((LatelyPlaylistAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_songlist_lately;
    }
}
