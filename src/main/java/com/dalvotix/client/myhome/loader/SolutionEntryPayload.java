/*
 * Loads dynamic-feed pages through DynamicApi under request code 325100. loadData fetches the
 * logged-in user's feed, and requestOneUserDynamics fetches the feed for any user key. On success,
 * each response's "count" goes out first under callback code 14, then the response passes to the
 * DynamicListRequest handler. parseList turns the data array into Dynamic objects. Requests from
 * requestOneUserDynamics use their own queue tag, which is cancelled before each new request and
 * in onDestroy.
 */
package com.dalvotix.client.myhome.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.asa.okvolley.RequestQueueManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.interaction.api.DynamicApi;
import com.dalvotix.client.interaction.comment.DynamicListRequest;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolutionEntryPayload extends DynamicListRequest {
    /**
     * Set by requestOneUserDynamics and never reset, so after one such call parseList takes the
     * first branch for every later response.
     */
    private boolean hasUser = false;
    private User user;

    public SolutionEntryPayload(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    public void loadData(Object... objects) {
        // objects[0] and objects[1] must be Integers and objects[2] a String. The login sign and
        // user id are read from UserApi at call time.
        DynamicApi.getInstance().getSelfDynamics(((Integer)objects[0]),((Integer)objects[1]), UserApi.getLoginSign(MyApplication.getContext()),String.valueOf(UserApi.getUserId()),(String)objects[2],325100,tag, this);
    }

    public void requestOneUserDynamics(int page_Num ,int page_Size,String from_Date,String to_Date,String userKey,User usery) {
        hasUser = true;
        user = usery;
        RequestQueueManager mQueenManager = MyApplication.getRequestQueenManager();
        // Cancels pending requests under this tag before issuing a new one. If the queue manager
        // is null, the request is sent without cancelling.
        if (mQueenManager != null) {
            mQueenManager.cancelAll("one_user_dynamic_list)");
        }
        // Uses the same request code as loadData, so both kinds of reply go through the one
        // code-325100 branch below.
        DynamicApi.getInstance().getSelfDynamics(page_Num , page_Size, from_Date ,to_Date , userKey , 325100, "one_user_dynamic_list)",this);
    }

    @Override
    protected ArrayList<Dynamic> parseList(String data, LogicResult result) throws JSONException {
        ArrayList<Dynamic> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
            if (hasUser) {
                list.add(Dynamic.fromJson(jsonArray.getJSONObject(i)));
            }else {
                ToolUtils.loadObjectFromFile(MyApplication.getContext(), "signsx.data").getUser();
                list.add(Dynamic.fromJson(jsonArray.getJSONObject(i)));
            }

        }
        return list;
    }

    @Override
    public void onDestroy() {
        // Cancels both tags after the superclass cleanup.
        super.onDestroy();
        MyApplication.getRequestQueenManager().cancelAll("after_aid_data_list)");
        MyApplication.getRequestQueenManager().cancelAll("one_user_dynamic_list)");
    }
    @Override
    public void onResponseJson(JSONObject jsonObject, int requestCode) {
        if (requestCode == 325100) {
            LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
            if (result.isSuccess()) {
                // A missing "count" gives 0 through optInt.
                result.setArg1(jsonObject.optInt("count"));
                this.logicCallback(result, 14);
            }
        }
        super.onResponseJson(jsonObject, requestCode);
    }
}
