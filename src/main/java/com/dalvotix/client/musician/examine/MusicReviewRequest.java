/*
 * List logic for review entries that also carries the remaining-count, audit and follow requests
 * used alongside the list. List requests use event 325100; ListLogic handles them and calls
 * parseList to build MusicReviewEntity objects. Every other reply reaches the switch here after
 * the base class has seen it. Event 1 is the remaining count, 7 an audit sent by
 * requestFollowAction, and 1022 a follow change from toggleFollow or changeFollow, each with its
 * own callback codes.
 */
package com.dalvotix.client.musician.examine;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.asa.okvolley.RequestQueueManager;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.musician.api.MusicianApi;
import com.dalvotix.client.musician.entity.MusicReviewEntity;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.myhome.visitor.VisitorApi;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;
import com.jalratia.wsing.base.BaseLogic;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicReviewRequest extends ListLogic<MusicReviewEntity> {
    public MusicReviewRequest(String listTag, BaseLogic.LogicCallback callback) {
        super(listTag, callback);
    }

    public void requestReviews(Object... param) {
        // Both this and requestPassCandidates use event 325100, so the list handling treats them
        // alike; they differ only in the endpoint called.
        MusicianApi.getInstance().getAuditedCandidate(325100, tag, this);
    }

    public void requestPassCandidates() {
        MusicianApi.getInstance().getPassCandidate(325100, tag, this);
    }

    @Override
    protected ArrayList<MusicReviewEntity> parseList(String json, LogicResult logicResult) throws JSONException {
        ArrayList<MusicReviewEntity> reviews = new ArrayList<>();
        try {
            reviews = GsonUtil.getInstall().fromJson(json, new TypeToken<ArrayList<MusicReviewEntity>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reviews;
    }

    /**
     * 响应回调
     */
    @Override
    public void onResponseJson(JSONObject object, int arg1) {
        // The base class receives every reply first; this switch then handles the event ids that
        // are not the list's.
        super.onResponseJson(object, arg1);
        LogicResult result = null;
        switch (arg1) {
            case 1:
                result = ResponseParser.getInstance().parse(object);
                if (result.isSuccess()) {
                    JSONObject dataObj = object.optJSONObject("data");
                    // When score_is_updated is 1, code 10 is sent before code 2, so a listener
                    // sees the flag first. left_num defaults to 0 and is returned as an Integer.
                    int score_is_updated = dataObj.optInt("score_is_updated", 0);
                    if (score_is_updated == 1) {
                        logicCallback(result, 10);
                    }
                    result.setReturnObject(dataObj.optInt("left_num", 0));
                    logicCallback(result, 2);
                } else {
                    logicCallback(result, 3);
                }
                break;
            case 7:
                result = ResponseParser.getInstance().parse(object);
                if (result.isSuccess()) {
                    JSONObject dataObj = object.optJSONObject("data");
                    int reponseBody = dataObj.optInt("status");
                    // Status 1 reports 8 and increments the application's examine count. Any other
                    // status, or a failed parse, reports 9.
                    if (reponseBody == 1) {
                        logicCallback(result, 8);
                        MyApplication.getInstance().addExamineCount();
                    } else {
                        logicCallback(result, 9);
                    }

                } else {
                    logicCallback(result, 9);
                }
                break;
            case 1022:
                try {

                    result = ResponseParser.getInstance().parse(object);
                    if (result.isSuccess()) {
                        JSONObject jsonObject1 = object.getJSONObject("data");
                        // An empty data object ends here with no callback at all.
                        if (jsonObject1.length() == 0) {
                            return;
                        }
                        boolean userid = jsonObject1.isNull("userid");
                        boolean follow = jsonObject1.isNull("follow");
                        String touserid = jsonObject1.optString("userid");
                        // The return object is 1 only when data holds non-null userid and follow,
                        // after BackgroundSerivce.startAddUser is started for that user id;
                        // otherwise it is 0. Both outcomes report 1000021. A failed parse, or a
                        // missing data object that makes getJSONObject throw, reports 1000022.
                        if (!follow && !userid) {
                            BackgroundSerivce.startAddUser(MyApplication.getContext(), touserid);
                            result.setReturnObject(1);
                        } else if (!userid) {
                            result.setReturnObject(0);
                        } else {
                            result.setReturnObject(0);
                        }
                        logicCallback(result, 1000021);
                    } else {
                        logicCallback(result, 1000022);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 1000022);
                }
                break;
        }
    }

    /**
     * 失败回调
     */
    @Override
    public void onErrorResponse(VolleyError volleyError, int arg1) {
        super.onErrorResponse(volleyError, arg1);
        switch (arg1) {
            case 1:
            case 7:
                // Only SERVER and NETWORK error types send a callback. Server errors report 5, and
                // network errors are split by ToolUtils.checkNetwork into 4 when the device has no
                // network and 6 otherwise.
                switch (volleyError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 5);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 4);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 6);
                        }
                        break;
                }
                break;
            case 1022:
                // Every follow error reports 1000022; only the message differs.
                switch (volleyError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 1000022);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(getContextString(R.string.http_net_unavailable), 1000022);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err), 1000022);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 请求剩余名额
     */
    public void requestLeftNum() {
        // The reply is handled as event 1.
        MusicianApi.getInstance().getRemaining(1, tag, this);
    }

    public void requestFollowAction(int receiptID, String remarkName) {
        // The reply is handled as event 7, so success reports code 8 and raises the examine count.
        MusicianApi.getInstance().auditCandidate(receiptID, remarkName, 3, -1, 7, tag, this);
    }

    /**
     * 添加或取消关注
     */
    public void toggleFollow(int userid, String hisId, String mRandstr) {
        KGLog.e("添加或取消关注");
        RequestQueueManager requestQueenManager = MyApplication.getRequestQueenManager();
        if (requestQueenManager != null) {
            // 取消之前未完成的关注请求
            requestQueenManager.cancelAll("followMember");
        }
        // The request is tagged followMember rather than with this logic's tag, which lets the
        // cancelAll above reach earlier follow requests.
        VisitorApi.getInstance().followUser(this, hisId, userid, mRandstr, 1022, "followMember");
    }

    /**
     * Follows ("follow") or unfollows ("deletefollow") userId; the answer comes back as 1022 like
     * toggleFollow's.
     */
    public void changeFollow(int userId, String sign, String state) {
        MyHomeApi.getInstance().setFollowState(this, sign, userId, state, 1022, tag);
    }
}
