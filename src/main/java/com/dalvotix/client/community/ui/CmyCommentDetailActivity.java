/*
 * Shows one floor-level reply with its nested comments and a bottom input box for posting a
 * comment on that floor or on one of its comments. readIntentData reads the reply id and floor
 * label. beginAction uses replyEntity if it is already set, and otherwise asks the logic to load
 * it. toGetDataList pages comments using the last comment's id as a cursor. Logic results return
 * through onLogicCallback keyed by an integer index, while event-bus handlers take reply taps,
 * deletion notices and page-restore requests. A sent comment is appended locally and tracked in
 * commentPage so it can later be stripped out and the saved scroll position restored. Several
 * scroll listeners are added and removed in turn to auto-scroll to the new comment and then
 * re-enable load-more.
 */
package com.dalvotix.client.community.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.LengthLimitWatcher;
import com.dalvotix.client.community.adapter.CmyCommentDetailAdapter;
import com.dalvotix.client.community.event.CommentPage;
import com.dalvotix.client.community.event.ReplyCommentHolder;
import com.dalvotix.client.community.event.ReplyCommentState;
import com.dalvotix.client.community.entity.CmyCommentEntity;
import com.dalvotix.client.community.entity.CmyReplyEntity;
import com.dalvotix.client.community.list.CommentListRequest;
import com.dalvotix.client.find.release.richmodule.view.RichEdittext;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

/**
 * The generic base supplies items, offset, adapter, logic and refreshLayout; the type arguments
 * fix the request logic, the row type and the adapter.
 */
public class CmyCommentDetailActivity extends TDataListActivity<CommentListRequest, CmyCommentEntity, CmyCommentDetailAdapter> {


    /**
     * Intent extra keys: FLOOR gives the title text and REPLY_ID must be non-zero or the screen
     * closes.
     */
    public static final String REPLY_ID = "reply_id";
    public static final String FLOOR = "floor";
    private RichEdittext commentEdit;
    private TextView sendButton;

    private InputMethodManager inputMethodManager;
    private User currentUser;
    private String floorText = "";
    private int replyId;
    private CmyReplyEntity replyEntity;
    private CmyCommentEntity replyToComment;
    private LoadingDialog loadingDialog;
    /**
     * The first visible item's position and top offset are captured whenever scrolling goes idle;
     * addCommentToList copies them into commentPage so restoreScrollPosition can return there.
     */
    private int firstVisiblePosition;
    private int firstVisibleTop;
    private int firstVisibleBottom;
    /**
     * Once true, the send button stops toggling and base list handling of logic results is
     * skipped.
     */
    private boolean commentDeleted = false;
    private boolean threadDeleted = false;
    /**
     * Holds comments added locally since the last page load, plus the saved scroll position, which
     * is kept in its totalCount and pageIndex fields.
     */
    private CommentPage commentPage = new CommentPage();
    public static final String REPLY_ENTITY = "reply_entity";
    private TextView viewPostButton;
    /**
     * Taken from the "from" extra; 0 makes the view-post button simply finish this screen.
     */
    private int fromSource;

