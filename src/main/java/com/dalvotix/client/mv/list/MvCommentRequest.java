/*
 * Runs the network operations of an MV page: comments and replies, MV info and detail, the play
 * list, MVs by category, follow, like, collect, delete and sending comments or replies. Requests
 * that pass this object as listener return to onResponseJson and onErrorResponse. Both first let
 * ListLogic handle the response, then switch on the request type and report a distinct success or
 * failure code through logicCallback. Like, delete and send use anonymous listeners that report
 * their own codes directly. Their transport errors are routed back into onErrorResponse through
 * reportError. Follow, like-MV and collect first cancel any queued request with the same queue
 * tag, so only the latest one is in flight. parseComments is a static helper that turns comment
 * JSON into Comments objects with nested Replys.
 */
package com.dalvotix.client.mv.list;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.asa.okvolley.RequestQueueManager;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.mv.entity.MVDetailEntity;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.mv.entity.MvPlayEntity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.ums.DelayedTaskManager;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mv取网络数据的操作类
 *
 */
public class MvCommentRequest extends ListLogic<Comments> {


    public MvCommentRequest(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }
    /**
     * Sent as request type 39. No branch of onResponseJson below reacts to that type, so its reply
     * reaches only the superclass call at the top of that method.
     */
    public void loadComments(String mvId) {
        MvRequest.getInstance().shareMv(mvId, 39,tag, this);
    }
    /**
     * Request type 19. The reply is handled by case 19, which reports 8215 with a CommentEntity
     * holding both the normal and the hot comment lists, or 8217 on failure.
     */
    public void loadReplies(String parentId, String pageIndex) {
        MvRequest.getInstance().listComments(parentId, pageIndex,19,tag,this);
    }
    /**
     * Same detail request as loadMvDetail but with type 5. The data is mapped to MVEntity and
     * reported as 6. Failures report 35 when the server's return code is 200037 and 7 otherwise.
     * Type 5 is one of only two types with transport-error handling.
     */
    public void loadMvInfo(String id) {
        MvRequest.getInstance().getMvDetail(id, 5,tag, this);
    }
    /**
     * Type 22 maps the same endpoint's data to MVDetailEntity and reports 23 or 24. A transport
     * error for this type produces no callback from this class.
     */
    public void loadMvDetail(String id) {
        MvRequest.getInstance().getMvDetail(id, 22,tag, this);
    }

    /**
     * Request type 2. Case 2 turns "data" into a List of MvPlayEntity with a Gson TypeToken and
     * reports 3. Any exception while parsing, or a server failure, reports 4.
     */
    public void loadMvPlayList(String lastListCount) {
        MvRequest.getInstance().requestPlay(lastListCount,2,tag,this);
    }

    /**
     * Request type 13. The reply is reported as 14 with a list of MVEntity, which is empty when
     * "data" or its "list" is absent, or as 15 on server failure.
     */
    public void loadMvsByCategory(int categoryId, int orderType,int pageNo, int pageSize) {
        MvRequest.getInstance().listMvsFull(13,categoryId,orderType,pageNo,pageSize,0,tag,this,1);
    }

    /**
     * Uses the fixed queue tag "followMember" instead of this.tag, and cancels every queued
     * request with that tag first. Quick repeated taps therefore leave only the last follow change
     * pending. If there is no queue manager, the cancel is skipped but the request is still sent.
     * The reply is type 8, reported as 9 or 10.
     */
    public void toggleFollow(int type, String userId, String unFollowId) {
        KGLog.e("添加或取消关注");
        RequestQueueManager queue = MyApplication.getRequestQueenManager();
        if (queue != null) {
            queue.cancelAll("followMember");
        }
        MyHomeApi.getInstance().setFollowState(this, userId, type, unFollowId, 8, "followMember");
    }

