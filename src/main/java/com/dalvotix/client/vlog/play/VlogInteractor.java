/*
 * Sends the vlog screen's requests through VlogApi and FollowApi and turns each JSON reply into a
 * LogicResult, passed to the caller through logicCallback with an integer code that says which
 * outcome occurred. Every request carries a request code. Some requests pass this instance as
 * listener, and its onResponseJson and onErrorResponse switch on that code. Others use anonymous
 * listeners or VlogListCallback, which parse the reply themselves and send network errors back to
 * the shared onErrorResponse. Every reply handler gets its success flag, message and return code
 * from ResponseParser.parseStandard, and the one mutable field, lastRequestTime, exists only to
 * log how long a detail request took.
 */
package com.dalvotix.client.vlog.play;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.coolshot.maven.mv.entity.PortUser;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.login.LoginLocalStore;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.mv.list.MvCommentRequest;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.detail.CommentChatModule;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.vlog.VlogApi;
import com.dalvotix.client.vlog.VlogEntity;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the default listener for requests sent with this; a request code with no case in
 * onResponseJson gets no callback, so a new request code needs a matching case in both switches.
 */
public class VlogInteractor extends BaseLogic implements JsonResponseListener2 {

    /**
     * Start time in milliseconds of the latest loadVlogDetail call; a second call before the first
     * reply arrives overwrites it, so the logged time is then measured from the later call.
     */
    private long lastRequestTime;

