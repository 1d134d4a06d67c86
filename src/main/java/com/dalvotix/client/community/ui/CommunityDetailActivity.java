/*
 * Shows one community post with a paged list of its replies, and lets the user add replies and
 * comments to them. The post id comes from the intent. One CommunityReplyRequest fetches the post
 * and reply pages, and its results come back through onLogicCallback, which sorts them by request
 * code into the post, the adapter's own reply list and the shared items list. EventBus handlers
 * react to the author filter, sort toggles, reply and comment changes and post deletion. A reply
 * the user sends is inserted locally, recorded in tmpComment, and followed by scroll listeners
 * that move the list to it. inputHelper is created in readIntentData and used without null checks
 * by the later lifecycle methods.
 */
package com.dalvotix.client.community.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.CommunityDetailAdapter;
import com.dalvotix.client.community.event.PostHolder;
import com.dalvotix.client.community.event.ReplyCommentState;
import com.dalvotix.client.community.event.ReplyHolder;
import com.dalvotix.client.community.event.SelectionFlag;
import com.dalvotix.client.community.event.ViewHolder;
import com.dalvotix.client.community.list.CommunityReplyRequest;
import com.dalvotix.client.community.player.PostCommentSendManager;
import com.dalvotix.client.community.entity.CmyCommentEntity;
import com.dalvotix.client.community.entity.CmyReplyEntity;
import com.dalvotix.client.community.entity.DeletePostEvent;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.PostImage;
import com.dalvotix.client.community.entity.SendCommentEvent;
import com.dalvotix.client.community.entity.TmpSendCommentEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 贴子详情
 */
public class CommunityDetailActivity extends TDataListActivity {

    public static final String POST_ENTITY = "post_entity";
    /**
     * Intent extra read by readIntentData; if it is absent the id stays -1 and the activity
     * finishes.
     */
    public static final String POST_ID = "post_id";
    /**
     * -1 means no post id was supplied. Every reply request and every event match uses this value.
     */
    private int postId = -1;
    private Post post;
    /**
     * Sort order, either 0 or 1, flipped by the ViewHolder event. With 0, new local replies are
     * appended at the end; otherwise they are inserted at the head.
     */
    private int sortType = 0;
    /**
     * Set by DeletePostEvent or by request code 1280. It chooses the deleted text in getNoDataText
     * and stops onDestroy from broadcasting the post.
     */
    private boolean postDeleted = false;
    /**
     * Server message from code 1280. When it is empty, getNoDataText falls back to its built-in
     * deleted text.
     */
    private String deletedMessage = "";
    private User user;
    /**
     * When true and the post is loaded, getFilterUserId limits reply requests to the post author's
     * id.
     */
    private boolean filterByUser = false;
    /**
     * Set before a reload. The next callback with one of the codes 32500–32504 clears items first,
     * so the fresh page replaces the old rows instead of being added to them.
     */
    private boolean refreshing = false;
    /**
     * View passed in with the sort event. It is re-enabled and dropped when the refresh result
     * arrives.
     */
    private View pendingView;
    /**
     * Saved by positionTracker only when scrolling comes to rest. addReplyToList and
     * restoreScrollPosition read these values to decide where to scroll.
     */
    private int firstVisiblePosition;
    private int firstVisibleTop;
    private int firstVisibleBottom;
    /**
     * Hidden by toGetDataList, and again 500 ms after every logic callback.
     */
    private View loadingLayout;
    private PostCommentSendManager inputHelper;
    /**
     * Holds the replies inserted locally after sending (willDelList), a flag for whether one has
     * been marked, and the scroll position saved when it was marked. It is set to null in
     * onDestroy.
     */
    private TmpSendCommentEntity tmpComment = new TmpSendCommentEntity();
    /**
     * 发评论回调
     */
    PostCommentSendManager.SendListener replyCallback = new PostCommentSendManager.SendListener() {
        // Builds a local reply that matches what the user typed: zero likes, an empty comment
        // list, status 1, and a creation time in whole seconds (5500 ms gives 5). It passes both
        // this entity and the raw fields to the request.
        @Override
        public void sendComment(String content, String record_hash, long record_len, JSONArray images, String extraData) {
            CmyReplyEntity entity = new CmyReplyEntity();
            entity.setPost_id(postId);
            entity.setLike_cnt(0);
            entity.setComment(new ArrayList<CmyCommentEntity>());
            if (CommunityDetailActivity.this.user != null) {
                entity.setUser_id(user.getId());
                entity.setUser(user);
            }
            entity.setIs_like(0);
            entity.setContent(content);
            entity.setRecord_hash(record_hash);
            entity.setRecord_len(record_len);
            entity.setImages(parseImages(images));
            entity.setStatus(1);
            entity.setCreate_time(System.currentTimeMillis() / 1000);
            entity.setIsNull(0);
            ((CommunityReplyRequest) logic).sendReply(entity, postId, content, record_hash, record_len, images, extraData);

        }

        // Builds a comment that carries only the content and, when a user is loaded, the sender's
        // id and name. The request gets -1 as its fourth argument.
        @Override
        public void sendReply(CmyReplyEntity entity, int replyId, String content) {
            CmyCommentEntity cmt = new CmyCommentEntity();
            cmt.setContent(content);
            if (user != null) {
                cmt.setFrom_user_id(user.getId());
                cmt.setFrom_nickname(user.getName());
            }

            //请求发送
            ((CommunityReplyRequest) logic).sendComment(entity, cmt, replyId, -1, content);
        }
    };


    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_detail;
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    /**
     * creatLogic and provideListLogic each call reloadAfterLogin, which builds a new
     * CommunityReplyRequest each time. The rest of this class casts the base `logic` field to that
     * type.
     */
    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    protected CommunityReplyRequest reloadAfterLogin() {
        return new CommunityReplyRequest(TAG, this);
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }


