/*
 * Loads the paged musician list and follows or unfollows a musician, turning replies into callback
 * codes. The list goes through FriendsListApi with event 325100, and parseResponse builds
 * MusicianInfo.DataBean items. Follow uses event 1 and unfollow uses event 10; their replies
 * become 8 or 9 and 11 or 12. Errors on events 1 and 10 become message callbacks with 32501, or
 * 32502 for network failures.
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
import com.dalvotix.client.find.FriendsRelationship.entity.MusicianInfo;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.login.LoginLocalStore;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicianListRequest extends ListLogic {
    public MusicianListRequest(String str, BaseLogic.LogicCallback logicCallback) {
        super(str, logicCallback);
    }

    public void requestMusicianList(String type, int index, int size) {
        // Passes index and size in that order, then the event, tag and handler.
        FriendsListApi.getInstance().getMusician(type, index, size, 325100, tag, this);
    }

    /**
     * 请求直播音频关注接口
     */
    public void requestMusicianInvite(int userId) {
        Context context = MyApplication.getContext();
        // Event 1 sends the reply to handleFollowResult.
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
    public void requestMusicianStatus(int userId) {
        Context context = MyApplication.getContext();
        // Event 10 sends the reply to handleCancelFollowResult.
        FollowApi.getInstance()
                .deleteFollow(String.valueOf(userId)
                        , new LoginLocalStore(context).getUserSign(context)
                        , 10
                        , tag
                        , this);
    }

    @Override
    protected ArrayList parseResponse(String str, LogicResult logicResult) throws JSONException {
        // Returns an empty list when logicResult reports failure. The JSONException from text that
        // is not an array is caught, so such text also yields an empty list instead of
        // propagating.
        ArrayList<MusicianInfo.DataBean> arrList = new ArrayList<>();
        try {
            if (logicResult.isSuccess()) {
                JSONArray array = new JSONArray(str);
                for (int i = 0; i < array.length(); i++) {
                    arrList.add(GsonUtil.getInstall().fromJson(array.optString(i), MusicianInfo.DataBean.class));
                }
            }
        } catch (JSONException e) {
        }
        return arrList;
    }

    @Override
    public void onResponseJson(JSONObject obj, int event) {
        // The superclass sees every event before the follow cases below.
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
        // List errors are left to the superclass; only the follow and unfollow events get a
        // message callback here.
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
