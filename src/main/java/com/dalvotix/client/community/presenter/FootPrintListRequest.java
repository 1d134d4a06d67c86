/*
 * Loads a user's footprint list through the list template and a separate footprint count,
 * reporting both through logicCallback codes. getListJson unwraps list responses (code 325100). It
 * also parses the current user's info from the same data object and reports it as 101, or 102 when
 * that info is absent or unparsable, before parseList turns the list into entities with Gson.
 * Count responses (code 103) are handled here after the super class has seen them: 203 on success,
 * and 204 on failure or network error.
 */
package com.dalvotix.client.community.presenter;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.community.api.CommunityApi;
import com.dalvotix.client.community.entity.FootPrintEntity;
import com.dalvotix.client.community.entity.FootPrintUserInfoEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FootPrintListRequest extends ListLogic<FootPrintEntity> {

    public FootPrintListRequest(String logicTag, LogicCallback callback) {
        super(logicTag, callback);
    }

    public void loadFootPrints(int userId, int page, int pageSize) {
        CommunityApi.getInstance().getFootPrintList(userId, page, pageSize, 325100, this.tag, this);
    }

    public void loadFootPrintCount(int userId) {
        CommunityApi.getInstance().getFootPrintCount(userId, 103, this.tag, this);
    }

    @Override
    public String getListJson(JSONObject json) {
        // Defaults to an empty array, so a null response or one without a data object yields an
        // empty list. Each call also fires the user-info callback as a side effect.
        String footprintStr = "[]";
        if (json != null) {
            if (json.optJSONObject("data") != null) {
                parseUserInfo(json.optJSONObject("data").optString("curr_user"));
                footprintStr = json.optJSONObject("data").optString("data_list");
            }
        }
        return footprintStr;
    }

    @Override
    protected ArrayList<FootPrintEntity> parseList(String str, LogicResult logicResult) throws JSONException {
        ArrayList<FootPrintEntity> result = new ArrayList<>();
        // Any Gson failure is swallowed and the empty list created above is returned; the stack
        // trace is printed only when KGLog reports debug mode.
        try {
            result = GsonUtil.getInstall().fromJson(str, new TypeToken<ArrayList<FootPrintEntity>>() {
            }.getType());
        } catch (Exception e) {
            if (KGLog.isDebug())
                e.printStackTrace();
        }
        return result;
    }

    private void parseUserInfo(String curr_user) {
        try {
            if(TextUtils.isEmpty(curr_user)){
                logicCallback(102);
            }else{
                FootPrintUserInfoEntity result = GsonUtil.getInstall().fromJson(curr_user, FootPrintUserInfoEntity.class);
                LogicResult logicResult = new LogicResult();
                logicResult.setReturnObject(result);
                logicCallback(logicResult, 101);
            }
        } catch (Exception e) {
            if (KGLog.isDebug())
                e.printStackTrace();
            logicCallback(102);
        }
    }

    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        super.onResponseJson(json, requestCode);
        switch (requestCode) {
            case 103:
                handleFootPrintCount(json);
                break;
        }
    }

    private void handleFootPrintCount(JSONObject json) {
        LogicResult logicResult = ResponseParser.getInstance().parse(json);
        if (logicResult.isSuccess()) {
            // arg1 carries the count. A missing or non-numeric data field gives 1, so {"data":7}
            // yields 7 and {} yields 1.
            logicResult.setArg1(json.optInt("data", 1));
            logicCallback(logicResult, 203);
        } else {
            logicCallback(logicResult, 204);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestType) {
        super.onErrorResponse(volleyError, requestType);
        // Only the count request gets an extra 204 here; other request codes rely on the super
        // class alone.
        switch (requestType) {
            case 103:
                logicCallback(getCommonErrString(volleyError), 204);
                break;
        }
    }
}
