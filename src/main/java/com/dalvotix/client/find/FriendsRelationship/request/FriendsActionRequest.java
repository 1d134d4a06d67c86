/*
 * Issues the friend-chain and follow requests and turns each JSON reply into a callback code for
 * the screen. Every request passes this object as handler together with an event number.
 * onResponseJson matches that number to a success code and a failure code after parseStandard
 * reads the standard fields. The paged list goes out with event 325100, which no case here
 * handles; parseResponse converts its array text into RecommendInfo.DataBean items. Event numbers
 * are local to this class: 10 means follow here, while the list request classes use 10 for
 * unfollow.
 */
package com.dalvotix.client.find.FriendsRelationship.request;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.api.FriendsChainApi;
import com.dalvotix.client.find.FriendsRelationship.entity.FriendsNotifyInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendInfo;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.login.LoginLocalStore;
import com.dalvotix.client.setting.entity.BindInfo;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关系链的列表请求
 *
 */
public class FriendsActionRequest extends ListLogic {

    public FriendsActionRequest(String str, BaseLogic.LogicCallback logicCallback) {
        super(str, logicCallback);
    }



    /**
     * 请求直播音频关注接口
     */
    public void requestLiveAudioInvite(int userId) {
        // The user sign is read from LoginLocalStore on each call. Event 10 routes the reply to
        // handleLiveAudioResult, which gives callback 11 or 12.
        Context context = MyApplication.getContext();
        FollowApi.getInstance()
                .createFollow(String.valueOf(userId)
                        , new LoginLocalStore(context).getUserSign(context)
                        , 10
                        , tag
                        , this);
    }

    /**
     * 请求直播音频取消关注接口
     */
    public void requestLiveAudioStatus(int userId) {
        // Event 13 routes the reply to handleCancelFollowResult, which gives callback 14 or 15.
        Context context = MyApplication.getContext();
        FollowApi.getInstance()
                .deleteFollow(String.valueOf(userId)
                        , new LoginLocalStore(context).getUserSign(context)
                        , 13
                        , tag
                        , this);
    }

    /**
     * 获取好友关系链列表
     */
    public void requestFriendsList(String token, int pageSize, int pageNumber) {
        // Takes page size before page number, the reverse of
        // NewFriendsListRequest.requestNewFriendsList.
        FriendsChainApi.getInstance().loadRecommendNew(token, pageSize,pageNumber,this, 325100, tag);
    }

    /**
     * 检查是否有邀请奖励
     */
    public void requestUnreadCount() {
        // Event 19 gives callback 20 or 21, with the reward count in arg1.
        FriendsChainApi.getInstance().inviteReward(this, 19, tag);
    }

    /**
     * 获取通知信息
     */
    public void requestFriendsNotify(String uid) {
        // Event 7 gives callback 8 carrying a FriendsNotifyInfo, or 3 on failure.
        FriendsChainApi.getInstance().getMsg(uid, this, 7, tag);
    }

    /**
     * 添加好友
     */
    public void requestAddFriend(String name, String image, String lastSync, String uid) {
        // Calls bindWeibo with event 4, which gives callback 5 or 6 with no parsed payload.
        FriendsChainApi.getInstance().bindWeibo(name, image, lastSync, uid, this, 4, tag);
    }

    /**
     * 关注他人
     */
    public void requestFollowUser(String image, String name) {
        // Calls checkWeibo with event 16, which gives callback 17 or 18.
        FriendsChainApi.getInstance().checkWeibo(image, name, this, 16, tag);
    }

