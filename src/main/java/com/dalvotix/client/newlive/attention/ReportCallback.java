/*
 * Sends report requests through ReportApi with itself as the listener, then turns the replies into
 * logicCallback codes for the caller. A singer report uses request type 1: parsePhpApi reads the
 * reply, giving 2 with the result on success or 3 with the message. A recent report uses type 4:
 * parse reads the reply, giving 5 or 6, each with the full result. Errors for either type give 3
 * with a text message.
 */
package com.dalvotix.client.newlive.attention;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.newlive.report.ReportApi;
import com.dalvotix.client.util.ToolUtils;

import org.json.JSONObject;

public class ReportCallback extends BaseLogic implements
        JsonResponseListener {

    public ReportCallback(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * 举报
     */
    public void reportSinger(String headerSign, String sign, String reportType,
               String note) {
        // headerSign reaches the request as userId and sign as starUserId, following ReportApi's
        // parameter order.
        ReportApi.getInstance().reportSinger(this, headerSign, sign, reportType, note, 1, tag);
    }

    /**
     * 举报
     */
    public void reportRecent(String sign, String userid, int type,
               String reason, String songType, int id, String rplId) {
        ReportApi.getInstance().reportRecent(this, sign, userid, type, reason, songType, id, rplId, 4, tag);
    }

    @Override
    public void onResponseJson(JSONObject result, int requestType) {
        switch (requestType) {
            case 1:
                LogicResult lResult = ResponseParser.getInstance().parsePhpApi(result);
                if (lResult.isSuccess())
                    logicCallback(lResult, 2);
                else
                    logicCallback(lResult.getMessage(), 3);
                break;
            case 4:
                LogicResult lResultRecent = ResponseParser.getInstance().parse(result);
                if (lResultRecent.isSuccess())
                    logicCallback(lResultRecent, 5);
                else
                    logicCallback(lResultRecent, 6);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestType) {
        switch (requestType) {
            case 1:
            case 4:
                // Only SERVER and NETWORK errors produce a callback, and any other error type
                // produces none. A type-4 error also reports 3, not the 6 its failed replies use.
                // For NETWORK, the text depends on whether the device has a connection.
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 3);
                        break;
                    case NETWORK:
                        if (ToolUtils.checkNetwork(MyApplication.getContext()))
                            logicCallback(getContextString(R.string.other_net_err), 3);
                        else
                            logicCallback(getContextString(R.string.http_net_unavailable), 3);
                        break;
                }
                break;
        }
    }
}
