/*
 * Loads paged users who took part in an activity and lets the screen follow one of them. load
 * sends request code 325100 with this object as the listener, and parseResponse turns the returned
 * array into User objects. loadUsers sends a follow request with code 1, and onResponseJson passes
 * that parsed answer to the callback with code 1.
 */
package com.dalvotix.client.community.active.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.community.active.api.CircleActivityApi;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.login.LoginLocalStore;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveUserListRequest extends ListLogic {
    public ActiveUserListRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }


    //获取参加过活动的用户
    public void load(int activeId, int page, int pageSize) {

        // The activity id, page and page size are passed straight through, together with list code
        // 325100.
        CircleActivityApi.getInstance()
                .getCircleFansList(
                        activeId,
                        page,
                        pageSize,
                        325100, tag, this);
    }
    //关注参加过活动的用户

    public void loadUsers(int user_id){
        // The user sign is read from LoginLocalStore on every call, and the user id is sent as a
        // string.
        FollowApi.getInstance().createFollow(String.valueOf(user_id),new LoginLocalStore(MyApplication.getContext()).getUserSign(
                MyApplication.getContext()), 1, tag, this);
    }
    @Override
    protected ArrayList parseResponse(String s, LogicResult logicResult) throws JSONException {
        ArrayList dataArray = new ArrayList();
        // On a failed result, the message goes to the callback with code 325100 and an empty list
        // is returned.
        if(logicResult.isSuccess()) {
            JSONArray jsonArray=new JSONArray(s);
             for(int i=0;i<jsonArray.length();i++){

                 new JSONObject();
                // Each array element is turned back into JSON text and mapped to a User with Gson.
                User user=GsonUtil.getInstall().fromJson(jsonArray.opt(i).toString(), User.class);
                dataArray.add(user);
             }
        }else {
            logicCallback(logicResult.getMessage(), 325100);
        }
        return dataArray;
    }

    @Override
    public void onResponseJson(JSONObject json, int method) {
        // The base handling runs first, and the follow answer check comes after it.
        super.onResponseJson(json, method);
        // The follow answer goes to the screen too, so it can close its loading dialog.
        if (method == 1) {
            logicCallback(ResponseParser.getInstance().parseStandard(json), 1);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int method) {
        // Errors only go to the base handling, so this class sends no separate callback for a
        // failed follow.
        super.onErrorResponse(volleyError, method);
    }

}
