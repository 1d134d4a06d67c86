/*
 * Loads, sends, likes and deletes comments on a dynamic, and reports every outcome to the UI as a
 * LogicResult or message string passed to logicCallback with an integer code. Calls that pass this
 * as the listener come back through the overridden onResponseJson and onErrorResponse, which
 * dispatch on the request type given with the call (5, 14, 19, 4, 24); the other calls use
 * anonymous listeners that report directly. List responses are turned into Comments by parseList,
 * and hot comments by onListParsed, and both read the dynamic field, so setDynamic must be called
 * before a list response is parsed. Sending methods mark the pending Comments or Replys object
 * with state 2 on success and 3 on failure.
 */
package com.dalvotix.client.interaction.comment;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.asa.okvolley.RequestQueueManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.AppTaskManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.interaction.api.DynamicApi;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.api.NoticeApi;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.myhome.visitor.VisitorApi;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.song.SongParser;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List logic over Comments: ListLogic calls parseList and onListParsed for list responses, and
 * this class adds the single requests and their result codes.
 */
public class DynamicCommentPresenter extends ListLogic<Comments> {

    /**
     * The dynamic whose comments are listed; its getDynamicType and getType decide the root kind
     * set on each parsed comment, so it must be non-null before parsing.
     */
    private Dynamic dynamic;

    public DynamicCommentPresenter(String classTag, BaseLogic.LogicCallback callback) {
        super(classTag, callback);
    }

    /**
     * 请求动态评论列表
     *
     * @param params 0 字符串参数，1 整数参数，2 动态对象
     */
    public void requestDynamicComments(Object... params) {

        // The varargs are cast by position, so a call with fewer than three values throws
        // ArrayIndexOutOfBoundsException, a value of another type throws ClassCastException, and a
        // null in position 1 throws NullPointerException on unboxing.
        DynamicApi.getInstance().getDynamicComments(
                (String) params[0],
                (int) params[1],
                (Dynamic) params[2], 325100, tag, this);
    }

    public void requestCommentsByIds(String targetId, String id) {
        // Request type 5 is the value matched by case 5 in onResponseJson (codes 12 with the
        // parsed Dynamic, or 13) and in onErrorResponse (codes 32501 or 32502).
        DynamicApi.getInstance().getDynamicDetail(
                targetId,
                id, 5, tag, this);
    }

    public void setDynamic(Dynamic dynamic) {
        this.dynamic = dynamic;
    }

    public void sendVisitorRequest(int type, String userId) {
        // Request type 14 is handled by case 14 in onResponseJson, which reports the "follow"
        // integer with code 15; onErrorResponse has no case 14, so a failed request gets only the
        // superclass handling.
        VisitorApi.getInstance().getFollowStatus(this, type, userId, 14, tag);
    }


    public void requestSupportDynamic(Dynamic mDynamic, final int arg) {
        // Success copies arg into arg1 of the result and reports code 18, so the UI can tell which
        // item the answer belongs to; a failed result reports code 3, and a transport error
        // reports a message with code 3 through showVolleyError.
        DynamicApi.getInstance().deleteDynamic(mDynamic, 2, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestType) {
                LogicResult jsonResult = ResponseParser.getInstance().parse(jsonObject);
                if (jsonResult.isSuccess()) {
                    jsonResult.setArg1(arg);
                    logicCallback(jsonResult, 18);
                } else {
                    logicCallback(jsonResult, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestType) {
                showVolleyError(error);
            }
        });
    }


    public void requestUnsupportDynamic(Dynamic mDynamic, final int arg) {
        // A success reports the same result twice, first with code 104 and then with code 3; a
        // failure reports only code 3. The call passes 1 where requestFollowDynamic passes 2, and
        // uses request type 13.
        DynamicApi.getInstance().setDynamicEssence(mDynamic, 1, 13, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestType) {
                LogicResult jsonResult = ResponseParser.getInstance().parse(jsonObject);
                if (jsonResult.isSuccess()) {
                    jsonResult.setArg1(arg);
                    logicCallback(jsonResult, 104);
                    logicCallback(jsonResult, 3);
                } else {
                    logicCallback(jsonResult, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestType) {
                showVolleyError(error);

            }
        });
    }

