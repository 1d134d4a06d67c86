/*
 * Loads a rule list and submits a rule query, telling the two apart by response id. loadRules
 * requests with id 325100, which onResponseJson hands to the superclass, and parseDatas builds
 * RuleEntity objects from a rule array through Gson. queryRule uses id 3, whose replies and errors
 * are handled here and reported under codes 4 and 5.
 */
package com.dalvotix.client.myhome.visitor.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.entity.RuleEntity;
import com.dalvotix.client.myhome.visitor.request.api.DjApi;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取规则列表Request
 */
public class RuleListRequest extends ListLogic<RuleEntity> {
    public RuleListRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    protected ArrayList<RuleEntity> parseDatas(String responseStr, LogicResult parseResult) throws JSONException {
        ArrayList<RuleEntity> rules = new ArrayList<>();
        // A failed parse result returns an empty list without reading the string.
        if (parseResult.isSuccess()) {
            JSONObject jsonObject = new JSONObject(responseStr);
            // The status field is sent to the callback as a string under code 1, before any rules
            // are parsed.
            logicCallback(jsonObject.optInt("status")+"", 1);
            // getJSONArray throws JSONException when rule is missing, so the exception leaves this
            // method instead of an empty list being returned.
            JSONArray jsonArray = jsonObject.getJSONArray("rule");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    RuleEntity entity = GsonUtil.getInstall().fromJson(jsonArray.getString(i), RuleEntity.class);
                    rules.add(entity);
                }
            }
        }
        return rules;
    }

    public void loadRules(Object... args) {
        DjApi.getInstance().loadDjInfo(325100,tag,this);
    }
    public void queryRule(String content) {
        // 3 is the response id matched by onResponseJson and onErrorResponse for queries.
        DjApi.getInstance().loadDjPosts(3, content, this);
    }

    @Override
    public void onResponseJson(JSONObject response, int responseId) {

        if(responseId!=3){
            super.onResponseJson(response,responseId);
            return;
        }
        LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
        if (logicResult.isSuccess()) {
            try {
                // A missing data object throws and is caught, and code 4 is still sent without
                // arg1 being set here.
                JSONObject data = response.getJSONObject("data");
                if (data != null) {
                    // A status absent from data becomes -1 in arg1.
                    int validUp = data.optInt("status", -1);
                    logicResult.setArg1(validUp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            logicCallback(logicResult, 4);
        } else {
            logicCallback(logicResult, 5);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int responseId) {
        super.onErrorResponse(error, responseId);
        if(responseId==3){
            switch (error.getType()) {
                case SERVER:
                    logicCallback(getContextString(R.string.server_err), 5);
                    break;
                case NETWORK:
                    // Network errors are split by a connectivity check: no connection gives the
                    // unavailable text, otherwise the generic network error text.
                    if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                        logicCallback(getContextString(R.string.http_net_unavailable), 5);
                    } else {
                        logicCallback(getContextString(R.string.other_net_err), 5);
                    }
                    break;
                // Other error types send no callback for queries.
                default:
            }

        }
    }

}
