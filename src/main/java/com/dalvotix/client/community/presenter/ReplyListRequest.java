/*
 * Drives the reply side of a post: loading post detail, paging replies, publishing a reply with
 * text, images or music, and commenting on a reply. Pages with sort 0 go through the list template
 * (code 325100) and parseList. Other sorts and the post detail come back through onResponseJson as
 * codes 260 and 256 after the super class has handled them. Publishing calls use their own
 * anonymous listeners, which report success, failure and network errors themselves. The postId set
 * through setPostId is stamped on every parsed reply and written to the action log, so it should
 * be set before loading.
 */
package com.dalvotix.client.community.presenter;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.ActionLogger;
import com.dalvotix.client.AppTaskManager;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityEventReporter;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.CmyCommentEntity;
import com.dalvotix.client.community.entity.CmyReplyEntity;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyListRequest extends ListLogic<CmyReplyEntity> {

    /**
     * Stays 0 until setPostId is called; every reply parsed by parseList or handleReplyList is
     * stamped with this value.
     */
    private int postId = 0;

    public ReplyListRequest(String logicTag, LogicCallback callback) {
        super(logicTag, callback);
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void loadReplies(int commentId) {
        // Passes commentId as the id to getPostDetail with page 1; handlePostDetail handles the
        // response under code 256.
        CircleRequests.getInstance().getPostDetail(commentId, 1, 256, this.tag, this);
    }

    /**
     * imgPaths must not be null, because its length is read for reporting. Success yields 513 with
     * the updated reply and a parsed failure 1025. SERVER, NETWORK or UNKNOW network errors yield
     * 1281.
     */
    public void postReplyWithMedia(CmyReplyEntity reply,
                                   int commentId, String content,
                                   String musicPath, long musicDuration,
                                   JSONArray imgPaths,String picPathOrder) {
        // report which kind of content is being published
        if (!TextUtils.isEmpty(content) && imgPaths.length() == 0)
            CommunityEventReporter.reportPostReply(0, 0);
        if (TextUtils.isEmpty(content) && imgPaths.length() > 0)
            CommunityEventReporter.reportPostReply(0, 1);
        // The music check is independent of the text and image checks. Text plus music reports
        // both (0, 0) and (0, 2), while music alone reports only (0, 2).
        if (!TextUtils.isEmpty(musicPath))
            CommunityEventReporter.reportPostReply(0, 2);
        if (!TextUtils.isEmpty(content) && imgPaths.length() > 0)
            CommunityEventReporter.reportPostReply(0, 3);
        CircleRequests.getInstance().sendReply(commentId, content, musicPath, musicDuration, imgPaths,picPathOrder, 257, this.tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int requestType) {
                handlePostReplyResponse(reply, json, commentId);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestType) {
                switch (volleyError.getType()) {
                    case SERVER:
                        ReplyListRequest.this.logicCallback(getContextString(R.string.server_err), 1281);
                        break;
                    case NETWORK:
                        ReplyListRequest.this.logicCallback(getContextString(R.string.other_net_err), 1281);
                        break;
                    case UNKNOW:
                        ReplyListRequest.this.logicCallback("出现了一个错误:类型为:" + volleyError.getType(), 1281);
                        break;
                }
            }
        });
    }

    /**
     * Sends under code 258 with commentId and atUserId. On success it notifies AppTaskManager
     * before looking at the data object, so the notification happens even when no data object
     * arrives and no callback follows. The new comment gets comment_id (default 0) and is appended
     * to the reply's comment list, or to a fresh list when the reply has none. It is returned with
     * code 514 and commentId in arg1. Parsed failures give 1026 and network errors 1282.
     */
    public void postComment(CmyReplyEntity replyEntity, CmyCommentEntity comment, int commentId, int atUserId, String content) {
        CommunityEventReporter.reportPostReply(0, 0);
        CircleRequests.getInstance().sendComment(commentId, atUserId, content, 258, this.tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int requestType) {
                LogicResult logicResult = ResponseParser.getInstance().parse(json);
                if (logicResult.isSuccess()) {
                    ArrayList<CmyCommentEntity> comments = replyEntity.getComment();
                    if (comments == null)
                        comments = new ArrayList<>();
                    AppTaskManager.notifyPublished();
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        int id = data.optInt("comment_id", 0);
                        comment.setComment_id(id);
                        comments.add(comment);
                        logicResult.setArg1(commentId);
                        logicResult.setReturnObject(comment);
                        ReplyListRequest.this.logicCallback(logicResult, 514);

                        ActionLogger.log("",String.valueOf(postId),String.valueOf(commentId),"");
                    }
                } else {
                    ReplyListRequest.this.logicCallback(logicResult, 1026);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestType) {
                switch (volleyError.getType()) {
                    case SERVER:
                        ReplyListRequest.this.logicCallback(getContextString(R.string.server_err), 1282);
                        break;
                    case NETWORK:
                        ReplyListRequest.this.logicCallback(getContextString(R.string.other_net_err), 1282);
                        break;
                    case UNKNOW:
                        ReplyListRequest.this.logicCallback("出现了一个错误:类型为:" + volleyError.getType(), 1282);
                        break;
                }
            }
        });
    }

    /**
     * For example, sort 1 sends code 260, whose result arrives from handleReplyList as 516 with
     * the list, or 1028 when empty or failed.
     */
    public void loadRepliesPage(int postId, int page, int pageSize, int sort, int orderHash, int orderId) {
        // sort 0 goes through the list template's request code, others are handled here
        if (sort == 0) {
            CircleRequests.getInstance().listReplies(postId, page, pageSize, sort, orderHash, orderId, 325100, this.tag, this);
        } else {
            CircleRequests.getInstance().listReplies(postId, page, pageSize, sort, orderHash, orderId, 260, this.tag, this);
        }
    }

    @Override
    protected ArrayList<CmyReplyEntity> parseList(String str, LogicResult logicResult) throws JSONException {
        // A non-array payload throws JSONException; otherwise each parsed reply is stamped with
        // postId before the list is returned.
        final JSONArray jsonArray = new JSONArray(str);
        ArrayList<CmyReplyEntity> list = parseArray(jsonArray, CmyReplyEntity.class);
        assignPostId(list);
        return list;
    }

    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        super.onResponseJson(json, requestCode);
        switch (requestCode) {
            case 256:
                handlePostDetail(json);
                break;
            case 260:
                handleReplyList(json);
                break;
        }
    }

    /**
     * A successful but empty list and a failed response share code 1028.
     */
    private void handleReplyList(JSONObject json) {
        LogicResult logicResult = ResponseParser.getInstance().parse(json);
        if (logicResult.isSuccess()) {
            JSONArray data = json.optJSONArray("data");
            List<CmyReplyEntity> list = parseArray(data, CmyReplyEntity.class);
            if (list.size() > 0) {
                assignPostId(list);
                logicResult.setReturnObject(list);
                logicCallback(logicResult, 516);
            } else
                logicCallback(logicResult, 1028);
        } else {
            logicCallback(logicResult, 1028);
        }
    }

    private void assignPostId(List<CmyReplyEntity> list) {
        for (CmyReplyEntity entity : list) {
            entity.setPost_id(postId);
        }
    }

    /**
     * Fills reply_id and level from the data object, each defaulting to 0, then returns the same
     * reply with 513 and logs commentId and replyId. AppTaskManager is notified on any success,
     * even when no data object follows and no callback is made.
     */
    private void handlePostReplyResponse(CmyReplyEntity reply, JSONObject json, int commentId) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            AppTaskManager.notifyPublished();
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                int replyId = data.optInt("reply_id", 0);
                reply.setLevel(data.optInt("level", 0));
                reply.setReply_id(replyId);
                result.setReturnObject(reply);
                this.logicCallback(result, 513);

                ActionLogger.log("",String.valueOf(commentId),String.valueOf(replyId),"");
            }
        } else {
            this.logicCallback(result, 1025);
        }
    }

    /**
     * The post gets this logic's play page and play source before being returned with 512. Return
     * code 100001 maps to 1280 here and every other failure to 1024.
     */
    private void handlePostDetail(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            String data = json.optString("data");
            Post post = GsonUtil.getInstall().fromJson(data, Post.class);
            post.setPlayPage(getPlayPage());
            post.setPlaySource(getPlaySource());
            result.setReturnObject(post);
            logicCallback(result, 512);
        } else {
            if (result.getReturnCode() == 100001) {
                logicCallback(result, 1280);
            } else {
                logicCallback(result, 1024);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestType) {
        super.onErrorResponse(volleyError, requestType);
        // Only post-detail requests (code 256) get extra error handling here, through handleError.
        switch (requestType) {
            case 256:
                handleError(volleyError);
                break;
        }
    }
}
