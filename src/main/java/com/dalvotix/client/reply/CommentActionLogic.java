/*
 * Sends comment actions (posting a reply, deleting a comment or reply, liking and unliking) to one
 * of several request APIs chosen by an int type. Each outcome is reported through the inherited
 * logicCallback with a success or failure flag that differs per action. Each public method first
 * builds an anonymous JsonResponseListener2, then dispatches on type. The listener parses the body
 * with ResponseParser.parseStandard and picks the flag from isSuccess. A type value not handled by
 * a method's switch sends no request and produces no callback. An optional DelayedTaskManager is
 * told to run a keyed task only after a successful post or delete.
 */
package com.dalvotix.client.reply;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.interaction.api.DynamicApi;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.musicbox.request.SongListApi;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.ums.DelayedTaskManager;
import com.dalvotix.client.vlog.VlogApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActionLogic extends ListLogic<Comments> {
    public CommentActionLogic(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }


    /**
     * 提交回复
     */
    public void submitReply(String cat, final Replys reply, int type, final DelayedTaskManager tdm) {
        // The listener changes the passed reply in place and returns that same instance in the
        // result, so the caller sees its new state. The state is 2 after a successful post and 3
        // after a server or network failure; success reports flag 12 and both failure paths report
        // flag 11.
        JsonResponseListener2 responseListener = new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int flag) {
                LogicResult rst = ResponseParser.getInstance().parseStandard(json);
                if (rst.isSuccess()) {
                    CircleEventReporter.reportCircleComment();
                    String id = json.optString("");
                    reply.setId(id);
                    reply.setState(2);
                    rst.setReturnObject(reply);

                    // The callback fires before the delayed task runs, so the listener receives
                    // the posted reply before the task does its work.
                    CommentActionLogic.this.logicCallback(rst, 12);
                    if (tdm != null) {
                        // The task key joins the literal prefix, the parent comment id and the
                        // reply text; for comments_id "42" and content "hi" it is "comment42hi".
                        String tid = "comment" + reply.getComments_id() + reply.getContent();
                        tdm.runTask(tid);
                    }
                } else {
                    reply.setState(3);
                    rst.setReturnObject(reply);
                    rst.setMessage(rst.getMessage());
                    CommentActionLogic.this.logicCallback(rst, 11);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error, int flag) {
                // A network error has no parsed body, so a fresh result is built carrying only the
                // common error text and the failed reply.
                LogicResult rst = new LogicResult();
                reply.setState(3);
                rst.setReturnObject(reply);
                rst.setMessage(BaseLogic.getCommonErrString(error));
                CommentActionLogic.this.logicCallback(rst, 11);
            }

        };
        // Types 1, 3, 4, 5 and 7 all call SongListApi.createComment with identical arguments. Type
        // 2 uses MvRequest with the reply's own id, and type 6 uses VlogApi with getTheReplyID.
        // Any other type sends nothing, and no callback follows.
        switch (type) {
            case 1:
            case 4:
                // getReplyUser() is dereferenced to build the target user id string, so a reply
                // without a target user throws before any request is made.
                SongListApi.getInstance().createComment(responseListener, 1, reply.getRootId(), reply.getRootKind(),
                        reply.getRootOwnerUserId(), reply.getCommentId(), reply.getReplyUser().getId() + "", reply.getContent(),
                        cat, tag);
                break;
            case 2:
                MvRequest.getInstance().operateReplyComment(reply.getRootId(), "1", reply.getContent(), reply.getCommentUserId(), reply.getCommentId(), reply.getId(), 1, tag, responseListener);
                break;
            case 5:
                SongListApi.getInstance().createComment(responseListener, 1, reply.getRootId(), reply.getRootKind(),
                        reply.getRootOwnerUserId(), reply.getCommentId(), reply.getReplyUser().getId() + "", reply.getContent(),
                        cat, tag);
                break;
            case 3:
            case 7:
                SongListApi.getInstance().createComment(responseListener, 1, reply.getRootId(), reply.getRootKind(),
                        reply.getRootOwnerUserId(), reply.getCommentId(), reply.getReplyUser().getId() + "", reply.getContent(),
                        cat, tag);
                break;
            case 6:
                VlogApi.getInstance().replyComment(reply.getRootOwnerUserId(),reply.getRootId(),reply.getContent(),reply.getCommentId(),reply.getTheReplyID(),
                        1,tag,responseListener);
                break;
        }

    }

    /**
     * 删除评论
     */
    public void deleteComment(CommentRequest commentRequest, String cat, int type, final DelayedTaskManager tdm) {
        // Only the comment id and reply id are read inside the listener, so these two are captured
        // as finals.
        final String commentId = commentRequest.getCommentId();
        String rootId = commentRequest.getRootId();
        String rootKind = commentRequest.getRootKind();
        commentRequest.getCommentUserId();
        final String replyId = commentRequest.getReplyId();
        if (commentRequest.getReplyUser() != null) {
            commentRequest.getReplyUser().getId();
        }
        // An empty replyId selects the whole-comment path, with flags 116 on success and 15 on
        // failure. Otherwise the reply path is used, with flags 18 on success and 17 on failure.
        // On success the returned CommentRequest carries only the deleted ids.
        JsonResponseListener2 jrl = new JsonResponseListener2() {

            @Override
            public void onResponseJson(JSONObject json, int flag) {
                LogicResult rst = ResponseParser.getInstance().parseStandard(json);
                if (TextUtils.isEmpty(replyId)) {
                    if (rst.isSuccess()) {
                        CommentRequest bc = new CommentRequest("", "", -1);
                        bc.setComment(commentId, "");
                        rst.setReturnObject(bc);
                        CommentActionLogic.this.logicCallback(rst, 116);
                        if (tdm != null) {
                            // The key is the literal prefix plus the comment id, e.g.
                            // "delete_comment42" for comment "42".
                            String tid = "delete_comment" + commentId;
                            tdm.runTask(tid);
                        }

                    } else {
                        CommentActionLogic.this.logicCallback(rst, 15);
                    }
                } else {
                    if (rst.isSuccess()) {
                        CommentRequest bc = new CommentRequest("", "", -1);
                        bc.setComment(commentId, "");
                        // On the reply path the key uses the reply id, and the task runs before
                        // the callback, the reverse of the whole-comment path.
                        bc.setReplyId(replyId);
                        rst.setReturnObject(bc);
                        if (tdm != null) {
                            String tid = "delete_comment" + bc.getReplyId();
                            tdm.runTask(tid);
                        }
                        CommentActionLogic.this.logicCallback(rst, 18);
                    } else {
                        CommentActionLogic.this.logicCallback(rst, 17);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError e, int flag) {
                // A network error always reports flag 17, the reply-failure flag, even when a
                // whole comment was being deleted.
                CommentActionLogic.this.logicCallback(BaseLogic.getCommonErrString(e), 17);
            }

        };
        // Routing matches submitReply: SongListApi serves types 1, 3, 4, 5 and 7, and MvRequest
        // serves type 2. For type 6, the empty-replyId test picks deleteComment or deleteReply.
        // Any other type sends nothing.
        switch (type) {
            case 1:
            case 4:
                SongListApi.getInstance().deleteComment(jrl, 5, rootId, rootKind,
                        commentId, replyId, "", cat, tag);
                break;
            case 2:
                // The same MvRequest method serves replying and deleting, chosen by the second
                // argument: "1" in submitReply, "2" here, with empty content and user id.
                MvRequest.getInstance().operateReplyComment(rootId, "2", "", "", commentId, replyId, 5, tag, jrl);
                break;
            case 5:
                SongListApi.getInstance().deleteComment(jrl, 5, rootId, rootKind,
                        commentId, replyId, "", cat, tag);
                break;
            case 3:
            case 7:
                SongListApi.getInstance().deleteComment(jrl, 5, rootId, rootKind,
                        commentId, replyId, "", cat, tag);
                break;
            case 6:
                if (TextUtils.isEmpty(replyId)){
                    VlogApi.getInstance().deleteComment(rootId,commentId,5,tag,jrl);
                }else {
                    VlogApi.getInstance().deleteReply(rootId,commentId,replyId,5,tag,jrl);
                }
        }

    }

    /**
     * 点赞
     */
    public void praiseComment(String rootId, String rootKind, final String commentId, String commentUserId, final String replyId, int type, Dynamic dynamic) {
        // On success a circle-like event is reported and the commentId is returned with flag 8; a
        // server or network failure reports flag 7.
        JsonResponseListener2 jrl = new JsonResponseListener2() {

            @Override
            public void onResponseJson(JSONObject json, int flag) {
                LogicResult rst = ResponseParser.getInstance().parseStandard(json);
                if (rst.isSuccess()) {
                    CircleEventReporter.reportCircleLike();
                    rst.setReturnObject(commentId);
                    CommentActionLogic.this.logicCallback(rst, 8);
                } else {
                    CommentActionLogic.this.logicCallback(rst, 7);
                }
            }

            @Override
            public void onErrorResponse(VolleyError e, int flag) {
                CommentActionLogic.this.logicCallback(BaseLogic.getCommonErrString(e), 7);
            }

        };

        // Unlike submitReply and deleteComment, each type here goes to a different API. Type 5
        // falls to default, which sends no request and produces no callback.
        switch (type) {
            case 1:
                MusicPlayer.getInstance().likeSongComment(jrl, String.valueOf(rootId), rootKind, replyId, commentId, commentUserId, 0, tag);
                break;
            case 2:
                MvRequest.getInstance().operateCommentLike(rootId, 1,
                        commentId, 3, tag, jrl);
                break;
            case 3:
            case 7:
                SongListApi.getInstance().likeSongListComment(jrl, 3, rootId, commentId, replyId, tag);
                break;
            case 4:
                // With a null dynamic, type 4 sends nothing, so the caller never receives a
                // callback.
                if (dynamic != null) {
                    DynamicApi.getInstance().likeDynamicComment(dynamic, commentId, 3, tag, jrl);
                }
                break;
            case 6:
                VlogApi.getInstance().likeComment(rootId,commentId,3,tag,jrl);
                break;
            default:
                break;
        }
    }

    /**
     * 取消点赞
     */
    public void cancelPraise(String rootId, String rootKind, final String commentId, String commentUserId, final String replyId, int type, Dynamic dynamic) {

        // This listener mirrors praiseComment's, with flag 5 on success and 6 on failure, and
        // reports no event.
        JsonResponseListener2 jrl = new JsonResponseListener2() {

            @Override
            public void onResponseJson(JSONObject json, int flag) {
                LogicResult rst = ResponseParser.getInstance().parseStandard(json);
                if (rst.isSuccess()) {
                    rst.setReturnObject(commentId);
                    CommentActionLogic.this.logicCallback(rst, 5);
                } else {
                    CommentActionLogic.this.logicCallback(rst, 6);
                }
            }

            @Override
            public void onErrorResponse(VolleyError e, int flag) {
                CommentActionLogic.this.logicCallback(BaseLogic.getCommonErrString(e), 6);
            }

        };
        // Type routing is the same as in praiseComment, calling the matching unlike methods.
        switch (type) {
            case 1:
                MusicPlayer.getInstance().unlikeSongComment(jrl, String.valueOf(rootId), rootKind, replyId, commentId, commentUserId, 0, tag);
                break;
            case 2:
                MvRequest.getInstance().operateCommentLike(rootId, 2,
                        commentId, 2, tag, jrl);
                break;
            case 3:
            case 7:
                SongListApi.getInstance().unlikeSongListComment(jrl, 2, rootId, commentId, replyId, tag);
                break;
            case 4:
                if (dynamic != null) {
                    DynamicApi.getInstance().cancelDynamicCommentLike(dynamic, commentId, 2, tag, jrl);
                }
                break;
            case 6:
                VlogApi.getInstance().cancelLikeComment(rootId,commentId,2,tag,jrl);
                break;
            default:
                break;
        }
    }

    @Override
    protected ArrayList<Comments> parseList(String json, LogicResult result) throws JSONException {
        return null;
    }


}
