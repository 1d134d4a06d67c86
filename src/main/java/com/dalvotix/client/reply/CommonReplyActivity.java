/*
 * Runs the generic comment-detail screen on top of BaseCommonReplyActivity, set up from intent
 * extras that give a CommentRequest and a reply type. Praise, cancel, send, resend and delete are
 * forwarded to a CommentActionLogic with the login sign, the reply type and, for dynamic posts,
 * the Dynamic object. When the screen starts with only a comment id, it fetches the comment
 * through CommentLoader behind a loading view and then builds the comment module. The reply type
 * also selects the report type and the source type sent when loading.
 */
package com.dalvotix.client.reply;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.CommentLoader;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.util.DisplayUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 通用的评论界面
 */

public class CommonReplyActivity extends BaseCommonReplyActivity {

    /**
     * Intent extra keys for the CommentRequest to show and the int reply type.
     */
    public static final String KEY_ENTITY = "key_entity";
    public static final String KEY_REPLYTYPE = "key_replytype";

    /**
     * SOURCE retention means the annotation only marks ints meant to hold the REPLYTYPE_ values
     * and has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReplyType {
    }

    public static final int REPLYTYPE_SONG = 1;
    public static final int REPLYTYPE_MV = 2;
    public static final int REPLYTYPE_DJ = 3;
    public static final int REPLYTYPE_DYNAMIC = 4;
    public static final int REPLYTYPE_LEAVEMSG = 5;
    /**
     * vlog 评论
     */
    public static final int REPLYTYPE_VLOG = 6;
    /**
     * 专辑评论
     */
    public static final int REPLYTYPE_ALBUM = 7;

    private CommentRequest replyEntity;
    @ReplyType
    private int replyType;

    /**
     * Required only for REPLYTYPE_DYNAMIC; otherwise it may be null and is passed on as null to
     * praise calls.
     */
    private Dynamic dynamic;//只有Dynamic时使用

    private View loadingView;


    /**
     * 创建处理评论逻辑的对象
     *
     * @return
     */
    @Override
    protected BaseLogic creatLogic() {
        return newLogic();
    }

    /**
     * 重写获取数据的方法，获取当前对象
     *
     * @param data
     */
    @Override
    protected void readIntentData(Intent data) {
        super.readIntentData(data);
        replyEntity = (CommentRequest) data.getSerializableExtra(KEY_ENTITY);
        // A missing type reads as -1, which matches no constant, so getReportType returns 0 and
        // loadComment sends an empty source type.
        replyType = data.getIntExtra(KEY_REPLYTYPE, -1);

        dynamic = (Dynamic) data.getSerializableExtra("key_comment_dynamic");
        // A dynamic-type screen cannot work without its Dynamic extra, so it toasts and finishes
        // right away.
        if (replyType == REPLYTYPE_DYNAMIC && dynamic == null) {
            showToast("参数错误");
            finish();
        }

    }

    /**
     * 创建评论逻辑对象
     *
     * @return
     */
    protected CommentActionLogic newLogic() {
        // Protected so subclasses can return their own CommentActionLogic; every cast of logic in
        // this class expects that type.
        return new CommentActionLogic(TAG, this);
    }


