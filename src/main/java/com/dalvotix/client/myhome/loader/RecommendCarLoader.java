/*
 * Requests the user's recommendation cards for a given sp value and handles the reply itself,
 * without calling a superclass handler. A successful reply's list string is parsed in two parts.
 * The "unused" object and "rule" array become one summary card, sent at once under callback code
 * 101. Each entry of "list" becomes a RecommendCarEntity, returned and delivered under code 32500
 * with the count in arg1. The firstLoad flag makes a code 102 callback fire once per instance.
 */
package com.dalvotix.client.myhome.loader;

import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.api.StarFindApi;
import com.dalvotix.client.myhome.entity.RecommendCarEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendCarLoader extends ListLogic {
    /**
     * Cleared after the first 325100 reply that either parses or fails at the server. It stays
     * true when the list string is empty or a JSONException is thrown, because both paths leave
     * before the flag step.
     */
    private boolean firstLoad = true;
    public RecommendCarLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void requestRecommendCars(int sp){
        StarFindApi.getInstance().getMyStarFindCards( sp,325100, tag, this);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int requestCode) {
        KGLog.d(tag,jsonObject.toString());
        if (requestCode == 325100) {
            try {
                LogicResult logicResult = this.toResult(jsonObject);
                KGLog.d(tag,jsonObject.toString());
                if (logicResult.isSuccess()) {
                    String responseString = getListString(jsonObject);
                    // An empty list string sends the server message under 32503 and returns before
                    // the firstLoad step.
                    if (TextUtils.isEmpty(responseString)) {
                        logicCallback(logicResult.getMessage(), 32503);
                        return;
                    }
                    ArrayList<RecommendCarEntity> list = parseList(responseString, logicResult);

                    // parseList here returns a new list rather than null, so arg1 is the number of
                    // "list" entries.
                    logicResult.setArg1(list != null ? list.size() : 0);
                    logicResult.setReturnObject(list);
                    this.logicCallback(logicResult, 32500);
                }else{
                    // Server failures still reach the firstLoad step, so a 102 callback can follow
                    // 32504.
                    this.logicCallback(logicResult.getMessage(), 32504);
                }
                if(firstLoad){
                    this.logicCallback(logicResult , 102);
                    firstLoad = false;
                }
            }catch (JSONException e){
                e.printStackTrace();
                // A parse error sends the server_err string under 32501.
                this.logicCallback(getContextString(R.string.server_err), 32501);
            }

        }
    }

    @Override
    protected ArrayList<RecommendCarEntity> parseList(String jsonStr, LogicResult logicResult) throws JSONException {
        KGLog.d("data :" + jsonStr);
        ArrayList<RecommendCarEntity> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(jsonStr);
        JSONObject cardJsonObject = jsonObject.optJSONObject("unused");
        RecommendCarEntity card = new RecommendCarEntity();
        if(cardJsonObject != null){
            card.setNumber(cardJsonObject.optInt("number"));
            // endTime arrives in seconds and is stored in milliseconds; for example, 1700 becomes
            // 1700000.
            card.setEndTime(cardJsonObject.optLong("endTime")*1000);
        }
        JSONArray rule = jsonObject.optJSONArray("rule");
        // Rules are appended in array order to the card's own rule list. The card is built even
        // when "unused" is absent, keeping its default number and end time.
        if(rule != null && rule.length() >0){
            for(int i=0; i< rule.length(); i++){
                card.getRule().add(rule.optString(i));
            }
        }
        //卡片信息
        LogicResult result = new LogicResult();
        result.setReturnObject(card);
        // The card callback fires from inside parsing, so it reaches the listener before the 32500
        // list callback sent by onResponseJson.
        this.logicCallback(result,101);
        //推荐力度
        JSONArray array = jsonObject.optJSONArray("list");
        if(array != null ){
            for(int i=0; i<array.length(); i++){
                RecommendCarEntity carEntity = new RecommendCarEntity();
                // Each "list" entry must be a JSON object, since optJSONObject returns null for
                // anything else and the chained call would then throw.
                carEntity.setType(array.optJSONObject(i).optString("type"));
                carEntity.setEndTime(array.optJSONObject(i).optLong("endTime") * 1000);
                carEntity.setNumber(array.optJSONObject(i).optInt("number"));

                list.add(carEntity);
            }
        }
        return list;
    }
}
