/*
 * List logic for the live-audio rule screen; it also asks about the user's certification and
 * musician status. parseList turns a successful rule payload into RuleEntity objects. The other
 * methods start requests whose replies come back to this object's onResponseJson or
 * onErrorResponse, keyed by request code. Results reach the caller through logicCallback with
 * numeric codes, and request codes other than 13 and 1020 go to ListLogic.
 */
package com.dalvotix.client.live_audio.net;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.entity.RuleEntity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRuleRequest extends ListLogic {

    public LiveRuleRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    protected  ArrayList parseList(String rules, LogicResult result) throws JSONException {
        ArrayList list = new ArrayList();
        if(result.isSuccess()){
            JSONObject obj = new JSONObject(rules);
            logicCallback(obj.optString("tips"), 1);
            logicCallback("" + obj.optInt("status"), 2);
            JSONArray jsonarr = obj.getJSONArray("rule");
            if(jsonarr != null && jsonarr.length() > 0) {
                for(int i = 0; i < jsonarr.length(); ++i) {
                    RuleEntity rule = (RuleEntity)GsonUtil.getInstall().fromJson(jsonarr.getString(i), RuleEntity.class);
                    list.add(rule);
                }
            }
        }

        return list;
    }

    public void loadRules() {
        // Uses this object as the listener with code 1020, so the reply is handled by the 1020
        // branch of onResponseJson.
        MyHomeApi.getInstance().getUserCert(this, UserApi.getLoginSign(MyApplication.getContext()), 1020, this.tag);
    }

    public void fetchRules(Object... params) {
        // Unlike loadRules, this handles the certification reply itself. A failed reply or a JSON
        // error is reported with 32504, an empty data object with 33002, and a parsed user with
        // 100001. After a parsed user, a checkMusician request with code 325100 is chained, and
        // its reply goes to ListLogic.
        MyHomeApi.getInstance().getUserCert(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int requestType) {

                try {
                    LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
                    if (logicResult.isSuccess()) {

                        JSONObject obj = response.getJSONObject("data");

                        if(obj.length() == 0) {
                            LiveRuleRequest.this.logicCallback(logicResult.getMessage(), 33002);
                        } else {
                            logicResult.setReturnObject(SongParser.parseUser(obj));
                            LiveRuleRequest.this.logicCallback(logicResult, 100001);
                            MusicianApi.getInstance().checkMusician(325100, LiveRuleRequest.this.tag, LiveRuleRequest.this);
                        }

                    } else {
                        LiveRuleRequest.this.logicCallback(logicResult, 32504);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LiveRuleRequest.this.logicCallback(BaseLogic.getContextString(R.string.server_err), 32504);
                }

            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestType) {
                // Errors are passed on with code 325100, not 1020, so only ListLogic's error
                // handling applies to them.
                LiveRuleRequest.this.onErrorResponse(volleyError, 325100);
            }
        }, UserApi.getLoginSign(MyApplication.getContext()), 1020, tag);
    }

    public void queryMusicianStatus(String loginSign) {
        // The argument is passed as the request tag, and getMusician reads the login sign itself.
        // The reply comes back with code 13.
        MusicianApi.getInstance().getMusician(13, loginSign, this);
    }

    @Override
    public void onResponseJson(JSONObject json, int type) {
        switch(type) {
            case 13:
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(json);
                if(logicResult.isSuccess()) {
                    // arg1 carries the status field, or -1 when it is missing. Success is reported
                    // with 14 and failure with 15.
                    logicResult.setArg1(json.optInt("status", -1));
                    this.logicCallback(logicResult, 14);
                } else {
                    this.logicCallback(logicResult, 15);
                }
                break;
            case 1020:
                try {
                    LogicResult certResult = ResponseParser.getInstance().parseStandard(json);
                    if (certResult.isSuccess()) {

                        JSONObject obj = json.getJSONObject("data");

                        // An empty data object, a failed reply or a JSON error makes no callback
                        // for code 1020.
                        if(obj.length() == 0) {
                            return;
                        } else {
                            certResult.setReturnObject(SongParser.parseUser(obj));
                            this.logicCallback(certResult, 100001);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                super.onResponseJson(json, type);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestType) {
        // ListLogic's error handling runs first for every request code. Code 13 then also gets a
        // specific message with code 15.
        super.onErrorResponse(volleyError, requestType);
        switch(requestType) {
            case 13:
                switch(volleyError.getType()) {
                    case SERVER:
                        this.logicCallback(getContextString(R.string.server_err), 15);
                        break;
                    case NETWORK:
                        // A NETWORK error is split by current connectivity: no connection gives
                        // the unavailable message, otherwise a generic network message is sent.
                        // Other error types send no extra callback.
                        if(!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            this.logicCallback(getContextString(R.string.http_net_unavailable), 15);
                        } else {
                            this.logicCallback(getContextString(R.string.other_net_err), 15);
                        }
                }
            default:
        }
    }
}
