/*
 * Requests a musician's medal level and turns the JSON reply into callbacks with result codes for
 * the caller. requestLevel sends with request code 1, and onResponseJson branches on the code it
 * gets back. For code 1, a successful reply that parses into a MedalLevelInfo is passed on with
 * callback code 1, and anything else with code 2. For code 2, a sign status is passed on with code
 * 3 only when it carries a complete upgrade. A network error for code 1 becomes an error string
 * with callback code 2.
 */
package com.dalvotix.client.doki.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.dalvotix.client.doki.net.DokiTaskApi;
import com.dalvotix.client.doki.entity.DokiSignStatus;
import com.dalvotix.client.doki.entity.MedalLevelInfo;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONObject;

public class DokiLevelRequest extends BaseLogic implements JsonResponseListener {
    public DokiLevelRequest(String str, BaseLogic.LogicCallback logicCallback) {
        super(str, logicCallback);
    }

    /**
     * Request code 1 is what routes the reply to the first branch of onResponseJson and
     * onErrorResponse; the tag held by BaseLogic goes along with the request.
     */
    public void requestLevel(int musicanId) {
        DokiTaskApi.getInstance().requestLevel(this, musicanId, 1, this.tag);
    }

    @Override
    public void onResponseJson(JSONObject jSONObject, int i) {
        // The common fields are parsed before the switch, so the code 1 branch can test success
        // before touching the data field.
        LogicResult result = ResponseParser.getInstance().parse(jSONObject);
        switch (i) {
            case 1:
                if (result.isSuccess()) {
                    // The data field is read as a string; when Gson yields null, the failure
                    // callback below fires with code 2 even though the server reported success.
                    MedalLevelInfo medalLevelInfo = GsonUtil.getInstall().fromJson(jSONObject.optString("data"), MedalLevelInfo.class);
                    if (medalLevelInfo != null) {
                        result.setReturnObject(medalLevelInfo);
                        logicCallback(result, 1);
                        return;
                    }
                    logicCallback(result, 2);
                    return;
                }
                logicCallback(result, 2);
                return;
            case 2:
                // The same JSON is parsed a second time rather than reusing result; only
                // signResult is handed on from this branch.
                LogicResult signResult = ResponseParser.getInstance().parse(jSONObject);
                if (signResult.isSuccess()) {
                    String optString = jSONObject.optString("data", "");
                    if (!TextUtils.isEmpty(optString)) {
                        DokiSignStatus dokiSignStatus = GsonUtil.getInstall().fromJson(optString, DokiSignStatus.class);
                        // The upgrade is passed on only when it exists, has an ID other than 0,
                        // and has both a level image and a level name; in every other case,
                        // including an empty data field or a server failure, no callback fires.
                        if (!(dokiSignStatus.getUpgrade() == null || TextUtils.equals("0", String.valueOf(dokiSignStatus.getUpgrade().getID())) || TextUtils.isEmpty(dokiSignStatus.getUpgrade().getLevelImg()) || TextUtils.isEmpty(dokiSignStatus.getUpgrade().getLevelName()))) {
                            signResult.setReturnObject(dokiSignStatus);
                            logicCallback(signResult, 3);
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int i) {
        // Only request code 1 reports failures; an error for any other code produces no callback.
        switch (i) {
            case 1:
                logicCallback(getCommonErrString(volleyError), 2);
                return;
            default:
                return;
        }
    }
}
