package com.dalvotix.client.myhome.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.parser.SongParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A user's radio dramas (song/user_radio_dramas), one page at a time, through ListLogic (32500
 * with the page, 32503 when empty). Each drama is a Song carrying this loader's play page and
 * source.
 */
public class RadioDramaLoader extends ListLogic<Song> {

    public RadioDramaLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * @param page     1-based page index
     * @param listType 1 for the server's list_type 1, anything else for list_type 2
     */
    public void loadRadioDramas(int userId, int page, int pageSize, int listType) {
        MyHomeApi.getInstance().getUserRadioDramas(this, userId, page, pageSize, listType, 325100, tag);
    }

    /** data is the array of dramas, or an object holding it under "list". */
    @Override
    protected ArrayList<Song> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        if (json == null || json.length() <= 2) {
            return songs;
        }
        JSONArray array = json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json).optJSONArray("list");
        if (array == null) {
            return songs;
        }
        for (int i = 0; i < array.length(); i++) {
            Song song = SongParser.parseSongWithUser(array.getJSONObject(i));
            song.setPlayPage(getPlayPage());
            song.setPlaySource(getPlaySource());
            songs.add(song);
        }
        return songs;
    }
}
