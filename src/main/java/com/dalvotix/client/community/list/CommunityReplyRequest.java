/*
 * Backs a post detail screen. It loads the post with code 256 and pages its replies, using code
 * 325100 through the base class's list paging for order 0 and code 260 otherwise. It also sends
 * replies (257) and comments (258) through anonymous listeners. Each outcome is delivered as a
 * callback code. The postId field set by setPostId is stamped on every parsed reply and used in
 * comment statistics; it is independent of the post_id arguments the send methods receive. The
 * base class's response and error handlers run before this class's own switch.
 */
package com.dalvotix.client.community.list;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.community.CommunityStats;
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

public class CommunityReplyRequest extends ListLogic<CmyReplyEntity> {

    /**
     * This stays 0 until setPostId is called, and assignPostId stamps this value on replies
     * whatever post the request was for.
     */
    private int postId = 0;

    public CommunityReplyRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void loadReplyList(int postId) {
        CircleRequests.getInstance().getPostDetail(postId, 1, 256, tag, this);
    }

    public void sendReply(final CmyReplyEntity reply, final int post_id, String content, String reply_user, long reply_id, JSONArray images, String location) {
        // images must be non-null, because its length is read in every check. Reply statistics are
        // reported by type: 0 for text only, 1 for images only, 3 for text and images, and 2
        // whenever a reply_user is given. A reply to a user that has text therefore reports two
        // types.
        if (!TextUtils.isEmpty(content) && images.length() == 0)
            CommunityStats.reportPostReply(0, 0);
        if (TextUtils.isEmpty(content) && images.length() > 0)
            CommunityStats.reportPostReply(0, 1);
        if (!TextUtils.isEmpty(reply_user))
            CommunityStats.reportPostReply(0, 2);
        if (!TextUtils.isEmpty(content) && images.length() > 0)
            CommunityStats.reportPostReply(0, 3);
        CircleRequests.getInstance().sendReply(post_id, content, reply_user, reply_id, images, location, 257, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject j, int code) {
                // The reply entity passed in is completed from the response in
                // handleReplyResponse.
                handleReplyResponse(reply, j, post_id);
            }

            @Override
            public void onErrorResponse(VolleyError error, int code) {
                // Errors are turned into messages by type, all sent with code 1281; an error type
                // not listed here produces no callback.
                switch (error.getType()) {
                    case NETWORK:
                        logicCallback(BaseLogic.getContextString(R.string.other_net_err), 1281);
                        break;
                    case SERVER:
                        logicCallback(BaseLogic.getContextString(R.string.server_err), 1281);
                        break;
                    case UNKNOW:
                        logicCallback("出现了一个错误:" + "类型为:" + error.getType(), 1281);
                        break;
                }
            }
        });
    }

    public void sendComment(final CmyReplyEntity reply, final CmyCommentEntity comment, final int post_id, int reply_id, String content) {
        // Every comment is reported as statistics type 0.
        CommunityStats.reportPostReply(0, 0);
        CircleRequests.getInstance().sendComment(post_id, reply_id, content, 258, tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject j, int code) {
                LogicResult result = ResponseParser.getInstance().parseStandard(j);
                if (result.isSuccess()) {
                    ArrayList<CmyCommentEntity> comments = reply.getComment();
                    if (comments == null) comments = new ArrayList<>();
                    CircleEventReporter.reportCircleComment();
                    JSONObject data = j.optJSONObject("data");
                    // On success with a "data" object, the reply's comment count goes up by one
                    // and the new comment, whose id defaults to 0 when missing, is appended to the
                    // reply's list.
                    if (data != null) {
                        reply.setComment_cnt(reply.getComment_cnt() + 1);
                        comment.setComment_id(data.optInt("comment_id", 0));
                        comments.add(comment);
                        result.setArg1(post_id);
                        result.setReturnObject(comment);
                        logicCallback(result, 514);
                        // This statistic combines the postId field with the post_id argument of
                        // this call.
                        StatisticsReporter.reportCommentEvent("", String.valueOf(CommunityReplyRequest.this.postId), String.valueOf(post_id), "");
                        return;
                    }
                }
                // Both a failed reply and a successful one without "data" end here with 1026.
                logicCallback(result, 1026);
            }

            @Override
            public void onErrorResponse(VolleyError error, int code) {
                // The same error-type mapping as for replies, but sent with code 1282.
                switch (error.getType()) {
                    case NETWORK:
                        logicCallback(BaseLogic.getContextString(R.string.other_net_err), 1282);
                        break;
                    case SERVER:
                        logicCallback(BaseLogic.getContextString(R.string.server_err), 1282);
                        break;
                    case UNKNOW:
                        logicCallback("出现了一个错误:" + "类型为:" + error.getType(), 1282);
                        break;
                }
            }
        });
    }

    public void loadReplyPage(int post_id, int page, int pageSize, int order, int userId, int replyCommentNum) {
        // order 0 goes through the list template's paging code, other orders are handled here
        if (order == 0)
            CircleRequests.getInstance().listReplies(post_id, page, pageSize, order, userId, replyCommentNum, 325100, tag, this);
        else CircleRequests.getInstance().listReplies(post_id, page, pageSize, order, userId, replyCommentNum, 260, tag, this);
    }


    @Override
    protected ArrayList<CmyReplyEntity> parseList(String jcontent, LogicResult result) throws JSONException {
        // Replies on a page are stamped with the field postId before they are returned to the base
        // class.
        ArrayList<CmyReplyEntity> replyEntities = parseArray(new JSONArray(jcontent), CmyReplyEntity.class);
        assignPostId(replyEntities);
        return replyEntities;
    }

    @Override
    public void onResponseJson(JSONObject jdata, int requestCode) {
        // Code 325100 pages are handled entirely by the base class; only 256 and 260 are handled
        // here.
        super.onResponseJson(jdata, requestCode);
        switch (requestCode) {
            case 256:
                handlePostDetail(jdata);
                break;
            case 260:
                handleReplyList(jdata);
                break;
        }
    }

    private void handleReplyList(JSONObject jcontent) {
        LogicResult result = ResponseParser.getInstance().parseStandard(jcontent);
        if (result.isSuccess()) {
            ArrayList<CmyReplyEntity> replies = parseArray(jcontent.optJSONArray("data"), CmyReplyEntity.class);
            // An empty page is reported with 1028, the same code as a failed request.
            if (replies.size() > 0) {
                assignPostId(replies);
                result.setReturnObject(replies);
                logicCallback(result, 516);
            } else logicCallback(result, 1028);
        } else {
            logicCallback(result, 1028);
        }
    }

    private void assignPostId(List<CmyReplyEntity> replies) {
        for (CmyReplyEntity replyEntity : replies) {
            replyEntity.setPost_id(postId);
        }
    }

    private void handleReplyResponse(CmyReplyEntity reply, JSONObject jresponse, final int poiId) {
        LogicResult result = ResponseParser.getInstance().parseStandard(jresponse);
        if (result.isSuccess()) {
            CircleEventReporter.reportCircleComment();
            JSONObject data = jresponse.optJSONObject("data");
            if (data != null) {
                // The reply id and level default to 0 when missing. Callback 513 and the statistic
                // are sent only when "data" is present.
                int replyId = data.optInt("reply_id", 0);
                reply.setLevel(data.optInt("level", 0));
                reply.setReply_id(replyId);
                result.setReturnObject(reply);
                logicCallback(result, 513);
                StatisticsReporter.reportCommentEvent("", String.valueOf(poiId), String.valueOf(replyId), "");
            }
        } else {
            logicCallback(result, 1025);
        }
    }

    private void handlePostDetail(JSONObject jdata) {
        LogicResult result = ResponseParser.getInstance().parseStandard(jdata);
        if (result.isSuccess()) {
            Post post = GsonUtil.getInstall().fromJson(jdata.optString("data"), Post.class);
            // The play page and source come from the base class's getters, unlike parsePosts in
            // the plate list, which clears them.
            post.setPlayPage(getPlayPage());
            post.setPlaySource(getPlaySource());
            result.setReturnObject(post);
            logicCallback(result, 512);
        } else {
            // Return code 100001 gets its own callback, 1280; any other failure gets 1024.
            if (result.getReturnCode() == 100001) {
                logicCallback(result, 1280);
            } else {
                logicCallback(result, 1024);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // After the base handler, only code 256 also goes through handleError, so errors on 260
        // reach the base class alone.
        super.onErrorResponse(error, requestCode);
        switch (requestCode) {
            case 256:
                handleError(error);
                break;
        }
    }
}
