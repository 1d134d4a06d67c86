/*
 * Sends the MV screens' network calls through the MvRequest and VisitorApi singletons and turns
 * each reply into a LogicResult passed to logicCallback with a numeric result code. Calls that
 * pass this object as listener come back through onResponseJson and onErrorResponse, which switch
 * on the response id. Posting, replying, deleting and liking use their own anonymous listeners
 * with their own success and failure codes. Collect, follow and parse requests first cancel
 * earlier requests under their own queue tag. The static parseComments helper turns comment arrays
 * into Comments with nested Replys.
 */
package com.dalvotix.client.mv.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.debug.KGLog;
import com.asa.okvolley.RequestQueueManager;
import com.dalvotix.client.AppTaskManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.mv.entity.MVDetailEntity;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.mv.entity.MvPlayEntity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorApi;
import com.dalvotix.client.play.ReplyParams;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.song.SongParser;
import com.dalvotix.client.ums.DelayedTaskManager;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MV评论request，主要处理了评论，包括新增评论，加载评论，
 * 以及删除评论，点赞，添加回复等逻辑操作
 */

public class MvCommentRequest extends ListLogic<Comments> {
    public MvCommentRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadComments(String id) {
        MvRequest.getInstance().shareMv(id, 39, this.tag, this);
    }

