/*
 * Shows one song list's comments: a header built from the song list detail, an optional pinned
 * comment, hot comments and paged regular comments, with posting, replying, deleting and liking.
 * beginAction loads the detail through SongListResponseHandler. Its callback (code 14) shows the
 * input bar and requests comments, and each comment page (code 8215) merges into the shared
 * CommentEntity that DJSongCommentAdapter renders. New comments and replies are inserted locally
 * with state 1 and an empty id, then sent, and later results in onLogicCallback patch the same
 * lists and the pinned comment. Statistics reports are queued in a DelayedTaskManager under keys
 * built from the LOG_TAG prefixes, and like/unlike reports are run by key from togglePraise.
 */
package com.dalvotix.client.musicbox;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.api.CommentLoader;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.musicbox.adapter.DJSongCommentAdapter;
import com.dalvotix.client.musicbox.event.CommentTarget;
import com.dalvotix.client.musicbox.input.CommentInputBar;
import com.dalvotix.client.musicbox.request.SongListResponseHandler;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.CurrentCommentEvent;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.reply.BaseTDataCommentActivity;
import com.dalvotix.client.ums.DelayedTaskManager;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;
import com.zaltatro.common.share.ShareDialog;

import java.util.ArrayList;

public class DJCommentActivity extends BaseTDataCommentActivity {
    /**
     * Prefixes for DelayedTaskManager keys; the full key appends a comment id, reply id or
     * content, so addTask and runTask must build exactly the same string.
     */
    public static final String LOG_TAG_COMMENT = "comment";
    public static final String LOG_TAG_UNLIKE = "unlike";
    public static final String LOG_TAG_LIKE = "like";
    public static final String LOG_TAG_DELETE_COMMENT = "delete_comment";

    public static final String SONGLIST = "songList";
    private CommentInputBar commentController;
    private DelayedTaskManager requestQueue;

    /**
     * Holds the hot and regular lists shared with the adapter. Page 1 replaces both lists, later
     * pages append to the regular list only, and local add, remove and praise edits change it in
     * place before the adapter is notified.
     */
    private CommentEntity commentEntity = new CommentEntity();
    /**
     * Header data handed to the adapter once the detail arrives: root kind, root id with creator
     * id (or -1 without a creator), and the creator as user.
     */
    private PublishComments publishComments = new PublishComments();
    /**
     * Next page to request, starting at 1. It is incremented after each comment page is merged and
     * reset to 1 by pull-to-refresh and by a reload after login; after pages 1 and 2 succeed it
     * holds 3.
     */
    private int pageIndex3 = 1;
    private DJSongList djSongList;
    /**
     * Gate for toGetDataList: false until the detail loads or the user pulls to refresh, so
     * base-class calls made earlier request nothing.
     */
    private boolean needRefresh = false;
    /**
     * Set when a user who is not logged in taps like and is sent to login; the next onResume
     * clears the lists and starts again from page 1.
     */
    private boolean needReload = false;
    /**
     * Comment pinned at the top, taken from the intent or loaded by id; reply, praise and delete
     * handling keep it in step with the lists.
     */
    private Comments currentComment;
    /**
     * Id of the comment to pin, from currentComment or else from the "commentId" extra; addReply
     * posts an update event only when the pinned comment still has this id.
     */
    private String currentCommentId;
    private View commentsView;
    /** The title bar's right text, used here to share the song list, as its detail screen does. */
    private TextView shareButton;

