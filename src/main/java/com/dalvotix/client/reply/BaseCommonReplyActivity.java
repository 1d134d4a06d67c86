package com.dalvotix.client.reply;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musicbox.event.CommentTarget;
import com.dalvotix.client.musicbox.input.CommentInputBar;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.CommentRequest;

/**
 * Base screen for one comment and its replies, with a reply input bar. readIntentData takes the
 * comment and its id. initViews shows the comment header and, when a comment was passed, adds a
 * CommonReplyFragment for the reply list. beginAction loads the signed-in user and aims a
 * CommentInputBar at the comment. Logic results go to the fragment first and then drive like
 * toggles, reply counts, title text, or closing after deletion. Keyboard transitions from the base
 * class switch the input bar's mode. Subclasses supply the request, the report type and the
 * like/unlike calls.
 */
public abstract class BaseCommonReplyActivity<L extends BaseLogic> extends BaseCommentActivity<L>
        implements CommentInputBar.CommentMsgListener {
    public static final String KEY_COMMENTS = "key_comments";
    public static final String KEY_COMMENT_ID = "key_comment_id";
    public static final String KEY_COMMENT_DYNAMIC = "key_comment_dynamic";
    public static final int TYPE_VLOG = 1;

    protected String commentId;
    protected Comments comments;
    protected CommentInputBar commentModule;
    private View commentUserLayout;
    protected CommentViewHolder commentViewHolder;
    private User currentUser;
    protected CommonReplyFragment commonReplyFragment;
    protected View commentsView;

    /**
     * When the keyboard closes, the input is cleared and returned to comment mode, so a half-typed
     * reply is dropped. When it opens, the user load is retried if it has not yet succeeded, so
     * new replies can carry an author.
     */
    @Override
    public void sendSoftInputStatus(boolean softinput) {
        if (!softinput) {
            resetCommentModule();
        } else {
            showCommentModule();
            if (currentUser == null) loadCurrentUser();
        }
    }


    @Override
    protected void readIntentData(Intent intent) {
        // The comment object may be absent. Then only commentId is known, and initViews sets a
        // plain title without adding the reply fragment.
        comments = (Comments) intent.getSerializableExtra(KEY_COMMENTS);
        commentId = intent.getStringExtra(KEY_COMMENT_ID);
    }

    @Override
    protected void findViews() {
        findLayerViews();
        commentsView = findViewById(R.id.comments_view);
        commentUserLayout = findViewById(R.id.commentUserLayout);
    }

    public void setComments(Comments comments) {
        this.comments = comments;
    }

    public void showSend() {
        commentsView.setVisibility(View.VISIBLE);
    }

    public void hideSend() {
        commentsView.setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        commentViewHolder = new CommentViewHolder(commentUserLayout, this);
        if (null != comments)
            showFragment(true);
        else titleView.setText("回复");
        // Flips the shown like state and count once, but only when a comment is loaded and its id
        // equals commentId; otherwise nothing changes.
        updatePraiseComment(commentId);
        CommentInputBar.applyCommentStyle(commentsView);
    }

    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        loadCurrentUser();
    }

    @Override
    protected void beginAction() {
        // The user load is asynchronous and initCommentModule does not wait for it; currentUser
        // may still be null when the bar becomes usable.
        loadCurrentUser();
        initCommentModule();
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {
        // The fragment sees every result first, including the actions this switch also handles.
        if (null != commonReplyFragment) commonReplyFragment.onLogicCallback(result, action);
        switch (action) {
            // Actions 5 and 8 both carry a comment id in the return object and toggle the like
            // state through the same path.
            case 5:
                updatePraiseComment(String.valueOf(result.getReturnObject()));
                break;
            case 8:
                updatePraiseComment(String.valueOf(result.getReturnObject()));
                break;
            // Falls through into action 11. When newRepliesCount is known (≥ 0) the reply count is
            // bumped first; for example, 3 sets repliesCount to 4. Then the input is reset and the
            // title refreshed.
            case 12:
                if (comments.getNewRepliesCount() > -1)
                    comments.setRepliesCount(comments.getNewRepliesCount() + 1);
            case 11:
                resetCommentModule();
                updateTitle();
                break;
            case 18:
                // Decrements only from a positive count: 1 becomes 0, and 0 is left as is.
                if (comments.getNewRepliesCount() > 0) {
                    comments.setRepliesCount(comments.getNewRepliesCount() - 1);
                }
                updateTitle();
                break;
            case 116:
                // Shows the server message if one is present, otherwise a default text, then
                // closes the screen.
                showToast(!TextUtils.isEmpty(result.getMessage()) ? result.getMessage() : "删除成功");
                finish();
                break;
        }
    }

    public void onEventMainThread(CommentTarget event) {
        // Events for screens that are not resumed are ignored, so a like tapped in another list is
        // not applied here.
        if (!ismResumed()) {
            KGLog.d(TAG, "不是当前列表操作..");
            return;
        }
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        // Type 101 toggles a like: an already-liked comment is unliked, otherwise it is liked.
        if (event.getType() == 101) {
            if (event.getComments().isPraise()) {
                KGLog.d("取消点赞。。。");
                cancelPraiseComment(event.getComments().getId(), event.getComments().getCommentUserId());
            } else {
                KGLog.d("点赞。。。");
                praiseComment(event.getComments().getId(), event.getComments().getCommentUserId());
            }
        }
    }

    protected abstract void praiseComment(String id, String commentUserID);

    protected abstract void cancelPraiseComment(String id, String commentUserID);

    protected abstract void onPraiseStateChanged(boolean praise, String id);

    /**
     * The subclass is notified with the state before the flip. A liked comment with 10 likes
     * becomes unliked with 9 and an empty user id. Otherwise the current user's id is stored and
     * the count goes up by one. commentViewHolder must already exist.
     */
    public void updatePraiseComment(String id) {
        if (comments != null && comments.getId().equals(id)) {
            boolean isPraise = comments.isPraise();
            onPraiseStateChanged(isPraise, id);
            if (isPraise) {
                comments.setUserId("");
                comments.setPraiseCount(comments.getPraiseCount() - 1);
            } else {
                comments.setUserId(String.valueOf(UserApi.getUserId()));
                comments.setPraiseCount(comments.getPraiseCount() + 1);
            }
            comments.setIsPraise(!isPraise);
            commentViewHolder.showComment(comments);
        }
    }

    /**
     * Replaces the held comment and redraws it as given, without toggling anything.
     */
    public void updatePraiseComment(Comments comments) {
        this.comments = comments;
        commentViewHolder.showComment(comments);
    }

    public void updateTitle() {
        if (commonReplyFragment != null) {
            // Prefers newRepliesCount when it is known, otherwise the fragment's count. For
            // example, -1 with 7 replies in the fragment shows "回复(7)", and 0 shows the bare
            // title. Nothing changes while no fragment exists.
            int replyCount = comments.getNewRepliesCount() > -1 ?
                    comments.getNewRepliesCount() : commonReplyFragment.getReplyCount();
            if (replyCount > 0) {
                titleView.setText(String.format("回复(%s)", replyCount));
            } else {
                titleView.setText("回复");
            }
        }
    }

    public void initCommentModule() {
        // Without a comment, or if the subclass returns no request, no input bar is built or
        // retargeted.
        if (null != comments) {
            CommentRequest request = createCommentRequest();
            if (null == request) {
                return;
            }
            request.setSign(UserApi.getLoginSign(this));
            // The comment owner id falls back from the comment's userId to the attached user's id,
            // and then to an empty string if no user is attached.
            request.setComment(comments.getCommentId(), !TextUtils.isEmpty(comments.getUserId()) ? comments.getUserId() : String.valueOf(null != comments.getUser() ? comments.getUser().getId() : ""));
            request.setReplyUser(comments.getUser());
            // The bar is created once and reused; later calls only point it at a fresh request.
            if (commentModule == null) {
                commentModule = new CommentInputBar(this, commentsView);
                commentModule.setPosition(getReportType());
                commentModule.setCommentListener(this);
            }
            commentModule.setTarget(request);
        }
    }

    protected abstract CommentRequest createCommentRequest();

    public abstract int getReportType();

    public void resetCommentModule() {
        if (commentModule != null) {
            commentModule.clearInput();
            commentModule.enterCommentMode();
        }
    }

    public void showCommentModule() {
        if (commentModule != null) {
            commentModule.exitCommentMode();
        }
    }

    /**
     * Runs only while logged in. On failure currentUser stays null until a later login or keyboard
     * opening retries.
     */
    private void loadCurrentUser() {
        if (MyApplication.getInstance().isLogin) {
            CertStatusInfoLogic.getInstance().getUserInfo(UserApi.getUserId(), TAG, new CertStatusInfoLogic.UserInfoCallback() {
                @Override
                public void onSuccess(User user) {
                    currentUser = user;
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        }
    }

    @Override
    public void sendCommentMsg(CommentRequest request) {
        // Only requests with a reply user are handled. A local reply is built and shown at once
        // with state 1, an empty id and "刚刚" as the time; its author is currentUser, which may
        // still be null.
        if (null != request.getReplyUser()) {
            ActivityStatistics.reportCommentClick("歌单评论", "回复");
            KGLog.d("二级评论。。。。" + request.getReplyUser().getId());
            Replys replys = new Replys();
            replys.setState(1);
            replys.setUser(currentUser);
            replys.setId("");
            replys.setComments_id(request.getCommentId(), request.getCommentUserId());
            replys.setContent(request.getContent());
            replys.setCreateTime("刚刚");
            replys.setReplyUser(request.getReplyUser());
            if (!TextUtils.isEmpty(request.getReplyId())) {
                replys.setTheReplyID(request.getReplyId());
            }
            replys.setRootId(request.getRootId(), request.getRootOwnerUserId());
            replys.setRootKind(request.getRootKind());
            sendReplys(request, replys);
        }
    }

    @Override
    public void delCommentMsg(CommentRequest request) {
        KGLog.d("删除评论 ：" + request.toString());
        KGLog.d("删除评论 ：" + request.toString());
        // A comment id together with reply id "-1" marks a reply that exists only locally, so it
        // is removed from the list. Any other request goes to delReplys, which does nothing here.
        if (!TextUtils.isEmpty(request.getCommentId()) && "-1".equals(request.getReplyId())) {
            delLocalReplys(request);
        } else {
            delReplys(request);
        }
    }

    @Override
    public void resendCommentMsg(Comments comments) {

    }

    @Override
    public void resendCommentMsg(final Replys replys) {
        // Only sets the reply's state back to 1; nothing is sent from this method.
        replys.setState(1);
    }

    public void showFragment(boolean replace) {
        if (comments.getReplys() != null) {
            // The count prefers newRepliesCount when known, else the size of the loaded reply
            // list.
            int replyCount = comments.getNewRepliesCount() > -1 ? comments.getNewRepliesCount() : comments.getReplys().size();
            titleView.setText(String.format("回复(%s)", replyCount));
        } else {
            titleView.setText("回复");
        }
        commentViewHolder.showComment(comments);
        FragmentTransaction fragmentTransaction;
        // When replace is true, the transaction is prepared with the current fragment before a new
        // one is created. On the first call that fragment is still null.
        if (!replace)
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
        else fragmentTransaction = prepareFragmentTransaction(commonReplyFragment);
        createReplyFragment();
        // The new fragment is tagged with its simple class name.
        fragmentTransaction.add(R.id.content, commonReplyFragment, commonReplyFragment.getClass().getSimpleName()).commit();
    }

    protected void createReplyFragment() {
        commonReplyFragment = CommonReplyFragment.newInstance(comments);
    }


    /**
     * Passes the locally built reply to the fragment; subclasses may override to also send it.
     */
    public void sendReplys(CommentRequest request, Replys replys) {
        if (null != commonReplyFragment)
            commonReplyFragment.回复评论成功(replys);
    }

    public void delReplys(CommentRequest request) {
    }

    public void delLocalReplys(CommentRequest request) {
        if (null != commonReplyFragment) {
            // Refreshes the title after the local removal so the count shown matches the list.
            commonReplyFragment.删除回复成功(request);
            updateTitle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commentModule != null) {
            // Releases the input bar only if beginAction managed to build one.
            commentModule.release();
        }
    }
}
