/*
 * Sends a comment or share through one of two APIs and reports the parsed result to the logic
 * callback. sendShare uses method 3 and requestPlayInfo uses method 1. Both responses fall through
 * to a common tail that records a circle-comment event and calls back with code 2; method 3 also
 * reports a bullet-screen statistic. A failure first signals code 20201, then sends a message with
 * code 4 chosen by the error type.
 */
package com.dalvotix.client.drama.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.message.api.NoticeApi;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.play.statistics.PlayPageStatistics;

import org.json.JSONObject;

public class ShareRequest extends BaseLogic implements JsonResponseListener2 {
    public ShareRequest(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void sendShare(Sendable sendable, String shareInfo) {
        NoticeApi.getInstance().createComment(this, 3, sendable, shareInfo, tag);
    }

    public void requestPlayInfo(String type, String id, int objType, String songId, String accId) {
        MusicPlayer.getInstance().createComment(this, 1, type, id, objType, songId, accId, tag);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int method) {
        switch (method) {
            case 1:
                break;
            case 3:
                CircleEventReporter.reportCircleComment();
                PlayPageStatistics.reportBulletScreenSend();
                break;
            default:
                // Any other method code returns before parsing, so nothing is reported.
                return;
        }
        CircleEventReporter.reportCircleComment();
        LogicResult result = ResponseParser.getInstance()
                .parseStandard((jsonObject));
        logicCallback(result, 2);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int method) {
        // Only methods 1 and 3 are handled. NETWORK errors get the network message; every other
        // type gets the server error message.
        if (method == 1 || method == 3) {
            logicCallback("", 20201);
            switch (volleyError.getType()) {
                case UNKNOW:
                    logicCallback(MyApplication.getContext().getString(R.string.server_err)+"", 4);
                    break;
                case LOCAL:
                    logicCallback(MyApplication.getContext().getString(R.string.server_err)+"", 4);
                    break;
                case NETWORK:
                    logicCallback(MyApplication.getContext().getString(R.string.other_net_err), 4);
                    break;
                case SERVER:
                    logicCallback(MyApplication.getContext().getString(R.string.server_err), 4);
                    break;
                default:
                    logicCallback(MyApplication.getContext().getString(R.string.server_err), 4);
            }
        }
    }
}
