/*
 * Shows one dynamic with its comments, and lets the user comment, reply, delete, like and open
 * reply screens from it. The launch extras carry either a Dynamic or a source id. With only a
 * source id, the presenter fetches the detail first; case 12 of onLogicCallback installs it and
 * then loads the comment pages. Sends appear at once: a local Comments or Replys is inserted and
 * drawn before the presenter call, which is chosen by dynamic type. Presenter results return
 * through onLogicCallback keyed by a source number. EventBus handlers keep counts, likes, follow
 * and essence flags in step, and replyTarget, commentTarget and deleteTarget hold the last tapped
 * item until the send or result that uses it.
 */
package com.dalvotix.client.interaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.jzvd.JZVideoPlayer;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.funding.FundingStatistics;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.api.CommentLoader;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.farm.starcircle.analytics.StarCircleReport;
import com.dalvotix.client.find.DynamicSquareReport;
import com.dalvotix.client.interaction.adapter.CommentAdapter;
import com.dalvotix.client.interaction.comment.CommentPresenter;
import com.dalvotix.client.interaction.dynamic.DynamicHolder;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.mv.model.MvRecord;
import com.dalvotix.client.mv.model.MvTextHolder;
import com.dalvotix.client.mv.ui.custom_view.Dynamic_MV_JZVideoPlayerStandard;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.CurrentCommentEvent;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.reply.BaseTDataCommentActivity;
import com.dalvotix.client.reply.ReplyEvent2;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.CommomSendHelper;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.vlog.play.VlogReplyActivity;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Ties the base comment-list activity to a CommentPresenter and a CommentAdapter; the many
 * ((CommentPresenter) logic) and ((CommentAdapter) adapter) casts rely on creatLogic and
 * createAdapter returning those types.
 */
public class DynamicDetailActivity extends BaseTDataCommentActivity<ListLogic, Comments, RecyclerView.Adapter> {

