/*
 * Loads the logged-in user's songs page by page: loadSongs unpacks its arguments, requestSongs
 * sends a signed request for the chosen song type, and parseSongs turns the reply array into Song
 * objects tagged with this list's play page and play source.
 */
package com.dalvotix.client.find.release.search;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.RequestSender;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.song.SongParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 分页获取当前用户的歌曲
 */

public class SongOwnerLoader extends ListLogic<Song> {

    public SongOwnerLoader(String taskTag,
                           BaseLogic.LogicCallback logicCallback) {
        super(taskTag, logicCallback);
    }

    /**
     * Arguments must be in the order String song type, int page index, int page size; a wrong type
     * throws ClassCastException and fewer than three throws ArrayIndexOutOfBoundsException.
     */
    public void loadSongs(Object... args) {

        String appkey = (String) args[0];
        int pageIndex = (int) args[1];
        int pageSize = (int) args[2];

        requestSongs(appkey, pageIndex, pageSize);
    }

    private void requestSongs(String appkey, int pageIndex, int pageSize) {

        String url = AppConfig.baseUrl + "song/owner";

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The stored login sign is URL-decoded before it is put in the map, so it is sent in
        // decoded form.
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("songtype", appkey);
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pageSize));
        // These two lists name the song and user fields the server returns;
        // SongParser.parseSongWithUser reads the reply.
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        params.put("userfields", "ID,NN,I");

        // This object is the listener for the reply, under task code 325100 and the tag given at
        // construction.
        RequestSender.send(this, url, params, 325100, tag);
    }

    /**
     * When the parse failed an empty list is returned; otherwise the response must be a JSON
     * array, and a non-array text throws JSONException to the caller.
     */
    @Override
    protected ArrayList<Song> parseSongs(String response, LogicResult logicResult) throws JSONException {

        ArrayList<Song> songs = new ArrayList<>();

        if (logicResult.isSuccess()) {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Song song = SongParser.parseSongWithUser(jsonArray.optJSONObject(i));
                    // Every parsed song gets this list's play page and play source, so playback
                    // started from the list can be attributed to it.
                    song.setPlayPage(getPlayPage());
                    song.setPlaySource(getPlaySource());
                    songs.add(song);
                }
            }
        }

        return songs;
    }

}