    /**
     * On success the server id is copied into comments, its state becomes 2 and code 37 is sent; a
     * refusal or a network error sets state 3 and sends 36. Both paths return the same Comments
     * object, so the caller can update its pending row in place. For example, content "nice" calls
     * registry.runTask with "commentnice".
     */
    public void postComment(String id, final Comments comments, final int appType, final DelayedTaskManager registry) {
        MvRequest.getInstance().operateComment(comments.getRootId(), id, comments.getContent(), appType, comments.getCommentId(), 38, this.tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject response, int flag) {
                LogicResult r = ResponseParser.getInstance().parse(response);
                if (r.isSuccess()) {
                    AppTaskManager.onCommentSuccess();
                    registry.runTask("comment" + comments.getContent());
                    comments.setId(response.optString("id"));
                    comments.setState(2);
                    r.setReturnObject(comments);
                    logicCallback(r, 37);
                } else {
                    comments.setState(3);
                    r.setReturnObject(comments);
                    r.setMessage(r.getMessage());
                    logicCallback(r, 36);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int flag) {
                // There is no response to parse, so a fresh LogicResult carries the comment back
                // with a fixed network-failure message.
                LogicResult r = new LogicResult();
                comments.setState(3);
                r.setReturnObject(comments);
                r.setMessage("发送失败,请检查你的网络环境");
                logicCallback(r, 36);
            }
        });
    }

    /**
     * Works like postComment, but success sends 26 and failure sends 25. The registry key joins
     * the parent comment id and the content, so comments_id "88" with content "hi" gives
     * "comment88hi".
     */
    public void postReply(String id, final Replys replys, final DelayedTaskManager registry) {
        MvRequest.getInstance().operateReplyComment(replys.getRootId(), id, replys.getContent(), replys.getCommentUserId(), replys.getCommentId(), replys.getId(),
                38, this.tag, new JsonResponseListener() {
                    @Override
                    public void onResponseJson(JSONObject response, int flag) {
                        LogicResult r = ResponseParser.getInstance().parse(response);
                        if (r.isSuccess()) {
                            AppTaskManager.onCommentSuccess();
                            registry.runTask("comment" + replys.getComments_id() + replys.getContent());
                            replys.setId(response.optString("id"));
                            replys.setState(2);
                            r.setReturnObject(replys);
                            logicCallback(r, 26);
                        } else {
                            replys.setState(3);
                            r.setReturnObject(replys);
                            r.setMessage(r.getMessage());
                            logicCallback(r, 25);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int flag) {
                        LogicResult r = new LogicResult();
                        replys.setState(3);
                        r.setReturnObject(replys);
                        r.setMessage("发送失败,请检查你的网络环境");
                        logicCallback(r, 25);
                    }
                });
    }

    /*删除评论*/
    public void deleteComment(String rootId, final String commentId, final String replyId, String userId, final DelayedTaskManager registry) {

        // One listener serves both kinds of delete; an empty or null replyId means a top-level
        // comment. A comment delete reports 30 with commentId, or 29. A reply delete reports 28
        // with a ReplyParams holding both ids, or 27. On success, registry.runTask receives
        // "delete_comment" plus the deleted id after the callback.
        final JsonResponseListener listener = new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject response, int flag) {
                LogicResult r = ResponseParser.getInstance().parse(response);
                if (TextUtils.isEmpty(replyId)) {//删除的是评论
                    if (r.isSuccess()) {
                        r.setReturnObject(commentId);
                        logicCallback(r, 30);
                        registry.runTask("delete_comment" + commentId);
                    } else {
                        logicCallback(r, 29);
                    }
                } else {//删除的是评论的回复
                    if (r.isSuccess()) {
                        // Here ReplyParams only carries the two ids back; the empty strings and -1
                        // fill its other constructor arguments.
                        ReplyParams replyParams = new ReplyParams("", "", -1);
                        replyParams.setCommentsId(commentId, "");
                        replyParams.setReplyId(replyId);
                        r.setReturnObject(replyParams);
                        logicCallback(r, 28);
                        registry.runTask("delete_comment" + replyParams.getReplyId());
                    } else {
                        logicCallback(r, 27);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int flag) {
                // First runs this class's onErrorResponse, which adds messages only for ids 1 and
                // 5. Then it reports the network-error text as 29 or 27, using the same replyId
                // test as the success path.
                forwardError(error, flag);
                if (TextUtils.isEmpty(replyId)) {
                    logicCallback(getContextString(R.string.other_net_err), 29);
                } else {
                    logicCallback(getContextString(R.string.other_net_err), 27);
                }
            }
        };


        // Uses the same replyId test as the listener, so the reported codes always match the kind
        // of item deleted.
        if (TextUtils.isEmpty(replyId)) {//删除的是评论
            MvRequest.getInstance().operateComment(rootId, "2", "", UserApi.getUserId(),
                    commentId, 38, this.tag, listener);
        } else {//删除的是回复
            MvRequest.getInstance().operateReplyComment(rootId, "2", "", "",
                    commentId, replyId, 38, this.tag, listener);
        }
    }

    /**
     * Inside an anonymous JsonResponseListener, an unqualified onErrorResponse call resolves to
     * that listener's own method. This helper lets those listeners reach the override below.
     */
    private void forwardError(VolleyError error, int flag) {
        onErrorResponse(error, flag);
    }


    /*新增收藏MV*/
    public void collectMv(String mvId, int operation) {
        // Cancelling earlier "mvCollect" requests keeps a quick toggle from leaving an older
        // request in flight, and the separate tag leaves this object's other requests alone. If
        // there is no queue, nothing is cancelled and the request still goes out.
        RequestQueueManager queen = MyApplication.getRequestQueenManager();
        if (queen != null) {
            queen.cancelAll("mvCollect");
        }
        MvRequest.getInstance().operateCollect(mvId, operation, 1, "mvCollect", this);
    }

    /**
     * 歌单/MV评论点赞或者取消点赞
     */
    public void setCommentLike(final String commentId, final int like, final String userId) {
        // When like equals 1, success reports 34 and failure reports 33; any other value, such as
        // 0, reports 31 and 32. Success returns userId as the result object. A network error is
        // only forwarded to onErrorResponse, so no like-specific code is sent for it.
        MvRequest.getInstance().operateCommentLike(commentId, like, userId, 21, this.tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject response, int id) {
                LogicResult r = ResponseParser.getInstance().parse(response);
                if (r.isSuccess()) {
                    AppTaskManager.onLike();
                    r.setReturnObject(userId);
                    if (like == 1) {
                        logicCallback(r, 34);
                    } else {
                        logicCallback(r, 31);
                    }
                } else {
                    if (like == 1) {
                        logicCallback(r, 33);
                    } else {
                        logicCallback(r, 32);
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error, int flag) {
                forwardError(error, flag);
            }
        });
    }

    /*加载MV评论*/
    public void loadMvComments(String gid, String type) {
        MvRequest.getInstance().listComments(gid, type, 19, this.tag, this);
    }

    /*关注用户*/
    public void followUser(final int flag, String memberid, String followId) {
        KGLog.e("添加或取消关注");
        // Earlier "followMember" requests are cancelled first, in the same way as collectMv.
        RequestQueueManager queen = MyApplication.getRequestQueenManager();
        if (queen != null) {
            queen.cancelAll("followMember");
        }
        VisitorApi.getInstance().followMember(this, memberid, flag, followId, 8, "followMember");
    }

    /*获取MV简要信息*/
    public void loadMvSummary(String id) {
        MvRequest.getInstance().getMvDetail(id, 5, this.tag, this);
    }

    /*加载不同筛选信息的MV列表*/
    public void loadMvListByPage(int psize, int ptype, int reqtype, int start) {
        MvRequest.getInstance().listMvsFull(13, psize, ptype, reqtype, start, 2, tag, this,1);
    }

    /*请求当前MV的播放地址*/
    public void loadMvPlayData(String id) {
        MvRequest.getInstance().requestPlay(id, 2, this.tag, this);
    }

    /*解析MV*/
    public void parseMv(String id, int quality) {
        // Uses the same cancel-then-send pattern under the "mv_Parse" tag.
        RequestQueueManager queen = MyApplication.getRequestQueenManager();
        if (queen != null) {
            queen.cancelAll("mv_Parse");
        }
        MvRequest.getInstance().operateLike(id, quality, 16, "mv_Parse", this);
    }

    /*获取MV详情*/
    public void loadMvDetail(String mid) {
        MvRequest.getInstance().getMvDetail(mid, 22, this.tag, this);
    }


    @Override
    protected ArrayList<Comments> parseList(String json, LogicResult result) throws JSONException {
        return null;
    }

    /**
     * After the superclass runs, ids 1 and 5 map a NETWORK error to the no-connection text when
     * ToolUtils.checkNetwork finds no network, and to the general network text otherwise. A SERVER
     * error maps to the server text. Id 1 sends these as 20 and id 5 sends them as 7. Other error
     * types and other ids send nothing more.
     */
    @Override
    public void onErrorResponse(VolleyError error, int id) {
        super.onErrorResponse(error, id);
        switch (id) {
            case 1:
                switch (error.getType()) {
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 20);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 20);
                        }
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 20);
                        break;
                }
                break;
            case 5:
                switch (error.getType()) {
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 7);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 7);
                        }
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 7);
                        break;
                }
                break;
        }
    }

    @Override
    public void onResponseJson(JSONObject json, int id) {
        // The superclass sees the raw response before it is parsed and dispatched by id.
        super.onResponseJson(json, id);
        LogicResult result = parseResponse(json);
        switch (id) {
            case 1:
                if (result.isSuccess()) {
                    logicCallback(result, 11);
                } else {
                    logicCallback(result, 12);
                }
                break;
            // The data field is parsed as a list of MvPlayEntity; the TypeToken subclass keeps the
            // element type that Gson needs at runtime. A parse exception reports 4, the same code
            // as a server refusal.
            case 2:
                if (result.isSuccess()) {
                    try {
                        String jsonStr = json.optString("data");
                        List<MvPlayEntity> mvList = GsonUtil.getInstall()
                                .fromJson(jsonStr, new TypeToken<List<MvPlayEntity>>() {
                                }.getType());
                        result.setReturnObject(mvList);
                        logicCallback(result, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                        logicCallback(result, 4);
                    }
                } else {
                    logicCallback(result, 4);
                }
                break;
            // Success sends 6. A failure whose return code is 200037 gets its own code 35, so
            // callers can tell it apart from other failures, which send 7.
            case 5:
                if (result.isSuccess()) {
                    String jsonStr = json.optString("data");
                    MVDetailEntity detailEntity = (MVDetailEntity) GsonUtil.getInstall()
                            .fromJson(jsonStr, MVEntity.class);
                    result.setReturnObject(detailEntity);
                    logicCallback(result, 6);
                } else {

                    if (result.getReturnCode() == 200037) {
                        logicCallback(result, 35);
                    } else {
                        logicCallback(result, 7);
                    }
                }
                break;
            // The data field must be an object; if it is missing, getJSONObject throws and the
            // server-error text is sent with 10. The result is 1 only when both userid and follow
            // are present and non-null, and 0 otherwise: {"userid":"5","follow":1} gives 1, while
            // {"userid":"5"} gives 0. An empty data object sends no callback.
            case 8:
                JSONObject fJobj;
                try {
                    if (result.isSuccess()) {
                        fJobj = json.getJSONObject("data");
                        if (fJobj.length() != 0) {
                            boolean useridflag = fJobj.isNull("userid");
                            boolean followflag = fJobj.isNull("follow");
                            String uid = fJobj.optString("userid");
                            if (followflag || useridflag) {
                                if (useridflag) {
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
            // parseMvList never returns null, so success (14) always carries a list, which is
            // empty when data or its list is missing. Failure sends 15.
            case 13:
                if (result.isSuccess()) {
                    result.setReturnObject(parseMvList(json.optJSONObject("data")));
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
            // Builds a CommentEntity from the normal comments and the hotList entries; a missing
            // data object gives two empty lists rather than nulls. Success sends 8215 and failure
            // sends 8217.
            case 19:
                KGLog.d("解析歌单评论.....");
                if (result.isSuccess()) {
                    CommentEntity entity = new CommentEntity();
                    JSONObject obj = json.optJSONObject("data");
                    if (obj != null) {
                        ArrayList<Comments> composerCommentList = new ArrayList<Comments>();
                        MvCommentRequest.parseComments(composerCommentList, obj.optJSONArray("comments"));
                        entity.setCommentses(composerCommentList);
                    } else {
                        entity.setCommentses(new ArrayList<Comments>());
                    }
                    if (obj != null) {
                        ArrayList<Comments> hotComposerCommentList = new ArrayList<Comments>();
                        MvCommentRequest.parseComments(hotComposerCommentList, obj.optJSONArray("hotList"));
                        entity.setHotComments(hotComposerCommentList);
                    } else {
                        entity.setHotComments(new ArrayList<Comments>());
                    }
                    result.setReturnObject(entity);
                    logicCallback(result, 8215);
                } else {
                    logicCallback(result, 8217);
                }
                break;
            // Unlike id 5, the data field is parsed straight into MVDetailEntity; success sends 23
            // and failure sends 24.
            case 22:
                if (result.isSuccess()) {
                    String jsonStr = json.optString("data");
                    MVDetailEntity detailEntity = GsonUtil.getInstall()
                            .fromJson(jsonStr, MVDetailEntity.class);
                    result.setReturnObject(detailEntity);
                    logicCallback(result, 23);
                } else {
                    logicCallback(result, 24);
                }
                break;
        }

    }

    /**
     * A null object, or a missing or empty list, gives an empty list. Each element is taken in
     * string form and parsed by Gson.
     */
    private ArrayList<MVEntity> parseMvList(JSONObject json) {
        ArrayList<MVEntity> list = new ArrayList<MVEntity>();
        JSONArray array = null;
        if (json != null) {
            array = json.optJSONArray("list");
        }
        if (array != null && array.length() > 0) {
            MVEntity mvInfo;
            for (int i = 0; i < array.length(); i++) {
                mvInfo = GsonUtil.getInstall()
                        .fromJson(array.optString(i), MVEntity.class);
                list.add(mvInfo);
            }
        }
        return list;
    }

    /**
     * Appends to the caller's list and leaves it untouched for a null or empty array. A
     * JSONException ends the loop and is only printed, so comments parsed before the bad element
     * stay in the list and the rest are dropped.
     */
    public static void parseComments(ArrayList<Comments> comments,
                                     JSONArray array) {
        try {
            if (array == null || array.length() == 0)
                return;

            JSONObject obj;
            Comments comment;
            for (int i = 0; i < array.length(); i++) {
                obj = new JSONObject(array.getString(i));
                comment = new Comments();
                comment.setId(obj.optString("id"));
                comment.setContent(StringUtil.changeSign(obj
                        .optString("content")));
                ArrayList<Replys> replys = new ArrayList<>();
                // The length check skips a replys value whose string form is "[]", which leaves
                // the comment with an empty reply list.
                if (!obj.isNull("replys") && obj.getString("replys").length() > 2) {
                    JSONArray rArray = obj.optJSONArray("replys");
                    Replys reply;
                    for (int j = 0; j < rArray.length(); j++) {
                        // getJSONObject throws on a non-object element, which ends the whole parse
                        // through the outer catch.
                        JSONObject jobj = rArray.getJSONObject(j);
                        reply = new Replys();
                        reply.setId(jobj.optString("id"));
                        if (!jobj.isNull("content")) {
                            reply.setContent(StringUtil.changeSign(jobj.getString("content")));
                        }
                        if (!jobj.isNull("createTime")) {
                            reply.setCreateTime(jobj.optString("createTime"));
                        }

                        if (!jobj.isNull("user")) {
                            reply.setUser(SongParser.parseUser(new JSONObject(jobj.getString("user"))));
                        }

                        if (!jobj.isNull("replyUser")) {
                            reply.setReplyUser(SongParser.parseUser(new JSONObject(jobj.getString("replyUser"))));
                        }

                        reply.setComments_id(comment.getId(), comment.getCommentUserId());
                        replys.add(reply);
                    }
                }
                comment.setReplys(replys);
                if (!obj.isNull("repliesCount")) {
                    // getInt throws when the value is not numeric, while the like field below uses
                    // optInt and falls back to 0.
                    comment.setRepliesCount(obj.getInt("repliesCount"));
                }
                if (!obj.isNull("createTime")) {
                    comment.setCreateTime(obj.getString("createTime"));
                }

                if (!obj.isNull("user")) {
                    comment.setUser(SongParser.parseUser(new JSONObject(obj.getString("user"))));
                }

                if (!obj.isNull("like")) {
                    comment.setPraiseCount(obj.optInt("like"));
                }

                // Only the value 1 counts as liked; a missing field defaults to 0, which gives
                // false.
                boolean isLike = obj.optInt("isLike", 0) == 1;
                comment.setIsPraise(isLike);

                comments.add(comment);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