    /**
     * Packs the extras readIntentData reads: the source id, the Dynamic only when non-null, and
     * the dynamic type as an int. The "from", "SeekPosition", "currentComment" and "commentId"
     * extras are not set here, so after this launch readIntentData falls back to 0, 0, null and
     * null for them.
     */
    public static void startActivity(Context context, String sourceId, Dynamic dynamic, int dynamicType) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", sourceId);
        if (dynamic != null) {
            bundle.putSerializable("dynamic", dynamic);
        }
        bundle.putInt("dynamicType", dynamicType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * Same extras as the Context overload, but the Intent is built from the provider's context and
     * started through the provider itself.
     */
    public static void startActivity(ContextProvider context, String sourceId, Dynamic dynamic, int dynamicType) {
        Intent intent = new Intent(context.getContext(), DynamicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", sourceId);
        if (dynamic != null) {
            bundle.putSerializable("dynamic", dynamic);
        }
        bundle.putInt("dynamicType", dynamicType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * Muted media instance taken in initViews and muted again in every onResume, so initViews must
     * run before onResume reads it.
     */
    cn.jzvd.JZMediaSystemMute mediaInterface;
    /**
     * The dynamic on screen: null until the intent or case 12 supplies it, and replaced through
     * setDynamic when the dynamic item is tapped. The click and result handlers that read it
     * assume it is set.
     */
    private Dynamic dynamic;
    /**
     * Intent dynamic type as decimal text, so 5 becomes "5" and a missing extra "0"; it is passed
     * to fetchComments when only the source id is known.
     */
    private String dynamicTypeText;
    /**
     * Reply last tapped in onReplyClick; the Replys send branch and insertReply read its user,
     * reply id and comment id.
     */
    private Replys replyTarget;
    /**
     * Comment last tapped in onCommentClick; the Comments send branch and appendReply use it, and
     * case 4 of onLogicCallback only toasts and refreshes while it is set.
     */
    private Comments commentTarget;
    /**
     * Comment or reply last long-pressed; case 8 of onLogicCallback checks its runtime type to
     * decide whether to remove a comment or a reply.
     */
    private Deleteable deleteTarget;
    /**
     * Drives the comment bar: it holds the current Sendable target and hint text and calls the
     * OnSendListener set in initViews.
     */
    private CommomSendHelper sendHelper;
    private LogoutDialog confirmDialog;
    /**
     * Loading dialog shown during a confirmed delete; the next onLogicCallback of any source
     * cancels it.
     */
    private MessageLoadingDialog loadingDialog;
    private CommentActionDialog actionDialog;
    /**
     * Main-looper handler that refreshComments uses to queue adapter refreshes.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String sourceId;
    /**
     * Dynamic-level send target, rebuilt by every setDynamic; updateHintText makes it the helper's
     * target again after each send and each keyboard close.
     */
    private Sendable sendable;
    private Dynamic_MV_JZVideoPlayerStandard videoPlayer;
    /**
     * Playback position, read from the "SeekPosition" extra and taken from JZMediaManager in each
     * onPause. It is handed to the adapter in onResume and at the start of every onLogicCallback.
     */
    private long seekPosition;
    /**
     * Value of the "from" extra. Only 1001, 1002 and 1003 trigger like and comment reports, each
     * through a different call; the value is also passed to the adapter.
     */
    private int fromType;//来源
    /**
     * List last delivered by case 22 and given to the adapter as its latest comments; case 8 also
     * removes deleted comments and replies from it.
     */
    private ArrayList<Comments> hotComments = new ArrayList<>();
    private View commentView;
    /**
     * Comment the screen was opened on, if any; reply sends and deletes keep its reply list in
     * step and post CurrentCommentEvent.
     */
    private Comments currentComment;
    /**
     * Id of the opening comment, taken from currentComment or else from the "commentId" extra;
     * case 32500 loads the comment with this id into currentComment.
     */
    private String currentCommentId;
    private View contentView;
    private View inputBar;
    private EditText commentInput;

    /**
     * The screen opens without a login; OnLoginSuccess fetches the follow state once the user
     * signs in.
     */
    @Override
    protected boolean requiresLogin() {
        return false;
    }
    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    /**
     * Each call returns a new CommentPresenter from reloadAfterLogin, the same type that
     * provideListLogic returns.
     */
    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }
    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }
    /**
     * Builds the CommentAdapter through checkLogin, passing items, fromType and this activity.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }
    protected CommentAdapter checkLogin() {
        return new CommentAdapter(this, items, fromType,this);
    }
    @Override
    protected String getNoDataText() {
        return "";
    }
    protected CommentPresenter reloadAfterLogin() {
        return new CommentPresenter(TAG, this);
    }
    @Override
    protected int createContetntView() {
        return R.layout.activity_dynamic_detail;
    }
    @Override
    protected void readIntentData(Intent intent) {
        prepareCreateData();
        sourceId = intent.getStringExtra("id");
        fromType = intent.getIntExtra("from", 0);
        // Installing the dynamic here builds sendable at once; if logic does not exist yet,
        // initClass hands the dynamic to the presenter later.
        Dynamic dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
        if (dynamic != null) {
            setDynamic(dynamic);
        }
        dynamicTypeText = intent.getIntExtra("dynamicType", 0) + "";
        seekPosition = intent.getLongExtra("SeekPosition", 0);
        // A full comment extra takes priority over the "commentId" extra. With neither,
        // currentCommentId stays null and case 32500 does nothing, because loadCommentById returns
        // on an empty id.
        currentComment = (Comments) intent.getSerializableExtra("currentComment");
        if(currentComment!=null){
            currentCommentId = currentComment.getId();
        }else{
            currentCommentId = intent.getStringExtra("commentId");
        }
        // With no source id and no dynamic there is nothing to load, so the screen shows a toast
        // and closes at once.
        if(TextUtils.isEmpty(sourceId) && this.dynamic==null){
            showToast("");
            finish();
        }
    }
    /**
     * Asks the presenter for the follow state of the dynamic's author, but only when a login sign
     * exists, the application reports a login and the dynamic has a user. Case 15 of
     * onLogicCallback is the branch that applies an Integer follow state to the adapter.
     */
    public void checkFollow() {
        String sign = UserApi.getLoginSign(this);
        if (!TextUtils.isEmpty(sign) && MyApplication.getInstance().isLogin ) {
            if (dynamic != null && dynamic.getUser() != null) {
                int id = dynamic.getUser().getId();
                ((CommentPresenter) logic).requestFollow(id, sign);
            }
        }
    }
    /**
     * Replaces the shown dynamic, passes it to the presenter when one exists, and rebuilds
     * sendable. The anonymous Sendable reads the activity field each time it is called, not the
     * argument, so it always reflects the current dynamic.
     */
    private void setDynamic(Dynamic dynamic) {
        this.dynamic = dynamic;
        if (logic != null) {
            ((CommentPresenter) logic).setDynamic(this.dynamic);
        }
        sendable = new Sendable() {
            @Override
            public String getRootId() {
                // Types 4, 16, 17 and 18 are rooted at getDynamicId and all others at getBelongId;
                // for example, a type 5 dynamic whose belong id is "b7" gives "b7".
                if (DynamicDetailActivity.this.dynamic.getDynamicType() == 4 || DynamicDetailActivity.this.dynamic.getDynamicType() == 16 || DynamicDetailActivity.this
                        .dynamic.getDynamicType() == 17 || DynamicDetailActivity.this.dynamic.getDynamicType() == 18) {
                    return DynamicDetailActivity.this.dynamic.getDynamicId();
                } else {
                    return DynamicDetailActivity.this.dynamic.getBelongId();
                }
            }
            @Override
            public String getRootKind() {
                // Types 4, 16, 17, 18 and 21 give "dynamicWord", 5 gives "dynamicAlbum", 15 gives
                // "dynamicSongList", and 1 to 3 give the dynamic's own getType. Any other type
                // falls back to getDynamicId, whereas the activity's getRootKind falls back to
                // "dynamicWord".
                if (DynamicDetailActivity.this.dynamic.getDynamicType() == 17 || DynamicDetailActivity
                        .this.dynamic.getDynamicType() == 18) {
                    return "dynamicWord";
                } else if (DynamicDetailActivity.this.dynamic.getDynamicType() == 16) {
                    return "dynamicWord";
                } else if (DynamicDetailActivity.this.dynamic.getDynamicType() == 1 ||
                        DynamicDetailActivity.this.dynamic.getDynamicType() == 2 ||
                        DynamicDetailActivity.this.dynamic.getDynamicType() == 3) {
                    return DynamicDetailActivity.this.dynamic.getType();
                } else if (DynamicDetailActivity.this.dynamic.getDynamicType() == 4) {
                    return "dynamicWord";
                } else if (DynamicDetailActivity.this.dynamic.getDynamicType() == 21) {
                    return "dynamicWord";
                } else if (DynamicDetailActivity.this.dynamic.getDynamicType() == 5) {
                    return "dynamicAlbum";
                } else if (DynamicDetailActivity.this.dynamic.getDynamicType() == 15) {
                    return "dynamicSongList";
                } else {
                    return DynamicDetailActivity.this.dynamic.getDynamicId();
                }
            }
            @Override
            public int getRootOwnerUserId() {
                // Returns -1 when the dynamic has no user.
                return DynamicDetailActivity.this.dynamic.getUser() != null ? DynamicDetailActivity.this.dynamic.getUser().getId() : -1;
            }
            // A dynamic-level target names no comment or reply, so these four ids are empty; the
            // send listener tells this target apart from Comments and Replys by its runtime type,
            // not by these values.
            @Override
            public String getCommentId() {
                return "";
            }
            @Override
            public String getCommentUserId() {
                return "";
            }
            @Override
            public String getReplyId() {
                return "";
            }
            @Override
            public String getReplyUserId() {
                return "";
            }
        };
    }

    @Override
    protected void initClass() {
        super.initClass();
        // Repeats the presenter hand-off for a dynamic that readIntentData set before logic
        // existed.
        if (dynamic != null) {
            ((CommentPresenter) logic).setDynamic(dynamic);
        }
    }
    /**
     * Clears what readIntentData reads from the intent, so a launch never keeps an earlier one's state.
     */
    private void prepareCreateData() {
        currentComment = null;
        currentCommentId = null;
        seekPosition = 0;
    }

    /**
     * The list, the comment bar and its input box that CommomSendHelper drives.
     */
    private void findCommentViews() {
        contentView = findViewById(R.id.ptr_recycle_parent);
        inputBar = findViewById(R.id.comment_View);
        commentInput = (EditText) findViewById(R.id.mEditText);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findCommentViews();
        // commentView and inputBar both resolve R.id.comment_View; getTouchBoundary reads
        // commentView.
        commentView = findViewById(R.id.comment_View);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingDialog = new MessageLoadingDialog(this);
        refreshLayout.getRecyclerView().setItemAnimator(null);
        confirmDialog = new LogoutDialog(this);
        confirmDialog.setTitle("");
        confirmDialog.setExitText("");
        confirmDialog.setCancelText("");
        refreshLayout.getLoadMoreView().setNoMoreHideWhenNoMoreData(true);
        refreshLayout.getRecyclerView().setItemAnimator(null);
        // The list and the comment bar are made visible and the input is emptied each time the
        // views are set up.
        contentView.setVisibility(View.VISIBLE);
        inputBar.setVisibility(View.VISIBLE);
        commentInput.setText("");
        // The helper must exist before updateHintText runs at the end of this method, because that
        // method calls it.
        sendHelper = new CommomSendHelper(this);
        sendHelper.setOnSendListener(new CommomSendHelper.OnSendListener() {
            @Override
            public void sendMessage(String text, Sendable currentSendable) {
                // The checks run in order: empty text, then trueType 101 (whose toast asks the
                // user to upgrade), then a missing target. Each one shows a toast and sends
                // nothing.
                if (TextUtils.isEmpty(text)) {
                    showToast("回复不能为空哦");
                    return;
                }
                if (dynamic != null && dynamic.getTrueType() == 101) {
                    showToast("当前版本不支持此动态评论，请升级到最新版本");
                    return;
                }
                if (currentSendable == null) {
                    showToast("动态未获取成功,无法评论");
                    return;
                }
                // Reply to a reply. Replys is tested before Comments, so any target that is a
                // Replys always takes this branch.
                if (currentSendable instanceof Replys) {
                    KGLog.d("send", "currentSendable=Replys");
                    ActivityStatistics.reportCommentClick("","");
                    Replys reply = new Replys();
                    // Pre-decrementing the application-wide counter gives each local item its own
                    // id: if the counter held 0, the first item gets "-1" and the next "-2". All
                    // three branches draw from the same counter.
                    reply.setId(String.valueOf(--MyApplication.getInstance().replyTid));
                    reply.setContent(text);
                    reply.setCreateTime(DateUtil.getStrTime(System.currentTimeMillis() / 1000));
                    reply.setState(1);
                    reply.setSendable(currentSendable);
                    reply.setComments_id(((Replys) currentSendable).getComments_id(), currentSendable.getCommentUserId());
                    UserSign userSign = ToolUtils.loadObjectFromFile(DynamicDetailActivity.this, "");
                    reply.setUser(userSign.getUser());
                    // replyTarget must have been set by onReplyClick, since its user and reply id
                    // fill in the new reply.
                    reply.setReplyUser(replyTarget.getUser());
                    reply.setTheReplyID(replyTarget.getReplyId());
                    // The reply is shown locally before the presenter call; type 7 dynamics use
                    // sendVlogReply, type 20 use sendVlogCommentReply, and every other type uses
                    // sendCommentToDynamic.
                    insertReply(reply);

                    //提交服务器
                    if (DynamicDetailActivity.this.dynamic.getDynamicType() == 7) {
                        ((CommentPresenter) logic).sendVlogReply(DynamicDetailActivity.this.dynamic, currentSendable, text, reply);
                    } else if ( 20 == dynamic.getDynamicType()) {
                        ((CommentPresenter) logic).sendVlogCommentReply(dynamic, currentSendable, text, reply);
                    } else {
                        ((CommentPresenter) logic).sendCommentToDynamic(DynamicDetailActivity.this.dynamic, currentSendable, text, reply);
                    }
                } else if (currentSendable instanceof Comments) {
                    // Reply to a top-level comment. The new reply takes its comment id from the
                    // target's getId, and commentTarget supplies the user being answered.
                    KGLog.d("send", "currentSendable=Comments");
                    ActivityStatistics.reportCommentClick("","");
                    Replys reply = new Replys();
                    reply.setId(String.valueOf(--MyApplication.getInstance().replyTid));
                    reply.setContent(text);
                    reply.setCreateTime(DateUtil.getStrTime(System.currentTimeMillis() / 1000));
                    reply.setState(1);
                    reply.setSendable(currentSendable);
                    reply.setComments_id(((Comments) currentSendable).getId(), currentSendable.getCommentUserId());
                    UserSign userSign = ToolUtils.loadObjectFromFile(DynamicDetailActivity.this, "");
                    reply.setUser(userSign.getUser());
                    reply.setReplyUser(commentTarget.getUser());
                    // Same local-first order and the same three-way presenter routing as the reply
                    // branch.
                    appendReply(reply);
                    //提交服务器
                    if (7 == dynamic.getDynamicType()) {
                        ((CommentPresenter) logic).sendVlogReply(dynamic, currentSendable, text, reply);
                    } else if (20== dynamic.getDynamicType()) {
                        ((CommentPresenter) logic).sendVlogCommentReply(dynamic, currentSendable, text, reply);
                    } else {
                        ((CommentPresenter) logic).sendCommentToDynamic(dynamic, currentSendable, text, reply);
                    }
                } else {
                    // Any other target, such as the dynamic-level sendable, becomes a new
                    // top-level Comments. It carries the activity's sendable, so onCommentResend
                    // can repeat the send later.
                    KGLog.d("send", "currentSendable=Dynamic");
                    ActivityStatistics.reportCommentClick("","");
                    Comments comments = new Comments();
                    comments.setId(String.valueOf(--MyApplication.getInstance().replyTid));
                    comments.setContent(text);
                    comments.setCreateTime(DateUtil.getStrTime(System.currentTimeMillis() / 1000));
                    comments.setState(1);
                    comments.setSendable(DynamicDetailActivity.this.sendable);
                    UserSign userSign = ToolUtils.loadObjectFromFile(DynamicDetailActivity.this, "");
                    if (userSign != null) {
                        comments.setUser(userSign.getUser());
                    }

                    // Both branches put the new comment at index 0. The adapter then gets items as
                    // its hot comments, and both autoplay flags are turned off before the full
                    // refresh.
                    if (items.isEmpty()) {
                        items.add(comments);
                    } else {
                        items.add(0, comments);
                    }
                    ((CommentAdapter) adapter).setHotComments(items);
                    ((CommentAdapter) adapter).setAutoPlayOwn(false);
                    ((CommentAdapter) adapter).setAutoPlayForward(false);
                    ((CommentAdapter) adapter).notifyDataSetChanged();
                    // hideLoadingState also returns focus to the input through focusCommentInput.
                    hideLoadingState();
                    // Top-level comments use different presenter calls from replies: sendMvReply
                    // for type 7, sendMvComment for type 20, and sendCommentViaMessage otherwise.
                    if (7 == dynamic.getDynamicType()) {
                        ((CommentPresenter) logic).sendMvReply(dynamic, currentSendable, text, comments);
                    } else if ( 20== dynamic.getDynamicType()) {
                        ((CommentPresenter) logic).sendMvComment(dynamic, currentSendable, text, comments);
                    }  else {
                        ((CommentPresenter) logic).sendCommentViaMessage(dynamic, currentSendable, text, comments);
                    }
                }
                // After every branch the bar is reset, and updateHintText makes the dynamic the
                // target again, so the next send does not reuse the tapped comment or reply.
                sendHelper.resetLayoutNoDelay();
                sendHelper.initCommentView();
                updateHintText();
            }
        });
        updateHintText();
        mediaInterface = cn.jzvd.JZMediaSystemMute.current();
        mediaInterface.setMute(true);
    }
    /**
     * Adds a reply made from a comment tap to each copy of that comment the screen tracks:
     * currentComment when the reply's comment id matches it, then the first matching entry in
     * items and in the adapter's latest comments, both matched by commentTarget's comment id.
     * CurrentCommentEvent code 2 is posted only when currentComment is also the opening comment.
     */
    private void appendReply(Replys reply) {
        if(currentComment!=null){
            if(reply.getCommentId().equals(currentComment.getId())){
                currentComment.getReplys().add(reply);
                if(currentComment.getId().equals(currentCommentId)){
                    EventBus.getDefault().post(new CurrentCommentEvent(2,currentComment));
                }
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(commentTarget.getCommentId())) {
                items.get(i).getReplys().add(reply);
                break;
            }
        }
        ArrayList<Comments> latestComments = ((CommentAdapter) adapter).getLatestComments();
        for (int i = 0; i < latestComments.size(); i++) {
            if (latestComments.get(i).getId().equals(commentTarget.getCommentId())) {
                latestComments.get(i).getReplys().add(reply);
                break;
            }
        }
        ((CommentAdapter) adapter).notifyDataSetChanged();
    }
    /**
     * Same steps as appendReply, but the list entries are matched by replyTarget's comment id,
     * because the tapped item was a reply under that comment.
     */
    private void insertReply(Replys reply) {
        if(currentComment!=null){
            if(reply.getCommentId().equals(currentComment.getId())){
                currentComment.getReplys().add(reply);
                if(currentComment.getId().equals(currentCommentId)){
                    EventBus.getDefault().post(new CurrentCommentEvent(2,currentComment));
                }
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(replyTarget.getCommentId())) {
                items.get(i).getReplys().add(reply);
                break;
            }
        }
        ArrayList<Comments> latestComments = ((CommentAdapter) adapter).getLatestComments();
        for (int i = 0; i < latestComments.size(); i++) {
            if (latestComments.get(i).getId().equals(replyTarget.getCommentId())) {
                latestComments.get(i).getReplys().add(reply);
                break;
            }
        }
        ((CommentAdapter) adapter).notifyDataSetChanged();
    }
    private void pauseVideoIfOffline() {
        if (!NetWorkUtil.isNetworkAvailable(this) && videoPlayer != null) {
            videoPlayer.setState(0);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // The position is captured on every pause, and onResume and each logic callback hand it
        // back to the adapter.
        seekPosition = cn.jzvd.JZMediaManager.getCurrentPosition();
        JZVideoPlayer.goOnPlayOnPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Mutes again and turns both autoplay flags back on; the top-level send path turns them
        // off.
        mediaInterface.setMute(true);
        if (adapter != null) {
            ((CommentAdapter) adapter).setSeekPosition(seekPosition);
            ((CommentAdapter) adapter).setAutoPlayOwn(true);
            ((CommentAdapter) adapter).setAutoPlayForward(true);
        }
    }
    /**
     * Does nothing while no dynamic is known. Otherwise it makes sendable the helper's target and
     * picks the hint by type: 4, 16, 17, 18 and unmatched types ask to reply to the dynamic, 1 to
     * 3 to comment on the song, 5 on the album, 15 on the song list. The "video" check comes after
     * the numeric checks, so a type 4 video still gets the dynamic hint.
     */
    private void updateHintText() {
        if (dynamic == null) {
            return;
        }
        sendHelper.setCurrentSendable(sendable);
        if (dynamic.getDynamicType() == 17 || dynamic.getDynamicType() == 18) {
            sendHelper.setinHintText("回复这条动态");
        } else if (dynamic.getDynamicType() == 16) {
            sendHelper.setinHintText("回复这条动态");
        } else if (dynamic.getDynamicType() == 1 ||
                dynamic.getDynamicType() == 2 ||
                dynamic.getDynamicType() == 3) {
            sendHelper.setinHintText("评论这首歌曲");
        }  else if (dynamic.getDynamicType() == 4) {
            sendHelper.setinHintText("回复这条动态");
        } else if (dynamic.getDynamicType() == 5) {
            sendHelper.setinHintText("评论这张专辑");
        } else if (dynamic.getDynamicType() == 15) {
            sendHelper.setinHintText("评论这个歌单");
        } else if ("video".equals(dynamic.getType())) {
            sendHelper.setinHintText("评论这个视频");
        } else {
            sendHelper.setinHintText("回复这条动态");
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
    }
    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        return layoutManager;
    }
    @Override
    protected void setAdapter() {
        super.setAdapter();
        // The dynamic and the opening comment go to the adapter only if they are already known;
        // after a launch with only a source id, case 12 supplies the dynamic later.
        if (dynamic != null) {
            ((CommentAdapter) adapter).setDynamic(dynamic);
        }
        if (currentComment != null) {
            ((CommentAdapter) adapter).setCurrentComment(currentComment);
        }
        ((CommentAdapter) adapter).setActionListener(new CommentAdapter.OnCommentActionListener() {
            @Override
            public void onCommentClick(Comments comment) {
                // The tapped comment gets the same root id and owner that sendable computes, plus
                // the activity's getRootKind, so a reply sent from it is tied to this dynamic; the
                // owner is -1 when the dynamic has no user.
                if (DynamicDetailActivity.this.dynamic.getDynamicType() == 4 || DynamicDetailActivity.this.dynamic.getDynamicType() == 16 || DynamicDetailActivity.this
                        .dynamic.getDynamicType() == 17 || DynamicDetailActivity.this.dynamic.getDynamicType() == 18) {
                    comment.setRootId(DynamicDetailActivity.this.dynamic.getDynamicId(), DynamicDetailActivity.this.dynamic.getUser() != null ? DynamicDetailActivity.this
                            .dynamic.getUser().getId() : -1);
                } else {
                    comment.setRootId(DynamicDetailActivity.this.dynamic.getBelongId(), DynamicDetailActivity.this.dynamic.getUser() != null ? DynamicDetailActivity.this
                            .dynamic.getUser().getId() : -1);
                }
                comment.setRootKind(getRootKind());
                // commentTarget is kept for the Comments send branch and appendReply; the hint
                // shows @ followed by the author's name.
                commentTarget = comment;
                sendHelper.setCurrentSendable(comment);
                sendHelper.setinHintText("@" + comment.getUser().getName());
                sendHelper.show();
            }
            @Override
            public void onCommentLongClick(Comments comment) {
                if (DynamicDetailActivity.this.dynamic.getDynamicType() == 4 || DynamicDetailActivity.this
                        .dynamic.getDynamicType() == 16 || DynamicDetailActivity.this
                        .dynamic.getDynamicType() == 17 || DynamicDetailActivity.this
                        .dynamic.getDynamicType() == 18) {
                    comment.setRootId(DynamicDetailActivity.this.dynamic.getDynamicId(), DynamicDetailActivity
                            .this.dynamic.getUser() != null ? DynamicDetailActivity.this.dynamic.getUser().getId() : -1);
                } else {
                    comment.setRootId(DynamicDetailActivity.this.dynamic.getBelongId(), DynamicDetailActivity
                            .this.dynamic.getUser() != null ? DynamicDetailActivity.this.dynamic.getUser().getId() : -1);
                }
                comment.setRootKind(getRootKind());
                deleteTarget = comment;
                // A comment whose state is not 3 goes to the presenter for deletion:
                // deleteMvComment for type "videos", deleteVlogComment for "vlog" with dynamic
                // type 20, and deleteComment otherwise. Case 8 of onLogicCallback is the branch
                // that removes deleteTarget afterwards. A comment in state 3 is only removed
                // locally.
                if (comment.getState() != 3) {
                    if ("videos".equals(dynamic.getType())) {
                        ((CommentPresenter) logic).deleteMvComment(String.valueOf(dynamic.getBelongId()), deleteTarget);
                    } else if("vlog".equals(dynamic.getType()) && 20 == dynamic.getDynamicType()){
                        ((CommentPresenter) logic).deleteVlogComment(String.valueOf(dynamic.getBelongId()), deleteTarget);
                    } else {
                        ((CommentPresenter) logic).deleteComment(dynamic, deleteTarget);
                    }
                } else {
                    showToast("");
                    if (deleteTarget instanceof Comments) {
                        for (int i = 0; i < items.size(); i++) {
                            // Local removal matches by content, so the first item whose text
                            // equals the pressed comment's text is removed, after the dynamic is
                            // posted on EventBus.
                            if (items.get(i).getContent().equals(comment.getContent())) {
                                EventBus.getDefault().post(dynamic);
                                items.remove(i);
                                break;
                            }
                        }
                    } else if (deleteTarget instanceof Replys) {
                        Replys reply = (Replys) deleteTarget;
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getContent().equals(reply.getContent())) {
                                ArrayList<Replys> replys = items.get(i).getReplys();
                                for (int j = 0; j < replys.size(); j++) {
                                    if (replys.get(j).getId().equals(reply.getId())) {
                                        replys.remove(j);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    ((CommentAdapter) adapter).setHotComments(items);
                    // The redraw goes through refreshComments, which queues it on the main looper.
                    refreshComments();
                }
            }
            @Override
            public void onReplyClick(Replys replys) {
                if (DynamicDetailActivity.this.dynamic.getDynamicType() == 4 || DynamicDetailActivity.this
                        .dynamic.getDynamicType() == 16 || DynamicDetailActivity.this
                        .dynamic.getDynamicType() == 17 || DynamicDetailActivity.this
                        .dynamic.getDynamicType() == 18) {
                    replys.setRootId(DynamicDetailActivity.this.dynamic.getDynamicId(), DynamicDetailActivity
                            .this.dynamic.getUser() != null ? DynamicDetailActivity.this.dynamic.getUser().getId
                            () : -1);
                } else {
                    replys.setRootId(DynamicDetailActivity.this.dynamic.getBelongId(), DynamicDetailActivity
                            .this.dynamic.getUser() != null ? DynamicDetailActivity.this.dynamic.getUser().getId
                            () : -1);
                }
                replys.setRootKind(getRootKind());
                KGLog.d("sendReply", replys.getUser().getName());
                // The reply gets the same root fields as a comment; replyTarget is what the Replys
                // send branch and insertReply read.
                replyTarget = replys;
                sendHelper.setCurrentSendable(replys);
                sendHelper.setinHintText("@" + replys.getUser().getName());
                sendHelper.show();
            }
            @Override
            public void onReplyLongClick(Replys replys) {
                if (DynamicDetailActivity.this.dynamic.getDynamicType() == 4 || DynamicDetailActivity.this
                        .dynamic.getDynamicType() == 16 || DynamicDetailActivity.this
                        .dynamic.getDynamicType() == 17 || DynamicDetailActivity.this
                        .dynamic.getDynamicType() == 18) {
                    replys.setRootId(DynamicDetailActivity.this.dynamic.getDynamicId(), DynamicDetailActivity.this
                            .dynamic.getUser() != null ? DynamicDetailActivity.this.dynamic.getUser().getId() : -1);
                } else {
                    replys.setRootId(DynamicDetailActivity.this.dynamic.getBelongId(), DynamicDetailActivity.this
                            .dynamic.getUser() != null ? DynamicDetailActivity.this.dynamic.getUser().getId() : -1);
                }
                replys.setRootKind(getRootKind());
                deleteTarget = replys;
                // The state test is the reverse of onCommentLongClick: state 3 removes the reply
                // locally, found first by its comment id and then by its own id. Any other state
                // asks the presenter to delete it, with the same three-way routing.
                if (replys.getState() == 3) {
                    Replys reply = (Replys) deleteTarget;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getId().equals(((Replys) deleteTarget).getCommentId())) {
                            ArrayList<Replys> replys2 = items.get(i).getReplys();
                            for (int j = 0; j < replys2.size(); j++) {
                                if (replys2.get(j).getId().equals(reply.getId())) {
                                    replys2.remove(j);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    ((CommentAdapter) adapter).setHotComments(items);
                    refreshComments();

                } else {
                    if ("videos".equals(dynamic.getType())) {
                        ((CommentPresenter) logic).deleteMvComment(String.valueOf(dynamic.getBelongId()), deleteTarget);
                    }else if("vlog".equals(dynamic.getType()) && 20 == dynamic.getDynamicType()){
                        ((CommentPresenter) logic).deleteVlogComment(String.valueOf(dynamic.getBelongId()), deleteTarget);
                    }
                    else {
                        ((CommentPresenter) logic).deleteComment(dynamic, deleteTarget);
                    }
                }
            }
            @Override
            public void onReplyResend(Replys reply) {
                // Resends the stored content to the stored sendable, routed as a fresh reply:
                // sendVlogReply for 7, sendVlogCommentReply for 20, and sendCommentToDynamic
                // otherwise.
                if (7 == dynamic.getDynamicType()) {
                    ((CommentPresenter) logic).sendVlogReply(dynamic, reply.getSendable(), reply.getContent(), reply);
                } else if (20 == dynamic.getDynamicType()) {
                    ((CommentPresenter) logic).sendVlogCommentReply(dynamic, reply.getSendable(), reply.getContent(), reply);
                } else {
                    ((CommentPresenter) logic).sendCommentToDynamic(dynamic, reply.getSendable(), reply.getContent(), reply);
                }
            }
            @Override
            public void onCommentResend(Comments comments) {
                // Resends a top-level comment with its stored sendable and content, routed as in
                // the send listener: sendMvReply for 7, sendMvComment for 20, and
                // sendCommentViaMessage otherwise.
                if (7 == dynamic.getDynamicType()) {
                    ((CommentPresenter) logic).sendMvReply(dynamic, comments.getSendable(), comments.getContent(), comments);
                } else if (20 == dynamic.getDynamicType()) {
                    ((CommentPresenter) logic).sendMvComment(dynamic, comments.getSendable(), comments.getContent(), comments);
                } else {
                    ((CommentPresenter) logic).sendCommentViaMessage(dynamic, comments.getSendable(), comments.getContent(), comments);
                }
            }
            @Override
            public void onDynamicLongClick(Dynamic clickedDynamic) {
                // Opens the action dialog for the dynamic. The first path (trueType 1 with a song)
                // passes the song and shows insert-play; the second covers any other dynamic and
                // hides insert-play.
                if (DynamicDetailActivity.this.dynamic != null && DynamicDetailActivity.this.dynamic.getTrueType() == 1 && DynamicDetailActivity.this.dynamic
                        .getSong() != null) {
                    // songId is "1" for types 20, 1, 2, 3, 5, 15 and 18, or when getDynamicId is
                    // empty; otherwise it is getDynamicId. A type 4 dynamic with id "d9" gives
                    // "d9", while a type 5 gives "1". The second path uses 7 where this one uses
                    // 18.
                    String songId = DynamicDetailActivity.this.dynamic.getDynamicType() == 20
                            || DynamicDetailActivity.this.dynamic.getDynamicType() == 1
                            || DynamicDetailActivity.this.dynamic.getDynamicType() == 2
                            || DynamicDetailActivity.this.dynamic.getDynamicType() == 3
                            || DynamicDetailActivity.this.dynamic.getDynamicType() == 5
                            || DynamicDetailActivity.this.dynamic.getDynamicType() == 15
                            || DynamicDetailActivity.this.dynamic.getDynamicType() == 18
                            || TextUtils.isEmpty(DynamicDetailActivity.this.dynamic.getDynamicId()) ? "1" : DynamicDetailActivity.this.dynamic.getDynamicId();
                    // The dialog is created once per activity and reused by both paths. Listeners
                    // inside this block are attached only at creation, while update refreshes the
                    // song and id on every press.
                    if (actionDialog == null) {
                        actionDialog = new CommentActionDialog(DynamicDetailActivity.this, DynamicDetailActivity.this.dynamic.getSong(), songId, 1, "0", false);
                        actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                            @Override
                            public void onDelete() {
                                // Delete first asks for confirmation. On confirm, the loading
                                // message appears and the presenter's likeDynamic is called with
                                // 0; the next onLogicCallback cancels the loading dialog.
                                confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                                    @Override
                                    public void rightClick() {
                                        loadingDialog.showMessage("正在删除,请稍候...");
                                        ((CommentPresenter) logic).likeDynamic(dynamic, 0);
                                    }
                                });
                                confirmDialog.show();

                            }
                        });
                        actionDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                            @Override
                            public void onEssence() {
                                // If the dynamic is not yet marked essence, the presenter's
                                // unlikeDynamic is called, otherwise cancelDislike; cases 104 and
                                // 105 of onLogicCallback set the flag to true or false.
                                if (!DynamicDetailActivity.this.dynamic.isEssenceEd()) {
                                    ((CommentPresenter) logic).unlikeDynamic(DynamicDetailActivity.this.dynamic, 0);
                                } else {
                                    ((CommentPresenter) logic).cancelDislike(DynamicDetailActivity.this.dynamic, 0);
                                }
                            }
                        });
                    }
                    actionDialog.update(DynamicDetailActivity.this.dynamic.getSong(), songId, 1, "0");
                    actionDialog.show();
                    actionDialog.updateEssence(DynamicDetailActivity.this.dynamic);
                    actionDialog.setInsertPlayVisible(true);
                    // Only the dynamic's author, compared with UserApi.getUserId, sees delete;
                    // everyone else sees report instead.
                    if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {
                        actionDialog.setDeleteVisible(true);
                        actionDialog.setReportVisible(false);
                    } else {
                        actionDialog.setDeleteVisible(false);
                        actionDialog.setReportVisible(true);
                    }
                } else if (DynamicDetailActivity.this.dynamic != null) {
                    String songId = "";
                    songId = DynamicDetailActivity.this.dynamic.getDynamicType() == 20 || DynamicDetailActivity.this.dynamic.getDynamicType() == 7
                            || DynamicDetailActivity.this.dynamic.getDynamicType() == 1
                            || DynamicDetailActivity.this.dynamic.getDynamicType() == 2
                            || DynamicDetailActivity.this.dynamic.getDynamicType() == 3
                            || DynamicDetailActivity.this.dynamic.getDynamicType() == 5
                            || DynamicDetailActivity.this.dynamic.getDynamicType() == 15
                            || TextUtils.isEmpty(DynamicDetailActivity.this.dynamic.getDynamicId()) ? "1" : DynamicDetailActivity.this.dynamic.getDynamicId();
                    if (actionDialog == null) {
                        actionDialog = new CommentActionDialog(DynamicDetailActivity.this, null, songId, 1, "0", false);
                        actionDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
                            @Override
                            public void onEssence() {
                                if (!DynamicDetailActivity.this.dynamic.isEssenceEd()) {
                                    ((CommentPresenter) logic).unlikeDynamic(DynamicDetailActivity.this.dynamic, 0);
                                } else {
                                    ((CommentPresenter) logic).cancelDislike(DynamicDetailActivity.this.dynamic, 0);
                                }
                            }
                        });
                    }
                    actionDialog.update(DynamicDetailActivity.this.dynamic.getSong(), songId, 1, "0");
                    actionDialog.show();
                    actionDialog.setInsertPlayVisible(false);
                    actionDialog.updateEssence(DynamicDetailActivity.this.dynamic);
                    if (dynamic.getUser() != null && dynamic.getUser().getId() == UserApi.getUserId()) {
                        actionDialog.setDeleteVisible(true);
                        actionDialog.setReportVisible(false);
                    } else {
                        actionDialog.setDeleteVisible(false);
                        actionDialog.setReportVisible(true);
                    }
                    // On this path the delete listener is replaced on every press, with the same
                    // confirm flow as the song path.
                    actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                        @Override
                        public void onDelete() {
                            confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    loadingDialog.showMessage("正在删除,请稍候...");
                                    ((CommentPresenter) logic).likeDynamic(dynamic, 0);
                                }
                            });
                            confirmDialog.show();
                        }
                    });
                }
            }
            @Override
            public void onDynamicClick(Dynamic dynamicItem) {
                // setDynamic first makes the tapped dynamic the shown one. "video" or "videos"
                // dynamics of type 7 then go through parseMv with getBelongId, passing 1 when not
                // yet liked and 2 otherwise. Every other dynamic uses supportDynamic or
                // cancelSupportDynamic, again chosen by isLiked.
                setDynamic(dynamicItem);
                if (("video".equals(dynamicItem.getType()) ||
                        "videos".equals(dynamicItem.getType())) &&
                        7 == dynamicItem.getDynamicType()) {
                    if (!dynamicItem.isLiked()) {
                        ((CommentPresenter) logic).parseMv(dynamicItem.getBelongId(), 1);
                        // Reports are sent only from the not-yet-liked branch, with fromType 1001,
                        // 1002 or 1003 selecting the report.
                        if (DynamicDetailActivity.this.fromType == 1001) {
                            StarCircleReport.reportLike(1);
                        } else if (DynamicDetailActivity.this.fromType == 1002) {
                            StarCircleReport.reportLike(2);
                        } else if (DynamicDetailActivity.this.fromType == 1003) {
                            FanclubUmsReporter.reportLikeClick();
                        }
                    } else {
                        ((CommentPresenter) logic).parseMv(dynamicItem.getBelongId(), 2);
                    }
                } else {
                    if (!dynamicItem.isLiked()) {
                        ((CommentPresenter) logic).supportDynamic(dynamicItem);
                        if (DynamicDetailActivity.this.fromType == 1001) {
                            StarCircleReport.reportLike(1);
                        } else if (DynamicDetailActivity.this.fromType == 1002) {
                            StarCircleReport.reportLike(2);
                        } else if (DynamicDetailActivity.this.fromType == 1003) {
                            FanclubUmsReporter.reportLikeClick();
                        }
                    } else {
                        ((CommentPresenter) logic).cancelSupportDynamic(dynamicItem);
                    }
                }
            }

            @Override
            public void onCommentDelete(Comments comment) {
                // Opens a reply screen for the comment, chosen by dynamic type and given
                // sendable's root id, kind and owner. Types 1 to 3 need a song and pass 1, type 7
                // passes 2, types 5 and 15 pass 3, type 20 opens its own vlog screen, and any
                // other type uses an overload that also receives the dynamic.
                switch (DynamicDetailActivity.this.dynamic.getDynamicType()) {
                    case 1:
                    case 2:
                    case 3:
                        if (DynamicDetailActivity.this.dynamic.getSong() != null && comment != null) {
                            ActivityUtils.toCommentReplyActivity(DynamicDetailActivity.this,
                                    DynamicDetailActivity.this.sendable.getRootId(),
                                    DynamicDetailActivity.this.sendable.getRootKind(),
                                    DynamicDetailActivity.this.sendable.getRootOwnerUserId(), 1, comment);
                        }
                        break;
                    case 7:
                        if (comment == null) {
                            return;
                        }
                        ActivityUtils.toCommentReplyActivity(DynamicDetailActivity.this,
                                DynamicDetailActivity.this.sendable.getRootId(),
                                DynamicDetailActivity.this.sendable.getRootKind(),
                                DynamicDetailActivity.this.sendable.getRootOwnerUserId(), 2, comment);
                        break;
                    case 5:
                    case 15:
                        if (comment != null) {
                            ActivityUtils.toCommentReplyActivity(DynamicDetailActivity.this,
                                    DynamicDetailActivity.this.sendable.getRootId(),
                                    DynamicDetailActivity.this.sendable.getRootKind(),
                                    DynamicDetailActivity.this.sendable.getRootOwnerUserId(), 3, comment);
                        }
                        break;
                    case 20:
                        VlogEntity vlogEntity = new VlogEntity();
                        // getBelongId must parse as an int here, otherwise Integer.parseInt
                        // throws.
                        vlogEntity.setPid(Integer.parseInt(  dynamic.getBelongId()));
                        vlogEntity.setCover_url(dynamic.getFileName());
                        vlogEntity.setTitle(dynamic.getDynamicName());
                        vlogEntity.setUser_info(dynamic.getUser());

                        Intent intent = new Intent(getContext(), VlogReplyActivity.class);
                        intent.putExtra("key_comments",comment);
                        intent.putExtra("key_object", vlogEntity);

                        startActivity(intent);
                        break;
                    default:
                        if (comment == null) {
                            return;
                        }
                        ActivityUtils.toCommentReplyActivity(DynamicDetailActivity.this,
                                DynamicDetailActivity.this.sendable.getRootId(),
                                DynamicDetailActivity.this.sendable.getRootKind(),
                                DynamicDetailActivity.this.sendable.getRootOwnerUserId(), comment,
                                DynamicDetailActivity.this.dynamic);
                        break;
                }
            }
        });
        ((CommentAdapter) adapter).setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNoWifiClick() {
                retryLoad();
            }
            @Override
            public void onNetOrServerErrClick() {
                retryLoad();
            }
            @Override
            public void onNoDataClick() {
                retryLoad();
            }
        });
    }

    /**
     * 重新加载
     */
    private void retryLoad() {
        // Without a network only a toast is shown. Otherwise the adapter's list state is reset to
        // 0 and redrawn before startLoading requests the data again.
        if (!ToolUtils.checkNetwork(DynamicDetailActivity.this)) {
            ToastUtils.show(DynamicDetailActivity.this, getString(R.string.err_no_net));
            return;
        }
        ((CommentAdapter) adapter).setListState(0);
        ((CommentAdapter) adapter).notifyDataSetChanged();
        startLoading();
    }
    @Override
    protected void beginAction() {
        super.beginAction();
        // Sets the adapter's play page and source, then reports exposure with getPrePath: with the
        // dynamic's getId when the dynamic is known, else with the source id. A trueType 24
        // dynamic also reports a funding result exposure.
        pauseVideoIfOffline();
        ((CommentAdapter) adapter).setPlayPage(getPlayPage());
        ((CommentAdapter) adapter).setPlaySource(getPlaySource());
        if (dynamic != null) {
            DynamicUmsReporter.reportExposureWithSource(dynamic.getId(), getPrePath());

            if (dynamic.getTrueType() == 24) {
                FundingStatistics.reportResultExposure();
            }
        } else {
            DynamicUmsReporter.reportExposureWithSource(sourceId, getPrePath());
        }
    }

    @Override
    protected void toGetDataList() {
        // Loading takes two steps. Without a dynamic, fetchComments asks by source id and type
        // text; case 12 then installs the returned Dynamic and calls this method again, which now
        // takes the sendComment path and pages comments from getMaxId with pageSize.
        if (dynamic == null) {
            ((CommentPresenter) logic).fetchComments(sourceId, dynamicTypeText);

        } else {
            ((CommentPresenter) logic).sendComment(getMaxId(), pageSize, dynamic);
        }
    }

    @Override
    public void OnLoginSuccess() {
        super.OnLoginSuccess();
        // The follow state is fetched only after sign-in, so a successful login triggers
        // checkFollow.
        checkFollow();
    }

    public String getMaxId() {
        // Paging cursor: the last item's id when items is non-empty and offset is non-zero,
        // otherwise "0". With offset 0, "0" is returned even if items holds entries, and after
        // MvTextHolder clears items it is "0" as well.
        return items.size() > 0 && offset != 0 ? items.get(items.size() - 1).getId() : "0";
    }
    @Override
    protected void updateLoadMoreState(ArrayList dataList) {
        // Only an empty page sets the footer to NO_MORE; any non-empty page sets NORMAL, so the
        // end of the list is found by one more request that returns nothing.
        if (dataList.size() == 0) {
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        } else {
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        }

    }
    @Override
    public void onLogicCallback(LogicResult result, final int whatSource) {
        super.onLogicCallback(result, whatSource);
        // Every result first cancels a loading dialog that is showing and pushes seekPosition to
        // the adapter; the source number then selects the handling.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        if(adapter!=null){
            ((CommentAdapter) adapter).setSeekPosition(seekPosition);
        }
        switch (whatSource) {
            // Sources 1 and 2 pass the dynamic and adapter to DynamicLikeHelper, calling
            // unlikeDynamic for 1 and likeDynamic for 2.
            case 1:
                DynamicLikeHelper.unlikeDynamic(getContext(), dynamic, adapter);
                break;
            case 2:
                DynamicLikeHelper.likeDynamic(getContext(), dynamic, adapter);
                break;
            case 3:
            case 21:
                showToast(result.getMessage());
                break;
            case 4:
                if (fromType == 1002) {
                    StarCircleReport.reportComment(2);
                } else if (fromType == 1001) {
                    StarCircleReport.reportComment(1);
                } else if (fromType == 1003) {
                    FanclubUmsReporter.reportCommentClick();
                }
                // After the fromType report, the message, the detail comment count and the refresh
                // of the comment whose id comes back as a String happen only when a comment was
                // tapped.
                if (commentTarget != null) {
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        showToast(result.getMessage());
                    } else {
                        showToast("");
                    }
                    DynamicSquareReport.reportDetailCommendCount(this, "");
                    ((CommentAdapter) adapter).refreshByCommentId((String) result.getReturnObject());
                }
                break;
            case 5:
                showToast(result.getMessage());
                ((CommentAdapter) adapter).refreshByCommentId((String) result.getReturnObject());
                break;
            // Same steps as case 4, but without requiring commentTarget.
            case 6:
                if (fromType == 1002) {
                    StarCircleReport.reportComment(2);
                } else if (fromType == 1001) {
                    StarCircleReport.reportComment(1);
                } else if (fromType == 1003) {
                    FanclubUmsReporter.reportCommentClick();
                }
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                } else {
                    showToast("");
                }
                DynamicSquareReport.reportDetailCommendCount(this, "");
                ((CommentAdapter) adapter).refreshByCommentId((String) result.getReturnObject());
                break;
            case 7:
                showToast(result.getMessage());
                ((CommentAdapter) adapter).refreshByCommentId((String) result.getReturnObject());
                break;
            case 8:
                showToast("");
                // Removal after a presenter delete, based on the runtime type of deleteTarget. A
                // comment is removed at its first match in items and in hotComments; each match
                // lowers the dynamic's comment count by one and posts the dynamic.
                if (deleteTarget instanceof Comments) {
                    Comments comment2 = (Comments) deleteTarget;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getId().equals(comment2.getId())) {
                            int comments = dynamic.getComments() - 1;
                            dynamic.setComments(comments);
                            EventBus.getDefault().post(dynamic);
                            items.remove(i);
                            break;
                        }
                    }
                    for (int i = 0; i < hotComments.size(); i++) {
                        if (hotComments.get(i).getId().equals(comment2.getId())) {
                            int comments = dynamic.getComments() - 1;
                            dynamic.setComments(comments);
                            EventBus.getDefault().post(dynamic);
                            hotComments.remove(i);
                            break;
                        }
                    }
                    // CurrentCommentEvent code 1 is posted when currentComment's id equals
                    // currentCommentId. If currentComment is the deleted comment, the count is
                    // lowered again and it is cleared, both here and in the adapter.
                    if(currentComment!=null){
                        if(currentComment.getId().equals(currentCommentId)){
                            EventBus.getDefault().post(new CurrentCommentEvent(1,currentComment));
                        }
                        if(currentComment.getId().equals(comment2.getId())){
                            int comments = dynamic.getComments() - 1;
                            dynamic.setComments(comments);
                            EventBus.getDefault().post(dynamic);
                            currentComment=null;
                            ((CommentAdapter) adapter).setCurrentComment(currentComment);
                        }
                    }

                } else if (deleteTarget instanceof Replys) {
                    // A reply is found by its comment id and then its own id in items, in
                    // hotComments and in currentComment. The last also resets the adapter's
                    // current comment and posts code 2 when currentComment is the opening comment.
                    final Replys replys = (Replys) deleteTarget;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getId().equals(replys.getCommentId())) {
                            ArrayList<Replys> replys2 = items.get(i).getReplys();
                            for (int j = 0; j < replys2.size(); j++) {
                                if (replys2.get(j).getId().equals(replys.getId())) {
                                    replys2.remove(j);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    for (int i = 0; i < hotComments.size(); i++) {
                        if (hotComments.get(i).getId().equals(replys.getCommentId())) {
                            ArrayList<Replys> replys2 = hotComments.get(i).getReplys();
                            for (int j = 0; j < replys2.size(); j++) {
                                if (replys2.get(j).getId().equals(replys.getId())) {
                                    replys2.remove(j);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    if(currentComment!=null){
                        if(currentComment.getId().equals(replys.getCommentId())) {
                            ArrayList<Replys> replys2 = currentComment.getReplys();
                            for (int i = 0; i < replys2.size(); i++) {
                                if (replys2.get(i).getId().equals(replys.getId())) {
                                    replys2.remove(i);
                                    ((CommentAdapter) adapter).setCurrentComment(currentComment);
                                    break;
                                }
                            }
                        }
                        if(currentComment.getId().equals(currentCommentId)){
                            EventBus.getDefault().post(new CurrentCommentEvent(2,currentComment));
                        }
                    }
                }
                ((CommentAdapter) adapter).setHotComments(items);
                // The adapter then gets items again; an empty list shows the no-data state, and
                // the redraw is queued.
                if (items.isEmpty()) {
                    showNoData();
                }
                refreshComments();
                break;
            case 9:
                showToast(result.getMessage());
                break;
            case 10:
                 // A successful String result is the new comment's id; loadCommentById with false
                 // fetches that comment and copies its author onto listed comments by the same
                 // user.
                 if(result.isSuccess()&&result.getReturnObject()!=null&&result.getReturnObject() instanceof String){
                     loadCommentById(false,(String)result.getReturnObject());
                 }
                if (fromType == 1002) {
                    StarCircleReport.reportComment(2);
                } else if (fromType == 1001) {
                    StarCircleReport.reportComment(1);
                } else if (fromType == 1003) {
                    FanclubUmsReporter.reportCommentClick();
                }
                if (!TextUtils.isEmpty(result.getMessage())) {
                    showToast(result.getMessage());
                } else {
                    showToast("");
                }

                DynamicSquareReport.reportDetailCommendCount(this, "");
                // The count goes up by one, setDynamic rebuilds sendable and it becomes the
                // helper's target again; the dynamic is then posted on EventBus.
                dynamic.setComments(dynamic.getComments() + 1);
                setDynamic(dynamic);
                sendHelper.setCurrentSendable(sendable);
                ((CommentAdapter) adapter).refreshByDynamicId((String) result.getReturnObject());
                EventBus.getDefault().post(dynamic);
                break;
            case 11:
                showToast(result.getMessage());
                ((CommentAdapter) adapter).refreshByDynamicId((String) result.getReturnObject());
                break;
            case 12: {
                Dynamic detail = (Dynamic) result.getReturnObject();
                // The detail was loaded by source id. The returned Dynamic is installed and given
                // to the adapter, autoplay is turned on, the hint is set, and toGetDataList then
                // loads comments for it.
                setDynamic(detail);
                if (detail.getTrueType() == 24) {
                    FundingStatistics.reportResultExposure();
                }
                ((CommentAdapter) adapter).setDynamic(dynamic);
                ((CommentAdapter) adapter).setAutoPlayOwn(true);
                ((CommentAdapter) adapter).setAutoPlayForward(true);
                updateHintText();
                toGetDataList();
                break;
            }
            case 13: {
                showErrorMessage(result.getMessage());
                break;
            }
            // The follow state is applied only when the return object is an Integer.
            case 15: {
                if (result.getReturnObject() instanceof Integer) {
                    int status = (int) result.getReturnObject();
                    ((CommentAdapter) adapter).setFollowState(status);
                }
                break;
            }
            case 17: {
                if (result != null) {
                    // A positive arg1 is stored on the author through setBigv, then position 0 is
                    // redrawn.
                    if (result.getArg1() > 0) {
                        dynamic.getUser().setBigv(result.getArg1());
                    }
                }
                ((CommentAdapter) adapter).notifyItemChanged(0);
                break;
            }
            case 18: {
                // Posts a release DynamicHolder with code 3 for this dynamic, then closes the
                // screen.
                EventBus.getDefault().post(new com.dalvotix.client.find.release.event.DynamicHolder(dynamic, 3));
                finish();
                break;
            }
            case 20: {
                // Both branches leave the like count as it is; the dynamic is posted on EventBus
                // and the list is redrawn.
                if (dynamic.isLiked()) {
                    dynamic.setLikes(dynamic.getLikes());
                } else {
                    dynamic.setLikes(dynamic.getLikes());
                }
                EventBus.getDefault().post(dynamic);
                ((CommentAdapter) adapter).notifyDataSetChanged();

                break;
            }
            case 22: {
                // Replaces hotComments with the returned list and gives it to the adapter as the
                // latest comments.
                hotComments = (ArrayList<Comments>) result.getReturnObject();
                ((CommentAdapter) adapter).setLatestComments(hotComments);
                break;
            }
            case 104: {
                // Sources 104 and 105 set the essence flag to true or false and hand the dynamic
                // to the adapter again.
                dynamic.setEssenceEd(true);
                ((CommentAdapter) adapter).setDynamic(dynamic);
                break;
            }
            case 105: {
                dynamic.setEssenceEd(false);
                ((CommentAdapter) adapter).setDynamic(dynamic);
                break;
            }
            case 26:
                showToast(result.getMessage());
                break;
            case 32500:
                // Loads the opening comment by currentCommentId and makes it currentComment.
                loadCommentById(true, currentCommentId);
                break;
        }
    }
    /**
     * Loads one comment through CommentLoader, using getDynamicId (or getBelongId when that is
     * empty) and the type as text. With isCurrent true, the result becomes currentComment in the
     * adapter; otherwise its author is copied onto listed comments. A failure or a null result
     * changes nothing.
     */
    private void loadCommentById(final boolean isCurrent, String commentId) {
       if(TextUtils.isEmpty(commentId)){
           return;
       }
       CommentLoader.getInstance().loadComment(commentId, TextUtils.isEmpty(dynamic.getDynamicId())?dynamic.getBelongId():dynamic.getDynamicId(), String.valueOf(dynamic.getDynamicType()), TAG, new CommentLoader.CommentCallback() {
            @Override
            public void onSuccess(Comments comments) {
                if(comments!=null) {
                    if(isCurrent){
                        currentComment = comments;
                        ((CommentAdapter) adapter).setCurrentComment(currentComment);
                    }else{
                        // refresh the author info on this user's listed comments
                        for (int i = 0; i < items.size(); i++) {
                            // Entries with no user or in state 3 are skipped, as is everything
                            // when the fetched comment has no user; the remaining entries match by
                            // user id.
                            if (items.get(i).getUser() == null) continue;
                            if (items.get(i).getState() == 3) continue;
                            if (comments.getUser() == null) continue;
                            if (items.get(i).getUser().getId() == comments.getUser().getId()) {
                                items.get(i).setUser(comments.getUser());
                            }
                        }
                        ((CommentAdapter) adapter).notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onFailed(String err) {

            }
        });

    }

    protected void refreshComments() {
        // The full adapter refresh is queued on the main looper rather than run at once, so it
        // happens after the current handler has finished changing items.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((CommentAdapter) adapter).notifyDataSetChanged();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application-wide emoji map when this screen is destroyed.
        MyApplication.getInstance().emojiMap.clear();
    }
    @Override
    protected void showErrorMessage(String message) {
        // Each error-state method refocuses the input, ends paging with NO_MORE and gives the
        // adapter a state number: 0 with the message here, 3 for a network error, 1 for busy, 2
        // for no data and 4 for the no-data tip.
        focusCommentInput();
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        ((CommentAdapter) adapter).setErrState(0, message);
    }
    @Override
    protected void showNetError() {
        focusCommentInput();
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        ((CommentAdapter) adapter).setErrState(3, null);
    }
    @Override
    protected void hideLoadingState() {
        super.hideLoadingState();
        focusCommentInput();

    }
    @Override
    protected void showNetworkBusy() {
        focusCommentInput();
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        ((CommentAdapter) adapter).setErrState(1, null);
    }

    @Override
    protected void showNoData() {
        focusCommentInput();
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        ((CommentAdapter) adapter).setErrState(2, null);
    }

    public void showNoDataTip() {
        focusCommentInput();
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        ((CommentAdapter) adapter).setErrState(4, null);
    }

    private void focusCommentInput() {
        // Makes the input focusable in touch mode before requesting focus, so focus returns to the
        // comment box after loads and errors.
        commentInput.setFocusableInTouchMode(true);
        commentInput.requestFocus();
    }
    /**
     * Root kind used to mark tapped comments and replies; it maps types the same way as sendable's
     * getRootKind, except that unmatched types give "dynamicWord".
     */
    public String getRootKind() {
        if (dynamic.getDynamicType() == 17 || dynamic.getDynamicType() == 18) {
            return "dynamicWord";
        } else if (dynamic.getDynamicType() == 16) {
            return "dynamicWord";
        } else if (dynamic.getDynamicType() == 1 ||
                dynamic.getDynamicType() == 2 ||
                dynamic.getDynamicType() == 3) {
            return dynamic.getType();
        }  else if (dynamic.getDynamicType() == 4) {
            return "dynamicWord";
        } else if (dynamic.getDynamicType() == 21) {
            return "dynamicWord";
        } else if (dynamic.getDynamicType() == 5) {
            return "dynamicAlbum";
        } else if (dynamic.getDynamicType() == 15) {
            return "dynamicSongList";
        } else {
            return "dynamicWord";
        }
    }
    @Override
    public void OnPlayStateError() {
        // Each player state callback redraws the whole list so the adapter's items pick up the new
        // state.
        super.OnPlayStateError();
        ((CommentAdapter) adapter).notifyDataSetChanged();
    }
    @Override
    public void OnPlayOnResume() {
        super.OnPlayOnResume();
        ((CommentAdapter) adapter).notifyDataSetChanged();
    }
    @Override
    public void OnPlayStatePaused() {
        super.OnPlayStatePaused();
        ((CommentAdapter) adapter).notifyDataSetChanged();
    }
    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
        ((CommentAdapter) adapter).notifyDataSetChanged();
    }
    @Override
    public void OnPlayStateStoped() {
        super.OnPlayStateStoped();
        ((CommentAdapter) adapter).notifyDataSetChanged();
    }

    public void onEventMainThread(ReplyEvent2 event) {
        // Types 1 and 2 update a praise state by non-empty text, 3 removes a reply when replyInfo
        // is set, and 4 adds one when reply is set; any other type is ignored.
        switch (event.type) {
            case 1:
            case 2:
                if (!TextUtils.isEmpty(event.text))
                    ((CommentAdapter) adapter).updatePraiseState(event.text);
                break;
            case 3:
                if (null != event.replyInfo) {
                    ((CommentAdapter) adapter).onReplyDeleted(event.replyInfo);
                }
                break;
            case 4:
                if (event.reply != null) {
                    ((CommentAdapter) adapter).onReplyAdded(event.text, event.reply);
                }
                break;
        }
    }

    public void onEventMainThread(IntStringHolder status) {
        if (status != null && dynamic != null && dynamic.getUser() != null) {
            // Follow changes match when the message equals the author's id as text, so author 42
            // matches "42"; the code then becomes the follow state.
            if (status.message.equals("" + dynamic.getUser().getId())) {
                dynamic.getUser().setIsFollow(status.code);
                ((CommentAdapter) adapter).notifyDataSetChanged();
            }
        }
    }
    public void onEventMainThread(DynamicHolder dynamicHolder) {
        // Copies only the essence flag, and only for the dynamic that equalsDynamic says is the
        // same.
        if (dynamicHolder != null && dynamic != null && dynamicHolder.dynamic != null && dynamicHolder.dynamic
                .equalsDynamic(dynamic)) {
            dynamic.setEssenceEd(dynamicHolder.dynamic.isEssenceEd());
            ((CommentAdapter) adapter).notifyDataSetChanged();
        }
    }
    /**
     * 更新详情数据
     */
    public void onEventMainThread(final Dynamic updated) {
        // Matches by getDynamicId when that is non-empty, else by getBelongId, and copies the
        // comment count, share count, like flag and like count. The redraw waits 200 ms on
        // contentView: type 7 and type 16 "video" updates release the players, while others redraw
        // position 0.
        if (!TextUtils.isEmpty(dynamic.getDynamicId()) && dynamic.getDynamicId()
                .equals(updated.getDynamicId())) {
            dynamic.setComments(updated.getComments());
            dynamic.setShares(updated.getShares());
            dynamic.setLiked(updated.isLiked());
            dynamic.setLikes(updated.getLikes());
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (updated.getDynamicType() == 7 || (updated.getDynamicType() == 16 && updated.getType().equals
                            ("video"))) {
                        ((CommentAdapter) adapter).releasePlayers();
                    } else {
                        ((CommentAdapter) adapter).notifyItemChanged(0);
                    }
                }
            }, 200);
        } else if (!TextUtils.isEmpty(dynamic.getBelongId()) && dynamic.getBelongId().equals(updated.getBelongId())) {
            dynamic.setComments(updated.getComments());
            dynamic.setShares(updated.getShares());
            dynamic.setLiked(updated.isLiked());
            dynamic.setLikes(updated.getLikes());
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (updated.getDynamicType() == 7 || (updated.getDynamicType() == 16 && updated.getType().equals
                            ("video"))) {
                        ((CommentAdapter) adapter).releasePlayers();
                    } else {
                        ((CommentAdapter) adapter).notifyItemChanged(0);
                    }
                }
            }, 200);
        }
    }
    public void onEventMainThread(MvRecord mvRecord) {
        if (mvRecord != null) {
            if (TextUtils.isEmpty(mvRecord.description)) {
                return;
            }
            // A record applies when its description equals getBelongId and the dynamic is not type
            // 16; name is parsed as the like count, and index 1 means liked.
            if (mvRecord.description.equals(dynamic.getBelongId()) && 16 != dynamic.getDynamicType()) {
                dynamic.setLikes(Integer.parseInt(mvRecord.name));
                dynamic.setLiked(mvRecord.index == 1);
                ((CommentAdapter) adapter).notifyDataSetChanged();
            }
        }
    }
    public void onEventMainThread(MvTextHolder holder) {
        // Clears items and requests the first page again; with items empty, getMaxId returns "0".
        items.clear();
        ((CommentPresenter) logic).sendComment(getMaxId(), pageSize, dynamic);
    }
    @Override
    public void finish() {
        // Players are paused on every finish, including the one in case 18 and the one in
        // readIntentData.
        if(adapter!=null){
            ((CommentAdapter) adapter).pausePlayers();
        }
        super.finish();
    }

    @Override
    protected int getTouchBoundary() {
        if (commentView != null) {
            int[] loc = new int[2];
            commentView.getLocationOnScreen(loc);
            // Screen y of the comment bar plus DisplayUtil.dip2px of 32; if the bar's top is at
            // 1800 and the conversion gives 96, the boundary is 1896. Without the bar it is 0.
            return loc[1] + DisplayUtil.dip2px(this, 32);
        } else {
            return 0;
        }
    }
    @Override
    protected void onKeyboardStatusChanged(boolean status) {
        super.onKeyboardStatusChanged(status);
        // When the keyboard hides, the bar resets and updateHintText restores the dynamic as the
        // target; when it shows, the comment view opens.
        if (!status) {
            sendHelper.initCommentView();
            updateHintText();
        } else {
            sendHelper.showCommentView();
        }
    }
}
