/*
 * Drives the comment screen of a dynamic or video. It sends comments and replies, deletes them,
 * toggles likes, checks follow state, fetches a dynamic's detail, and turns server JSON into
 * Comments lists, including a separate hot-comment list. Each action starts a request through one
 * of several API singletons under this logic's tag, and each outcome reaches the screen through
 * logicCallback with an int code defined here. Requests that pass this object as their listener
 * (comment list, dynamic detail, follow check, video parse) are routed by request code in
 * onResponseJson and onErrorResponse; the rest use anonymous listeners, though the delete methods
 * forward transport errors back to onErrorResponse. The dynamic field, set through setDynamic,
 * decides how a list is parsed and which root kind each parsed comment gets, so it must be set
 * before a list response arrives.
 */
package com.dalvotix.client.interaction.comment;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.asa.okvolley.RequestQueueManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.interaction.api.DynamicApi;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.myhome.message.api.NoticeApi;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.vlog.VlogApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the parseList and onListParsed hooks of ListLogic plus both response callbacks; the
 * response overrides call super before their own dispatch, so the base handling always runs first.
 */
public class CommentPresenter extends ListLogic<Comments> {
    /**
     * Request code for the dynamic-detail fetch. fetchComments passes the literal 5 rather than
     * this constant, so the two must stay equal or onResponseJson will no longer route the detail
     * response to GET_DYNAMIC_SUCCESS / GET_DYNAMIC_FAILED.
     */
    private static final int REQUEST_COMMENT = 5;

    /**
     * Request code handed to every send and reply call; their responses go to anonymous listeners,
     * so no case in onResponseJson handles it.
     */
    private static final int REPLY_DYNAMIC = 3;// 评论

    // 操作结果及错误提示回调
    public static final int OPERATION_RESULT = 3;

    // 动态点赞 / 取消点赞 (请求码与失败回调)
    public static final int REQUEST_SUPPORT_DYNAMIC = 1;
    /**
     * Like REQUEST_SUPPORT_DYNAMIC, it is reported only when the cancel fails: with the parsed
     * result on rejection, or with an empty LogicResult on a transport error, each followed by an
     * OPERATION_RESULT message.
     */
    public static final int REQUEST_CANCEL_SUPPORT_DYNAMIC = 2;

    // 回复动态成功 失败
    public static final int REPLY_DYNAMIC_SUCCESS = 6;
    /**
     * Sent by every reply path when the server rejects the reply or the request fails; the
     * result's return object carries the replied comment id so the screen can find the pending
     * entry.
     */
    public static final int REPLY_DYNAMIC_FAILED = 7;

    // 删除评论/回复成功 失败
    public static final int DELETE_COMMENT_SUCCESS = 8;
    /**
     * Reported for server rejections from all three delete methods; transport errors during a
     * delete arrive as DELETE_MV_COMMENT_FAILED instead.
     */
    public static final int DELETE_COMMENT_FAILED = 9;

    // 发消息带评论动态
    public static final int SEND_COMMENT_DYNAMIC_SUCCESS = 10;
    /**
     * Used by sendMvComment, sendMvReply and sendCommentViaMessage; on success the return object
     * is the new id, on transport failure it is whatever id f held before sending.
     */
    public static final int SEND_COMMENT_DYNAMIC_FAILED = 11;

    // 请求动态详情成功 失败
    public static final int GET_DYNAMIC_SUCCESS = 12;
    /**
     * Carries the parsed result when the detail request is rejected; transport errors for the same
     * request use the codes 32501 and 32502 in onErrorResponse.
     */
    public static final int GET_DYNAMIC_FAILED = 13;

    private static final int REQUEST_ANSWER_FF_LIVE_FOLLOW = 14;// 问答流用户关注缓存
    /**
     * Its LogicResult carries the int read from data.follow as the return object.
     */
    public static final int ANSWER_FF_LIVE_FOLLOW = 15;// 问答流用户关注缓存回调

    /**
     * Besides successful parses, onErrorResponse also sends transport-error message Strings under
     * this code, so receivers see both a LogicResult and a String here.
     */
    public static final int GET_PARSE_SUCCESS = 20;// 解析视频成功回调
    /**
     * Sent only for a response the server rejects; transport errors do not use this code.
     */
    public static final int GET_PARSE_FAILED = 21;// 解析视频失败回调

    /**
     * Sent only from onListParsed, and only with a non-empty list of hot comments as the return
     * object.
     */
    public static final int GET_UPDATE_SUCCESS = 22;// 热评回调

    /**
     * Shared by deleteMvComment and deleteVlogComment; onErrorResponse maps it to
     * DELETE_MV_COMMENT_FAILED.
     */
    private static final int REQUEST_DELETE_MV_COMMENT = 24;// 删除评论
    /**
     * Carries a message String, not a LogicResult, and is sent only for SERVER and NETWORK error
     * types.
     */
    public static final int DELETE_MV_COMMENT_FAILED = 26;// 删除评论失败回调

    //点赞
     public static final int LIKE_COMMENT_STATUS = 18;// 点赞状态成功
    //点赞和踩返回
    public static final int LIKED_COMMENT = 104;
    /**
     * Sent by cancelDislike on success with arg1 set to the list position, just before the same
     * result is sent again as OPERATION_RESULT. LIKED_COMMENT plays the same role for
     * unlikeDynamic.
     */
    public static final int CANCEL_LIKE_COMMENT = 105;


    /**
     * Public request code for parseMv; onResponseJson and onErrorResponse both switch on it.
     */
    public static final int REQUEST_PARSE_MV = 19;// 解析视频

    /**
     * Set only through setDynamic. parseList, parseCommentJson and onListParsed read its dynamic
     * type, and the per-comment root kind is derived from it.
     */
    private Dynamic dynamic;

