/*
 * Fetches and posts data for a user's profile page and turns each server answer into a
 * LogicResult, which it passes to logicCallback along with a numeric result code. Most request
 * methods give VisitorApi or DokiRankManager an action code and this presenter as the listener.
 * The answer then comes back through onResponseJson or onErrorResponse, which switch on that
 * action code and choose the result code the caller receives. Comments, replies, song deletion,
 * message deletion and blacklist calls use their own inner listeners, and some of those forward
 * errors back into onErrorResponse. The only state kept between calls is the follow request tag
 * and a retry counter for the user-info request.
 */
package com.dalvotix.client.myhome.visitor;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.asa.okvolley.RequestQueueManager;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.AppTaskManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.JoinActive;
import com.dalvotix.client.album.entity.Album;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.doki.api.DokiRankManager;
import com.dalvotix.client.doki.entity.DokiFansTopTenEntity;
import com.dalvotix.client.doki.entity.DokiShareEntity;
import com.dalvotix.client.doki.entity.DokiShareRewardEntity;
import com.dalvotix.client.doki.entity.DokiSignEntity;
import com.dalvotix.client.doki.entity.DokiSignStatus;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.entity.CallBackMode;
import com.dalvotix.client.myhome.entity.RecommendCarEntity;
import com.dalvotix.client.myhome.message.api.NoticeApi;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.myhome.visitor.entity.DokiInfoEntity;
import com.dalvotix.client.myhome.visitor.entity.DokiPunChedEntity;
import com.dalvotix.client.myhome.visitor.entity.DokiTaskInfo;
import com.dalvotix.client.myhome.visitor.entity.DokiTaskList;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFans;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFansParse;
import com.dalvotix.client.myhome.visitor.stats.VisitorProfileStats;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.setting.entity.BlackStatusEvent;
import com.dalvotix.client.song.SongParser;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two numbers travel with every request: the action code given to the API, which selects a branch
 * in onResponseJson or onErrorResponse, and the result code given to logicCallback, which tells
 * the UI side what happened. Some values serve in both roles; for example 10072 is a response
 * action and also the code for the original-songs page. A new request therefore needs both a new
 * case here and a result code that the caller already listens for.
 */
public class VisitorDokiPresenter extends BaseLogic implements JsonResponseListener {
    /**
     * This tag is used on every follow or unfollow request, so later calls and onDestroy can
     * cancel those requests separately from the ones sent under the shared logic tag.
     */
    private String followTag;
    /**
     * Counts user-info answers that came back without a positive user id. The 1020 branch raises
     * it and stops asking for a retry once it reaches 3.
     */
    private int retryCount;

    /**
     * The logic tag and callback go to BaseLogic. The tag becomes this.tag, which most requests
     * are queued under, and the callback receives every logicCallback call made here.
     */
    public VisitorDokiPresenter(String logicTag, BaseLogic.LogicCallback callback) {
        super(logicTag, callback);
        this.followTag = "followMember";
        this.retryCount = 0;
    }

    public void release() {
    }

    /**
     * The share data comes back under action 1038. It reaches the caller as 1039 carrying a
     * DokiShareEntity, or as 1040 when the request fails or the data cannot be parsed.
     */
    public void requestDokiShare(int userId) {
        DokiRankManager.getInstance().requestTopListShare(userId, 1038, this.tag, this);
    }

    /**
     * Before queueing a new reward request, any earlier one tagged DokiShareRewardTag is
     * cancelled, so repeated taps do not produce several reward answers. The answer is handled
     * under action 1035, which reports 1036 or 1037.
     */
    public void requestShareReward(int userId) {
        RequestQueueManager volleyRequestQueue = MyApplication.getRequestQueenManager();
        if (volleyRequestQueue != null) {
            volleyRequestQueue.cancelAll("DokiShareRewardTag");
        }
        // The tag is a fixed string rather than this.tag. That keeps the cancel above narrow, and
        // onDestroy does not cancel this request.
        DokiRankManager.getInstance().requestTopListShareAward(userId, 1035, "DokiShareRewardTag", this);
    }

    /**
     * A sign answer comes back under action 1029. parseSign reports 1030 with a DokiSignEntity, or
     * 1031 when the call fails or the data is empty. A transport error gives 40002.
     */
    public void requestDokiSign(int userId) {
        DokiRankManager.getInstance().requestSign(userId, 1029, this.tag, this);
    }

