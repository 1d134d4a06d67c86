/*
 * Loads and updates the signed-in user's music style and identity choices and their memo text
 * through UserInfoApi. Each JSON reply becomes a result code sent to the LogicCallback given at
 * construction. Each public method sends a request tagged with one of the REQUEST_ codes, and
 * onResponseJson and onErrorResponse switch on that same code to choose the parsing and the
 * RESPONSE_ code to report. A load produces several callbacks in a fixed order, so a listener
 * receives the style list, the identity list and the combined data as separate events.
 */
package com.dalvotix.client.setting.account;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.NetworkErrorLogic;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.setting.entity.SongTypeIdentityDatas;
import com.dalvotix.client.setting.entity.SongTypeIdentityEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongTypeIdentityPresenter extends NetworkErrorLogic implements JsonResponseListener2 {
    /**
     * Request codes go out with each call as the method argument and come back in the response
     * callbacks. Response codes are what the LogicCallback receives, so the two sets must stay
     * distinct for the switches to tell them apart.
     */
    public static final int REQUEST_LOAD_SONG_TYPE = 301;
    public static final int RESPONSE_LOAD_SONG_TYPE_OK = 302;
    public static final int RESPONSE_LOAD_SONG_TYPE_EMPTY = 303;
    public static final int RESPONSE_LOAD_IDENTITY_OK = 304;
    public static final int RESPONSE_LOAD_IDENTITY_EMPTY = 305;
    public static final int REQUEST_UPDATE = 306;
    public static final int RESPONSE_UPDATE_SUCCESS = 307;
    public static final int RESPONSE_UPDATE_FAILURE = 308;
    public static final int REQUEST_UPDATE_MEMO = 309;
    public static final int REQUEST_UPDATE_NLP = 312;
    public static final int RESPONSE_GET_REC_SUCCESS = 311;

    public SongTypeIdentityPresenter(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * All four values are sent unchanged as form fields, and the reply is reported as
     * RESPONSE_UPDATE_SUCCESS or RESPONSE_UPDATE_FAILURE.
     */
    public void updateSongTypes(String style, String mainStyle, String identity, String mainIdentity) {
        UserInfoApi.getInstance().updateStyleInfo(style, mainStyle, identity, mainIdentity, REQUEST_UPDATE, tag, this);
    }

    /**
     * The argument goes out as the memo field, alongside a sign value that UserInfoApi reads from
     * local storage.
     */
    public void updateMemo(String sign) {
        UserInfoApi.getInstance().updateSign(sign, REQUEST_UPDATE_MEMO, tag, this);
    }

    public void loadSongTypes() {
        UserInfoApi.getInstance().requestMyStyles(REQUEST_LOAD_SONG_TYPE, tag, this);
    }

    @Override
    public void onResponseJson(JSONObject response, int method) {
        LogicResult result;
        switch (method) {
            case REQUEST_UPDATE:
            case REQUEST_UPDATE_NLP:
                // parseStandard decides success from the reply, and the LogicResult is forwarded
                // either way so the caller can read the failure details.
                result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    logicCallback(result, RESPONSE_UPDATE_SUCCESS);
                } else {
                    logicCallback(result, RESPONSE_UPDATE_FAILURE);
                }
                break;
            case REQUEST_LOAD_SONG_TYPE:
                // Each reply gets a fresh holder, and the two parse calls must fill it before
                // handleIsSet sends it. A reply with both arrays filled yields
                // RESPONSE_LOAD_SONG_TYPE_OK, then RESPONSE_LOAD_IDENTITY_OK, then
                // RESPONSE_GET_REC_SUCCESS.
                SongTypeIdentityDatas datas = new SongTypeIdentityDatas();
                parseSongTypes(datas, response);
                parseIdentity(datas, response);
                handleIsSet(datas, response);
                break;
            case REQUEST_UPDATE_MEMO:
                result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    logicCallback(result, RESPONSE_UPDATE_SUCCESS);
                } else if (result.getReturnCode() == 36010) {
                    logicCallback(result, RESPONSE_UPDATE_SUCCESS);
                } else {
                    logicCallback(result, RESPONSE_UPDATE_FAILURE);
                }
                break;
        }
    }

    private void handleIsSet(SongTypeIdentityDatas datas, JSONObject response) {
        // A reply without isSet is treated as 1.
        datas.setIsSet(response.optInt("isSet", 1));
        LogicResult result = new LogicResult();
        result.setReturnObject(datas);
        logicCallback(result, RESPONSE_GET_REC_SUCCESS);
    }

    @Override
    public void onErrorResponse(VolleyError error, int method) {
        switch (method) {
            case REQUEST_LOAD_SONG_TYPE:
            case REQUEST_UPDATE:
            case REQUEST_UPDATE_MEMO:
                // handleError is inherited from NetworkErrorLogic. REQUEST_UPDATE_NLP errors skip
                // it and only send the failure code, with no result object.
                handleError(error);
                break;
            case REQUEST_UPDATE_NLP:
                logicCallback(RESPONSE_UPDATE_FAILURE);
                break;
        }
    }

    private void parseIdentity(SongTypeIdentityDatas datas, JSONObject object) {
        parseEntities(datas, object.optJSONArray("identity"), RESPONSE_LOAD_IDENTITY_OK, RESPONSE_LOAD_IDENTITY_EMPTY);
    }

    private void parseSongTypes(SongTypeIdentityDatas datas, JSONObject object) {
        parseEntities(datas, object.optJSONArray("data"), RESPONSE_LOAD_SONG_TYPE_OK, RESPONSE_LOAD_SONG_TYPE_EMPTY);
    }

    /**
     * Builds an entity for each JSON object in the array and skips entries that are not objects.
     * It then copies the list into the matching holder list and reports it under type. A null or
     * empty array sends only emptyType and leaves the holder untouched. If every entry is a
     * non-object, type is still sent, with an empty list.
     */
    private void parseEntities(SongTypeIdentityDatas datas, JSONArray dataArr, int type, int emptyType) {
        if (dataArr != null && dataArr.length() > 0) {
            ArrayList<SongTypeIdentityEntity> list = new ArrayList<>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject object = dataArr.optJSONObject(i);
                if (object != null) {
                    SongTypeIdentityEntity entity = new SongTypeIdentityEntity();
                    entity.setMain_tag(object.optInt("main_tag"));
                    entity.setSub_tab(object.optInt("sub_tag"));
                    entity.setStyle(object.optString("style"));
                    list.add(entity);
                }
            }
            // The OK code selects which holder list receives the entities; any other code reports
            // the list without storing it.
            if (type == RESPONSE_LOAD_IDENTITY_OK) {
                datas.getIdentityDatas().addAll(list);
            } else if (type == RESPONSE_LOAD_SONG_TYPE_OK) {
                datas.getSongTypeDatas().addAll(list);
            }
            LogicResult result = new LogicResult();
            result.setReturnObject(list);
            result.setSuccess(true);
            logicCallback(result, type);
        } else {
            logicCallback(emptyType);
        }
    }
}