    @Override
    public int getReportType() {
        // REPLYTYPE_VLOG and unknown types fall through to 0.
        switch (replyType) {
            case REPLYTYPE_SONG:
                return 3;
            case REPLYTYPE_MV:
                return 5;
            case REPLYTYPE_DJ:
                return 4;
            case REPLYTYPE_DYNAMIC:
                return 2;
            case REPLYTYPE_LEAVEMSG:
                return 6;
            case REPLYTYPE_ALBUM:
                return 7;
            default:
                return 0;
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        loadingView = findViewById(R.id.loading_root);
    }

    @Override
    protected void onPraiseStateChanged(boolean praised, String commentId) {

    }

    @Override
    protected void initViews() {
        super.initViews();
        // Loads the comment when only its id arrived. loadingView is looked up in findViews, which
        // has to run before this.
        if (comments == null && !TextUtils.isEmpty(commentId)) {
            loadingView.setVisibility(View.VISIBLE);
            loadComment(commentId);
        } else {
            loadingView.setVisibility(View.GONE);
        }

        // 留言板不显示点赞
        if(replyType == REPLYTYPE_LEAVEMSG){
            commentViewHolder.likeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void addListeners() {
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_common_reply;
    }


    /**
     * 返回当前评论对象
     *
     * @return
     */
    @Override
    protected CommentRequest createCommentRequest() {
        return replyEntity;
    }


    @Override
    protected int getTouchBoundary() {
        // Returns the screen y of commentsView plus 32dp. For example, y = 400 at density 3 gives
        // 400 + 96 = 496.
        int local[] = new int[2];
        commentsView.getLocationOnScreen(local);
        int x = local[0];
        int y = local[1];
        return y + DisplayUtil.dip2px(this,32);
    }


    @Override
    protected void praiseComment(String commentId, String tag) {
        // The root id and kind from the intent's CommentRequest identify the target; dynamic is
        // null except for dynamic posts.
        String userId = getLoginSign();
        ((CommentActionLogic) logic).praiseComment(replyEntity.getRootId(), replyEntity.getRootKind(), commentId, tag, userId, replyType, dynamic);
    }

    @Override
    protected void cancelPraiseComment(String commentId, String tag) {
        String userId = getLoginSign();
        ((CommentActionLogic) logic).cancelPraise(replyEntity.getRootId(), replyEntity.getRootKind(), commentId, tag, userId, replyType, dynamic);

    }

    @Override
    public void resendCommentMsg(Replys replys) {
        // The base class runs first, then the reply is submitted again through the logic with the
        // current login sign.
        super.resendCommentMsg(replys);
        String userId = getLoginSign();
        ((CommentActionLogic) logic).submitReply(userId, replys, replyType ,null);
    }


    @Override
    public void delLocalReplys(CommentRequest entity) {
        super.delLocalReplys(entity);
    }

    @Override
    public void delReplys(CommentRequest entity) {
        // The base class runs first, then the server delete is sent with the request, the login
        // sign and the reply type.
        super.delReplys(entity);
        String commentId = entity.getCommentId();
        String userID = entity.getCommentUserId();
        String replyId = entity.getReplyId();
        String replyUserId = entity.getReplyUser() != null ? entity.getReplyUser().getId() + "" : "";
        ((CommentActionLogic) logic).deleteComment(entity, getLoginSign(), replyType,null);
    }

    @Override
    public void sendReplys(CommentRequest entity, Replys replys) {
        // The base class runs first, then the new reply is submitted with the login sign and the
        // reply type.
        super.sendReplys(entity, replys);
        String commentId = entity.getCommentId();
        String userID = entity.getCommentUserId();
        String replyId = entity.getReplyId();
        String replyUserId = entity.getReplyUser() != null ? entity.getReplyUser().getId() + "" : "";
        ((CommentActionLogic) logic).submitReply(getLoginSign(), replys, replyType, null);
    }

    private String getLoginSign() {
        return UserApi.getLoginSign(MyApplication.getContext());
    }

    private void loadComment(String commentId) {
        if (TextUtils.isEmpty(commentId)) return;
        String sourceType = "";
        // Only three types set a source: songs map root kind "yc" to "1", "fc" to "2" and anything
        // else to "3"; MV is "7" and DJ is "15". Every other type sends "".
        switch (replyType) {
            case REPLYTYPE_SONG:
                sourceType = replyEntity.getRootKind().equals("yc") ? "1" : replyEntity.getRootKind().equals("fc") ? "2" : "3";
                break;
            case REPLYTYPE_MV:
                sourceType = "7";
                break;
            case REPLYTYPE_DJ:
                sourceType = "15";
                break;
        }

        CommentLoader.getInstance().loadComment(commentId, replyEntity.getRootId(), sourceType, TAG, new CommentLoader.CommentCallback() {
            @Override//加载成功
            public void onSuccess(Comments com) {
                // On success the loaded comment replaces the empty field before initCommentModule,
                // which builds the module from it.
                loadingView.setVisibility(View.GONE);
                comments = com;
                initCommentModule();
                showFragment(false);
            }

            @Override
            public void onFailed(String msg) {
                // On failure the loading view becomes INVISIBLE rather than GONE, so it keeps its
                // space, and the message is shown as a toast.
                loadingView.setVisibility(View.INVISIBLE);
                showToast(msg);
            }
        });
    }
}
