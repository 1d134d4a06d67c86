/*
 * Loads withdrawal records page by page and maps each entry to a WithdrawalsEntity with Gson.
 * parseLogicResult always reports success and getDataString hands over the whole body, so
 * parseList reads the list array from the top-level object.
 */
package com.dalvotix.client.myhome.dialog;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.entity.WithdrawalsEntity;
import com.dalvotix.client.myhome.api.BankSettleApi;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现记录列表
 */

public class WithdrawalsList extends ListLogic {

    public WithdrawalsList(String tag, BaseLogic.LogicCallback context) {
        super(tag, context);
    }

    public void loadWithdrawals(Object...param){
        // param must hold two ints, which are passed in the order given.
        BankSettleApi.getInstance().getSettleList(this, (int)param[0], (int)param[1], 325100, tag);
    }

    @Override
    public LogicResult parseLogicResult(JSONObject object) {
        LogicResult result = new LogicResult();
        // Every response counts as successful, and the body is not checked for an error flag.
        result.setSuccess(true);
        return result;
    }

    @Override
    public String getDataString(JSONObject object) {
        return object.toString();
    }

    @Override
    protected ArrayList parseList(String result, LogicResult logicResult) throws JSONException {
        ArrayList list = new ArrayList();
        JSONObject object = new JSONObject(result);
        JSONArray array = object.optJSONArray("list");
        // A missing or empty list gives an empty result.
        if(null!=array&&array.length()>0){
            for (int i=0;i<array.length();i++){
                // Each element is turned back into text with optString and parsed by Gson.
                // Elements that come back as null are skipped.
                WithdrawalsEntity entity = GsonUtil.getInstall().fromJson(array.optString(i), WithdrawalsEntity.class);
                if(null!=entity)
                    list.add(entity);
            }
        }
        return list;
    }
}
