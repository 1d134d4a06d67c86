/*
 * Loads the paged list of new friends and follows or unfollows one of them, in the same way as
 * MusicianListRequest. The list request uses event 325100, and parseResponse builds
 * NewFriendsInfo.DataBean items, the type NewFriendsAdapter displays. Follow replies on event 1
 * become callback 8 or 9, and unfollow replies on event 10 become 11 or 12. Errors on those two
 * events give message callbacks coded 32501, or 32502 for network failures.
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
import com.dalvotix.client.find.FriendsRelationship.api.FriendsListApi;
import com.dalvotix.client.find.FriendsRelationship.entity.NewFriendsInfo;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.login.LoginLocalStore;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsListRequest extends ListLogic {
    public NewFriendsListRequest(String str, BaseLogic.LogicCallback logicCallback) {
        super(str, logicCallback);
    }

    public void requestNewFriendsList(String token, int pageNumber, int pageSize) {
        // Takes page number before page size, the reverse of
        // FriendsActionRequest.requestFriendsList.
        FriendsListApi.getInstance().getNewFriends(token, pageNumber, pageSize, 325100, tag, this);
    }

    /**
     * 请求直播音频关注接口
     */
    public void requestNewFriendsInvite(int userId) {
        Context context = MyApplication.getContext();
        // Event 1 routes the reply to handleFollowResult.
        FollowApi.getInstance()
                .createFollow(String.valueOf(userId)
                        , new LoginLocalStore(context).getUserSign(context)
                        , 1
                        , tag
                        , this);
    }

    /**
     * 请求直播音频取消关注接口
     */
    public void requestNewFriendsStatus(int userId) {
        Context context = MyApplication.getContext();
        // Event 10 routes the reply to handleCancelFollowResult.
        FollowApi.getInstance()
                .deleteFollow(String.valueOf(userId)
                        , new LoginLocalStore(context).getUserSign(context)
                        , 10
                        , tag
                        , this);
    }


    /**
     * Unlike MusicianListRequest, ignores logicResult and lets a JSONException from text that is
     * not an array reach the caller; an empty array gives an empty list.
     */
    @Override
    protected ArrayList parseResponse(String str, LogicResult logicResult) throws JSONException {
        ArrayList<NewFriendsInfo.DataBean> arrList = new ArrayList<>();
        JSONArray array = new JSONArray(str);
        for (int i = 0; i < array.length(); i++) {
            arrList.add(GsonUtil.getInstall().fromJson(array.optString(i), NewFriendsInfo.DataBean.class));
        }
        return arrList;
    }

    @Override
    public void onResponseJson(JSONObject obj, int event) {
        // The superclass handles every event first.
        super.onResponseJson(obj, event);
        switch (event) {
            case 1:
                handleFollowResult(obj);
                break;
            case 10:
                handleCancelFollowResult(obj);
                break;
        }
    }

    private void handleFollowResult(JSONObject obj) {
        LogicResult result = ResponseParser.getInstance().parseStandard(obj);
        if (result.isSuccess()) {
            logicCallback(result, 8);
        } else {
            logicCallback(result, 9);
        }

    }

    private void handleCancelFollowResult(JSONObject obj) {
        LogicResult result = ResponseParser.getInstance().parseStandard(obj);
        if (result.isSuccess()) {
            logicCallback(result, 11);
        } else {
            logicCallback(result, 12);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int event) {
        super.onErrorResponse(volleyError, event);
        // List errors go only to the superclass; follow and unfollow errors also get a message
        // callback.
        if (event == 1 || event == 10) {
            switch (volleyError.getType()) {
                case SERVER:
                    logicCallback(getContextString(R.string.server_err), 32501);
                    break;
                case NETWORK:
                    logicCallback(getContextString(R.string.other_net_err), 32502);
                    break;
                default:
                    logicCallback("出现了一个错误:类型为:" + volleyError.getType(), 32501);
                    break;
            }
        }
    }
}
