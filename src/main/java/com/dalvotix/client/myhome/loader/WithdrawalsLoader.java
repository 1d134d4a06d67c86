/*
 * Pages settlement records from BankSettleApi under request code 325100. toResult marks every
 * reply as successful without reading any field. getListString returns the whole reply text rather
 * than one field. parseList expects that full object: it reads its "list" array and maps each
 * entry to a WithdrawalsEntity with Gson.
 */
package com.dalvotix.client.myhome.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.api.BankSettleApi;
import com.dalvotix.client.myhome.entity.WithdrawalsEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsLoader extends ListLogic {
    public WithdrawalsLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadData(Object... objects){
        // objects[0] and objects[1] must be Integers.
        BankSettleApi.getInstance().getSettleList(this,(int)objects[0],(int)objects[1],325100,tag);
    }

    @Override
    public LogicResult toResult(JSONObject jsonObject) {
        // No field of the reply is checked, so a reply without a "list" array parses to an empty
        // list.
        LogicResult result = new LogicResult();
        result.setSuccess(true);
        return result;
    }

    @Override
    public String getListString(JSONObject jsonObject) {
        return jsonObject.toString();
    }

    @Override
    protected ArrayList parseList(String data, LogicResult logicResult) throws JSONException {
        ArrayList<WithdrawalsEntity> arrayList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(data);
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry is taken as text with optString and mapped by Gson. Null results are
                // skipped, so the returned list can be shorter than the array.
                WithdrawalsEntity data1  = GsonUtil.getInstall().fromJson(jsonArray.optString(i),WithdrawalsEntity.class);
                if(data1 != null){
                    arrayList.add(data1);
                }
            }
        }
        return arrayList;
    }
}
