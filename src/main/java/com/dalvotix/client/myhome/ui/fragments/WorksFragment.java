/*
 * Shows a paged list of one user's songs of a single kind and lets the user hide, publish, delete,
 * share or mark songs as main songs. The kind comes from the work type and description type stored
 * by newInstance and read back in handleArguments. Requests go through a SongLoader held as the
 * presenter, and results return to onLogicCallback keyed by request code, which updates dataList,
 * the adapter, the loading dialog and toasts. Changes are posted as SongListEvent and
 * SongPositionEvent on the default EventBus, so fragments handling those events can keep their own
 * lists in step. The "leading" type swaps in its own empty layout with an add button and toggles a
 * batch control on a WorksTabFragment parent.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.myhome.SongMenuDialog;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.event.SongListEvent;
import com.dalvotix.client.myhome.event.SongPositionEvent;
import com.dalvotix.client.myhome.loader.SongLoader;
import com.dalvotix.client.myhome.ui.WorksAdapter;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.stats.VisitorTabStats;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品/主打歌 列表
 */

public class WorksFragment extends TDataListFragmentLazyLoading<ListLogic, Song, RecyclerView.Adapter> implements SongMenuDialog2.Callback, WorksAdapter.SongSelectListener, WorksAdapter.SongMoreListener{
    /**
     * Created on the first onSongMore call and reused afterwards; later taps only swap the song
     * through setSong.
     */
    private SongMenuDialog songOptionsDialog;
    /**
     * Read from the "work_type" argument; it selects the request in requestData, the empty text,
     * the event handling and the stats labels (yc, fc, bz, leading, leading_Guest).
     */
    private String workType;
    /**
     * Has two meanings: for yc, fc and bz it is passed to loadUserSongs and picks the empty text
     * when it is 1; for leading_Guest it is the id of the user whose main songs are loaded.
     */
    private int workDesType;
    /**
     * Built once, so its lead-song layout and listeners are fixed by workType at first creation.
     */
    private MultiSelectSongListDialog multiSelectDialog;
    private LinearLayout addLayout;// 空布局添加部分
    /**
     * Replaced on every showLoadingDialog call, so dismissLoadingDialog only reaches the most
     * recent one.
     */
    private LoadingDialog loadingDialog;
    /**
     * Only looked up for the leading type; it stays null for the other types.
     */
    private LinearLayout dataIsZeroLayout;

    @Override
    protected ListLogic createPresenter() {
        // createPresenter and createLogic each return a new SongLoader; the requests below all go
        // through presenter, cast to SongLoader.
        return createSongLoader();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createWorksAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createSongLoader();
    }

    public static WorksFragment newInstance(String type, int des) {
        // The bundle keys must match the ones read in handleArguments.
        WorksFragment f = new WorksFragment();
        Bundle bundle = new Bundle();
        bundle.putString("work_type", type);
        bundle.putInt("work_des_type", des);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        workType = bundle.getString("work_type");
        workDesType = bundle.getInt("work_des_type");
    }

