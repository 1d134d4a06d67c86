/*
 * Turns a bank search reply into BankChildEntity items, each holding a name and its pinyin.
 * loadBankDetail sends the search, buildResult marks every reply as successful, and getListKey
 * picks the "list" field, whose text parseResponse reads as a JSON array of plain strings.
 */
package com.dalvotix.client.myhome.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.api.WealthBankApi;
import com.dalvotix.client.myhome.entity.BankChildEntity;
import com.dalvotix.client.uploads.ui.view.PinyinUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankChildLoader extends ListLogic {
    public BankChildLoader(String tag, BaseLogic.LogicCallback listener) {
        super(tag, listener);
    }

    public void loadBankDetail(Object... params) {
        // params must hold at least three Strings, in the order given here; a shorter array or a
        // value of another type throws before anything is sent.
        WealthBankApi.getInstance().searchBank(this,(String) params[0],(String) params[1],(String) params[2],325100,tag);
    }

    @Override
    public LogicResult buildResult(JSONObject json) {
        // Success is set with no check of the reply, so a failed search only shows up as an empty
        // or unparsable list.
        LogicResult result=new LogicResult();
        result.setSuccess(true);
        return result;
    }

    @Override
    public String getListKey(JSONObject json) {
        return json.optString("list");
    }

    @Override
    protected ArrayList parseResponse(String data, LogicResult result) throws JSONException {
        ArrayList<BankChildEntity> ls=new ArrayList<>();
        JSONArray array=new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            BankChildEntity entity=new BankChildEntity();
            // Each array element is a bare string, used directly as the name, and its pinyin is
            // stored so the list can be sorted or indexed by it.
            entity.setName(array.optString(i));
            entity.setPinying(PinyinUtils.toPinyin(entity.getName()));
            ls.add(entity);
        }
        return ls;
    }
}
