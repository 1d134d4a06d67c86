/*
 * Searches challenges by key and turns the list response into entities. It also sends a check
 * request under callback code 1 and maps its outcome to caller codes: 2 on success, 3 on failure,
 * and 32501 or 32502 with a message on transport errors.
 */
package com.dalvotix.client.interaction.comment;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.interaction.api.ActivityApi;
import com.dalvotix.client.interaction.entity.CompetitionSearchEntity;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索创作挑战
 */
public class CompetitionSearchLoader extends ListLogic<CompetitionSearchEntity>{

    public CompetitionSearchLoader(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }



    public void searchCompetitions(String key,int page,int pagesize){
        ActivityApi.getInstance().getReleaseActivities(key,page,pagesize, 325100,tag,this);
    }

    public void searchFirstPage(String key) {
        // Sends checkUserCanRelease for the key under callback code 1, which onResponseJson and
        // onErrorResponse turn into caller codes.
        ActivityApi.getInstance().checkUserCanRelease(key,1,tag,this);
    }

    @Override
    protected ArrayList<CompetitionSearchEntity> parseList(String responseJson, LogicResult returnObj) throws JSONException {
        ArrayList<CompetitionSearchEntity> clist = new ArrayList<>();
        JSONObject obj = new JSONObject(responseJson);
        // A missing list key gives an empty result; each element is read by Gson.
        JSONArray joa = obj.optJSONArray("list");
        if (joa != null) {
            for (int i = 0; i < joa.length(); i++) {
                CompetitionSearchEntity c=GsonUtil.getInstall().fromJson(joa.optString(i),CompetitionSearchEntity.class);
                clist.add(c);
            }
        }
        return clist;
    }

    @Override
    public void onResponseJson(JSONObject json, int callbackCode) {
        // The base class handles every code first; only code 1 gets extra handling.
        super.onResponseJson(json, callbackCode);
        switch (callbackCode) {
            case 1:
                LogicResult result = ResponseParser.getInstance().parseStandard(json);
                // The parsed result goes to the caller either way, with code 2 for success and 3
                // for failure.
                if(result.isSuccess()){
                    logicCallback(result, 2);
                }else{
                    logicCallback(result, 3);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int callbackCode) {
        super.onErrorResponse(error, callbackCode);
        switch (callbackCode) {
            case 1:
                // Server errors map to 32501, network errors to 32502, and any other type to 32501
                // with a message naming the error type.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 32501);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 32502);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:"+ error.getType(), 32501);
                }
                break;
        }
    }
}