    public VlogInteractor(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * Sends id as a decimal string with reason to VlogApi.getComments under request code 1; case 1
     * of onResponseJson reports 8215 with a CommentEntity on success or 8217 otherwise, and an
     * error reports code 2 and then 32501.
     */
    public void reportVlog(int id, String reason) {
        VlogApi.getInstance().getComments(id + "", reason, 1, tag, this);
    }

    /**
     * Calls VlogApi.deleteVlog under request code 15; case 15 of onResponseJson reports 40 on
     * success and 39 on failure, and an error also reports 39 with the common error string.
     */
    public void loadComments(int id) {
        VlogApi.getInstance().deleteVlog(id + "", 15, tag, this);
    }

    // 查看详情
    public void loadVlogDetail(int vlogId, int arg) {
        // Recorded before the request is sent, so the success path can log the elapsed time.
        lastRequestTime = System.currentTimeMillis();
        // Request code 2 goes with vlogId here; this anonymous listener handles both reply and
        // error itself, which is why neither shared switch has a case 2.
        VlogApi.getInstance().getVlogInfo(new JsonResponseListener2() {

            @Override
            public void onResponseJson(JSONObject obj, int what) {
                LogicResult result = ResponseParser.getInstance()
                        .parseStandard(obj);
                // arg goes into arg1 on success and failure, and the error path below sets it too,
                // so every result of this request carries it.
                result.setArg1(arg);
                if (result.isSuccess()) {
                    String data = obj.optString("data");
                    // TextUtils.isEmpty covers both a null and an empty string, so a success reply
                    // with no data is reported as code 5, the same code used for server and
                    // network errors.
                    if(TextUtils.isEmpty(data)){
                        logicCallback(result, 5);
                        return;
                    }
                    VlogEntity model = GsonUtil.getInstall().fromJson(data,
                            VlogEntity.class);
                    // The vlog counts as present only when Gson produced an object with a positive
                    // pid; a null model or a pid of 0 or below reports code 22 with a
                    // not-found-or-deleted message.
                    if(model != null && model.getPid() > 0){
                        result.setReturnObject(model);
                        logicCallback(result, 4);
                    }else{
                        result.setMessage("该mv不存在或已被删除");
                        logicCallback(result, 22);
                    }
                    KGLog.d(tag, "获取详情耗时："
                            + (System.currentTimeMillis() - lastRequestTime));
                } else {
                    // Server return code 200037 goes to the same code 22 as a missing vlog; any
                    // other failure goes to 5.
                    if (result.getReturnCode() == 200037) {
                        logicCallback(result, 22);
                    } else {
                        logicCallback(result, 5);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int what) {

                // Every error type ends in code 5; only the message changes, server_err for SERVER
                // and other_net_err for NETWORK and all other types.
                LogicResult result = new LogicResult();
                result.setArg1(arg);
                switch (error.getType()) {
                    case SERVER:
                        result.setMessage(getContextString(R.string.server_err));
                        logicCallback(result, 5);
                        break;
                    case NETWORK:
                        result.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(result, 5);
                        break;
                    default:
                        result.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(result, 5);
                        break;
                }
            }

        }, 2, vlogId, tag);
    }

    /**
     * 获取mv列表，listType为1、2时分别走不同接口，其余走默认列表
     */
    public void loadVlogList(int userid, int offset, boolean like, int listType, int page, int pageSize) {
        // Each branch uses request code 3 and a new VlogListCallback carrying like, so case 3
        // there parses the reply into VlogEntity items (23 with data, 41 when empty, 24 on
        // failure). Only listType 1 sends page, offset and pageSize, listType 2 sends userid and
        // offset, and any other value sends neither.
        switch (listType){
            case 1:
                VlogApi.getInstance().getVlogList(page, userid, offset, pageSize, 3, tag, new VlogListCallback(like));
            break;
            case 2:
                VlogApi.getInstance().getCollectList(userid, offset, 3, tag, new VlogListCallback(like));
                break;
            default:
                VlogApi.getInstance().getSlipList(3, tag, new VlogListCallback(like));
                break;
        }
    }

    /**
     * Calls FollowApi.createFollow with the user sign read from LoginLocalStore under request code
     * 6; success reports 12 with arg1 1 and arg2 id, failure reports 14, and an error reports 15
     * through onErrorResponse case 6.
     */
    public void loadUserInfo(final int id) {
        FollowApi.getInstance().createFollow(String.valueOf(id), new LoginLocalStore(MyApplication.getContext()).getUserSign(MyApplication.getContext()),
                6, tag, new JsonResponseListener2() {
                    @Override
                    public void onResponseJson(JSONObject obj, int what) {
                        // A reply carrying any other request code is ignored and no callback is
                        // made.
                        if (6 == what) {
                            handleUserInfo(obj, 1, id);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int what) {
                        VlogInteractor.this.onErrorResponse(error, what);
                    }
                });

    }

    /**
     * Same flow as loadUserInfo but through FollowApi.deleteFollow with request code 7; in the
     * result, the only difference is arg1 0 instead of 1 on success.
     */
    public void loadUserStats(final int id) {
        FollowApi.getInstance().deleteFollow(String.valueOf(id), new LoginLocalStore(MyApplication.getContext()).getUserSign(MyApplication.getContext()),
                7, tag, new JsonResponseListener2() {
                    @Override
                    public void onResponseJson(JSONObject obj, int what) {
                        if (7 == what) {
                            handleUserStats(obj, 0, id);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int what) {
                        VlogInteractor.this.onErrorResponse(error, what);
                    }
                });
    }

    /**
     * 收藏
     */
    public void toggleCollect(final String mvId, final int type) {
        // Request code 8. On success arg1 is set to type, and a message is set only for type 3 and
        // type 2, so any other type keeps the parser's message; success reports 16, failure 17,
        // and an error also 17 through case 8.
        VlogApi.getInstance().collectVlog(mvId, type, 8, tag, new JsonResponseListener2() {

            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                // The code check comes after parsing, so a reply with another code is parsed and
                // then dropped.
                if (8 == i) {
                    if (result.isSuccess()) {
                        result.setArg1(type);
                        if(type == 3){
                            result.setMessage("收藏成功");
                        }else if(type == 2){
                            result.setMessage("取消收藏成功");
                        }
                        logicCallback(result, 16);
                    } else {
                        logicCallback(result, 17);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                VlogInteractor.this.onErrorResponse(volleyError, i);
            }
        });
    }

    /**
     * 点赞
     */
    public void toggleLike(final String vlogId, final int like) {
        // Request code 14. On success like 1 sets the like message and sends a statistics event
        // with vlogId, like 2 sets the cancel message, and the result reports 38; failure reports
        // 37, and errors also reach 37 through case 14 of onErrorResponse.
        VlogApi.getInstance().likeVlog(vlogId, like, 14, tag, new JsonResponseListener2() {

            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                if (result.isSuccess()) {
                    result.setArg1(like);
                    if(like == 1){
                        result.setMessage("点赞成功");
                        StatisticsReporter.reportIvarEvent("vlog评论", vlogId, "", "");
                    }else if(like == 2){
                        result.setMessage("取消赞成功");
                    }
                    logicCallback(result, 38);
                } else {
                    logicCallback(result, 37);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                VlogInteractor.this.onErrorResponse(volleyError, i);
            }
        });
    }

    /**
     * The same comment object is changed in place and returned in every outcome. It gets state 2
     * and the server's cid on success, and state 3 on failure or error, so any holder of that
     * reference sees the new state.
     */
    public void sendComment(String token, final Comments comment, int id) {

        VlogApi.getInstance().commentVlog(id, comment.getRootId(), comment.getContent(), 9, tag, new JsonResponseListener2() {

            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                JSONObject data = jsonObject.optJSONObject("data");
                // Success needs both the parsed success flag and a data object; a success reply
                // without a data object is treated as a failed send with code 18.
                if (data != null && result.isSuccess()) {
                    String cid = data.optString("cid");
                    comment.setId(cid);
                    comment.setState(2);
                    result.setReturnObject(comment);
                    logicCallback(result, 19);
                } else {
                    //发送失败
                    comment.setState(3);
                    result.setReturnObject(comment);
                    result.setMessage(result.getMessage());
                    logicCallback(result, 18);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                //发送失败
                LogicResult result = new LogicResult();
                comment.setState(3);
                result.setReturnObject(comment);
                // Errors here skip onErrorResponse, which has no case 9, and report code 18 with a
                // fixed network message.
                result.setMessage("发送失败,请检查你的网络环境");
                logicCallback(result, 18);
            }
        });
    }

    /**
     * 发送回复
     */
    public void sendReply(final Replys reply) {

        // Uses request code 9 like sendComment; both use their own listeners, so the shared
        // switches never see either reply. Success reports 21 with the server's rid and state 2,
        // and failure or error reports 20 with state 3.
        VlogApi.getInstance().replyComment(reply.getRootOwnerUserId(),
                reply.getRootId(),
                reply.getContent(),
                reply.getCommentId(),
                reply.getTheReplyID(),
                9, tag, new JsonResponseListener2() {
                    @Override
                    public void onResponseJson(JSONObject jsonObject, int i) {
                        LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null && result.isSuccess()) {
                            // The circle comment event fires only when the reply succeeded and
                            // carried data.
                            CircleEventReporter.reportCircleComment();
                            String rid = data.optString("rid");
                            reply.setId(rid);
                            reply.setState(2);
                            result.setReturnObject(reply);
                            logicCallback(result, 21);
                        } else {
                            //发送失败
                            reply.setState(3);
                            result.setReturnObject(reply);
                            result.setMessage(result.getMessage());
                            logicCallback(result, 20);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError, int i) {
                        //发送失败
                        LogicResult result = new LogicResult();
                        reply.setState(3);
                        result.setReturnObject(reply);
                        // Unlike sendComment, the error message here comes from getCommonErrString
                        // instead of a fixed text.
                        result.setMessage(VlogInteractor.getCommonErrString(volleyError));
                        logicCallback(result, 20);
                    }
                });
    }

    /**
     * classid为空时删除评论，否则删除回复
     */
    public void loadReplies(String very, final String id, final String classid, String pageParams) {

        // One listener serves both delete paths and checks classid again; since classid is final,
        // the check when sending and the check on the reply always agree. Comment deletion returns
        // id with 30 or 29; reply deletion returns a CommentRequest holding id as comment id and
        // classid as reply id, with 28 or 27.
        JsonResponseListener2 response = new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                if (TextUtils.isEmpty(classid)) {//删除评论
                    if (result.isSuccess()) {
                        result.setReturnObject(id);
                        logicCallback(result, 30);
                    } else {
                        logicCallback(result, 29);
                    }
                } else {//删除回复
                    if (result.isSuccess()) {
                        // Only the comment id and reply id are filled in; the other constructor
                        // values are empty strings and -1.
                        CommentRequest cr = new CommentRequest("", "", -1);
                        cr.setComment(id, "");
                        cr.setReplyId(classid);
                        result.setReturnObject(cr);
                        logicCallback(result, 28);
                    } else {
                        logicCallback(result, 27);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                handleError(volleyError, i);
            }
        };

        // Both branches use request code 12, so a network error on either one reports 27 through
        // onErrorResponse case 12.
        if(TextUtils.isEmpty(classid))
            VlogApi.getInstance().deleteComment(very,id,12,tag,response);
        else
            VlogApi.getInstance().deleteReply(very,id,classid,12,tag,response);
    }

    /**
     * Request code 11. Success fires the circle like event and returns commendId with 34, failure
     * reports 33, and an error reports 32 through case 11.
     */
    public void addFavorite(String token, final String commendId) {
        VlogApi.getInstance().likeComment(token, commendId, 11, tag, new JsonResponseListener2() {

            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                if (result.isSuccess()) {
                    CircleEventReporter.reportCircleLike();
                    result.setReturnObject(commendId);
                    logicCallback(result, 34);
                } else {
                    logicCallback(result, 33);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                handleError(volleyError, i);
            }
        });
    }

    /**
     * Also request code 11. Success fires the same like event and returns commendId with 31, and
     * failure reports 32, the same code a network error gets through case 11.
     */
    public void removeFavorite(String token, final String commendId) {
        VlogApi.getInstance().cancelLikeComment(token, commendId, 11, tag, new JsonResponseListener2() {

            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                if (result.isSuccess()) {
                    CircleEventReporter.reportCircleLike();
                    result.setReturnObject(commendId);
                    logicCallback(result, 31);
                } else {
                    logicCallback(result, 32);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                handleError(volleyError, i);
            }
        });
    }

    /**
     * Forwards to this instance's onErrorResponse, so the resulting code depends only on the
     * request code i.
     */
    private void handleError(VolleyError volleyError, int i) {
        onErrorResponse(volleyError, i);
    }

    /**
     * 内部回调函数
     */
    @Override
    public void onResponseJson(JSONObject result, int what) {
        // Codes with no case here, and the failure branches of cases 5 and 13, produce no callback
        // at all.
        LogicResult ret = ResponseParser.getInstance().parseStandard(result);
        switch (what) {
            case 1:
                if (ret.isSuccess()) {
                    ret.setReturnObject(CommentEntity.fromPython(result));
                    logicCallback(ret, 8215);
                } else {
                    logicCallback(ret, 8217);
                }
                break;
            case 5:
                if (ret.isSuccess()) {
                    // optJSONObject returns null when data is missing or not an object, so the
                    // caller may receive a null return object with code 10.
                    ret.setReturnObject(result.optJSONObject("data"));
                    logicCallback(ret, 10);
                }

                break;
            case 13:// 加载评论
                if (ret.isSuccess()) {
                    JSONObject data = result.optJSONObject("data");
                    // Flattens the page into one list: each comment's chat entity is followed by
                    // one entity per reply, so a comment with two replies adds three entries.
                    ArrayList<Comments> list = new ArrayList<Comments>();
                    if (data != null) {
                        MvCommentRequest.parseComments(list, data.optJSONArray("comments"));
                        if (list.size() > 0) {
                            ArrayList<Object> entities = new ArrayList<>();

                            for (int i = 0; i < list.size(); i++) {
                                Comments comments = list.get(i);

                                entities.add(CommentChatModule.toChatEntity(comments));

                                if (comments.getReplys() == null || comments.getReplys().size() <= 0)
                                    continue;
                                for (int j = 0; j < comments.getReplys().size(); j++) {
                                    entities.add(CommentChatModule.toReplyChatEntity(comments.getReplys().get(j)));
                                }

                            }
                            // str1 gets the id of the last top-level comment in the list, never
                            // the id of a reply.
                            Comments comments = list.get(list.size() - 1);
                            ret.setStr1(comments.getId());
                            ret.setReturnObject(entities);
                            logicCallback(ret, 35);
                        } else {
                            // An empty list and a missing data object both report 36, the same
                            // code a network error gets for request 13.
                            logicCallback(ret, 36);
                        }
                    } else {
                        logicCallback(ret, 36);
                    }
                }
                break;

            case 15:
                if (ret.isSuccess()) {
                    logicCallback(ret, 40);
                } else {
                    logicCallback(ret, 39);
                }
                break;
        }
    }

    /**
     * Reports 12 with arg1 set to val1 and arg2 set to val2 on success, and 14 on failure.
     */
    private void handleUserInfo(JSONObject result, int val1, int val2) {
        LogicResult ret = ResponseParser.getInstance().parseStandard(result);
        if (ret.isSuccess()) {
            ret.setArg1(val1);
            ret.setArg2(val2);
            logicCallback(ret, 12);
        } else {
            logicCallback(ret, 14);
        }
    }

    /**
     * Same body as handleUserInfo; the two callers pass different val1 values, 1 and 0.
     */
    private void handleUserStats(JSONObject result, int val1, int val2) {
        LogicResult ret = ResponseParser.getInstance().parseStandard(result);
        if (ret.isSuccess()) {
            ret.setArg1(val1);
            ret.setArg2(val2);
            logicCallback(ret, 12);
        } else {
            logicCallback(ret, 14);
        }
    }

    /**
     * Maps each object in array to a VideoRecordEntity by hand, reading belongId as the id and
     * fileName as the cover url. Elements that are not objects, or whose belongId is missing or
     * not positive, are dropped.
     */
    private ArrayList<VideoRecordEntity> parseVlogArray(JSONArray array){
        ArrayList<VideoRecordEntity> list = new ArrayList<>();
        for(int i=0; i < array.length(); i++){
            JSONObject jsonObject = array.optJSONObject(i);
            if(jsonObject != null){
                VideoRecordEntity entity = new VideoRecordEntity();
                entity.setIsLike(jsonObject.optInt("isLike"));
                entity.setIsCollect(jsonObject.optInt("isCollect"));
                entity.setTitle(jsonObject.optString("dynamicName"));
                entity.setDuration(jsonObject.optLong("duration"));
                entity.setPlay(jsonObject.optString("play"));
                entity.setComment(jsonObject.optInt("comments"));
                entity.setCollect(jsonObject.optInt("collects"));
                entity.setShare(jsonObject.optInt("shares"));
                entity.setScreen_type(jsonObject.optInt("screenType"));
                entity.setId(jsonObject.optInt("belongId"));
                entity.setCover_url(jsonObject.optString("fileName"));
                entity.setTopic_id(jsonObject.optInt("topic_id"));
                entity.setTopic_name(jsonObject.optString("topic_name"));

                PortUser user = GsonUtil.getInstall().fromJson(jsonObject.optString("user"), PortUser.class);
                entity.setUser(user);
                if(entity.getId() > 0)
                    list.add(entity);
            }
        }
        // The kept entries are shuffled, so their order differs from the server's and can change
        // between calls.
        Collections.shuffle(list);
        return list;
    }


    @Override
    public void onErrorResponse(VolleyError error, int what) {
        // Maps a failed request's code to a callback code with a message string; a request code
        // with no case here produces no callback.
        switch (what) {
            case 1:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 2);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 2);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 2);
                        break;
                }

                // Case 1 reports twice, first code 2 and then 32501; for an error type other than
                // SERVER or NETWORK, the second message names the error type.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32501);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:"
                                + error.getType(), 32501);
                        break;
                }
                break;
            case 3:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 24);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 24);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 24);
                        break;
                }
                break;
            // Follow create and delete both report 15 with the network message, whatever the error
            // type.
            case 6:// 创建关注
            case 7:// 删除关注
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 15);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 15);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 15);
                        break;
                }
                break;
            case 8:// 收藏
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 17);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 17);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 17);
                        break;
                }
                break;
            // Code 100 matches what VlogListCallback reports for a failed or empty reply with code
            // 10.
            case 10:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 100);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 100);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 100);
                        break;
                }
                break;
            case 11:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 32);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 32);
                        break;
                }
                break;
            case 12:// 删除评论/回复
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.other_net_err), 27);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 27);
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 27);
                        break;
                }
                break;
            // Case 13 does not look at the error type.
            case 13://获取评论列表
                logicCallback(getContextString(R.string.other_net_err), 36);
                break;
            case 14:// 点赞
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 37);
                        break;
                    case NETWORK:
                        // Tells "connected but the request failed" apart from "no connectivity".
                        // Other error types report the network message for this code.
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 37);
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 37);
                        }
                        break;
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 37);
                        break;
                }
                break;
            // Uses the shared getCommonErrString text with 39, the failure code of response case
            // 15.
            case 15:
                logicCallback(getCommonErrString(error), 39);
                break;
        }
    }


    /**
     * Listener made fresh for each list request; flagArg holds the like value given to
     * loadVlogList and goes into arg1 as 1 or 0 on every parsed reply.
     */
    private class VlogListCallback implements JsonResponseListener2{


        private boolean flagArg;

        public VlogListCallback(boolean flagArg) {
            this.flagArg = flagArg;
        }

        @Override
        public void onResponseJson(JSONObject jsonObject, int i) {
            LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
            result.setArg1(flagArg ? 1 : 0);
            switch (i){
                case 10:
                    if (result.isSuccess()) {
                        JSONArray array = jsonObject.optJSONArray("data");
                        // A missing or empty data array is reported as 100, the same as a failed
                        // reply.
                        if (array != null && array.length() > 0) {
                            result.setReturnObject(parseVlogArray(array));
                            logicCallback(result, 99);
                        } else {
                            logicCallback(result, 100);
                        }
                    } else {
                        logicCallback(result, 100);
                    }
                    break;
                case 3:
                    if (result.isSuccess()) {
                        JSONArray array = jsonObject.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            // Each element is read back as a JSON string with optString and parsed
                            // by Gson; unlike parseVlogArray, nothing is filtered or shuffled.
                            ArrayList<VlogEntity> entityList = new ArrayList<>();
                            for(int index=0; index < array.length(); index++){
                                VlogEntity vlogEntity = GsonUtil.getInstall().fromJson(array.optString(index), VlogEntity.class);
                                entityList.add(vlogEntity);
                            }
                            result.setReturnObject(entityList);
                            logicCallback(result, 23);
                        } else {
                            // An empty list gets its own code 41, separate from 24 for a failed
                            // reply.
                            logicCallback(result, 41);
                        }
                    } else {
                        logicCallback(result, 24);
                    }
                    break;
            }

        }

        @Override
        public void onErrorResponse(VolleyError volleyError, int i) {
            // Errors go to the outer onErrorResponse, so request code 3 reports 24 and code 10
            // reports 100.
            VlogInteractor.this.onErrorResponse(volleyError, i);
        }
    }

}
