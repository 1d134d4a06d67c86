/*
 * A comment and reply screen for one vlog, built on BaseCommonReplyActivity. It reads the
 * VlogEntity from the intent and keys the comment module, requests and praise calls by the vlog's
 * pid. Submit, delete and praise go to a CommentActionLogic with type 6, often with a
 * DelayedTaskManager. On EventBus it posts VlogPlayStateEvent(1) on pause unless finishing, and
 * VlogPlayStateEvent(0) on every resume after the first. Tapping the top view closes the screen,
 * and scrolling fades in the front view over the first 20 dp.
 */
package com.dalvotix.client.vlog.play;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.mv.support.NotchUtils;
import com.dalvotix.client.reply.BaseCommonReplyActivity;
import com.dalvotix.client.reply.CommentActionLogic;
import com.dalvotix.client.reply.CommonReplyFragment;
import com.dalvotix.client.ums.DelayedTaskManager;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.vlog.VlogEntity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.ypy.eventbus.EventBus;

public class VlogReplyDialogActivity extends BaseCommonReplyActivity {

    /**
     * The intent extra under this key must hold a serializable VlogEntity.
     */
    public static final String KEY_OBJECT = "key_object";
    public static final String KEY_COMMENTS = "key_comments";

    private View frontView;

    private View topView;

    private NestedScrollView listView;

    private VlogEntity vlogEntity;
    private DelayedTaskManager taskManager;
    /**
     * False until the first onResume, so the resume that follows creation posts no event.
     */
    private boolean hasResumed = false;
    /**
     * Set in finish() before super.finish(), so the onPause caused by closing posts no play-state
     * event.
     */
    private boolean finishing = false;
    @Override
    protected BaseLogic creatLogic() {
        return loadCurrentUser();
    }

    /**
     * The casts of logic to CommentActionLogic further down rely on this factory's return type.
     */
    protected CommentActionLogic loadCurrentUser() {
        return new CommentActionLogic(TAG, this);
    }