    public void likeComment(String id, int commentOrReply, String commentID) {
        // Reports on its own listener: for commentOrReply == 1, success is 34 and failure 33; for
        // any other value, 31 and 32. On success the returned object is the commentID, so the
        // caller can find the item to update. Transport errors go to onErrorResponse as type 21,
        // which has no branch there.
        MvRequest.getInstance().operateCommentLike(id, commentOrReply,commentID,21,tag,new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestType) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                if (result.isSuccess()) {
                    // The like event is reported only after the server confirms success, not for
                    // failed likes.
                    CircleEventReporter.reportCircleLike();
                    result.setReturnObject(commentID);
                    if (commentOrReply == 1) {
                        logicCallback(result, 34);
                    } else {
                        logicCallback(result, 31);
                    }
                } else if (commentOrReply == 1) {
                    logicCallback(result, 33);
                } else {
                    logicCallback(result, 32);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestType) {
                reportError(volleyError, requestType);
            }
        });
    }


    /**
     * 删除评论/回复
     * replyId 为空则删除评论，否则删除回复
     */
    public void deleteComment(String songListId, final String commentId, final String replyId, String userId, final DelayedTaskManager taskManager) {
        // The listener decides between comment and reply from replyId alone. An empty replyId
        // means a comment deletion: 30 with the commentId, or 29. Otherwise it is a reply
        // deletion: 28 with a CommentRequest carrying both ids, or 27.
        JsonResponseListener2 listener = new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestType) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                if (TextUtils.isEmpty(replyId)) {
                    if (result.isSuccess()) {
                        result.setReturnObject(commentId);
                        logicCallback(result, 30);
                        // The delayed task runs only after the success callback, keyed
                        // "delete_comment" plus the comment id. taskManager must not be null on
                        // this path.
                        taskManager.runTask("delete_comment" + commentId);
                    } else {
                        logicCallback(result, 29);
                    }
                } else {
                    if (result.isSuccess()) {
                        // The CommentRequest here only carries the comment id and reply id back to
                        // the caller. Its constructor arguments are placeholders.
                        CommentRequest data = new CommentRequest("", "", -1);
                        data.setComment(commentId, "");
                        data.setReplyId(replyId);
                        result.setReturnObject(data);
                        logicCallback(result, 28);
                        // Reply deletions key the delayed task by the reply id, not by the parent
                        // comment id.
                        taskManager.runTask("delete_comment" + data.getReplyId());
                    } else {
                        logicCallback(result, 27);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestType) {
                // Request type 38 matches no branch in onErrorResponse, so the explicit callback
                // on the next line is what tells the caller the deletion failed.
                reportError(volleyError, requestType);
                logicCallback(getContextString(R.string.other_net_err), TextUtils.isEmpty(replyId) ? 29 : 27);
            }
        };
        // Both paths send request type 38 with "2" as the second argument. The comment path also
        // passes the current user's id, while the reply path passes the replyId instead.
        if (TextUtils.isEmpty(replyId)) {
            MvRequest.getInstance().operateComment(songListId, "2","", UserApi.getUserId(), commentId,38,tag,listener);
        } else {
            MvRequest.getInstance().operateReplyComment(songListId, "2", "", "", commentId,replyId,38,tag,listener);
        }
    }

    /**
     * The same Comments object is changed in place and returned in every outcome. Success sets
     * state 2 with the server id and ip_region and reports 37. Server failure or a transport error
     * sets state 3 and reports 36, so the UI can update the pending item either way.
     */
    public void sendComment(String mvId, final Comments comments, int type, final DelayedTaskManager delayedTaskManager) {
        MvRequest.getInstance().operateComment(comments.getRootId(),mvId,comments.getContent(), type,comments.getCommentId(),38,tag,new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestType) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                if (result.isSuccess()) {

                    CircleEventReporter.reportCircleComment();
                    // The delayed task is keyed by "comment" plus the comment text, so two
                    // identical texts share one key.
                    delayedTaskManager.runTask("comment" + comments.getContent());
                    comments.setId(jsonObject.optString("id"));
                    comments.setIpRegion(jsonObject.optString("ip_region"));
                    comments.setState(2);
                    result.setReturnObject(comments);
                    logicCallback(result, 37);
                } else {
                    comments.setState(3);
                    result.setReturnObject(comments);
                    result.setMessage(result.getMessage());
                    logicCallback(result, 36);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestType) {
                // A transport error has no response to parse, so a new result with a fixed network
                // message is built instead.
                LogicResult result = new LogicResult();
                comments.setState(3);
                result.setReturnObject(comments);
                result.setMessage("发送失败,请检查你的网络环境");
                logicCallback(result, 36);
            }
        });
    }


    /**
     * Mirrors sendComment for replies: state 2 and code 26 on success, state 3 and code 25 on
     * failure. Unlike sendComment, it does not copy ip_region from the response.
     */
    public void sendReply(String songListId, final Replys replyComments, final DelayedTaskManager delayedTaskManager) {
        MvRequest.getInstance().operateReplyComment(replyComments.getRootId(), songListId,replyComments.getContent(),
                replyComments.getCommentUserId(),replyComments.getCommentId(),replyComments.getId(),38,tag,new JsonResponseListener2() {
                    @Override
                    public void onResponseJson(JSONObject jsonObject, int requestType) {
                        LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                        if (result.isSuccess()) {

                            CircleEventReporter.reportCircleComment();
                            // The task key joins the parent comment id with the reply text, which
                            // keeps replies with the same text under different comments apart.
                            delayedTaskManager.runTask("comment" + replyComments.getComments_id() + replyComments.getContent());
                            replyComments.setId(jsonObject.optString("id"));
                            replyComments.setState(2);
                            result.setReturnObject(replyComments);
                            logicCallback(result, 26);
                        } else {
                            replyComments.setState(3);
                            result.setReturnObject(replyComments);
                            result.setMessage(result.getMessage());
                            logicCallback(result, 25);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError, int requestType) {
                        LogicResult result = new LogicResult();
                        replyComments.setState(3);
                        result.setReturnObject(replyComments);
                        result.setMessage("发送失败,请检查你的网络环境");
                        logicCallback(result, 25);
                    }
                });
    }

    /**
     * Cancels any earlier request tagged "mv_Parse" before sending, so only the newest like or
     * unlike is pending. Request type 16 reports 17 or 18.
     */
    public void parseMv(String id,int type){
        RequestQueueManager queenManager = MyApplication.getRequestQueenManager();
        if (queenManager != null) {
            queenManager.cancelAll("mv_Parse");
        }
        MvRequest.getInstance().operateLike(id,type,16,"mv_Parse",this);
    }

    /**
     * Cancels earlier "mvCollect" requests first. Request type 1 reports 11 on success and 12 on
     * failure, and a SERVER or NETWORK transport error reports 20.
     */
    public void collectMv(String songListId, int operate) {
        RequestQueueManager queenManager = MyApplication.getRequestQueenManager();
        if (queenManager != null) {
            queenManager.cancelAll("mvCollect");
        }
        MvRequest.getInstance().operateCollect(songListId,operate, 1,"mvCollect",this);
    }


    @Override
    public void onResponseJson(JSONObject jsonObject, int requestType) {
        // The superclass sees every response before the type switch runs, including types that
        // have no branch below.
        super.onResponseJson(jsonObject, requestType);
        LogicResult result = parseLogicResult(jsonObject);
        switch (requestType) {
            case 1:
                if (result.isSuccess()) {
                    logicCallback(result, 11);
                } else {
                    logicCallback(result, 12);
                }
                break;
            case 2:
                if (result.isSuccess()) {
                    try {
                        String data = jsonObject.optString("data");
                        Type type = new TypeToken<List<MvPlayEntity>>(){}.getType();
                        List<MvPlayEntity> list = GsonUtil.getInstall().fromJson(data, type);
                        result.setReturnObject(list);
                        logicCallback(result, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                        logicCallback(result, 4);
                    }
                } else {
                    logicCallback(result, 4);
                }
                break;
            case 5:
                if (result.isSuccess()) {
                    String data = jsonObject.optString("data");
                    result.setReturnObject(GsonUtil.getInstall().fromJson(data, MVEntity.class));
                    logicCallback(result, 6);
                } else {
                    // Return code 200037 gets its own callback code, 35, so the caller can tell
                    // that case apart from other failures.
                    if (result.getReturnCode() ==  200037){
                        logicCallback(result, 35);
                    }else {
                        logicCallback(result, 7);
                    }
                }
                break;
            case 8:
                // getJSONObject throws when "data" is missing or not an object, and that ends in
                // server_err with code 10. When data is an empty object, no callback is made at
                // all. The returned value is 1 only when both "userid" and "follow" are non-null.
                // For example, {"userid":"5","follow":null} gives 0.
                try {
                    if (result.isSuccess()) {
                        JSONObject jo = jsonObject.getJSONObject("data");
                        if (jo.length() != 0) {
                            boolean userid = jo.isNull("userid");
                            boolean follow = jo.isNull("follow");
                            jo.optString("userid");
                            if (follow || userid) {
                                if (!userid) {
                                    result.setReturnObject(0);
                                } else {
                                    result.setReturnObject(0);
                                }
                            } else {
                                result.setReturnObject(1);
                            }
                            logicCallback(result, 9);
                        }
                    } else {
                        logicCallback(result, 10);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10);
                }
                break;
            case 13:
                if (result.isSuccess()) {
                    // optJSONObject returns null for a missing or non-object "data", and
                    // parseMvList turns that into an empty list, so success still reports 14.
                    JSONObject data = jsonObject.optJSONObject("data");
                    result.setReturnObject(parseMvList(data));
                    logicCallback(result, 14);
                } else {
                    logicCallback(result, 15);
                }
                break;
            case 16:
                if (result.isSuccess()) {
                    logicCallback(result, 17);
                } else {
                    logicCallback(result, 18);
                }
                break;
            case 19:
                KGLog.d("解析歌单评论.....");
                // A missing "data" gives two empty lists rather than null, so the caller can
                // always iterate both. A parse error inside parseComments keeps the entries
                // already parsed.
                if (result.isSuccess()) {
                    CommentEntity comments = new CommentEntity();
                    JSONObject datas = jsonObject.optJSONObject("data");
                    if (datas != null) {
                        ArrayList<Comments> commentses = new ArrayList<>();
                        JSONArray ja = datas.optJSONArray("comments");
                        parseComments(commentses, ja);
                        comments.setCommentses(commentses);
                    } else {
                        comments.setCommentses(new ArrayList<Comments>());
                    }
                    if (datas != null) {
                        ArrayList<Comments> hotComments = new ArrayList<>();
                        JSONArray ja = datas.optJSONArray("hotList");
                        parseComments(hotComments, ja);
                        comments.setHotComments(hotComments);
                    } else {
                        comments.setHotComments(new ArrayList<Comments>());
                    }
                    result.setReturnObject(comments);
                    logicCallback(result, 8215);
                } else {
                    logicCallback(result, 8217);
                }
                break;
            case 22:
                if (result.isSuccess()) {
                    String data = jsonObject.optString("data");
                    result.setReturnObject(GsonUtil.getInstall().fromJson(data, MVDetailEntity.class));
                    logicCallback(result, 23);
                } else {
                    logicCallback(result, 24);
                }
                break;

        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestType) {
        // Only types 1 and 5 are mapped. A SERVER error sends server_err. A NETWORK error checks
        // connectivity and sends "unavailable" when the device is offline, or the generic network
        // message otherwise. Other error categories, and every other type, produce no callback
        // here.
        super.onErrorResponse(volleyError, requestType);
        switch (requestType) {
            case 1:
                switch (volleyError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 20);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 20);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 20);
                        }
                        break;
                }
                break;
            case 5:
                switch (volleyError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 7);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 7);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 7);
                        }
                        break;
                }
                break;
        }
    }


    /**
     * Sends listener errors through the shared onErrorResponse, so they are handled only for
     * request types 1 and 5.
     */
    private void reportError(VolleyError volleyError, int requestType) {
        onErrorResponse(volleyError, requestType);
    }

    /**
     * Returns an empty list, never null, when data is null or its "list" is missing or empty. Each
     * element is mapped by Gson from its string form.
     */
    private ArrayList<MVEntity> parseMvList(JSONObject data){
        ArrayList<MVEntity> list = new ArrayList<>();
        JSONArray array = null;
        if (data!=null){
            array = data.optJSONArray("list");
        }
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                MVEntity entity = GsonUtil.getInstall().fromJson(array.optString(i), MVEntity.class);
                list.add(entity);
            }
        }
        return list;
    }

    @Override
    protected ArrayList<Comments> parseListData(String str, LogicResult result) throws JSONException {
        return null;
    }

    /**
     * Appends to the caller's list rather than returning a new one. Text fields go through
     * StringUtil.changeSign before they are stored. Each reply is linked to its parent through
     * setComments_id with the parent's ids.
     */
    public static void parseComments(ArrayList<Comments> datas, JSONArray ja) {
        try {
            if (ja != null && ja.length() != 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = new JSONObject(ja.getString(i));
                    Comments comment = new Comments();
                    comment.setId(jo.optString("id"));
                    comment.setIpRegion(jo.optString("ip_region"));
                    comment.setContent(StringUtil.changeSign(jo.optString("content")));
                    ArrayList<Replys> replyList = new ArrayList<>();
                    if (!jo.isNull("replys")) {
                        // The raw "replys" text must be longer than two characters, so an empty
                        // array "[]" of length 2 is skipped without parsing.
                        if (jo.getString("replys").length() > 2) {
                            JSONArray reArray = jo.optJSONArray("replys");
                            for (int j = 0; j < reArray.length(); j++) {
                                JSONObject json = reArray.getJSONObject(j);
                                Replys reply = new Replys();
                                reply.setId(json.optString("id"));
                                if (!json.isNull("content")) {
                                    reply.setContent(StringUtil.changeSign(json.getString("content")));
                                }
                                if (!json.isNull("createTime")) {
                                    reply.setCreateTime(json.optString("createTime"));
                                }
                                if (!json.isNull("user")) {
                                    reply.setUser(SongParser.parseUser(new JSONObject(json.getString("user"))));
                                }
                                if (!json.isNull("replyUser")) {
                                    reply.setReplyUser(SongParser.parseUser(new JSONObject(json.getString("replyUser"))));
                                }
                                reply.setIpRegion(json.optString("ip_region"));
                                reply.setComments_id(comment.getId(), comment.getCommentUserId());
                                replyList.add(reply);
                            }
                        }
                    }
                    comment.setReplys(replyList);
                    if (!jo.isNull("repliesCount")) {
                        comment.setRepliesCount(jo.getInt("repliesCount"));
                    }
                    if (!jo.isNull("createTime")) {
                        comment.setCreateTime(jo.getString("createTime"));
                    }
                    if (!jo.isNull("user")) {
                        comment.setUser(SongParser.parseUser(new JSONObject(jo.getString("user"))));
                    }
                    if (!jo.isNull("like")) {
                        comment.setPraiseCount(jo.optInt("like"));
                    }
                    // Only the value 1 means liked. A missing "isLike" defaults to 0 and gives
                    // false.
                    boolean isLike = jo.optInt("isLike", 0) == 1;
                    comment.setIsPraise(isLike);
                    datas.add(comment);
                }
            }
        } catch (JSONException e) {
            // The first JSONException stops the loop. Comments added before it stay in datas and
            // the rest are dropped.
            e.printStackTrace();
        }
    }
}
