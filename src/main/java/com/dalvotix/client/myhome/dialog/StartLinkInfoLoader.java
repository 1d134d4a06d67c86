/*
 * Loads the star-find link info on each call and maps it to a StartLinkInfoEntity. Gson maps the
 * whole JSON body, and success and message are copied from the entity onto a LogicResult sent
 * through callback 2. Malformed JSON sends callback 3. Network errors go to 400, with code 71 when
 * the device has no connection and 72 otherwise, and server errors go to 401 with code 70.
 */
package com.dalvotix.client.myhome.dialog;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.google.gson.JsonSyntaxException;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.entity.StartLinkInfoEntity;
import com.dalvotix.client.myhome.api.StarFindApi;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import org.json.JSONObject;

public class StartLinkInfoLoader extends BaseLogic implements JsonResponseListener {
    public StartLinkInfoLoader(String tag, LogicCallback context) {
        super(tag, context);
    }

    public void loadStartLink(){
        // 1 is the request code that both handlers below switch on.
        StarFindApi.getInstance().getStarFind(1,tag,this);
    }

    @Override
    public void onResponseJson(JSONObject obj, int code) {
        switch (code){
            case 1:
                LogicResult logicResult=new LogicResult();
                try{
                    // The body is turned back into a string so Gson can map all of it. Fields
                    // absent from the JSON keep Gson's defaults.
                    StartLinkInfoEntity entity = GsonUtil.getInstall().fromJson(obj.toString(), StartLinkInfoEntity.class);
                    logicResult.setSuccess(entity.isSuccess());
                    logicResult.setMessage(entity.getMessage());
                    logicResult.setReturnObject(entity);
                    logicCallback(logicResult,2);
                } catch (JsonSyntaxException e) {
                    // Only a result-less callback is sent, so the listener gets no message.
                    logicCallback(3);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int code) {
        switch (code){
            case 1:
                LogicResult logicResult = new LogicResult();
                switch (error.getType()) {
                    case NETWORK:
                    // The connectivity check separates "no connection" from other network
                    // failures.
                    if(!ToolUtils.checkNetwork(MyApplication.getContext())){
                        logicResult.setReturnCode(71);
                        logicResult.setMessage(getContextString(R.string.http_net_unavailable));
                        logicCallback(logicResult, 400);
                    }else{
                        logicResult.setReturnCode(72);
                        logicResult.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(logicResult, 400);
                    }
                    break;
                    case SERVER:
                        logicResult.setReturnCode(70);
                        logicResult.setMessage(getContextString(R.string.server_err));
                        logicCallback(logicResult, 401);
                        break;
                    // Unknown errors send no callback.
                    case UNKNOW:
                        break;
                }
                break;
        }
    }
}