    /**
     * The adapter is built over the same `items` list that this class edits directly.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }


    /**
     * finish() does not return, so even with a missing id the user load and the input helper setup
     * below still run. That keeps inputHelper non-null for onDestroy.
     */
    @Override
    protected void readIntentData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            postId = intent.getIntExtra(POST_ID, -1);
        }
        if (postId == -1) {
            ToastUtils.show(this, "参数有误");
            finish();
        }

        loadSignedUser();
        inputHelper = new PostCommentSendManager(this);
        inputHelper.setSendListener(replyCallback);
    }

    /**
     * If no stored UserSign is found, user keeps its previous value. The adapter only receives the
     * user if it has already been created.
     */
    private void loadSignedUser() {
        UserSign userSign = ToolUtils.loadObjectFromFile(getApplicationContext(), "");
        if (userSign != null) {
            user = userSign.getUser();
            if (adapter != null) ((CommunityDetailAdapter) adapter).setCurrentUser(user);
        }
    }

    /**
     * If inputHelper reports that it handled the back press, the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (inputHelper.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void startLoading() {
        super.startLoading();
    }


    /**
     * Unless the post was deleted, broadcasts a PostHolder with code 7 and the current post, which
     * may be null if it never loaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!postDeleted) {
            PostHolder postHolder = new PostHolder(7, post);
            EventBus.getDefault().post(postHolder);
        }
        tmpComment = null;
        inputHelper.release();
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        loadingLayout = findViewById(R.id.loading_layout);

        final View filterBtn = findViewById(R.id.filter_user_btn);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击不做处理
            }
        });
    }

    /**
     * Reloads the stored user after login. Logout below only clears the field and does not update
     * the adapter.
     */
    @Override
    public void OnLoginSuccess() {
        super.OnLoginSuccess();
        loadSignedUser();
    }

    @Override
    public void OnLogoutSuccess() {
        super.OnLogoutSuccess();
        user = null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("贴子详情");
        backButton.setVisibility(View.VISIBLE);
        titleBarLayout.setVisibility(View.VISIBLE);
        inputHelper.bindViews(this.getDelegate());


        // Turning off change animations stops notifyItemChanged(0), which playback callbacks call
        // often, from running the default cross-fade on that row.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) refreshLayout.getRecyclerView().getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
    }

    /**
     * Each playback state except Prepared rebinds adapter position 0 so that row shows the current
     * state.
     */
    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
        refreshFirstItem();
    }

    @Override
    public void OnPlayStatePrepared() {
        super.OnPlayStatePrepared();
    }

    @Override
    public void OnPlayStatePaused() {
        refreshFirstItem();
    }

    @Override
    public void OnPlayStateStoped() {
        refreshFirstItem();
    }

    @Override
    public void OnPlayStateError() {
        refreshFirstItem();
    }

    @Override
    public void OnPlayStateInit() {
        refreshFirstItem();
    }

    @Override
    public void OnPlayStateEnd() {
        refreshFirstItem();
    }

    private void refreshFirstItem() {
        if (adapter != null)
            ((CommunityDetailAdapter) adapter).notifyItemChanged(0);
    }

    /**
     * The base class handles the result first, then inputHelper gets the same result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        inputHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新回复
     */
    public void onEventMainThread(ReplyHolder holder) {
        // Hands the changed reply to the adapter, which applies the change itself.
        if (adapter != null) {
            ((CommunityDetailAdapter) adapter).updateReply(holder.getReply());
        }
    }

    /**
     * Both branches restart from offset 0 with refreshing set, so the next page callback clears
     * items. Turning the filter on clears the adapter's replies, then toGetDataList loads with the
     * author id. Turning it off also sends a first-page request with fourth argument 1 before
     * toGetDataList sends its own request.
     */
    public void onEventMainThread(SelectionFlag holder) {
        filterByUser = holder.selected;
        ((CommunityDetailAdapter) adapter).setAuthorOnly(filterByUser);
        if (filterByUser) {
            ((CommunityDetailAdapter) adapter).getReplies().clear();
            offset = 0;
            refreshing = true;
            toGetDataList();
        } else {
            offset = 0;
            refreshing = true;
            ((CommunityReplyRequest) logic).loadReplyPage(postId, 0, pageSize, 1, 0, getFilterUserId());
            toGetDataList();
        }
    }

    /**
     * 回复或评论增删后同步更新列表
     */
    public void onEventMainThread(ReplyCommentState replyState) {
        // The state code selects the change: 1 removes the reply by its id; 2 removes a comment
        // and 3 adds one. For 2 and 3, both the adapter's reply list and items are updated, and
        // the post's reply count moves by one.
        if (replyState.getPosition() == 1) {
            ((CommunityDetailAdapter) adapter).removeReplyAt(replyState.getReply().getReply_id());
        } else if (replyState.getPosition() == 2) {
            removeCommentFromReply(((CommunityDetailAdapter) adapter).getReplies(), replyState.getReply().getReply_id(), replyState.getComment().getComment_id());
            removeCommentFromReply(items, replyState.getReply().getReply_id(), replyState.getComment().getComment_id());
            post.setReply_cnt(post.getReply_cnt() - 1);
        } else if (replyState.getPosition() == 3) {
            addCommentToReply(((CommunityDetailAdapter) adapter).getReplies(), replyState.getReply().getReply_id(), replyState.getComment());
            addCommentToReply(items, replyState.getReply().getReply_id(), replyState.getComment());
            post.setReply_cnt(post.getReply_cnt() + 1);
        }
        ((CommunityDetailAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * Updates every reply whose id matches. It creates the comment list if it is missing, skips
     * the comment if its id is already there, and otherwise appends it and raises comment_cnt. For
     * example, reply 7 holding comments 3 and 4 is unchanged by comment 4, but comment 5 is added
     * and the count rises by one.
     */
    private void addCommentToReply(ArrayList<CmyReplyEntity> list, int targetReplyId, CmyCommentEntity comment) {
        // Declared outside the reply loop, so once a duplicate is found the flag stays false for
        // any later matching reply.
        boolean add = true;
        for (CmyReplyEntity replyEntity :

                list) {
            if (replyEntity.getReply_id() == targetReplyId) {
                ArrayList<CmyCommentEntity> cmtList = replyEntity.getComment();
                if (cmtList == null) {
                    cmtList = new ArrayList<>();
                    replyEntity.setComment(cmtList);
                }
                //当前列表是否包含当前评论
                for (CmyCommentEntity entity : cmtList
                        ) {
                    if (entity.getComment_id() == comment.getComment_id()) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    replyEntity.setComment_cnt(replyEntity.getComment_cnt() + 1);
                    cmtList.add(comment);
                }

            }
        }
    }

    /**
     * Matches are collected first and then removed together, because removing inside the for-each
     * loop would throw ConcurrentModificationException. comment_cnt drops by the number removed:
     * two entries with comment id 9 lower it by 2.
     */
    private void removeCommentFromReply(ArrayList<CmyReplyEntity> replies, int replyId, int commId) {
        for (CmyReplyEntity replyEntity : replies
                ) {
            if (replyEntity.getReply_id() == replyId) {
                ArrayList<CmyCommentEntity> cmtList = replyEntity.getComment();
                ArrayList<CmyCommentEntity> willDelList = new ArrayList<>();
                for (CmyCommentEntity entity :
                        cmtList) {
                    if (entity.getComment_id() == commId) {
                        willDelList.add(entity);
                    }
                }
                if (!willDelList.isEmpty()) {
                    cmtList.removeAll(willDelList);
                    replyEntity.setComment_cnt(replyEntity.getComment_cnt() - willDelList.size());
                }

            }
        }
    }

    /**
     * Only reacts when the deleted post is this one. It then switches to the no-data view with the
     * deleted text.
     */
    public void onEventMainThread(DeletePostEvent event) {
        if (event.getPost() != null && event.getPost().getPost_id() == postId) {
            postDeleted = true;
            showNoData();
        }
    }

    /**
     * Deleted with a server message gives that message; deleted without one gives the default
     * deleted text; otherwise the plain empty-list text.
     */
    @Override
    protected String getNoDataText() {
        return postDeleted ? TextUtils.isEmpty(deletedMessage) ? "该贴子已删除" : deletedMessage : "暂无数据";
    }

    /**
     * 排序点击回调
     */
    public void onEventMainThread(ViewHolder holder) {
        // Flips the order between 0 and 1, clears the sent-reply mark and requests the first page
        // in the new order. offset is not reset here; refreshing makes the reply clear out the old
        // rows.
        if (sortType == 0) {
            sortType = 1;
        } else {
            sortType = 0;
        }
        this.tmpComment.setSendComent(false);
        refreshing = true;
        //防止多次点击
        pendingView = holder.getView();
        ((CommunityReplyRequest) logic).loadReplyPage(postId, 0, pageSize, 0, sortType, getFilterUserId());
    }

    /**
     * Reloads the first page with fourth argument 1 and order 0 (sortType itself is not changed),
     * and fetches the post again, before the base refresh runs.
     */
    @Override
    public void onRefresh() {
        ((CommunityReplyRequest) logic).loadReplyPage(postId, 0, pageSize, 1, 0, getFilterUserId());
        ((CommunityReplyRequest) logic).loadReplyList(postId);
        super.onRefresh();
    }

    @Override
    protected void toGetDataList() {
        // The full-screen loader is only for the first load. Later pages rely on the list footer.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
        int lastLevel;
        // The paging cursor is the level of the last loaded reply, with 0 for the first page. For
        // example, if the last item has level 40, the next request starts from 40.
        if (offset == 0 || items.size() <= 0) {
            lastLevel = 0;
        } else {
            lastLevel = getLastReplyLevel();//当前加载位置
        }
        //加载回复
        ((CommunityReplyRequest) logic).loadReplyPage(postId, lastLevel, pageSize, 0, sortType, getFilterUserId());
    }

    /**
     * 0 means no author filter. Filtering needs the post to be loaded, because the author id comes
     * from it.
     */
    private int getFilterUserId() {
        if (filterByUser && post != null) {
            return post.getUser_id();
        }
        return 0;
    }

    private int getLastReplyLevel() {
        //删除全部临时评论
        if (this.tmpComment.getWillDelList().size() > 0) {
            this.tmpComment.setSendComent(false);
            items.removeAll(tmpComment.getWillDelList());
        }
        int lastPosition = items.size() - 1;
        return ((CmyReplyEntity) items.get(lastPosition)).getLevel();
    }

    /**
     * The adapter receives the shared items list, so edits to items show up after a notify call.
     */
    protected CommunityDetailAdapter checkLogin() {
        return new CommunityDetailAdapter(items, this);
    }

    /**
     * Runs at start and on every retry. It sets the post id and a page size of 20 before the
     * first-page request. If the post is already held it goes straight to the adapter; otherwise
     * it is requested. Both scroll listeners are removed before being added, so retries never
     * register them twice.
     */
    @Override
    protected void beginAction() {
        attachLogic(logic);
        ((CommunityReplyRequest) logic).setPostId(postId);
        this.pageSize = 20;
        if (post != null) {
            ((CommunityDetailAdapter) adapter).setPost(post);
            if (user != null) ((CommunityDetailAdapter) adapter).setCurrentUser(user);
        } else {
            ((CommunityReplyRequest) logic).loadReplyList(postId);
        }
        //获取评论
        ((CommunityReplyRequest) logic).loadReplyPage(postId, 0, pageSize, 1, 0, getFilterUserId());
        addPositionTracker();
        addBottomChecker();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Back goes through inputHelper.finishIfNeeded rather than finishing the activity
        // directly.
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                inputHelper.finishIfNeeded();
            }
        });
        // Each of the three retry views checks the network first. It then disables itself to block
        // repeated taps and restarts loading with beginAction and startLoading.
        netErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(CommunityDetailActivity.this)) {
                    ToolUtils.showToast(CommunityDetailActivity.this, R.string.err_no_net);
                    return;
                }
                netErrorLayout.setEnabled(false);
                beginAction();
                startLoading();
            }
        });
        noWifiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(CommunityDetailActivity.this)) {
                    ToolUtils.showToast(CommunityDetailActivity.this, R.string.err_no_net);
                    return;
                }
                noWifiView.setEnabled(false);
                beginAction();
                startLoading();
            }
        });
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(CommunityDetailActivity.this)) {
                    ToolUtils.showToast(CommunityDetailActivity.this, R.string.err_no_net);
                    return;
                }
                noDataView.setEnabled(false);
                beginAction();
                startLoading();
            }
        });
    }

    /**
     * An empty result at offset 0 clears any old rows. No rows and no post shows the no-data view.
     * No rows with a post switches the adapter to view mode 2 and ends the footer. Otherwise the
     * footer is simply set to NO_MORE.
     */
    @Override
    protected void handleNoMore() {
        if (offset == 0 && items != null && items.size() > 0) {
            items.clear();
        }
        if (items.size() == 0 && post == null) {
            showNoData();
        } else if (items.size() == 0) {
            if (refreshLayout.getLoadMoreView() != null) {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }
            ((CommunityDetailAdapter) adapter).setViewMode(2);
            ((CommunityDetailAdapter) adapter).notifyDataSetChanged();
        } else {
            if (refreshLayout.getLoadMoreView() != null) {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }
        }
    }

    @Override
    protected void onResume() {
        // Focus moves to the title view, then row 0 is rebound to show the current playback state.
        super.onResume();
        focusInput();
        refreshFirstItem();
    }

    @Override
    public void onLogicCallback(LogicResult result, int reqCode) {
        // Only the five page-result codes end a refresh. The clear has to come before
        // super.onLogicCallback, which handles the new page.
        if (refreshing &&//请求中
                (reqCode == 32500 ||
                        reqCode == 32503 ||
                        reqCode == 32502 ||
                        reqCode == 32501 ||
                        reqCode == 32504)) {
            items.clear();

            refreshing = false;
            if (pendingView != null) {
                pendingView.setEnabled(true);
                pendingView = null;
            }
        }
        super.onLogicCallback(result, reqCode);
        switch (reqCode) {
            case 512:


                // The post result: it is handed to the adapter together with the current user.
                post = (Post) result.getReturnObject();

                if (user != null)
                    ((CommunityDetailAdapter) adapter).setCurrentUser(user);

                ((CommunityDetailAdapter) adapter).setPost(post);
                break;
            case 32501:
                // If rows and the post are already shown, the failure becomes a toast and a
                // LOAD_FAIL footer. Otherwise the full error view and its tip are shown.
                if (items.size() != 0 && post != null) {
                    showToast(result.getMessage());
                    if (refreshLayout.getLoadMoreView() != null)
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                } else {
                    showErrorMessage(result.getMessage());
                    netErrorTip.setVisibility(View.VISIBLE);
                }
                break;
            // Sets the adapter's separate reply list, which is the list that the comment add and
            // remove helpers and restoreScrollAfterRefresh read.
            case 516:
                ((CommunityDetailAdapter) adapter).setReplies((ArrayList<CmyReplyEntity>) result.getReturnObject());
                break;
            // A reply was sent: the post's reply count goes up by one and the returned reply is
            // inserted locally.
            case 513:
                if (post != null) {
                    post.setReply_cnt(post.getReply_cnt() + 1);
                }
                ToolUtils.showToast(this, "评论成功");
                //显示添加的评论
                addReplyToList((CmyReplyEntity) result.getReturnObject());
                break;
            case 1024:
            case 1025:
            case 1026:
                ToolUtils.showToast(this, result.getMessage());
                break;
            // arg1 carries the target reply id. The comment is added to both lists, and the reply
            // count goes up even if the comment was a duplicate.
            case 514:
                //发表评论
                addCommentToLists(result.getArg1(), (CmyCommentEntity) result.getReturnObject());
                if (post != null) {
                    post.setReply_cnt(post.getReply_cnt() + 1);
                }
                ((CommunityDetailAdapter) adapter).notifyDataSetChanged();
                break;
            // The server reports the post as deleted; its message replaces the default no-data
            // text.
            case 1280:
                postDeleted = true;
                deletedMessage = result.getMessage();
                showNoData();
                break;
            case 1281:
            case 1282:
                ToolUtils.showToast(this, result.getMessage());
                break;
            default:
                break;
        }

        // Every result code is also passed to inputHelper, after this class has handled it.
        inputHelper.handleResult(result, reqCode);
        // The loader is hidden 500 ms after each callback, whatever the result was.
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingLayout.getVisibility() == View.VISIBLE)
                    loadingLayout.setVisibility(View.GONE);
            }
        }, 500);
    }


    private void focusInput() {
        titleView.setFocusableInTouchMode(true);
        titleView.requestFocus();
    }


    /**
     * A null or empty array gives a new empty list. Otherwise the JSON text is converted by Gson
     * into PostImage objects.
     */
    private ArrayList<PostImage> parseImages(JSONArray imgArray) {
        ArrayList<PostImage> images = new ArrayList<>();
        if (imgArray != null && imgArray.length() > 0) {

            return GsonUtil.getInstall().fromJson(imgArray.toString(), new TypeToken<ArrayList<PostImage>>() {
            }.getType());
        } else {
            return images;
        }

    }


    //将评论添加到对应的回复记录中
    private void addCommentToLists(final int replyId, CmyCommentEntity comment) {
        // Comment ids are checked in each list, so an id that is already present is not added
        // again.
        addCommentToReply(((CommunityDetailAdapter) adapter).getReplies(), replyId, comment);
        addCommentToReply(items, replyId, comment);

    }


    /**
     * 添加回复到列表，并计算当前回复是否显示在屏幕顶部
     */
    private void addReplyToList(CmyReplyEntity commentRef) {
        //添加到临时表中，
        tmpComment.getWillDelList().add(commentRef);
        // Every local insert is recorded so that clearWillDelList and getLastReplyLevel can take
        // it out later. With order 0 it is appended. For example, with 30 adapter rows and a first
        // visible position of 12, 18 rows are at or below the top of the screen, which is more
        // than 10. The reply is then marked status 4 and the position is saved, as long as no
        // earlier insert is still marked.
        if (sortType == 0) {
            items.add(commentRef);
            int hidden = ((CommunityDetailAdapter) adapter).getItemCount() - firstVisiblePosition;//当前显示隐藏的item总数
            if (hidden > 10 && !this.tmpComment.isSendComent()) {
                commentRef.setStatus(4);
                this.tmpComment.setSendComent(true);
                tmpComment.setFirstVisiblePosition(firstVisiblePosition);
                tmpComment.setTop(firstVisibleTop);
                tmpComment.setPosition(items.size());

            }

            // The footer is set to NO_MORE before scrolling to the appended reply.
            // addLoadMoreResetListener sets it back to NORMAL later.
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            ((CommunityDetailAdapter) adapter).notifyDataSetChanged();
            scrollToNewestReply();

        } else {
            // With the other order the reply goes first. For example, with 5 replies in the
            // adapter the limit is 5+3+1=9. A first visible position of 12 is past it, so the
            // reply is marked status 5.
            items.add(0, commentRef);
            if (firstVisiblePosition > (((CommunityDetailAdapter) adapter).getReplies().size() + 3 + 1) && !this.tmpComment.isSendComent()) {
                commentRef.setStatus(5);
                this.tmpComment.setSendComent(true);
                tmpComment.setPosition(0);
                tmpComment.setFirstVisiblePosition(firstVisiblePosition);
            }
            ((CommunityDetailAdapter) adapter).notifyDataSetChanged();
            restoreScrollAfterRefresh();

        }
    }

    /**
     * Undoes the local inserts: they are removed from items, the footer is reset to NORMAL, the
     * mark is cleared, and the list returns to the position saved when the mark was set.
     */
    public void onEventMainThread(TmpSendCommentEntity event) {
        //删除模拟的评论
        clearWillDelList();
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        this.tmpComment.setSendComent(false);
        restoreScrollPosition();
    }

    public void onEventMainThread(SendCommentEvent event) {
        // Opens input mode 1. The send button is enabled only when the comment box already has
        // text.
        inputHelper.showInputMode(1);
        if (inputHelper.commentEdit.getText().length() <= 0) {
            inputHelper.disableButton(inputHelper.sendBtn);
            KGLog.d("sbsbsb", "onEventMainThread:SendBtnUnEnable(mSend_btn):" + inputHelper.sendBtn.hashCode());
        } else {
            inputHelper.enableButton(inputHelper.sendBtn);
            KGLog.d("sbsbsb", "onEventMainThread:SendBtnEnable(mSend_btn):" + inputHelper.sendBtn.hashCode());
        }
    }


    /**
     * Removes the recorded inserts from items, then empties the record so the same rows are not
     * removed twice.
     */
    private void clearWillDelList() {
        items.removeAll(tmpComment.getWillDelList());
        tmpComment.getWillDelList().clear();
    }

    /**
     * Scrolls to the position and offset saved in tmpComment, not the live fields that the log
     * line prints.
     */
    private void restoreScrollPosition() {

        //恢复评论的位置
        Log.d(TAG, "scrollLastPositionInfo  firstVisiblePosition :" + firstVisiblePosition + "  top:" + firstVisibleTop);
        ((LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(tmpComment.getFirstVisiblePosition(), this.tmpComment.getTop());
    }

    /**
     * Records the position only when scrolling stops. If the list is empty,
     * findFirstVisibleItemPosition returns RecyclerView.NO_POSITION, no view is found, and top and
     * bottom keep their old values.
     */
    private RecyclerView.OnScrollListener positionTracker = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    LinearLayoutManager layout = ((LinearLayoutManager) recyclerView.getLayoutManager());

                    firstVisiblePosition = layout.findFirstVisibleItemPosition();//得到第一个可见的view的位置

                    View firstView = layout.findViewByPosition(firstVisiblePosition);
                    if (firstView != null) {
                        firstVisibleTop = firstView.getTop();//获取y轴位置（top）
                        firstVisibleBottom = firstView.getBottom();
                    }
                    KGLog.d(TAG, "firstVisiblePosition :" + firstVisiblePosition + "  top:" + firstVisibleTop + " bottom: " + firstVisibleBottom);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    /**
     * Removing before adding keeps a single registration, because this is called again after every
     * programmatic scroll.
     */
    private void addPositionTracker() {
        refreshLayout.getRecyclerView().removeOnScrollListener(positionTracker);
        refreshLayout.getRecyclerView().addOnScrollListener(positionTracker);
    }


    /**
     * Kept up to date by bottomChecker and read by scrollToNewestReply.
     */
    private boolean atBottom = false;
    /**
     * Installed by scrollToNewestReply. Each scroll that has not reached the end adds another 500
     * px, which causes a new onScrolled call, until the end is reached. It then removes itself
     * and, after 1 s, puts back the position tracker and adds the footer reset listener.
     */
    private RecyclerView.OnScrollListener bottomWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int lastChildIndex = recyclerView.getLayoutManager().getChildCount() - 1;
            View lastChild = layoutManager.getChildAt(lastChildIndex);
            if (lastChild == null) return;
            int lastChildBottom = lastChild.getBottom();
            int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
            int lastPosition = recyclerView.getLayoutManager().getPosition(lastChild);
            int itemCount = recyclerView.getLayoutManager().getItemCount();
            // Counts as the end only when the last adapter row is attached and its bottom sits
            // exactly on the padded bottom edge. A last row that is visible with fewer than 7 rows
            // in total also stops the nudging.
            boolean last = (lastChildBottom == recyclerBottom && lastPosition == itemCount - 1);
            if (!last && !(lastPosition == itemCount - 1 && itemCount < 7)) {
                recyclerView.smoothScrollBy(0, 500);
                KGLog.d(TAG, "没有滑动到底部..."
                        + "lastChildBottom:" + lastChildBottom + "  lastPosition:" + lastPosition
                        + " recyclerBottom:" + recyclerBottom + "  itemCount :" + itemCount);

            } else {
                KGLog.d(TAG, "滑动到底部..."
                        + "lastChildBottom:" + lastChildBottom
                        + " lastPosition:" + lastPosition
                        + " recyclerBottom:" + recyclerBottom
                );

                recyclerView.removeOnScrollListener(bottomWatcher);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addPositionTracker();
                        addLoadMoreResetListener();
                    }
                }, 1000);
            }
        }
    };

    /**
     * Same end test as bottomWatcher, but the small-list cutoff is 5 rows. For example, with 4
     * rows and the last one attached, atBottom is true wherever that row sits.
     */
    private RecyclerView.OnScrollListener bottomChecker = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            View lastChild = layoutManager.getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
            if (lastChild == null) return;
            int lastChildBottom = lastChild.getBottom();
            int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
            int lastPosition = recyclerView.getLayoutManager().getPosition(lastChild);
            if (lastChildBottom == recyclerBottom && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1
                    || (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1 && recyclerView.getLayoutManager().getItemCount() < 5)) {
                atBottom = true;
            } else {
                atBottom = false;
            }
        }
    };

    private void addBottomChecker() {
        refreshLayout.getRecyclerView().removeOnScrollListener(bottomChecker);
        refreshLayout.getRecyclerView().addOnScrollListener(bottomChecker);
    }

    /**
     * 恢复滚动位置
     */
    private void restoreScrollAfterRefresh() {
        //恢复评论的位置
        refreshLayout.getRecyclerView().removeOnScrollListener(positionTracker);
        // The tracker is detached during this jump and reattached 1 s later. The target is replies
        // size + 2 when the adapter has replies (3 replies gives position 5), otherwise position
        // 1.
        if (((CommunityDetailAdapter) adapter).getReplies().size() > 0) {
            ((LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(((CommunityDetailAdapter) adapter).getReplies().size() + 2, 0);
        } else {
            ((LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(1, 0);
        }
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                addPositionTracker();
            }
        }, 1000);
    }

    /**
     * 滚动到最新评论
     */
    private void scrollToNewestReply() {
        //判断是否已经滑动到底部（如果已经到底了则直接显示最新发表的评论）
        if (atBottom) {
            // Already at the end, so a smooth scroll to the last row is enough.
            refreshLayout.getRecyclerView().smoothScrollToPosition(((CommunityDetailAdapter) adapter).getItemCount() - 1);
        } else {
            refreshLayout.getRecyclerView().removeOnScrollListener(positionTracker);
            refreshLayout.getRecyclerView().addOnScrollListener(bottomWatcher);
            // With more than 10 rows, an instant jump to itemCount−3 comes first (25 rows gives
            // 22), and bottomWatcher finishes the scroll. Shorter lists scroll smoothly straight
            // to the end.
            if (((CommunityDetailAdapter) adapter).getItemCount() > 10) {
                refreshLayout.getRecyclerView().scrollToPosition(((CommunityDetailAdapter) adapter).getItemCount() - 3);
            } else {
                refreshLayout.getRecyclerView().smoothScrollToPosition(((CommunityDetailAdapter) adapter).getItemCount() - 1);
            }
        }
    }

    /**
     * A one-time listener that sets the footer back to NORMAL once the last attached row is at or
     * above itemCount−3 (with 20 rows, position 17 qualifies). If no row is attached, it waits
     * until the upward scroll adds up to more than 1000 px. Either way it then removes itself.
     */
    private void addLoadMoreResetListener() {
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            int totalDy = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                View lastChild = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastChild != null) {
                    int lastPosition = recyclerView.getLayoutManager().getPosition(lastChild);

                    if (lastPosition <= ((CommunityDetailAdapter) adapter).getItemCount() - 3) {
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
                        refreshLayout.getRecyclerView().removeOnScrollListener(this);
                    }
                } else {
                    totalDy += dy;
                    if (totalDy < -1000) {
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
                        refreshLayout.getRecyclerView().removeOnScrollListener(this);
                    }
                }
            }
        });
    }
}
