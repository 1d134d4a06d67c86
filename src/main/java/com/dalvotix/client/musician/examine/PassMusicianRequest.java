/*
 * List logic for the pass list of examined musicians. requestPassList sends the report request for
 * the current user under event 325100. The base ListLogic handles the list part and calls
 * parseList, and onResponseJson also passes the reply's text and rule strings to the callback.
 */
package com.dalvotix.client.musician.examine;

import com.dalvotix.client.musician.api.MusicianApi;
import com.dalvotix.client.musician.entity.PassMusician;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.GsonUtil;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassMusicianRequest extends ListLogic<PassMusician> {
    public PassMusicianRequest(String listTag, BaseLogic.LogicCallback callback) {
        super(listTag, callback);
    }

    /**
     * 请求通过名单
     */
    public void requestPassList(Object... param) {
        // param[0] must be an Integer, used as the report call's second argument; calling with no
        // argument or with another type throws.
        MusicianApi.getInstance().report(325100, (int) param[0], UserApi.getUserId(), tag, this);
    }

    /**
     * 响应回调
     */
    @Override
    public void onResponseJson(JSONObject jsonObject, int eventId) {
        super.onResponseJson(jsonObject, eventId);
        LogicResult logicResult = parseLogicResult(jsonObject);
        switch (eventId) {
            case 325100:
                // On success, two callbacks follow in order: code 1 with text on the parsed
                // result, then code 2 with rule on a new LogicResult. A missing field arrives as
                // an empty string, and a failure sends nothing from here.
                if (logicResult.isSuccess()) {
                    logicResult.setReturnObject(jsonObject.optString("text"));
                    logicCallback(logicResult, 1);

                    LogicResult logicResult2 = new LogicResult();
                    logicResult2.setReturnObject(jsonObject.optString("rule"));
                    logicCallback(logicResult2, 2);
                }
                break;
        }
    }

    @Override
    protected ArrayList<PassMusician> parseList(String json, LogicResult logicResult) throws JSONException {
        ArrayList<PassMusician> reviews = new ArrayList<>();
        // new JSONArray throws JSONException when json is not an array. Each element's string form
        // is parsed by Gson into one PassMusician.
        JSONArray array = new JSONArray(json);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                reviews.add(GsonUtil.getInstall().fromJson(array.optString(i), PassMusician.class));
            }
        }
        return reviews;
    }
}
