/*
 * Shows the signed-in user's collected songs, taken from SongCollectionManager's local store, with
 * delete, multi-select and play actions. initClass fills items from the store before the first
 * draw, and beginAction then starts logic.refresh(). The header help button, labelled as sync,
 * calls toGetDataList, which refreshes again. Deletes go through a single confirm dialog or
 * through the multi-select callback; both remove songs from items and from SongCollectionManager
 * and show the empty page once nothing is left. onResume reloads items from the store on every
 * resume after the first, and several callbacks only send MyHomeReport statistics.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.SongListAdapter;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.adapter.FavoriteSongAdapter;
import com.dalvotix.client.myhome.loader.SongCollectionLoader;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

public class FavoriteActivity2 extends TDataListActivity<SongCollectionLoader,Song,FavoriteSongAdapter> {

    /**
     * Preference key prefix with the user id appended, so user 42 reads the boolean stored under
     * "haveSyc42".
     */
    public static final String SYC_KEY = "haveSyc";
    private boolean haveSyc;

    /**
     * Collection size taken from getRemoteSongCount when the screen is created; a value of 0 or
     * less leaves items empty.
     */
    private int localCount;
    /**
     * Read from the "NCN" extra, and 0 when the extra is absent.
     */
    private long songListId;
    private TextView helpButton;

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected SongCollectionLoader provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected FavoriteSongAdapter createAdapter() {
        return checkLogin();
    }

    protected SongCollectionLoader reloadAfterLogin() {
        return new SongCollectionLoader(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        songListId = getIntent().getLongExtra("NCN",0);
    }

    @Override
    protected void initClass() {
        super.initClass();
        this.haveSyc = PrefsHelper.getBoolean(this,SYC_KEY+UserApi.getUserId(),false);
        localCount = SongCollectionManager.getInstance().getRemoteSongCount(this);

        // items is cleared first so that the list holds exactly the stored songs.
        items.clear();
        if (localCount>0) {
            items.addAll(SongCollectionManager.getInstance().getLocalSongs(this));
            setSongsPlayPage(items);
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        // The header views are looked up again by id in this layout after super.findViews().
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("我的收藏");
        helpButton.setText("同步");
        // Both the refresh view and the load-more view are cleared; new data comes from
        // beginAction, the sync button and onResume instead.
        refreshLayout.setRefreshView(null);
        refreshLayout.setLoadMoreView(null);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toGetDataList();
            }
        });
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
        adapter.setSongMenuListener(new SongMenuDialog2.Callback() {
            @Override
            public void onCallBack(Song bean, int order) {
                switch (order) {
                    // Order 1008 asks for confirmation before removing one song, while order 1009
                    // only reports a play.
                    case 1008:
                        // The song is kept in a field because the dialog and its listener are
                        // built only once and then reused, so the listener always deletes the most
                        // recently chosen song.
                        pendingSong = bean;
                        if (deleteDialog == null) {
                            deleteDialog = new LogoutDialog(FavoriteActivity2.this);
                            deleteDialog.setTitle("确定删除歌曲?").setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    // The row is dropped from items and redrawn before the song is
                                    // removed from SongCollectionManager.
                                    items.remove(pendingSong);
                                    adapter.notifyDataSetChanged();
                                    SongCollectionManager.getInstance().removeSong(pendingSong,FavoriteActivity2.this);

                                    if (items.size() == 0) {
                                        showNoData();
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
                // removeAll drops every selected song from the shown list at once; the store is
                // then updated one song at a time.
                items.removeAll(beans);
                adapter.notifyDataSetChanged();
                for (int i = 0; i < beans.size(); i++) {
                    SongCollectionManager.getInstance().removeSong(beans.get(i),FavoriteActivity2.this);
                }
                // After the deletions, the player's current song is set again from
                // PlayerController.fetchCurrentSong().
                PlayerController.setCurrentSong(PlayerController.fetchCurrentSong());
                if(items.size() == 0){
                    showNoData();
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
    protected void beginAction() {
        logic.refresh();
        bindAdapterListener();
    }

    /**
     * Each song action here only reports to MyHomeReport, and onHeaderPlayed does nothing.
     */
    private void bindAdapterListener() {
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

    /**
     * Stays true until the first onResume, whose reload would repeat what initClass has just done.
     */
    private boolean skipResume = true;
    @Override
    protected void onResume() {
        super.onResume();
        if(!skipResume) {
            // Later resumes rebuild items from the store, so songs added or removed elsewhere show
            // up; a count of 0 shows the empty page.
            int count = SongCollectionManager.getInstance().getRemoteSongCount(this);
            items.clear();
            if(count > 0){
                items.addAll(SongCollectionManager.getInstance().getLocalSongs(this));
                setSongsPlayPage(items);
            }else{
                showNoData();
            }
            // adapter.refresh() runs in both branches so that the list matches the rebuilt items.
            adapter.refresh();
        }else{
            skipResume = false;
        }
    }

    @Override
    protected void toGetDataList() {
        logic.refresh();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_favoriter2;
    }

    protected FavoriteSongAdapter checkLogin() {
        return new FavoriteSongAdapter(this, items,this);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }


    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    public void onLogicCallback(LogicResult result, int order) {
        super.onLogicCallback(result, order);
    }


    /**
     * Shared by the confirm dialog and its listener in setAdapter; deleteDialog is created the
     * first time it is needed.
     */
    private Song pendingSong;
    private LogoutDialog deleteDialog;
    @Override
    protected String getNoDataText() {
        return "您还没有收藏任何歌曲";
    }
}