    @Override
    public void onResponseJson(JSONObject obj, int event) {
        // The superclass sees every event first, including those handled below.
        super.onResponseJson(obj, event);
        LogicResult result;
        switch (event) {
            //解析消息通知的内容
            case 7:
                result = ResponseParser.getInstance().parseStandard(obj);
                if (result.isSuccess()) {
                    // Gson maps the whole reply object, not only its data field, onto
                    // FriendsNotifyInfo.
                    result.setReturnObject(GsonUtil.getInstall().fromJson(obj.toString().trim(), FriendsNotifyInfo.class));
                    logicCallback(result, 8);
                } else {
                    logicCallback(result, 3);
                }
                break;
            //处理检查绑定返回结果
            case 1:
                // Event 1 fills a BindInfo from the data object: isAuthen becomes bindMobile and
                // mobile becomes phoneNum. optBoolean and optString supply defaults for missing
                // keys.
                result = ResponseParser.getInstance().parseStandard(obj);
                if (result.isSuccess()) {
                    JSONObject data = obj.optJSONObject("data");
                    BindInfo bind = new BindInfo();
                    bind.bindMobile = data.optBoolean("isAuthen");
                    bind.phoneNum = data.optString("mobile");
                    bind.isRequestSuccess = true;
                    result.setReturnObject(bind);
                    logicCallback(result, 2);
                } else {
                    logicCallback(result, 3);
                }
                break;
            //绑定微博返回
            case 4:
                result = ResponseParser.getInstance().parseStandard(obj);
                if (result.isSuccess()) {
                    logicCallback(result,5);
                } else {
                    logicCallback(result, 6);
                }
                break;
            //关注他人
            case 16:
                result = ResponseParser.getInstance().parseStandard(obj);
                if (result.isSuccess()) {
                    logicCallback(result,17);
                } else {
                    logicCallback(result, 18);
                }
                break;
            //有无邀请奖励
            case 19:
                result = ResponseParser.getInstance().parseStandard(obj);
                // The count is read before the success check, so a failed reply that has a data
                // object still carries num in arg1; a missing num gives 0.
                JSONObject object = obj.optJSONObject("data");
                if (object != null) {
                    result.setArg1(object.optInt("num"));
                }
                if (result.isSuccess()) {
                    logicCallback(result, 20);
                } else {
                    logicCallback(result, 21);
                }
                break;
            // Follow and unfollow replies go to helpers with their own callback codes.
            case 10:
                handleLiveAudioResult(obj);
                break;
            case 13:
                handleCancelFollowResult(obj);
                break;
        }
    }

    private void handleLiveAudioResult(JSONObject obj) {
        LogicResult result = ResponseParser.getInstance().parseStandard(obj);
        if (result.isSuccess()) {
            logicCallback(result, 11);
        } else {
            logicCallback(result, 12);
        }
    }

    private void handleCancelFollowResult(JSONObject obj) {
        LogicResult result = ResponseParser.getInstance().parseStandard(obj);
        if (result.isSuccess()) {
            logicCallback(result, 14);
        } else {
            logicCallback(result, 15);
        }
    }

    /**
     * Expects str to be the text of a JSON array; each element is read back as a string and mapped
     * by Gson. An empty array gives an empty list, and text that is not an array throws
     * JSONException to the caller.
     */
    @Override
    protected ArrayList parseResponse(String str, LogicResult logicResult) throws JSONException {
        ArrayList<RecommendInfo.DataBean> arrList = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(str);
        for (int i = 0; i < jsonArray.length(); i++) {
            arrList.add(GsonUtil.getInstall().fromJson(jsonArray.optString(i), RecommendInfo.DataBean.class));
        }
        return arrList;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int event) {

        super.onErrorResponse(volleyError, event);

        // Only events 1, 7 and 19 get a message callback here, all with code 3; failures of other
        // events reach only the superclass handler.
        if (event == 1 || event == 7 || event == 19) {
            switch (volleyError.getType()) {
                case SERVER:
                    logicCallback(getContextString(R.string.server_err), 3);
                    break;
                case NETWORK:
                    logicCallback(getContextString(R.string.other_net_err), 3);
                    break;
                default:
                    // Unlisted error types report their enum name in the message.
                    logicCallback("出现了一个错误:类型为:" + volleyError.getType(), 3);
                    break;
            }
        }


    }
}