    /**
     * Both logic factories delegate to reloadAfterLogin, so each call builds a new
     * CommentListRequest from TAG and this activity.
     */
    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected CommentListRequest createListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected void readIntentData(Intent intent) {
        // Without extras, replyId stays 0 and the next check closes the screen before the input
        // manager and user are set up; finish copes because hideSoftInput2 checks
        // inputMethodManager for null.
        if (intent != null && intent.getExtras() != null) {
            floorText = intent.getExtras().getString(FLOOR, "");
            replyId = intent.getExtras().getInt(REPLY_ID, 0);
            fromSource = intent.getExtras().getInt("from", 0);
        }
        if (replyId == 0) {
            ToastUtils.show(this, "数据有误");
            finish();
            return;
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        loadCurrentUser();
    }

    /**
     * Reads the saved UserSign; when none is found, currentUser keeps its previous value. The
     * adapter check matters because this runs from readIntentData, possibly before the adapter
     * exists, and again after login.
     */
    private void loadCurrentUser() {
        UserSign userSign = ToolUtils.loadObjectFromFile(getApplicationContext(), "");
        if (userSign != null) {
            currentUser = userSign.getUser();
            if (adapter != null) {
                adapter.setCurrentUser(currentUser);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void finish() {
        // Hides the keyboard before the window goes away so it does not stay open over the
        // previous screen.
        hideSoftInput2();
        super.finish();
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected CommentListRequest reloadAfterLogin() {
        return new CommentListRequest(TAG, this);
    }

    /**
     * The view-post button starts invisible and only appears after the floor reply loads (callback
     * 512).
     */
    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        viewPostButton = (TextView) findViewById(R.id.client_layer_help_button2);
        findViewById(R.id.cmy_two_comment_layout).setVisibility(View.VISIBLE);
        commentEdit = (RichEdittext) findViewById(R.id.cmy_two_comment_content_et);
        sendButton = (TextView) findViewById(R.id.cmy_two_comment_send_btn);
        viewPostButton.setText("查看贴子");
        viewPostButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Enabled buttons are fully opaque; disableButton dims them to 40% and blocks clicks.
     */
    private void enableButton(TextView button) {
        button.setAlpha(1.0f);
        button.setEnabled(true);
    }

    private void disableButton(TextView button) {
        button.setAlpha(0.4f);
        button.setEnabled(false);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        viewPostButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A non-zero source opens the post detail, but only after replyEntity has loaded,
                // since the post id comes from it.
                if (fromSource == 0) {
                    finish();
                } else if (replyEntity != null) {
                    ActivityUtils.toCmyPostDetailActivity(v.getContext(), replyEntity.getPost_id(), null, 10);
                } else {
                    ToastUtils.show(v.getContext(), "数据有误！");
                }
            }
        });

        // Two watchers: the first caps input at MAX_TEXT_LENGTH and shows the given message, and
        // the second enables send only while the text is non-empty.
        commentEdit.addTextChangedListener(new LengthLimitWatcher(commentEdit, MAX_TEXT_LENGTH, String.format("客官，人家只能容纳%s个字呢", MAX_TEXT_LENGTH)));
        commentEdit.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After the comment is reported deleted, typing no longer re-enables sending.
                if (commentDeleted) {
                    return;
                }
                if (s.length() > 0) {
                    enableButton(sendButton);
                } else {
                    disableButton(sendButton);
                }
            }
        });

