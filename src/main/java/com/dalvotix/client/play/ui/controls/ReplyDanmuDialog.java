/*
 * Popup for a tapped danmaku that shows its sender's avatar, honor icon, name, message and time.
 * It offers comment, praise and report actions. Each action checks login, sets actionTaken and
 * cancels the dialog before acting. onDismiss can then tell an action apart from a plain close,
 * and only the latter calls onCancel. The sender object kept here comes from
 * danmaku.sendUser.clone() and has releaseResource called on dismiss.
 */
package com.dalvotix.client.play.ui.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.model.SendUserSendable;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ReplysView;
import com.ypy.eventbus.EventBus;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.SendUser;

public class ReplyDanmuDialog extends Dialog implements DialogInterface.OnDismissListener {

    private ReplyActionListener callback;
    private FrescoDraweeView avatar;
    private ImageView vipIcon;
    private TextView userName;
    private TextView timeText;
    private ReplysView contentView;
    private TextView commentButton;
    private TextView praiseButton;
    private TextView reportButton;

    private BaseDanmaku danmaku;
    private SendUser sendUser;
    /**
     * Reset on every show; an action sets it so dismissal does not report a cancel.
     */
    private boolean actionTaken = false;
    /**
     * Created on the first report and reused, with update refreshing its target each time.
     */
    private CommentActionDialog replyDialog;
    private Activity activity;

    public ReplyDanmuDialog(Activity activity,BaseDanmaku danmaku) {
        super(activity, R.style.dialogStyle);
        this.danmaku = danmaku;
        // The clone is the object shown by fillUserInfo and released in onDismiss.
        sendUser = danmaku.sendUser.clone();
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.reply_danmu_dialog);
        bindViews();
        // Calls super because this class's setOnDismissListener override does nothing.
        super.setOnDismissListener(this);
    }

    private void bindViews(){
        avatar = (FrescoDraweeView) findViewById(R.id.icon);
        vipIcon = (ImageView) findViewById(R.id.user_v);
        userName = (TextView) findViewById(R.id.userName);
        timeText = (TextView) findViewById(R.id.time);
        contentView = (ReplysView) findViewById(R.id.msg);
        commentButton = (TextView) findViewById(R.id.commentTv);
        praiseButton = (TextView) findViewById(R.id.praiseTv);
        reportButton = (TextView) findViewById(R.id.reportTv);

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refused when logged out, when there is no sender, or when the sender is the
                // current user.
                if(!checkCanInteract(commentButton)){
                      return ;
                }
                // Set before cancel so the dismiss handler skips the onCancel report.
                actionTaken = true;
                cancel();
                if(callback != null){
                    callback.onComment(danmaku);
                }
                PlayPageStatistics.reportBulletScreenReply();
                // The sender is also posted on EventBus as a SendUserSendable after the callback.
                EventBus.getDefault().post(new SendUserSendable(sendUser));
            }
        });

        praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Praise only needs a login; the self-interaction check in checkCanInteract is not
                // applied here.
                if(!checkLogin()){
                    return ;
                }
                PlayPageStatistics.reportBulletScreenLike();
                actionTaken = true;
                cancel();
                if(callback != null){
                    callback.onPraise(danmaku);
                }
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkLogin()){
                    return ;
                }
                actionTaken = true;
                cancel();
                // The song target is built from the sender's root id and kind. Integer.parseInt
                // throws if a non-empty rootId is not numeric.
                Song song = new Song();
                if(danmaku != null && danmaku.sendUser != null){
                    if(!TextUtils.isEmpty(danmaku.sendUser.rootId)){
                        song.setId(Integer.parseInt(danmaku.sendUser.rootId));
                    }
                    song.setType(danmaku.sendUser.rootKind);
                }
                if ((replyDialog == null )&& activity != null && danmaku.sendUser!=null) {
                    replyDialog = new CommentActionDialog(activity, song, danmaku.sendUser.commentId,3,"0", false);
                }
                replyDialog.update(song, danmaku.sendUser.commentId,3,"0");
                replyDialog.show();
                if(danmaku!=null&&danmaku.sendUser!=null){
                    if(!TextUtils.isEmpty(danmaku.sendUser.replyUserId)&&danmaku.sendUser.replyUserId.equals(String.valueOf(UserApi.getUserId()))) {
                        replyDialog.setDeleteVisible(false);
                    }else {
                        replyDialog.setDeleteVisible(false);
                    }
                }
                // The insert-play option is hidden in the report dialog.
                replyDialog.setInsertPlayVisible(false);

            }
        });
    }

    /**
     * When logged out, this asks the activity to start login if it is a SingBaseCompatActivity,
     * and returns false in either case.
     */
    private boolean checkLogin(){
        if(!MyApplication.getInstance().isLogin){
            if(activity instanceof SingBaseCompatActivity){
                ((SingBaseCompatActivity)activity).toLogin();
            }
            return false;
        }
        return true;
    }

    private boolean checkCanInteract(View v){
        if(!checkLogin()) return false;
        if(danmaku != null && danmaku.sendUser != null ){
            // A match between the sender's replyUserId and the current user id shows a toast for
            // the tapped button and refuses the action.
            if(!TextUtils.isEmpty(danmaku.sendUser.replyUserId) && danmaku.sendUser.replyUserId.equals(String.valueOf(UserApi.getUserId()))){
                if(v.equals(commentButton)){
                    ToolUtils.showToast(getContext(),"不能给自己评论");
                }else if(v.equals(praiseButton)){
                    ToolUtils.showToast(getContext(),"不能给自己点赞");
                }
                return false;
            }
            return true;
        }
        return false ;
    }

    /**
     * The new sender is shown on the next show, through fillUserInfo.
     */
    public void setDanmaku(BaseDanmaku danmaku) {
        this.danmaku = danmaku;
        sendUser = danmaku.sendUser.clone();
    }

    @Override
    public void show() {
        super.show();
        // Cleared after super.show so each showing starts with no action recorded.
        actionTaken = false;
        fillUserInfo();
    }

    private void fillUserInfo(){
        // Closes at once if the views are not bound yet, the sender is missing, or the message is
        // empty.
        if(avatar == null
                || sendUser == null
                || TextUtils.isEmpty(sendUser.msgContent)){
            cancel();
            return;
        }
        // Requests the avatar at 100 by 100.
        avatar.setCustomImgUrl(ToolUtils.getPhoto(sendUser.photo,100,100));
        HonorPicLoader.loadHonorPic(sendUser.bigV,vipIcon);
        userName.setText(sendUser.name);
        contentView.setContentText(sendUser.msgContent.toString());
        timeText.setText(sendUser.msgCreatTime);
    }


    public void setCallback(ReplyActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a close with no action taken reports onCancel; the sender's resources are released
        // either way.
        if(callback != null && !actionTaken){
            callback.onCancel(danmaku);
        }
        if(sendUser != null){
            sendUser.releaseResource();
        }
    }

    /**
     * Ignored, so callers cannot replace this dialog's own dismiss handling.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
    }

    /**
     * Each method receives the danmaku this dialog was opened for.
     */
    public interface ReplyActionListener {
        void onComment(BaseDanmaku danmaku);
        void onPraise(BaseDanmaku danmaku);
        void onCancel(BaseDanmaku danmaku);
    }
}
