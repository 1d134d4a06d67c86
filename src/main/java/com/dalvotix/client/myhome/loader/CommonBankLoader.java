/*
 * Fetches the full bank list through WealthBankApi and returns every bank, each tagged with
 * pinyin, as the list items. While parsing, banks whose commonUse is "1" are collected and, if
 * there are any, sent on their own with code 100 before the full list is returned. Replies and
 * errors go unchanged to the base class, and buildResult marks every reply as successful, so
 * parseResponse is where a short body is turned into code 32503.
 */
package com.dalvotix.client.myhome.loader;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.google.gson.reflect.TypeToken;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.api.WealthBankApi;
import com.dalvotix.client.myhome.entity.BankEntity;
import com.dalvotix.client.uploads.ui.view.PinyinUtils;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonBankLoader extends ListLogic {
    public CommonBankLoader(String tag, BaseLogic.LogicCallback listener) {
        super(tag, listener);
    }

    public void loadCommonBanks(Object... params) {
        // params is ignored, and the fixed value 325100 is always passed.
        WealthBankApi.getInstance().getBankList(this,325100,tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int requestId) {
        super.onResponseJson(json, requestId);
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        super.onErrorResponse(error, requestId);
    }

    @Override
    public LogicResult buildResult(JSONObject json) {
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
        ArrayList<BankEntity> banks = new ArrayList<>();
        // A body of five characters or fewer, for example "[]", is treated as a failed load: the
        // network error text goes out with code 32503 and an empty list is returned.
        if(TextUtils.isEmpty(data)||data.length()<=5){
            logicCallback(getContextString(R.string.other_net_err),32503);
            return banks;
        }
        banks = GsonUtil.getInstall().fromJson(data, new TypeToken<ArrayList<BankEntity>>() {
        }.getType());
        // Holds the same objects as banks, so pinyin set later in the loop also shows on the
        // common entries.
        ArrayList<BankEntity> commonBanks=new ArrayList<>();
        for (int i = 0; i < banks.size(); i++) {
            if(TextUtils.equals(banks.get(i).getCommonUse(),"1")) {
                commonBanks.add(banks.get(i));
            }
            BankEntity bankEntity = banks.get(i);
            bankEntity.setPingyin(PinyinUtils.toPinyin(banks.get(i).getBank()));
        }
        // Code 100 goes out only after the loop has finished, so every common bank already has
        // pinyin; when none is marked common, no code 100 is sent.
        if(commonBanks.size()>0) {
            final LogicResult result1=new LogicResult();
            result1.setReturnObject(commonBanks);
            logicCallback(result1, 100);
        }
        return banks;
    }
}