    protected SongLoader createSongLoader() {
        // The loader is given this fragment as its callback, so its results arrive in
        // onLogicCallback with the request codes handled there.
        return new SongLoader(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void requestData() {
        // Page numbers start at 1 and come from loadedCount / pageSize + 1; with pageSize 30 and
        // loadedCount 60 the request is for page 3, and with 45 loaded it is 45/30+1 = page 2.
        switch (workType) {
            case "yc"://原创
            case "fc"://翻唱
            case "bz": //伴奏
                ((SongLoader) presenter).loadUserSongs(workType, loadedCount / pageSize + 1, pageSize, workDesType);
                break;
            case "leading": //主打歌
                ((SongLoader) presenter).loadSongsById(UserApi.getUserId(), loadedCount / pageSize + 1, pageSize);
                break;
            case "leading_Guest": //主打歌
                ((SongLoader) presenter).loadSongsById(workDesType, loadedCount / pageSize + 1, pageSize);
                break;
        }
    }

    protected WorksAdapter createWorksAdapter() {
        // The adapter is handed dataList itself, so later in-place changes show after
        // notifyDataSetChanged.
        return new WorksAdapter(this, dataList, workType);
    }

    @Override
    protected void onPostCreateHook() {
        // Attaching the listeners here routes row selection to onSongSelect and the more button to
        // onSongMore.
        super.onPostCreateHook();
        ((WorksAdapter) adapter).setListener(this);
        ((WorksAdapter) adapter).setSongMoreListener(this);
    }

    @Override
    protected String getEmptyText() {
        // yc, fc and bz choose between two messages by workDesType == 1; leading, leading_Guest
        // and any other type get the default text.
        switch (workType) {
            case "yc"://原创
                return workDesType==1?"\u4f60\u8fd8\u6ca1\u6709\u5df2\u53d1\u5e03\u8fc7\u7684\u539f\u521b\u4f5c\u54c1\u54e6":"\u4f60\u8fd8\u6ca1\u6709\u53d1\u8868\u8fc7\u539f\u521b\u4f5c\u54c1\u54e6";
            case "fc"://翻唱
                return workDesType==1?"\u4f60\u8fd8\u6ca1\u6709\u5df2\u53d1\u5e03\u7684\u7ffb\u5531\u4f5c\u54c1\u54e6":"\u4f60\u8fd8\u6ca1\u6709\u53d1\u8868\u8fc7\u7ffb\u5531\u4f5c\u54c1\u54e6";
            case "bz":
                return workDesType==1?"\u4f60\u8fd8\u6ca1\u6709\u5df2\u53d1\u5e03\u8fc7\u7684\u4f34\u594f\u54e6":"\u4f60\u8fd8\u6ca1\u6709\u53d1\u8868\u8fc7\u4f34\u594f\u54e6";
            default:return "\u6682\u65e0\u4f5c\u54c1";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter re-reads the current song on resume and again when playback is prepared.
        if (adapter != null) {
            ((WorksAdapter) adapter).refreshCurrentSong();
        }
    }

    @Override
    public void updateSongOnPlaybackPrepared() {
        super.updateSongOnPlaybackPrepared();
        if(adapter!=null)
            ((WorksAdapter) adapter).refreshCurrentSong();
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        if("leading".equals(workType)){
            this.dataIsZeroLayout=(LinearLayout)v.findViewById(R.id.data_is_zero);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Page size is fixed at 30; requestData derives the page number from it.
        setPageSize(30);
        if("leading".equals(workType)){
            // Clearing first keeps a second call from adding another copy of the inflated layout.
            dataIsZeroLayout.removeAllViews();
            View inflate = View.inflate(getActivity(), R.layout.fragment_works_no_data, null);
            addLayout = (LinearLayout) inflate.findViewById(R.id.add_layout);
            dataIsZeroLayout.addView(inflate,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // addLayout is only set for the leading type, so the other types get no click handler.
        if (null!=addLayout){
            addLayout.setOnClickListener(new View.OnClickListener() {//添加主打歌按钮
                @Override
                public void onClick(View view) {
                    // The tab leave is reported on every click, but navigation to the add-song
                    // screen happens only when the host is a MyWorkActivity.
                    VisitorTabStats.reportTabLeave();
                    if (getActivity() instanceof MyWorkActivity){
                        ((MyWorkActivity)getActivity()).toAddSong();
                    }
                }
            });
        }
    }

    @Override
    protected void markPlayPage(ArrayList list) {
        // Each loaded song is stamped with the current play page path, and every song in the
        // leading and leading_Guest lists is flagged as a main song.
        if (list!=null&&list.size()>0){
            for (int i = 0; i < list.size(); i++) {
                Song song= (Song) list.get(i);
                song.setPlayPage(SourcePathHelper.getPrePath(this));
                if ("leading".equals(workType)||"leading_Guest".equals(workType)){
                    song.setMainSong(true);
                }
            }
        }
    }

    @Override
    public void onCallBack(Song song, int actionId) {
        // Action ids 1010, 1008, 1007 and 1011 start a loader request behind a blocking loading
        // dialog, which onLogicCallback closes; the other ids only report stats.
        switch (actionId) {
            case 1010:// 隐藏--隐藏作品
                MyHomeReport.reportProductionsHide(getActivity());
                showLoadingDialog();
                ((SongLoader) presenter).hideSong(song);
                if(workType=="leading_Guest"){
                    VisitorTabStats.reportTabFullClick(song.isMainSong()?"\u4e3b\u6253\u6b4c":"","\u9690\u85cf",song.getId()+"",song.getStrType(),"\u4e3b\u6253\u6b4c");
                }else{
                    VisitorTabStats.reportTabFilterClick("\u9690\u85cf",song.getId()+"",song.getStrType());
                }
                break;
            case 1008:// 删除--删除作品
                MyHomeReport.reportProductionsDelete(getActivity());
                showLoadingDialog();
                // deleteSongs takes a list, so the single song is wrapped.
                ArrayList<Song> sl = new ArrayList<>();
                sl.add(song);
                ((SongLoader) presenter).deleteSongs(sl);
                if(workType=="leading_Guest"){
                    VisitorTabStats.reportTabFullClick(song.isMainSong()?"\u4e3b\u6253\u6b4c":"","\u5220\u9664",song.getId()+"",song.getStrType(),"\u4e3b\u6253\u6b4c");
                }else{
                    VisitorTabStats.reportTabFilterClick("\u5220\u9664",song.getId()+"",song.getStrType());
                }
                break;
            case 1007:// 公开--公开作品
                showLoadingDialog();
                ((SongLoader) presenter).deleteSong(song);
                if(workType=="leading_Guest"){
                    VisitorTabStats.reportTabFullClick(song.isMainSong()?"\u4e3b\u6253\u6b4c":"","\u516c\u5f00",song.getId()+"",song.getStrType(),"\u4e3b\u6253\u6b4c");
                }else{
                    VisitorTabStats.reportTabFilterClick("\u516c\u5f00",song.getId()+"",song.getStrType());
                }
                break;
            case 1004://分享--分享作品
                if(workType=="leading_Guest"){
                    VisitorTabStats.reportTabFullClick(song.isMainSong()?"\u4e3b\u6253\u6b4c":"","\u5206\u4eab",song.getId()+"",song.getStrType(),"\u4e3b\u6253\u6b4c");
                }else{
                    VisitorTabStats.reportTabFilterClick("\u5206\u4eab",song.getId()+"",song.getStrType());
                }
                break;
            case 1003://评论--评论作品
                if(workType=="leading_Guest"){
                    VisitorTabStats.reportTabFullClick(song.isMainSong()?"\u4e3b\u6253\u6b4c":"","\u8bc4\u8bba",song.getId()+"",song.getStrType(),"\u4e3b\u6253\u6b4c");
                }else{
                    VisitorTabStats.reportTabFilterClick("\u8bc4\u8bba",song.getId()+"",song.getStrType());
                }
                break;
            case 1002://下载--下载作品
                if(workType=="leading_Guest"){
                    VisitorTabStats.reportTabFullClick(song.isMainSong()?"\u4e3b\u6253\u6b4c":"","\u4e0b\u8f7d",song.getId()+"",song.getStrType(),"\u4e3b\u6253\u6b4c");
                }else{
                    VisitorTabStats.reportTabFilterClick("\u4e0b\u8f7d",song.getId()+"",song.getStrType());
                }
                break;
            case 1001://收藏--收藏作品
                if(workType=="leading_Guest"){
                    VisitorTabStats.reportTabFullClick(song.isMainSong()?"\u4e3b\u6253\u6b4c":"","\u6536\u85cf\u5230\u6b4c\u5355",song.getId()+"",song.getStrType(),"\u4e3b\u6253\u6b4c");
                }else{
                    VisitorTabStats.reportTabFilterClick("\u6536\u85cf\u5230\u6b4c\u5355",song.getId()+"",song.getStrType());
                }
                break;
            case 1009://添加到下一首
                if(workType=="leading_Guest"){
                    VisitorTabStats.reportTabFullClick(song.isMainSong()?"\u4e3b\u6253\u6b4c":"","\u4e0b\u4e00\u9996\u64ad\u653e",song.getId()+"",song.getStrType(),"\u4e3b\u6253\u6b4c");
                }else{
                    VisitorTabStats.reportTabFilterClick("\u4e0b\u4e00\u9996\u64ad\u653e",song.getId()+"",song.getStrType());
                }
                break;
            case 1011:// 设置/取消主打歌
                showLoadingDialog();
                ((SongLoader) presenter).setSongStatus(song,song.isMainSong()?0:1);
                if(workType=="leading_Guest"){
                    // The stats labels use the song's state before the request completes, so "set"
                    // is reported for a song that is not yet a main song.
                    VisitorTabStats.reportTabFullClick(song.isMainSong()?"\u4e3b\u6253\u6b4c":"",!song.isMainSong()?"\u8bbe\u7f6e\u4e3b\u6253\u6b4c":"\u53d6\u6d88\u4e3b\u6253\u6b4c",song.getId()+"",song.getStrType(),"\u4e3b\u6253\u6b4c");
                }else{
                    VisitorTabStats.reportTabFilterClick(!song.isMainSong()?"\u8bbe\u7f6e\u4e3b\u6253\u6b4c":"\u53d6\u6d88\u4e3b\u6253\u6b4c",song.getId()+"",song.getStrType());
                }
                break;
        }
    }

    @Override
    protected void onDataChanged() {
        // The base class updates the list first; then duplicates are removed by Song.equals,
        // keeping the first occurrence and the order, so [A, B, A, C] becomes [A, B, C].
        super.onDataChanged();
        //去重
        final List<Song> tmpList = new ArrayList<>(dataList.size());
        for (Song song : dataList) {
            if (!tmpList.contains(song)){
                tmpList.add(song);
            }
        }
        // The list is refilled in place so the adapter, which was given this same object, sees the
        // result.
        dataList.clear();
        dataList.addAll(tmpList);
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {
        // The base callback runs before the request codes below are handled.
        super.onLogicCallback(result, requestCode);
        switch (requestCode){
            // Result of setting or cancelling main songs: arg1 1 marks the returned songs as main,
            // 0 clears the flag, and the list is posted as a SongListEvent.
            case 2210:
                List<Song> returnObject= (List<Song>) result.getReturnObject();
                showToast(result.getMessage());
                if(returnObject.size()>0){
                    for(Song song:returnObject){
                        song.setMainSong(result.getArg1()==1);
                    }
                }
                EventBus.getDefault().post(new SongListEvent(returnObject));
                // The adapter is refreshed here only on cancel; on both paths
                // onEventMainThread(SongListEvent) also schedules a refresh.
                if(result.getArg1()==0){//不是设置主打歌回来
                    if(dataList.size()==0){
                        showEmpty();
                    }
                    ((WorksAdapter)adapter).notifyDataSetChanged();
                }
                dismissLoadingDialog();
                break;
            // The request failed or returned a message only, so the dialog closes and the message
            // is shown.
            case 2211:
                dismissLoadingDialog();
                showToast(result.getMessage());
                break;
            case 2203:
                showToast("\u6b4c\u66f2\u516c\u5f00\u6210\u529f");
                // Status 0 is written to the returned song and copied to every list entry with the
                // same id.
                Song s= (Song) result.getReturnObject();
                s.setStatus(0);
                updateSongStatus(s);
                dismissLoadingDialog();
                break;
            case 2205:
                showToast("\u6b4c\u66f2\u9690\u85cf\u6210\u529f");
                Song sh = (Song) result.getReturnObject();
                // Status -2 is also posted as a SongPositionEvent, which sets it on matching
                // entries in yc, fc and bz lists and removes them from leading lists.
                sh.setStatus(-2);
                EventBus.getDefault().post(new SongPositionEvent(sh, -2));
                updateSongStatus(sh);
                dismissLoadingDialog();
                break;
            case 2201:
                Song sd = (Song) result.getReturnObject();
                // Removal uses Song.equals; the list is checked for emptiness before the refresh
                // so the empty view replaces the last row.
                dataList.remove(sd);
                if (dataList.size()==0){
                    showEmpty();
                }
                ((WorksAdapter)adapter).notifyDataSetChanged();
                showToast("\u6b4c\u66f2\u5220\u9664\u6210\u529f");
                dismissLoadingDialog();
                // Posted after the local removal, so this fragment finds no copy when it handles
                // its own event.
                EventBus.getDefault().post(new SongPositionEvent(sd, -1));
                break;
            case 2202:
            case 2204:
            case 2206:
                showToast(result.getMessage());
                dismissLoadingDialog();
                break;
        }
    }

    @Override
    protected void showEmpty() {

        // For leading the base empty view is bypassed: content stays visible, the parent's batch
        // control is hidden, load-more is set to NO_MORE so paging stops, and the flipper shows
        // child 3.
        if ("leading".equals(workType)) {
            showContent();
            if (getParentFragment() != null && getParentFragment() instanceof WorksTabFragment) {
                ((WorksTabFragment) getParentFragment()).hideBatch();
            }
            if(recyclerLayout.getLoadMoreView()!=null) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
            }
            viewFlipper.setDisplayedChild(3);
        } else {
            super.showEmpty();
        }
    }

    @Override
    protected void hideFrontLayout() {
        super.hideFrontLayout();
        // Counterpart of showEmpty: for leading it shows the parent's batch control again.
        if ("leading".equals(workType)&&getParentFragment() != null && getParentFragment() instanceof WorksTabFragment) {
            ((WorksTabFragment) getParentFragment()).showBatch();
        }
    }

    /**
     * 把歌曲的状态同步到列表中同一首歌上
     *
     * @param song 更新状态的歌曲
     */
    private void updateSongStatus(Song song) {
        // Matching is by id rather than equals, so every entry sharing that id gets the new
        // status.
        int count = dataList.size();
        for(int i=0;i<count;i++){
            Song s = dataList.get(i);
            //更新状态
            if(song.getId()==s.getId()){
                s.setStatus(song.getStatus());
            }
        }
        ((WorksAdapter)adapter).notifyDataSetChanged();
    }

    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog(getActivity());
        // Not cancelable, so the user waits until a result handler dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // cancel is only called on a dialog still showing, so repeated dismiss calls do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    public void onEventMainThread(SongPositionEvent event) {
        KGLog.d(tag, "onEventMainThread StatusSongEvent:" + workType);
        // For yc, fc and bz a position of -2 or -1 is stored as the status of the matching song;
        // leading removes that song instead; other positions and leading_Guest lists are left as
        // they are.
        switch (workType) {
            case "yc"://原创
            case "fc"://翻唱
            case "bz":
                if (dataList.size() > 0) {
                    final int index = dataList.indexOf(event.song);
                    if (index >= 0) {
                        if (event.position == -2 || event.position == -1) {
                            dataList.get(index).setStatus(event.position);
                            ((WorksAdapter) adapter).notifyDataSetChanged();
                        }
                    }
                }
                break;
            case "leading":
                if(dataList.size()>0) {
                    final int index = dataList.indexOf(event.song);
                    if (index >= 0) {
                        if (event.position == -2 || event.position == -1) {
                            dataList.remove(index);
                            if (dataList.size() == 0) {
                                showEmpty();
                            }
                            ((WorksAdapter) adapter).notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    public void onEventMainThread(final SongListEvent event) {
        KGLog.d(tag, "onEventMainThread SetLeadingEvent:" + workType);
        // yc and fc only copy the main flag onto songs already listed; bz, leading_Guest and other
        // types just refresh the adapter.
        switch (workType) {
            case "yc"://原创
            case "fc"://翻唱
                int count = dataList.size();
                for (int i = 0; i < count; i++) {
                    Song song = dataList.get(i);
                    int index = event.songs.indexOf(song);
                    if (index >= 0) {
                        song.setMainSong(event.songs.get(index).isMainSong());
                    }
                }
                break;
            case "leading":
                // An empty leading list takes all incoming songs, whatever their flag, and hides
                // the empty layout.
                if (dataList.size() <= 0) {
                    dataList.addAll(event.songs);
                    hideFrontLayout();
                } else {
                    // Each incoming song is updated if still main, removed if no longer main, or
                    // inserted at the top if absent; with list [A, B] and event [C main, A not
                    // main] the list becomes [C, A, B] and then [C, B].
                    for (int j=0;j<event.songs.size();j++) {
                        int k = dataList.indexOf(event.songs.get(j));
                        if (k >= 0) {
                            if (event.songs.get(j).isMainSong()) {
                                dataList.get(k).setMainSong(event.songs.get(j).isMainSong());
                            }else {
                                //取消主打歌删除
                                dataList.remove(k);
                                if (dataList.size() == 0) {
                                    showEmpty();
                                }
                            }
                        }else{
                            dataList.add(0, event.songs.get(j));
                        }
                    }
                }
                break;
        }
        // The refresh is posted to the UI thread and needs the fragment to be attached, since
        // getActivity is used directly.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((WorksAdapter) adapter).notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    public void showMultiSelectDialog() {
        // Nothing opens when the list is empty or null.
        if (dataList == null || dataList.size() <= 0) {
            return;
        }
        if (multiSelectDialog == null) {
            multiSelectDialog = new MultiSelectSongListDialog(getActivity());
            // For leading the dialog's lead-song state is reset, yc and fc show the lead-song
            // layout, and other types hide it.
            if("leading".equals(workType)){
                multiSelectDialog.resetLeadSongState();;
            }else if("yc".equals(workType)||"fc".equals(workType)){
                multiSelectDialog.setLeadSongLayoutVisibility(View.VISIBLE);
            }else{
                multiSelectDialog.setLeadSongLayoutVisibility(View.GONE);
            }
            multiSelectDialog.setMultiSelectListener(new MultiSelectSongListDialog.MultiSelectListener() {
                @Override
                public void multiSelectNextPlaylistBack(ArrayList<Song> selectedSong) {

                }

                @Override
                public void multiSelectAddDJSonglistBack(ArrayList<Song> selectedSong) {

                }

                @Override
                public void multiSelectDownloadBack(ArrayList<Song> selectedSong) {

                }

                @Override
                public void multiSelectDeleteBack(ArrayList<Song> selectedSong) {

                }
            });
            multiSelectDialog.setLeadSongListener(new MultiSelectSongListDialog.LeadSongListener() {
                @Override
                public void onLeadSongChosen(ArrayList<Song> selectedSong, boolean isMainSong) {
                    if (selectedSong != null && selectedSong.size() != 0) {
                        showLoadingDialog();
                        ((SongLoader) presenter).setSongsStatus(selectedSong, isMainSong ? 1 : 0);
                    }
                }
            });
        }
        // The label for each type is chosen on every show, along with the current songs.
        multiSelectDialog.setSourceInfo(workType,workType == "yc"?"\u539f\u521b":workType == "fc"?"\u7ffb\u5531":workType == "bz"?"\u4f34\u594f":workType=="leading"||workType=="leading_Guest"?"\u4e3b\u6253\u6b4c":"");
        multiSelectDialog.setSongs(getSelectedSongs());
        multiSelectDialog.show();
    }

    private ArrayList<Song> getSelectedSongs() {
        // Collects songs whose status is 1; with statuses [1, 0, -2, 1] the first and fourth are
        // returned.
        ArrayList<Song> songs = new ArrayList<>();
        if(dataList!=null&&dataList.size()>0)
            for (int i = 0; i < dataList.size(); i++) {
                Song song = dataList.get(i);
                if (song.getStatus() == 1) {
                    songs.add(song);
                }
            }
        return songs;
    }

    @Override
    public void onSongSelect(Song song) {
        // Stats are reported for yc, fc and leading, then the main flag is toggled as in action
        // 1011.
        if(workType=="yc"||workType=="fc"||workType=="leading")
        VisitorTabStats.reportTabSongClick(workType=="yc"?"\u539f\u521b":workType=="fc"?"\u7ffb\u5531":"\u4e3b\u6253\u6b4c",song.getId()+"",song.getStrType(),song.isMainSong()?"\u53d6\u6d88":"\u8bbe\u7f6e");
        showLoadingDialog();
        ((SongLoader) presenter).setSongStatus(song,song.isMainSong()?0:1);
    }

    @Override
    public void onSongMore(Song song) {

        // The menu is built with the first song only; Dialog.onCreate runs on its first show, so
        // the owner or guest options for leading_Guest are chosen once, by comparing song2's user
        // id with the logged-in user's id.
        if (songOptionsDialog == null)
            songOptionsDialog = new SongMenuDialog(getActivity(), song, workType) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    if ("leading_Guest".equals(WorksFragment.this.workType)){
                        // 访问者本人看到的菜单与其他访客不同
                        if (song2.getUser().getId() == UserApi.getUserId()){
                            WorksFragment.this.songOptionsDialog.showOwnerOptions();
                        }else {
                            WorksFragment.this.songOptionsDialog.showGuestOptions();
                        }
                    }
                }
            };
        // Reused dialogs get the callback and the tapped song again before showing.
        songOptionsDialog.setCallback(this);
        songOptionsDialog.setSong(song);
        songOptionsDialog.show();
        // Stats go to one of two reports by type; other types report nothing.
        if(workType=="yc"||workType=="fc"||workType=="bz"||workType=="leading")
            VisitorTabStats.reportTabSortClick(song.isMainSong()?"\u4e3b\u6253\u6b4c":"",song.getId()+"",song.getStrType());
        else if(workType=="leading_Guest")
            VisitorTabStats.reportTabStyClick(song.isMainSong()?"\u4e3b\u6253\u6b4c":"",song.getId()+"",song.getStrType());
    }
}
