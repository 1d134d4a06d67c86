/*
 * Handles a long press on a comment or reply by opening a FeedActionDialog whose options depend on
 * who wrote the item. It first reads the signed-in user from a stored file. When there is none, it
 * may send the user to login and leaves the press unconsumed. When the signed-in user owns the
 * item, it builds a CommentParams and wires the dialog's delete option to a new CommentDeleter
 * that shares this listener's list, handler and positions. When someone else wrote it, the dialog
 * gets delete hidden and report shown.
 */
package com.dalvotix.client.play;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.dialog.FeedActionDialog;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentLongClickListener implements View.OnLongClickListener {

    private Activity activity;
    /**
     * The same list that CommentDeleter later edits; its element type depends on listType.
     */
    private Object dataList;
    private Handler handler;
    private Replys reply;
    private int listType;
    private int replyPosition;
    private int commentPosition;

    /**
     * Created on the first press that shows a dialog, then reused by later presses on this
     * listener, with setData refreshing its content each time.
     */
    private FeedActionDialog replyDialog;

    /**
     * Positions arrive commentPosition first, the reverse of CommentDeleter's constructor order;
     * both are passed on under the matching names.
     */
    public CommentLongClickListener(Activity activity, Object dataList, Handler handler,
                                    int listType, int commentPosition, int replyPosition, Replys replyDto) {
        super();
        this.activity = activity;
        this.dataList = dataList;
        this.handler = handler;
        this.listType = listType;
        this.replyPosition = replyPosition;
        this.commentPosition = commentPosition;
        this.reply = replyDto;
    }

    @Override
    public boolean onLongClick(final View view) {
        // A null result means no sign-in is stored under this fixed file name.
        UserSign userSign = ToolUtils.loadObjectFromFile(activity, "signsx.data");
        if (userSign == null) {
            // Login opens only when the app also reports not logged in and the host activity is a
            // SingBaseCompatActivity that can show it.
            if (!MyApplication.getInstance().isLogin) {
                if (activity instanceof SingBaseCompatActivity){
                    ((SingBaseCompatActivity)activity).toLogin();
                }
            }
            // Returning false leaves the long press unconsumed, so the view's own handling goes
            // on.
            return false;
        }

        // Type 1 looks at the comment in the list first. Types 2 to 4 look only at the reply
        // object passed in.
        switch (listType) {
            case 1:
                List<Comments> data = (ArrayList<Comments>) dataList;
                final Comments commentDto = data.get(commentPosition);
                // Only a state 3 comment gets a dialog here; any other state goes straight on to
                // the reply checks.
                if (commentDto.getState() == 3) {
                    // Ownership is compared by user id. A missing user on either side counts as
                    // not owned.
                    if (userSign.getUser() != null && reply.getUser() != null
                            && reply.getUser().getId() == userSign.getUser().getId()) {
                        String rootId = reply.getRootId();
                        String rootKind = reply.getRootKind();
                        String sign = new UserApi().getLoginSign(this.activity);
                        final CommentParams params = new CommentParams(rootId, rootKind, sign);
                        // Unlike the reply path, the source user here comes from the comment in
                        // the list rather than from the reply.
                        params.setSource(reply.getComments_id(), commentDto.getCommentUserId());
                        params.setTarget(reply.getId(), reply.getReplyUserId());
                        params.setFlag(reply.getRootOwnerUserId());

                        Song song = new Song();
                        // replyId defaults to "0" when the reply carries none.
                        String replyId = "0";

                        if (!TextUtils.isEmpty(reply.getReplyId())) {
                            replyId = reply.getReplyId();
                        }
                        if (!TextUtils.isEmpty(reply.getRootId())) {
                            // The Song only carries the root id and kind for the dialog. An empty
                            // root id leaves the id unset.
                            song.setId(Integer.parseInt(reply.getRootId()));
                        }
                        song.setType(reply.getRootKind());
                        if (replyDialog == null) {
                            replyDialog = new FeedActionDialog(activity, song,
                                    reply.getComments_id(), 3, replyId, false);
                        }
                        ((FeedActionDialog) replyDialog).setData(song, reply.getComments_id(),
                                3, replyId);
                        ((FeedActionDialog) replyDialog).setDeleteListener(new FeedActionDialog.DeleteListener() {

                            @Override
                            public void onSelected() {
                                // Built only when delete is chosen, using the params captured for
                                // this press.
                                CommentDeleter deleter = new CommentDeleter(activity, view,
                                        params, dataList, handler, listType, replyPosition, commentPosition,
                                        reply);
                                deleter.confirmDelete();
                            }
                        });
                        // The visibility setters run after show(), on the dialog already on
                        // screen.
                        replyDialog.show();
                        replyDialog.setDeleteVisible(true);
                        replyDialog.setCopyVisible(true);
                        // For type 1 the copy text is the comment's content, not the reply's.
                        replyDialog.setCopyText(commentDto.getContent());
                        if (reply.getUserID() != userSign.getUser().getId()) {
                            replyDialog.setReportVisible(true);
                        } else {
                            replyDialog.setReportVisible(false);
                        }
                        replyDialog.setInsertPlayVisible(false);
                        // This break ends the switch for the owner case. Only the non-owner case
                        // of a state 3 comment carries on into the reply checks.
                        break;
                    } else {
                        // Non-owner branch: same dialog data but no delete listener is set, delete
                        // is hidden and report is shown.
                        Song song = new Song();
                        String replyId = "0";

                        if (!TextUtils.isEmpty(reply.getReplyId())) {
                            replyId = reply.getReplyId();
                        }
                        if (!TextUtils.isEmpty(reply.getRootId())) {
                            song.setId(Integer.parseInt(reply.getRootId()));
                        }
                        song.setType(reply.getRootKind());

                        if (replyDialog == null) {
                            replyDialog = new FeedActionDialog(activity, song,
                                    reply.getComments_id(), 3, replyId, false);
                        }
                        ((FeedActionDialog) replyDialog).setData(song, reply.getComments_id(),
                                3, replyId);
                        replyDialog.show();
                        replyDialog.setDeleteVisible(false);
                        replyDialog.setReportVisible(true);
                        replyDialog.setInsertPlayVisible(false);
                    }
                }
                // No break: continues with the reply checks below
            case 2:
            // Also reached from type 1. After the non-owner dialog above, these checks may set up
            // and show the same dialog again from the reply's state and owner.
            case 3:
            case 4:
                // Replies in states 0, 2 and 3 get a dialog. Any other state shows nothing, yet
                // the press is still consumed.
                if (reply.getState() == 0
                        || reply.getState() == 2 ||
                        reply.getState() == 3) {

                    if (userSign.getUser() != null && reply.getUser() != null
                            && reply.getUser().getId() == userSign.getUser().getId()) {
                        String rootId = reply.getRootId();
                        String rootKind = reply.getRootKind();
                        String sign = new UserApi().getLoginSign(this.activity);
                        final CommentParams params = new CommentParams(rootId, rootKind, sign);
                        // Here the source user comes from the reply's own comment user id.
                        params.setSource(reply.getComments_id(), reply.getCommentUserId());
                        params.setTarget(reply.getId(), reply.getReplyUserId());
                        params.setFlag(reply.getRootOwnerUserId());

                        Song song = new Song();
                        String replyId = "0";

                        if (!TextUtils.isEmpty(reply.getReplyId())) {
                            replyId = reply.getReplyId();
                        }
                        if (!TextUtils.isEmpty(reply.getRootId())) {
                            song.setId(Integer.parseInt(reply.getRootId()));
                        }
                        song.setType(reply.getRootKind());

                        if (replyDialog == null) {
                            replyDialog = new FeedActionDialog(activity, song,
                                    reply.getComments_id(), 3, replyId, false);
                        }
                        ((FeedActionDialog) replyDialog).setData(song, reply.getComments_id(),
                                3, replyId);
                        ((FeedActionDialog) replyDialog).setDeleteListener(new FeedActionDialog.DeleteListener() {

                            @Override
                            public void onSelected() {
                                CommentDeleter deleter = new CommentDeleter(activity, view,
                                        params, dataList, handler, listType,
                                        replyPosition, commentPosition, reply);
                                deleter.confirmDelete();
                            }
                        });
                        replyDialog.show();

                        replyDialog.setDeleteVisible(true);
                        replyDialog.setInsertPlayVisible(false);
                        replyDialog.setCopyVisible(true);
                        // Copy text here is the reply's content.
                        replyDialog.setCopyText(reply.getContent());
                        if (reply.getUser().getId() != userSign.getUser().getId()) {
                            replyDialog.setReportVisible(true);
                        } else {
                            replyDialog.setReportVisible(false);
                        }
                    } else {
                        // Same data as the owner case, but without a delete listener; delete stays
                        // hidden and report is shown.
                        Song song = new Song();
                        String replyId = "0";

                        if (!TextUtils.isEmpty(reply.getReplyId())) {
                            replyId = reply.getReplyId();
                        }
                        if (!TextUtils.isEmpty(reply.getRootId())) {
                            song.setId(Integer.parseInt(reply.getRootId()));
                        }
                        song.setType(reply.getRootKind());

                        if (replyDialog == null) {
                            replyDialog = new FeedActionDialog(activity, song,
                                    reply.getComments_id(), 3, replyId, false);
                        }
                        ((FeedActionDialog) replyDialog).setData(song, reply.getComments_id(),
                                3, replyId);
                        replyDialog.show();
                        replyDialog.setDeleteVisible(false);
                        replyDialog.setInsertPlayVisible(false);
                        replyDialog.setReportVisible(true);
                    }
                }
                break;
            default:
                break;
        }

        // Reaching here means a sign-in was found, so the press is consumed whether or not a
        // dialog was shown.
        return true;
    }
}
