/*
 * Deletes one notice by id and reports the outcome through the inherited logic callback.
 * sendRequest passes the id to NoticeApi with this object as the listener and request code 1. Both
 * listener methods act only on code 1. They send callback code 1 when the parsed response
 * succeeds, and code 2 when it fails or when a server, network or unknown error arrives.
 */
package com.dalvotix.client.myhome.message.list;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.BaseLogic.LogicCallback;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.message.api.NoticeApi;

import org.json.JSONObject;

public class MessageRequest extends BaseLogic implements JsonResponseListener2 {
    public MessageRequest(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    //删除消息
    public void sendRequest(int id) {
        // Request code 1 is the value both listener methods check. The trailing tag is the
        // inherited string tag, not the int code.
        NoticeApi.getInstance().deleteNotice(id,MessageRequest.this,1,tag);
    }

    @Override
    public void onResponseJson(JSONObject response, int tag) {
        LogicResult result = ResponseParser.getInstance().parseStandard(response);
        if(tag==1){
            if (result.isSuccess()) {
                logicCallback(result, 1);
            }else {
                logicCallback(result, 2);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int tag) {
        if(tag==1){
            // Each handled error type sends code 2. Server and unknown errors use the same server
            // message; network errors use the network message.
            switch (error.getType()) {
                case SERVER:
                    logicCallback(getContextString(R.string.server_err), 2);
                    break;
                case NETWORK:
                    logicCallback(getContextString(R.string.other_net_err), 2);
                    break;
                case UNKNOW:
                    logicCallback(getContextString(R.string.server_err), 2);
                    break;
            }
        }
    };

}