    public CommentPresenter(String logicTag, BaseLogic.LogicCallback logicCallback) {
        super(logicTag, logicCallback);
    }

    /**
     * Expects params[0] a String, params[1] an int and params[2] a Dynamic; fewer or differently
     * typed arguments fail with an exception before any request starts. The response comes back to
     * this object with request code 325100, which no case in onResponseJson handles, so only the
     * base ListLogic handling applies.
     */
    public void sendComment(Object... params) {
        DynamicApi.getInstance().getDynamicComments((String) params[0], (int) params[1], (Dynamic) params[2],
                325100, tag, this);
    }

    /**
     * The response is routed in onResponseJson by the literal request code 5, which matches
     * REQUEST_COMMENT.
     */
    public void fetchComments(String dynamicId, String dynamicUserId) {
        DynamicApi.getInstance().getDynamicDetail(dynamicId, dynamicUserId, 5, tag, this);
    }

    /**
     * Must be called before a comment list or hot list is parsed, because parsing reads the
     * dynamic type for every comment.
     */
    public void setDynamic(Dynamic dynamic) {
        this.dynamic = dynamic;
    }

    /**
     * The answer arrives in onResponseJson under REQUEST_ANSWER_FF_LIVE_FOLLOW and is reported as
     * ANSWER_FF_LIVE_FOLLOW; transport errors for this code match no case in onErrorResponse.
     */
    public void requestFollow(int ff_liveId, String from) {
        MyHomeApi.getInstance().checkFollow(this, ff_liveId, from, REQUEST_ANSWER_FF_LIVE_FOLLOW, tag);
    }