        // The 1000 ms debounce keeps rapid taps from sending duplicates.
        sendButton.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                // Both the global login flag and a loaded currentUser are required, because the
                // new comment is filled from currentUser.
                if (!MyApplication.getInstance().isLogin || currentUser==null) {
                    toLogin();
                } else {
                    // The text is trimmed first, so input made only of spaces is rejected like
                    // empty input.
                    String text = commentEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.show(v.getContext(), "请输入评论内容");
                    } else {
                        // The comment is built locally from the user's profile, and its timestamp
                        // is in seconds, e.g. 12,345 ms gives 12.
                        hideSoftInput2();
                        showLoadingDialog();
                        CmyCommentEntity commentEntity = new CmyCommentEntity();
                        commentEntity.setFrom_nickname(currentUser.getName());
                        commentEntity.setFrom_user_id(currentUser.getId());
                        commentEntity.setContent(text);
                        commentEntity.setFrom_is_sv(currentUser.getBigv());
                        commentEntity.setFrom_img(currentUser.getPhoto());
                        commentEntity.setTimestamp(System.currentTimeMillis() / 1000);

                        // With no comment replied to, the comment goes to this page's floor and
                        // no root comment (-1).
                        int rootId = -1;
                        // By default the comment targets this page's floor reply.
                        int toUserReplyId = replyId;
                        // Replying to a tapped comment sets the target user and makes that comment
                        // the root. is_post_user becomes 1 only when the current user's id equals
                        // replyEntity's user id.
                        if (replyToComment != null) {
                            commentEntity.setIs_post_user(replyEntity != null && currentUser.getId() == replyEntity.getUser_id() ? 1 : 0);
                            commentEntity.setTo_nickname(replyToComment.getFrom_nickname());
                            commentEntity.setTo_user_id(replyToComment.getFrom_user_id());
                            rootId = replyToComment.getComment_id();
                            toUserReplyId = replyEntity != null ? replyEntity.getReply_id() : replyId;
                        }
                        // The outcome returns through onLogicCallback as index 513 on success, or
                        // 1025/1281 on failure, which dismisses the loading dialog.
                        logic.sendReply(commentEntity, toUserReplyId, rootId, text, replyEntity);
                    }
                }
            }
        });
    }

    @Override
    public void OnLoginSuccess() {
        super.OnLoginSuccess();
        loadCurrentUser();
    }

    /**
     * Clearing the user makes the next send go to login.
     */
    @Override
    public void OnLogoutSuccess() {
        super.OnLogoutSuccess();
        currentUser = null;
    }


    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // floorText may be empty here; callback 512 then replaces the title with the reply's
        // level.
        titleBarLayout.setVisibility(View.VISIBLE);
        titleView.setText(floorText);
        ((SimpleItemAnimator) refreshLayout.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);     //局部刷新时不显示变更动画
    }

    /**
     * Uses replyEntity if it is already set; otherwise it requests page 1 of the floor reply,
     * which arrives as callback 512.
     */
    @Override
    protected void beginAction() {
        super.beginAction();
        if (replyEntity != null) {
            adapter.setRootReply(replyEntity);
            if (currentUser != null) {
                adapter.setCurrentUser(currentUser);
            }
        } else {
            logic.loadReplies(replyId,1);
        }
        // Only the bottom check and scroll-state listeners are added here; the auto-scroll and
        // load-more listeners are attached later by scrollToLatestComment.
        addBottomCheckListener();
        addScrollStateListener();
    }

    /**
     * Calls the base showNoData directly, skipping this class's override.
     */
    protected void checkLogin() {
        super.showNoData();
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads the floor reply as well as the comment list.
        logic.loadReplies(replyId,1);
        super.onRefresh();
    }

    @Override
    protected void toGetDataList() {
        // Loads pages of 20 comments after the cursor id.
        logic.loadComments(replyId, getLastCommentId(), 20);
    }

    /**
     * Returns 0 for the first page or an empty list. Otherwise it removes locally added comments
     * from items so the cursor is the last comment that came from the server. Example: items 101,
     * 102 and a just-sent 205 held in commentPage; 205 is removed and 102 is returned. This also
     * changes items and clears the loaded flag.
     */
    private int getLastCommentId() {
        if (offset == 0 || items == null || items.size() == 0) {
            return 0;
        }
        if (commentPage.getComments().size() > 0) {
            commentPage.setLoaded(false);
            items.removeAll(commentPage.getComments());
        }
        return items.get(items.size() - 1).getComment_id();
    }

    /**
     * Does not call the base version: it marks load-more as finished and lets the adapter draw
     * empty state 2.
     */
    @Override
    protected void showNoData() {
        if (refreshLayout.getLoadMoreView() != null) {
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
        adapter.setEmptyState(2);
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter shares the items list, so changes to items appear after a notify.
     */
    protected CmyCommentDetailAdapter createAdapter30() {
        return new CmyCommentDetailAdapter(items, this);
    }

    /**
     * Position 1 marks the comment deleted; the position-3 events posted by postCommentEvent are
     * ignored here.
     */
    public void onEventMainThread(ReplyCommentState payload) {
        if (payload.getPosition() == 1) {
            commentDeleted = true;
            checkLogin();
        }
    }

    /**
     * Index 2 is a tap to reply to a comment, guarded by login and a ban on replying to yourself.
     * With a draft present, confirming the discard only switches the target and hint and leaves
     * the typed text in place.
     */
    public void onEventMainThread(final ReplyCommentHolder holder) {
        switch (holder.getIndex()) {
            case 2:
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                    return;
                }
                if (currentUser != null && holder.getComment().getFrom_user_id() == currentUser.getId()) {
                    ToastUtils.show(this, "自己不能回复自己");
                    return;
                }
                String prevReplyText = commentEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(prevReplyText)) {
                    showDiscardDialog(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            replyToComment = holder.getComment();
                            setReplyHint(replyToComment.getFrom_nickname());
                            showSoftInput();
                        }
                    });
                } else {
                    replyToComment = holder.getComment();
                    setReplyHint(replyToComment.getFrom_nickname());
                    showSoftInput();
                }
                break;
        }
    }

    private void setReplyHint(String name) {
        commentEdit.setHint("回复 @" + name + ":");
    }

    /**
     * Gives the input focus first, then hides the keyboard using the input's window token.
     */
    private void hideSoftInput2() {
        if (!commentEdit.isFocused()) {
            commentEdit.setFocusable(true);
            commentEdit.requestFocus();
        }
        if (inputMethodManager != null) {

            inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void showSoftInput() {
        if (!commentEdit.isFocused()) {
            commentEdit.setFocusable(true);
            commentEdit.requestFocus();
        }
        if (inputMethodManager != null) {
            // SHOW_FORCED opens the keyboard even if the focus change alone would not.
            inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    protected CmyCommentDetailAdapter createAdapter() {
        return createAdapter30();
    }

    @Override
    public void onBackPressed() {
        // With a draft, confirming clears the input and calls onBackPressed again; the text is now
        // empty, so the second call reaches the base handler.
        String prevReplyText = commentEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(prevReplyText)) {
            showDiscardDialog(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    resetReplyInput();
                    CmyCommentDetailActivity.this.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onLogicCallback(LogicResult result, int index) {
        // The switch below still runs when the comment is deleted; only the base handling is
        // skipped.
        if (!commentDeleted) {
            super.onLogicCallback(result, index);
        }
        switch (index) {
            case 512:
                // 楼层回复加载完成
                replyEntity = (CmyReplyEntity) result.getReturnObject();
                viewPostButton.setVisibility(View.VISIBLE);
                if (currentUser != null) {
                    adapter.setCurrentUser(currentUser);
                }
                if (TextUtils.isEmpty(floorText)) {
                    titleView.setText(replyEntity.getLevel() + "楼");
                }
                adapter.setRootReply(replyEntity);
                break;
            case 513:
                // 评论发送成功
                replyToComment = null;
                CmyCommentEntity commentEntity = (CmyCommentEntity) result.getReturnObject();
                postCommentEvent(commentEntity);
                items.add(commentEntity);
                resetReplyInput();
                addCommentToList(commentEntity);
                ToastUtils.show(this, "评论成功");
                break;
            case 1280:
                // Both deletion cases set a flag that getNoDataText reads, then show the base
                // empty view.
                commentDeleted = true;
                checkLogin();
                break;
            case 1536:
                threadDeleted = true;
                checkLogin();
                break;
            // Falls through to the toast below after dismissing the dialog; 1024 shows the toast
            // without touching the dialog.
            case 1025:
            case 1281:
                dismissLoadingDialog();
                // 继续提示错误信息
            case 1024:
                ToastUtils.show(this, result.getMessage());
                break;
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_cmy_comment_detail;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    /**
     * Used both as the watcher limit and in its message.
     */
    private static final int MAX_TEXT_LENGTH = 800;

    @Override
    protected String getNoDataText() {
        // A deleted thread takes precedence over a deleted comment.
        if (threadDeleted) {
            return "该贴子已删除";
        } else if (commentDeleted) {
            return "该评论已删除";
        }
        return "暂无数据";
    }

    /**
     * Restores the default hint and clears the text, but leaves replyToComment as it is; callback
     * 513 clears that separately.
     */
    private void resetReplyInput() {
        commentEdit.setHint("我也说一句");
        commentEdit.setText("");
        dismissLoadingDialog();
    }

    private void postCommentEvent(CmyCommentEntity commentEntity) {
        // Skipped until the floor reply has loaded, because the event carries it together with the
        // new comment.
        if (replyEntity == null) return;
        ReplyCommentState payload = new ReplyCommentState();
        payload.setPosition(3);
        payload.setComment(commentEntity);
        payload.setReply(replyEntity);
        EventBus.getDefault().post(payload);
    }

    /**
     * Created lazily; the dismiss listener nulls the field so the next call builds a fresh dialog.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * The listener's rightClick runs on the confirm button.
     */
    private void showDiscardDialog(final LogoutDialog.ConfirmListener listener) {
        LogoutDialog logoutDialog = new LogoutDialog(this);
        logoutDialog.setTitleText("要放弃正在编辑的回复吗？");
        logoutDialog.setCancelText("取消");
        logoutDialog.setExitText("确定");
        logoutDialog.setConfirmListener(listener);
        logoutDialog.show();
    }

    /**
     * Saves the scroll position only when more than 10 items lie past the first visible one and
     * none is saved yet. Example: 40 items at position 12 gives 28, so the comment gets status 4
     * and position 12 and its top offset are saved; 15 items at position 8 gives 7, so nothing is
     * saved. Load-more is then set to NO_MORE until addLoadMoreListener resets it.
     */
    private void addCommentToList(CmyCommentEntity commentEntity) {
        commentPage.getComments().add(commentEntity);
        if (adapter.getItemCount() - firstVisiblePosition > 10 && !commentPage.isLoaded()) {
            commentEntity.setStatus(4);
            commentPage.setLoaded(true);
            commentPage.setTotalCount(firstVisiblePosition);
            commentPage.setPageIndex(firstVisibleTop);
            commentPage.setPageCount(items.size());
        }
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        adapter.notifyDataSetChanged();
        scrollToLatestComment();
    }

    /**
     * Strips the locally added comments, clears the saved flag, re-enables load-more and jumps
     * back to the saved position; the event's own fields are not read.
     */
    public void onEventMainThread(CommentPage page) {
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);

        items.removeAll(commentPage.getComments());      //移除最新添加的评论
        adapter.notifyDataSetChanged();
        commentPage.setLoaded(false);
        restoreScrollPosition();
    }

    private void restoreScrollPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) refreshLayout.getRecyclerView().getLayoutManager();
        // Uses the position saved as totalCount and the top offset saved as pageIndex.
        layoutManager.scrollToPositionWithOffset(commentPage.getTotalCount(), commentPage.getPageIndex());
    }

    /**
     * Records only when idle; scrollToLatestComment detaches it during auto-scroll so positions
     * passed on the way do not overwrite the saved one.
     */
    private RecyclerView.OnScrollListener scrollStateListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                View firstView = layoutManager.findViewByPosition(firstVisiblePosition);

                if (firstView != null) {
                    firstVisibleTop = firstView.getTop();
                    firstVisibleBottom = firstView.getBottom();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private void addScrollStateListener() {
        refreshLayout.getRecyclerView().addOnScrollListener(scrollStateListener);
    }

    /**
     * Set by bottomCheckListener; read by scrollToLatestComment.
     */
    private boolean scrolledToBottom = false;
    /**
     * On each scroll callback, keeps smooth-scrolling by 500 px until the end is reached, then
     * removes itself and after 1000 ms re-attaches the scroll-state and load-more listeners.
     */
    private RecyclerView.OnScrollListener autoScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            int lastChildPosition = recyclerView.getLayoutManager().getChildCount() - 1;
            View lastChild = layoutManager.getChildAt(lastChildPosition);
            if (lastChild == null) {
                return;
            }
            int lastChildBottom = lastChild.getBottom();
            int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
            int lastPosition = recyclerView.getLayoutManager().getPosition(lastChild);
            int itemCount = recyclerView.getLayoutManager().getItemCount();
            // isA means the last item sits exactly on the padded bottom edge; isB means the last
            // item is showing in a list of fewer than 7 items.
            boolean isA = lastChildBottom == recyclerBottom && lastPosition == itemCount - 1;
            boolean isB = lastPosition == itemCount - 1 && itemCount < 7;
            KGLog.d("isA :" + isA + "  isB:" + isB);
            if (isA || isB) {
                recyclerView.removeOnScrollListener(this);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addScrollStateListener();
                        addLoadMoreListener();
                    }
                }, 1000);
            } else {
                recyclerView.smoothScrollBy(0, 500);
            }
        }
    };
    /**
     * Uses the same end test as the auto-scroll listener, with a short-list limit of 5.
     */
    private RecyclerView.OnScrollListener bottomCheckListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            int lastChildPosition = recyclerView.getLayoutManager().getChildCount() - 1;
            View lastChild = layoutManager.getChildAt(lastChildPosition);
            if (lastChild == null) {
                return;
            }
            int lastChildBottom = lastChild.getBottom();
            int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
            int lastPosition = recyclerView.getLayoutManager().getPosition(lastChild);
            int itemCount = recyclerView.getLayoutManager().getItemCount();
            if ((lastChildBottom == recyclerBottom && lastPosition == itemCount - 1)
                    || lastPosition == itemCount - 1 && recyclerView.getLayoutManager().getItemCount() < 5) {
                scrolledToBottom = true;
            } else {
                scrolledToBottom = false;
            }
        }
    };

    private void addBottomCheckListener() {
        refreshLayout.getRecyclerView().addOnScrollListener(bottomCheckListener);
    }

    /**
     * When already at the bottom, it just smooth-scrolls to the last item. Otherwise it swaps the
     * listeners: lists over 10 items jump to three from the end (25 items gives position 22), and
     * autoScrollListener then smooth-scrolls the rest of the way.
     */
    private void scrollToLatestComment() {
        if (scrolledToBottom) {
            refreshLayout.getRecyclerView().smoothScrollToPosition(adapter.getItemCount() - 1);
        } else {
            refreshLayout.getRecyclerView().removeOnScrollListener(scrollStateListener);
            refreshLayout.getRecyclerView().addOnScrollListener(autoScrollListener);
            if (adapter.getItemCount() > 10) {
                refreshLayout.getRecyclerView().scrollToPosition(adapter.getItemCount() - 3);
            } else {
                refreshLayout.getRecyclerView().smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    private void addLoadMoreListener() {
        KGLog.d("onScrollStateListenerStatic....");
        // Sets load-more back to NORMAL and removes itself once the last visible position is no
        // more than itemCount minus 3 (30 items gives 27). When no child is found, it does so
        // after more than 1000 px of upward scrolling has accumulated.
        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            int accumulatedDy = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastChildIndex = recyclerView.getLayoutManager().getChildCount() - 1;
                View lastChild = recyclerView.getLayoutManager().getChildAt(lastChildIndex);
                if (lastChild != null) {
                    int lastChildPosition = recyclerView.getLayoutManager().getPosition(lastChild);
                    KGLog.d("dy :" + dy + "  lastPosition :" + lastChildPosition + "  childCount :" + adapter.getItemCount());
                    if (lastChildPosition <= adapter.getItemCount() - 3) {
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
                        refreshLayout.getRecyclerView().removeOnScrollListener(this);
                    }
                } else {
                    accumulatedDy += dy;
                    if (accumulatedDy < -1000) {
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
                        refreshLayout.getRecyclerView().removeOnScrollListener(this);
                    }
                }
            }
        });
    }


}
