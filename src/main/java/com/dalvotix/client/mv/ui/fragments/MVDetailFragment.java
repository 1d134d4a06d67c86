/*
 * Runs an MV detail screen as a paged list: it loads the MV record by id, binds it to the host
 * MvDetailActivity's player and a MvDetailAdapter, then pages comments into one shared
 * CommentEntity. Network results arrive in onLogicCallback keyed by an int type, which updates the
 * comment model, the adapter, the MV's comment count and the load-more footer. Comment sends,
 * deletions and likes from the CommentInputBar and EventBus events first change the local list,
 * then queue an analytics Runnable in pendingActions under a string key and pass that queue to the
 * MvCommentRequest call. Paging state (pageIndex, commentList) is reset by bindMvEntity and
 * reloadComments before the first page is requested again.
 */
package com.dalvotix.client.mv.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.linfaxin.recyclerview.overscroll.OverScrollLinearLayoutManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.api.CommentLoader;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.mv.analytics.MvAnalytics;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.mv.entity.MvPlayEntity;
import com.dalvotix.client.mv.list.MvCommentRequest;
import com.dalvotix.client.mv.model.MvState;
import com.dalvotix.client.mv.model.MvTextHolder;
import com.dalvotix.client.mv.support.CommentListHelper;
import com.dalvotix.client.mv.ui.MvDetailActivity;
import com.dalvotix.client.mv.ui.adapter.MvDetailAdapter;
import com.dalvotix.client.musicbox.event.CommentEvent2;
import com.dalvotix.client.musicbox.event.CommentTarget;
import com.dalvotix.client.musicbox.input.CommentInputBar;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.CurrentCommentEvent;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.reply.ReplyEvent2;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.ums.DelayedTaskManager;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.BottomSpaceDecoration;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MVDetailFragment extends TDataListFragment {

    /**
     * Result type for one page of comments; it and the TYPE_ constants below are the type values
     * dispatched in onLogicCallback.
     */
    private static final int TYPE_COMMENTS_LOADED = 8215;

    /**
     * Deferred Runnables keyed by a string such as "like" plus a comment id; created in
     * handleArguments and passed to the send, delete and praise helpers.
     */
    private DelayedTaskManager pendingActions;

    private static final int TYPE_MV_PLAY_LIST = 3;
    private static final int TYPE_MV_LOADED = 6;
    private static final int TYPE_REFRESH_FAIL = 7;
    private static final int TYPE_MV_LIST = 14;
    private static final int TYPE_MV_LIST_EMPTY = 15;

    /**
     * Null until the TYPE_MV_LOADED result delivers it or updateMv replaces it; the comment,
     * refresh-event and reporting paths read its id and user.
     */
    private MVEntity mvEntity;

    private String mvId;
    /**
     * Id of the comment the screen was opened for; cleared when a MvState with position 6 arrives.
     */
    private String currentCommentId;
    private Comments currentComment;
    /**
     * True until bindMvEntity first binds a non-null MV; requestData uses it to choose between
     * loading the MV info and loading the next comment page.
     */
    private boolean initialLoad = true;
    /**
     * Set by updateMv so that bindMvEntity skips loading the uploader's MV list again.
     */
    private boolean userKnown = false;
    /**
     * Holds the hot and normal comments across pages; the same object is handed to the adapter and
     * to every CommentListHelper call.
     */
    private CommentEntity commentList = new CommentEntity();
    /**
     * Next comment page; 1 means the next result replaces both lists, a higher value means it is
     * appended to the normal list.
     */
    private int pageIndex = 1;

    private CommentInputBar commentInputBar;

    //滚动恢复
    private int scrollPosition;
    /**
     * Set by scrollToItem when the target lies below the visible rows; ScrollRestoreListener
     * consumes it once scrolling goes idle.
     */
    private boolean pendingScroll = false;
    private View commentsView;

    /**
     * Reports a comment click when the input bar raises action 1; built once in setupCommentBar
     * and reused.
     */
    CommentInputBar.InputActionListener playListener;

    @Override
    protected ListLogic createPresenter() {
        // Returns a new MvCommentRequest, which is why presenter is cast to MvCommentRequest
        // throughout.
        return createCommentRequest();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createMvDetailAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createCommentRequest();
    }

    @Override
    protected void handleArguments(Bundle arg) {
        // A serialized Comments argument takes precedence over the plain "commentId" string;
        // either way the id is later fetched by loadCommentById once the MV has loaded.
        super.handleArguments(arg);
        pendingActions = new DelayedTaskManager();
        currentComment = (Comments) arg.getSerializable("currentComment");
        if (currentComment != null) {
            currentCommentId = currentComment.getId();
        } else {
            currentCommentId = arg.getString("commentId");
        }
    }

    protected MvCommentRequest createCommentRequest() {
        return new MvCommentRequest(tag, this);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_mv_detail;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        commentsView = view.findViewById(R.id.comments_view);
        // On API 21 and up only, the comments view fits system windows while laying out
        // full-screen and stable, so its insets do not shift as system bars show or hide.
        if (commentsView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            commentsView.setFitsSystemWindows(true);
            commentsView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Pull-down refresh is turned off here; setRefreshView(null) is why resetRefreshState and
        // the refresh-time update check getRefreshView for null.
        recyclerLayout.setCanOverTop(false);
        recyclerLayout.setRefreshView(null);
        // Adds 26 dp of bottom space to the list.
        recyclerLayout.getRecyclerView().addItemDecoration(new BottomSpaceDecoration(DisplayUtil.dip2px(getContext(), 26)));
        if (getArguments() != null) {
            // requestData passes this id to loadMvInfo while initialLoad is still true.
            mvId = getArguments().getString("mvId");
        }
        CommentInputBar.applyCommentStyle(commentsView);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new OverScrollLinearLayoutManager(getContext());
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {
        super.onLogicCallback(result, type);
        switch (type) {
            // Binds the loaded MV; only when it is non-null is the opened comment fetched as the
            // header comment.
            case TYPE_MV_LOADED:
                mvEntity = (MVEntity) result.getReturnObject();
                bindMvEntity();
                if (mvEntity != null) {
                    loadCommentById(true, currentCommentId);
                }
                break;
            case TYPE_MV_PLAY_LIST:
                List<MvPlayEntity> entityList = (List<MvPlayEntity>) result.getReturnObject();
                if (entityList != null && entityList.size() > 0) {
                    setPlayUrls(entityList);
                }
                break;
            case TYPE_MV_LIST:
                List<MVEntity> mvs = (List<MVEntity>) result.getReturnObject();
                if (mvs != null && mvs.size() > 0) {
                    ((MvDetailAdapter) adapter).appendMvList(mvs);
                }
                break;

            // Example with pageSize 20: on page 1 the hot and normal lists are replaced; a page of
            // 20 leaves the footer NORMAL for another load, a page of 7 sets NO_MORE; later pages
            // only append normal comments.
            case TYPE_COMMENTS_LOADED:
                KGLog.d("获取评论成功...");
                CommentEntity entity = (CommentEntity) result.getReturnObject();
                if (pageIndex == 1) {
                    commentList.setHotComments(entity.getHotComments());
                    commentList.setCommentses(entity.getCommentses());
                } else {
                    commentList.getCommentses().addAll(entity.getCommentses());
                }
                ((MvDetailAdapter) adapter).setCommentEntity(commentList);
                ((MvDetailAdapter) adapter).notifyDataSetChanged();
                // loadedCount is taken from the base class's dataList, not from commentList.
                loadedCount = dataList.size();

                if (entity.getCommentses().size() < pageSize) {
                    recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                } else {
                    recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
                }
                onDataChanged();
                resetRefreshState();
                if (recyclerLayout.getRefreshView() != null) {
                    recyclerLayout.setRefreshTime(getRefreshTimeText());
                }
                // Advanced after every page, so the next requestData asks for the following page.
                pageIndex++;
                break;

            case TYPE_REFRESH_FAIL:
                showErrorText(result.getMessage());
                break;

            case 35:
                // Type 35 switches the screen to the deleted-MV state.
                showDeletedState();
                break;
            // Types 25 and 36 only refresh listeners, show the message and reset the input bar;
            // the comment count is unchanged.
            case 25:
            case 36:
                postRefreshEvent();
                showToast(result.getMessage());
                ((MvDetailAdapter) adapter).notifyDataSetChanged();
                commentInputBar.resetInput();
                commentInputBar.exitCommentMode();
                break;
            case 26:
                // Type 26 counts one more comment and reports the send before resetting the input
                // bar.
                mvEntity.setComment(CommentListHelper.incrementCount(mvEntity.getComment()));
                MvAnalytics.reportCommentSend();
                postRefreshEvent();
                showToast(result.getMessage());
                ((MvDetailAdapter) adapter).notifyDataSetChanged();
                commentInputBar.resetInput();
                commentInputBar.exitCommentMode();

                break;
            case 37: {
                // Type 37 behaves like 26, and when the result carries a String id it refetches
                // that comment to refresh user data on matching rows.
                mvEntity.setComment(CommentListHelper.incrementCount(mvEntity.getComment()));
                if (result.isSuccess() && result.getReturnObject() != null && result.getReturnObject() instanceof String) {
                    loadCommentById(false, (String) result.getReturnObject());
                }
                MvAnalytics.reportCommentSend();
                postRefreshEvent();
                showToast(result.getMessage());
                ((MvDetailAdapter) adapter).notifyDataSetChanged();
                commentInputBar.resetInput();
                commentInputBar.exitCommentMode();
            }
            break;

            case TYPE_MV_LIST_EMPTY:
                ((MvDetailAdapter) adapter).appendMvList(new ArrayList<MVEntity>());
                break;
            case 27:
            case 29:
            case 32:
            case 33:
                showToast(result.getMessage());
                break;
            case 28:
                // Type 28 counts one comment fewer and removes the comment or reply described by
                // the returned CommentRequest.
                mvEntity.setComment(CommentListHelper.decrementCount(mvEntity.getComment()));
                CommentRequest info = (CommentRequest) result.getReturnObject();
                CommentListHelper.removeCommentOrReply(commentList, (MvDetailAdapter) adapter, info);
                postRefreshEvent();
                break;
            case 30:
                // Type 30 removes the comment whose content equals the returned string.
                mvEntity.setComment(CommentListHelper.decrementCount(mvEntity.getComment()));
                CommentListHelper.removeCommentByContent(commentList, (MvDetailAdapter) adapter, (String) result.getReturnObject());
                postRefreshEvent();
                break;
            case 31:
            case 34:
                // Types 31 and 34 flip praise on the header comment when the ids match: a praised
                // comment with count 5 becomes unpraised with count 4 and an empty userId, and the
                // reverse adds one and stores the current user id; the list copy is toggled
                // afterwards either way.
                Comments currentComment2 = ((MvDetailAdapter) adapter).getComments();
                if (currentComment2 != null && String.valueOf(result.getReturnObject()).equals(currentComment2.getId())) {
                    boolean isPraised = currentComment2.isPraise();
                    if (isPraised) {
                        currentComment2.setUserId("");
                        currentComment2.setPraiseCount(currentComment2.getPraiseCount() - 1);
                    } else {
                        currentComment2.setUserId(String.valueOf(UserApi.getUserId()));
                        currentComment2.setPraiseCount(currentComment2.getPraiseCount() + 1);
                    }
                    currentComment2.setIsPraise(!isPraised);
                    if (currentComment2.getId().equals(currentCommentId)) {
                        EventBus.getDefault().post(new CurrentCommentEvent(2, currentComment2));
                    }
                }
                CommentListHelper.togglePraise(pendingActions, commentList, adapter, String.valueOf(result.getReturnObject()));
                break;
        }
    }

    private void loadCommentById(final boolean asCurrent, String reply) {
        // An empty id is ignored.
        if (TextUtils.isEmpty(reply)) {
            return;
        }
        // Fetches one comment: with asCurrent it becomes the header comment, otherwise its user
        // object is copied onto every dataList row with the same user id, skipping rows in state
        // 3; failures are ignored.
        CommentLoader.getInstance().loadComment(reply, mvEntity.getId(), "7", tag, new CommentLoader.CommentCallback() {
            @Override
            public void onSuccess(Comments comments) {
                if (comments != null) {
                    if (asCurrent) {
                        currentComment = comments;
                        ((MvDetailAdapter) adapter).setComments(currentComment);
                    } else {
                        for (int i = 0; i < dataList.size(); i++) {
                            Comments item = (Comments) dataList.get(i);
                            if (item.getUser() != null && item.getState() != 3) {
                                if (comments.getUser() != null && item.getUser().getId() == comments.getUser().getId()) {
                                    item.setUser(comments.getUser());
                                }
                            }
                        }
                        ((MvDetailAdapter) adapter).notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    // 展示原创mv已经被删除的状态
    private void resetRefreshState() {
        // Resets the refresh view to NORMAL only when one is set.
        if (recyclerLayout.getRefreshView() != null) {
            recyclerLayout.getRefreshView().setState(RefreshView.RefreshState.NORMAL);
        }
    }

    /**
     * Tells the activity to show its deleted-MV view, stops paging with NO_MORE, and shows a
     * disabled noDataText with an icon above it on viewFlipper child 0.
     */
    private void showDeletedState() {
        if(getActivity()!=null){
            ((MvDetailActivity)getActivity()).showMVDel();
        }
        showContent();
        if (recyclerLayout.getLoadMoreView() != null) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
        noDataText.setText("去看看其他MV吧");
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setEnabled(false);
        Drawable drawable = getResources().getDrawable(R.drawable.douzi);
        // setCompoundDrawables draws with the drawable's current bounds, so they must be set here
        // or the icon has no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // 设置noDataText图标
        noDataText.setCompoundDrawables(null, drawable, null, null);

        viewFlipper.setDisplayedChild(0);
    }


    private void postRefreshEvent() {
        // Posts a MvTextHolder carrying this MV's id to other EventBus subscribers.
        EventBus.getDefault().post(new MvTextHolder(mvEntity.getId()));
    }

    /**
     * 跳转评论列表
     */
    public void scrollToComments() {
        // Both lists empty: opens the input bar through a fresh CommentEvent2. Fewer than 5 normal
        // comments: jumps to the last adapter item. Otherwise scrolls to the adapter's title
        // position and adds a ScrollRestoreListener.
        if (commentList != null && commentList.getCommentses() != null && commentList.getHotComments() != null &&
                commentList.getCommentses().size() == 0 && commentList.getHotComments().size() == 0) {
            CommentEvent2 event = new CommentEvent2();
            commentInputBar.onEventMainThread(event);
        } else {
            if (commentList != null && commentList.getCommentses() != null && commentList.getCommentses().size() < 5) {
                recyclerLayout.getRecyclerView().scrollToPosition(((MvDetailAdapter) adapter).getItemCount() - 1);
            } else {
                scrollPosition = ((MvDetailAdapter) adapter).getTitlePosition();
                recyclerLayout.getRecyclerView().addOnScrollListener(new ScrollRestoreListener());
                scrollToItem(scrollPosition);
            }
        }
    }

    /**
     * 滑动监听恢复位置
     */
    private class ScrollRestoreListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Example: scrollPosition 12 with first visible item 9 gives child index 3; the list
            // is then scrolled by that child's top so the title sits at the top.
            if (pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                pendingScroll = false;
                int position = scrollPosition - getScrollLayoutManager().findFirstVisibleItemPosition();
                if (position >= 0 && position < recyclerLayout.getRecyclerView().getChildCount()) {
                    View targetView = recyclerLayout.getRecyclerView().getChildAt(position);
                    int top = targetView.getTop();
                    recyclerLayout.getRecyclerView().smoothScrollBy(0, top);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * Passes the text to setMvId and redraws adapter position 1 only.
     */
    public void setHeaderText(String text) {
        if (adapter != null) {
            ((MvDetailAdapter) adapter).setMvId(text);
            ((MvDetailAdapter) adapter).notifyItemChanged(1);
        }
    }

    public void playNextMv() {
        // When showCheckIfNeeded returns true the rest waits on the dialog: onVerified runs the
        // same next-MV steps and onDismissed finishes the activity; when it returns false the
        // steps run at once.
        if (!TeenyManager.getInstance().showCheckIfNeeded(getActivity(), new TeenyCheckDialog.CheckCallback() {
            @Override
            public void onVerified() {
                if (getMvList().size() > 1) {
                    ToastUtils.show(getActivity(), "即将播放下一个视频");
                    // With more than one MV, a toast appears and the next MV is posted 1500 ms
                    // later as a MvState with position 6.
                    recyclerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MVEntity entity = findNextMv(mvEntity);
                            MvState mvState = new MvState();
                            mvState.setPosition(6);
                            mvState.setMvEntity(entity);
                            EventBus.getDefault().post(mvState);
                        }
                    }, 1500);
                }
            }

            @Override
            public void onDismissed() {
                getActivity().finish();
            }
        })) return;
        // Same steps as onVerified, for when no check dialog was shown.
        if (getMvList().size() > 1) {
            ToastUtils.show(getActivity(), "即将播放下一个视频");
            recyclerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MVEntity entity = findNextMv(mvEntity);
                    MvState mvState = new MvState();
                    mvState.setPosition(6);
                    mvState.setMvEntity(entity);
                    EventBus.getDefault().post(mvState);
                }
            }, 1500);
        }
    }

    public void onEventMainThread(MvState event) {
        // Position 6 means another MV takes over: the opened comment is reported with
        // CurrentCommentEvent(1), then the header comment and ids are cleared and the description
        // collapsed.
        if (event.getPosition() == 6) {
            if (currentComment != null && currentComment.getId().equals(currentCommentId)) {
                EventBus.getDefault().post(new CurrentCommentEvent(1, currentComment));
            }
            currentCommentId = null;
            currentComment = null;
            ((MvDetailAdapter) adapter).collapseDesc();
            ((MvDetailAdapter) adapter).setComments(null);
        }
    }

    public boolean isVideoAvailable() {

        // Without a loaded MV nothing may be done.
        if (mvEntity == null) {
            return false;
        }

        // Only status 0 passes; any other status shows a toast and returns false, e.g. status 2
        // takes the 1–3 branch, and statuses outside -2, -1 and 1–3 fall to the default message.
        if (mvEntity.getStatus() != 0) {
            int mvState = mvEntity.getStatus();
            String hintRes;
            switch (mvState) {
                case -1:
                    hintRes = "视频审核不通过，暂时不能操作哦";
                    break;
                case 1:
                case 2:
                case 3:
                    hintRes = "视频审核中，暂时不能操作哦";
                    break;
                case -2:
                    hintRes = "视频已删除，暂时不能操作哦";
                    break;
                case -3:
                default:
                    hintRes = "视频已下架，暂时不能操作哦";
                    break;
            }
            showToast(hintRes);
            return false;
        }
        return true;
    }

    /**
     * Example with 8 MVs: current at index 2 gives index 3; at index 4 or later, or not found,
     * gives index 0; with 3 MVs and current at index 2 it wraps to index 0.
     */
    private MVEntity findNextMv(MVEntity mvEntity) {
        int index = -1;
        for (int i = 0; i < getMvList().size(); i++) {
            if (TextUtils.equals(getMvList().get(i).getId(), mvEntity.getId())) {
                index = i;
                break;
            }
        }
        //index获取失败
        if (index == -1) {
            return getMvList().get(0);
        } else if (index == getMvList().size() - 1 || index >= 4) {// 已是最后一个或超出前五个，回到第一个
            return getMvList().get(0);
        } else {
            return getMvList().get(index + 1);
        }
    }

    public List<MVEntity> getMvList() {
        return ((MvDetailAdapter) adapter).getMvList();
    }

    public void updateMv(MVEntity mvEntity) {
        // Keeps the previous MV's user on the new entity, so this.mvEntity must already be set;
        // userKnown stops bindMvEntity from reloading the uploader's MVs.
        userKnown = true;
        mvEntity.setUser(this.mvEntity.getUser());
        this.mvEntity = mvEntity;

        // Rebinding also clears the comments and restarts paging at page 1.
        bindMvEntity();
    }

    public void resetAdapter() {
        ((MvDetailAdapter) adapter).refreshUserInfo();
    }

    private void setPlayUrls(List<MvPlayEntity> playUrls) {
        ((MvDetailActivity) getActivity()).setPlayUrl(playUrls);
    }

    public void reloadComments() {
        // Restarts paging at page 1 and reloads comments, the adapter's entity and the comment
        // target; the video and play list are not reloaded.
        commentList.getCommentses().clear();
        commentList.getHotComments().clear();
        pageIndex = 1;

        requestComments();
        ((MvDetailAdapter) adapter).setDetailEntity(mvEntity);
        setupCommentBar();

    }

    public void pauseAdapter() {
        ((MvDetailAdapter) adapter).refreshLikeState();
    }

    public void resumeAdapter() {
        ((MvDetailAdapter) adapter).refreshCollectState();
    }

    private void bindMvEntity() {
        if (mvEntity != null) {
            // From here on requestData loads comment pages instead of MV info.
            initialLoad = false;
            commentList.getCommentses().clear();
            commentList.getHotComments().clear();
            pageIndex = 1;
            ((MvDetailActivity) getActivity()).initVideoPlay(mvEntity);
            ((MvDetailAdapter) adapter).collapseDesc();
            ((MvDetailAdapter) adapter).setDetailEntity(mvEntity);
            // Requests the uploader's MVs with the arguments 1, 1, 20 only while the user is not
            // yet known.
            if (!userKnown && mvEntity.getUser() != null) {
                ((MvCommentRequest) presenter).loadMvsByCategory(mvEntity.getUser().getId(), 1, 1, 20);
            }
            // The first comment page is requested after the lists are cleared and pageIndex is 1,
            // so the result replaces them.
            requestComments();
            ((MvCommentRequest) presenter).loadMvPlayList(mvEntity.getId());
            setupCommentBar();
        } else {
            // A null MV, as from a TYPE_MV_LOADED result without an entity, ends in the
            // slow-network state and skips comment loading.
            showNetworkSlow();
        }
    }

    @Override
    public void requestData() {
        if (initialLoad) {
            ((MvCommentRequest) presenter).loadMvInfo(mvId);
        } else {
            requestComments();
        }
    }

    public void applyPendingScroll() {
        // Only switches the view to the loading state.
        showLoading();
    }

    private void requestComments() {
        // Pages by cursor: the id of the last loaded normal comment is passed, or "0" when none
        // are loaded yet.
        if (commentList != null && commentList.getCommentses() != null && commentList.getCommentses().size() > 0) {
            ((MvCommentRequest) presenter).loadReplies(mvEntity.getId(), ((Comments) commentList.getCommentses().get(commentList.getCommentses().size() - 1)).getId());
        } else {
            ((MvCommentRequest) presenter).loadReplies(mvEntity.getId(), "0");
        }
    }

    protected MvDetailAdapter createMvDetailAdapter() {
        MvDetailAdapter mvDetailAdapter = new MvDetailAdapter(this, getActivity());
        // If the opened comment came with the arguments, the new adapter starts with it as the
        // header comment.
        if (currentComment != null) {
            mvDetailAdapter.setComments(currentComment);
        }
        return mvDetailAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commentInputBar != null) {
            // The input bar exists only after setupCommentBar has run.
            commentInputBar.release();
        }
    }

    private void setupCommentBar() {
        // Builds a fresh target on every call with the MV id and the uploader id, or -1 when the
        // MV has no user.
        CommentRequest commentRequest = new CommentRequest(mvEntity.getId(), "dynamicSongList", mvEntity.getUser() != null ? mvEntity.getUser().getId() : -1);
        String sign = UserApi.getLoginSign(getActivity());
        commentRequest.setSign(sign);
        commentRequest.setComment("", "");
        // The input bar and its listeners are created once; only the target changes on later
        // calls.
        if (commentInputBar == null) {
            commentInputBar = new CommentInputBar((MvDetailActivity) getActivity(), commentsView);
            commentInputBar.setPosition(5);
            commentInputBar.setCommentListener(commentActionListener);
        }
        if (playListener == null) {
            playListener = new CommentInputBar.InputActionListener() {
                @Override
                public void onAction(int action, Object obj) {
                    if (action == 1) {
                        MvAnalytics.reportCommentClick();
                    }
                }
            };
        }
        commentInputBar.setListener(playListener);
        commentInputBar.setTarget(commentRequest);
    }

    CommentInputBar.CommentMsgListener commentActionListener = new CommentInputBar.CommentMsgListener() {
        @Override
        public void sendCommentMsg(CommentRequest request) {
            // Nothing is sent while the MV is unavailable; isVideoAvailable shows the reason.
            if (!isVideoAvailable()) {
                return;
            }
            // Ids are copied into finals so the deferred reporting Runnables can use them.
            final String commentId = request.getCommentId();
            final String commentUserId = request.getCommentUserId();
            final String replyId = request.getReplyId();
            final String replyUserId = request.getReplyUser() != null ? "" + request.getReplyUser().getId() : null;
            // No reply user means a top-level comment; otherwise the text is a reply.
            if (request.getReplyUser() == null) {
                ActivityStatistics.reportCommentClick("视频详情评论", "评论");

                Comments comment = new Comments();
                comment.setRootId(request.getRootId(), request.getRootOwnerUserId());
                comment.setRootKind(request.getRootKind());

                comment.setPraiseCount(0);
                comment.setIsPraise(false);
                comment.setState(1);
                comment.setContent(request.getContent());
                // 临时条目id为空
                comment.setId("");
                comment.setCreateTime("刚刚");
                comment.setReplys(new ArrayList<Replys>());
                CommentListHelper.addComment(commentList, adapter, comment);
                // Without the MV's user the comment stays only in the local list.
                if (mvEntity == null || mvEntity.getUser() == null) {
                    return;
                }
                // The reporting task is keyed by "comment" plus the text, and the queue is handed
                // to sendComment.
                pendingActions.addTask("comment" + comment.getContent(), new Runnable() {
                    @Override
                    public void run() {
                        reportCommentAction(commentId, commentUserId, null, null, true);
                    }
                });
                ((MvCommentRequest) presenter).sendComment(String.valueOf(1), comment, mvEntity.getUser().getId(), pendingActions);
            } else {
                KGLog.d("二级评论。。。。" + request.getReplyUser().getId());
                ActivityStatistics.reportCommentClick("视频详情评论", "回复");

                Replys replys = new Replys();
                replys.setState(1);
                replys.setId("");
                replys.setComments_id(request.getCommentId(), request.getCommentUserId());
                replys.setContent(request.getContent());
                replys.setCreateTime("刚刚");
                replys.setReplyUser(request.getReplyUser());
                replys.setRootId(request.getRootId(), request.getRootOwnerUserId());
                replys.setRootKind(request.getRootKind());
                // 同时刷新mv详情页头部
                if (currentComment != null && replys.getCommentId().equals(currentComment.getCommentId())) {
                    Comments comments = currentComment;
                    comments.getReplys().add(replys);
                    if (currentComment.getId().equals(currentCommentId)) {
                        EventBus.getDefault().post(new CurrentCommentEvent(2, comments));
                    }
                    ((MvDetailAdapter) adapter).setComments(comments);
                }
                CommentListHelper.addReply(commentList, adapter, replys);

                // Keyed by "comment" plus the parent comment id and the text.
                pendingActions.addTask("comment" + replys.getComments_id() + replys.getContent(), new Runnable() {
                    @Override
                    public void run() {
                        reportCommentAction(commentId, commentUserId, replyId, replyUserId, true);
                    }
                });
                ((MvCommentRequest) presenter).sendReply(String.valueOf(1), replys, pendingActions);
            }
        }

        @Override
        public void delCommentMsg(CommentRequest request) {
            // Deletion needs an available MV as well.
            if (!isVideoAvailable()) {
                return;
            }
            final String commentId = request.getCommentId();
            final String commentUserId = request.getCommentUserId();
            final String replyId = request.getReplyId();
            final String replyUserId = request.getReplyUser() != null ? "" + request.getReplyUser().getId() : null;
            KGLog.d("删除评论 ：" + request.toString());
            // An empty comment id marks an unsent local row, removed by content with no server
            // call.
            if (TextUtils.isEmpty(request.getCommentId())) {
                CommentListHelper.removeCommentByContent(commentList, adapter, request.getContent());
            } else if (!TextUtils.isEmpty(request.getCommentId()) && request.getReplyUser() != null && TextUtils.isEmpty(request.getReplyId())) {
                // 二级别评论删除
                CommentListHelper.removeCommentOrReply(commentList, adapter, request);
            } else if (TextUtils.isEmpty(request.getReplyId())) {
                // A comment with no reply id is deleted on the server, with its report task keyed
                // by "delete_comment" plus the comment id.
                pendingActions.addTask("delete_comment" + request.getCommentId(), new Runnable() {
                    @Override
                    public void run() {
                        reportCommentAction(commentId, commentUserId, null, null, false);
                    }
                });
                ((MvCommentRequest) presenter).deleteComment(
                        request.getRootId(),
                        request.getCommentId(),
                        "",
                        request.getCommentUserId(),
                        pendingActions
                );
            } else {
                // A reply is deleted with both ids, keyed by "delete_comment" plus the reply id.
                pendingActions.addTask("delete_comment" + request.getReplyId(), new Runnable() {
                    @Override
                    public void run() {
                        reportCommentAction(commentId, commentUserId, replyId, replyUserId, false);
                    }
                });
                ((MvCommentRequest) presenter).deleteComment(
                        request.getRootId(),
                        request.getCommentId(),
                        request.getReplyId(),
                        request.getCommentUserId(),
                        pendingActions
                );
            }
        }

        @Override
        public void resendCommentMsg(Replys reply) {
            if (!isVideoAvailable()) {
                return;
            }
            // The failed reply is set back to state 1 and sent again; no new reporting task is
            // queued.
            reply.setState(1);
            ((MvDetailAdapter) adapter).notifyDataSetChanged();
            ((MvCommentRequest) presenter).sendReply(String.valueOf(1), reply, pendingActions);
        }

        @Override
        public void resendCommentMsg(Comments comment) {
            if (!isVideoAvailable()) {
                return;
            }
            // Same as the reply resend; it stops after the redraw when the MV has no user.
            comment.setState(1);
            ((MvDetailAdapter) adapter).notifyDataSetChanged();
            if (mvEntity == null || mvEntity.getUser() == null) {
                return;
            }
            ((MvCommentRequest) presenter).sendComment(String.valueOf(1), comment, mvEntity.getUser().getId(), pendingActions);
        }
    };

    public void onEventMainThread(ReplyEvent2 event) {
        // Types 1 and 2 toggle praise with no task queue, 3 removes a comment or reply, and 4 adds
        // a reply.
        switch (event.type) {
            case 1:
            case 2:
                if (!TextUtils.isEmpty(event.text)) {
                    CommentListHelper.togglePraise(null, commentList, adapter, String.valueOf(event.text));
                }
                break;
            case 3:
                if (event.replyInfo != null) {
                    CommentListHelper.removeCommentOrReply(commentList, adapter, event.replyInfo);
                }
                break;
            case 4:
                if (event.reply != null) {
                    CommentListHelper.addReply(commentList, adapter, event.reply);
                }
                break;
        }
    }

    public void onEventMainThread(CommentTarget event) {
        // Liking needs a login; toLogin is shown instead.
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        final String commentId = event.getComments() != null ? event.getComments().getCommentId() : null;
        final String userId = event.getComments() != null && event.getComments().getUser() != null ? String.valueOf(event.getComments().getUser().getId()) : null;

        // Only type 101 is handled: a praised comment is sent action 2 and queued under "unlike",
        // otherwise action 1 under "like"; the task is added after the request is issued.
        if (event.getType() == 101) {
            if (event.getComments().isPraise()) {
                KGLog.d("取消点赞。。。");
                ((MvCommentRequest) presenter).likeComment(mvEntity.getId(), 2, event.getComments().getId());
                pendingActions.addTask("unlike" + event.getComments().getId(), new Runnable() {
                    @Override
                    public void run() {
                        likeComment(commentId, userId, false);
                    }
                });
            } else {
                KGLog.d("点赞。。。");
                ((MvCommentRequest) presenter).likeComment(mvEntity.getId(), 1, event.getComments().getId());
                pendingActions.addTask("like" + event.getComments().getId(), new Runnable() {
                    @Override
                    public void run() {
                        likeComment(commentId, userId, true);
                    }
                });
            }
        }
    }

    private OverScrollLinearLayoutManager getScrollLayoutManager() {
        return (OverScrollLinearLayoutManager) recyclerLayout.getRecyclerView().getLayoutManager();
    }

    /**
     * Above or at the first visible row, or below the last visible row, the list smooth-scrolls to
     * the item; a visible row is scrolled by its top, e.g. first visible 3 and target 5 use child
     * 2.
     */
    private void scrollToItem(int position) {
        int firstVisibleItem = getScrollLayoutManager().findFirstVisibleItemPosition();
        int lastVisibleItem = getScrollLayoutManager().findLastVisibleItemPosition();
        if (position <= firstVisibleItem) {
            recyclerLayout.getRecyclerView().smoothScrollToPosition(position);
        } else if (position <= lastVisibleItem) {
            int top = recyclerLayout.getRecyclerView().getChildAt(position - firstVisibleItem).getTop();
            recyclerLayout.getRecyclerView().smoothScrollBy(0, top);
        } else {
            recyclerLayout.getRecyclerView().smoothScrollToPosition(position);
            // smoothScrollToPosition stops as soon as a lower item enters view, so the listener
            // aligns it once scrolling is idle.
            pendingScroll = true;
        }
    }

    private void likeComment(final String commentId, final String userId, final boolean isAdd) {
        // Reports a like or unlike with the mvId argument and the MV's attributes; mvEntity and
        // its user must be set.
        UmsReporter.getInstance().reportEventNineFlagC(
                getContext(),
                mvId,
                String.valueOf(mvEntity.getUser().getId()),
                mvEntity.getCreate_time(),
                mvEntity.getDuration(),
                mvEntity.getStyle(),
                mvEntity.getLanguage(),
                mvEntity.getRecommandTime(),
                commentId, String.valueOf(userId),
                isAdd
        );
    }

    private void reportCommentAction(final String commentId, final String commentUserId, final String replyId, final String replyUserId, final boolean isAdd) {
        // Reports a comment or reply being added or deleted; replyId and replyUserId are null for
        // top-level comments.
        UmsReporter.getInstance().reportEventElevenFlag(
                getContext(),
                mvId,
                String.valueOf(mvEntity.getUser().getId()),
                mvEntity.getCreate_time(),
                mvEntity.getDuration(),
                mvEntity.getStyle(),
                mvEntity.getLanguage(),
                mvEntity.getRecommandTime(),
                commentId, commentUserId, replyId, replyUserId,
                isAdd
        );
    }


    @Override
    protected boolean shouldRegisterPlayer() {
        // This fragment does not register the player itself.
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        // The fragment opens without a login; the like handler checks login per action.
        return false;
    }

    /**
     * Returns the comments view's screen y plus 32 dp, or 0 before initViews has found the view.
     */
    public int getCommentsViewTop() {
        if (commentsView == null) {
            return 0;
        }
        int[] location = new int[2];
        commentsView.getLocationOnScreen(location);
        int x = location[0];//获取在窗口的X坐标
        int y = location[1] + DisplayUtil.dip2px(getContext(), 32);//获取在窗口的Y坐标
        return y;
    }

    public void onKeyboardToggled(boolean isOpenKeyboard) {
        KGLog.d(tag, "isOpenKeyboard:" + isOpenKeyboard);
        // A closed keyboard clears the input and leaves comment mode; an open one enters it; both
        // do nothing before the input bar exists.
        if (commentInputBar != null && !isOpenKeyboard) {
            commentInputBar.clearInput();
            commentInputBar.exitCommentMode();
        } else if (commentInputBar != null && isOpenKeyboard) {
            commentInputBar.enterCommentMode();
        }
    }
}
