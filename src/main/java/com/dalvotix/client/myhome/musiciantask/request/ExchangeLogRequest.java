/*
 * Loads the paged goods exchange log as a ListLogic and also fetches the detail of one log entry.
 * List pages go through requestPage and the inherited ListLogic handling, while requestDetail uses
 * request id 1, whose reply and error are routed to the overrides here. A usable detail reply
 * calls back with code 1 and an ExchangeLogDetailEntity; every other detail outcome calls back
 * with code 2.
 */
package com.dalvotix.client.myhome.musiciantask.request;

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

public class ExchangeLogRequest extends ListLogic<ExchangeLogListEntity>{
    public ExchangeLogRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void requestPage(Object... obj) {
        // obj must hold two Integers, passed in order as fetchGoodsChangeLog's two paging
        // arguments; a missing or non-Integer entry throws before any request is made.
        MusicianTaskApi.getInstance().fetchGoodsChangeLog(this, (Integer) obj[0], (Integer) obj[1], 325100, tag);
    }

    @Override
    protected ArrayList<ExchangeLogListEntity> parseData(String s, LogicResult logicResult) throws JSONException {
        return parseArray(new JSONArray(s), ExchangeLogListEntity.class);
    }

    @Override
    public void onResponseJson(JSONObject jObject, int id) {
        // Id 1 marks the detail request sent by requestDetail; every other id is a list reply left
        // to ListLogic.
        switch (id){
            case 1:
                LogicResult logicResult=parseResult(jObject);
                if(logicResult.isSuccess()){
                    JSONObject data=jObject.optJSONObject("data");
                    if(data!=null&&data.length()>0){
                        logicResult.setReturnObject(GsonUtil.getInstall().fromJson(data.toString(),ExchangeLogDetailEntity.class));
                        logicCallback(logicResult,1);
                        // The break skips the failure callback below, so an unsuccessful result, a
                        // missing data object or an empty one all fall through to code 2.
                        break;
                    }
                }
                logicCallback(logicResult,2);
                break;
            default:
                super.onResponseJson(jObject, id);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int id) {
        switch (id){
            case 1:
                LogicResult logicResult=new LogicResult();
                // A network error on the detail request reports code 2 too, with the error type in
                // arg1 so callers can tell it from a bad reply.
                logicResult.setArg1(getCommonErrorType(volleyError));
                logicCallback(logicResult, 2);
                break;
            default:
                super.onErrorResponse(volleyError, id);
        }
    }

    public void requestDetail(int id) {
        MusicianTaskApi.getInstance().fetchGoodsChangeLogDetail(this,id,1,tag);
    }
}
