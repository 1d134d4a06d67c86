/*
 * Splits one aggregate friends reply into three list callbacks. For event 7 with success true and
 * a data object, the invite, friendsList and attenList arrays are delivered in that order with
 * codes 6, 9 and 10. Each is sent as a successful LogicResult, even when its array is missing or
 * empty. A false success flag, a missing data object or a request error on event 7 produces a
 * message callback instead, with 32501 or, for network errors, 32502.
 */
package com.dalvotix.client.find.FriendsRelationship.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.entity.FriendsInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.InviteInfo;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名: FriendsDataRequest
 * <p>
 * 作用: 好友关系链的数据请求
 * <p>
 */

public class FriendsDataRequest extends ListLogic<InviteInfo> {

    /**
     * Protected and passes nulls to ListLogic, so only subclasses or classes in this package can
     * create it.
     */
    protected FriendsDataRequest() {
        super(null, null);
    }

    @Override
    protected ArrayList<InviteInfo> parseResponse(String str, LogicResult logicResult) throws JSONException {
        // Returns no list; the data reaches callers through the callbacks in parseFriendsData.
        return null;
    }

    @Override
    public void onResponseJson(JSONObject obj, int event) {
        switch (event) {
            case 7:
                //获取全部的数据
                parseFriendsData(obj);
                break;
            // Event 8 parses the standard fields but sends no callback.
            case 8:
                ResponseParser.getInstance().parseStandard(obj);
                break;
        }
    }

    private void parseFriendsData(JSONObject obj) {
        //解析数据
        JSONObject objData;
        // Reads the success key directly rather than through parseStandard.
        if (obj.optBoolean("success")) {
            objData = obj.optJSONObject("data");
            if (objData != null) {
                parseInviteList(objData.optJSONArray("invite"));
                parseFriendsList(objData.optJSONArray("friendsList"));
                parseAttentionList(objData.optJSONArray("attenList"));
                // Logs the time after all three callbacks have run.
                KGLog.d("debug","开始时间-->"+System.currentTimeMillis());
            } else {
                logicCallback(getContextString(R.string.server_err), 32501);
            }
        } else {
            logicCallback(getContextString(R.string.server_err), 32501);
        }
    }

    private void parseInviteList(JSONArray jsonArray) {
        LogicResult logicResult = new LogicResult();
        ArrayList<String> arrImages = new ArrayList<String>();
        // A missing or empty array still yields a callback with an empty list.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                arrImages.add(jsonArray.optString(i));
            }

        }
        logicResult.setSuccess(true);
        logicResult.setReturnObject(arrImages);
        logicCallback(logicResult, 6);

    }


    private void parseFriendsList(JSONArray jsonArray) {
        LogicResult logicResult;
        ArrayList<FriendsInfo> arrInfo;
        logicResult = new LogicResult();
        arrInfo = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element must be a JSON object; any other element makes optJSONObject return
                // null and the toString call throw.
                arrInfo.add(GsonUtil.getInstall().fromJson(jsonArray.optJSONObject(i).toString(), FriendsInfo.class));
            }
        }
        logicResult.setSuccess(true);
        logicResult.setReturnObject(arrInfo);
        logicCallback(logicResult, 9);

    }

    /**
     * Same parsing as parseFriendsList, applied to attenList and sent with code 10.
     */
    private void parseAttentionList(JSONArray jsonArray) {
        LogicResult logicResult;
        ArrayList<FriendsInfo> arrInfo;
        logicResult = new LogicResult();
        arrInfo = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                arrInfo.add(GsonUtil.getInstall().fromJson(jsonArray.optJSONObject(i).toString(), FriendsInfo.class));
            }
        }
        logicResult.setSuccess(true);
        logicResult.setReturnObject(arrInfo);
        logicCallback(logicResult, 10);

    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int event) {
        // Only event 7 is mapped, to 32501 for server errors and 32502 for network errors. The
        // superclass runs afterwards here, while the other request classes call it first.
        if (event == 7) {
            LogicResult resut = new LogicResult();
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
        super.onErrorResponse(volleyError, event);
    }

}
