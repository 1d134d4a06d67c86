/*
 * Loads one album's detail and reports the outcome to the BaseLogic callback with a status code.
 * loadDetail sends request ID 1 through AlbumApi with this object as listener, so replies come
 * back to onResponseJson or onErrorResponse. A successful reply yields an Album and code 1; return
 * code 200048 still yields the album, with status -1, followed by code 3; any other failure or
 * transport error gives code 2.
 */
package com.dalvotix.client.album.logic;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.dalvotix.client.album.entity.Album;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDetailRequest extends BaseLogic implements JsonResponseListener {

    public AlbumDetailRequest(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void loadDetail(String id,int albumId) {
        AlbumApi.getInstance().requestDetail(this,1,id,albumId,tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int requestID) {
        LogicResult logicResult = ResponseParser.getInstance().parse(json);
        switch (requestID) {
            case 1:
                if (logicResult.isSuccess()){
                    parseAlbum(json, logicResult,false);
                }else {
                    // For 200048 two callbacks fire in order: 1 (or 2 if the album can't be
                    // parsed) from parseAlbum, then 3 with the same result object.
                    if (logicResult.getReturnCode()==200048){
                        parseAlbum(json, logicResult,true);
                        logicCallback(logicResult, 3);
                    }else {
                        logicCallback(logicResult, 2);
                    }
                }
                break;
        }
    }

    private void parseAlbum(JSONObject json, LogicResult logicResult,boolean isEnd) {
        // optJSONObject only checks that "data" is an object; the album is then parsed from its
        // string form, so a "data" value that is a string, array or missing is reported as code 2.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            logicCallback(getCommonErrString(new ServerError()), 2);
        } else {
            try {
                Album album = Album.fromJson(json.optString("data"));
                if (isEnd)album.setStatus(-1);
                logicResult.setReturnObject(album);
                logicCallback(logicResult, 1);
            } catch (JSONException e) {
                e.printStackTrace();
                logicCallback(getCommonErrString(new ServerError()), 2);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestID) {
        switch (requestID) {
            case 1:
                logicCallback(getCommonErrString(error), 2);
                break;
        }
    }
}
