/*
 * Loads comment pages, fetches one reply's detail and sends a new comment, turning each server
 * answer into a callback code. parseDataList converts comment-list text into entities.
 * Reply-detail answers carry id 256 and are decoded in onResponseJson after the base class has
 * seen them. sendReply uses its own listener, so its outcomes never pass through onResponseJson:
 * 513 with the updated comment, 1025 on rejection, and 1281 from showError on transport failure.
 */
package com.dalvotix.client.community.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.CmyCommentEntity;
import com.dalvotix.client.community.entity.CmyReplyEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListRequest extends ListLogic<CmyCommentEntity> {

    public CommentListRequest(String tag, LogicCallback l) {
        super(tag, l);
    }

    /**
     * Request id 325100 is passed through unchanged, and the answer comes back to this object as
     * listener.
     */
    public void loadComments(int pid, int page, int pageSize) {
        CircleRequests.getInstance().listComments(pid, page, pageSize, 325100, tag, this);
    }

    /**
     * Uses request id 256, which onResponseJson checks for to decode the reply detail.
     */
    public void loadReplies(int cid, int rid) {
        CircleRequests.getInstance().getReplyDetail(cid, rid, 256, this.tag, this);
    }

    /**
     * The statistics report is made before the request is sent, so it also counts sends that later
     * fail.
     */
    public void sendReply(final CmyCommentEntity comment, int commentId, int sugId, String content, final CmyReplyEntity reply) {
        CommunityStats.reportPostReply(1, 0);
        CircleRequests.getInstance().sendComment(commentId, sugId, content, 257, this.tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int what) {
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                if (result.isSuccess()) {
                    JSONObject sub = json.optJSONObject("data");
                    if (sub != null) {
                        // This local is the id the server gave the new comment, not the commentId
                        // parameter it shadows; if the field is missing, 0 is written into the
                        // entity.
                        int commentId = sub.optInt("comment_id", 0);
                        comment.setComment_id(commentId);
                        result.setReturnObject(comment);
                        CommentListRequest.this.logicCallback(result, 513);
                        // The comment event is reported only when a reply was passed in, using
                        // that reply's post id and reply id.
                        if (reply != null) StatisticsReporter.reportCommentEvent("",String.valueOf(reply.getPost_id()),String.valueOf(reply.getReply_id()),"");
                    }
                } else {
                    CommentListRequest.this.logicCallback(result, 1025);
                }
            }

            @Override
            public void onErrorResponse(VolleyError err, int what) {
                CommentListRequest.this.showError(err);
            }
        });

    }

    /**
     * Server and network errors use string resources, and any other type gets a fixed text with
     * the type appended; every branch reports code 1281.
     */
    protected void showError(VolleyError err) {
        switch (err.getType()) {
            case SERVER:
                logicCallback(getContextString(R.string.server_err), 1281);
                break;
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err), 1281);
                break;
            default:
                logicCallback("出现了一个错误:类型为:" + err.getType(), 1281);
                break;
        }
    }

    @Override
    protected ArrayList<CmyCommentEntity> parseDataList(String str, LogicResult result) throws JSONException {
        ArrayList<CmyCommentEntity> list = parseArray(new JSONArray(str), CmyCommentEntity.class);
        return list;
    }

    @Override
    public void onResponseJson(JSONObject object, int id) {
        super.onResponseJson(object, id);
        if (id == 256) {
            LogicResult result = ResponseParser.getInstance().parseStandard(object);
            if (result.isSuccess()) {
                String reply = object.optString("data", "");
                // A length above 2 skips an empty string and empty containers such as "{}" or
                // "[]", and for those no callback is sent at all.
                if (reply.length() > 2) {
                    result.setReturnObject(GsonUtil.getInstall().fromJson(reply, CmyReplyEntity.class));
                    logicCallback(result, 512);
                }
            }else{
                // Failure codes map 100001 to 1536, 100002 to 1280, and anything else to 1024.
                int rcode = result.getReturnCode();
                if(rcode == 100001){
                    logicCallback(result, 1536);
                } else if (rcode == 100002) {
                    logicCallback(result, 1280);
                } else {
                    logicCallback(result, 1024);
                }
            }

        }
    }

    @Override
    public void onErrorResponse(VolleyError err, int what) {
        super.onErrorResponse(err, what);
    }
}
