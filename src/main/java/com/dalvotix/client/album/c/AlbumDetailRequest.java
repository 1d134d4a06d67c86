/*
 * Loads one album's detail through AlbumApi under request code 1 and reports to the callback
 * through logicCallback codes. Code 1 carries a parsed AlbumInfo on success, and code 2 reports
 * failure. When the server returns code 200048, the album is still parsed and delivered under code
 * 1 with status -1, and a code 3 call follows with the same result.
 */
package com.dalvotix.client.album.c;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.album.b.AlbumInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDetailRequest extends BaseLogic implements JsonResponseListener2 {

    public AlbumDetailRequest(String s, LogicCallback logicCallback) {
        super(s, logicCallback);
    }

    /**
     * Request code 1 is the only code that onResponseJson and onErrorResponse act on.
     */
    public void loadDetail(String stringId, int intId) {
        AlbumApi.getInstance().requestDetail(this, 1, stringId, intId, tag);

    }

    @Override
    public void onResponseJson(JSONObject response, int tagCode) {
        ResponseParser responseParser = ResponseParser.getInstance();
        LogicResult parseResult = responseParser.parseStandard(response);
        if (tagCode == 1) {
            if (parseResult.isSuccess()) {
                handleAlbumData(response, parseResult, false);
            } else {
                // Gives two callbacks in order: first code 1 with the album, or code 2 if parsing
                // fails, then code 3 with the same result.
                if (parseResult.getReturnCode() == 200048) {
                    handleAlbumData(response, parseResult, true);
                    logicCallback(parseResult, 3);
                } else
                    logicCallback(parseResult, 2);

            }
        }
    }

    private void handleAlbumData(JSONObject response, LogicResult parseResult, boolean abnormalAlbum) {
        JSONObject mdataObject = response.optJSONObject("data");
        // A missing or non-object "data" ends in code 2 with the common server-error string.
        if (mdataObject == null) {
            logicCallback(getCommonErrString(new ServerError()), 2);
            return;
        }

        try {
            // optString on the nested object returns its JSON text, which parseJson parses again.
            AlbumInfo albumInfo = AlbumInfo.parseJson(response.optString("data"));
            if (abnormalAlbum)
                albumInfo.setStatus(-1);
            parseResult.setReturnObject(albumInfo);
            logicCallback(parseResult, 1);
        } catch (JSONException e) {
            e.printStackTrace();
            logicCallback(getCommonErrString(new ServerError()), 2);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int tagCode) {
        if (tagCode == 1)
            logicCallback(getCommonErrString(error), 2);
    }

}
