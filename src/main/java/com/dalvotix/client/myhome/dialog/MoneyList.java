/*
 * Loads the user's balance figures through the list chain and, separately, an intro text returned
 * as lines. loadMoney requests with code 325100, and parseList turns that body into a single Money
 * item. loadMoneyHistory uses code 1, which onResponseJson handles by joining the data array into
 * newline-separated text and sending it through callback 2, or 3 on failure.
 */
package com.dalvotix.client.myhome.dialog;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.entity.Money;
import com.dalvotix.client.myhome.api.WealthBankApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额
 */
public class MoneyList extends ListLogic {

    public MoneyList(String tag, BaseLogic.LogicCallback context) {
        super(tag, context);
    }

    /**
     * The params are ignored; the request takes no arguments.
     */
    public void loadMoney(Object... params) {
        WealthBankApi.getInstance().getWealthShow(this, 325100, tag);
    }

    public void loadMoneyHistory() {
        WealthBankApi.getInstance().getWealthIntro(this, 1, tag);
    }

    @Override
    public void onResponseJson(JSONObject obj, int code) {
        // The base handler runs first for every code, and only code 1 gets extra handling here.
        super.onResponseJson(obj, code);
        switch (code) {
            case 1:
                LogicResult logicResult = null;
                try {
                    logicResult = ResponseParser.getInstance().parse(obj);
                    if (logicResult.isSuccess()) {
                        // The data field is a string that holds a JSON array. Each element is
                        // appended with a trailing newline, so ["a","b"] gives "a\nb\n".
                        JSONArray jsonArray = new JSONArray(obj.optString("data", ""));
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            sb.append(jsonArray.get(i)).append("\n");
                        }
                        logicResult.setReturnObject(sb.toString());
                        logicCallback(logicResult, 2);
                    } else {
                        logicCallback(logicResult, 3);
                    }
                } catch (JSONException e) {
                    // A parse failure here is reported through the failure callback.
                    e.printStackTrace();
                    // The result is null only when parse itself threw, and in that case no
                    // callback is sent.
                    if (logicResult != null) {
                        logicCallback(logicResult, 3);
                    }
                }
                break;
        }
    }

    @Override
    protected ArrayList parseList(String result, LogicResult logicResult) throws JSONException {
        ArrayList list = new ArrayList();
        Money data = new Money();
        // The body is a single object, so the returned list holds exactly one Money item.
        JSONObject o = new JSONObject(result);
        // Missing keys fall back to the placeholder "...".
        String dd = o.optString("dd", "...");
        String gd = o.optString("gd", "...");
        String ld = o.optString("ld", "...");
        String gedou = o.optString("gedou","...");
        data.setDd(dd);
        data.setGd(gedou);
        data.setJd(gd);
        // A JSON null in ld comes back from optString as the text "null", and that is also mapped
        // to the placeholder.
        data.setLd(ld.equals("null") ? "..." : ld);
        list.add(data);
        return list;
    }
}
