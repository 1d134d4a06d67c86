/*
 * Reply screen for a comment on a DJ song list, built on BaseCommonReplyActivity. It reads a
 * DJSongList from the intent, shows its picture, name and creator name in a header, and turns
 * praise, cancel, send, resend and delete actions into CommentActionLogic calls with type 3. Each
 * action except resend also queues an analytics Runnable in umsHelper under a key made from the
 * action and ids; praise reports are run by key in onPraiseStateChanged, while send and delete
 * pass umsHelper on to the logic call. createCommentRequest and the action methods read songList
 * with no null check, so the intent needs KEY_DJ.
 */
package com.dalvotix.client.reply;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.ums.DelayedTaskManager;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;

public class DJReplyActivity extends BaseCommonReplyActivity {
    @Override
    protected BaseLogic creatLogic() {
        return newLogic();
    }

    protected CommentActionLogic newLogic() {
        return new CommentActionLogic(TAG, this);
    }

    /**
     * Extra key of the DJSongList read in readIntentData.
     */
    public static final String KEY_DJ = "key_dj";
    /**
     * KEY_COMMENTS and KEY_TYPE are also the argument keys CommonReplyFragment reads in
     * handleArguments.
     */
    public static final String KEY_COMMENTS = "key_comments";
    public static final String KEY_TYPE = "key_type";
    private DJSongList songList;
    @Override
    protected void readIntentData( Intent intent) {
        super.readIntentData(intent);
        songList = (DJSongList) intent.getSerializableExtra(KEY_DJ);
    }

    @Override
    protected void initClass() {
        // Created here because every action method except resend queues tasks on it.
        umsHelper = new DelayedTaskManager();
    }
    private FrescoDraweeView iconView;
    private BoldTextView nameView;
    private TextView countView;
    private ImageView arrowView;
    private View dividerView;
    @Override
    protected void findViews() {
        super.findViews();
        iconView = (FrescoDraweeView) findViewById(R.id.songlist_icon);
        nameView = (BoldTextView) findViewById(R.id.songlist_name);
        countView = (TextView) findViewById(R.id.songs_count);
        arrowView = (ImageView) findViewById(R.id.arrow);
        dividerView = findViewById(R.id.lineView);
    }


    @Override
    protected int createContetntView() {
        return R.layout.activity_dj_reply;
    }
    private DelayedTaskManager umsHelper;

    @Override
    public int getReportType() {
        return 4;
    }
    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

   

    @Override
    protected void initViews() {
        super.initViews();
        if (songList != null) {
            iconView.setImageURI(songList.getPhotoUrl());
            nameView.setText(songList.getName());
            // The creator may be missing here, as in createCommentRequest.
            countView.setText(songList.getCreator() != null ? songList.getCreator().getName() : "");
            nameView.requestFocus();
        }
    }