    /*点赞和踩*/
    public void likeDynamic(Dynamic dynamic, final int position) {
        // Uses an anonymous listener, so the outcome never passes through onResponseJson; position
        // is echoed back so the screen can update the matching row.
        DynamicApi.getInstance().deleteDynamic(dynamic, 2, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int request_code) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(json);
                if (logicResult.isSuccess()) {
                    // arg1 carries the row index to the receiver, because the LogicResult itself
                    // does not identify the comment.
                    logicResult.setArg1(position);
                    logicCallback(logicResult, LIKE_COMMENT_STATUS);
                } else {
                    // A rejected response is reported with the parsed result so the receiver can
                    // show the server's message.
                    logicCallback(logicResult, OPERATION_RESULT);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int request_code) {
                // Transport errors carry no position, so the receiver only gets a message String
                // under OPERATION_RESULT.
                showNetworkError(error);
            }
        });
    }

    public void unlikeDynamic(Dynamic dynamic, final int position) {
        // Same flow as likeDynamic, but a success is reported twice with one result object: first
        // as LIKED_COMMENT with arg1 = position, then as OPERATION_RESULT.
        DynamicApi.getInstance().setDynamicEssence(dynamic, 1, 13, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int request_code) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(json);
                if (logicResult.isSuccess()) {
                    logicResult.setArg1(position);
                    // Order matters to receivers: the state change arrives before the generic
                    // result.
                    logicCallback(logicResult, LIKED_COMMENT);
                    logicCallback(logicResult, OPERATION_RESULT);
                } else {
                    logicCallback(logicResult, OPERATION_RESULT);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int request_code) {
                showNetworkError(error);
            }
        });
    }

    public void cancelDislike(Dynamic dynamic, final int position) {
        // Mirrors unlikeDynamic, reporting CANCEL_LIKE_COMMENT before OPERATION_RESULT on success
        // and only OPERATION_RESULT on rejection.
        DynamicApi.getInstance().setDynamicEssence(dynamic, 2, 14, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int request_code) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(json);
                if (logicResult.isSuccess()) {
                    logicResult.setArg1(position);
                    logicCallback(logicResult, CANCEL_LIKE_COMMENT);
                    logicCallback(logicResult, OPERATION_RESULT);
                } else {
                    logicCallback(logicResult, OPERATION_RESULT);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int request_code) {
                showNetworkError(error);
            }
        });
    }

    /**
     * Turns a Volley error into a message String under OPERATION_RESULT: SERVER and NETWORK use
     * string resources, and any other type produces a fixed text with the error type appended.
     */
    private void showNetworkError(VolleyError error) {
        switch (error.getType()) {
            case SERVER:
                logicCallback(getContextString(R.string.server_err), OPERATION_RESULT);
                break;
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err), OPERATION_RESULT);
                break;
            default:
                // Appending the enum name keeps unexpected error types visible in the message
                // instead of showing a generic one.
                logicCallback("出现了一个错误:类型为:" + error.getType(), OPERATION_RESULT);
                break;
        }
    }


    /**
     * Before a new parse request starts, all pending requests tagged "mvParse" are cancelled, so a
     * stale parse cannot answer after a newer one; the request uses that tag rather than this
     * logic's tag.
     */
    public void parseMv(String url, int times) {
        RequestQueueManager manager = MyApplication.getRequestQueenManager();
        // The application's queue manager can be null; the cancel is then skipped, but the new
        // request is still sent.
        if (manager != null) {
            manager.cancelAll("mvParse");
        }
        // The response comes back to this object and is dispatched under REQUEST_PARSE_MV.
        MvRequest.getInstance().operateLike(url, times, REQUEST_PARSE_MV, "mvParse", this);
    }

    /**
     * 动态 点赞
     */
    public void supportDynamic(Dynamic dynamic) {
        // A success produces no callback at all; only a rejected or failed like is reported.
        DynamicApi.getInstance().likeDynamic(dynamic, 0,
                REQUEST_SUPPORT_DYNAMIC, tag, new JsonResponseListener() {
                    @Override
                    public void onResponseJson(JSONObject json, int request_code) {
                        LogicResult logicResult = ResponseParser.getInstance().parseStandard(json);
                        // On rejection the result goes out first as REQUEST_SUPPORT_DYNAMIC, then
                        // again as OPERATION_RESULT.
                        if (!logicResult.isSuccess()) {
                            logicCallback(logicResult, REQUEST_SUPPORT_DYNAMIC);
                            logicCallback(logicResult, OPERATION_RESULT);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error,
                                                int request_code) {
                        // An empty LogicResult still signals the failure under
                        // REQUEST_SUPPORT_DYNAMIC, and showErrorMessage then sends the message
                        // text.
                        LogicResult result = new LogicResult();
                        logicCallback(result, REQUEST_SUPPORT_DYNAMIC);
                        showErrorMessage(error, request_code);
                    }
                });
    }

    /**
     * 动态 取消点赞
     */
    public void cancelSupportDynamic(Dynamic dynamic) {
        // Same flow as supportDynamic with REQUEST_CANCEL_SUPPORT_DYNAMIC: silence on success,
        // reports only on rejection or transport error.
        DynamicApi.getInstance().likeDynamic(dynamic, 1,
                REQUEST_CANCEL_SUPPORT_DYNAMIC, tag, new JsonResponseListener() {
                    @Override
                    public void onResponseJson(JSONObject json, int request_code) {
                        LogicResult logicResult = ResponseParser.getInstance().parseStandard(json);
                        // Rejection is reported as REQUEST_CANCEL_SUPPORT_DYNAMIC first and
                        // OPERATION_RESULT second.
                        if (!logicResult.isSuccess()) {
                            logicCallback(logicResult, REQUEST_CANCEL_SUPPORT_DYNAMIC);
                            logicCallback(logicResult, OPERATION_RESULT);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error,
                                                int request_code) {
                        // Transport errors send an empty result under the request code before
                        // showErrorMessage sends the text.
                        LogicResult result = new LogicResult();
                        logicCallback(result, REQUEST_CANCEL_SUPPORT_DYNAMIC);
                        showErrorMessage(error, request_code);
                    }
                });
    }

    /**
     * 给动态一级评论或者回复
     *
     * @param dynamic
     * @param repliedUser
     * @param content
     * @param f
     */
    public void sendCommentToDynamic(final Dynamic dynamic, final Sendable repliedUser, String content,
                                     final Replys f) {
        // The listener is passed first and the request code, target, text and tag after it, in the
        // order createComment takes them. The outcome depends on whether repliedUser is a Comments
        // (a reply to a comment) or another Sendable (a reply to the dynamic itself).
        NoticeApi.getInstance().createComment(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                KGLog.d("ksdf","请求完毕");
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                // Set before the branch, so every outcome carries the id of the comment being
                // replied to, not the new reply's id.
                result.setReturnObject(repliedUser.getCommentId());
                // Both branches update f the same way; they differ only in the success code and in
                // the updateSupport call. For example, a successful reply to a Comments sets f's
                // id from the top-level "id", sets state 2 and reports REPLY_COMMENT_SUCCESS.
                if (repliedUser instanceof Comments) {
                    if (result.isSuccess()) {
                        CircleEventReporter.reportCircleComment();
                        // The new reply's id is read from the top level of the response, not from
                        // a data object; optString gives "" when it is missing.
                        f.setId(jsonObject.optString("id"));
                        f.setState(2);
                        logicCallback(result, REPLY_COMMENT_SUCCESS); // 回复成功
                        updateSupport(dynamic);
                    } else {
                        f.setState(3);
                        logicCallback(result, REPLY_DYNAMIC_FAILED);
                    }
                } else {
                    if (result.isSuccess()) {
                        CircleEventReporter.reportCircleComment();
                        f.setId(jsonObject.optString("id"));
                        f.setState(2);
                        logicCallback(result, REPLY_DYNAMIC_SUCCESS);
                    } else {
                        f.setState(3);
                        logicCallback(result, REPLY_DYNAMIC_FAILED);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError wsError, int i) {
                // State 3 is set before the message is built, matching the state used for server
                // rejections.
                f.setState(3);
                LogicResult result = new LogicResult();
                result.setReturnObject(repliedUser.getCommentId());
                // The message is built from the error type: the two known types map to string
                // resources, and any other type gets a fixed text with the type appended.
                switch (wsError.getType()) {
                    case SERVER:
                        result.setMessage(BaseLogic.getContextString(R.string.server_err));
                        break;
                    case NETWORK:
                        result.setMessage(BaseLogic.getContextString(R.string.other_net_err));
                        break;
                    default:
                        result.setMessage("出现了一个错误:类型为:" + wsError.getType());
                        break;
                }
                logicCallback(result, REPLY_DYNAMIC_FAILED);
            }
        }, REPLY_DYNAMIC, repliedUser, content, tag);
    }

    /**
     * dynamic and its user must be non-null, since the user id is read before the request is
     * created.
     */
    public void sendMvComment(final Dynamic dynamic, final Sendable repliedUser, String content,
                              final Comments f) {
        // Unlike the createComment paths, the new comment id comes back inside a "data" object as
        // "cid".
        VlogApi.getInstance().commentVlog(dynamic.getUser().getId(), repliedUser.getRootId(), content, REPLY_DYNAMIC, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                JSONObject jsonData = jsonObject.optJSONObject("data");
                // A missing or empty data object leaves "" as the return object. For example,
                // {"data":{}} gives "", while {"data":{"cid":"77"}} gives "77".
                if (jsonData == null || jsonData.length() == 0) {
                    result.setReturnObject("");
                } else {
                    result.setReturnObject(jsonData.optString("cid"));
                }
                if (result.isSuccess()) {
                    // On success f gets the cid, or "" when data is absent, and the same value
                    // replaces the return object so receivers see the final id.
                    String id = jsonData == null ? "" : jsonData.optString("cid");
                    f.setId(id);
                    f.setState(2);
                    result.setReturnObject(id);
                    logicCallback(result, SEND_COMMENT_DYNAMIC_SUCCESS);
                    updateSupport(dynamic);
                } else {
                    f.setState(3);
                    logicCallback(result, SEND_COMMENT_DYNAMIC_FAILED);
                }
            }

            @Override
            public void onErrorResponse(VolleyError wsError, int i) {
                f.setState(3);
                LogicResult result = new LogicResult();
                // f's id has not been changed yet at this point, so the error carries the id f
                // held before sending.
                result.setReturnObject(f.getId());
                switch (wsError.getType()) {
                    case SERVER:
                        result.setMessage(BaseLogic.getContextString(R.string.server_err));
                        break;
                    case NETWORK:
                        result.setMessage(BaseLogic.getContextString(R.string.other_net_err));
                        break;
                    default:
                        result.setMessage("出现了一个错误:类型为:" + wsError.getType());
                        break;
                }
                logicCallback(result, SEND_COMMENT_DYNAMIC_FAILED);
            }
        });
    }

    public void sendMvReply(final Dynamic dynamic, final Sendable repliedUser, String content,
                            final Comments f) {
        // Calls operateComment with "1", while deleteMvComment calls it with "2". The new id is
        // read from the top-level "id" and set as the return object both before and after the
        // success check.
        MvRequest.getInstance().operateComment(repliedUser.getRootId(), "1", content, dynamic.getUser().getId(), repliedUser.getCommentId(),
                REPLY_DYNAMIC, tag, new JsonResponseListener() {
                    @Override
                    public void onResponseJson(JSONObject jsonObject, int i) {
                        LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                        result.setReturnObject(jsonObject.optString("id"));
                        if (result.isSuccess()) {
                            CircleEventReporter.reportCircleComment();
                            String id = jsonObject.optString("id");
                            f.setId(id);
                            f.setState(2);
                            result.setReturnObject(id);
                            logicCallback(result, SEND_COMMENT_DYNAMIC_SUCCESS);
                            updateSupport(dynamic);
                        } else {
                            f.setState(3);
                            logicCallback(result, SEND_COMMENT_DYNAMIC_FAILED);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError wsError, int i) {
                        f.setState(3);
                        LogicResult result = new LogicResult();
                        result.setReturnObject(f.getId());
                        switch (wsError.getType()) {
                            case SERVER:
                                result.setMessage(BaseLogic.getContextString(R.string.server_err));
                                break;
                            case NETWORK:
                                result.setMessage(BaseLogic.getContextString(R.string.other_net_err));
                                break;
                            default:
                                result.setMessage("出现了一个错误:类型为:" + wsError.getType());
                                break;
                        }
                        logicCallback(result, SEND_COMMENT_DYNAMIC_FAILED);
                    }
                });
    }

    /**
     * 视频回复
     *
     * @param dynamic
     * @param repliedUser
     * @param content
     * @param f
     */
    public void sendVlogReply(final Dynamic dynamic, final Sendable repliedUser, String content,
                              final Replys f) {
        // Passes repliedUser.getCommentId() for two arguments and converts the root owner's
        // numeric id to a String. This path does not report a circle event on success.
        MvRequest.getInstance().operateReplyComment(repliedUser.getRootId(), "1", content, String.valueOf(repliedUser.getRootOwnerUserId()),
                repliedUser.getCommentId(), repliedUser.getCommentId(), REPLY_DYNAMIC, tag, new JsonResponseListener() {
                    @Override
                    public void onResponseJson(JSONObject jsonObject, int i) {
                        LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                        // Every outcome carries the replied comment's id, as in
                        // sendCommentToDynamic.
                        result.setReturnObject(repliedUser.getCommentId());
                        // A reply to a Comments reports REPLY_COMMENT_SUCCESS and calls
                        // updateSupport; any other target reports REPLY_DYNAMIC_SUCCESS. Failures
                        // in both branches set state 3 and report REPLY_DYNAMIC_FAILED.
                        if (repliedUser instanceof Comments) {
                            if (result.isSuccess()) {
                                f.setId(jsonObject.optString("id"));
                                f.setState(2);
                                logicCallback(result, REPLY_COMMENT_SUCCESS); // 回复成功
                                updateSupport(dynamic);
                            } else {
                                f.setState(3);
                                logicCallback(result, REPLY_DYNAMIC_FAILED);
                            }
                        } else {
                            if (result.isSuccess()) {
                                f.setId(jsonObject.optString("id"));
                                f.setState(2);
                                logicCallback(result, REPLY_DYNAMIC_SUCCESS);
                            } else {
                                f.setState(3);
                                logicCallback(result, REPLY_DYNAMIC_FAILED);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError wsError, int i) {
                        f.setState(3);
                        LogicResult result = new LogicResult();
                        result.setReturnObject(repliedUser.getCommentId());
                        switch (wsError.getType()) {
                            case SERVER:
                                result.setMessage(BaseLogic.getContextString(R.string.server_err));
                                break;
                            case NETWORK:
                                result.setMessage(BaseLogic.getContextString(R.string.other_net_err));
                                break;
                            default:
                                result.setMessage("出现了一个错误:类型为:" + wsError.getType());
                                break;
                        }
                        logicCallback(result, REPLY_DYNAMIC_FAILED);
                    }
                });
    }

    /**
     * 回复 vlog 评论
     *
     * @param dynamic
     * @param repliedUser
     * @param content
     * @param f
     */
    public void sendVlogCommentReply(final Dynamic dynamic, final Sendable repliedUser, String content,
                                     final Replys f) {
        // Reads f.getTheReplyID() before sending, so that value must already be set on f by the
        // caller.
        VlogApi.getInstance().replyComment(dynamic.getUser().getId(), repliedUser.getRootId(), content,
                repliedUser.getCommentId(), f.getTheReplyID(), REPLY_DYNAMIC, tag, new JsonResponseListener() {
                    @Override
                    public void onResponseJson(JSONObject jsonObject, int i) {
                        LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                        result.setReturnObject(repliedUser.getCommentId());
                        // On success the new reply id is read as "rid" from the data object, so a
                        // successful response is expected to include data.
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        if (repliedUser instanceof Comments) {
                            if (result.isSuccess()) {
                                f.setId(jsonData.optString("rid"));
                                f.setState(2);
                                logicCallback(result, REPLY_COMMENT_SUCCESS); // 回复成功
                                updateSupport(dynamic);
                            } else {
                                f.setState(3);
                                logicCallback(result, REPLY_DYNAMIC_FAILED);
                            }
                        } else {
                            if (result.isSuccess()) {
                                f.setId(jsonData.optString("rid"));
                                f.setState(2);
                                logicCallback(result, REPLY_DYNAMIC_SUCCESS);
                            } else {
                                f.setState(3);
                                logicCallback(result, REPLY_DYNAMIC_FAILED);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError wsError, int i) {
                        f.setState(3);
                        LogicResult result = new LogicResult();
                        result.setReturnObject(repliedUser.getCommentId());
                        switch (wsError.getType()) {
                            case SERVER:
                                result.setMessage(BaseLogic.getContextString(R.string.server_err));
                                break;
                            case NETWORK:
                                result.setMessage(BaseLogic.getContextString(R.string.other_net_err));
                                break;
                            default:
                                result.setMessage("出现了一个错误:类型为:" + wsError.getType());
                                break;
                        }
                        logicCallback(result, REPLY_DYNAMIC_FAILED);
                    }
                });
    }

    /**
     * 给动态一级评论
     *
     * @param dynamic
     * @param repliedUser
     * @param content
     * @param f
     */
    public void sendCommentViaMessage(final Dynamic dynamic, final Sendable repliedUser, String content,
                                      final Comments f) {
        // Uses the same createComment call as sendCommentToDynamic, but reports
        // SEND_COMMENT_DYNAMIC_SUCCESS / FAILED and returns the new comment's id rather than the
        // replied one.
        NoticeApi.getInstance().createComment(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                KGLog.d("ksdf", "请求完毕");
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                // The top-level "id" is set as the return object before the success check, so a
                // rejection still carries whatever id the response held, or "".
                result.setReturnObject(jsonObject.optString("id"));
                if (result.isSuccess()) {
                    CircleEventReporter.reportCircleComment();
                    String id = jsonObject.optString("id");
                    f.setId(id);
                    f.setState(2);
                    result.setReturnObject(id);
                    logicCallback(result, SEND_COMMENT_DYNAMIC_SUCCESS);
                    updateSupport(dynamic);
                } else {
                    f.setState(3);
                    logicCallback(result, SEND_COMMENT_DYNAMIC_FAILED);
                }
            }

            @Override
            public void onErrorResponse(VolleyError wsError, int i) {
                f.setState(3);
                LogicResult result = new LogicResult();
                // As in sendMvComment, an error carries f's id from before the send.
                result.setReturnObject(f.getId());
                switch (wsError.getType()) {
                    case SERVER:
                        result.setMessage(BaseLogic.getContextString(R.string.server_err));
                        break;
                    case NETWORK:
                        result.setMessage(BaseLogic.getContextString(R.string.other_net_err));
                        break;
                    default:
                        result.setMessage("出现了一个错误:类型为:" + wsError.getType());
                        break;
                }
                logicCallback(result, SEND_COMMENT_DYNAMIC_FAILED);
            }
        }, REPLY_DYNAMIC, repliedUser, content, tag);
    }

    /**
     * Checks the dynamic, its user and its user-support object for null before reading the support
     * id, so a partly filled dynamic is passed over without an exception.
     */
    private void updateSupport(Dynamic dynamic) {
        if (dynamic != null && dynamic.getUser() != null && dynamic.getUserSupport() != null) {
            dynamic.getUserSupport().getID();
        }

    }

    /**
     * Server answers map to DELETE_COMMENT_SUCCESS or DELETE_COMMENT_FAILED for any Deleteable,
     * and the request goes out under REPLY_DELETED.
     */
    public void deleteComment(final Dynamic dynamic, final Deleteable deleteable) {
        NoticeApi.getInstance().deleteComment(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                if (deleteable instanceof Comments) {
                    if (result.isSuccess()) {
                        logicCallback(result, DELETE_COMMENT_SUCCESS);
                    } else {
                        logicCallback(result, DELETE_COMMENT_FAILED);
                    }
                } else {
                    if (result.isSuccess()) {
                        logicCallback(result, DELETE_COMMENT_SUCCESS);
                    } else {
                        logicCallback(result, DELETE_COMMENT_FAILED);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError wsError, int i) {
                // Forwards to this class's onErrorResponse with the request code it received,
                // where REPLY_DELETED selects the DELETE_MV_COMMENT_FAILED message.
                CommentPresenter.this.onErrorResponse(wsError, i);
            }
        }, REPLY_DELETED, deleteable, dynamic, tag);
    }

    /**
     * One listener serves both request kinds, and its transport errors reach onErrorResponse under
     * REQUEST_DELETE_MV_COMMENT.
     */
    public void deleteMvComment(final String sid, final Deleteable deleteable) {
        JsonResponseListener responseListener = new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                if (deleteable instanceof Comments) {
                    if (result.isSuccess()) {
                        logicCallback(result, DELETE_COMMENT_SUCCESS);
                    } else {
                        logicCallback(result, DELETE_COMMENT_FAILED);
                    }
                } else {
                    if (result.isSuccess()) {
                        logicCallback(result, DELETE_COMMENT_SUCCESS);
                    } else {
                        logicCallback(result, DELETE_COMMENT_FAILED);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError wsError, int i) {
                CommentPresenter.this.onErrorResponse(wsError, i);
            }
        };
        // The request is chosen by subtype: a Comments is removed by comment id together with the
        // current user's id, and a Replys by comment id and reply id. Any other Deleteable sends
        // nothing, so no callback follows.
        if (deleteable instanceof Comments) {
            MvRequest.getInstance().operateComment(sid, "2", "", UserApi.getUserId(), deleteable.getCommentId(),
                    REQUEST_DELETE_MV_COMMENT, tag, responseListener);
        } else if (deleteable instanceof Replys) {
            // Empty strings fill the content and owner arguments, which a delete does not use.
            MvRequest.getInstance().operateReplyComment(sid, "2", "", "", deleteable.getCommentId(), deleteable.getReplyId(),
                    REQUEST_DELETE_MV_COMMENT, tag, responseListener);
        }
    }

    /**
     * 删除视频评论
     *
     * @param vid
     * @param deleteable
     */
    public void deleteVlogComment(final String vid, final Deleteable deleteable) {
        // Same shape as deleteMvComment, but it sends through the vlog API under the same
        // REQUEST_DELETE_MV_COMMENT code.
        JsonResponseListener responseListener = new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
                if (deleteable instanceof Comments) {
                    if (result.isSuccess()) {
                        logicCallback(result, DELETE_COMMENT_SUCCESS);
                    } else {
                        logicCallback(result, DELETE_COMMENT_FAILED);
                    }
                } else {
                    if (result.isSuccess()) {
                        logicCallback(result, DELETE_COMMENT_SUCCESS);
                    } else {
                        logicCallback(result, DELETE_COMMENT_FAILED);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError wsError, int i) {
                CommentPresenter.this.onErrorResponse(wsError, i);
            }
        };
        // A Comments is deleted by video and comment id, and a Replys also needs its reply id.
        // Other Deleteable types send no request and get no callback.
        if (deleteable instanceof Comments) {
            VlogApi.getInstance().deleteComment(vid, deleteable.getCommentId(),
                    REQUEST_DELETE_MV_COMMENT, tag, responseListener);
        } else if (deleteable instanceof Replys) {
            VlogApi.getInstance().deleteReply(vid, deleteable.getCommentId(), deleteable.getReplyId(),
                    REQUEST_DELETE_MV_COMMENT, tag, responseListener);
        }
    }

    @Override
    public void onResponseJson(JSONObject json, int request_code) {
        // The base handling runs for every response before the request-specific cases below.
        super.onResponseJson(json, request_code);
        switch (request_code) {
            case REQUEST_ANSWER_FF_LIVE_FOLLOW:
                try {
                    LogicResult result = ResponseParser.getInstance().parseStandard(json);
                    if (result.isSuccess()) {
                        // getJSONObject throws when data is missing or not an object; the catch
                        // then only prints the stack trace, and no callback is sent.
                        JSONObject jo = json.getJSONObject("data");
                        // An empty data object is treated as no answer: nothing is reported.
                        // Otherwise, for example, {"data":{"follow":1}} reports 1.
                        if (jo.length() != 0) {
                            result.setReturnObject(jo.getInt("follow"));
                            logicCallback(result, ANSWER_FF_LIVE_FOLLOW);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Matches the literal 5 that fetchComments passes. On success the data object is
            // turned into a Dynamic and sent as GET_DYNAMIC_SUCCESS.
            case REQUEST_COMMENT:
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                if (result.isSuccess()) {
                    result.setReturnObject(Dynamic.fromJson(json.optJSONObject("data")));
                    logicCallback(result, GET_DYNAMIC_SUCCESS);
                } else {
                    logicCallback(result, GET_DYNAMIC_FAILED);
                }
                break;
            // The parse result is passed through unchanged; only its success flag chooses between
            // GET_PARSE_SUCCESS and GET_PARSE_FAILED.
            case REQUEST_PARSE_MV:
                LogicResult resultlike = ResponseParser.getInstance().parseStandard(json);
                if (resultlike.isSuccess()) {
                    logicCallback(resultlike, GET_PARSE_SUCCESS);
                } else {
                    logicCallback(resultlike, GET_PARSE_FAILED);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError wsError, int i) {
        // Base error handling runs first; the cases below add the screen-specific messages.
        super.onErrorResponse(wsError, i);
        switch (i) {
            case CommentPresenter.REQUEST_COMMENT:
                // 32501 / 32502: 请求动态详情的服务端 / 网络错误
                switch (wsError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32502);
                        break;
                    default:
                        // Unknown error types share code 32501 with server errors, with the type
                        // appended to the text.
                        logicCallback("出现了一个错误:类型为:" + wsError.getType(), 32501);
                        break;
                }
                break;
            case CommentPresenter.REQUEST_PARSE_MV:
                // Only SERVER and NETWORK produce a message; any other error type ends the parse
                // with no callback.
                switch (wsError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), GET_PARSE_SUCCESS);
                        break;
                    case NETWORK:
                        // For NETWORK errors the device's connection is checked: with no
                        // connection the message says the network is unavailable, otherwise a
                        // generic network error is shown.
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), GET_PARSE_SUCCESS);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), GET_PARSE_SUCCESS);
                        }
                        break;
                }
                break;
            case CommentPresenter.REQUEST_DELETE_MV_COMMENT:
            // Deletes sent through NoticeApi (REPLY_DELETED) and through the MV or vlog APIs share
            // this handling and the DELETE_MV_COMMENT_FAILED code.
            case CommentPresenter.REPLY_DELETED:
                switch (wsError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), DELETE_MV_COMMENT_FAILED);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), DELETE_MV_COMMENT_FAILED);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), DELETE_MV_COMMENT_FAILED);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Success code for a reply whose target is a Comments, sent by sendCommentToDynamic,
     * sendVlogReply and sendVlogCommentReply.
     */
    public static final int REPLY_COMMENT_SUCCESS = 4;// 回复
    /**
     * Request code used by deleteComment, so that its forwarded transport errors are matched in
     * onErrorResponse.
     */
    private static final int REPLY_DELETED = 4;// 删除评论/回复

    @Override
    protected ArrayList<Comments> parseList(String result, LogicResult baseResult)
            throws JSONException {

        // For dynamic type 20 the whole result text is handed to CommentEntity.fromPython and its
        // comments are returned as they are; all other types go through the JSON loop below.
        ArrayList<Comments> commentses = new ArrayList<Comments>();
        if (dynamic != null && dynamic.getDynamicType() == 20) {
            CommentEntity entity = CommentEntity.fromPython(result);
            commentses.addAll(entity.getCommentses());
            return commentses;
        }
        // The result is expected to be a JSON array of objects that each hold a "comments" array.
        JSONArray data = new JSONArray(result);
        JSONObject json;
        for (int j = 0; j < data.length(); j++) {
            json = data.getJSONObject(j);
            // A missing or null "comments" stops the outer loop, not just this element. For
            // example, with [{"comments":[a]},{"comments":null},{"comments":[b]}] only a is
            // parsed.
            if (json.isNull("comments")) {
                break;
            }
            // Reading the value as a string and parsing it again accepts both an embedded array
            // and an array encoded as JSON text.
            String string = json.getString("comments").toString();
            JSONArray comments = new JSONArray(string);
            for (int i = 0; i < comments.length(); i++) {
                // Each element is read as text and parsed into its own object, so later edits do
                // not touch the source array.
                JSONObject js = new JSONObject(comments.getString(i));
                Comments comm = new Comments();
                //点赞状态
                String userId = js.optString("userId" );
                // The praise flag follows only whether userId is present: {"userId":"1001"} marks
                // it praised, while a missing key yields "" and not praised. optInt gives a like
                // count of 0 when "like" is absent.
                comm.setIsPraise(!TextUtils.isEmpty(userId));
                comm.setUserId(userId);
                comm.setPraiseCount(js.optInt( "like" ));

                comm.setIpRegion( js.optString( "ip_region" ) );

                // Each field is copied only when present and non-null, so absent keys leave the
                // Comments defaults in place; content goes through StringUtil.changeSign first.
                if (!js.isNull("id")) {
                    comm.setId(js.getString("id"));
                }
                if (!js.isNull("content")) {
                    comm.setContent(StringUtil.changeSign(js.getString("content")));
                }
                if (!js.isNull("user")) {
                    comm.setUser(SongParser.parseUser(new JSONObject(js
                            .getString("user"))));
                }
                ArrayList<Replys> tmp = new ArrayList<Replys>();
                // The length check skips the two-character text "[]", so an empty replies array is
                // never parsed; "[{...}]" passes.
                if (!js.isNull("replys")&&(js.getString("replys").length()>2)) {
                    String rString = js.getString("replys");
                    JSONArray replys = new JSONArray(rString);
                    for (int k = 0; k < replys.length(); k++) {
                        JSONObject c = replys.getJSONObject(k);

                        Replys comment = new Replys();

                        if (!c.isNull("id")) {
                            comment.setId(c.getString("id"));
                        }
                        if (!c.isNull("content")) {
                            comment.setContent(StringUtil.changeSign(c
                                    .getString("content")));
                        }
                        if (!c.isNull("createTime")) {
                            comment.setCreateTime(c.getString("createTime"));
                        }
                        if (!c.isNull("user")) {
                            comment.setUser(SongParser.parseUser(new JSONObject(c
                                    .getString("user"))));
                        }
                        if (!c.isNull("replyUser")) {
                            comment.setReplyUser(SongParser.parseUser(new JSONObject(c
                                    .getString("replyUser"))));
                        }

                        // optString leaves the region as "" when the key is missing.
                        comment.setIpRegion( c.optString( "ip_region" ) );

                        // This links each reply to its parent comment id and author. It works
                        // because comm's id and user are set above, before the reply loop runs.
                        comment.setComments_id(comm.getId(), comm.getCommentUserId());
                        // Every reply gets the fixed root kind "guestBook", whatever the dynamic's
                        // type.
                        comment.setRootKind("guestBook");
                        tmp.add(comment);
                    }
                }
                // Replies are attached even when none were parsed, so getReplys gets an empty list
                // rather than none.
                comm.setReplys(tmp);
                // repliesCount is taken from the server rather than counted from the parsed
                // replies, since the two can differ.
                if (!js.isNull("repliesCount")) {
                    comm.setRepliesCount( js.getInt( "repliesCount" ));
                }
                if (!js.isNull("createTime")) {
                    comm.setCreateTime(js.getString("createTime"));
                }

                // The root kind depends on the dynamic's type. Types 1 to 3 reuse
                // dynamic.getType(), types 4, 16 and 17 give "dynamicWord", 15 gives
                // "dynamicSongList", and 5 gives "dynamicAlbum". For example, type 16 gives
                // "dynamicWord", and any unlisted type leaves the Comments default.
                switch (dynamic.getDynamicType()) {
                    case 1:
                    case 2:
                    case 3:
                        comm.setRootKind(dynamic.getType());
                        break;
                    case 4:
                        comm.setRootKind("dynamicWord");
                        break;
                    case 15:
                        comm.setRootKind("dynamicSongList");
                        break;
                    case 5:
                        comm.setRootKind("dynamicAlbum");
                        break;
                    case 16:
                        comm.setRootKind("dynamicWord");
                        break;
                    case 17:
                        comm.setRootKind("dynamicWord");
                        break;
                }
                // Comments are appended in server order across all the outer elements.
                commentses.add(comm);
            }
        }
        return commentses;
    }

    /**
     * Parses a bare array of comment objects, such as the hot list, with the same field mapping
     * and root-kind rules as the inner loop of parseList, without its outer wrapper; it reads
     * dynamic for each comment as well.
     */
    private ArrayList<Comments> parseCommentJson(String hotList) throws JSONException{
        ArrayList<Comments> commentses = new ArrayList<Comments>();
        JSONArray comments = new JSONArray(hotList);
        for (int i = 0; i < comments.length(); i++) {
            // Elements are read as text and parsed again, so both objects and JSON text elements
            // are accepted.
            JSONObject js = new JSONObject(comments.getString(i));
            Comments comm = new Comments();
            //点赞状态
            String userId = js.optString("userId" );
            comm.setIsPraise(!TextUtils.isEmpty(userId));
            comm.setUserId(userId);
            comm.setPraiseCount(js.optInt( "like" ));

            comm.setIpRegion( js.optString( "ip_region" ) );

            if (!js.isNull("id")) {
                comm.setId(js.getString("id"));
            }
            if (!js.isNull("content")) {
                comm.setContent(StringUtil.changeSign(js.getString("content")));
            }
            // As in parseList, the author is parsed before the replies.
            if (!js.isNull("user")) {
                comm.setUser(SongParser.parseUser(new JSONObject(js
                        .getString("user"))));
            }
            ArrayList<Replys> tmp = new ArrayList<Replys>();
            // An empty "[]" is skipped by the length check, leaving the comment with an empty
            // replies list.
            if (!js.isNull("replys")&&(js.getString("replys").length()>2)) {
                String rString = js.getString("replys");
                JSONArray replys = new JSONArray(rString);
                for (int k = 0; k < replys.length(); k++) {
                    JSONObject c = replys.getJSONObject(k);

                    Replys comment = new Replys();

                    if (!c.isNull("id")) {
                        comment.setId(c.getString("id"));
                    }
                    if (!c.isNull("content")) {
                        comment.setContent(StringUtil.changeSign(c
                                .getString("content")));
                    }
                    if (!c.isNull("createTime")) {
                        comment.setCreateTime(c.getString("createTime"));
                    }
                    if (!c.isNull("user")) {
                        comment.setUser(SongParser.parseUser(new JSONObject(c
                                .getString("user"))));
                    }
                    if (!c.isNull("replyUser")) {
                        comment.setReplyUser(SongParser.parseUser(new JSONObject(c
                                .getString("replyUser"))));
                    }
                    comment.setIpRegion( c.optString( "ip_region" ) );

                    // The parent id and author are available here because they were set on comm
                    // before this loop.
                    comment.setComments_id(comm.getId(), comm.getCommentUserId());
                    comment.setRootKind("guestBook");
                    tmp.add(comment);
                }
            }
            comm.setReplys(tmp);
            if (!js.isNull("repliesCount")) {
                comm.setRepliesCount( js.getInt( "repliesCount" ));
            }
            if (!js.isNull("createTime")) {
                comm.setCreateTime(js.getString("createTime"));
            }

            // Same type-to-root-kind mapping as parseList; unlisted types leave the default.
            switch (dynamic.getDynamicType()) {
                case 1:
                case 2:
                case 3:
                    comm.setRootKind(dynamic.getType());
                    break;
                case 4:
                    comm.setRootKind("dynamicWord");
                    break;
                case 15:
                    comm.setRootKind("dynamicSongList");
                    break;
                case 5:
                    comm.setRootKind("dynamicAlbum");
                    break;
                case 16:
                    comm.setRootKind("dynamicWord");
                    break;
                case 17:
                    comm.setRootKind("dynamicWord");
                    break;
            }

            commentses.add(comm);
        }
        return commentses;
    }

    @Override
    protected void onListParsed(ArrayList<Comments> data, JSONObject json) {
        // Runs after the main list is parsed. A hot-comment list is reported only for a successful
        // response; failures send nothing from here.
        LogicResult result = parseResult(json);
        if (result.isSuccess()) {
            ArrayList<Comments> commentses = null;
            // Type 20 reads hot comments from CommentEntity.fromPython(json); a null or empty hot
            // list ends the method without a callback.
            if (dynamic != null && dynamic.getDynamicType() == 20) {
                CommentEntity entity = CommentEntity.fromPython(json);
                if (entity.getHotComments() != null && entity.getHotComments().size()>0) {
                    commentses = new ArrayList<>();
                    commentses.addAll(entity.getHotComments());
                } else {
                    return;
                }
            } else {
                // optString returns an array value as its JSON text, which parseCommentJson then
                // parses. A missing or empty value ends the method silently.
                String hotList = json.optString("hotList");
                if (!TextUtils.isEmpty(hotList)) {
                    try {
                        commentses = parseCommentJson(hotList);
                        // A null list, an empty list or a parse exception all end without a
                        // callback, so GET_UPDATE_SUCCESS never carries an empty list.
                        if (commentses == null) return;
                        if (commentses.size() == 0) return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            }
            // The hot list travels as the return object of the same parsed result.
            result.setReturnObject(commentses);
            logicCallback(result, GET_UPDATE_SUCCESS);
        }
    }

    /**
     * Like showNetworkError, it reports under OPERATION_RESULT, but unknown error types reuse the
     * server-error text instead of naming the type.
     */
    private void showErrorMessage(VolleyError wsError, int i) {
        switch (wsError.getType()) {
            case SERVER:
                logicCallback(getContextString( R.string.server_err ),
                        OPERATION_RESULT );
                break;
            case NETWORK:
                logicCallback(getContextString( R.string.other_net_err ),
                        OPERATION_RESULT );
                break;
            // Any type other than SERVER or NETWORK falls back to the server-error resource.
            default:
                logicCallback(getContextString( R.string.server_err ),
                        OPERATION_RESULT );
                break;
        }

    }
}
