/*
 * Loads a musician's medal level and reads sign-in status replies, both arriving through the
 * JsonResponseListener2 callbacks keyed by an integer request tag. Each reply passes the standard
 * response parser, its "data" field is mapped with Gson, and the result goes to the logic callback
 * with code 1 for a loaded medal, 2 for a medal failure or 3 for a qualifying level upgrade.
 */
package com.dalvotix.client.doki.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.doki.entity.DokiSignStatus;
import com.dalvotix.client.doki.entity.MedalLevelInfo;
import com.dalvotix.client.doki.interceptor.DokiTaskManager;
import com.dalvotix.client.util.GsonUtil;

import org.json.JSONObject;

public class DokiMedalRequest extends BaseLogic implements JsonResponseListener2 {
    public DokiMedalRequest(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }


    /**
     * Passes this object as listener and 1 as request tag, so the reply is routed to case 1 of
     * onResponseJson or onErrorResponse.
     */
    public void loadMedal(int musicianId) {
        DokiTaskManager.getInstance().requestDokiLevel(this, musicianId, 1, tag);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int tag) {
        LogicResult logicResult = ResponseParser.getInstance().parseStandard(jsonObject);
        switch (tag) {
            case 1:
                if (logicResult.isSuccess()) {
                    MedalLevelInfo medalLevelInfo = GsonUtil.getInstall().fromJson(jsonObject.optString("data"), MedalLevelInfo.class);
                    if (medalLevelInfo != null) {
                        logicResult.setReturnObject(medalLevelInfo);
                        logicCallback(logicResult, 1);
                    } else {
                        // A successful response whose data Gson maps to null is still reported as
                        // failure code 2.
                        logicCallback(logicResult, 2);
                    }
                } else {
                    logicCallback(logicResult, 2);
                }
                break;
            case 2:
                logicResult = ResponseParser.getInstance().parseStandard(jsonObject);
                // Success alone is not reported: without a data string or a qualifying upgrade,
                // tag 2 makes no callback.
                if (logicResult.isSuccess()) {
                    String data = jsonObject.optString("data", "");
                    if (!TextUtils.isEmpty(data)) {
                        DokiSignStatus signStatus = GsonUtil.getInstall().fromJson(data, DokiSignStatus.class);
                        // only report a level upgrade that has an id, an image and a name
                        if (signStatus.getUpgrade() != null && !TextUtils.equals("0", String.valueOf(signStatus.getUpgrade().getID())) && !TextUtils.isEmpty(signStatus.getUpgrade().getLevelImg()) && !TextUtils.isEmpty(signStatus.getUpgrade().getLevelName())) {
                            logicResult.setReturnObject(signStatus);
                            logicCallback(logicResult, 3);
                        }
                    }
                }
                break;
        }
    }


    @Override
    public void onErrorResponse(VolleyError volleyError, int tag) {
        switch (tag) {
            // Only medal requests report network errors; a failed tag 2 request ends silently.
            case 1:
                logicCallback(getCommonErrString(volleyError), 2);
                break;
        }
    }
}
