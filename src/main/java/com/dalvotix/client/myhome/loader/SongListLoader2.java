/*
 * Lists the songs a user owns and sends favorite and unfavorite actions for a song, all through
 * one response handler keyed by request code. loadData uses code 325100, which is left to the
 * superclass and parseList. favorite uses code 1 and unfavorite code 2, both sent through
 * RecommendApi with a flag of 0 or 1. Success maps to callback code 1 or 5. Three specific server
 * codes map to 2, 6 or 7, any other failure to 3, and a network error on either action to 4.
 */
package com.dalvotix.client.myhome.loader;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.api.RecommendApi;
import com.dalvotix.client.parser.SongOwnerApi;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListLoader2 extends ListLogic<Song> {
    public SongListLoader2(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadData(Object ...objects){
        // objects[0] goes through String.valueOf, so any type works there, while objects[1] and
        // objects[2] must be Integers. The first argument is fixed at 1.
        SongOwnerApi.listOwnedSongs(1, String.valueOf(objects[0]), (int)objects[1], (int)objects[2], this ,325100 , tag);
    }

    @Override
    protected ArrayList<Song> parseList(String data, LogicResult logicResult) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(data);
        for(int i =0; i<jsonArray.length();i++){
            // A non-object entry reaches SongParser as null.
            songs.add(SongParser.parseSongWithUser(jsonArray.optJSONObject(i)));
        }
        return songs;
    }
    public void favorite(Song song){
        RecommendApi.getInstance().getRecommendSongByCard(song.getId(),song.getType(),0 , 1,tag,this);
    }
    public void unfavorite(Song song){
        RecommendApi.getInstance().getRecommendSongByCard(song.getId(),song.getType(),1 , 2,tag,this);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int requestCode) {
        super.onResponseJson(jsonObject, requestCode);
        // Parsed for every request code, including 325100, though only codes 1 and 2 use the
        // result.
        LogicResult result = ResponseParser.getInstance().parseStandard(jsonObject);
        if(requestCode == 1){
            if(result.isSuccess()){
                logicCallback(result, 1);
            }else{
                // For example, a failed favorite with code 200305 gives callback 6, and code
                // 200999 gives 3.
                int code = jsonObject.optInt("code");
                if(code ==200304){
                    logicCallback(result,2);
                }else if (code == 200305){
                    logicCallback(result,6);
                }else if (code == 200508){
                    logicCallback(result,7);
                }else {
                    logicCallback(result,3);
                }
            }
        }else if (requestCode == 2){
            if (result.isSuccess()){
                logicCallback(result,5);
            }else {
                int code = jsonObject.optInt("code");
                if(code ==200304){
                    logicCallback(result,2);
                }else if (code == 200305){
                    logicCallback(result,6);
                }else if (code == 200508){
                    logicCallback(result,7);
                }else {
                    logicCallback(result,3);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        super.onErrorResponse(error, requestCode);
        // Errors for the 325100 list request are left to the superclass alone.
        if (requestCode == 1 || requestCode == 2){
            logicCallback(getCommonErrString(error),4);
        }
    }

}
