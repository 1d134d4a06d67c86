/*
 * Loads a paged user list and follows or unfollows users for the logged-in account. The list
 * request's reply reaches parseResponse, which reads the "user" field as a JSON array of User
 * objects. Follow and unfollow are tagged as actions 1 and 2 and are routed in onResponseJson only
 * after the base class has seen the reply. Errors likewise go to the base class first and are then
 * mapped to callback codes here.
 */
package com.dalvotix.client.find.FriendsRelationship.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.api.WeiboFriendsApi;
import com.dalvotix.client.live_audio.api.LiveAudioApi;
import com.dalvotix.client.login.LoginManager;
import com.dalvotix.client.model.User;
import com.dalvotix.client.net.ServerException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRelationList extends ListLogic {

    public UserRelationList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);

    }

    public void requestFriendList(String type, String id, int page, int rows) {
        // page and rows are passed through unchanged. Action 325100 has no case in onResponseJson,
        // so its reply is handled only by super.onResponseJson.
        WeiboFriendsApi.getInstance().getFriendsList(type, id, page, rows, 325100, tag, this);
    }

    //关注别人
    public void followUser(int fId) {
        LoginManager loginManager = new LoginManager(MyApplication.getContext());
        LiveAudioApi.getInstance().follow(String.valueOf(fId), loginManager.getUserId(MyApplication.getContext()), 1, tag, this);
    }

    //取消关注
    public void unfollowUser(int fId) {
        LoginManager loginManager = new LoginManager(MyApplication.getContext());
        LiveAudioApi.getInstance().unfollow(String.valueOf(fId), loginManager.getUserId(MyApplication.getContext()), 2, tag, this);
    }


    @Override
    protected ArrayList parseResponse(String json, LogicResult result) throws JSONException {
        try {
            if (result.isSuccess()) {

                JSONObject object = new JSONObject(json);
                // isNull is true both for a missing key and for JSON null, so either case returns
                // null.
                if (!object.isNull("user")) {
                    String s = object.getString("user");
                    try {
                        return parseUserList(s);
                    } catch (ServerException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            logicCallback("", 3);
        }
        return null;
    }

    /**
     * 解析用户列表返回来的 json
     */
    private ArrayList<User> parseUserList(String json) throws ServerException {
        // A null or empty string gives an empty list. Each field is set only when present and
        // non-null, so absent fields keep User's defaults. One malformed entry turns the whole
        // parse into a ServerException, so no partial list is returned.
        ArrayList<User> users = new ArrayList<>();
        if (json != null && json.length() > 0) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    User user = new User();
                    if (!obj.isNull("userId")) {
                        user.setId(obj.optInt("userId"));
                    }
                    if (!obj.isNull("nickName")) {
                        user.setName(obj.optString("nickName"));
                    }
                    if (!obj.isNull("url")) {
                        user.setPhoto(obj.optString("url"));
                    }
                    if (!obj.isNull("popularity")) {
                        user.setRq(obj.optLong("popularity"));
                    }
                    if (!obj.isNull("status")) {
                        user.setStatus(obj.optInt("status"));
                    }
                    // The key is matched case-sensitively as "Bigv".
                    if (!obj.isNull("Bigv")) {
                        user.setBigv(obj.optInt("Bigv"));
                    }


                    users.add(user);
                }
            } catch (JSONException e) {
                throw new ServerException("Json解析异常");
            }
        }
        return users;
    }

    @Override
    public void onResponseJson(JSONObject response, int action) {
        // The base class handles every reply first, then actions 1 and 2 get their own callbacks.
        super.onResponseJson(response, action);
        switch (action) {
            case 1:
                //添加关注
                handleFollowResult(response);
                break;
            case 2:
                //取消关注
                handleUnfollowResult(response);
                break;
        }
    }

    //关注结果
    private void handleFollowResult(JSONObject response) {
        // Follow reply: success 5, failure 7.
        LogicResult result = ResponseParser.getInstance().parse(response);
        if (result.isSuccess()) {
            logicCallback(result, 5);

        } else {
            logicCallback(result, 7);
        }
    }

    //取消关注结果
    private void handleUnfollowResult(JSONObject response) {
        // Unfollow reply: success 4, failure 6.
        LogicResult logicResult = ResponseParser.getInstance().parse(response);
        if (logicResult.isSuccess()) {
            logicCallback(logicResult, 4);
        } else {
            logicCallback(logicResult, 6);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int action) {
        // Base handling runs first. For follow and unfollow, SERVER maps to 32501, NETWORK to
        // 32502, and any other type to a message naming the type with 32501.
        super.onErrorResponse(error, action);
        switch (action) {
            case 1://关注
            case 2://取消
                LogicResult result = new LogicResult();
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32502);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 32501);
                }
                break;
            default:
                break;
        }
    }

}
