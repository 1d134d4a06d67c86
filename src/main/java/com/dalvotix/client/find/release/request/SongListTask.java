/*
 * Loads one page of songs from "song/owner", signed with the URL-decoded login sign, and parses
 * the returned array into Song objects through SongParser for the ListLogic it extends.
 */
package com.dalvotix.client.find.release.request;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.parser.SongParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListTask extends ListLogic<Song> {

    public SongListTask(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * objects must hold a String song type, then an int page index and an int page size. Fewer
     * values or other types throw.
     */
    public void loadSongs(Object...objects) {
        String st= (String) objects[0];
        int pn= (int) objects[1];
        int ps= (int) objects[2];
        requestSongs(st,pn,ps);
    }

    private void requestSongs(String st,int pn,int ps) {
        String t = ApiUrls.apiBaseUrl+ "song/owner";
        // A LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("songtype", st);
        params.put("pageindex", String.valueOf(pn));
        params.put("pagesize", String.valueOf(ps));
        // Requests only these song and user field sets.
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        params.put("userfields", "ID,NN,I");
        HttpRequestHelper.request(this, t, params, 325100,tag);
    }

    @Override
    protected ArrayList<Song> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<Song> songBeen=new ArrayList<>();
        // A failed result gives an empty list. On success, json must be array text, or the
        // JSONException goes to the caller.
        if (result.isSuccess()){
            JSONArray array=new JSONArray(json);
            if (array.length()>0){
                for (int i=0;i<array.length();i++){
                    JSONObject obj=array.optJSONObject(i);
                    Song song= SongParser.parseSongWithUser(obj);
                    songBeen.add(song);
                }
            }
        }
        return songBeen;
    }
}
