/*
 * Loads the user's blacklist a page at a time and adds users to it, reporting through the
 * LogicCallback given at construction. requestPage sends the page request through VisitorApi with
 * the login sign, and parseList, overriding ListLogic, turns the response text into a list of
 * User. blockUser posts an add request; on success it calls back with code 1 and then broadcasts a
 * BlackStatusEvent. Its failures call back with code 2.
 */
package com.dalvotix.client.setting.net;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorApi;
import com.dalvotix.client.setting.entity.BlackStatusEvent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作黑名单
 */
public class BlacklistRequest extends ListLogic<User> {

    private static final int BLACKLIST=1;
    public BlacklistRequest(String tag,BaseLogic.LogicCallback callback){
        super(tag,callback);
    }

    /**
     * 查询黑名单
     */
    public void requestPage(Object... args) {
        // Expects args[0] and args[1] to be Integers, which are unboxed and passed in that order
        // after the login sign. Fewer arguments or other types throw before any request is sent.
        VisitorApi.getInstance().requestBlacklist(this, UserApi.getLoginSign(MyApplication.getContext()),((Integer)args[0]).intValue(),((Integer)args[1]).intValue(),325100,tag);

    }

    @Override
    protected ArrayList<User> parseList(String responseStr, LogicResult result) throws JSONException {
        ArrayList<User> userList=new ArrayList<>();
        JSONObject object=new JSONObject(responseStr);
        if (object!=null){
            // A missing list field leaves the result empty rather than failing; only malformed
            // JSON text throws, from the JSONObject constructor.
            JSONArray array=object.optJSONArray("list");
            if (array!=null){
                for (int index=0;index<array.length();index++){
                    JSONObject jsonObject=array.optJSONObject(index);

                    User entity=new User();
                    entity.setPhoto(jsonObject.optString("img"));
                    // optInt yields 0 when uid is absent or not numeric, and optString yields an
                    // empty string for a missing img or nickname.
                    entity.setId(jsonObject.optInt("uid"));
                    entity.setName(jsonObject.optString("nickname"));
                    userList.add(entity);
                }
            }
        }
        return userList;
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Only request code BLACKLIST gets the common error text with callback code 2; every other
        // code falls through to the ListLogic handling.
        switch (requestCode){
            case BLACKLIST:
                logicCallback(getCommonErrString(error),2);
                break;
            default:
                super.onErrorResponse(error, requestCode);
                break;
        }
    }

    /** 加入黑名单 */
    public void blockUser(final User user){
        //拉黑朋友
        VisitorApi.getInstance().addToBlacklist(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                LogicResult result = ResponseParser.getInstance().parse(response);
                if (result.isSuccess()) {
                    // The blocked User is attached as the result object and callback code 1
                    // follows. Only after that returns is BlackStatusEvent(2, user) posted on the
                    // default EventBus.
                    result.setReturnObject(user);
                    logicCallback(result, 1);
                    EventBus.getDefault().post(new BlackStatusEvent(2,user));
                } else {
                    logicCallback(result.getMessage(), 2);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                // Network failures reuse the outer error handling, keyed by whatever request code
                // the transport reports.
                BlacklistRequest.this.onErrorResponse(error,requestCode);
            }
        }, UserApi.getLoginSign(MyApplication.getContext()), user.getId(), 1, tag);
    }
}
