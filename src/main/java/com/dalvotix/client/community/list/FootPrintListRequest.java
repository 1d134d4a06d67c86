/*
 * Loads a user's footprint list and an int value fetched with request id 103, reporting results
 * through callback codes. Each list answer is split in getListString. Its curr_user part is
 * decoded in handleCurrentUser and reported as 101, or as 102 if absent or unreadable, before the
 * data_list text is returned for parseDataList. The id-103 request is answered in onResponseJson
 * with 203 or 204, and its transport errors also report 204.
 */
package com.dalvotix.client.community.list;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.FootPrintEntity;
import com.dalvotix.client.community.entity.FootPrintUserInfoEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FootPrintListRequest extends ListLogic<FootPrintEntity> {
    public FootPrintListRequest(String tag, LogicCallback l) {
        super(tag, l);
    }

    /**
     * List id 325100 is passed through, and getListString later splits the answer into user info
     * and list text.
     */
    public void loadFootPrints(int userId, int page, int pageSize) {
        CircleRequests.getInstance().listSingerAnswers(userId, page, pageSize, 325100, tag, this);
    }

    /**
     * Uses id 103, which both onResponseJson and onErrorResponse single out.
     */
    public void loadFootPrintCount(int userId) {
        CircleRequests.getInstance().sendUserWish(userId, 103, tag, this);
    }

    @Override
    public String getListString(JSONObject object) {
        // A null answer, or one without a data object, yields empty array text, and no user-info
        // callback fires for it.
        if (object == null) {
            return "[]";
        }
        if (object.optJSONObject("data") == null) {
            return "[]";
        }
        JSONObject inner = object.optJSONObject("data");
        String currUserStr = inner.optString("curr_user");
        // The user-info callback goes out before the list text is even parsed.
        handleCurrentUser(currUserStr);
        // optString gives an empty string when data_list is absent.
        return inner.optString("data_list");
    }


    @Override
    protected ArrayList<FootPrintEntity> parseDataList(String str, LogicResult result) throws JSONException {
        ArrayList<FootPrintEntity> footprints = null;
        // Any parse failure is swallowed and becomes an empty list, with the stack trace printed
        // only when KGLog reports debug.
        try {
            footprints = GsonUtil.getInstall().fromJson(str, new TypeToken<ArrayList<FootPrintEntity>>() {
            }.getType());
        } catch (Exception e) {
            if (KGLog.isDebug()) e.printStackTrace();
            footprints = new ArrayList<FootPrintEntity>();
        }
        return footprints;
    }


    private void handleCurrentUser(String currUserStr) {
        try {
            // Empty or missing user text reports 102 without a result object, and so does a parse
            // failure in the catch below.
            if (TextUtils.isEmpty(currUserStr)) {
                logicCallback(102);
                return;
            }
            FootPrintUserInfoEntity userInfo = GsonUtil.getInstall().fromJson(currUserStr, FootPrintUserInfoEntity.class);
            LogicResult result = new LogicResult();
            result.setReturnObject(userInfo);
            logicCallback(result, 101);
        } catch (Exception e) {
            if (KGLog.isDebug()) e.printStackTrace();
            logicCallback(102);
        }
    }

    @Override
    public void onResponseJson(JSONObject object, int id) {
        super.onResponseJson(object, id);
        if (id == 103) {
            LogicResult result = ResponseParser.getInstance().parseStandard(object);
            if (result.isSuccess()) {
                // A missing or non-numeric data field reads as 1, and the value travels in arg1 of
                // the 203 result.
                int i = object.optInt("data", 1);
                result.setArg1(i);
                logicCallback(result, 203);
            } else {
                logicCallback(result, 204);
            }
        }

    }

    @Override
    public void onErrorResponse(VolleyError err, int what) {
        super.onErrorResponse(err, what);
        // Only id-103 errors get a 204 callback here, and list errors are left to the base class.
        if (what == 103) {
            logicCallback(getCommonErrString(err), 204);
        }
    }
}
