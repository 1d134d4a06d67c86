/*
 * Wraps the circle comment endpoints for one logic tag: loading a page of comments through the
 * list template, loading one comment's reply detail, and posting a reply. Page loads pass request
 * code 325100, so the inherited list handling parses them with parseList. Reply detail uses code
 * 256 and is dispatched here after the super class has seen the response. Posting uses its own
 * anonymous listener, so its response never reaches onResponseJson of this class, and its network
 * errors go through handleError instead. Results leave through logicCallback with numeric codes
 * that callers switch on.
 */
package com.dalvotix.client.community.presenter;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.ActionLogger;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityEventReporter;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.CmyCommentEntity;
import com.dalvotix.client.community.entity.CmyReplyEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListRequest extends ListLogic<CmyCommentEntity> {


    public CommentListRequest(String logicTag, LogicCallback callback) {
        super(logicTag, callback);
    }

    /**
     * Results arrive under request code 325100, which this class leaves to the inherited list
     * handling, since onResponseJson here only acts on 256.
     */
    public void loadComments(int postId, int page, int pageSize) {
        CircleRequests.getInstance().listComments(postId, page, pageSize, 325100, this.tag, this);
    }

    public void loadCommentReplies(int commentId, int page) {
        CircleRequests.getInstance().getReplyDetail(commentId, page, 256, this.tag, this);
    }

    /**
     * The comment gets its server id only after success: comment_id from the data object, default
     * 0, is written into comment, and the same object is returned with code 513. A success without
     * a data object produces no callback, and a parsed failure gives 1025.
     */
    public void postReply(CmyCommentEntity comment, int postId, int commentId, String content, CmyReplyEntity reply) {
        CommunityEventReporter.reportPostReply(1, 0);
        CircleRequests.getInstance().sendComment(postId, commentId, content, 257, this.tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int requestType) {
                LogicResult logicResult = ResponseParser.getInstance().parse(json);
                if (logicResult.isSuccess()) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        int id = data.optInt("comment_id", 0);
                        comment.setComment_id(id);
                        logicResult.setReturnObject(comment);
                        CommentListRequest.this.logicCallback(logicResult, 513);

                        ActionLogger.log("",String.valueOf(reply.getPost_id()),String.valueOf(reply.getReply_id()),"");
                    }
                } else {
                    CommentListRequest.this.logicCallback(logicResult, 1025);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestType) {
                handleError(volleyError);
            }
        });
    }

    /**
     * Maps the Volley error type to a user message, always with code 1281. Types other than SERVER
     * and NETWORK get a fixed text followed by the type name.
     */
    protected void handleError(VolleyError error) {
        switch (error.getType()) {
            case SERVER:
                logicCallback(getContextString(R.string.server_err), 1281);
                break;
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err), 1281);
                break;
            default:
                logicCallback("出现了一个错误:类型为:" + error.getType(), 1281);
                break;
        }
    }

    @Override
    protected ArrayList<CmyCommentEntity> parseList(String str, LogicResult logicResult) throws JSONException {
        JSONArray jsonArray = new JSONArray(str);
        return parseArray(jsonArray, CmyCommentEntity.class);
    }

    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        super.onResponseJson(json, requestCode);
        switch (requestCode) {
            case 256:
                handleReplyDetail(json);
                break;
        }

    }


    /**
     * A reply-detail response yields 512 with the parsed reply entity. On failure it yields 1536
     * for return code 100001, 1280 for 100002 and 1024 otherwise. A successful payload of two
     * characters or fewer, including a missing data field defaulted to the empty string, produces
     * no callback at all.
     */
    private void handleReplyDetail(JSONObject json) {
        LogicResult logicResult = ResponseParser.getInstance().parse(json);
        if (logicResult.isSuccess()) {
            String data = json.optString("data", "");
            // skip empty payloads such as "{}" or "[]"
            if (data.length() > 2) {
                CmyReplyEntity replyEntity = GsonUtil.getInstall().fromJson(data, CmyReplyEntity.class);
                logicResult.setReturnObject(replyEntity);
                logicCallback(logicResult, 512);
            }
        } else {
            if (logicResult.getReturnCode() == 100001) {
                logicCallback(logicResult, 1536);
            } else if (logicResult.getReturnCode() == 100002) {
                logicCallback(logicResult, 1280);
            } else {
                logicCallback(logicResult, 1024);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestType) {
        super.onErrorResponse(volleyError, requestType);
    }
}
