/*
 * Loads dynamic feeds for a user page from two endpoints, the user's own dynamics and a support
 * list, on top of DynamicFeedList. Each explicit load first cancels requests still queued under
 * its own tag, so only the newest request of that kind is left. onDestroy cancels both tags.
 * requestList is the generic entry and takes its arguments from params, and parseList converts
 * each array element with Dynamic.fromJson.
 */
package com.dalvotix.client.myhome.dialog;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.asa.okvolley.RequestQueueManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.interaction.comment.DynamicFeedList;
import com.dalvotix.client.interaction.api.DynamicApi;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户动态列表
 */

public class UserDynamicList extends DynamicFeedList {
    /**
     * Set to true by both explicit load methods and never cleared here.
     */
    private boolean loadedFromNetwork = false;
    private User user;
    public UserDynamicList(String tag, BaseLogic.LogicCallback context) {
        super(tag, context);
    }

    @Override
    public void requestList(Object... param) {
        // params must hold (int, int, String) in that order, or the casts throw
        // ClassCastException. The login sign and user id are taken from the current login.
        DynamicApi.getInstance().getSelfDynamics((int) param[0], (int) param[1],
                UserApi.getLoginSign(MyApplication.getContext()), UserApi.getUserId() + "", (String) param[2], 325100, tag, this);
    }

    public void loadUserDynamics(int page, int pageSize, String beforeId, String afterId, String lastDTime, User user) {
        loadedFromNetwork = true;
        this.user = user;
        RequestQueueManager queenManager = MyApplication.getRequestQueenManager();
        if (null != queenManager) {
            // The tag, closing parenthesis included, must match the tag on the request below and
            // in onDestroy, or the cancel misses.
            queenManager.cancelAll("one_user_dynamic_list)");
        }
        DynamicApi.getInstance().getSelfDynamics(page, pageSize, beforeId, afterId, lastDTime, 325100, "one_user_dynamic_list)", this);
    }

    public void loadAfterAidDynamics(int page, int pageSize, String beforeId, String afterId, String lastDTime, User user) {
        loadedFromNetwork = true;
        this.user = user;
        RequestQueueManager queenManager = MyApplication.getRequestQueenManager();
        if (null != queenManager) {
            queenManager.cancelAll("after_aid_data_list)");
        }
        // The support list runs under its own tag, so cancelling one feed does not drop the other.
        DynamicApi.getInstance().getSupportDynamicList(page, pageSize, beforeId, afterId, lastDTime, 325100, "after_aid_data_list)", this);
    }

    @Override
    protected ArrayList<Dynamic> parseList(String result, LogicResult logicResult) throws JSONException {
        ArrayList<Dynamic> list = new ArrayList<>();
        // result must be a JSON array string, or this throws JSONException.
        final JSONArray array = new JSONArray(result);
        for (int i = 0; i < array.length(); i++) {
            if (loadedFromNetwork) {
                list.add(Dynamic.fromJson(array.getJSONObject(i)));
            } else {
                ToolUtils.loadObjectFromFile(MyApplication.getContext(), "signsx.data").getUser();
                Dynamic dynamic = Dynamic.fromJson(array.getJSONObject(i));
                list.add(dynamic);
            }
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests under both tags are cancelled when this logic is destroyed.
        MyApplication.getMyApplication().getRequestQueenManager().cancelAll("after_aid_data_list)");
        MyApplication.getMyApplication().getRequestQueenManager().cancelAll("one_user_dynamic_list)");
    }


}
