/*
 * Shows one bullet comment (avatar, VIP badge, name, time and text) in a dialog with reply, like
 * and report buttons. `show` clears `handled` and binds the current comment; if the data is
 * incomplete, it cancels right away. Each button sets `handled` and cancels the dialog before
 * acting, so `onDismiss` reports `onDismiss2` to the listener only when the dialog closed with no
 * action taken. Report builds a `Song` from the comment's root id and kind and opens a
 * `CommentActionDialog`; that dialog is created once, updated on later reports, and closed by
 * `dismissReportDialog`.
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
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.DanmuSendable;
import com.dalvotix.client.play.model.DanmuSendableWrapper;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ReplysView;
import com.ypy.eventbus.EventBus;

public class ReplyDanmuDialog2 extends Dialog implements DialogInterface.OnDismissListener {
    private FrescoDraweeView avatar;
    private ImageView vipIcon;
    private TextView userName;
    private TextView time;
    private ReplysView content;
    private TextView commentButton;
    private TextView praiseButton;
    private TextView reportButton;
    private ReplyActionListener actionListener;

    /**
     * True once a button has acted; it stops `onDismiss2` from firing for that dismissal and is
     * reset on every `show`.
     */
    private boolean handled = false;

    private DanmuSendable danmu;
    private Activity activity;
    private CommentActionDialog mDialogMenu;

    public ReplyDanmuDialog2(Activity context, DanmuSendable danmu) {
        super(context, R.style.dialogStyle);
        this.danmu = danmu;
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_danmu_dialog);
        initViews();
        // Calls the superclass directly because this class overrides `setOnDismissListener` to
        // ignore outside listeners; this makes the dialog its own dismiss listener.
        super.setOnDismissListener(this);
    }

    private void initViews() {
        avatar = (FrescoDraweeView) findViewById(R.id.icon);
        vipIcon = (ImageView) findViewById(R.id.user_v);
        userName = (TextView) findViewById(R.id.userName);
        time = (TextView) findViewById(R.id.time);
        content = (ReplysView) findViewById(R.id.msg);
        commentButton = (TextView) findViewById(R.id.commentTv);
        praiseButton = (TextView) findViewById(R.id.praiseTv);
        reportButton = (TextView) findViewById(R.id.reportTv);

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs login and a comment id that differs from the current user's id; otherwise
                // it returns, after a toast or a login redirect.
                if (!checkOperable(commentButton)) {
                    return;
                }
                // A second self-check, this time on the comment author's user id rather than the
                // comment id.
                if (danmu.getUser().getId() == UserApi.getUserId()) {
                    ToastUtils.show(MyApplication.getContext(), "自己不能对自己回复");
                    return;
                }
                // Set before `cancel` so that the dismiss callback sees the action as handled and
                // skips `onDismiss2`.
                handled = true;
                cancel();
                if (actionListener != null) {
                    actionListener.onComment(danmu);
                }
                PlayPageStatistics.reportBulletScreenReply();
                // Also broadcasts the comment wrapped in `DanmuSendableWrapper` for any `EventBus`
                // subscriber.
                EventBus.getDefault().post(new DanmuSendableWrapper(danmu));
            }
        });

        praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking checks only login, not the self checks applied to replying.
                if (!checkLogin()) {
                    return;
                }
                PlayPageStatistics.reportBulletScreenLike();
                handled = true;
                cancel();
                if (actionListener != null) {
                    actionListener.onPraise(danmu);
                }
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLogin()) {
                    return;
                }
                handled = true;
                cancel();
                Song song = new Song();
                if (danmu != null) {
                    if (!TextUtils.isEmpty(danmu.getRootId())) {
                        // The root id must be numeric text for `parseInt`; an empty id leaves the
                        // song id unset.
                        song.setId(Integer.parseInt(danmu.getRootId()));
                    }
                    song.setType(danmu.getRootKind());
                }

                // The menu is built only the first time; later reports reuse it and refresh its
                // data through `update`, with an empty reply id sent as "0".
                if (mDialogMenu == null && activity != null && danmu != null) {
                    mDialogMenu = new CommentActionDialog(activity, song, danmu.getCommentId(),
                            3, TextUtils.isEmpty(danmu.getReplyId()) ? "0" : danmu.getReplyId(), false);
                }
                mDialogMenu.update(song, danmu.getCommentId(),
                        3, !TextUtils.isEmpty(danmu.getReplyId()) ? danmu.getReplyId() : "0");
                mDialogMenu.show();
                if (danmu != null) {
                    if (!TextUtils.isEmpty(danmu.getReplyId()) && danmu.getCommentId().equals(String.valueOf(UserApi.getUserId()))) {
                        mDialogMenu.setDeleteVisible(false);
                    } else {
                        mDialogMenu.setDeleteVisible(false);
                    }
                }
                mDialogMenu.setInsertPlayVisible(false);
            }
        });
    }

    /**
     * When logged out it returns false, and it opens the login screen only if the host activity is
     * a `SingBaseCompatActivity`.
     */
    private boolean checkLogin() {
        if (!MyApplication.getInstance().isLogin) {
            if (activity instanceof SingBaseCompatActivity) {
                ((SingBaseCompatActivity) activity).toLogin();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns false when no comment is set. A toast is shown for the reply and like buttons only.
     */
    private boolean checkOperable(View view) {
        if (!checkLogin()) {
            return false;
        }
        if (danmu != null) {
            if (!TextUtils.isEmpty(danmu.getCommentId()) && danmu.getCommentId().equals(String.valueOf(UserApi.getUserId()))) {
                if (view.equals(commentButton)) {
                    ToolUtils.showToast(getContext(), "不能给自己评论");
                } else if (view.equals(praiseButton)) {
                    ToolUtils.showToast(getContext(), "不能给自己点赞");
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes effect at the next `show`, since binding happens there.
     */
    public void setDanmu(DanmuSendable danmu) {
        this.danmu = danmu;
    }

    @Override
    public void show() {
        // `super.show` runs first so that `onCreate` has built the views before `bindData` uses
        // them.
        super.show();
        handled = false;
        bindData();
    }

    private void bindData() {
        // Missing views, user or content close the dialog. Because `handled` was just cleared, the
        // listener then receives `onDismiss2`.
        if (avatar == null || danmu == null || danmu.getUser() == null || TextUtils.isEmpty(danmu.getContent())) {
            cancel();
            return;
        }
        avatar.setCustomImgUrl(ToolUtils.getPhoto(danmu.getUser().getPhoto(), 150, 150));
        HonorPicLoader.loadHonorPic(danmu.getUser().getBigv(), vipIcon);
        userName.setText(danmu.getUser().getName());
        content.setContentText(danmu.getContent());
        time.setText(danmu.getCreateTime());
    }


    public void setActionListener(ReplyActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // the dialog is its own dismiss listener; others are ignored
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(actionListener != null && !handled){
            actionListener.onDismiss2(danmu);
        }
    }

    public interface ReplyActionListener {
        void onComment(DanmuSendable danmu);

        void onPraise(DanmuSendable danmu);

        void onDismiss2(DanmuSendable danmu);
    }

    public void dismissReportDialog(){
        // Closes the report menu only if one was created and is currently showing.
        if(mDialogMenu != null && mDialogMenu.isShowing()){
            mDialogMenu.cancel();
        }
    }
}
