/*
 * Searches bank branches through WealthBankApi. It turns the "list" array of plain names into
 * BankChildEntity items, each with a pinyin form of its name. The overrides make every reply count
 * as successful and point ListLogic at the "list" field.
 */
package com.dalvotix.client.myhome.dialog;

import com.dalvotix.client.myhome.entity.BankChildEntity;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.api.WealthBankApi;
import com.dalvotix.client.uploads.ui.view.PinyinUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankChildLoader extends ListLogic<BankChildEntity> {
    public BankChildLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadBankChildren(Object... values) {
        // values must hold at least three Strings, cast in order. Fewer elements throw
        // ArrayIndexOutOfBoundsException, and non-String values throw ClassCastException.
        WealthBankApi.getInstance().searchBank(this,(String)values[0],(String)values[1],(String)values[2],325100,tag);
    }

    @Override
    public LogicResult getLogicResult(JSONObject json) {
        // Success is set unconditionally, so no server status is checked.
        LogicResult result = new LogicResult();
        result.setSuccess(true);
        return result;
    }

    @Override
    public String getListString(JSONObject json) {
        return json.optString("list");
    }

    @Override
    protected ArrayList<BankChildEntity> parseList(String listString, LogicResult logicResult) throws JSONException {
        ArrayList<BankChildEntity> list = new ArrayList<BankChildEntity>();
        // An empty listString, which optString returns when "list" is missing, makes the JSONArray
        // constructor throw JSONException out of parseList.
        JSONArray array = new JSONArray(listString);
        for (int i = 0; i < array.length(); i++) {
            BankChildEntity bankChild = new BankChildEntity();
            // Each element is read with optString, so non-string entries become their string form.
            bankChild.setName(array.optString(i));
            bankChild.setPinying(PinyinUtils.toPinyin(bankChild.getName()));
            list.add(bankChild);
        }
        return list;
    }
}
