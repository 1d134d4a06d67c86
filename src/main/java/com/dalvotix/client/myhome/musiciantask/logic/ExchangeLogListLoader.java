/*
 * Fetches the exchange log in pages and fetches one log entry's detail, both through
 * MusicianTaskApi, with this loader receiving the responses. Page requests pass 325100 and are
 * left to ListLogic, whose parsing calls parseList here to turn the JSON array into
 * ExchangeLogListEntity items. The detail request passes 1, and responses and errors with type 1
 * are intercepted before ListLogic sees them. A successful detail response with a non-empty "data"
 * object becomes an ExchangeLogDetailEntity via Gson and is delivered as type 1; every other
 * detail outcome is delivered as type 2.
 */
package com.dalvotix.client.myhome.musiciantask.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.musiciantask.api.MusicianTaskApi;
import com.dalvotix.client.myhome.musiciantask.entity.ExchangeLogDetailEntity;
import com.dalvotix.client.myhome.musiciantask.entity.ExchangeLogListEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName: com.dalvotix.client.myhome.musiciantask.logic.ExchangeLogListLoader.java
 * @Description: 兑换记录列表
 */
public class ExchangeLogListLoader extends ListLogic<ExchangeLogListEntity> {
    public ExchangeLogListLoader(String tag, BaseLogic.LogicCallback logicCallbackr) {
        super(tag, logicCallbackr);
    }

    /**
     * 请求兑换记录列表数据
     *
     * @param objects
     */
    public void requestExchangeLogList(Object... objects) {
        // The first two arguments must be boxed Integers: fewer than two throws
        // ArrayIndexOutOfBoundsException, and another type throws ClassCastException.
        MusicianTaskApi.getInstance().fetchGoodsChangeLog(this, (int) objects[0], (int) objects[1], 325100, tag);
    }

    @Override
    protected ArrayList<ExchangeLogListEntity> parseList(String jsonString, LogicResult logicResult) throws JSONException {
        ArrayList<ExchangeLogListEntity> list = this.parseArray(new JSONArray(jsonString), ExchangeLogListEntity.class);
        return list;
    }

    @Override
    public void onResponseJson(JSONObject response, int type) {
        if (type == 1) {
            LogicResult logicResult = parseResponse(response);
            if (logicResult.isSuccess()) {
                // A missing or empty "data" object falls through to the type 2 callback even when
                // the response reported success.
                JSONObject jobj = response.optJSONObject("data");
                if (jobj != null && jobj.length() > 0) {
                    logicResult.setReturnObject(GsonUtil.getInstall().fromJson(jobj.toString(), ExchangeLogDetailEntity.class));
                    logicCallback(logicResult, type);
                    return;
                }
            }
            // The LogicResult from parseResponse is passed on unchanged, so the caller can read
            // the failure it describes.
            logicCallback(logicResult, 2);
        } else {
            super.onResponseJson(response, type);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int type) {
        if (type == 1) {
            // Detail errors reach the callback as type 2 with only arg1 set, holding the error
            // category from getCommonErrorType.
            LogicResult logicResult = new LogicResult();
            logicResult.setArg1(getCommonErrorType(error));
            logicCallback(logicResult, 2);
        } else {
            super.onErrorResponse(error, type);
        }
    }

    /**
     * 请求兑换记录详情数据
     *
     * @param id
     */
    public void requestExchangeLogDetail(int id) {
        MusicianTaskApi.getInstance().fetchGoodsChangeLogDetail(this, id, 1, tag);
    }

}
