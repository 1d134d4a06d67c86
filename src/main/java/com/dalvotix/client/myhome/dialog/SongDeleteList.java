/*
 * Lists a user's songs for deletion and sends the delete request. loadSongs goes through the list
 * chain under code 325100, and parseList builds Song items stamped with this list's play page and
 * source. deleteSongs uses its own anonymous listener: success sends 2201 with the first song, and
 * every handled failure sends 2202.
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
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorApi;
import com.dalvotix.client.song.SongParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除歌
 */
public class SongDeleteList extends ListLogic<Song> {

    public SongDeleteList(String tag, BaseLogic.LogicCallback context) {
        super(tag, context);
    }

    public void loadSongs(int enuu, String names, int page, int pageSize) {
        // enuu and names are passed to the API unchanged.
        VisitorApi.getInstance().getSongList(this, enuu, names, page, pageSize, 325100, tag);
    }

    @Override
    protected ArrayList<Song> parseList(String result, LogicResult logicResult) throws JSONException {
        ArrayList<Song> list = new ArrayList<>();
        // A null result, or one of two characters or fewer such as "[]", skips parsing and returns
        // an empty list.
        if (result != null && result.length() > 2) {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                Song data = SongParser.parseSongWithUser(array.getJSONObject(i));
                // Every song carries this list's play page and play source.
                data.setPlayPage(getPlayPage());
                data.setPlaySource(getPlaySource());
                list.add(data);
            }
        }
        return list;
    }

    /**
     * songs must not be empty, because the success path reads songs.get(0).
     */
    public void deleteSongs(List<Song> songs){
        VisitorApi.getInstance().deleteSongs(songs, new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int sign) {
                LogicResult logicResult = ResponseParser.getInstance().parse(jsonObject);
                // Success is judged by return code 0, not by isSuccess. Only the first song is
                // passed back as the return object.
                if (logicResult.getReturnCode()==0){
                    logicResult.setReturnObject(songs.get(0));
                    logicCallback(logicResult,2201);
                }else {
                    // Sends a fixed Chinese message that means "delete failed".
                    logicCallback("删除失败",2202);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int sign) {
                // The three listed error types all map to 2202. Any other type sends no callback.
                switch (volleyError.getType()) {
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 2202);
                        break;
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 2202);
                        break;
                    case UNKNOW:
                        logicCallback(getContextString(R.string.server_err), 2202);
                        break;
                }
            }
        }
        ,UserApi.getLoginSign(MyApplication.getContext()), 2201, tag);
    }
}
