/*
 * Fetches the user's recommendation cards and reports them in three parts. A summary card with the
 * unused count, end time and rule texts goes through callback 101, the card list through 32500,
 * and, once per instance, the first handled result through 102. onResponseJson handles code 325100
 * itself, calling parseLogicResult, getDataString and the overridden parseList in that order. An
 * empty data string reports 32503, an unsuccessful response 32504 and malformed JSON 32501.
 */
package com.dalvotix.client.myhome.dialog;

import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.entity.RecommendCarEntity;
import com.dalvotix.client.myhome.api.StarFindApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐卡
 */
public class RecommendCarList extends ListLogic {

    /**
     * Cleared after the first response that is either unsuccessful or yields a list, so callback
     * 102 fires at most once per instance.
     */
    private boolean firstLoad = true;

    public RecommendCarList(String tag, BaseLogic.LogicCallback context) {
        super(tag, context);
    }

    public void loadCars(int type) {
        StarFindApi.getInstance().getMyStarFindCards(type, 325100, tag, this);
    }

    @Override
    public void onResponseJson(JSONObject obj, int code) {
        // Logged before the switch, so every response is logged, and responses with code 325100
        // are logged again below.
        KGLog.d(tag, obj.toString());
        switch (code) {
            case 325100:
                try {
                    LogicResult logicResult = parseLogicResult(obj);
                    KGLog.d(tag, obj.toString());
                    if (logicResult.isSuccess()) {
                        String result = getDataString(obj);
                        if (!TextUtils.isEmpty(result)) {
                            ArrayList list = parseList(result, logicResult);
                            // parseList never returns null here, so arg1 is the card count.
                            logicResult.setArg1(null == list ? 0 : list.size());
                            logicResult.setReturnObject(list);
                            logicCallback(logicResult, 32500);
                        } else {
                            // This break leaves the switch, so an empty data string never triggers
                            // callback 102.
                            logicCallback(logicResult.getMessage() , 32503);
                            break;
                        }
                    } else {
                        logicCallback(logicResult.getMessage(),
                                32504);
                    }
                    // Reached after both the success branch and the failure branch.
                    if (firstLoad) {
                        logicCallback(logicResult, 102);
                        firstLoad = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 32501);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected ArrayList<RecommendCarEntity> parseList(String result, LogicResult logicResult) throws JSONException {
        KGLog.d("data :" + result);
        ArrayList<RecommendCarEntity> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(result);
        // The unused object fills the summary card. When it is missing, the card keeps its default
        // number and end time.
        JSONObject object = jsonObject.optJSONObject("unused");

        RecommendCarEntity fixed = new RecommendCarEntity();
        if (null != object) {
            fixed.setNumber(object.optInt("number"));
            // Times arrive in seconds and are scaled to milliseconds. A missing endTime gives 0.
            fixed.setEndTime(object.optLong("endTime") * 1000);
        }
        JSONArray array = jsonObject.optJSONArray("rule");
        if (null != array && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                fixed.getRule().add(array.optString(i));
            }
        }

        LogicResult lr = new LogicResult();
        lr.setReturnObject(fixed);
        // The summary is sent during parsing, so listeners receive 101 before the list callback
        // 32500.
        logicCallback(lr, 101);

        JSONArray array1 = jsonObject.optJSONArray("list");
        if (null != array1) {
            for (int j = 0; j < array1.length(); j++) {
                RecommendCarEntity entity = new RecommendCarEntity();
                // Each element has to be an object, because optJSONObject returns null otherwise
                // and the chained call throws.
                entity.setType(array1.optJSONObject(j).optString("type"));
                entity.setEndTime(array1.optJSONObject(j).optLong("endTime") * 1000);
                entity.setNumber(array1.optJSONObject(j).optInt("number"));
                list.add(entity);
            }
        }
        return list;
    }
}