    @Override
    protected boolean requiresLogin() {
        // Viewing needs no login; login is asked for only when the user likes a comment in
        // onEventMainThread.
        return false;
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

    /**
     * Builds a new handler bound to this activity under TAG; the rest of the class casts the
     * inherited logic field to this type for every request.
     */
    protected SongListResponseHandler reloadAfterLogin() {
        return new SongListResponseHandler(TAG, this);
    }

    @Override
    protected void initClass() {
        super.initClass();
        // One manager for the activity's lifetime, so report tasks added in one callback can be
        // run by key from another.
        requestQueue = new DelayedTaskManager();
    }

    @Override
    protected void readIntentData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // The song list is required: setupCommentController, getDetail and every report
            // runnable read its id without a null check.
            djSongList = (DJSongList) intent.getExtras().getSerializable(SONGLIST);
            currentComment = (Comments) intent.getSerializableExtra("currentComment");
            // A pinned comment object takes priority over a bare id; with neither,
            // currentCommentId stays null and beginAction loads nothing to pin.
            if (currentComment != null) currentCommentId = currentComment.getId();
            else currentCommentId = intent.getStringExtra("commentId");
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the input bar and empties the app-wide emoji map before the base teardown.
        commentController.release();
        MyApplication.getInstance().emojiMap.clear();
        super.onDestroy();
    }


    @Override
    protected void findViews() {
        super.findViews();
        commentsView = findViewById(R.id.comments_view);
        findLayerViews();
        shareButton = (TextView) findViewById(R.id.client_layer_help_textview);
        shareButton.setText("分享");
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing does nothing until a song list is present.
                if (djSongList != null) new ShareDialog(DJCommentActivity.this, djSongList, -1).show();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        helpButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        titleView.setText("歌单评论");
        refreshLayout.setCanOverTop(false);
        // 20 is also the full-page threshold in onLogicCallback: a page shorter than this marks
        // the list as having no more.
        pageSize = 20;
        // Lets the recycled view pool keep up to 10 holders for each of view types 104 and 105.
        refreshLayout.getRecyclerView().getRecycledViewPool().setMaxRecycledViews(104, 10);
        refreshLayout.getRecyclerView().getRecycledViewPool().setMaxRecycledViews(105, 10);
    }

