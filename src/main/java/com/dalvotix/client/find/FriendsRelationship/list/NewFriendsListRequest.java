/*
 * Loads a paged new-friends list through FriendsListApi with tag 325100 and follows or unfollows
 * through LiveAudioApi. Follow uses tag 1 and reports 8 or 9; unfollow uses tag 10 and reports 11
 * or 12. The base ListLogic handlers run first for every reply. Transport errors on tags 1 and 10
 * report 32502 for NETWORK and 32501 otherwise. parseResponse maps each element of the JSON array
 * to a NewFriendsInfo.DataBean.
 */
package com.dalvotix.client.find.FriendsRelationship.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.api.FriendsListApi;
import com.dalvotix.client.find.FriendsRelationship.entity.NewFriendsInfo;
import com.dalvotix.client.live_audio.api.LiveAudioApi;
import com.dalvotix.client.login.LoginManager;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsListRequest extends ListLogic {

    public NewFriendsListRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadNewFriends(String typeId, int page, int pageSize) {
        // Tag 325100 has no case in onResponseJson, so only the base class handles this reply.
        FriendsListApi.getInstance().getNewFriends(typeId, page, pageSize, 325100, tag, this);
    }

    //关注
    public void followNewFriend(int res_id) {
        // Tag 1 here is follow and 10 unfollow, matching MusicianListRequest and not
        // FriendsActionRequest.
        LiveAudioApi.getInstance().follow(String.valueOf(res_id), new LoginManager(MyApplication.getContext()).getUserId(MyApplication.getContext()), 1, tag, this);
    }

    //取消关注
    public void unfollowNewFriend(int resId) {
        LiveAudioApi.getInstance().unfollow(String.valueOf(resId), new LoginManager(MyApplication.getContext()).getUserId(MyApplication.getContext()), 10, tag, this);
    }


    @Override
    protected ArrayList parseResponse(String response, LogicResult result) throws JSONException {
        ArrayList<NewFriendsInfo.DataBean> list = new ArrayList<>();
        JSONArray array = new JSONArray(response);
        for (int i = 0; i < array.length(); i++) {
            NewFriendsInfo.DataBean bean = GsonUtil.getInstall().fromJson(array.optString(i), NewFriendsInfo.DataBean.class);
            list.add(bean);
        }
        return list;
    }

    @Override
    public void onResponseJson(JSONObject response, int tag) {
        super.onResponseJson(response, tag);
        // Tag 1 replies report 8 or 9 and tag 10 replies report 11 or 12, based on
        // ResponseParser's success flag.
        switch (tag) {
            case 1:
                handleFollowResult(response);
                break;
            case 10:
                handleUnfollowResult(response);
                break;
            default:
                break;
        }
    }

    private void handleFollowResult(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            logicCallback(result, 8);
        } else {
            logicCallback(result, 9);
        }
    }

    private void handleUnfollowResult(JSONObject json) {
        LogicResult result = ResponseParser.getInstance().parse(json);
        if (result.isSuccess()) {
            logicCallback(result, 11);
        } else {
            logicCallback(result, 12);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int tag) {
        super.onErrorResponse(error, tag);
        // For example, a NETWORK error on unfollow tag 10 reports other_net_err as 32502; other
        // tags get only the base handling.
        switch (tag) {
            case 1:
            case 10:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32502);
                        break;
                    default:
                        // The error type's name is placed into the message text.
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 32501);
                        break;
                }
                break;
            default:
                break;
        }
    }
}