    /**
     * This is the one request in the Doki group that uses its own listener instead of the
     * presenter. The extra listener carries the visitor flag through to the answer, because
     * onResponseJson only receives the JSON and the action code.
     */
    public void requestSignStatus(final int userId, final boolean visitor) {
        VisitorApi.getInstance().getSignStatus(userId, 1026, this.tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int action) {
                // parseSignStatus sets arg1 and reports 1027 with a DokiSignStatus on success, or
                // 1028 on a failed answer.
                VisitorDokiPresenter.this.parseSignStatus(json, visitor);
            }

            @Override
            public void onErrorResponse(VolleyError error, int action) {
                LogicResult result = new LogicResult();
                result.setMessage(BaseLogic.getCommonErrString(error));
                // The error path sets the same arg1 marking as the success path: 1 when the page
                // is viewed as a visitor, 2 otherwise. A caller with both views open can then tell
                // which one failed. The result code 1028 is the same as for a failed answer.
                result.setArg1(visitor ? 1 : 2);
                VisitorDokiPresenter.this.logicCallback(result, 1028);
            }
        });
    }

    /**
     * A single home request returns several kinds of content. parseHomeInfo splits it into
     * separate callbacks for the three song pages, DJ song lists, albums and videos.
     */
    public void requestVisitorHome(int userId) {
        VisitorApi.getInstance().getVisitorHome(this, userId, 1008, this.tag);
    }

    /**
     * The list of joined activities is reported as 1033 through parseJoinActives, even when the
     * list is empty.
     */
    public void requestJoinActives(int to) {
        VisitorApi.getInstance().getJoinActives(this, to, 1032, this.tag);
    }

    public void requestUserInfo(int userId) {
        // Logs the request time in milliseconds under a timing tag, so it can be compared with
        // when the 1020 answer arrives.
        Logger.debug("登录计时", "getUserInfo()请求:" + System.currentTimeMillis());
        // The answer is handled in the 1020 branch. It reports 100001 with a User, 230001 to ask
        // for a retry, or one of the 33000 to 33003 codes on failure.
        VisitorApi.getInstance().getUserInfo(this, userId, 1020, this.tag);
    }

    public void requestDokiInfo(int userId) {
        // parseDokiInfo reports 1015 with a DokiInfoEntity, or 1016. Errors are sorted into 40004,
        // 40006, 40007 or 40008 by error type.
        VisitorApi.getInstance().getDokiInfo(this, userId, 1014, this.tag);
    }

    public void requestPunchInfo(int user_id) {
        // parsePunchInfo reports 1018 or 1019. Transport errors for this action are reported as
        // 40002, whatever their type.
        VisitorApi.getInstance().getPunchInfo(this, user_id, 1017, this.tag);
    }

    public void requestFollowStatus(int userId, String toUserId) {
        // On success with a non-empty data object, the 1021 branch sends 100002 with the integer
        // from "follow".
        VisitorApi.getInstance().getFollowStatus(this, userId, toUserId, 1021, this.tag);
    }

    /**
     * type is passed through to changeFollow unchanged. Cancelling earlier follow requests first
     * means only the latest toggle's answer reaches the 1022 branch, so rapid taps do not leave
     * the UI showing a stale state.
     */
    public void changeFollowState(int type, final String toUserId, String userId) {
        KGLog.e("添加或取消关注");
        RequestQueueManager volleyRequestQueue = MyApplication.getRequestQueenManager();
        if (volleyRequestQueue != null) {
            volleyRequestQueue.cancelAll(this.followTag);
        }
        VisitorApi.getInstance().changeFollow(this, toUserId, type, userId, 1022, this.followTag);
    }

    public void getUserSongs(int userId, String songType, int page, int pageSize) {
        // Answers come back under 10023: 10026 with the songs, 10030 when there are none.
        VisitorApi.getInstance().getSongList(this, userId, songType, page, pageSize, 10023, this.tag);
    }

    /**
     * Comments come back under 10041. The caller gets 10042 with parsed Comments, 10046 when the
     * data is an empty array, or 10045 on a failed answer.
     */
    public void requestComments(String typeId, int type, String page, String otherId) {
        VisitorApi.getInstance().getComments(this, typeId, type, page, otherId, 10041, this.tag);
    }

    /**
     * DJ song lists come back under 10047. The caller gets 10048 with the lists and the server's
     * "count" in arg1, or 10052 when there are none.
     */
    public void requestDjSongLists(int skuserid, int page, int pagesize) {
        VisitorApi.getInstance().getDjSongLists(this, skuserid, page, pagesize, 10047, this.tag);
    }

    /**
     * The raw "data" string is handed back untouched as 10054 when it is longer than two
     * characters. An empty array or object gives 10058 instead.
     */
    public void requestRawData(String userId) {
        VisitorApi.getInstance().getRawData(this, userId, 10053, this.tag);
    }

    /**
     * The 10060 answer also records a statistics click: type 1 on success, type 2 on a parse or
     * transport failure.
     */
    public void requestDaysCount(String user_id) {
        VisitorApi.getInstance().getDaysCount(this, user_id, 10060, this.tag);
    }

    public void requestCallBack(String user_id) {
        // Action 9 is handled in onResponseJson. It reports 10 with a CallBackMode built from
        // "data", or 11.
        VisitorApi.getInstance().getCallBack(user_id, this, 9, this.tag);
    }

    public void requestAlbums(String user_id) {
        VisitorApi.getInstance().getAlbums(this, user_id, 10073, this.tag);
    }

    public void requestGiftWall(int userid, int page, int pagesize) {
        VisitorApi.getInstance().getGiftWall(this, userid, page, pagesize, 10068, this.tag);
    }

    /**
     * target identifies what is being commented on, and comment is the local object shown in the
     * list. The answer updates that object's id and state in place, so the caller only needs to
     * refresh the view on 3 or 6.
     */
    public void sendComment(final Sendable target, final String msg, final Comments comment) {
        NoticeApi.getInstance().createComment(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int action) {
                // The server's new "id" is stored as the return object before success is checked,
                // so on a failed answer the caller still gets whatever id was sent, or "" if none.
                LogicResult result = ResponseParser.getInstance().parse(json);
                result.setReturnObject(json.optString("id", ""));
                // State 2 marks the comment as sent and state 3 as failed.
                // AppTaskManager.refreshTasks() runs only on success, so that any task tied to
                // commenting is re-evaluated.
                if (result.isSuccess()) {
                    AppTaskManager.refreshTasks();
                    comment.setId(json.optString("id"));
                    comment.setState(2);
                    VisitorDokiPresenter.this.logicCallback(result, 3);
                    return;
                }
                comment.setState(3);
                result.setMessage(result.getMessage());
                VisitorDokiPresenter.this.logicCallback(result, 6);
            }

            @Override
            public void onErrorResponse(VolleyError error, int action) {
                // On a transport error the return object is the target's comment id instead of the
                // new comment id. The message depends on the Volley error type: server, network,
                // or a generic text that includes the type.
                comment.setState(3);
                LogicResult result = new LogicResult();
                result.setReturnObject(target.getCommentId());
                switch (error.getType()) {
                    case SERVER:
                        result.setMessage(BaseLogic.getContextString(R.string.server_err));
                        break;
                    case NETWORK:
                        result.setMessage(BaseLogic.getContextString(R.string.other_net_err));
                        break;
                    default:
                        result.setMessage("出现了一个错误:类型为:" + error.getType());
                        break;
                }
                VisitorDokiPresenter.this.logicCallback(result, 6);
            }
        }, 1, target, msg, this.tag);
    }

    /**
     * Replies are posted through the same createComment call as comments. They report 7 on success
     * and 8 on failure, and update the reply's id and state in place: 2 when sent, 3 when failed.
     */
    public void sendReply(final Sendable sendable, final String msg, final Replys reply) {
        NoticeApi.getInstance().createComment(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int action) {
                KGLog.d("ksdf", "请求完毕");
                LogicResult result = ResponseParser.getInstance().parse(json);
                // Both branches below return the parent's comment id. That lets the caller find
                // the comment the reply belongs to.
                result.setReturnObject(sendable.getCommentId());
                // The two branches differ only in that a reply to a Comments object also calls
                // AppTaskManager.refreshTasks() on success. Replies to any other Sendable skip the
                // task refresh.
                if (sendable instanceof Comments) {
                    if (result.isSuccess()) {
                        AppTaskManager.refreshTasks();
                        reply.setId(json.optString("id"));
                        reply.setState(2);
                        VisitorDokiPresenter.this.logicCallback(result, 7);
                        return;
                    }
                    reply.setState(3);
                    VisitorDokiPresenter.this.logicCallback(result, 8);
                } else if (result.isSuccess()) {
                    reply.setId(json.optString("id"));
                    reply.setState(2);
                    VisitorDokiPresenter.this.logicCallback(result, 7);
                } else {
                    reply.setState(3);
                    VisitorDokiPresenter.this.logicCallback(result, 8);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int action) {
                // A transport failure marks the reply failed and reports 8, with the message
                // chosen by error type as in sendComment.
                reply.setState(3);
                LogicResult result = new LogicResult();
                result.setReturnObject(sendable.getCommentId());
                switch (error.getType()) {
                    case SERVER:
                        result.setMessage(BaseLogic.getContextString(R.string.server_err));
                        break;
                    case NETWORK:
                        result.setMessage(BaseLogic.getContextString(R.string.other_net_err));
                        break;
                    default:
                        result.setMessage("出现了一个错误:类型为:" + error.getType());
                        break;
                }
                VisitorDokiPresenter.this.logicCallback(result, 8);
            }
        }, 1, sendable, msg, this.tag);
    }

    /**
     * Handles every answer whose listener is this presenter. Each branch parses the common
     * envelope with ResponseParser, then turns its "data" into the object and result code its
     * caller expects. A branch that throws JSONException reports server_err with a code specific
     * to that branch.
     */
    @Override
    public void onResponseJson(JSONObject json, int action) {
        switch (action) {
            // A status of exactly 1 in "data" sets arg1 to 1. A failed answer, missing data or any
            // other status gives 0, which is the same as onErrorResponse's case 2. The caller
            // therefore always gets 10070 with a 0 or 1 flag.
            case 2:
                LogicResult statusResult = ResponseParser.getInstance().parse(json);
                if (statusResult.isSuccess()) {
                    JSONObject statusData = json.optJSONObject("data");
                    if (statusData != null && statusData.optInt("status") == 1) {
                        statusResult.setArg1(1);
                    } else {
                        statusResult.setArg1(0);
                    }
                } else {
                    statusResult.setArg1(0);
                }
                logicCallback(statusResult, 10070);
                return;
            // This branch skips the envelope check. It copies "living" into arg1 and "roomId" into
            // arg2, and missing keys give 0.
            case 4:
                LogicResult liveResult = new LogicResult();
                liveResult.setArg1(json.optInt("living"));
                liveResult.setArg2(json.optInt("roomId"));
                logicCallback(liveResult, 5);
                return;
            case 9:
                LogicResult callBackResult = ResponseParser.getInstance().parse(json);
                if (callBackResult.isSuccess()) {
                    // The "data" text is handed to Gson as a string to build the CallBackMode. A
                    // successful answer reports 10, a failed one 11.
                    callBackResult.setReturnObject((CallBackMode) GsonUtil.getInstall().fromJson(json.optString("data"), CallBackMode.class));
                    logicCallback(callBackResult, 10);
                    return;
                }
                logicCallback(callBackResult, 11);
                return;
            case 12:
                parseRecommendCar(json);
                return;
            // The MV list is read from data.list. A missing data object yields an empty list and
            // therefore 1004, the same as a list with no entries. Any non-empty list goes out as
            // 1002.
            case 1001:
                LogicResult result3 = ResponseParser.getInstance().parse(json);
                if (result3.isSuccess()) {
                    List<MVEntity> data = parseMvEntities(json.optJSONObject("data"));
                    if (data != null && data.size() == 0) {
                        logicCallback(result3, 1004);
                        return;
                    } else {
                        result3.setReturnObject(data);
                        logicCallback(result3, 1002);
                        return;
                    }
                }
                logicCallback(result3, 1003);
                return;
            case 1008:
                parseHomeInfo(json);
                return;
            case 1011:
                parseTaskList(json);
                return;
            case 1014:
                parseDokiInfo(json);
                return;
            case 1017:
                parsePunchInfo(json);
                return;
            case 1020:
                try {
                    LogicResult data2 = ResponseParser.getInstance().parse(json);
                    if (data2.isSuccess()) {
                        JSONObject obj = json.getJSONObject("data");
                        // An empty data object on a successful answer reports only the server
                        // message, with 33002.
                        if (obj.length() == 0) {
                            logicCallback(data2.getMessage(), 33002);
                            return;
                        }
                        User theUser = SongParser.parseUser(obj);
                        // A parsed User whose id is 0 or below counts as a bad answer. Example:
                        // with retryCount at 0, 1 and 2 the counter goes to 1, 2 and 3 and each
                        // time 230001 asks the caller to retry. A fourth such answer finds it at 3
                        // and reports server_err with 33000.
                        if (theUser.getId() > 0) {
                            data2.setReturnObject(theUser);
                            logicCallback(data2, 100001);
                            return;
                        } else if (this.retryCount < 3) {
                            this.retryCount++;
                            logicCallback(data2, 230001);
                            return;
                        } else {
                            logicCallback(getContextString(R.string.server_err), 33000);
                            return;
                        }
                    }
                    logicCallback(data2, 33003);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 33000);
                    return;
                }
            // Only a successful answer with a non-empty data object reaches the caller. getInt
            // throws if "follow" is missing, and the catch then logs the error without a callback.
            case 1021:
                try {
                    LogicResult data3 = ResponseParser.getInstance().parse(json);
                    if (data3.isSuccess()) {
                        JSONObject dataObj = json.getJSONObject("data");
                        if (dataObj.length() != 0) {
                            data3.setReturnObject(dataObj.getInt("follow"));
                            logicCallback(data3, 100002);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    return;
                }
            case 1022:
                try {
                    LogicResult data4 = ResponseParser.getInstance().parse(json);
                    if (data4.isSuccess()) {
                        JSONObject dataObj = json.getJSONObject("data");
                        if (dataObj.length() != 0) {
                            // The new state is derived from which keys are present. Both "userid"
                            // and "follow" non-null means the user is now followed, so
                            // BackgroundSerivce is started with that id and 1 is returned. Any
                            // other combination returns 0. Example: {"userid":"5"} without
                            // "follow" gives 0.
                            boolean noUserId = dataObj.isNull("userid");
                            boolean noFollow = dataObj.isNull("follow");
                            String userId = dataObj.optString("userid");
                            if (!noFollow && !noUserId) {
                                BackgroundSerivce.startAddUser(MyApplication.getContext(), userId);
                                data4.setReturnObject(1);
                            } else if (!noUserId) {
                                data4.setReturnObject(0);
                            } else {
                                data4.setReturnObject(0);
                            }
                            logicCallback(data4, 1000021);
                            return;
                        }
                        return;
                    }
                    // A failed answer, or JSON that cannot be read, reports 1000022. The transport
                    // errors in onErrorResponse use the same code.
                    logicCallback(data4, 1000022);
                    return;
                } catch (JSONException e3) {
                    e3.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 1000022);
                    return;
                }
            case 1023:
                parseFansTopTen(json);
                return;
            case 1029:
                parseSign(json);
                return;
            case 1032:
                parseJoinActives(json);
                return;
            case 1035:
                parseShareReward(json);
                return;
            case 1038:
                parseShareEntity(json);
                return;
            // The length test treats "[]", "{}" and shorter strings as no songs. For example, data
            // "[{...}]" is parsed, while "[]" gives 10030 with only the message. The "count" field
            // goes into arg1 for paging.
            case 10023:
                try {
                    LogicResult songsResult = ResponseParser.getInstance().parse(json);
                    if (songsResult.isSuccess()) {
                        String jo_songs = json.getString("data");
                        if (jo_songs.length() > 2) {
                            songsResult.setReturnObject(parseSongs(json.getString("data")));
                            songsResult.setArg1(json.optInt("count"));
                            logicCallback(songsResult, 10026);
                            return;
                        }
                        logicCallback(songsResult.getMessage(), 10030);
                        return;
                    }
                    logicCallback(songsResult, 10029);
                    return;
                } catch (JSONException e12) {
                    e12.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10031);
                    return;
                }
            case 10041:
                try {
                    LogicResult result4 = ResponseParser.getInstance().parse(json);
                    if (result4.isSuccess()) {
                        String jo_comments = json.getString("data");
                        // Empty comment data ("[]") reports only the message, as 10046. The caller
                        // gets no list object in that case.
                        if (jo_comments.length() > 2) {
                            result4.setReturnObject(parseComments(jo_comments));
                            logicCallback(result4, 10042);
                            return;
                        }
                        logicCallback(result4.getMessage(), 10046);
                        return;
                    }
                    logicCallback(result4, 10045);
                    return;
                } catch (JSONException e4) {
                    e4.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10043);
                    return;
                }
            // Has the same shape as the 10023 branch. DJ lists are parsed by parseDjSongLists,
            // which drops entries the parser returns as null. A parse failure reports 10049.
            case 10047:
                try {
                    LogicResult result5 = ResponseParser.getInstance().parse(json);
                    if (result5.isSuccess()) {
                        String content = json.getString("data");
                        if (content.length() > 2) {
                            result5.setReturnObject(parseDjSongLists(content));
                            result5.setArg1(json.optInt("count"));
                            logicCallback(result5, 10048);
                            return;
                        }
                        logicCallback(result5.getMessage(), 10052);
                        return;
                    }
                    logicCallback(result5, 10051);
                    return;
                } catch (JSONException e5) {
                    e5.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10049);
                    return;
                }
            case 10053:
                try {
                    LogicResult result6 = ResponseParser.getInstance().parse(json);
                    if (result6.isSuccess()) {
                        String songsJo = json.getString("data");
                        if (songsJo.length() > 2) {
                            result6.setReturnObject(songsJo);
                            logicCallback(result6, 10054);
                            return;
                        }
                        logicCallback(result6.getMessage(), 10058);
                        return;
                    }
                    logicCallback(result6, 10057);
                    return;
                } catch (JSONException e6) {
                    e6.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10055);
                    return;
                }
            case 10060:
                try {
                    LogicResult result7 = ResponseParser.getInstance().parse(json);
                    if (result7.isSuccess()) {
                        // The stats call runs on any successful answer, before the data is
                        // inspected.
                        VisitorProfileStats.clickTypeIntB(1);
                        String jo_timelong = json.getString("data");
                        if (jo_timelong.length() > 2) {
                            result7.setReturnObject(jo_timelong);
                            logicCallback(result7, 10061);
                            return;
                        }
                        logicCallback(result7.getMessage(), 10058);
                        return;
                    } else if (!TextUtils.isEmpty(result7.getMessage())) {
                        String result_jo = result7.getMessage();
                        if (result_jo.length() > 2) {
                            JSONObject jo_day = new JSONObject(result_jo);
                            result7.setReturnObject(jo_day.getInt("days"));
                            logicCallback(result7, 10061);
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                } catch (JSONException e7) {
                    e7.printStackTrace();
                    VisitorProfileStats.clickTypeIntB(2);
                    logicCallback(getContextString(R.string.server_err), 10062);
                    return;
                }
            // Builds a GiftWallFansParse from the data object: an optional "user" block for the
            // viewer's own entry, the totals gd_sum, dd_sum and sum, and a "list" of fans.
            case 10068:
                LogicResult result9 = ResponseParser.getInstance().parse(json);
                if (result9.isSuccess()) {
                    // isNull is true for both a missing key and JSON null, and optJSONObject
                    // returns null for non-object values. Data that is not an object takes the
                    // 10071 path with only the message.
                    if (!json.isNull("data") && json.optJSONObject("data") != null) {
                        JSONObject dataObj = json.optJSONObject("data");
                        GiftWallFansParse giftWallFansParse = new GiftWallFansParse();
                        if (!dataObj.isNull("user")) {
                            JSONObject user = dataObj.optJSONObject("user");
                            if (user != null) {
                                GiftWallFans fans = new GiftWallFans();
                                fans.setUid(user.optInt("uid"));
                                fans.setNickName(user.optString("nickname"));
                                fans.setImg(user.optString("img"));
                                fans.setRank(user.optInt("rank"));
                                fans.setGd_sum(user.optDouble("gd_sum"));
                                fans.setDd_sum(user.optDouble("dd_sum"));
                                fans.setBigV(user.optInt("Bigv"));
                                giftWallFansParse.setUser(fans);
                            }
                        }
                        // A total is copied only when its key is present and non-null. Otherwise
                        // the field keeps the value it was given when GiftWallFansParse was
                        // created.
                        if (!dataObj.isNull("gd_sum")) {
                            giftWallFansParse.gd_sum = dataObj.optDouble("gd_sum");
                        }
                        if (!dataObj.isNull("dd_sum")) {
                            giftWallFansParse.dd_sum = dataObj.optDouble("dd_sum");
                        }
                        if (!dataObj.isNull("sum")) {
                            giftWallFansParse.sum = dataObj.optInt("sum");
                        }
                        JSONArray jsonArray = dataObj.optJSONArray("list");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ArrayList<GiftWallFans> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.optJSONObject(i);
                                GiftWallFans fans2 = new GiftWallFans();
                                // For each fan, a field is set only when its key is present and
                                // non-null, so missing values keep the GiftWallFans defaults.
                                if (!item.isNull("uid")) {
                                    fans2.setUid(item.optInt("uid"));
                                }
                                if (!item.isNull("img")) {
                                    fans2.setImg(item.optString("img"));
                                }
                                if (!item.isNull("rank")) {
                                    fans2.setRank(item.optInt("rank"));
                                }
                                if (!item.isNull("nickname")) {
                                    fans2.setNickName(item.optString("nickname"));
                                }
                                if (!item.isNull("dd_sum")) {
                                    fans2.setDd_sum(item.optDouble("dd_sum"));
                                }
                                if (!item.isNull("Bigv")) {
                                    fans2.setBigV(item.optInt("Bigv"));
                                }
                                if (!item.isNull("gd_sum")) {
                                    fans2.setGd_sum(item.optDouble("gd_sum"));
                                }
                                list.add(fans2);
                            }
                            giftWallFansParse.setGiftWallFanses(list);
                            result9.setReturnObject(giftWallFansParse);
                            logicCallback(result9, 10067);
                            return;
                        }
                        // With no fans in the list, the parse object still goes back carrying the
                        // user block and totals, but under 10071 rather than 10067.
                        result9.setReturnObject(giftWallFansParse);
                        logicCallback(result9, 10071);
                        return;
                    }
                    logicCallback(result9.getMessage(), 10071);
                    return;
                }
                // A failed envelope reports server_err with 10072, which is also the code
                // onErrorResponse sends for action 10068.
                logicCallback(getContextString(R.string.server_err), 10072);
                return;
            // The 10069, 10071 and 10079 branches share the shape of 10023 and the same failure
            // codes, 10029 and 10031. They differ only in their result codes: 10072, 10074 and
            // 10073 with songs, and 10075, 10077 and 10076 when empty.
            case 10069:
                try {
                    LogicResult result10 = ResponseParser.getInstance().parse(json);
                    if (result10.isSuccess()) {
                        String jo_songlist = json.getString("data");
                        if (jo_songlist.length() > 2) {
                            result10.setReturnObject(parseSongs(json.getString("data")));
                            result10.setArg1(json.optInt("count"));
                            logicCallback(result10, 10072);
                            return;
                        }
                        logicCallback(result10.getMessage(), 10075);
                        return;
                    }
                    logicCallback(result10, 10029);
                    return;
                } catch (JSONException e8) {
                    e8.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10031);
                    return;
                }
            case 10071:
                try {
                    LogicResult result11 = ResponseParser.getInstance().parse(json);
                    if (result11.isSuccess()) {
                        String jo_songlist2 = json.getString("data");
                        if (jo_songlist2.length() > 2) {
                            result11.setReturnObject(parseSongs(json.getString("data")));
                            result11.setArg1(json.optInt("count"));
                            logicCallback(result11, 10074);
                            return;
                        }
                        logicCallback(result11.getMessage(), 10077);
                        return;
                    }
                    logicCallback(result11, 10029);
                    return;
                } catch (JSONException e9) {
                    e9.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10031);
                    return;
                }
            case 10079:
                try {
                    LogicResult result13 = ResponseParser.getInstance().parse(json);
                    if (result13.isSuccess()) {
                        String jo_songlist4 = json.getString("data");
                        if (jo_songlist4.length() > 2) {
                            result13.setReturnObject(parseSongs(json.getString("data")));
                            result13.setArg1(json.optInt("count"));
                            logicCallback(result13, 10073);
                            return;
                        }
                        logicCallback(result13.getMessage(), 10076);
                        return;
                    }
                    logicCallback(result13, 10029);
                    return;
                } catch (JSONException e11) {
                    e11.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 10031);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Gson builds the share entity from "data", and a missing key gives "". Any exception during
     * parsing is caught and reported with the same 1040 code as a failed answer, using a fixed
     * parse-error message.
     */
    private void parseShareEntity(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            try {
                DokiShareEntity rewardEntity = (DokiShareEntity) GsonUtil.getInstall().fromJson(json.optString("data", ""), DokiShareEntity.class);
                result.setReturnObject(rewardEntity);
                logicCallback(result, 1039);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                logicCallback("数据解析异常", 1040);
                return;
            }
        }
        logicCallback(result, 1040);
    }

    /**
     * Mirrors parseShareEntity for the reward answer, with 1036 on success and 1037 for both parse
     * errors and failed answers.
     */
    private void parseShareReward(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            try {
                DokiShareRewardEntity rewardEntity = (DokiShareRewardEntity) GsonUtil.getInstall().fromJson(json.optString("data", ""), DokiShareRewardEntity.class);
                result.setReturnObject(rewardEntity);
                logicCallback(result, 1036);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                logicCallback("数据解析异常", 1037);
                return;
            }
        }
        logicCallback(result, 1037);
    }

    /**
     * Each array element is read back as a JSON string and converted by Gson into a JoinActive. A
     * missing or empty array still reports 1033 with an empty list.
     */
    private void parseJoinActives(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            JSONArray obj = json.optJSONArray("data");
            List<JoinActive> list = new ArrayList<>();
            if (obj != null && obj.length() > 0) {
                for (int i = 0; i < obj.length(); i++) {
                    list.add(GsonUtil.getInstall().fromJson(obj.optString(i), JoinActive.class));
                }
            }
            result.setReturnObject(list);
            logicCallback(result, 1033);
        }
    }

    /**
     * A successful answer with an empty "data" string is reported as 1031, the same code as a
     * failed answer. The caller cannot tell these two cases apart.
     */
    private void parseSign(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            String statusJson = json.optString("data");
            if (!TextUtils.isEmpty(statusJson)) {
                DokiSignEntity signEntity = (DokiSignEntity) GsonUtil.getInstall().fromJson(statusJson, DokiSignEntity.class);
                result.setReturnObject(signEntity);
                logicCallback(result, 1030);
                return;
            }
            logicCallback(result, 1031);
            return;
        }
        logicCallback(result, 1031);
    }

    private void parseSignStatus(JSONObject json, boolean visitor) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        // arg1 is set before the envelope check, so the 1028 failure callback also carries the
        // visitor or owner marking.
        result.setArg1(visitor ? 1 : 2);
        if (result.isSuccess()) {
            String statusJson = json.optString("data", "");
            if (!TextUtils.isEmpty(statusJson)) {
                DokiSignStatus statusEntity = (DokiSignStatus) GsonUtil.getInstall().fromJson(statusJson, DokiSignStatus.class);
                result.setReturnObject(statusEntity);
                logicCallback(result, 1027);
                return;
            }
            return;
        }
        logicCallback(result, 1028);
    }

    /**
     * The "[]" default means a missing "data" key gives an empty list. The TypeToken is needed so
     * that Gson builds DokiFansTopTenEntity elements instead of generic maps.
     */
    private void parseFansTopTen(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            List<DokiFansTopTenEntity> list = (List) GsonUtil.getInstall().fromJson(json.optString("data", "[]"), new TypeToken<ArrayList<DokiFansTopTenEntity>>() {
            }.getType());
            result.setReturnObject(list);
            logicCallback(result, 1024);
            return;
        }
        logicCallback(result, 1025);
    }

    /**
     * The entity is returned even when "data" is missing. need and y_num default to the string
     * "0", so the caller always gets a usable DokiPunChedEntity with 1018.
     */
    private void parsePunchInfo(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            JSONObject data = json.optJSONObject("data");
            DokiPunChedEntity entity = new DokiPunChedEntity();
            if (data != null) {
                entity.setNeed(data.optString("need", "0"));
                entity.setY_num(data.optString("y_num", "0"));
            }
            result.setReturnObject(entity);
            logicCallback(result, 1018);
            return;
        }
        logicCallback(result, 1019);
    }

    /**
     * optString returns "" for a missing key, so the length test routes that case to 1016.
     */
    private void parseDokiInfo(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            String dataJsonStr = json.optString("data");
            if (dataJsonStr != null && dataJsonStr.length() > 0) {
                DokiInfoEntity infoEntity = (DokiInfoEntity) GsonUtil.getInstall().fromJson(dataJsonStr, DokiInfoEntity.class);
                result.setReturnObject(infoEntity);
                logicCallback(result, 1015);
                return;
            }
            logicCallback(result, 1016);
            return;
        }
        logicCallback(result, 1016);
    }

    /**
     * A missing or empty task array gives 1013, the same code as a failed answer.
     */
    private void parseTaskList(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            JSONArray jsonArray = json.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<DokiTaskList> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String jsonObject = jsonArray.optString(i);
                    DokiTaskList dokiTaskList = (DokiTaskList) GsonUtil.getInstall().fromJson(jsonObject, DokiTaskList.class);
                    // A rule set on the group is copied onto every DokiTaskInfo inside it, so each
                    // task can show the rule without a reference to its group. Groups with an
                    // empty rule leave their tasks' own rule unchanged.
                    if (!TextUtils.isEmpty(dokiTaskList.getRule())) {
                        ArrayList<DokiTaskInfo> dokiTaskInfoList = dokiTaskList.getData();
                        if (dokiTaskInfoList != null) {
                            for (int j = 0; j < dokiTaskInfoList.size(); j++) {
                                dokiTaskInfoList.get(j).setRule(dokiTaskList.getRule());
                            }
                        }
                    }
                    list.add(dokiTaskList);
                }
                result.setReturnObject(list);
                logicCallback(result, 1012);
                return;
            }
            logicCallback(result, 1013);
            return;
        }
        logicCallback(result, 1013);
    }

    /**
     * A failed answer reports 1010. A successful one calls six parsers in a fixed order. Each
     * parser sends its own callback, so the caller receives six separate results for one request.
     */
    private void parseHomeInfo(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            JSONObject obj = json.optJSONObject("data");
            if (obj != null) {
                // Every list defaults to "[]" and every count to 0. A key missing from the answer
                // therefore takes that parser's empty path instead of failing.
                String jo_songsC = obj.optString("yc", "[]");
                int ycCount = obj.optInt("ycCount", 0);
                String jo_songsB = obj.optString("fc", "[]");
                int fcCount = obj.optInt("fcCount", 0);
                String jo_songsA = obj.optString("bz", "[]");
                int bzCount = obj.optInt("bzCount", 0);
                String joDJSongList = obj.optString("songList", "[]");
                int djsongListCount = obj.optInt("songListCount", 0);
                String albumListJo = obj.optString("albumList", "[]");
                int albumListCount = obj.optInt("albumListCount", 0);
                String videoListJo = obj.optString("videoList", "[]");
                int videoListCount = obj.optInt("videoListCount", 0);
                // Key to handler mapping: yc goes to page C (10072/10075), fc to page B
                // (10073/10076), bz to page A (10074/10077), songList to 10048/10052, albumList to
                // 10079/10081, and videoList to 1002/1004.
                parseSongPageC(jo_songsC, ycCount);
                parseSongPageB(jo_songsB, fcCount);
                parseSongPageA(jo_songsA, bzCount);
                parseDjSongList(joDJSongList, djsongListCount);
                parseAlbumList(albumListJo, albumListCount);
                parseMvList(videoListJo, videoListCount);
                return;
            }
            return;
        }
        logicCallback(result, 1010);
    }

    /**
     * The length test sends "[]" straight to 1004 with an empty message. Otherwise the MVs are
     * parsed and reported as 1002 with the count in arg1. A malformed array reports server_err as
     * 10031.
     */
    private void parseMvList(String jo_mvs, int count) {
        if (jo_mvs.length() <= 2) {
            logicCallback("", 1004);
        } else {
            LogicResult result = new LogicResult();
            try {
                List<MVEntity> mvs = parseMvs(jo_mvs);
                if (mvs != null && mvs.size() == 0) {
                    logicCallback(result, 1004);
                } else {
                    result.setReturnObject(mvs);
                    result.setArg1(count);
                    logicCallback(result, 1002);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logicCallback(getContextString(R.string.server_err), 10031);
            }
        }
    }

    /**
     * An album string of two characters or fewer gives 10081. Otherwise parseAlbums builds the
     * list, reported with albumCount in arg1 as 10079.
     */
    private void parseAlbumList(String albumListJo, int albumCount) {
        LogicResult result = new LogicResult();
        if (albumListJo.length() <= 2) {
            logicCallback("", 10081);
            return;
        }
        try {
            result.setReturnObject(parseAlbums(albumListJo));
            result.setArg1(albumCount);
            logicCallback(result, 10079);
        } catch (Exception e) {
            e.printStackTrace();
            logicCallback(getContextString(R.string.server_err), 10031);
        }
    }

    private void parseDjSongList(String joDJSongList, int dJsongListCount) {
        LogicResult result = new LogicResult();
        if (joDJSongList.length() <= 2) {
            // Unlike the other home parsers, the empty DJ case sends a LogicResult with a fixed
            // no-data message under 10052, rather than a bare empty string.
            result.setMessage("暂无数据");
            logicCallback(result, 10052);
            return;
        }
        try {
            result.setReturnObject(parseDjSongLists(joDJSongList));
            result.setArg1(dJsongListCount);
            logicCallback(result, 10048);
        } catch (Exception e) {
            e.printStackTrace();
            logicCallback(getContextString(R.string.server_err), 10031);
        }
    }

    /**
     * Page A is fed from "bz". An empty page reports 10077, a filled one 10074 with the count in
     * arg1, and a parse error 10031.
     */
    private void parseSongPageA(String jo_songsA, int songCountA) {
        LogicResult result = new LogicResult();
        if (jo_songsA.length() <= 2) {
            logicCallback("", 10077);
            return;
        }
        try {
            result.setReturnObject(parseSongs(jo_songsA));
            result.setArg1(songCountA);
            logicCallback(result, 10074);
        } catch (Exception e) {
            e.printStackTrace();
            logicCallback(getContextString(R.string.server_err), 10031);
        }
    }

    /**
     * Page B is fed from "fc". An empty page reports 10076, a filled one 10073 with the count in
     * arg1, and a parse error 10031.
     */
    private void parseSongPageB(String jo_songsB, int songCountB) {
        LogicResult result = new LogicResult();
        if (jo_songsB.length() <= 2) {
            logicCallback("", 10076);
            return;
        }
        try {
            result.setReturnObject(parseSongs(jo_songsB));
            result.setArg1(songCountB);
            logicCallback(result, 10073);
        } catch (Exception e) {
            e.printStackTrace();
            logicCallback(getContextString(R.string.server_err), 10031);
        }
    }

    /**
     * Page C is fed from "yc". An empty page reports 10075, a filled one 10072 with the count in
     * arg1, and a parse error 10031.
     */
    private void parseSongPageC(String jo_songsC, int songCountC) {
        LogicResult result = new LogicResult();
        if (jo_songsC.length() <= 2) {
            logicCallback("", 10075);
            return;
        }
        try {
            result.setReturnObject(parseSongs(jo_songsC));
            result.setArg1(songCountC);
            logicCallback(result, 10072);
        } catch (Exception e) {
            e.printStackTrace();
            logicCallback(getContextString(R.string.server_err), 10031);
        }
    }

    /**
     * Expects the "data" object of a 1001 answer and reads its "list" array. A null object, a
     * missing list or an empty list all give an empty list, never null.
     */
    private ArrayList<MVEntity> parseMvEntities(JSONObject data) {
        JSONArray array;
        ArrayList<MVEntity> list = new ArrayList<>();
        if (!(data == null || (array = data.optJSONArray("list")) == null || array.length() <= 0)) {
            for (int i = 0; i < array.length(); i++) {
                MVEntity entity = (MVEntity) GsonUtil.getInstall().fromJson(array.optString(i), MVEntity.class);
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * Unlike parseMvEntities, this takes the array text itself and throws JSONException when it is
     * not a JSON array. The callers catch that and report 10031.
     */
    private ArrayList<MVEntity> parseMvs(String jo_mvs) throws JSONException {
        ArrayList<MVEntity> list = new ArrayList<>();
        JSONArray array = new JSONArray(jo_mvs);
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                MVEntity entity = (MVEntity) GsonUtil.getInstall().fromJson(array.optString(i), MVEntity.class);
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * The car data sits under data.unused. If that block is missing, an entity with default fields
     * is still reported as 13. A failed answer reports 14.
     */
    private void parseRecommendCar(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            JSONObject dataObj = json.optJSONObject("data");
            if (dataObj != null) {
                JSONObject carObj = dataObj.optJSONObject("unused");
                RecommendCarEntity carEntity = new RecommendCarEntity();
                if (carObj != null) {
                    carEntity.setNumber(carObj.optInt("number"));
                    // endTime is multiplied by 1000 before it is stored. For example, 5 becomes
                    // 5000, and a missing value stays 0.
                    carEntity.setEndTime(carObj.optLong("endTime") * 1000);
                }
                result.setReturnObject(carEntity);
                logicCallback(result, 13);
                return;
            }
            return;
        }
        logicCallback(result, 14);
    }

    /**
     * Maps transport failures per action to error result codes. Most branches split on the Volley
     * error type. For NETWORK errors, ToolUtils.checkNetwork decides between other_net_err
     * (connected but failing) and http_net_unavailable (no connection).
     */
    @Override
    public void onErrorResponse(VolleyError error, int action) {
        switch (action) {
            // Reports the same 0 flag and 10070 code as an unsuccessful status answer, so the
            // caller handles both in one place.
            case 2:
                LogicResult result = new LogicResult();
                result.setArg1(0);
                logicCallback(result, 10070);
                return;
            // SERVER and NETWORK errors both end in 11, with different messages. Other error types
            // produce no callback.
            case 9:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 11);
                        return;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 11);
                            return;
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 11);
                            return;
                        }
                    default:
                        return;
                }
            // A SERVER error reports 33000, and a NETWORK error 33001 with a message chosen by
            // connectivity.
            case 1020:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 33000);
                        break;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 33001);
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 33001);
                        }
                        break;
                    default:
                        break;
                }
                // falls through: the error is also reported with the 1001 codes
            case 1001:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 1005);
                        return;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 1007);
                            return;
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 1006);
                            return;
                        }
                    default:
                        return;
                }
            // The home request and all song-list actions share one set of error codes. Example: a
            // NETWORK error while the device is offline reports http_net_unavailable with 10028,
            // while one with connectivity reports other_net_err with 10051.
            case 1008:
            case 10023:
            case 10069:
            case 10071:
            case 10078:
            case 10079:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 10031);
                        return;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 10051);
                            return;
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 10028);
                            return;
                        }
                    default:
                        return;
                }
            // The task list and fans top ten share the 4000x codes. Unlike most groups, error
            // types other than SERVER and NETWORK still get a callback, 40008.
            case 1011:
            case 1023:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 40005);
                        return;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 40008);
                            return;
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 40003);
                            return;
                        }
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 40008);
                        return;
                }
            // Doki info uses its own SERVER and NETWORK codes (40006, 40007, 40004). Any other
            // error type falls back to 40008, shared with the group above.
            case 1014:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 40006);
                        return;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 40007);
                            return;
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 40004);
                            return;
                        }
                    default:
                        logicCallback(getContextString(R.string.other_net_err), 40008);
                        return;
                }
            // Every failure of a follow change ends in 1000022, the same code as a failed 1022
            // answer. Only the message varies.
            case 1022:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 1000022);
                        return;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 1000022);
                            return;
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 1000022);
                            return;
                        }
                    default:
                        return;
                }
            // The punch, sign status and sign actions report server_err with 40002, whatever the
            // error type.
            case 1017:
            case 1026:
            case 1029:
                logicCallback(getContextString(R.string.server_err), 40002);
                return;
            case 1035:
                logicCallback(getContextString(R.string.server_err), 1037);
                return;
            case 1038:
                logicCallback(getContextString(R.string.server_err), 1040);
                return;
            // blockUser and unblockUser send their errors here under their own action codes. 10001
            // reports the common error string as 10002, and 10002 reports it as 10004, matching
            // the failure codes of their success listeners.
            case 10001:
                logicCallback(getCommonErrString(error), 10002);
                return;
            case 10002:
                logicCallback(getCommonErrString(error), 10004);
                return;
            // Comment list errors report 10043 for SERVER and 10044 for NETWORK in either
            // connectivity state.
            case 10041:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 10043);
                        return;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 10044);
                            return;
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 10044);
                            return;
                        }
                    default:
                        return;
                }
            case 10047:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 10049);
                        break;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 10050);
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 10050);
                        }
                        break;
                    default:
                        break;
                }
                // falls through: the error is also reported with the 10053 codes
            case 10053:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 10055);
                        return;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 10056);
                            return;
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 10056);
                            return;
                        }
                    default:
                        return;
                }
            // Records stats type 2 for any error type before the message is chosen, the same as
            // the JSON failure path in onResponseJson.
            case 10060:
                VisitorProfileStats.clickTypeIntB(2);
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 10062);
                        return;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.other_net_err), 10063);
                            return;
                        } else {
                            logicCallback(getContextString(R.string.http_net_unavailable), 10063);
                            return;
                        }
                    default:
                        return;
                }
            // Sends only the code 10072, with no message. That is the same code a failed gift wall
            // envelope reports.
            case 10068:
                logicCallback(10072);
                return;
            default:
                return;
        }
    }

    /**
     * Returns an empty list for null, "[]" or shorter input without parsing. Otherwise it throws
     * JSONException on text that is not an array, or on elements that are not objects.
     */
    public ArrayList<Song> parseSongs(String jo_songs) throws JSONException {
        ArrayList<Song> list = new ArrayList<>();
        if (jo_songs != null && jo_songs.length() > 2) {
            JSONArray arr_songs = new JSONArray(jo_songs);
            for (int i = 0; i < arr_songs.length(); i++) {
                Song song = SongParser.parseSongWithUser(arr_songs.getJSONObject(i));
                // Each song is stamped with this presenter's play source and page. That way,
                // playback started from the list can record where it came from.
                song.setPlaySource(getPlaySource());
                song.setPlayPage(getPlayPage());
                list.add(song);
            }
        }
        return list;
    }

    /**
     * Each element is handed to Album.fromJson as raw text. The same short-input rule as
     * parseSongs gives an empty list for "[]".
     */
    public ArrayList<Album> parseAlbums(String jo_songs) throws JSONException {
        ArrayList<Album> list = new ArrayList<>();
        if (jo_songs != null && jo_songs.length() > 2) {
            JSONArray arr_songs = new JSONArray(jo_songs);
            for (int i = 0; i < arr_songs.length(); i++) {
                Album album = Album.fromJson(arr_songs.optString(i));
                list.add(album);
            }
        }
        return list;
    }

    /**
     * This method is static and uses no presenter state. Entries the parser returns as null are
     * skipped, so the list can be shorter than the JSON array.
     */
    public static ArrayList<DJSongList> parseDjSongLists(String jo_songlists) throws JSONException {
        ArrayList<DJSongList> list = new ArrayList<>();
        if (jo_songlists != null && jo_songlists.length() > 2) {
            JSONArray arr_songlists = new JSONArray(jo_songlists);
            int count = arr_songlists.length();
            for (int i = 0; i < count; i++) {
                JSONObject jo_songlist = arr_songlists.getJSONObject(i);
                DJSongList songList = DJSongListParser.parseSongList(jo_songlist);
                if (songList != null) {
                    list.add(songList);
                }
            }
        }
        // Logs the raw input, including when it was null or empty.
        KGLog.d("songlist", jo_songlists);
        return list;
    }

    /**
     * The data is an array of groups, each holding a "comments" array, and each comment may carry
     * a "replys" array. All comments from all groups are collected into one flat list.
     */
    public ArrayList<Comments> parseComments(String jo_comments) throws JSONException {
        ArrayList<Comments> list = new ArrayList<>();
        JSONArray arr_comments = new JSONArray(jo_comments);
        for (int i = 0; i < arr_comments.length(); i++) {
            JSONObject jo_comments_arr = arr_comments.getJSONObject(i);
            // Iteration stops at the first group whose "comments" is missing or null. Groups after
            // it are not read.
            if (jo_comments_arr.isNull("comments")) {
                break;
            }
            String comments_json = jo_comments_arr.getString("comments").toString();
            JSONArray arr_comments_arr = new JSONArray(comments_json);
            for (int k = 0; k < arr_comments_arr.length(); k++) {
                // Each element is re-read as text and parsed into a new JSONObject, so an element
                // given as a JSON-encoded string is accepted as well as a plain object.
                JSONObject jo_comments_obj = new JSONObject(arr_comments_arr.getString(k));
                Comments comment = new Comments();
                if (!jo_comments_obj.isNull("id")) {
                    comment.setId(jo_comments_obj.getString("id"));
                }
                if (!jo_comments_obj.isNull("content")) {
                    comment.setContent(StringUtil.changeSign(jo_comments_obj.getString("content")));
                }
                ArrayList<Replys> replys = new ArrayList<>();
                // The reply array is parsed only when it is present and longer than "[]". A
                // comment with no replies still gets an empty list, never null.
                if (!jo_comments_obj.isNull("replys") && jo_comments_obj.getString("replys").length() > 2) {
                    String replys_json2 = jo_comments_obj.getString("replys");
                    JSONArray arr_replys = new JSONArray(replys_json2);
                    for (int l = 0; l < arr_replys.length(); l++) {
                        JSONObject jo_replys = arr_replys.getJSONObject(l);
                        Replys reply = new Replys();
                        if (!jo_replys.isNull("id")) {
                            reply.setId(jo_replys.getString("id"));
                        }
                        if (!jo_replys.isNull("content")) {
                            reply.setContent(StringUtil.changeSign(jo_replys.getString("content")));
                        }
                        if (!jo_replys.isNull("createTime")) {
                            reply.setCreateTime(jo_replys.getString("createTime"));
                        }
                        if (!jo_replys.isNull("user")) {
                            reply.setUser(SongParser.parseUser(new JSONObject(jo_replys.getString("user"))));
                        }
                        if (!jo_replys.isNull("replyUser")) {
                            reply.setReplyUser(SongParser.parseUser(new JSONObject(jo_replys.getString("replyUser"))));
                        }
                        // Each reply is linked to its parent through the comment id and comment
                        // user id. The comment's id was set above, before its replies were parsed.
                        reply.setComments_id(comment.getId(), comment.getCommentUserId());
                        replys.add(reply);
                    }
                }
                comment.setReplys(replys);
                // getInt throws if repliesCount holds a value that is not numeric, which aborts
                // the whole parse with JSONException.
                if (!jo_comments_obj.isNull("repliesCount")) {
                    comment.setRepliesCount(jo_comments_obj.getInt("repliesCount"));
                }
                if (!jo_comments_obj.isNull("createTime")) {
                    comment.setCreateTime(jo_comments_obj.getString("createTime"));
                }
                if (!jo_comments_obj.isNull("user")) {
                    comment.setUser(SongParser.parseUser(new JSONObject(jo_comments_obj.getString("user"))));
                }
                list.add(comment);
            }
        }
        return list;
    }

    /**
     * After BaseLogic's own teardown, any follow request still pending under followTag is
     * cancelled, so no follow answer is delivered to a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestQueueManager volleyRequestQueue = MyApplication.getRequestQueenManager();
        if (volleyRequestQueue != null) {
            volleyRequestQueue.cancelAll(this.followTag);
        }
    }

    /**
     * songs must not be empty: on success, the first song is returned as the result object for
     * 2201.
     */
    public void deleteSongs(final List<Song> songs) {
        VisitorApi.getInstance().deleteSongs(songs, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int action) {
                LogicResult result = ResponseParser.getInstance().parse(json);
                // This checks for a return code of exactly 0 rather than calling isSuccess. Any
                // other code reports a fixed delete-failed message with 2202.
                if (result.getReturnCode() == 0) {
                    result.setReturnObject(songs.get(0));
                    VisitorDokiPresenter.this.logicCallback(result, 2201);
                    return;
                }
                VisitorDokiPresenter.this.logicCallback("删除失败", 2202);
            }

            @Override
            public void onErrorResponse(VolleyError error, int action) {
                // SERVER, NETWORK and UNKNOW errors each report 2202 with a suitable message.
                // Other error types give no callback.
                switch (error.getType()) {
                    case SERVER:
                        VisitorDokiPresenter.this.logicCallback(BaseLogic.getContextString(R.string.server_err), 2202);
                        return;
                    case NETWORK:
                        VisitorDokiPresenter.this.logicCallback(BaseLogic.getContextString(R.string.other_net_err), 2202);
                        return;
                    case UNKNOW:
                        VisitorDokiPresenter.this.logicCallback(BaseLogic.getContextString(R.string.server_err), 2202);
                        return;
                    default:
                        return;
                }
            }
        }, UserApi.getLoginSign(MyApplication.getContext()), 2201, this.tag);
    }

    /**
     * The outcome is reported as 10082 on success and 10083 otherwise, with the parsed result in
     * both cases.
     */
    public void deleteMessage(Deleteable msg) {
        NoticeApi.getInstance().deleteComment(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int action) {
                LogicResult result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    VisitorDokiPresenter.this.logicCallback(result, 10082);
                } else {
                    VisitorDokiPresenter.this.logicCallback(result, 10083);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int action) {
            }
        }, 0, msg, null, this.tag);
    }

    /**
     * On success the caller gets 10001 with the user, and a BlackStatusEvent with status 1 is
     * posted on the default EventBus so other screens can update. A failed answer reports the
     * message with 10002.
     */
    public void blockUser(final User user) {
        VisitorApi.getInstance().addToBlacklist(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int action) {
                LogicResult result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    result.setReturnObject(user);
                    VisitorDokiPresenter.this.logicCallback(result, 10001);
                    EventBus.getDefault().post(new BlackStatusEvent(1, user));
                    return;
                }
                VisitorDokiPresenter.this.logicCallback(result.getMessage(), 10002);
            }

            @Override
            public void onErrorResponse(VolleyError error, int action) {
                // Errors are routed to the presenter's shared handler under action 10001.
                VisitorDokiPresenter.this.onErrorResponse(error, action);
            }
        }, UserApi.getLoginSign(MyApplication.getContext()), user.getId(), 10001, this.tag);
    }

    /**
     * Mirrors blockUser: 10003 on success, with a BlackStatusEvent of status 2 posted, and 10004
     * with the message on failure. Errors reach onErrorResponse under action 10002.
     */
    public void unblockUser(final User user) {
        VisitorApi.getInstance().unblockUser(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int action) {
                LogicResult result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    result.setReturnObject(user);
                    VisitorDokiPresenter.this.logicCallback(result, 10003);
                    EventBus.getDefault().post(new BlackStatusEvent(2, user));
                    return;
                }
                VisitorDokiPresenter.this.logicCallback(result.getMessage(), 10004);
            }

            @Override
            public void onErrorResponse(VolleyError error, int action) {
                VisitorDokiPresenter.this.onErrorResponse(error, action);
            }
        }, UserApi.getLoginSign(MyApplication.getContext()), user.getId(), 10002, this.tag);
    }

    /**
     * A successful answer reports 10005 with the user in the return object and the server's status
     * in arg1. A failed answer reports its message as 10006.
     */
    public void queryBlackStatus(final User user) {
        VisitorApi.getInstance().queryBlackStatus(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int action) {
                LogicResult result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    JSONObject data = json.optJSONObject("data");
                    // -1 stands for a missing data object or status field, and then no callback is
                    // sent. Any other status, including 0, is passed through as arg1.
                    int status = data == null ? -1 : data.optInt("status", -1);
                    if (status != -1) {
                        result.setReturnObject(user);
                        result.setArg1(status);
                        VisitorDokiPresenter.this.logicCallback(result, 10005);
                        return;
                    }
                    return;
                }
                VisitorDokiPresenter.this.logicCallback(result.getMessage(), 10006);
            }

            @Override
            public void onErrorResponse(VolleyError error, int action) {
                VisitorDokiPresenter.this.onErrorResponse(error, action);
            }
        }, UserApi.getLoginSign(MyApplication.getContext()), user.getId(), 10003, this.tag);
    }
}
