/*
 * Shows a paged list of guestbook messages for one user and lets the viewer delete, reply to or
 * hide them. Pages are requested from VisitorPresenter using the id of the last loaded comment as
 * the cursor. Results come back through onLogicCallback, keyed by numeric logic ids, which
 * appends, removes or refreshes entries in the shared comments list before the adapter is
 * notified. Report taps store a delete target and open a confirm dialog, and confirmDelete then
 * removes it locally or asks the presenter to delete it. Reply and hide taps are handed to an
 * external listener set through setActionListener.
 */
package com.dalvotix.client.myhome.visitor.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.CommentLoader;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musicbox.adapter.CommentAdapter2;
import com.dalvotix.client.myhome.message.adapter.LeaveMsgAdapter;
import com.dalvotix.client.myhome.message.entity.CurrentCommentEvent;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.myhome.visitor.VisitorPresenter;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.reply.ReplyEvent2;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.widget.BottomSpaceDecoration;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.StickyNavLayout.StickyScrollListener;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class LeaveMsgVisitorFragment extends SingBaseSupportFragment implements ScrollableViewHelper.ScrollableViewProvider
        , NoDataViewUtils.RequestDataCallBack, StickyScrollListener.ScrollCallback {
    /**
     * Read from the "key_type" argument and only passed on to the adapter.
     */
    private int keyType;
    protected PullRefreshLoadRecyclerViewFor5sing recyclerView;
    private View loadingView, errorView;
    /**
     * Incremented after each successful page, but requests page by getLastCommentId rather than by
     * this counter.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Every loaded page is appended here, and this list is what the adapter receives. Whether it
     * is empty decides between showing the list and the error view after a load ends.
     */
    public ArrayList<Comments> comments = new ArrayList<>();
    private LeaveMsgAdapter adapter;
    /**
     * Cleared by both sendComment overloads just before the presenter is asked to send.
     */
    private Comments pendingComment;
    /**
     * Pinned comment taken from the "currentComment" argument. It is set to null once deleted so
     * the adapter stops showing it.
     */
    public Comments currentComment;
    private int userId;
    private LogoutDialog replyDialog;
    /**
     * Set by the report callbacks just before the confirm dialog opens. Both confirmDelete and the
     * 10082 branch of onLogicCallback read it.
     */
    private Deleteable deleteTarget;
    /**
     * Receives reply and hide taps. While it is null those taps are dropped.
     */
    private LeaveMsgAdapter.CommentActionListener actionListener;


    /**
     * Handles report taps itself and forwards all other taps to actionListener.
     */
    private LeaveMsgAdapter.CommentActionListener commentActionListener = new LeaveMsgAdapter.CommentActionListener() {
        @Override
        public void onCommentReply(Comments comment) {
            if (actionListener != null) actionListener.onCommentReply(comment);
        }

        @Override
        public void onCommentReport(Comments comment) {
            // Tags the comment with this user's id and the "guestBook" kind before it becomes the
            // delete target. replyDialog must already exist, which initListeners ensures.
            comment.setRootId(String.valueOf(userId), userId);
            comment.setRootKind("guestBook");
            deleteTarget = comment;
            replyDialog.show();
        }

        @Override
        public void onReplyReply(Replys replys) {
            if (actionListener != null) actionListener.onReplyReply(replys);
        }

        @Override
        public void onReplyReport(Replys replys) {
            replys.setRootId(String.valueOf(userId), userId);
            replys.setRootKind("guestBook");
            deleteTarget = replys;
            replyDialog.show();
        }

        @Override
        public void onReplyHide(Replys replys) {
            if (actionListener != null) actionListener.onReplyHide(replys);
        }

        @Override
        public void onCommentHide(Comments comment) {
            if (actionListener != null) actionListener.onCommentHide(comment);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_visitor_leavemsg;
    }

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    public void onLogicCallback(LogicResult result, int logicId) {
        // Dispatches presenter results by logic id. The reply ids cast the return object to
        // String, and the page id casts it to ArrayList<Comments>.
        switch (logicId) {
            case 3:
                showToast("回复成功");
                adapter.updateComment((String) result.getReturnObject());
                break;
            case 7:
                showToast("回复成功");
                adapter.updateComment((String) result.getReturnObject());
                break;
            case 8:
                showToast(result.getMessage());
                adapter.updateComment((String) result.getReturnObject());
                break;
            case 6:
                showToast(result.getMessage());
                adapter.notifyDataSetChanged();
                break;
            //评论
            case 10046:
                loadingView.setVisibility(View.GONE);
                if (recyclerView.getLoadMoreView() != null)
                    recyclerView.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                if (comments.size() == 0) {//没有数据
                    errorView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                break;
            // Load failures. The toast is shown only when earlier pages are still visible, because
            // otherwise the error view already covers the empty list.
            case 10028:
            case 10043:
            case 10045:
                loadingView.setVisibility(View.GONE);
                if (recyclerView.getLoadMoreView() != null)
                    recyclerView.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                if (comments.size() == 0) {//没有数据
                    errorView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    showToast(result.getMessage());
                }
                break;
            case 10042:
                // The counter is advanced before the new items are appended, and the footer
                // returns to NORMAL so another load-more can fire.
                pageNo++;
                ArrayList<Comments> temp = (ArrayList<Comments>) result.getReturnObject();
                comments.addAll(temp);
                loadingView.setVisibility(View.GONE);
                if (recyclerView.getLoadMoreView() != null)
                    recyclerView.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                break;
            // Deletion succeeded. This branch is also entered directly from confirmDelete for
            // locally created replies, with a hand-built result.
            case 10082:
                showToast("删除成功");
                // If the target is neither a Comments nor a Replys, nothing is removed but the
                // toast and the refresh still run.
                if (!(deleteTarget instanceof Comments)) {
                    if (deleteTarget instanceof Replys) {
                        Replys target = (Replys) deleteTarget;
                        for (int i = 0; i < comments.size(); i++) {
                            // The reply's parent is found by matching the comment's getId to the
                            // reply's getCommentId. The inner loop stops after the first reply
                            // with the same id.
                            if (comments.get(i).getId().equals(target.getCommentId())) {
                                ArrayList<Replys> reply = comments.get(i).getReplys();
                                for (int j = 0; j < reply.size(); j++) {
                                    if (reply.get(j).getId().equals(target.getId())) {
                                        reply.remove(j);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        // The same reply is also removed from the pinned comment's replies, and an
                        // event of type 2 carries the updated comment to subscribers.
                        if (currentComment != null && currentComment.getReplys() != null && !currentComment.getReplys().isEmpty()) {
                            ArrayList<Replys> replyLists = currentComment.getReplys();
                            for (int i = 0; i < replyLists.size(); i++) {
                                if (replyLists.get(i).getId().equals(target.getId())) {
                                    replyLists.remove(i);
                                    break;
                                }
                            }
                            EventBus.getDefault().post(new CurrentCommentEvent(2, currentComment));
                        }
                    }

                } else {
                    Comments target = (Comments) deleteTarget;
                    for (int i = 0; i < comments.size(); i++) {
                        if (comments.get(i).getId().equals(target.getId())) {
                            comments.remove(i);
                            break;
                        }
                    }
                    // Deleting the pinned comment posts an event of type 1 and then clears the
                    // field, so the adapter receives null just below.
                    if (currentComment != null && currentComment.getId().equals(target.getId())) {
                        EventBus.getDefault().post(new CurrentCommentEvent(1, currentComment));
                        currentComment = null;
                    }
                }
                adapter.setCurrentComment(currentComment);
                adapter.setComments(comments);
                // The adapter is given the new state at once, but notifyDataSetChanged is posted
                // to run 500 ms later on the view's message queue.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 500);
                break;
            case 10083:
                showToast(result.getMessage());
                break;
        }
    }

    protected VisitorPresenter createPresenter() {
        return new VisitorPresenter(tag, this);
    }


    @Override
    protected void handleArguments(Bundle arguments) {
        // Requires a serialized User under "User". If the entry is missing, getSerializable
        // returns null and getId throws a NullPointerException.
        userId = ((User) arguments.getSerializable("User")).getId();
        keyType = arguments.getInt("key_type");
        currentComment = (Comments) arguments.getSerializable("currentComment");
    }

    @Override
    protected void initViews(View rootView) {
        recyclerView = (PullRefreshLoadRecyclerViewFor5sing) rootView.findViewById(R.id.ptr_recycle_parent);
        errorView = rootView.findViewById(R.id.errorLayout);
        loadingView = rootView.findViewById(R.id.loadLayout);
    }

    @Override
    protected void initListeners() {
        // The dialog is created here, so report taps handled before initListeners runs would hit a
        // null dialog.
        replyDialog = new LogoutDialog(getActivity());
        replyDialog.setTitle("要删除该留言吗?")
                .setCancelText("取消")
                .setExitText("确定")
                .setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        confirmDelete();
                    }
                });
        // The list stays hidden behind the loading view until the first load result arrives.
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setNoMoreHideWhenNoMoreData(true);

    }

    @Override
    protected void initState2() {

    }

    @Override
    protected void initAdapter() {
        // Scroll direction drives onScrollUp and onScrollDown, which call onEnterVisitor and
        // onExitVisitor.
        StickyScrollListener mScrollListener = new StickyScrollListener();
        mScrollListener.setScrollListener(this);
        recyclerView.getRecyclerView().addOnScrollListener(mScrollListener);
        // Pull-to-refresh does nothing here. Only load-more fetches the next page.
        recyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullLoadMoreRecyclerLayout, RefreshView refreshView) {

            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullLoadMoreRecyclerLayout, LoadMoreView loadMoreView) {
                loadComments();
            }
        });
    }

    public void setActionListener(LeaveMsgAdapter.CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().emojiMap.clear();
    }

    @Override
    protected void onPostCreateHook() {
        // The adapter gets the comments list, userId and keyType. A comment tap opens the reply
        // screen for this user's guestbook.
        adapter = new LeaveMsgAdapter(getContext(), comments, true, userId,
                this, new CommentAdapter2.CommentClickListener() {
            @Override
            public boolean onCommentClick(Comments comment) {
                ActivityUtils.toCommentReplyActivity(getActivity(), String.valueOf(userId), "guestBook", userId, 5, comment);
                return false;
            }
        }, keyType);
        if (currentComment != null) {
            adapter.setCurrentComment(currentComment);
        }
        adapter.setListener(commentActionListener);
        DampLinearLayoutManager damplinearLayoutManager = new DampLinearLayoutManager(getContext());
        damplinearLayoutManager.setDampRatio(0.8);
        recyclerView.getRecyclerView().setLayoutManager(damplinearLayoutManager);
        recyclerView.getRecyclerView().addItemDecoration(new BottomSpaceDecoration(46));
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.setCanOverTop(false);
        recyclerView.setCanOverBottom(false);
        // With no refresh view and overscroll disabled at both ends, the list cannot be pulled.
        recyclerView.setRefreshView(null);
    }

    @Override
    protected void loadData() {
        loadComments();
        if (currentComment != null) {
            CommentLoader.getInstance().loadComment(currentComment.getCommentId(), String.valueOf(userId), "guestBook", tag, new CommentLoader.CommentCallback() {
                @Override
                public void onSuccess(Comments result) {
                    // A reply that arrives after the pinned comment was deleted is dropped. While
                    // the adapter has no items, only the field is replaced. Otherwise the fresh
                    // copy goes straight to the adapter.
                    if (currentComment != null) {
                        if (adapter.getItemCount() <= 0) {
                            currentComment = result;
                        } else {
                            adapter.setCurrentComment(result);
                        }
                    }
                }

                @Override
                public void onFailed(String message) {
                }
            });

        }
    }

    /**
     * Does nothing before onPostCreateHook creates the adapter. Otherwise it rebinds the list and
     * picks the error view or the list from the adapter's item count.
     */
    public void refreshComments() {
        if (adapter == null) return;
        adapter.setComments(comments);
        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes pageSize (20) with the current cursor, the same way for the first page and for later
     * ones.
     */
    private void loadComments() {
        ((VisitorPresenter) logic).loadComments(getLastCommentId(), pageSize, String.valueOf(userId), "guestBook");
    }

    public String getLastCommentId() {
        // "0" means start from the beginning. With 20 loaded comments, the cursor is the id at
        // index 19.
        String targetCommentId = "0";
        if (comments.size() > 0) {
            targetCommentId = comments.get(comments.size() - 1).getId();
        }
        return targetCommentId;
    }


    public Comments getPendingComment() {
        return pendingComment;
    }

    public void setPendingComment(Comments pendingComment) {
        this.pendingComment = pendingComment;
    }

    public void sendComment(Sendable sendable, String memo, Replys targetComment) {
        // When there is no presenter, nothing is sent and pendingComment is kept.
        if (logic != null) {
            pendingComment = null;
            ((VisitorPresenter) logic).sendReply(sendable, memo, targetComment);
        }
    }

    public void sendComment(Sendable sendable, String memo, Comments targetComment) {
        if (logic != null) {
            pendingComment = null;
            ((VisitorPresenter) logic).sendComment(sendable, memo, targetComment);
        }
    }

    public void onEnterVisitor() {
        if (getActivity() == null) return;
        if (getActivity() instanceof VisitorActivity) {

        }
    }

    public void onExitVisitor() {
        if (getActivity() == null) return;
        if (getActivity() instanceof VisitorActivity) {

        }
    }

    @Override
    public void onScrolledToTop() {

    }

    @Override
    public void onScrolledToBottom() {

    }

    @Override
    public void onScrollUp() {
        onEnterVisitor();
    }

    @Override
    public void onScrollDown() {
        onExitVisitor();
    }

    @Override
    public void requestData() {
        loadComments();//加载评论
    }

    @Override
    public View getScrollableView() {
        // Returns null until initViews has found the list view.
        return recyclerView != null ? recyclerView.getRecyclerView() : null;
    }

    /**
     * EventBus delivers this on the main thread. Type 3 removes a deleted reply, and type 4
     * appends event.reply to the comment whose id equals event.text.
     */
    public void onEventMainThread(ReplyEvent2 event) {
        switch (event.type) {
            case 3:
                if (event.replyInfo != null) {
                    onReplyDeleted(event.replyInfo);
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(event.text)) {

                }
                break;
            case 2:
                if (!TextUtils.isEmpty(event.text)) {

                }
                break;
            case 4:
                if (event.reply != null) {
                    for (int i = 0; i < comments.size(); i++) {
                        if (comments.get(i).getId().equals(event.text)) {
                            comments.get(i).getReplys().add(event.reply);
                            adapter.notifyDataSetChanged();
                            // Returns after the first matching comment, so a reply is added at
                            // most once.
                            return;
                        }
                    }
                }
                break;
        }
    }

    public void onReplyDeleted(CommentRequest requester) {
        String commentId = requester.getCommentId();
        String replyId = requester.getReplyId();
        removeComments(comments, commentId, replyId);
    }

    /**
     * Matches comments by getCommentId and replies by getReplyId, unlike the 10082 branch, which
     * matches by getId. An empty replyId removes the whole comment instead of one reply.
     */
    private void removeComments(ArrayList<Comments> comments, String commentId, String replyId) {
        if (comments == null || comments.size() <= 0) return;
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getCommentId().equals(commentId)) {
                if (!TextUtils.isEmpty(replyId)) {
                    for (int j = 0; j < comments.get(i).getReplys().size(); j++) {
                        if (comments.get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                            comments.get(i).getReplys().remove(j);
                            break;
                        }
                    }
                } else {
                    comments.remove(i);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Chooses among three paths: a comment with no comment id, which is removed only locally; a
     * reply whose id starts with "-"; and anything else, which goes to the presenter.
     */
    private void confirmDelete() {
        if (deleteTarget instanceof Comments && TextUtils.isEmpty(deleteTarget.getCommentId())) {
            showToast("删除成功");
            Comments target = (Comments) deleteTarget;
            for (int i = 0; i < comments.size(); i++) {
                // A comment without a comment id is matched by its content text, and only the
                // first match is removed.
                if (comments.get(i).getContent().equals(target.getContent())) {
                    comments.remove(i);
                    break;
                }
            }
            if (currentComment != null && currentComment.getContent().equals(target.getContent())) {
                EventBus.getDefault().post(new CurrentCommentEvent(1, currentComment));
                currentComment = null;
            }
            adapter.setCurrentComment(currentComment);
            adapter.setComments(comments);
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 500);
        } else if (deleteTarget instanceof Replys && ((Replys) deleteTarget).getId().startsWith("-")) {
            // A reply with a "-" id is removed by running the 10082 success branch with a locally
            // built result, with no request made.
            LogicResult result = new LogicResult();
            result.setArg1(1);
            //删除本地模拟的回复
            onLogicCallback(result, 10082);
        } else {
            //删除远程的评论
            ((VisitorPresenter) logic).deleteMessage(deleteTarget);
        }
    }
}
