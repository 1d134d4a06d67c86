/*
 * Sends friend-related requests through FriendsChainApi and LiveAudioApi, passing itself as the
 * response handler along with an int request tag for each call. onResponseJson and onErrorResponse
 * first call the base ListLogic handler and then switch on that tag. They parse the body with
 * ResponseParser and report to the BaseLogic callback with a result code, usually one code for
 * success and another for failure. The paged list call uses tag 325100, which has no case of its
 * own here. parseResponse turns a JSON array string into RecommendInfo.DataBean objects.
 */
package com.dalvotix.client.find.FriendsRelationship.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.api.FriendsChainApi;
import com.dalvotix.client.find.FriendsRelationship.entity.FriendsNotifyInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendInfo;
import com.dalvotix.client.live_audio.api.LiveAudioApi;
import com.dalvotix.client.login.LoginManager;
import com.dalvotix.client.setting.entity.BindInfo;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActionRequest extends ListLogic {
    public FriendsActionRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * Follows res_id as the logged-in user; the reply comes back as tag 10 and is reported as code
     * 11 on success or 12 on failure.
     */
    public void followUser(int res_id) {
        LiveAudioApi.getInstance().follow(String.valueOf(res_id), new LoginManager(MyApplication.getContext()).getUserId(MyApplication.getContext()), 10, tag, this);
    }

    /**
     * The reply comes back as tag 13 and is reported as 14 on success or 15 on failure.
     */
    public void unfollowUser(int resId) {
        LiveAudioApi.getInstance().unfollow(String.valueOf(resId), new LoginManager(MyApplication.getContext()).getUserId(MyApplication.getContext()), 13, tag, this);
    }

    /**
     * Tag 325100 has no case in onResponseJson, so only the base class handles this reply.
     */
    public void loadFriendsList(String uid, int page, int pageSize) {
        FriendsChainApi.getInstance().loadRecommendNew(uid, page, pageSize, this, 325100, tag);
    }

    /**
     * Tag 19; success is reported as code 20 with the count in arg1, failure as code 21.
     */
    public void loadUnreadCount() {
        FriendsChainApi.getInstance().inviteReward(this, 19, tag);
    }

    /**
     * Tag 7; success yields a FriendsNotifyInfo under code 8, while failure replies and transport
     * errors yield code 3.
     */
    public void loadRecommend(String uid) {
        FriendsChainApi.getInstance().getMsg(uid, this, 7, tag);
    }

    public void bindAccount(String uid, String account, String password, String type) {
        // Tag 4; reported as 5 on success or 6 on failure.
        FriendsChainApi.getInstance().bindWeibo(uid, account, password, type, this, 4, this.tag);
    }

    public void inviteFriend(String mobile, String pageName) {
        // Tag 16; reported as 17 on success or 18 on failure.
        FriendsChainApi.getInstance().checkWeibo(mobile, pageName, this, 16, tag);
    }

    @Override
    public void onErrorResponse(VolleyError error, int tag) {
        super.onErrorResponse(error, tag);
        // Only tags 7, 19 and 1 turn a transport error into a message under code 3; for example, a
        // SERVER error on tag 19 reports the server_err string. Other tags rely on the base class
        // alone.
        switch (tag) {
            case 7:
            case 19:
            case 1:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 3);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 3);
                        break;
                    default:
                        // Any other error type puts the type's name into the message text.
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 3);
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseJson(JSONObject obj, int tag) {
        super.onResponseJson(obj, tag);
        LogicResult result;
        switch (tag) {
            case 19:
                result = ResponseParser.getInstance().parse(obj);
                // num is copied to arg1 before the success check, so a failure reply that carries
                // data still has the count; when data is missing, arg1 is left as the parser set
                // it.
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    result.setArg1(data.optInt("num"));
                }
                if (result.isSuccess())
                    logicCallback(result, 20);
                else
                    logicCallback(result, 21);
                break;
            case 7:
                result = ResponseParser.getInstance().parse(obj);
                if (result.isSuccess()) {
                    // Gson parses the whole trimmed reply into FriendsNotifyInfo, not only its
                    // data object.
                    result.setReturnObject(GsonUtil.getInstall().fromJson(obj.toString().trim(), FriendsNotifyInfo.class));
                    logicCallback(result, 8);
                } else
                    logicCallback(result, 3);
                break;
            case 10:
                handleFollowResponse(obj);
                break;
            case 13:
                handleUnfollowResponse(obj);
                break;
            case 1:
                BindInfo bindInfo;
                result = ResponseParser.getInstance().parse(obj);
                if (result.isSuccess()) {
                    // data is the variable declared under case 19, because switch cases share one
                    // scope; a success reply must contain a data object, since optBoolean is then
                    // called on it directly.
                    data = obj.optJSONObject("data");
                    bindInfo = new BindInfo();
                    // isAuthen maps to bindMobile. isRequestSuccess marks the info as fetched from the
                    // server.
                    bindInfo.bindMobile = data.optBoolean("isAuthen");
                    bindInfo.phoneNum = data.optString("mobile");
                    bindInfo.isRequestSuccess = true;
                    result.setReturnObject(bindInfo);
                    logicCallback(result, 2);
                } else logicCallback(result, 3);
                break;
            case 4:
                result = ResponseParser.getInstance().parse(obj);
                if (result.isSuccess())
                    logicCallback(result, 5);
                else
                    logicCallback(result, 6);
                break;
            case 16:
                result = ResponseParser.getInstance().parse(obj);
                if (result.isSuccess())
                    logicCallback(result, 17);
                else
                    logicCallback(result, 18);
                break;
            default:
                break;
        }
    }

    @Override
    protected ArrayList parseResponse(String response, LogicResult result) throws JSONException {
        // The response must be a JSON array, or the JSONArray constructor throws JSONException to
        // the caller; each element is read in its string form and mapped by Gson.
        ArrayList<RecommendInfo.DataBean> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0; i < jsonArray.length(); i++) {
            RecommendInfo.DataBean bean = GsonUtil.getInstall().fromJson(jsonArray.optString(i), RecommendInfo.DataBean.class);
            list.add(bean);
        }
        return list;
    }

    /**
     * Success or failure comes from ResponseParser's reading of the reply, not from the HTTP
     * status.
     */
    private void handleFollowResponse(JSONObject resp) {
        LogicResult result = ResponseParser.getInstance().parse(resp);
        if (result.isSuccess())
            logicCallback(result, 11);
        else
            logicCallback(result, 12);
    }

    private void handleUnfollowResponse(JSONObject resp) {
        LogicResult result = ResponseParser.getInstance().parse(resp);
        if (result.isSuccess())
            logicCallback(result, 14);
        else
            logicCallback(result, 15);
    }
}
