/*
 * Sends a keyword through QrLoginManager and turns the reply into a LogicResult callback. Request
 * code 1 marks this request. A success comes back with callback code 1, and a server failure or
 * network error with code 2.
 */
package com.dalvotix.client.musicbox.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.search.request.QrLoginManager;

import org.json.JSONObject;

public class SongSearchHandler extends BaseLogic implements JsonResponseListener2 {

    private static final int REQUEST_SEARCH_SONG = 1;

    public SongSearchHandler(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void searchSongs(String keyword) {
        // Request code 1 and this object as listener route the reply to the switch cases below.
        QrLoginManager.getInstance().loginByQrCode(keyword, REQUEST_SEARCH_SONG, tag, this);
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        // The reply is parsed before the switch, even for codes that have no case.
        LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);

        switch (requestCode) {
            case REQUEST_SEARCH_SONG:
                if (logicResult.isSuccess()) {
                    logicCallback(logicResult, REQUEST_SEARCH_SONG);
                } else {
                    logicCallback(logicResult, 2);
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Only request code 1 is handled; any other code produces no callback.
        switch (requestCode) {
            case REQUEST_SEARCH_SONG:
                logicCallback(getCommonErrString(error), 2);
                break;
        }
    }

    public void searchSongsByType(String keyword) {
        // Uses request code 0, which neither switch handles, so replies to this call never reach
        // the callback.
        QrLoginManager.getInstance().cancelLogin(keyword, 0, tag, this);
    }
}