    @Override
    protected int getTouchBoundary() {
        if (commentsView != null) {
            int[] location = new int[2];
            commentsView.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            // Boundary is the comments view's top on screen plus 32 dp in pixels; with the view at
            // y 1500 and dip2px returning 96, this gives 1596. Without the view it is 0.
            return y + DisplayUtil.dip2px(this, 32);
        }
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the comment target carries the current login sign, for example
        // after returning from login; the input bar itself is built only once.
        setupCommentController();
        if (needReload) {
            // Reload after login: restart at page 1 and drop both lists so the refetched data is
            // not appended to stale entries.
            pageIndex3 = 1;
            commentEntity.getCommentses().clear();
            commentEntity.getHotComments().clear();
            needReload = false;
            // This requests page 1 only if needRefresh is already true, which happens once the
            // detail has loaded.
            toGetDataList();
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        refreshLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onPullRefresh(PullRefreshLoadRecyclerViewFor5sing manager, RefreshView refereshView) {
                // Pull-to-refresh opens the needRefresh gate and restarts at page 1 before the
                // base refresh runs.
                needRefresh = true;
                pageIndex3 = 1;
                DJCommentActivity.this.onRefresh();
            }

            @Override
            public void onPullLoadMore(PullRefreshLoadRecyclerViewFor5sing manager, LoadMoreView loadMoreView) {
                DJCommentActivity.this.onLoadMore();
            }
        });
        netErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three retry views follow this flow: without a network they only show a
                // toast; otherwise the view is disabled against repeat taps, loading is shown, and
                // the detail is fetched again, whose callback then requests comments.
                if (!ToolUtils.checkNetwork(DJCommentActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                netErrorLayout.setEnabled(false);
                startLoading();
                getDetail();
            }
        });
        noWifiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(DJCommentActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                noWifiView.setEnabled(false);
                startLoading();
                getDetail();
            }
        });
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(DJCommentActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    return;
                }
                noDataView.setEnabled(false);
                startLoading();
                getDetail();
            }
        });
    }

    private void setupCommentController() {
        // Comment target: song list id as root, kind "dynamicSongList", and creator id or -1 when
        // there is no creator.
        CommentRequest request = new CommentRequest(djSongList.getId(), "dynamicSongList", djSongList.getCreator() != null ? djSongList.getCreator().getId() : -1);
        request.setSign(UserApi.getLoginSign(this));
        request.setComment("", "");
        // Created once and reused; later resumes only replace its target.
        if (commentController == null) {
            commentController = new CommentInputBar(this, findViewById(R.id.comments_view));
            commentController.setPosition(4);
            commentController.setCommentListener(commentListener);
        }
        commentController.setTarget(request);
    }

    CommentInputBar.CommentMsgListener commentListener = new CommentInputBar.CommentMsgListener() {
        @Override
        public void sendCommentMsg(CommentRequest request) {
            // The ids are copied into finals so the queued report runnable can read them after
            // this method returns.
            final String commentId = request.getCommentId();
            final String commentUserId = request.getCommentUserId();
            final String replyId = request.getReplyId();
            final String replyUserId = request.getReplyUser() != null ? request.getReplyUser().getId() + "" : null;
            // No reply user means a top-level comment; otherwise the text is a reply under the
            // comment given by getCommentId.
            if (request.getReplyUser() == null) {
                ActivityStatistics.reportCommentClick("歌单评论","评论");
                Comments comments = new Comments();
                comments.setRootId(request.getRootId(), request.getRootOwnerUserId());
                comments.setRootKind(request.getRootKind());
                comments.setPraiseCount(0);
                comments.setIsPraise(false);
                comments.setState(1);
                comments.setContent(request.getContent());
                // An empty id and state 1 mark the local copy as not yet confirmed; delCommentMsg
                // treats an empty comment id as a local-only removal by content.
                comments.setId("");
                comments.setCreateTime("刚刚");
                comments.setReplys(new ArrayList<Replys>());
                // Inserted before sending so the comment appears at once, without waiting for the
                // server.
                addComment(comments);
                // Key is the prefix plus content; for content "nice" it is "commentnice".
                requestQueue.addTask(LOG_TAG_COMMENT + comments.getContent(), new Runnable() {
                    @Override
                    public void run() {
                        UmsReporter.getInstance().reportEventNineFlagB(MyApplication.getContext(), djSongList.getId(), String.valueOf(djSongList.getCreator() != null ? djSongList.getCreator().getId() : -1), djSongList.getCreateTime(), djSongList.getLabelString(), djSongList.getRecommandTime(), commentId, commentUserId, null, null, true);
                    }
                });
                ((SongListResponseHandler) logic).sendComment(request.getSign(), comments, requestQueue);
            } else {
                // Reply path: the local Replys entry mirrors the comment above and is attached to
                // its parent in every list that holds it.
                ActivityStatistics.reportCommentClick("歌单评论","回复");
                KGLog.d("二级评论。。。。" + request.getReplyUser().getId());
                Replys replys = new Replys();
                replys.setState(1);
                replys.setId("");
                replys.setComments_id(request.getCommentId(), request.getCommentUserId());
                replys.setContent(request.getContent());
                replys.setCreateTime("刚刚");
                replys.setReplyUser(request.getReplyUser());
                replys.setRootId(request.getRootId(), request.getRootOwnerUserId());
                replys.setRootKind(request.getRootKind());
                addReply(replys);
                // Key adds the parent comment id before the content; parent "7" with content "hi"
                // gives "comment7hi".
                requestQueue.addTask(LOG_TAG_COMMENT + replys.getComments_id() + replys.getContent(), new Runnable() {
                    @Override
                    public void run() {
                        UmsReporter.getInstance().reportEventNineFlagB(MyApplication.getContext(), djSongList.getId(), String.valueOf(djSongList.getCreator() != null ? djSongList.getCreator().getId() : -1), djSongList.getCreateTime(), djSongList.getLabelString(), djSongList.getRecommandTime(), commentId, commentUserId, replyId, replyUserId, true);
                    }
                });
                ((SongListResponseHandler) logic).sendReply(request.getSign(), replys, requestQueue);
            }
        }

        @Override
        public void delCommentMsg(CommentRequest request) {
            final String commentId = request.getCommentId();
            final String commentUserId = request.getCommentUserId();
            final String replyId = request.getReplyId();
            final String replyUserId = request.getReplyUser() != null ? request.getReplyUser().getId() + "" : null;
            KGLog.d("删除评论 ：" + request.toString());
            // Four delete cases. An empty comment id removes a local entry by content. A reply id
            // of "-1" removes a reply only locally. An empty reply id deletes a comment on the
            // server. Anything else deletes a reply on the server.
            if (TextUtils.isEmpty(request.getCommentId())) {
                removeCommentByContent(request.getContent());
            } else if (!TextUtils.isEmpty(request.getCommentId()) && "-1".equals(request.getReplyId())) {
                removeReplyFromLists(request);
            } else if (TextUtils.isEmpty(request.getReplyId())) {
                // Comment deletion queues a report under "delete_comment" plus the comment id and
                // passes an empty reply id to the server call.
                requestQueue.addTask(LOG_TAG_DELETE_COMMENT + request.getCommentId(), new Runnable() {
                    @Override
                    public void run() {
                        UmsReporter.getInstance().reportEventNineFlagB(MyApplication.getContext(), djSongList.getId(), String.valueOf(djSongList.getCreator() != null ? djSongList.getCreator().getId() : -1), djSongList.getCreateTime(), djSongList.getLabelString(), djSongList.getRecommandTime(), commentId, commentUserId, null, null, false);
                    }
                });
                ((SongListResponseHandler) logic).deleteComment(requestQueue, request.getRootId(), request.getRootKind(), request.getCommentId(), "", request.getContent(), request.getSign());
            } else {
                // Reply deletion keys its report on the reply id and sends both ids, so the server
                // removes just that reply.
                requestQueue.addTask(LOG_TAG_DELETE_COMMENT + request.getReplyId(), new Runnable() {
                    @Override
                    public void run() {
                        UmsReporter.getInstance().reportEventNineFlagB(MyApplication.getContext(), djSongList.getId(), String.valueOf(djSongList.getCreator() != null ? djSongList.getCreator().getId() : -1), djSongList.getCreateTime(), djSongList.getLabelString(), djSongList.getRecommandTime(), commentId, commentUserId, replyId, replyUserId, false);
                    }
                });
                ((SongListResponseHandler) logic).deleteComment(requestQueue, request.getRootId(), request.getRootKind(), request.getCommentId(), request.getReplyId(), request.getContent(), request.getSign());
            }
        }

        @Override
        public void resendCommentMsg(Replys replys) {
            // A resend puts the failed entry back into state 1, redraws, and sends again with a
            // fresh login sign.
            replys.setState(1);
            ((DJSongCommentAdapter) adapter).notifyDataSetChanged();
            ((SongListResponseHandler) logic).sendReply(UserApi.getLoginSign(DJCommentActivity.this), replys, requestQueue);
        }

        @Override
        public void resendCommentMsg(Comments comments) {
            // Same as the reply resend, for a top-level comment.
            comments.setState(1);
            ((DJSongCommentAdapter) adapter).notifyDataSetChanged();
            ((SongListResponseHandler) logic).sendComment(UserApi.getLoginSign(DJCommentActivity.this), comments, requestQueue);
        }
    };

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void toGetDataList() {
        // Comments are fetched only after the gate opens; otherwise base-class list loads are
        // ignored.
        if (needRefresh) requestCommentList();
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // The detail and the pinned comment load in parallel; the comment list waits for the
        // detail callback.
        getDetail();
        if (!TextUtils.isEmpty(currentCommentId)) loadCommentById(true, currentCommentId);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_song_list_comment;
    }

    public void getDetail() {
        ((SongListResponseHandler) logic).loadDjSongList(djSongList.getId());
    }

    private void requestCommentList() {
        // A logged-in user sends the login sign so the server can report their own like state;
        // otherwise an empty sign is sent.
        if (MyApplication.getInstance().isLogin)
            ((SongListResponseHandler) logic).loadSongListComments(djSongList.getId(), UserApi.getLoginSign(this), pageIndex3);
        else
            ((SongListResponseHandler) logic).loadSongListComments(djSongList.getId(), "", pageIndex3);
    }

    protected DJSongCommentAdapter checkLogin() {
        return new DJSongCommentAdapter(this);
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
        // Pins the comment passed in the intent as soon as the adapter exists, before any network
        // result.
        if (currentComment != null) ((DJSongCommentAdapter) adapter).setCurrentComments(currentComment);
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {
        super.onLogicCallback(result, requestCode);
        switch (requestCode) {
            case 8215:
                KGLog.d("获取歌单评论成功...");
                CommentEntity temp = (CommentEntity) result.getReturnObject();
                // Page 1 replaces hot and regular comments; later pages append only regular ones,
                // because hot comments come with page 1 only.
                if (pageIndex3 == 1) {
                    commentEntity.setHotComments(temp.getHotComments());
                    commentEntity.setCommentses(temp.getCommentses());
                } else {
                    commentEntity.getCommentses().addAll(temp.getCommentses());
                }
                ((DJSongCommentAdapter) adapter).setCommentEntity(commentEntity);
                ((DJSongCommentAdapter) adapter).notifyDataSetChanged();
                // Offset follows the base list's current size after the merge.
                offset = items.size();

                // A short page ends paging: 12 of 20 sets NO_MORE, while a full 20 keeps load-more
                // NORMAL.
                if (temp.getCommentses().size() < pageSize) refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                else refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);

                saveLastTime();
                getLastTime();
                if (refreshLayout.getRefreshView() != null) refreshLayout.setRefreshTime(getDateFormat());
                // Incremented after the merge, so the next load asks for the following page.
                pageIndex3++;
                break;
            case 14:
                // The fetched detail replaces the song list read from the intent, and the header
                // and target use this copy from now on.
                djSongList = (DJSongList) result.getReturnObject();
                publishComments.setRootKind("dynamicSongList");
                publishComments.setRootId(djSongList.getId(), djSongList.getCreator() != null ? djSongList.getCreator().getId() : -1);
                publishComments.setUser(djSongList.getCreator());
                ((DJSongCommentAdapter) adapter).setDjSongList(djSongList);
                ((DJSongCommentAdapter) adapter).setPublishComments(publishComments);
                findViewById(R.id.comments_view).setVisibility(View.VISIBLE);
                // Opens the gate so later refreshes and reloads can fetch comments, then requests
                // the current page.
                needRefresh = true;
                requestCommentList();
                break;
            // These results only show the server's message.
            case 6:
            case 7:
            case 13:
            case 15:
            case 17:
            case 8217:
                showToast(result.getMessage());
                break;
            case 10:
                // After a comment is sent successfully, its server copy is reloaded to refresh
                // user data in the list, and then the shared input reset below runs.
                if (result.isSuccess() && result.getReturnObject() != null && result.getReturnObject() instanceof Comments) {
                    loadCommentById(false, ((Comments) result.getReturnObject()).getId());
                }
                // continues with the same input reset as the other send results
            case 9:
            case 11:
            case 12:
                showToast(result.getMessage());
                ((DJSongCommentAdapter) adapter).notifyDataSetChanged();
                commentController.resetInput();
                commentController.enterCommentMode();
                break;
            // The returned request carries the comment and reply ids to remove locally.
            case 18:
                removeReply((CommentRequest) result.getReturnObject());
                break;
            // The returned string is the id of the deleted comment.
            case 116:
                removeComment((String) result.getReturnObject());
                break;
            // Both codes toggle; togglePraise picks like or unlike from each entry's current
            // isPraise.
            case 5:
            case 8:
                togglePraise(String.valueOf(result.getReturnObject()));
                break;
            default:
                break;
        }
    }

    private void loadCommentById(final boolean isTop, String commentId) {
        // Fetches one comment of this song list; failures are ignored and leave the screen
        // unchanged.
        CommentLoader.getInstance().loadComment(commentId, djSongList.getId(), "15", TAG, new CommentLoader.CommentCallback() {
            @Override
            public void onSuccess(Comments comment) {
                if (comment != null) {
                    // Top mode pins the fetched comment.
                    if (isTop) {
                        currentComment = comment;
                        ((DJSongCommentAdapter) adapter).setCurrentComments(currentComment);
                    } else {
                        // Otherwise its user object is copied onto every listed comment by the
                        // same user that is not in state 3, so fresh user data shows on all of
                        // them.
                        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
                            if (commentEntity.getCommentses().get(i).getUser() != null
                                    && commentEntity.getCommentses().get(i).getState() != 3
                                    && comment.getUser() != null
                                    && commentEntity.getCommentses().get(i).getUser().getId() == comment.getUser().getId()) {
                                commentEntity.getCommentses().get(i).setUser(comment.getUser());
                            }
                        }
                        ((DJSongCommentAdapter) adapter).notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed(String errorMessage) {

            }
        });
    }

    private void removeReply(CommentRequest request) {
        String commentId = request.getCommentId();
        String replyId = request.getReplyId();
        // Within each matching comment only the first reply with that id is removed, but scanning
        // continues over all comments, so copies in both lists are updated.
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(commentId)) {
                for (int j = 0; j < commentEntity.getHotComments().get(i).getReplys().size(); j++) {
                    if (commentEntity.getHotComments().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        commentEntity.getHotComments().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(commentId)) {
                for (int j = 0; j < commentEntity.getCommentses().get(i).getReplys().size(); j++) {
                    if (commentEntity.getCommentses().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        commentEntity.getCommentses().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        // The pinned copy is edited on its own, then an update event carries it to subscribers.
        if (currentComment != null) {
            if (currentComment.getId().equals(commentId)) {
                for (int i = 0; i < currentComment.getReplys().size(); i++) {
                    if (currentComment.getReplys().get(i).getReplyId().equals(replyId)) {
                        currentComment.getReplys().remove(i);
                        break;
                    }
                }
            }
            if (currentComment.getId().equals(commentId)) {
                EventBus.getDefault().post(new CurrentCommentEvent(2, currentComment));
            }
        }
        ((DJSongCommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * Removes the first match from each list, then clears the pin if it was the deleted comment.
     */
    private void removeComment(String commentId) {
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(commentId)) {
                commentEntity.getHotComments().remove(i);
                break;
            }
        }
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(commentId)) {
                commentEntity.getCommentses().remove(i);
                break;
            }
        }
        if (currentComment != null) {
            // Posted before the pin is cleared, so subscribers receive the removed comment rather
            // than null.
            if (currentComment.getId().equals(commentId)) {
                EventBus.getDefault().post(new CurrentCommentEvent(1, currentComment));
            }
            if (currentComment.getId().equals(commentId)) {
                currentComment = null;
                ((DJSongCommentAdapter) adapter).setCurrentComments((Comments) null);
            }
        }
        ((DJSongCommentAdapter) adapter).notifyDataSetChanged();
    }

    private void addReply(Replys replys) {
        KGLog.d("更新二级评论");
        // Local entries get the stored user object so the author shows before the server replies.
        replys.setUser(ToolUtils.loadObjectFromFile(getApplicationContext(), "").getUser());
        // The reply goes onto the pinned comment when it is the parent; the event is posted only
        // when that pin is the one the screen opened with.
        if (currentComment != null && currentComment.getId().equals(replys.getCommentId())) {
            currentComment.getReplys().add(replys);
            if (currentComment.getId().equals(currentCommentId))
                EventBus.getDefault().post(new CurrentCommentEvent(2, currentComment));
        }
        // Only the first matching parent in each list gets the reply.
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(replys.getCommentId())) {
                commentEntity.getHotComments().get(i).getReplys().add(replys);
                break;
            }
        }
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(replys.getCommentId())) {
                commentEntity.getCommentses().get(i).getReplys().add(replys);
                break;
            }
        }
        ((DJSongCommentAdapter) adapter).notifyDataSetChanged();
    }

    private void addComment(Comments comments) {
        comments.setUser(ToolUtils.loadObjectFromFile(getApplicationContext(), "").getUser());
        // Index 0 puts the newest local comment at the top of the regular list.
        commentEntity.getCommentses().add(0, comments);
        ((DJSongCommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * Flips like state on every copy with this id: the pinned comment, the hot list and the
     * regular list. If isPraise is false with count 4, it runs task "like"+id, sets the user id,
     * and gives count 5 with isPraise true.
     */
    private void togglePraise(String commentId) {
        if (currentComment != null) {
            if (currentComment.getId().equals(commentId)) {
                boolean isPraise = currentComment.isPraise();
                if (isPraise) {
                    requestQueue.runTask(LOG_TAG_UNLIKE + commentId);
                    currentComment.setUserId("");
                    currentComment.setPraiseCount(currentComment.getPraiseCount() - 1);
                } else {
                    requestQueue.runTask(LOG_TAG_LIKE + commentId);
                    currentComment.setUserId(String.valueOf(UserApi.getUserId()));
                    currentComment.setPraiseCount(currentComment.getPraiseCount() + 1);
                }
                currentComment.setIsPraise(!isPraise);
                if (currentComment.getId().equals(commentId))
                    EventBus.getDefault().post(new CurrentCommentEvent(2, currentComment));
            }
        }
        // Hot-list copy, toggled the same way; only the first match changes.
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(commentId)) {
                boolean isPraise = commentEntity.getHotComments().get(i).isPraise();
                if (isPraise) {
                    requestQueue.runTask(LOG_TAG_UNLIKE + commentId);
                    commentEntity.getHotComments().get(i).setUserId("");
                    commentEntity.getHotComments().get(i).setPraiseCount(commentEntity.getHotComments().get(i).getPraiseCount() - 1);
                } else {
                    requestQueue.runTask(LOG_TAG_LIKE + commentId);
                    commentEntity.getHotComments().get(i).setUserId(String.valueOf(UserApi.getUserId()));
                    commentEntity.getHotComments().get(i).setPraiseCount(commentEntity.getHotComments().get(i).getPraiseCount() + 1);
                }
                commentEntity.getHotComments().get(i).setIsPraise(!isPraise);
                break;
            }
        }
        // Regular-list copy, toggled the same way.
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(commentId)) {
                boolean isPraise = commentEntity.getCommentses().get(i).isPraise();
                if (isPraise) {
                    requestQueue.runTask(LOG_TAG_UNLIKE + commentId);
                    commentEntity.getCommentses().get(i).setUserId("");
                    commentEntity.getCommentses().get(i).setPraiseCount(commentEntity.getCommentses().get(i).getPraiseCount() - 1);
                } else {
                    requestQueue.runTask(LOG_TAG_LIKE + commentId);
                    commentEntity.getCommentses().get(i).setUserId(String.valueOf(UserApi.getUserId()));
                    commentEntity.getCommentses().get(i).setPraiseCount(commentEntity.getCommentses().get(i).getPraiseCount() + 1);
                }
                commentEntity.getCommentses().get(i).setIsPraise(!isPraise);
                break;
            }
        }
        ((DJSongCommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * EventBus delivers CommentTarget here on the main thread; only the like request is sent now,
     * and the local toggle waits for result code 5 or 8.
     */
    public void onEventMainThread(final CommentTarget target) {
        // Without login the like is dropped, and the screen reloads in onResume after login.
        if (!MyApplication.getInstance().isLogin) {
            needReload = true;
            toLogin();
            return;
        }
        // Only type 101 targets are like actions for this screen.
        if (target.getType() != 101) return;
        // Direction comes from the comment's current state: liked means unlike. The report is
        // queued under the same key togglePraise will run.
        if (target.getComments().isPraise()) {
            KGLog.d("取消点赞。。。");
            //取消赞
            requestQueue.addTask(LOG_TAG_UNLIKE + target.getComments().getId(), new Runnable() {
                @Override
                public void run() {
                    UmsReporter.getInstance().reportEventSevenFlagB(MyApplication.getContext(), djSongList.getId(), String.valueOf(djSongList.getCreator() != null ? djSongList.getCreator().getId() : -1), djSongList.getCreateTime(), djSongList.getLabelString(), djSongList.getRecommandTime(), target.getComments().getId(), target.getComments().getCommentUserId(), false);
                }
            });
            ((SongListResponseHandler) logic).unlikeComment(djSongList.getId(), target.getComments().getId(), UserApi.getLoginSign(this));
        } else {
            KGLog.d("点赞。。。");
            //给赞
            requestQueue.addTask(LOG_TAG_LIKE + target.getComments().getId(), new Runnable() {
                @Override
                public void run() {
                    UmsReporter.getInstance().reportEventSevenFlagB(MyApplication.getContext(), djSongList.getId(), String.valueOf(djSongList.getCreator() != null ? djSongList.getCreator().getId() : -1), djSongList.getCreateTime(), djSongList.getLabelString(), djSongList.getRecommandTime(), target.getComments().getId(), target.getComments().getCommentUserId(), true);
                }
            });
            ((SongListResponseHandler) logic).likeComment(djSongList.getId(), target.getComments().getId(), UserApi.getLoginSign(this));
        }
    }

    /**
     * Matches by text because local entries have no id yet; with two entries of the same text,
     * only the first in each list is removed.
     */
    private void removeCommentByContent(String content) {
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getContent().equals(content)) {
                commentEntity.getHotComments().remove(i);
                break;
            }
        }
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getContent().equals(content)) {
                commentEntity.getCommentses().remove(i);
                break;
            }
        }
        ((DJSongCommentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * Same reply removal as removeReply but without touching the pinned comment or posting an
     * event.
     */
    private void removeReplyFromLists(CommentRequest request) {
        String commentId = request.getCommentId();
        String replyId = request.getReplyId();
        for (int i = 0; i < commentEntity.getHotComments().size(); i++) {
            if (commentEntity.getHotComments().get(i).getId().equals(commentId)) {
                for (int j = 0; j < commentEntity.getHotComments().get(i).getReplys().size(); j++) {
                    if (commentEntity.getHotComments().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        commentEntity.getHotComments().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < commentEntity.getCommentses().size(); i++) {
            if (commentEntity.getCommentses().get(i).getId().equals(commentId)) {
                for (int j = 0; j < commentEntity.getCommentses().get(i).getReplys().size(); j++) {
                    if (commentEntity.getCommentses().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        commentEntity.getCommentses().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        ((DJSongCommentAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    protected void onKeyboardStatusChanged(boolean shown) {
        super.onKeyboardStatusChanged(shown);
        // A hidden keyboard clears the input and returns to plain comment mode; a shown keyboard
        // leaves it.
        if (!shown && commentController != null) {
            commentController.clearInput();
            commentController.enterCommentMode();
        } else {
            if (commentController != null) commentController.exitCommentMode();
        }
    }
}
