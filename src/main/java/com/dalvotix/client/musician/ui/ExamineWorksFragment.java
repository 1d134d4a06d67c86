/*
 * Lists one user's works of a single type in a vertical list, loaded through a SongLoader in pages
 * worked out from how many items are already loaded. Pull-to-refresh and load-more both check the
 * network first and otherwise fall back to an error view or a failed load-more state. onResume and
 * the player callbacks repaint the adapter's current-song state. A song-menu action can delete a
 * song after confirmation, and logic callback 2201 then removes it from the list. An optional
 * Refreshable is told when the base class shows its no-more state, and switchUser reloads the list
 * for another user.
 */
package com.dalvotix.client.musician.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.SongListAdapter;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.musician.adapter.PlayCountSongAdapter;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.loader.SongLoader;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;

public class ExamineWorksFragment extends TDataListFragment {

    /**
     * Both values come from the arguments. workType must be non-null by the time getEmptyText
     * runs, since a switch on a null String throws NullPointerException.
     */
    private int userId;
    private String workType;
    private LogoutDialog confirmDialog;
    /**
     * Set on each delete action and read when the confirm button is pressed, so the single lazily
     * built dialog always deletes the most recently chosen song.
     */
    private Song selectedSong;

    /**
     * These bundle keys must match the ones read back in handleArguments.
     */
    public static ExamineWorksFragment newInstance(String worksType, int userId){
        ExamineWorksFragment fragment = new ExamineWorksFragment();
        Bundle args = new Bundle();
        args.putString("WORK_TYPE", worksType);
        args.putInt("USER_ID", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // Without arguments, userId stays 0 and workType stays null.
        if(arguments != null){
            userId = arguments.getInt("USER_ID");
            workType = arguments.getString("WORK_TYPE");
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_ohter_works;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager(){
        return new LinearLayoutManager(getActivity());
    }


    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    protected SongLoader resetRefreshState(){
        return new SongLoader(logTag, this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }

    protected PlayCountSongAdapter newAdapter(){
        return new PlayCountSongAdapter(dataList, getActivity());
    }

    /**
     * Reloads only while the fragment is attached; otherwise the new id just waits for the next
     * requestData. Resetting loadedCount and clearing dataList first makes that request fetch page
     * 1 for the new user.
     */
    public void switchUser(int userId){
        this.userId = userId;
        if(isAdded()){
            loadedCount = 0;
            dataList.clear();
            requestData();
        }
    }

    /**
     * The page number is loadedCount / pageSize + 1 using integer division. With pageSize 20, a
     * loadedCount of 0 gives page 1, 40 gives page 3, and 45 also gives page 3.
     */
    @Override
    protected void requestData() {
        ((SongLoader) presenter).loadSongsByTag(userId, workType, loadedCount / pageSize + 1, pageSize);
    }

    /**
     * Stamps every song in the fresh page with this fragment's source path; the cast expects every
     * element to be a Song.
     */
    @Override
    protected void markPlayPage(ArrayList result) {
        for(int i = 0;i < result.size();i++){
          ((Song) result.get(i)).setPlayPage(SourcePathHelper.getPrePath(this));
        }
    }

    public interface Refreshable{
        void refresh();
    }

    private Refreshable worksListener;
    /**
     * Holds only one listener: a new call replaces the previous one, and passing null turns
     * notification off.
     */
    public void onSongEvent(Refreshable listener){
        this.worksListener = listener;
    }

    /**
     * The listener is notified after the base class has shown its no-more state.
     */
    @Override
    protected void showNoMore() {
        super.showNoMore();
        if(null != worksListener){
            worksListener.refresh();
        }
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing listView, RefreshView view) {
                // loadedCount is reset before the network check, so even an offline refresh makes
                // the next request start at page 1.
                loadedCount = 0;
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showNetError();
                } else {
                    requestData();
                }
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing listView, LoadMoreView view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    // Offline with nothing shown, the full error view appears. If items are
                    // already listed, a toast and the LOAD_FAIL state keep the list on screen and
                    // let the user retry.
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
                // Offline taps only show a toast. Online, the error text is disabled against
                // repeat taps before the loading state is shown.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                } else {
                    netErrorText.setEnabled(false);
                    showLoading();
                }
            }
        });

        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())        ) {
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

    @Override
    protected String getEmptyText() {
        // Self means logged in and viewing one's own id. For example, logged-in user 42 viewing
        // userId 42 with type yc gets the you-form text, while anyone else gets the TA-form text.
        // Types other than yc, fc and bz fall through to the generic text.
        boolean singerInfoSelf = MyApplication.getInstance().isLogin && UserApi.getUserId() == userId;
        switch (workType) {
            case "yc":
                if (singerInfoSelf)
                    return "你还没有原创哦";
                else
                    return "TA还没有原创哦";
            case "fc":
                if (singerInfoSelf)
                    return "你还没有翻唱哦";
                else
                    return "TA还没有翻唱哦";
            case "bz":
                if (singerInfoSelf)
                    return "你还没有伴奏哦";
                else
                    return "TA还没有伴奏哦";
        }
        return "暂无作品";
    }

    /**
     * The simple class name is passed as the tag to every SongLoader created here.
     */
    private String logTag = ExamineWorksFragment.class.getSimpleName();
    /**
     * After the base load, attaches the play and menu listeners; both casts require the adapter
     * built by newAdapter.
     */
    @Override
    protected void loadData() {
        super.loadData();

        ((PlayCountSongAdapter) adapter).setSongClickListener(new SongListAdapter.OnSongActionListener() {
            @Override
            public void onHeaderPlayed() {

            }

            @Override
            public void onSongsPlayed(ArrayList<Song> songs) {

            }

            @Override
            public void onSongPlayed(Song s, int a) {
                // Only single-song plays are reported, tagged with this fragment's work type.
                MyHomeReport.reportOtherHomepageTabListClick(workType);
            }

            @Override
            public void onMoreClicked(ArrayList<Song> songs) {

            }
        });

        ((PlayCountSongAdapter) adapter).setDialogListener(new SongMenuDialog2.Callback() {
            @Override
            public void onCallBack(Song song, int actionId) {
                switch (actionId) {
                    // delete action
                    case 1008:
                        selectedSong = song;
                        if (confirmDialog == null) {
                            confirmDialog = new LogoutDialog(getActivity());
                            confirmDialog.setTitle("确定删除歌曲?")
                                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                        @Override
                                        public void rightClick() {
                                            // deleteSongs takes a list, so the one selected song
                                            // is wrapped in a new list.
                                            ArrayList<Song> songs = new ArrayList<>();
                                            songs.add(selectedSong);
                                            ((SongLoader)presenter).deleteSongs(songs);
                                        }
                                    });
                        }
                        confirmDialog.show();
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAdapter();
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        refreshAdapter();
    }

    @Override
    public void updateSongOnPlaybackPrepared() {
        super.updateSongOnPlaybackPrepared();
        refreshAdapter();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        refreshAdapter();
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        refreshAdapter();
    }

    @Override
    protected boolean shouldRegisterPlayer(){
        return true;
    }

    /**
     * The null check covers calls that arrive before an adapter has been created.
     */
    private void refreshAdapter() {
        if (this.adapter != null)
            ((PlayCountSongAdapter) adapter).refreshCurrentSong();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    public void onLogicCallback(LogicResult result, int callbackCode) {
        super.onLogicCallback(result, callbackCode);
        switch (callbackCode){
            case 2201:
                // Code 2201 carries the deleted Song. List.remove drops the first element equal to
                // it, and then the whole list is redrawn.
                Song song = (Song) result.getReturnObject();
                dataList.remove(song);
                ((PlayCountSongAdapter)adapter).notifyDataSetChanged();
                break;

            case 2202:
                // Code 2202 shows the result's message as a toast.
                showToast(result.getMessage());
                break;
        }
    }
}
