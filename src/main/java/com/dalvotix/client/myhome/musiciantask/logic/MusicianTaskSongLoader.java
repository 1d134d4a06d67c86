/*
 * Fetches the songs a musician task needs and submits a chosen list of songs to other platforms,
 * both through MusicianTaskApi. The fetch passes 325100 and is parsed by ListLogic via parseList;
 * the submit passes 1. Responses and errors are first handed to ListLogic for every type, and type
 * 1 results are then also reported here. For a type 1 response, ResponseParser.parseStandard
 * decides success or failure, delivered as type 1 or 2. A type 1 network error is delivered as
 * type 2 with a common error string.
 */
package com.dalvotix.client.myhome.musiciantask.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.musiciantask.api.MusicianTaskApi;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName: com.dalvotix.client.myhome.musiciantask.logic.MusicianTaskSongLoader.java
 */
public class MusicianTaskSongLoader extends ListLogic<Song> {
    public MusicianTaskSongLoader(String tag, BaseLogic.LogicCallback logicCallbackr) {
        super(tag, logicCallbackr);
    }

    /**
     * The varargs are ignored, so the request carries nothing from the caller.
     */
    public void requestTaskSongs(Object... args) {
        MusicianTaskApi.getInstance().fetchSongsIssueNeed(this, 325100, tag);
    }

    public void submitSongs(ArrayList<Song> list) {
        MusicianTaskApi.getInstance().issueSongsToOtherPlatform(this, list,1, tag);
    }

    @Override
    public void onResponseJson(JSONObject response, int type) {
        super.onResponseJson(response, type);
        if (type == 1) {
            LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
            if(logicResult.isSuccess()){
                logicCallback(logicResult,1);
            }else {
                logicCallback(logicResult,2);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int type) {
        // super runs first for every type, so type 1 errors also pass through ListLogic before the
        // type 2 callback.
        super.onErrorResponse(error, type);
        if (type == 1) {
            logicCallback(getCommonErrString(error), 2);
        }
    }

    @Override
    protected ArrayList<Song> parseList(String jsonString, LogicResult logicResult) throws JSONException {
        ArrayList<Song> list = new ArrayList<>();
        JSONArray array = new JSONArray(jsonString);
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // Every element must be a JSON object, otherwise getJSONObject throws and the
                // whole parse fails.
                list.add(SongParser.parseSongWithUser(array.getJSONObject(i)));
            }
        }
        return list;
    }
}
