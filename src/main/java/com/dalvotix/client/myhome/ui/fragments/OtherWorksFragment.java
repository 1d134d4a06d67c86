/*
 * Shows one user's works of a single kind as a paged, pull-to-refresh song list. The kind is the
 * workType string, and the code handles "yc", "fc" and "bz". newInstance puts the kind and the
 * user id into the arguments, and handleArguments copies them into fields. requestData then picks
 * the SongLoader call: the signed-in user's own songs when the id matches the current user, and
 * otherwise the songs of the given user id. Row plays and song-menu actions are reported to stats.
 * The delete action asks for confirmation first, and loader callback 2201 removes the deleted song
 * from the list.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.SongListAdapter;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.loader.SongLoader;
import com.dalvotix.client.myhome.ui.OtherWorksAdapter;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.stats.VisitorTabStats;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;

/**
 * dataList, loadedCount, pageSize, presenter, adapter and the error and empty views are inherited,
 * not declared here.
 */
public class OtherWorksFragment extends TDataListFragmentLazyLoading {

    /**
     * Passed to every SongLoader that resetRefreshState builds.
     */
    private String TAG = OtherWorksFragment.class.getSimpleName();
    /**
     * Read from the "WORK_TYPE" argument. It chooses the empty-list text and the stats label, and
     * it is passed to both the loader and the adapter.
     */
    private String workType;
    /**
     * Set just before the delete dialog is shown. The reused dialog's confirm handler reads this
     * field when clicked, so it deletes the most recently chosen song, not the song present when
     * the dialog was first built.
     */
    private Song selectedSong;
    /**
     * Read from the "USER_ID" argument and compared with UserApi.getUserId() to tell the signed-in
     * user's own page from anyone else's.
     */
    private int userId;


    /**
     * createPresenter and createLogic each call resetRefreshState, so the presenter and the logic
     * are two separate SongLoader objects.
     */
    @Override protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    /**
     * The adapter is always an OtherWorksAdapter, which is what the casts in loadData,
     * onLogicCallback and refreshAdapter rely on.
     */
    @Override protected RecyclerView.Adapter createAdapter() {
        return createWorksAdapter();
    }

    @Override protected BaseLogic createLogic() {
        return resetRefreshState();
    }
    /**
     * Built on the first delete request and reused after that, so its confirm listener is attached
     * only once.
     */
    private LogoutDialog dialog;

    /**
     * 用来创建该fragment的一些必要参数放在一个bundle对象中
     */
    public static OtherWorksFragment newInstance(String type, int id) {
        OtherWorksFragment otherWorksFragment = new OtherWorksFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones handleArguments reads back.
        bundle.putString("WORK_TYPE", type);
        bundle.putInt("USER_ID", id);
        otherWorksFragment.setArguments(bundle);
        return otherWorksFragment;
    }

    @Override protected boolean requiresLogin() {
        return false;
    }

