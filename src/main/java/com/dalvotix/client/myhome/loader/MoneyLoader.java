/*
 * Fetches wealth data through WealthBankApi using two requests that share one response handler and
 * are told apart by request code. loadData uses code 325100: the superclass handles that response,
 * and its list step builds a single Money from the "dd", "gd", "ld" and "gedou" fields.
 * requestMoneyRecords uses code 1: its "data" array is joined into one newline-separated string.
 */
package com.dalvotix.client.myhome.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.api.WealthBankApi;
import com.dalvotix.client.myhome.entity.Money;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyLoader extends ListLogic {
    public MoneyLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadData(Object... objects){
        WealthBankApi.getInstance().getWealthShow(this,325100, tag);
    }

    public void requestMoneyRecords(){
        WealthBankApi.getInstance().getWealthIntro(this,1, tag);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int requestCode) {
        // The superclass handler runs first for every code, so the code-1 branch below adds to it
        // rather than replacing it.
        super.onResponseJson(jsonObject, requestCode);
        if(requestCode ==  1){
            try {
            LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
            if(result.isSuccess()){
                // A missing "data" field yields "", which makes the JSONArray constructor throw.
                // The catch below only prints the trace, and no callback follows.
                JSONArray jsonArray = new JSONArray(jsonObject.optString("data",""));
                StringBuilder builder = new StringBuilder();
                // For example, data ["a","b"] becomes "a\nb\n", trailing newline included. The
                // text is delivered under callback code 2, and a server failure goes out under
                // code 3.
                for (int j = 0;j < jsonArray.length();j++){
                    builder.append(jsonArray.get(j));
                    builder.append("\n");
                }
                result.setReturnObject(builder.toString());
                logicCallback(result,2);
            }else {
                logicCallback(result,3);
            }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected ArrayList parseList(String data, LogicResult logicResult) throws JSONException {
        // Returns a list holding exactly one Money per parsed reply, with "..." filling any
        // missing field.
        ArrayList list = new ArrayList();
        Money money = new Money();
        JSONObject jsonObject = new JSONObject(data);
        String dd = jsonObject.optString("dd","...");
        String gd = jsonObject.optString("gd","...");
        String ld = jsonObject.optString("ld","...");
        String gedou = jsonObject.optString("gedou","...");
        money.setDd(dd);
        money.setGd(gedou);
        money.setJd(gd);
        // The literal text "null" is shown as the "..." placeholder, the same as a missing field.
        money.setLd(ld.equals("null") ? "..." :ld);
        list.add(money);
        return list;
    }
}
