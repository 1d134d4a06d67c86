/*
 * Shows a paged feed of Dynamic posts in a RecyclerView with in-list video autoplay, liking and
 * deletion of one's own posts. UserDynamicList serves as both the base logic and the list logic,
 * and its results come back through onLogicCallback keyed by request id. Those results update the
 * shared items list and the DynamicAdapter in place. Playback is muted in initViews and again on
 * every resume, while every play-state callback redraws the whole adapter. Event handlers merge
 * changes made on other screens into items: counts, the essence flag and newly published posts.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.jzvd.JZVideoPlayer;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.widget.LoadingDialog;
import com.dalvotix.client.find.release.event.DynamicItem;
import com.dalvotix.client.interaction.event.DynamicEssenceEvent;
import com.dalvotix.client.interaction.adapter.DynamicAdapter;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.mv.comment.DynamicVideoAutoPlayer;
import com.dalvotix.client.myhome.dialog.UserDynamicList;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class RecentActivity2 extends TDataListActivity<ListLogic, Dynamic, RecyclerView.Adapter> {

    /**
     * Built once in initViews and reused; each onDelete replaces its right-button listener, so
     * confirming always deletes the post most recently asked about.
     */
    private ConfirmDialog confirmDialog;//删除自己动态
    private LoadingDialog loadingDialog;

    //本页面的支持播放视频
    private DynamicVideoAutoPlayer exposureHelper;

     /**
     * 视图播控图
     */
     cn.jzvd.JZMediaSystemMute mediaInterface;
    /**
     * Each call builds a fresh UserDynamicList, so this and provideListLogic return separate
     * instances.
     */
    @Override
    protected BaseLogic creatLogic() {
        return refreshLoginState();
    }

    @Override
    protected ListLogic provideListLogic() {
        return refreshLoginState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLoginState();
    }

    /**
     * Binds the new logic to TAG and to this activity, which receives its results in
     * onLogicCallback.
     */
    protected UserDynamicList refreshLoginState() {
        return new UserDynamicList(TAG, this);
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }


    @Override
    protected void readIntentData(Intent intent) {
    }

    @Override
    protected void initClass() {
        super.initClass();
    }

    @Override
    protected int createContetntView() {
        return R.layout.fragment_recent;
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null as the URL clears saved progress for every video, so nothing resumes
        // mid-way when the page is shown again.
        JZVideoPlayer.clearSavedProgress(this, null);
        JZVideoPlayer.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dereferences mediaInterface without a null check, so initViews must have run before the
        // first resume.
        mediaInterface.setMute(true);
        // The autoplayer is only created in addListeners, so a resume that comes first skips the
        // autoplay.
        if (exposureHelper!=null){
            exposureHelper.postAutoPlayWithFlag(true);
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Needs the RecyclerView and the items list from the base class. It shares items with the
        // adapter, so additions and removals are seen by both.
        exposureHelper = new DynamicVideoAutoPlayer<>(this, refreshLayout.getRecyclerView(), items);
    }

    @Override
    protected void initViews() {
        super.initViews();
        RecyclerView recyclerView = refreshLayout.getRecyclerView();
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0, 0, 1);
        recyclerView.addItemDecoration(spaceItemDecoration);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("动态");

        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage("确定删除？");
        confirmDialog.setRightText("确定");
        confirmDialog.setLeftText("取消");

        loadingDialog = new LoadingDialog(this);

        // Takes the current shared mute-capable media instance; onResume mutes it again each time.
        mediaInterface = cn.jzvd.JZMediaSystemMute.current();
        mediaInterface.setMute(true);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
        ((DynamicAdapter) adapter).setCanLoadMore(true);
        ((DynamicAdapter) adapter).setListener(new DynamicAdapter.DynamicActionListener() {
            @Override
            public void onItemClick(final Dynamic dynamic, final int position) {
                // Video posts, including "videos" posts with dynamic type 7, are liked through
                // loadMvInfo using the belong id, with 1 to like and 2 to unlike. That path passes
                // no list position. All other posts go through supportDynamic or opposeDynamic
                // with their position.
                if (TextUtils.equals("video", dynamic.getType()) || (TextUtils.equals("videos", dynamic.getType()) && 7 == dynamic.getDynamicType())) {
                    if (!dynamic.isLiked()) {//点赞
                        ((UserDynamicList) logic).loadMvInfo(dynamic.getBelongId(), 1);
                    } else {//取消点赞
                        ((UserDynamicList) logic).loadMvInfo(dynamic.getBelongId(), 2);
                    }
                } else {
                    if (!dynamic.isLiked()) {//点赞
                        ((UserDynamicList) logic).supportDynamic(dynamic, position);
                    } else {//取消点赞
                        ((UserDynamicList) logic).opposeDynamic(dynamic, position);
                    }
                }
            }


            @Override
            public void onDelete(final Dynamic dynamic, final int position) {
                confirmDialog.setRightClickListener(new ConfirmDialog.OnRightClickListener() {

                    @Override
                    public void rightClick() {
                        // The loading dialog stays up until the next logic callback arrives,
                        // because onLogicCallback cancels it first.
                        loadingDialog.showWithMessage("正在删除,请稍候...");
                        ((UserDynamicList) logic).ignoreDynamic(dynamic, position);
                    }
                });
                confirmDialog.show();
            }

            @Override
            public void onDynamicReport(final Dynamic dynamic, final int position) {

            }
        });
    }

    @Override
    protected void toGetDataList() {
        // Paging uses a cursor. With 20 items loaded and a nonzero offset, the next page is
        // requested after the last item's id. An empty list or zero offset (a refresh) sends "0"
        // instead.
        if (items.size() > 0 && offset != 0) {
            ((UserDynamicList) logic).requestList(pageIndex + 1, pageSize, items.get(items.size() - 1).getId());
        } else {
            ((UserDynamicList) logic).requestList(pageIndex + 1, pageSize, "0");
        }
    }

    @Override
    protected void updateLoadMoreState(ArrayList list) {
        if(refreshLayout.getLoadMoreView() != null){
            // An empty page marks the list as exhausted; any other size keeps load-more enabled.
            if (list.size() == 0){
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }else{
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
            }
        }
    }

    protected DynamicAdapter checkLoginState() {
        return new DynamicAdapter(this, items, 3, this);
    }

    @Override
    public void onLogicCallback(LogicResult rm, int requestid) {
        super.onLogicCallback(rm, requestid);
        // Cancelled on every callback, whatever the request id, so a failed delete also dismisses
        // it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        switch (requestid) {
            // Request 1 clears the like and decrements the count, clamped at zero: 5 becomes 4,
            // while 0 stays 0. arg1 must still be a valid index into items.
            case 1:
                int position = rm.getArg1();
                Dynamic dynamic = items.get(position);
                dynamic.setLiked(false);
                dynamic.setLikes(dynamic.getLikes() > 0 ? dynamic.getLikes() - 1 : 0);
                ((DynamicAdapter) adapter).notifyItemChanged(position);
                break;
            // Request 2 sets the like and increments the count by one, then redraws only that row.
            case 2:
                position = rm.getArg1();
                dynamic = items.get(position);
                dynamic.setLiked(true);
                dynamic.setLikes(dynamic.getLikes() + 1);
                ((DynamicAdapter) adapter).notifyItemChanged(position);
                break;
            case 3:
                // Request 3 only surfaces the logic's message to the user.
                showToast(rm.getMessage());
                break;
            // Request 9 removes the deleted post. Once the last one is gone, the empty state is
            // shown instead of a blank list.
            case 9:
                position = rm.getArg1();

                items.remove(position);
                ((DynamicAdapter) adapter).notifyItemRemoved(position);
                if (items.size() == 0) {
                    showNoData();
                }
                break;
            // Request 32500 restarts autoplay, if the autoplayer has been created.
            case 32500:
                if (exposureHelper!=null){
                    exposureHelper.resumeAutoPlay();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void OnPlayStateError() {
        super.OnPlayStateError();
        ((DynamicAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void OnPlayOnResume() {
        super.OnPlayOnResume();
        ((DynamicAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void OnPlayStatePaused() {
        super.OnPlayStatePaused();
        ((DynamicAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
        ((DynamicAdapter) adapter).notifyDataSetChanged();
    }


    @Override
    public void OnPlayStateStoped() {
        super.OnPlayStateStoped();
        ((DynamicAdapter) adapter).notifyDataSetChanged();
    }

    public void onEventMainThread(Dynamic dynamic) {
        // Matches posts by id and updates every match, not only the first. It copies comments,
        // likes and shares from the event.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(dynamic.getId())) {
                items.get(i).setComments(dynamic.getComments());
                items.get(i).setLiked(dynamic.isLiked());
                items.get(i).setLikes(dynamic.getLikes());
                items.get(i).setShares(dynamic.getShares());
                ((DynamicAdapter) adapter).notifyItemChanged(i);
            }
        }
    }

    //该事件来自精华
    public void onEventMainThread(DynamicEssenceEvent event) {
        if (event == null || event.dynamic == null)
            return;
        int nSize = items.size();
        int i = 0;
        while (i < nSize) {
            Dynamic dynamic = items.get(i);
            // Items whose type is "inAD" are never compared; they are only logged and skipped.
            if ("inAD".equals(dynamic.getType())) {
                KGLog.d(TAG, "CareStatusEvent:插流类型，不需处理");
            } else if (dynamic.equalsDynamic(event.dynamic)) {
                // Only the essence flag is copied; other fields of the incoming post are left
                // unchanged.
                dynamic.setEssenceEd(event.dynamic.isEssenceEd());
                ((DynamicAdapter) adapter).notifyItemChanged(i);
            }
            i++;
        }
    }

    //来自发布动态
    public void onEventMainThread(DynamicItem dynamicItem) {
        // Only position 1 is handled; it inserts the published post at the top and redraws the
        // whole list. Other positions are ignored.
        switch (dynamicItem.position) {
            case 1:
                if (items == null || dynamicItem.dynamic == null)
                    return;
                Dynamic dynamic = dynamicItem.dynamic;
                items.add(0, dynamic);
                ((DynamicAdapter) adapter).notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