    /**
     * vlogEntity must come out non-null here. initCommentModule, createCommentRequest and the praise
     * calls all dereference it without a check.
     */
    @Override
    protected void readIntentData(Intent intent) {
        super.readIntentData(intent);
        vlogEntity = (VlogEntity) intent.getSerializableExtra(KEY_OBJECT);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasResumed){
            EventBus.getDefault().post(new VlogPlayStateEvent(0));
        }
        hasResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!finishing){
            EventBus.getDefault().post(new VlogPlayStateEvent(1));
        }
    }

    @Override
    public void finish() {
        finishing = true;
        super.finish();
    }

    @Override
    protected void initClass() {
        taskManager = new DelayedTaskManager();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_vlog_reply_dialog;
    }



    @Override
    protected void findViews() {
        super.findViews();
        topView = findViewById(R.id.topView);
        frontView = findViewById(R.id.frontView);
        listView = (NestedScrollView) findViewById(R.id.listView);

        // On API 21 and above, the comments view is laid out under the status bar. commentsView
        // comes from super.findViews, which must run first.
        if (Build.VERSION.SDK_INT >= 21 && commentsView != null){
            commentsView.setFitsSystemWindows(true);
            commentsView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public void initCommentModule() {
        super.initCommentModule();
        // The prefix is the vlog's pid as a string. vlogEntity must already be set by
        // readIntentData.
        commentModule.setPrefix(String.valueOf(vlogEntity.getPid()));
    }

    @Override
    protected void initViews() {
        super.initViews();

        // On API 26 and 27 the orientation is left unset. On every other level the screen is
        // locked to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Devices without a notch get a translucent status bar, made transparent on API 21 and
        // above. Notched devices only get a transparent status bar colour, and only when
        // StatusBarHelper.isStatusBar() is true.
        if (!NotchUtils.hasNotch(this)) {
            StatusBarHelper.setTranslucentStatusBar(this, getWindow(), null, null);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(SkinManager.getInstance().getInteger(R.color.transparent));
            }

        } else {
            if (StatusBarHelper.isStatusBar()) {
                StatusBarUtils.setStatusBarColor(this, SkinManager.getInstance().getInteger(R.color.transparent), false);
            }
        }

    }

    @Override
    protected void createReplyFragment() {
        commonReplyFragment = CommonReplyFragment.newInstance(comments, 1);
    }

    @Override
    protected void beginAction() {
        super.beginAction();
    }

    @Override
    protected void addListeners() {
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Alpha is scrollY divided by 20 dp in pixels, with negative scroll clamped to 0. At
        // density 3, 20 dp is 60 px, so scrollY 30 gives 0.5 and anything above 60 gives 1.
        listView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener(){
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > (DisplayUtil.dip2px(getContext(),20))){
                    frontView.setAlpha(1);
                }else {
                    scrollY = scrollY < 0 ? 0 : scrollY;
                    frontView.setAlpha((float) scrollY/(float)(DisplayUtil.dip2px(getContext(),20)));
                }
            }
        });

    }

    @Override
    protected CommentRequest createCommentRequest() {
        // The pid is the object id. The owner's id is -1 when the entity has no user.
        return new CommentRequest(String.valueOf(vlogEntity.getPid()), "", vlogEntity.getUser() != null ? vlogEntity.getUser().getId() : -1);
    }

    @Override
    protected void onPraiseStateChanged(boolean isCommentPraise, String objId) {
        // The task key is the action prefix joined to objId. For example, praise being on for
        // objId "77" runs "unlike77", and praise being off runs "like77".
        if (isCommentPraise) {
            taskManager.runTask("unlike" + objId);
        } else {
            taskManager.runTask("like" + objId);
        }
    }

    /**
     * Sends the praise with the vlog's pid, the current login sign and type 6, and passes null
     * where other calls pass the task manager.
     */
    @Override
    protected void praiseComment(String objId, String id) {
        ((CommentActionLogic) logic).praiseComment(String.valueOf(vlogEntity.getPid()), "", objId, id, UserApi.getLoginSign(MyApplication.getContext()),6,null);
    }

    /**
     * Mirrors praiseComment: the same arguments, sent to cancelPraise.
     */
    @Override
    protected void cancelPraiseComment(String objId, String id) {
        ((CommentActionLogic) logic).cancelPraise(String.valueOf(vlogEntity.getPid()), "", objId, id, UserApi.getLoginSign(MyApplication.getContext()),6,null);
    }


    /**
     * The base class handles the resend first. The reply is then submitted again with the current
     * login sign and the task manager.
     */
    @Override
    public void resendCommentMsg(Replys commentReply) {
        super.resendCommentMsg(commentReply);
        ((CommentActionLogic) logic).submitReply(UserApi.getLoginSign(MyApplication.getContext()), commentReply, 6,taskManager);
    }

    @Override
    public void delLocalReplys(CommentRequest request) {
        super.delLocalReplys(request);
    }

    /**
     * The base deletion runs first. The logic then deletes on the server using the sign carried in
     * the request.
     */
    @Override
    public void delReplys(CommentRequest request) {
        super.delReplys(request);
        request.getCommentId();
        request.getCommentUserId();
        request.getReplyId();
        if (request.getReplyUser() != null) {
            request.getReplyUser().getId();
        }
        ((CommentActionLogic) logic).deleteComment(request, request.getSign(), 6,taskManager);
    }

    /**
     * The base class handles the reply locally first. It is then submitted with the request's own
     * sign, not a fresh login sign.
     */
    @Override
    public void sendReplys(CommentRequest request, Replys replys) {
        super.sendReplys(request, replys);
        request.getCommentId();
        request.getCommentUserId();
        request.getReplyId();
        if (request.getReplyUser() != null) {
            request.getReplyUser().getId();
        }
        ((CommentActionLogic) logic).submitReply(request.getSign(), replys, 6,taskManager);
    }

    @Override
    protected int getTouchBoundary() {
        // Returns the screen y of the comments view's top plus 32 dp. For example, a top at 600 px
        // at density 3 gives 696.
        int[] location = new int[2];
        commentsView.getLocationOnScreen(location);
        int x = location[0];
        return location[1] + DisplayUtil.dip2px(this, 32);
    }

    @Override
    public int getReportType() {
        // A fixed report type for this screen.
        return 12;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }


    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
