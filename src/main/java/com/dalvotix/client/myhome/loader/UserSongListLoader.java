/*
 * Handles a user's song list through SongListApi. loadData pages the list under request code
 * 325100, collectSong sends a delete-record request for one song with its own listener, and
 * requestStatus checks a status flag under code 5. toResult is overridden so that replies here,
 * including those to the anonymous listener, are judged by ResponseParser.parseCode. parseList
 * reads the "list" array into Song objects, each with a nested User. Before building them, it
 * sends the "sum" total under callback code 1. Other callback codes are 3 for action failure, 4
 * for action success with the song, and 6 for status on.
 */
package com.dalvotix.client.myhome.loader;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.api.SongListApi;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSongListLoader extends ListLogic {
    public UserSongListLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadData(Object ...objects){
        // objects[0] and objects[1] must be Integers and objects[2] a String.
        SongListApi.getInstance().getSongList(325100,((int)objects[0]),((int)objects[1]),((String)objects[2]),tag,this);
    }
    @Override
    public LogicResult toResult(JSONObject jsonObject) {
        return ResponseParser.getInstance().parseCode(jsonObject);
    }

    public void collectSong(final Song song){
        // Uses its own listener, so this reply bypasses onResponseJson and its superclass call.
        // The final song parameter is captured so it can be returned on success.
        SongListApi.getInstance().delRecord(2, song.getId()+"", tag, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                LogicResult result = toResult(response);
                if(result.isSuccess()){
                    // The callback under code 4 carries the song, so the caller can tell which one
                    // was changed.
                    result.setReturnObject(song);
                    logicCallback(result, 4);
                }else{
                    logicCallback(result, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                // Error types other than SERVER and NETWORK produce no callback.
                switch (volleyError.getType()) {
                    case SERVER:
                        UserSongListLoader.this.logicCallback(BaseLogic.getContextString(R.string.server_err), 3);
                        break;
                    case NETWORK:
                        // Both network messages use code 3, the same code as a server-reported
                        // failure.
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            UserSongListLoader.this.logicCallback(BaseLogic.getContextString(R.string.http_net_unavailable), 3);
                        } else {
                            UserSongListLoader.this.logicCallback(BaseLogic.getContextString(R.string.other_net_err), 3);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void requestStatus(){
        SongListApi.getInstance().getSongStatus(5,tag,this);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int requestCode) {
        // The superclass runs first for every code, and code 5 is then handled here.
        super.onResponseJson(jsonObject, requestCode);
        if(requestCode == 5){
            LogicResult result = toResult(jsonObject);
            if (result.isSuccess()){
                JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                if(jsonObject1 != null){
                    // Only status 1 gives callback 6. Any other status, a missing "data" object or
                    // a failed result gives no callback.
                    if (jsonObject1.optInt("status") == 1){
                        logicCallback(result,6);
                    }
                }
            }
        }
    }

    @Override
    protected ArrayList parseList(String data, LogicResult logicResult) throws JSONException {
        ArrayList list = new ArrayList();
        JSONObject response = new JSONObject(data);
        // getJSONArray throws JSONException when "list" is missing or not an array, so the total
        // callback below is skipped in that case.
        JSONArray jsonArray = response.getJSONArray("list");

        LogicResult result = new LogicResult();
        result.setArg1(response.optInt("sum", 0));
        // The total, defaulting to 0, is sent before any entry is parsed.
        this.logicCallback(result, 1);

        if (jsonArray!=null&&jsonArray.length()>0){
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dataJson = jsonArray.getJSONObject(i);
                Song song = new Song();
                song.setId(dataJson.optInt("id"));
                song.setName(dataJson.optString("song_name"));
                song.setType(dataJson.optString("type"));
                song.setHash(dataJson.optString("hash"));
                // The "incr_id" field goes into the song's rq field.
                song.setRq(dataJson.optInt("incr_id"));
                User user = new User();
                user.setId(dataJson.optInt("uid"));
                user.setName(dataJson.optString("singer"));
                user.setPhoto(dataJson.optString("avatar"));
                song.setUser(user);
                list.add(song);
            }
        }
        return list;
    }
}
