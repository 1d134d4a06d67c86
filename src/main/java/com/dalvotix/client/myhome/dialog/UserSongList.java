/*
 * Loads the user's song list and handles two side actions on the same object. loadUserSongs goes
 * through the list chain under code 325100, with parseLogicResult replaced by the plain
 * ResponseParser check. parseList sends the total through callback 1 before it builds Song items
 * with a nested User. collectSong sends a delete-record request and reports 4 with the song on
 * success or 3 on failure. checkSongStatus uses code 5 and fires callback 6 only when data.status
 * is 1.
 */
package com.dalvotix.client.myhome.dialog;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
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

/**
 * 用户音乐
 */

public class UserSongList extends ListLogic {

    public UserSongList(String tag, BaseLogic.LogicCallback context) {
        super(tag, context);
    }

    public void loadUserSongs(Object... param) {
        // param must hold (int, int, String), or the casts throw ClassCastException.
        SongListApi.getInstance().getSongList(325100, (int) param[0], (int) param[1], (String) param[2], tag, this);
    }

    @Override
    public LogicResult parseLogicResult(JSONObject object) {
        // The list chain and both handlers below use this override, so every response here is
        // judged by the same parser.
        return ResponseParser.getInstance().parse(object);
    }

    public void collectSong(final Song song) {
        // The response goes to the anonymous listener below, not to this object's onResponseJson,
        // so it bypasses the list chain.
        SongListApi.getInstance().delRecord(2, song.getId()+"", tag, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject obj, int code) {
                LogicResult logicResult = parseLogicResult(obj);
                if (logicResult.isSuccess()) {
                    logicResult.setReturnObject(song);
                    logicCallback(logicResult, 4);
                } else {
                    logicCallback(logicResult, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int code) {
                // Every handled error reports callback 3. Unknown errors send nothing.
                switch (error.getType()) {
                    case NETWORK:
                        if(!ToolUtils.checkNetwork(MyApplication.getContext())){
                            logicCallback(getContextString(R.string.http_net_unavailable), 3);
                        }else{
                            logicCallback(getContextString(R.string.other_net_err), 3);
                        }
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 3);
                        break;
                    case UNKNOW:
                        break;
                }
            }
        });
    }

    public void checkSongStatus() {
        SongListApi.getInstance().getSongStatus(5, tag, this);
    }

    @Override
    public void onResponseJson(JSONObject obj, int code) {
        // The base handler runs first for every code, and case 5 adds the status check.
        super.onResponseJson(obj, code);
        switch (code) {
            case 5:
                LogicResult result = parseLogicResult(obj);
                if (result.isSuccess()) {
                    JSONObject data = obj.optJSONObject("data");
                    // A missing or non-object data field, or any status other than 1, sends no
                    // callback.
                    if (null != data && data.optInt("status") == 1)
                        logicCallback(result, 6);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected ArrayList parseList(String result, LogicResult logicResult) throws JSONException {
        ArrayList list = new ArrayList();
        JSONObject object = new JSONObject(result);
        // getJSONArray throws when list is missing or is not an array, so such a body fails
        // parsing.
        JSONArray array = object.getJSONArray("list");
        LogicResult lr = new LogicResult();
        // The sum total, 0 when absent, goes out through callback 1 before the rows are built.
        lr.setArg1(object.optInt("sum", 0));
        logicCallback(lr, 1);
        if (null != array && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Song entity = new Song();
                // uid, singer and avatar fill the nested User, and incr_id goes to setRq.
                entity.setId(json.optInt("id"));
                entity.setName(json.optString("song_name"));
                entity.setType(json.optString("type"));
                entity.setHash(json.optString("hash"));
                entity.setRq(json.optInt("incr_id"));
                User user = new User();
                user.setId(json.optInt("uid"));
                user.setName(json.optString("singer"));
                user.setPhoto(json.optString("avatar"));
                entity.setUser(user);
                list.add(entity);
            }
        }
        return list;
    }
}
