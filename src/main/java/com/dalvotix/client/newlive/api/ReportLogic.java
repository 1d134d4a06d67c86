/*
 * Sends report requests through LiveReportManager and turns the replies into result codes for the
 * calling activity. Singer reports use request code 1 and are parsed with parseErrcode, giving 2
 * on success and 3 on failure. Song and video reports share request code 4 and are parsed with
 * parseStandard, giving 5 or 6. Transport errors on either request become a message with code 3.
 */
package com.dalvotix.client.newlive.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.newlive.report.LiveReportManager;
import com.dalvotix.client.util.ToolUtils;

import org.json.JSONObject;

public class ReportLogic extends BaseLogic implements JsonResponseListener2 {

    public ReportLogic(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void submitReport(String userId,String toUserId,String type,String content){
        // Passing this and tag routes the reply back to onResponseJson and lets the request be
        // cancelled by tag.
        LiveReportManager.getInstance().reportSinger(this, userId,toUserId,type, content, 1, tag);
    }

    public void submitSongReport(String uid, String uniqueKey, int type, String reason,String songType, int songId, String rplId){
        // Song and video reports both use code 4, so their replies are handled the same way.
        LiveReportManager.getInstance().reportRecentDefault(this, uid, uniqueKey, type, reason,songType,songId,rplId, 4, tag);
    }

    public void submitVideoReport(String uid, String uniqueKey, int type, String reason,String songType, int songId, String rplId,String vid){
        LiveReportManager.getInstance().reportRecent(this, uid, uniqueKey, type, reason,songType,songId,rplId,vid, 4, tag);
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        switch (requestCode) {
            case 1:
                LogicResult result = ResponseParser.getInstance().parseErrcode(response);
                if(result.isSuccess()){
                    logicCallback(result, 2);
                }else{
                    // Code 3 carries only the message string, whereas code 6 carries the whole
                    // LogicResult.
                    logicCallback(result.getMessage(), 3);
                }

                break;
            case 4:
                LogicResult r = ResponseParser.getInstance().parseStandard(response);
                if (r.isSuccess()) {
                    logicCallback(r, 5);
                } else {
                    logicCallback(r, 6);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        switch (requestCode) {
            case 1:
            case 4:
                // Both request codes report code 3 here, so a failed video request reaches the
                // activity as 3 rather than 6.
                switch (volleyError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err),
                                3);
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(
                                    getContextString(R.string.http_net_unavailable),
                                    3);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err),
                                    3);
                        }
                        break;
                }
                break;


        }
    }
}
