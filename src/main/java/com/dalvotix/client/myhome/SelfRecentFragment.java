/*
 * Shows one user's dynamics in a paged RecyclerView, with likes, deletion and muted video
 * autoplay. The list template drives loading through requestData, which passes paging arguments to
 * the SolutionEntryPayload presenter. Results come back through onLogicCallback, keyed by a method
 * number. Row actions in the DynamicAdapter listener call the presenter, and a delete shows a
 * loading dialog that the next callback of any kind dismisses. Event-bus handlers patch rows in
 * dataList in place, and the playback callbacks redraw the whole list so that rows show the
 * current player state.
 */
package com.dalvotix.client.myhome;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jzvd.JZVideoPlayer;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.interaction.DynamicLikeHelper;
import com.dalvotix.client.interaction.adapter.DynamicAdapter;
import com.dalvotix.client.interaction.dynamic.DynamicHolder;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.mv.support.AutoPlayScrollListener;
import com.dalvotix.client.myhome.loader.SolutionEntryPayload;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

/**
 * Shows one user's dynamics as a list. SolutionEntryPayload serves as both the presenter and the
 * logic, and every action below casts presenter to that type.
 */
public class SelfRecentFragment extends TDataListFragment<ListLogic, Dynamic, RecyclerView.Adapter> {

    /**
     * Built in initAdapter over the list's RecyclerView and dataList; onResume and the 32500
     * callback check it for null before use.
     */
    private AutoPlayScrollListener videoHelper;
    /**
     * Taken from JZMediaSystemMute.current() in initListeners and muted there; onResume mutes it
     * again and reads it without a null check, so initListeners must already have run.
     */
    cn.jzvd.JZMediaSystemMute mediaInterface;
    /**
     * One confirm dialog is reused for every delete; onDelete replaces its confirm listener each
     * time, so a confirm acts only on the row last asked about.
     */
    private LogoutDialog deleteDialog;
    private MessageLoadingDialog loadingDialog;

    @Override
    protected ListLogic createPresenter() {
        // Each call builds a new loader, so the presenter and the logic are separate
        // SolutionEntryPayload instances unless the base class reuses one.
        return createDynamicLoader();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createDynamicAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createDynamicLoader();
    }

