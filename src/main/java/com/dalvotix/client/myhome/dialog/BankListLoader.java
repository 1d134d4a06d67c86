/*
 * Fetches the full bank list through WealthBankApi and parses the "list" field into BankEntity
 * items, each with a pinyin form of the bank name. While parsing, it reports the banks flagged as
 * common use in a separate callback with code 100 before parseList returns. A list string of five
 * characters or fewer is reported as a network error with code 32503 and yields an empty list.
 */
package com.dalvotix.client.myhome.dialog;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.entity.BankEntity;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.api.WealthBankApi;
import com.dalvotix.client.uploads.ui.view.PinyinUtils;
import com.dalvotix.client.util.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BankListLoader extends ListLogic<BankEntity> {
    public BankListLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadBankList(Object... values) {
        // The request carries only code 325100 and the tag.
        WealthBankApi.getInstance().getBankList(this, 325100, tag);
    }

    @Override
    public LogicResult getLogicResult(JSONObject json) {
        // Every reply is treated as successful; only the list string is checked.
        LogicResult result = new LogicResult();
        result.setSuccess(true);
        return result;
    }

    @Override
    public String getListString(JSONObject json) {
        return json.optString("list");
    }

    @Override
    protected ArrayList<BankEntity> parseList(String listString, LogicResult logicResult) throws JSONException {
        ArrayList<BankEntity> list = new ArrayList<>();
        // Five characters is the cut-off, so a string such as "[]" or "null" is treated as missing
        // data rather than parsed.
        if (TextUtils.isEmpty(listString) || listString.length() <= 5) {
            logicCallback(getContextString(R.string.other_net_err), 32503);
        } else {
            Type type = new TypeToken<ArrayList<BankEntity>>() {
            }.getType();
            list = GsonUtil.getInstall().fromJson(listString, type);
            // 常用银行单独回调
            ArrayList<BankEntity> commonList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Only a commonUse value of exactly "1" marks a bank as common; null or any other
                // value does not.
                if (TextUtils.equals(list.get(i).getCommonUse(), "1")) {
                    commonList.add(list.get(i));
                }
                // Pinyin is filled for every bank. The common list holds the same objects, so its
                // entries get pinyin too.
                list.get(i).setPingyin(PinyinUtils.toPinyin(list.get(i).getBank()));
            }
            // No common-use callback is sent when no bank is flagged.
            if (commonList.size() > 0) {
                LogicResult result = new LogicResult();
                result.setReturnObject(commonList);
                logicCallback(result, 100);
            }
        }
        return list;
    }

    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        super.onResponseJson(json, requestCode);
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        super.onErrorResponse(error, requestCode);
    }
}
