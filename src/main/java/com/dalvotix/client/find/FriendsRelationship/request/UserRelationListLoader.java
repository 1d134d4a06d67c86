/*
 * Runs a musician search plus follow and unfollow requests, parses search replies into User
 * objects, and reports follow results through logicCallback. Requests carry tags 325100, 1 and 2.
 * onResponseJson and onErrorResponse hand every reply to the parent first and then handle tags 1
 * and 2 themselves.
 */
package com.dalvotix.client.find.FriendsRelationship.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.find.FriendsRelationship.api.MusicianSearchApi;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.login.LoginLocalStore;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRelationListLoader extends ListLogic {
    public UserRelationListLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }
    public void loadUsers(String uid, String name,int next_cursor,int after_cursor) {
        // Tag 325100 has no case in this class's switches, so its reply gets only the parent's
        // handling.
        MusicianSearchApi.getInstance().searchMusician(uid, name,next_cursor,after_cursor,325100, tag, this);
    }
    public void follow(int followedId) {
        // The tag 1 reply reports type 5 on success and 7 on failure.
        FollowApi.getInstance().createFollow(String.valueOf(followedId), new LoginLocalStore(MyApplication.getContext()).getUserSign(MyApplication.getContext()),
                1, tag, this);
    }

    public void unfollow(int followedId) {
        // The tag 2 reply reports type 4 on success and 6 on failure.
        FollowApi.getInstance().deleteFollow(String.valueOf(followedId), new LoginLocalStore(MyApplication.getContext()).getUserSign(MyApplication.getContext()),
                2, tag, this);
    }

    /**
     * Reads the user field of a successful reply and parses it as an array; a failed result, or a
     * missing or null user, yields null. Malformed outer JSON reports type 3 with an empty
     * message, and a malformed user array is logged and also yields null.
     */
    @Override
    protected ArrayList parseResponse(String s, LogicResult result) throws JSONException {
        try {
            if (result.isSuccess()) {
                JSONObject jobLimit = new JSONObject(s);
                if (!jobLimit.isNull("user")) {
                    String dataJson = jobLimit.getString("user");
                    try {
                        return parseUsers(dataJson);
                    } catch (TaggedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException error) {
            logicCallback("", 3);
        }
        return null;
    }

    /**
     * Builds one User per array element. isNull is true for both missing keys and JSON null, so
     * such fields keep the User defaults. A null or empty string gives an empty list, and any JSON
     * error, including an element that is not an object, becomes a TaggedException.
     */
    private ArrayList<User> parseUsers(String usersStr) throws TaggedException {
        ArrayList<User> results = new ArrayList<>();

        if (usersStr != null && usersStr.length() > 0) {
            try {
                JSONArray jobLimit = new JSONArray(usersStr);
                for (int i = 0; i < jobLimit.length(); i++) {
                    JSONObject jo = jobLimit.getJSONObject(i);
                    User user = new User();
                    if (!jo.isNull("userId")) {
                        user.setId(jo.optInt("userId"));
                    }
                    if (!jo.isNull("nickName")) {
                        user.setName(jo.optString("nickName"));
                    }
                    if (!jo.isNull("url")) {
                        user.setPhoto(jo.optString("url"));
                    }
                    if (!jo.isNull("popularity")) {
                        user.setRq(jo.optLong("popularity"));
                    }
                    if (!jo.isNull("status")) {
                        user.setStatus(jo.optInt("status"));
                    }
                    // The key is read with this exact capitalization.
                    if (!jo.isNull("Bigv")) {
                        user.setBigv(jo.optInt("Bigv"));
                    }
                    results.add(user);
                }
            } catch (JSONException e) {
                throw new TaggedException("Json解析异常");
            }
        }
        return results;
    }

    @Override
    public void onResponseJson(JSONObject response, int tag) {
        // The parent sees every reply before the switch below, so tags 1 and 2 get both the
        // parent's handling and the type callbacks.
        super.onResponseJson(response, tag);
        switch (tag) {
            //关注
            case 1:
                handleFollowResult(response);
                break;
            //取消关注
            case 2:
                handleUnfollowResult(response);
                break;
        }
    }
    private void handleFollowResult(JSONObject response) {
        LogicResult parseResult = ResponseParser.getInstance().parseStandard(response);
        if (parseResult.isSuccess()) {
            logicCallback(parseResult, 5);
        } else {
            logicCallback(parseResult, 7);
        }
    }

    //处理取消关注的结果
    private void handleUnfollowResult(JSONObject response) {
        LogicResult parseResult = ResponseParser.getInstance().parseStandard(response);
        if (parseResult.isSuccess()) {
            logicCallback(parseResult, 4);
        } else {
            logicCallback(parseResult, 6);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int tag) {
        // The parent runs before this switch, the reverse of the order in FriendsRelationLoader.
        super.onErrorResponse(volleyError, tag);
        switch (tag) {
            case 1:
            case 2:
                LogicResult result = new LogicResult();
                // SERVER maps to 32501 and NETWORK to 32502, both with a localized message; any
                // other type sends a text naming the type as 32501.
                switch (volleyError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32502);
                        break;
                    default:
                        logicCallback("出现了一个错误" + ":类型为:" + volleyError.getType(), 32501);
                        break;
                }
                break;
        }
    }
}
