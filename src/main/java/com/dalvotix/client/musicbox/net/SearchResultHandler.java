/*
 * Sends search keys through QrLoginManager with this handler as the listener. For request id 1, a
 * successful reply reports code 1, and a server failure or network error reports code 2, using the
 * common error string for network errors. searchSongsByOrder uses request id 0, which neither
 * handler branch matches, so its replies produce no callback here.
 */
package com.dalvotix.client.musicbox.net;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.dalvotix.client.search.request.QrLoginManager;

import org.json.JSONObject;

public class SearchResultHandler extends BaseLogic implements JsonResponseListener {

    public SearchResultHandler(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * 搜索歌曲
     */
    public void searchSongs(String key) {
        QrLoginManager.getInstance().loginByQrCode(key, 1, tag, this);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int requestId) {
        // The reply is parsed before the id check, for every request id.
        LogicResult logicResult = ResponseParser.getInstance().parse(jsonObject);
        switch (requestId) {
            case 1:
                if (logicResult.isSuccess())
                    logicCallback(logicResult, 1);
                else
                    logicCallback(logicResult, 2);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int id) {
        switch (id) {
            case 1:
                logicCallback(getCommonErrString(volleyError), 2);
                break;
        }
    }

    public void searchSongsByOrder(String songname) {
        QrLoginManager.getInstance().cancelLogin(songname, 0, tag, this);
    }
}