    //通过该函数获取activity跳转到该fragment时传递的参数，即在newInstance方法中设置到bundle对象中的参数

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        setPlayPage(getPagePath());
        // Without a bundle, userId stays 0 and workType stays null.
        if(bundle!=null){
            userId = bundle.getInt("USER_ID");
            workType = bundle.getString("WORK_TYPE");
        }

    }

    //定义该fragment的layout的id

    @Override
    protected int layoutId() {
        return R.layout.fragment_ohter_works;
    }

    /**
     * Builds a new SongLoader tagged with TAG that reports back to this fragment; nothing is reset
     * here.
     */
    protected SongLoader resetRefreshState(){
        return new SongLoader(TAG,this);
    }
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * The page number comes from the items already loaded: loadedCount 40 with pageSize 20 asks
     * for page 40 / 20 + 1 = 3, and after a refresh sets loadedCount to 0 it asks for page 1.
     */
    @Override
    protected void requestData() {
        // The own-songs call is used only when someone is signed in and userId is their id;
        // otherwise songs are loaded by userId and workType.
        if(MyApplication.getInstance().isLogin&& userId == UserApi.getUserId()) {
            ((SongLoader) presenter).loadUserSongs(workType, loadedCount / pageSize + 1, pageSize, 2);
        }else{
            ((SongLoader) presenter).loadSongsByTag(userId, workType, loadedCount / pageSize + 1, pageSize);
        }

    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // A pull-to-refresh resets loadedCount to 0 first, so requestData asks for page 1. With no
        // network it shows the full error view instead of loading.
        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing recyclerViewFor5sing, RefreshView refreshView) {
                loadedCount = 0;
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showNetError();
                } else {
                    requestData();
                }
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing recyclerViewFor5sing, LoadMoreView loadMoreView) {
                // With no network and nothing loaded yet, the full error view replaces the list.
                // If items are already shown, they stay, and only a toast appears while the footer
                // is set to LOAD_FAIL.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    if (dataList.size() == 0) {
                        showNetError();
                    } else {
                        showToastRes(R.string.err_no_net);
                        recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
                    }
                } else {
                    requestData();
                }
            }
        });
        // The three retry views below follow one pattern. With no network they only show a toast
        // and stay enabled; otherwise they disable themselves and call showLoading.
        netErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    com.zaltatro.framework.component.utils.ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                    return;
                }
                //点击网络异常
                netErrorText.setEnabled(false);
                showLoading();

            }
        });
        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    com.zaltatro.framework.component.utils.ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                    return;
                }
                showLoading();
                noWifiLayout.setEnabled(false);
            }
        });
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    com.zaltatro.framework.component.utils.ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                    return;
                }
                //点击无数据
                noDataText.setEnabled(false);
                showLoading();

            }
        });
    }

    @Override
    protected String getEmptyText() {
        // On the user's own page the messages address "you"; everyone else gets the "TA" wording.
        // Each switch covers "yc", "fc" and "bz", and any other kind falls out of the switch to
        // the generic "暂无作品".
        if(MyApplication.getInstance().isLogin&&UserApi.getUserId()==userId){
            switch (workType){
                case "yc":
                    return "你还没有原创哦";
                case "fc":
                    return "你还没有翻唱哦";
                case "bz":
                    return "你还没有伴奏哦";
            }
        }else{
            switch (workType){
                case "yc":
                    return "TA还没有原创哦";
                case "fc":
                    return "TA还没有翻唱哦";
                case "bz":
                    return "TA还没有伴奏哦";
            }
        }


        return "暂无作品";
    }

    /**
     * Attaches the presenter, runs the base load, then installs the adapter's play callback and
     * song-menu callback.
     */
    @Override
    protected void loadData() {
        attachPresenter(presenter);
        super.loadData();
        ((OtherWorksAdapter) adapter).setCallback(new SongListAdapter.OnSongActionListener() {
            @Override
            public void onSongsPlayed(ArrayList<Song> arrayList) {

            }

            @Override
            public void onSongPlayed(Song song, int i) {
                // Playing a single row is the only play event that is reported, tagged with
                // workType; the other callbacks do nothing.
                MyHomeReport.reportOtherHomepageTabListClick(workType);
            }

            @Override
            public void onHeaderPlayed() {

            }

            @Override
            public void onMoreClicked(ArrayList<Song> arrayList) {

            }
        });
        ((OtherWorksAdapter) adapter).setSongMenuListener(new SongMenuDialog2.Callback() {
            @Override
            public void onCallBack(Song song, int action) {

                // Action 1008 is delete: it stores the song and shows the confirmation dialog. The
                // same action is still reported to stats below, at the moment the dialog opens,
                // not after confirmation.
                if(action==1008){
                    selectedSong = song;
                    if(dialog==null) {

                        dialog = new LogoutDialog(getActivity());
                        dialog.setTitle("确定删除歌曲?").setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                // The single chosen song is wrapped in a list because deleteSongs
                                // takes a list.
                                ArrayList<Song> list = new ArrayList<>();
                                list.add(selectedSong);
                                ((SongLoader) presenter).deleteSongs(list);
                            }
                        });
                    }
                    dialog.show();
                }

                String actionName = "";
                String stat = "";
                // The stats label follows the kind: "yc" gives 原创, "fc" gives 翻唱, "bz" gives 伴奏,
                // and any other value leaves it empty.
                if("yc".equals(workType)) stat = "原创";
                else if("fc".equals(workType)) stat = "翻唱";
                else if("bz".equals(workType)) stat = "伴奏";
                // Maps the action code to a report label. For example, 1011 on a song that is
                // already the main song gives 取消主打歌, and on any other song gives 设置主打歌.
                switch (action) {
                    case 1001:
                        actionName="收藏到歌单";
                        break;
                    case 1002:
                        actionName="下载";
                        break;
                    case 1003:
                        actionName="评论";
                        break;
                    case 1004:
                        actionName="分享";
                        break;
                    case 1008:
                        actionName="删除";
                        break;
                    case 1007:
                        actionName="公开";
                        break;
                    case 1009:
                        actionName="下一首播放";
                        break;
                    case 1010:
                        actionName="隐藏";
                        break;
                    case 1011:
                        actionName=song.isMainSong()?"取消主打歌":"设置主打歌";
                        break;
                    default:
                        // other actions are not reported
                        return;
                }
                // The report is tagged 主打歌 only for the main song; the song id is sent as a string
                // along with its type and the kind label.
                String dsong=song.isMainSong()?"主打歌":"";
                VisitorTabStats.reportTabFullClick(dsong,actionName,String.valueOf(song.getId()),song.getStrType(),stat);
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult result, int callbackCode) {
        // The base handling runs first. Code 2202 shows the result message as a toast; code 2201
        // removes the returned song from dataList and redraws the whole list.
        super.onLogicCallback(result, callbackCode);
        switch(callbackCode){
            case 2202:
                showToast(result.getMessage());
                break;
            case 2201:
                // The cast assumes the result of callback 2201 carries a Song.
                Song s = (Song) result.getReturnObject();
                dataList.remove(s);
                ((OtherWorksAdapter) adapter).notifyDataSetChanged();
                break;
                default:break;
        }
    }

    /**
     * The adapter receives this fragment, dataList, the activity and workType.
     */
    protected OtherWorksAdapter createWorksAdapter() {
        return new OtherWorksAdapter(this, dataList, getActivity(),workType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are redrawn on resume and again when playback is prepared, through refreshAdapter.
        refreshAdapter();
    }

    @Override
    public void updateSongOnPlaybackPrepared() {
        super.updateSongOnPlaybackPrepared();
        refreshAdapter();
    }

    private void refreshAdapter() {
        // Skips the redraw while no adapter exists yet.
        if (adapter != null) {
            ((OtherWorksAdapter) adapter).refresh();
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
