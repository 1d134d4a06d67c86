/*
 * Shows the comment and reply list for one vlog read from the KEY_OBJECT extra. When the vlog is
 * present, a header shows its cover, title and author name, and tapping the header opens its
 * player page. The vlog's pid is the key for the comment module prefix, the comment request,
 * praise, cancel, submit and delete, all sent through the CommentActionLogic from creatLogic.
 * initCommentModule, createCommentRequest and the praise calls read the vlog without a null check,
 * so they need the extra to be set. Praise changes and reply submits and deletes also run through
 * a DelayedTaskManager created in initClass.
 */
package com.dalvotix.client.vlog.play;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.reply.BaseCommonReplyActivity;
import com.dalvotix.client.reply.CommentActionLogic;
import com.dalvotix.client.reply.CommonReplyFragment;
import com.dalvotix.client.ums.DelayedTaskManager;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;

/**
 * VLOG选区评论界面
 */

public class VlogReplyActivity extends BaseCommonReplyActivity {
    /**
     * Intent extra that carries the VlogEntity read in readIntentData.
     */
    public static final String KEY_OBJECT = "key_object";
    public static final String KEY_COMMENTS = "key_comments";

    @Override
    public int getReportType() {
        return 12;
    }

    @Override
    protected BaseLogic creatLogic() {
        // The logic is keyed by the activity TAG and reports back to this activity.
        return loadCurrentUser();
    }

    protected CommentActionLogic loadCurrentUser() {
        return new CommentActionLogic(TAG, this);
    }

    private FrescoDraweeView coverView;
    private BoldTextView titleView;
    private TextView countView;
    private ImageView arrowView;
    private View dividerView;
    private VlogEntity vlog;
    private DelayedTaskManager statistics;

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void readIntentData(Intent bundle) {
        super.readIntentData(bundle);
        vlog = (VlogEntity) bundle.getSerializableExtra(KEY_OBJECT);
    }

    @Override
    protected void initClass() {
        // Receives the like and unlike keys from onPraiseStateChanged and is handed to submitReply
        // and deleteComment.
        statistics = new DelayedTaskManager();
    }

    @Override
    public void initCommentModule() {
        super.initCommentModule();
        // The prefix is the vlog pid, read from the entity set in readIntentData.
        commentModule.setPrefix(String.valueOf(vlog.getPid()));
    }

    @Override
    protected void findViews() {
        super.findViews();
        coverView = ((FrescoDraweeView) findViewById(R.id.songlist_icon));
        titleView = ((BoldTextView) findViewById(R.id.songlist_name));
        countView = ((TextView) findViewById(R.id.songs_count));
        arrowView = ((ImageView) findViewById(R.id.arrow));
        dividerView = findViewById(R.id.lineView);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // With no entity, the header keeps the values from its layout.
        if (vlog == null)
            return;
        coverView.setImageURI(vlog.getCover_url());
        titleView.setText(vlog.getTitle());
        // countView shows the author's name here, and is left unchanged when the vlog has no user.
        if (vlog.getUser() != null)
            countView.setText(vlog.getUser().getName());
    }

    @Override
    protected void addListeners() { //跳转到Vlog详情页
        findViewById(R.id.djLayout).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (vlog == null)
                    return;
                ActivityUtils.toVlogPlayActivity(VlogReplyActivity.this, vlog);
            }
        });
    }

    @Override
    protected CommentRequest createCommentRequest() {
        // The author id is -1 when the vlog carries no user.
        return new CommentRequest(String.valueOf(vlog.getPid()), "", vlog.getUser() != null ? vlog.getUser().getId() : -1);
    }

    @Override
    protected void createReplyFragment() {
        commonReplyFragment = CommonReplyFragment.newInstance(comments, 1);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_vlog_reply;
    }

    @Override
    protected void onPraiseStateChanged(boolean praise, String commId) {
        // The key uses the opposite of the new praise flag plus the comment id. For example,
        // praise true with commId "42" runs "unlike42", and false runs "like42".
        if (praise) {
            statistics.runTask("unlike" + commId);
        } else {
            statistics.runTask("like" + commId);
        }
    }


    /**
     * Praise and cancel both send the vlog pid, an empty second id, the current login sign and
     * type 6, with null where the other calls pass the statistics manager.
     */
    @Override
    protected void praiseComment(String compositeId, String commId) {
        ((CommentActionLogic) logic).praiseComment(String.valueOf(vlog.getPid()), "", compositeId, commId, UserApi.getLoginSign(MyApplication.getContext()), 6, null);
    }


    @Override
    protected void cancelPraiseComment(String compositeId, String commId) {
        ((CommentActionLogic) logic).cancelPraise(String.valueOf(vlog.getPid()), "", compositeId, commId, UserApi.getLoginSign(MyApplication.getContext()), 6, null);
    }

    @Override
    public void resendCommentMsg(Replys replys) {
        // After the base resend, the reply is submitted again using the current login sign rather
        // than a sign carried on a request.
        super.resendCommentMsg(replys);
        ((CommentActionLogic) logic).submitReply(UserApi.getLoginSign(MyApplication.getContext()), replys, 6, statistics);
    }

    @Override
    public void delLocalReplys(CommentRequest request) {
        super.delLocalReplys(request);
    }

    @Override
    public void delReplys(CommentRequest request) {
        // The base delete runs first. The server delete then uses the request's own sign, type 6
        // and the statistics manager.
        super.delReplys(request);
        String commentId = request.getCommentId();
        String commentUserId = request.getCommentUserId();
        String replyId = request.getReplyId();
        int replyUserId = request.getReplyUser() != null ? request.getReplyUser().getId() : 0;
        ((CommentActionLogic) logic).deleteComment(request, request.getSign(), 6, statistics);
    }

    @Override
    public void sendReplys(CommentRequest request, Replys replys) {
        // The base send runs first. The reply is then submitted with the request's own sign, type
        // 6 and the statistics manager.
        super.sendReplys(request, replys);
        String commentId = request.getCommentId();
        String commentUserId = request.getCommentUserId();
        String replyId = request.getReplyId();
        int replyUserId = request.getReplyUser() != null ? request.getReplyUser().getId() : 0;
        ((CommentActionLogic) logic).submitReply(request.getSign(), replys, 6, statistics);
    }

    @Override
    protected int getTouchBoundary() {
        // The boundary is the comment list's top edge in screen pixels plus 32 dp. For example, a
        // list at y = 400 on a 3x density screen gives 400 + 96 = 496.
        int[] location = new int[2];
        commentsView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return y + DisplayUtil.dip2px(this, 32);
    }
}
