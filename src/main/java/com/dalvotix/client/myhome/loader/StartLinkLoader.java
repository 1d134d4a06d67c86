/*
 * Requests star-find link information under request code 1 and reports the outcome through the
 * logic callback. A reply is mapped with Gson into a StartLinkInfoEntity. Its success flag and
 * message are copied onto a LogicResult sent under code 2, and malformed JSON gives code 3. A
 * Volley server error becomes code 401 with return code 70. A network error becomes code 400 with
 * return code 71 or 72, and each case carries a localized message.
 */
package com.dalvotix.client.myhome.loader;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.google.gson.JsonSyntaxException;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.api.StarFindApi;
import com.dalvotix.client.myhome.entity.StartLinkInfoEntity;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import org.json.JSONObject;

public class StartLinkLoader extends BaseLogic implements JsonResponseListener2{
    public StartLinkLoader(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void requestStartLink(){
        StarFindApi.getInstance().getStarFind(1, tag, this);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int requestCode) {
        LogicResult result;
        if(requestCode == 1){
            result = new LogicResult();
            try {
                StartLinkInfoEntity startLinkEntity =  GsonUtil.getInstall().fromJson(jsonObject.toString(), StartLinkInfoEntity.class);
                // Success comes from the entity's own flag, so a server-reported failure still
                // arrives under code 2, with isSuccess false.
                result.setSuccess(startLinkEntity.isSuccess());
                result.setMessage(startLinkEntity.getMessage());
                result.setReturnObject(startLinkEntity);
                logicCallback(result,2);
            }catch (JsonSyntaxException e){
                // Sends code 3 with no result object.
                logicCallback(3);
            }

        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        LogicResult result;
        if(requestCode == 1){
            result = new LogicResult();
            switch (volleyError.getType()) {
                case SERVER:
                    result.setReturnCode(70);
                    result.setMessage(getContextString(R.string.server_err));
                    logicCallback(result, 401);
                    break;
                case NETWORK:
                    // Return code 71 means the device reports no network. Return code 72 means the
                    // device is connected but the request still failed.
                    if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                        result.setReturnCode(71);
                        result.setMessage(getContextString(R.string.http_net_unavailable));
                        logicCallback(result, 400);
                    } else {
                        result.setReturnCode(72);
                        result.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(result, 400);
                    }
                    break;
                // Any other error type produces no callback.
                default:
                    break;
            }
        }
    }
}