    @Override
    protected void addListeners() {
        findViewById(R.id.djLayout).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Tapping the header closes the screen, only when a song list was given.
                if (songList == null) return;
                finish();
            }
        });
    }

    @Override
    protected CommentRequest createCommentRequest() {
        // Creator id falls back to -1 when the song list has no creator.
        return new CommentRequest(songList.getId(), "dynamicSongList", songList.getCreator() != null ? songList.getCreator().getId() : -1);
    }

    @Override
    protected void onPraiseStateChanged(boolean praise,  final String commentId) {
        // A true praise runs the queued unlike report, false runs the like report. Keys are built
        // the same way as in praiseComment and cancelPraiseComment, e.g. comment id "42" gives
        // "like42" or "unlike42".
        if (praise) {
            umsHelper.runTask("unlike" + commentId);
        } else {
            umsHelper.runTask("like" + commentId);
        }
    }

    @Override
    protected void praiseComment(final String replyId, final String rootId) {
        // The report is only queued here; it runs when onPraiseStateChanged is given the matching
        // id. The logic call passes the song list id, an empty second field, the current login
        // sign and type 3.
        umsHelper.addTask("like" + replyId, new Runnable() {
            @Override
            public void run() {
                UmsReporter.getInstance().reportEventSevenFlagB(
                        MyApplication.getContext(),
                        songList.getId(),
                        String.valueOf(songList.getCreator() != null ? songList.getCreator().getId() : -1),
                        songList.getCreateTime(),
                        songList.getLabelString(),
                        songList.getRecommandTime(),
                        replyId,
                        rootId,
                        true);
            }
        });
        ((CommentActionLogic) logic).praiseComment(songList.getId(), "", replyId, rootId, UserApi.getLoginSign(MyApplication.getContext()), 3, null);
    }

    @Override
    protected void cancelPraiseComment(final String replyId, final String rootId) {
        // Queued under the "unlike" key that onPraiseStateChanged runs when praise is true.
        umsHelper.addTask("unlike" + replyId, new Runnable() {
            @Override
            public void run() {
                UmsReporter.getInstance().reportEventSevenFlagB(
                        MyApplication.getContext(),
                        songList.getId(),
                        String.valueOf(songList.getCreator() != null ? songList.getCreator().getId() : -1),
                        songList.getCreateTime(),
                        songList.getLabelString(),
                        songList.getRecommandTime(),
                        replyId,
                        rootId,
                        false);
            }
        });


        ((CommentActionLogic) logic).cancelPraise(songList.getId(), "", replyId, rootId, UserApi.getLoginSign(MyApplication.getContext()), 3, null);
    }

    @Override
    public void resendCommentMsg(Replys streamReplyComment) {
        // Resent replies use the current login sign, while sendReplys takes the sign from the
        // request.
        super.resendCommentMsg(streamReplyComment);
        ((CommentActionLogic) logic).submitReply(UserApi.getLoginSign(MyApplication.getContext()), streamReplyComment, 3, umsHelper);
    }

    @Override
    public void delLocalReplys(CommentRequest commentRequest) {
        super.delLocalReplys(commentRequest);
    }

    @Override
    public void delReplys(final CommentRequest deleteItem) {
        super.delReplys(deleteItem);
        // Ids are read now so the queued report carries them; replyUserId is null when the request
        // has no reply user.
        final String commentId = deleteItem.getCommentId();
        String commentUserId = deleteItem.getCommentUserId();
        final String replyId = deleteItem.getReplyId();
        String replyUserId = deleteItem.getReplyUser() != null ? deleteItem.getReplyUser().getId() + "" : null;
        // Keyed by "delete_comment" plus the reply id, e.g. "delete_comment42"; umsHelper goes to
        // deleteComment with the task.
        umsHelper.addTask("delete_comment" + deleteItem.getReplyId(), new Runnable() {
            @Override
            public void run() {
                UmsReporter.getInstance().reportEventNineFlagB(
                        MyApplication.getContext(),
                        songList.getId(),
                        String.valueOf(songList.getCreator() != null ? songList.getCreator().getId() : -1),
                        songList.getCreateTime(),
                        songList.getLabelString(),
                        songList.getRecommandTime(),
                        commentId,
                        commentUserId,
                        replyId,
                        replyUserId,
                        false);
            }
        });
        ((CommentActionLogic) logic).deleteComment(deleteItem, deleteItem.getSign(), 3, umsHelper);
    }

    @Override
    public void sendReplys(CommentRequest commentRequest, final Replys streamReplyComment) {
        super.sendReplys(commentRequest, streamReplyComment);
        final String commentId = commentRequest.getCommentId();
        String commentUserId = commentRequest.getCommentUserId();
        final String replyId = commentRequest.getReplyId();
        String replyUserId = commentRequest.getReplyUser() != null ? commentRequest.getReplyUser().getId() + "" : null;
        // Key joins the comments id and the content, e.g. "7" and "hi" give "comment7hi".
        umsHelper.addTask("comment" + streamReplyComment.getComments_id() + streamReplyComment.getContent(), new Runnable() {
            @Override
            public void run() {
                UmsReporter.getInstance().reportEventNineFlagB(
                        MyApplication.getContext(),
                        songList.getId(),
                        String.valueOf(songList.getCreator() != null ? songList.getCreator().getId() : -1),
                        songList.getCreateTime(),
                        songList.getLabelString(),
                        songList.getRecommandTime(),
                        commentId,
                        commentUserId,
                        replyId,
                        replyUserId,
                        true);
            }
        });
        ((CommentActionLogic) logic).submitReply(commentRequest.getSign(), streamReplyComment, 3, umsHelper);
    }

    @Override
    protected int getTouchBoundary() {
        // Boundary is the top of commentsView on screen plus 32dp; e.g. a top of 400 px with 32dp
        // converting to 96 px gives 496.
        int[] location = new int[2];
        commentsView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return y + DisplayUtil.dip2px(this, 32);
    }
}
