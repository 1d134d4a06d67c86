/*
 * Sends a vlog-create call and turns its reply into a logic callback. send starts the request
 * through VlogApi with request code 1 and this object as listener. onResponseJson parses the
 * standard envelope and, on success, attaches the decoded VlogEntity and reports a statistics
 * event. A rejected envelope and a network error both report code 2 and a tracker event, and
 * replies with any other request code are ignored.
 */
package com.dalvotix.client.vlog.sendupvideo;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.vlog.VlogApi;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.vlog.VlogTracker;

import org.json.JSONObject;

public class VideoSendRequest extends BaseLogic implements JsonResponseListener2 {
    private static final int REQUEST_CREATE_VLOG = 1;

    public VideoSendRequest(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void send(VideoSendEntity entity){
        VlogApi.getInstance().createVlog(entity, REQUEST_CREATE_VLOG, tag, this);
    }

    @Override
    public void onResponseJson(JSONObject object, int requestCode) {
        LogicResult logicResult = ResponseParser.getInstance().parseStandard(object);
        if (requestCode == REQUEST_CREATE_VLOG) {
            // Success is reported with code 1 even when the data field does not decode, in which
            // case the result carries no return object.
            if (logicResult.isSuccess()) {
                VlogEntity entity = GsonUtil.getInstall().fromJson(object.optString("data"), VlogEntity.class);
                if (entity!=null) {
                    logicResult.setReturnObject(entity);
                    // The statistics event carries the new vlog's pid as its value.
                    StatisticsReporter.reportStatisticsEvent("vlog",String.valueOf(entity.getPid()),"");
                }
                logicCallback(logicResult,REQUEST_CREATE_VLOG);
            } else {
                // Failure uses callback code 2, which has no named constant, so callers must
                // compare against the literal.
                logicCallback(logicResult, 2);
                VlogTracker.clickVlogOptional("");
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        if (requestCode==REQUEST_CREATE_VLOG){
            // A network error is turned into the common error string and delivered with the same
            // code 2 as a rejected envelope.
            logicCallback(getCommonErrString(error),2);
            VlogTracker.clickVlogOptional("");
        }
    }
}