    /**
     * Factory that returns a new fragment with an empty arguments Bundle; no refresh state is
     * touched.
     */
    public static SelfRecentFragment resetRefreshState() {
        Bundle bundle = new Bundle();
        SelfRecentFragment fragment = new SelfRecentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected SolutionEntryPayload createDynamicLoader() {
        return new SolutionEntryPayload(tag, this);
    }

    @Override
    protected void initState2() {
        super.initState2();
    }

    @Override
    protected void initViews(View converView) {
        super.initViews(converView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Muting again on each resume keeps list videos silent after another screen has changed
        // the shared media interface.
        mediaInterface.setMute(true);
        if (null != videoHelper){
            videoHelper.resumeAutoPlay();
        }

    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Runs after super.initAdapter so that recyclerLayout and dataList already exist for the
        // autoplay listener.
        videoHelper = new AutoPlayScrollListener(getActivity(), recyclerLayout.getRecyclerView(), dataList);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        deleteDialog = new com.dalvotix.client.widget.LogoutDialog(getActivity());
        deleteDialog.setTitle("确定删除？");
        deleteDialog.setExitText("确定");
        deleteDialog.setCancelText("取消");
        loadingDialog=new MessageLoadingDialog(getActivity());
        mediaInterface= cn.jzvd.JZMediaSystemMute.current();
        mediaInterface.setMute(true);

    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        ((DynamicAdapter) adapter).setCanLoadMore(true);
        ((DynamicAdapter) adapter).setListener(new DynamicAdapter.DynamicActionListener() {
            @Override
            public void onItemClick(final Dynamic dynamic, final int postion) {
                // Video rows are "video" items, or "videos" items whose dynamic type is 7. Their
                // like goes through parseMv with 1 to like and 2 to unlike, using the belong id.
                // All other rows use praiseDynamic and unpraiseDynamic with the row position.
                if ("video".equals(dynamic.getType()) || ("videos".equals(dynamic.getType()) && 7==dynamic.getDynamicType())) {
                    if (!dynamic.isLiked()) {
                        ((SolutionEntryPayload) presenter).parseMv(dynamic.getBelongId(), 1);
                    } else {
                        ((SolutionEntryPayload) presenter).parseMv(dynamic.getBelongId(), 2);
                    }
                } else {
                    if (!dynamic.isLiked()) {
                        ((SolutionEntryPayload) presenter).praiseDynamic(dynamic, postion);
                    } else {
                        ((SolutionEntryPayload) presenter).unpraiseDynamic(dynamic, postion);
                    }
                }
            }
            @Override
            public void onDelete(final Dynamic dynamic, final int postion) {
                // Setting the listener here binds the captured dynamic and position to this one
                // delete request.
                deleteDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        // The loading dialog stays up until onLogicCallback cancels it, which it
                        // does on whatever callback arrives next.
                        loadingDialog.showMessage("正在删除,请稍候...");
                        ((SolutionEntryPayload) presenter).repost(dynamic,postion );
                    }
                });
                deleteDialog.show();
            }


            @Override
            public void onDynamicReport(Dynamic dynamic, int postion) {

            }
        });
    }

    @Override
    protected void requestData() {
        // After a page has loaded, the id of the last row is sent as the cursor for the next page;
        // on the first load or when the list is empty, "0" is sent. For example, with pageNo 0 and
        // an empty list, this requests page 1 with cursor "0".
        if (dataList.size() > 0 && loadedCount != 0) {
            ((SolutionEntryPayload) presenter).loadData(pageNo + 1, pageSize,
                    dataList.get(dataList.size() - 1).getId());
        } else {
            ((SolutionEntryPayload) presenter).loadData(pageNo + 1, pageSize,
                    "0");
        }
    }

    @Override
    protected void updateLoadMoreState(ArrayList list) {
        if (recyclerLayout.getLoadMoreView() != null) {
            // An empty page marks the end of the feed with NO_MORE; any non-empty page returns the
            // footer to NORMAL. Without a load-more view, nothing changes.
            if (list.size() == 0) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            } else {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
            }
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_recent;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    protected DynamicAdapter createDynamicAdapter() {
        return new DynamicAdapter(getActivity(), dataList, 3, this);
    }

    // ------------------- 页面回调 --------------------------------------------
    @Override
    public void onLogicCallback(LogicResult result, int method) {
        super.onLogicCallback(result, method);
        // Cancelled before the switch, so every callback, including unlisted method numbers,
        // closes a pending delete spinner.
        if (null != loadingDialog && loadingDialog.isShowing()){
            loadingDialog.cancel();
        }
        switch (method) {
            case 1: {
                // Cases 1 and 2 take the list position from arg1 and apply the like or unlike to
                // the row's Dynamic through DynamicLikeHelper, which also receives the adapter.
                int position = result.getArg1();
                Dynamic dynamic = dataList.get(position);
                DynamicLikeHelper.likeDynamic(getContext(), dynamic, adapter);
            }
            break;
            case 2: {
                int position = result.getArg1();
                Dynamic dynamic = dataList.get(position);
                DynamicLikeHelper.unlikeDynamic(getContext(), dynamic, adapter);
            }
            break;
            case 3: {
                showToast(result.getMessage());
            }
            break;
            case 9: {  // 删除

                int position = result.getArg1();
                // Removing the row by the position carried in arg1 assumes the list has not
                // shifted since the delete was requested; a single-item notify keeps the removal
                // animation.
                dataList.remove(position);
                adapter.notifyItemRemoved(position);
                if(dataList.size()==0){
                    // Switches to the empty state once the last row has been deleted.
                    showEmpty();
                }
            }
            break;
            case 32500: {
                if (null != videoHelper) {
                    // Defers autoplay until scrolling goes idle rather than starting it straight
                    // away.
                    videoHelper.scheduleAutoPlayOnIdle();
                }
            }
            break;


        }
    }

    @Override
    public void onPlaybackError() {
        super.onPlaybackError();
        // The playback error, page refresh, pause, start and stop callbacks each redraw every row,
        // so that play indicators follow the player.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    public void onEventMainThread(Dynamic dynamic){
        // Matches rows by id and copies the comment, like and share figures from the incoming
        // dynamic; every row with that id is updated and redrawn.
        for (int i=0;i<dataList.size();i++){
            if (dataList.get(i).getId().equals(dynamic.getId())){
                dataList.get(i).setComments(dynamic.getComments());
                dataList.get(i).setLiked(dynamic.isLiked());
                dataList.get(i).setLikes(dynamic.getLikes());
                dataList.get(i).setShares(dynamic.getShares());
                adapter.notifyItemChanged(i);
            }
        }

    }

    /**
     * ------------------- 设为精选反馈回调，刷新操作 --------------------------------------------
     */
    public void onEventMainThread(DynamicHolder holder) {

        if(holder ==null){
            return;
        }
        if(holder.dynamic == null){
            return;
        }
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            Dynamic dynamic = dataList.get(i);
            // Injected "inAD" rows are skipped, so equalsDynamic is never called on them.
            if("inAD".equals(dynamic.getType())){
                KGLog.d(tag,"CareStatusEvent:插流类型，不需处理");
                continue;
            }

            if(dynamic.equalsDynamic(holder.dynamic)){
                // Only the essence flag is copied; the other fields of the matching row are kept.
                dynamic.setEssenceEd(holder.dynamic.isEssenceEd());
                adapter.notifyItemChanged(i);
            }
        }

    }
    /**
     * ------------------- 发布反馈回调，添加入集合中 --------------------------------------------
     */
    public void onEventMainThread(com.dalvotix.client.find.release.event.DynamicHolder holder) {
        // Only position 1 inserts the new dynamic at the top of the list; any other position
        // leaves the list unchanged.
        if(holder.position == 1) {//添加到顶部
            if(dataList == null){
                return;
            }
            if(holder.dynamic == null){
                return;
            }
            Dynamic dynamic = holder.dynamic;
            dataList.add(0,dynamic);
            adapter.notifyDataSetChanged();
        }
    }


}