    public void requestFollowDynamic(Dynamic mDynamic, final int arg) {
        // Same flow as requestUnsupportDynamic, but passes 2 and request type 14, and a success
        // reports code 105 before code 3.
        DynamicApi.getInstance().setDynamicEssence(mDynamic, 2, 14, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestType) {
                LogicResult jsonResult = ResponseParser.getInstance().parse(jsonObject);
                if (jsonResult.isSuccess()) {
                    jsonResult.setArg1(arg);
                    logicCallback(jsonResult, 105);
                    logicCallback(jsonResult, 3);
                } else {
                    logicCallback(jsonResult, 3);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error, int requestType) {
                showVolleyError(error);
            }
        });
    }

    /**
     * 根据不同的错误类型向UI抛出不同的错误信息
     */

    private void showVolleyError(VolleyError error) {
        // SERVER and NETWORK errors map to resource strings, and every other type gets a message
        // that embeds the error type name; unlike showError, the fallback does not reuse
        // server_err.
        switch (error.getType()) {
            case SERVER:
                logicCallback(getContextString(R.string.server_err), 3);
                break;
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err), 3);
                break;
            default:
                logicCallback("出现了一个错误:类型为:" + error.getType(), 3);
                break;
        }
    }


    public void requestMvParse(String mvHash, int index) {
        // The application queue manager may be null, in which case nothing is cancelled and the
        // new request is still sent.
        RequestQueueManager requestQueenManager = MyApplication.getRequestQueenManager();
        if (requestQueenManager != null) {
            // Cancelling everything tagged "mvParse" before queuing the new request under the same
            // tag keeps an earlier request from reporting after a later one.
            requestQueenManager.cancelAll("mvParse");
        }
        // Request type 19 routes the answer to case 19 of onResponseJson (code 20 on success, 21
        // on failure) and of onErrorResponse (code 20 for SERVER and NETWORK errors).
        MvRequest.getInstance().operateLike(mvHash, index, 19, "mvParse", this);
    }


    /**
     * 请求动态点赞
     *
     * @param dynamic
     */
    public void requestDynamicLike(Dynamic dynamic) {
        // A successful response produces no callback at all; a failed result reports code 1 and
        // then code 3 with the same result.
        DynamicApi.getInstance().likeDynamic(dynamic, 0, 1, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestType) {
                LogicResult jsonResult = ResponseParser.getInstance().parse(jsonObject);
                if (!jsonResult.isSuccess()) {
                    logicCallback(jsonResult, 1);
                    logicCallback(jsonResult, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestType) {
                // On a transport error an empty LogicResult is sent with code 1, and showError
                // then reports the message with code 3.
                LogicResult jsonResult = new LogicResult();
                logicCallback(jsonResult, 1);
                showError(error, requestType);
            }
        });
    }

    /**
     * 取消动态点赞
     *
     * @param dynamic
     */
    public void requestDynamicCancelLike(Dynamic dynamic) {
        // Mirrors requestDynamicLike, passing 1 instead of 0 and request type 2; failures report
        // code 2 before code 3.
        DynamicApi.getInstance().likeDynamic(dynamic, 1, 2, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestType) {
                LogicResult jsonResult = ResponseParser.getInstance().parse(jsonObject);
                if (!jsonResult.isSuccess()) {
                    logicCallback(jsonResult, 2);
                    logicCallback(jsonResult, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestType) {
                LogicResult jsonResult = new LogicResult();
                logicCallback(jsonResult, 2);
                showError(error, requestType);
            }
        });
    }


    /**
     * The listener is passed first, followed by request type 3, the sendable, the reply target
     * user id and the tag. Whether sendable is a Comments decides the success code: 4 for a
     * Comments parent, 6 otherwise; every failure reports code 7.
     */
    public void sendReply(final Dynamic dynamic, final Sendable sendable, String replyUserId, final Replys reply) {
        NoticeApi.getInstance().createComment(new JsonResponseListener() {

            @Override
            public void onResponseJson(JSONObject jsObject, int requestType) {
                KGLog.d("ksdf", "请求完毕");
                LogicResult jsonResult = ResponseParser.getInstance().parse(jsObject);
                // Set before branching, so success and failure both carry the parent's comment id
                // for the UI to locate the row.
                jsonResult.setReturnObject(sendable.getCommentId());
                if (sendable instanceof Comments) {
                    if (jsonResult.isSuccess()) {
                        AppTaskManager.onCommentSuccess();
                        // optString returns an empty string when the response has no "id", so the
                        // reply may end up with an empty id after a success.
                        reply.setId(jsObject.optString("id"));
                        reply.setState(2);
                        logicCallback(jsonResult, 4);
                        checkDynamicUser(dynamic);
                    } else {
                        reply.setState(3);
                        logicCallback(jsonResult, 7);
                    }

                } else {
                    if (jsonResult.isSuccess()) {
                        AppTaskManager.onCommentSuccess();
                        reply.setId(jsObject.optString("id"));
                        reply.setState(2);
                        logicCallback(jsonResult, 6);
                    } else {
                        reply.setState(3);
                        logicCallback(jsonResult, 7);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestType) {

                // The reply is marked failed first, and the result carries the parent comment id
                // with a message chosen by error type, as in the response path.
                reply.setState(3);
                LogicResult jsonResult = new LogicResult();
                jsonResult.setReturnObject(sendable.getCommentId());
                switch (volleyError.getType()) {

                    case SERVER:
                        jsonResult.setMessage(getContextString(R.string.server_err));
                        break;
                    case NETWORK:
                        jsonResult.setMessage(getContextString(R.string.other_net_err));
                        break;
                    default:
                        jsonResult.setMessage("出现了一个错误:类型为:" + volleyError.getType());
                        break;
                }
                logicCallback(jsonResult, 7);
            }
        }, 3, sendable, replyUserId, tag);
    }

    /**
     * Sends operateComment with "1" as the operation value, the sendable's root id, the message,
     * the dynamic owner's id and the sendable's comment id; mDynamic.getUser() must be non-null.
     * Codes are 10 on success and 11 on any failure.
     */
    public void sendComment(final Dynamic mDynamic, final Sendable sendable, String message, final Comments comment) {

        MvRequest.getInstance().operateComment(sendable.getRootId(), "1", message, mDynamic.getUser().getId(), sendable.getCommentId(), 3, tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestType) {
                LogicResult jsonResult = ResponseParser.getInstance().parse(jsonObject);
                // Return object starts as the response "id" so a failed result still carries it;
                // on success it is set again to the same id.
                jsonResult.setReturnObject(jsonObject.optString("id"));
                if (jsonResult.isSuccess()) {
                    AppTaskManager.onCommentSuccess();
                    String id = jsonObject.optString("id");
                    comment.setId(id);
                    comment.setState(2);
                    jsonResult.setReturnObject(id);
                    logicCallback(jsonResult, 10);
                    checkDynamicUser(mDynamic);
                } else {
                    comment.setState(3);
                    logicCallback(jsonResult, 11);

                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestId) {
                comment.setState(3);
                LogicResult jsonResult = new LogicResult();
                // On a transport error no response id exists, so the return object is whatever id
                // the pending comment already held.
                jsonResult.setReturnObject(comment.getId());
                switch (volleyError.getType()) {
                    case SERVER:
                        jsonResult.setMessage(getContextString(R.string.server_err));
                        break;
                    case NETWORK:
                        jsonResult.setMessage(getContextString(R.string.other_net_err));
                        break;
                    default:
                        jsonResult.setMessage("出现了一个错误:类型为:" + volleyError.getType());
                        break;
                }
                logicCallback(jsonResult, 11);
            }
        });
    }


    public void sendNestedReply(Dynamic dynamic, Sendable sendable, String message, final Replys reply) {
        // The sendable's comment id is passed in two argument positions, and the root owner user
        // id is converted with String.valueOf. Unlike sendReply, a success here does not call
        // AppTaskManager.onCommentSuccess.
        MvRequest.getInstance().operateReplyComment(sendable.getRootId(), "1", message, String.valueOf(sendable.getRootOwnerUserId()),
                sendable.getCommentId(), sendable.getCommentId(), 3, tag, new JsonResponseListener() {
                    @Override
                    public void onResponseJson(JSONObject jsonObject, int requestType) {
                        LogicResult jsonResult = ResponseParser.getInstance().parse(jsonObject);
                        // Both outcomes carry the parent comment id; Comments parents succeed with
                        // code 4, others with 6, and failures report 7.
                        jsonResult.setReturnObject(sendable.getCommentId());
                        if (sendable instanceof Comments) {
                            if (jsonResult.isSuccess()) {
                                reply.setId(jsonObject.optString("id"));
                                reply.setState(2);
                                logicCallback(jsonResult, 4);
                                checkDynamicUser(dynamic);
                            } else {
                                reply.setState(3);
                                logicCallback(jsonResult, 7);
                            }

                        } else {
                            if (jsonResult.isSuccess()) {
                                reply.setId(jsonObject.optString("id"));
                                reply.setState(2);
                                logicCallback(jsonResult, 6);
                            } else {
                                reply.setState(3);
                                logicCallback(jsonResult, 7);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError, int requestId) {
                        reply.setState(3);
                        LogicResult jsonResult = new LogicResult();
                        jsonResult.setReturnObject(sendable.getCommentId());
                        switch (volleyError.getType()) {

                            case SERVER:
                                jsonResult.setMessage(getContextString(R.string.server_err));
                                break;
                            case NETWORK:

                                jsonResult.setMessage(getContextString(R.string.other_net_err));
                                break;
                            default:
                                jsonResult.setMessage("出现了一个错误:类型为:" + volleyError.getType());
                                break;
                        }
                        logicCallback(jsonResult, 7);
                    }
                });
    }


    public void sendNestedComment(final Dynamic dynamic, final Sendable sendable, String message, final Comments comment) {
        // Same listener flow as sendComment (codes 10 and 11), but sent through
        // NoticeApi.createComment with the message in the argument position where sendReply passes
        // the reply user id.
        NoticeApi.getInstance().createComment(new JsonResponseListener() {

            @Override
            public void onResponseJson(JSONObject jsObject, int requestType) {
                KGLog.d("ksdf", "请求完毕");
                LogicResult jsonResult = ResponseParser.getInstance().parse(jsObject);
                jsonResult.setReturnObject(jsObject.optString("id"));
                if (jsonResult.isSuccess()) {
                    AppTaskManager.onCommentSuccess();
                    String id = jsObject.optString("id");
                    comment.setId(id);
                    comment.setState(2);
                    jsonResult.setReturnObject(id);
                    logicCallback(jsonResult, 10);
                    checkDynamicUser(dynamic);
                } else {
                    comment.setState(3);
                    logicCallback(jsonResult, 11);

                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestId) {
                comment.setState(3);
                LogicResult jsonResult = new LogicResult();
                jsonResult.setReturnObject(comment.getId());
                switch (volleyError.getType()) {
                    case SERVER:
                        jsonResult.setMessage(getContextString(R.string.server_err));
                        break;
                    case NETWORK:
                        jsonResult.setMessage(getContextString(R.string.other_net_err));
                        break;
                    default:
                        jsonResult.setMessage("出现了一个错误:类型为:" + volleyError.getType());
                        break;
                }
                logicCallback(jsonResult, 11);
            }
        }, 3, sendable, message, tag);
    }

    private void checkDynamicUser(Dynamic dynamic) {
        //动态、动态用户及点赞信息均有效时，目前不做任何处理
        if (null != dynamic && null != dynamic.getUser() && dynamic.getUserSupport() != null && dynamic.getUserSupport().getID() > 0) {
        }
    }


    /**
     * Request type 4 is sent with the deleteable and the dynamic. The result codes are 8 on
     * success and 9 on failure whether or not deleteable is a Comments.
     */
    public void deleteComment(Dynamic dynamic, Deleteable deleteable) {
        NoticeApi.getInstance().deleteComment(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestType) {

                LogicResult jsonResult = ResponseParser.getInstance().parse(jsonObject);
                if (deleteable instanceof Comments) {
                    if (jsonResult.isSuccess()) {
                        logicCallback(jsonResult, 8);
                    } else {
                        logicCallback(jsonResult, 9);
                    }
                } else {
                    if (jsonResult.isSuccess()) {
                        logicCallback(jsonResult, 8);
                    } else {
                        logicCallback(jsonResult, 9);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestType) {
                // Transport errors are forwarded to this class's onErrorResponse, whose case 4
                // reports code 26.
                DynamicCommentPresenter.this.onErrorResponse(error, requestType);

            }
        }, 4, deleteable, dynamic, tag);
    }


    /**
     * A Comments deletes through operateComment with operation "2", an empty message and the
     * current user's id; a Replys deletes through operateReplyComment with its comment id and
     * reply id. Any other Deleteable sends nothing and gets no callback.
     */
    public void deleteCommentById(final String mvHash, Deleteable comment) {
        JsonResponseListener listener = new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int requestType) {
                LogicResult jsonResult = ResponseParser.getInstance().parse(jsonObject);
                if (comment instanceof Comments) {
                    if (jsonResult.isSuccess()) {
                        logicCallback(jsonResult, 8);
                    } else {
                        logicCallback(jsonResult, 9);
                    }
                } else {
                    if (jsonResult.isSuccess()) {
                        logicCallback(jsonResult, 8);
                    } else {
                        logicCallback(jsonResult, 9);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestType) {
                DynamicCommentPresenter.this.onErrorResponse(error, requestType);
            }
        };
        // Both branches share one listener and request type 24, so errors land in case 24 of
        // onErrorResponse and report code 26.
        if (comment instanceof Comments) {
            MvRequest.getInstance().operateComment(mvHash, "2", "", UserApi.getUserId(), comment.getCommentId(),
                    24, tag, listener);
        } else if (comment instanceof Replys) {
            MvRequest.getInstance().operateReplyComment(mvHash, "2", "", "", comment.getCommentId(), comment.getReplyId(),
                    24, tag, listener);
        }
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int requestType) {
        // The superclass runs first for every request type; only types 5, 14 and 19 get extra
        // handling here, and other types get nothing more.
        super.onResponseJson(jsonObject, requestType);
        LogicResult jsonResult = ResponseParser.getInstance().parse(jsonObject);
        switch (requestType) {
            case 5:
                if (jsonResult.isSuccess()) {
                    // The detail Dynamic is built from the "data" object and sent as the return
                    // object with code 12.
                    Dynamic temp = Dynamic.fromJson(jsonObject.optJSONObject("data"));
                    jsonResult.setReturnObject(temp);
                    logicCallback(jsonResult, 12);
                } else {
                    logicCallback(jsonResult, 13);
                }
                break;
            case 14:
                try {
                    // The response is parsed again into a separate result, which is the one
                    // reported with code 15.
                    LogicResult jsonResult1 = ResponseParser.getInstance().parse(jsonObject);
                    if (jsonResult1.isSuccess()) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // An empty data object ends the case without any callback; a missing
                        // "data" or "follow" throws JSONException, which is printed and also
                        // leaves the UI without a callback.
                        if (object.length() == 0) {
                            break;
                        }
                        int type = object.getInt("follow");
                        jsonResult1.setReturnObject(type);
                        logicCallback(jsonResult1, 15);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 19:
                if (jsonResult.isSuccess()) {
                    logicCallback(jsonResult, 20);
                } else {
                    logicCallback(jsonResult, 21);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestType) {
        // The superclass runs first; afterwards only types 4, 24, 5 and 19 report here, and for 4,
        // 24 and 19 error types other than SERVER and NETWORK produce no extra callback.
        super.onErrorResponse(error, requestType);
        switch (requestType) {
            case 4:
            case 24:
                switch (error.getType()) {
                    case SERVER:
                        // Both delete request types share code 26 for every reported error
                        // message.
                        logicCallback(getContextString(R.string.server_err), 26);
                        break;
                    case NETWORK:
                        //如果网络不可用，逻辑层抛Code_net_unavailable，UI层抛出弹出提示，中断请求
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 26);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 26);
                        }
                        break;
                }
                break;
            case 5:
                switch (error.getType()) {
                    case SERVER:
                        // For the detail request, SERVER and unknown errors report code 32501 and
                        // NETWORK errors report 32502.
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32502);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 32501);
                        break;
                }
                break;
            case 19:
                switch (error.getType()) {
                    case SERVER:

                        // Every reported error for the mv request uses code 20, the same code case
                        // 19 of onResponseJson uses for success.
                        logicCallback(getContextString(R.string.server_err), 20);
                        break;
                    case NETWORK:
                        //如果网络不可用，逻辑层抛Code_net_unavailable，UI层抛出弹出提示，中断请求
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 20);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 20);
                        }
                        break;
                }
                break;

        }
    }

    /**
     * The string is an array of entries, each holding a "comments" array; every comment object is
     * turned into a Comments with its replies, user and root kind. The dynamic field must be set,
     * since each comment reads its type.
     */
    @Override
    protected ArrayList<Comments> parseList(String d, LogicResult jsonResult) throws JSONException {
        ArrayList<Comments> commentArrayList = new ArrayList<>();
        JSONArray array = new JSONArray(d);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // This exits the outer loop, so the first entry without comments stops parsing and
            // later entries are skipped.
            if (object.isNull("comments")) {
                break;
            }
            String json = object.getString("comments").toString();
            JSONArray jsonArray = new JSONArray(json);
            for (int j = 0; j < jsonArray.length(); j++) {
                // Each element is read as a string and parsed again into a JSONObject, so an
                // element that is a JSON string containing an object is also accepted.
                JSONObject temp = new JSONObject(jsonArray.getString(j));
                Comments comments = new Comments();
                // The comment counts as praised when "userId" is a non-empty string; "like"
                // defaults to 0 when absent.
                comments.setIsPraise(!TextUtils.isEmpty(temp.optString("userId")));
                comments.setPraiseCount(temp.optInt("like"));
                if (!temp.isNull("id")) {
                    comments.setId(temp.getString("id"));
                }
                if (!temp.isNull("content")) {
                    comments.setContent(StringUtil.changeSign(temp.getString("content")));
                }
                ArrayList<Replys> replyList = new ArrayList<>();
                if (!temp.isNull("replys")) {
                    // Replies are parsed only when the raw text is longer than two characters;
                    // "[]" has length 2, so an empty array yields an empty reply list without
                    // parsing.
                    if (temp.getString("replys").length() > 2) {
                        JSONArray arryReply = new JSONArray(temp.getString("replys"));
                        for (int k = 0; k < arryReply.length(); k++) {
                            JSONObject itemReply = arryReply.getJSONObject(k);
                            Replys reply = new Replys();
                            if (!itemReply.isNull("id")) {
                                reply.setId(itemReply.getString("id"));
                            }
                            if (!itemReply.isNull("content")) {
                                reply.setContent(StringUtil.changeSign(itemReply.getString("content")));
                            }
                            if (!itemReply.isNull("createTime")) {
                                reply.setCreateTime(itemReply.getString("createTime"));
                            }
                            if (!itemReply.isNull("user")) {
                                reply.setUser(SongParser.parseUser(new JSONObject(itemReply.getString("user"))));
                            }
                            if (!itemReply.isNull("replyUser")) {
                                reply.setReplyUser(SongParser.parseUser(new JSONObject(itemReply.getString("replyUser"))));
                            }
                            // Each reply is linked to the comment id set above and gets the fixed
                            // root kind "guestBook".
                            reply.setComments_id(comments.getId(),comments.getCommentUserId());
                            reply.setRootKind("guestBook");
                            replyList.add(reply);
                        }
                    }
                }
                comments.setReplys(replyList);
                if (!temp.isNull("repliesCount")) {
                    comments.setRepliesCount(temp.getInt("repliesCount"));
                }
                if (!temp.isNull("createTime")) {
                    comments.setCreateTime(temp.getString("createTime"));
                }
                if (!temp.isNull("user")) {
                    comments.setUser(SongParser.parseUser(new JSONObject(temp.getString("user"))));
                }

                // Dynamic types 1 to 3 copy dynamic.getType(); 4, 16 and 17 map to "dynamicWord";
                // 5 to "dynamicAlbum"; 15 to "dynamicSongList"; any other type leaves the root
                // kind unset.
                switch (dynamic.getDynamicType()) {
                    case 1:
                    case 2:
                    case 3:
                        comments.setRootKind(dynamic.getType());
                        break;
                    case 4:
                        comments.setRootKind("dynamicWord");
                        break;
                    case 5:
                        comments.setRootKind("dynamicAlbum");
                        break;
                    case 15:
                        comments.setRootKind("dynamicSongList");
                        break;
                    case 16:
                        comments.setRootKind("dynamicWord");
                        break;
                    case 17:
                        comments.setRootKind("dynamicWord");
                        break;
                }

                commentArrayList.add(comments);
            }
        }
        return commentArrayList;
    }

    /**
     * Parses a flat array of comment objects with the same per-comment rules as the inner loop of
     * parseList; onListParsed uses it for the hot list.
     */
    private ArrayList<Comments> parseCommentsJson(String jsonString) throws JSONException {
        ArrayList<Comments> commentArrayList = new ArrayList<>();
        JSONArray array = new JSONArray(jsonString);
        for (int j = 0; j < array.length(); j++) {
            JSONObject temp = new JSONObject(array.getString(j));
            Comments comments = new Comments();
            comments.setIsPraise(!TextUtils.isEmpty(temp.optString("userId")));
            comments.setPraiseCount(temp.optInt("like"));
            if (!temp.isNull("id")) {
                comments.setId(temp.getString("id"));
            }
            if (!temp.isNull("content")) {
                comments.setContent(StringUtil.changeSign(temp.getString("content")));
            }
            ArrayList<Replys> replyList = new ArrayList<Replys>();
            if (!temp.isNull("replys")) {
                if (temp.getString("replys").length() > 2) {
                    JSONArray arryReply = new JSONArray(temp.getString("replys"));
                    for (int k = 0; k < arryReply.length(); k++) {
                        JSONObject itemReply = arryReply.getJSONObject(k);
                        Replys reply = new Replys();
                        if (!itemReply.isNull("id")) {
                            reply.setId(itemReply.getString("id"));
                        }
                        if (!itemReply.isNull("content")) {
                            reply.setContent(StringUtil.changeSign(itemReply.getString("content")));
                        }
                        if (!itemReply.isNull("createTime")) {
                            reply.setCreateTime(itemReply.getString("createTime"));
                        }
                        if (!itemReply.isNull("user")) {
                            reply.setUser(SongParser.parseUser(new JSONObject(itemReply.getString("user"))));
                        }
                        if (!itemReply.isNull("replyUser")) {
                            reply.setReplyUser(SongParser.parseUser(new JSONObject(itemReply.getString("replyUser"))));
                        }
                        reply.setComments_id(comments.getId(),comments.getCommentUserId());
                        reply.setRootKind("guestBook");
                        replyList.add(reply);
                    }
                }
            }
            comments.setReplys(replyList);
            if (!temp.isNull("repliesCount")) {
                comments.setRepliesCount(temp.getInt("repliesCount"));
            }
            if (!temp.isNull("createTime")) {
                comments.setCreateTime(temp.getString("createTime"));
            }
            if (!temp.isNull("user")) {
                comments.setUser(SongParser.parseUser(new JSONObject(temp.getString("user"))));
            }

            switch (dynamic.getDynamicType()) {
                case 1:
                case 2:
                case 3:
                    comments.setRootKind(dynamic.getType());

                    break;
                case 4:
                    comments.setRootKind("dynamicWord");
                    break;
                case 5:
                    comments.setRootKind("dynamicAlbum");
                    break;
                case 15:
                    comments.setRootKind("dynamicSongList");
                    break;
                case 16:
                    comments.setRootKind("dynamicWord");
                    break;
                case 17:
                    comments.setRootKind("dynamicWord");
                    break;
            }

            commentArrayList.add(comments);
        }
        return commentArrayList;
    }

    @Override
    protected void onListParsed(ArrayList<Comments> comments, JSONObject object) {
        // Hot comments are read only when the list response parses as a success; optString gives
        // an empty string for a missing "hotList", which skips the block.
        LogicResult parser = parseResult(object);
        if (parser.isSuccess()) {
            String hotList = object.optString("hotList");
            if (!TextUtils.isEmpty(hotList)) {
                ArrayList<Comments> treeMap = null;
                try {
                    treeMap = parseCommentsJson(hotList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed hot list is printed and dropped, so no code 22 callback is made
                    // for it.
                    return;
                }
                // Code 22 is sent only for a non-empty list; an empty hot array produces no
                // callback.
                if (treeMap != null && treeMap.size() != 0) {
                    parser.setReturnObject(treeMap);
                    logicCallback(parser, 22);
                }
            }
        }
    }

    private void showError(VolleyError error, int requestType) {
        // Every branch reports code 3; unlike showVolleyError, unknown error types fall back to
        // the server_err string rather than a message naming the type.
        switch (error.getType()) {
            case SERVER:
                logicCallback(getContextString(R.string.server_err), 3);
                break;
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err), 3);

                break;
            default:
                logicCallback(getContextString(R.string.server_err), 3);
                break;
        }
    }
}
