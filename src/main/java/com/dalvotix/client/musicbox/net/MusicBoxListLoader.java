/*
 * Fetches the list of ranks through RankApi.getRankList, which sends a cached request with this
 * loader as both response listener and result callback. onResult forwards to onResponseJson, so a
 * cached result takes the same path as a network reply into the ListLogic base and then
 * parseResponse. parseResponse builds one SongRank per array element, with its top song names, and
 * moves the rank with id "list25" to the front.
 */
package com.dalvotix.client.musicbox.net;

import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResultCallback;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.musicbox.SongRank;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicBoxListLoader extends ListLogic implements JsonResultCallback {

    public MusicBoxListLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadList(Object... args) {
        // args are ignored. Request id and tag are the only inputs.
        RankApi.getInstance().getRankList(this, this, 325100, tag);
    }

    @Override
    protected ArrayList parseResponse(String content, LogicResult logicResult) throws JSONException {
        ArrayList<SongRank> songRanks = new ArrayList<>();
        JSONArray array = new JSONArray(content);
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                SongRank songRank = new SongRank();

                songRank.setId(jsonObject.optString("id"));
                songRank.setName(jsonObject.optString("name"));
                songRank.setPhotoUrl(jsonObject.optString("photo"));
                songRank.setBigPhotoUrl(jsonObject.optString("photoBig"));

                // A missing "songs" field leaves the top song names unset. A non-empty value must
                // be JSON array text, otherwise the JSONException aborts the whole list.
                String songs = jsonObject.optString("songs", "");
                String[] strings = null;
                if (!TextUtils.isEmpty(songs)) {
                    JSONArray songsArray = new JSONArray(songs);
                    strings = new String[songsArray.length()];
                    for (int j = 0; j < songsArray.length(); j++) {
                        strings[j] = songsArray.optString(j, "");
                    }
                    songRank.setTopSongNames(strings);
                }
                // The rank with id "list25" is inserted at index 0 and all others are appended.
                // For example, ids A, list25, B give list25, A, B; if several match, the last one
                // ends up first.
                if (!TextUtils.isEmpty(songRank.getId()) && songRank.getId().equals("list25")) {
                    songRanks.add(0, songRank);
                } else {
                    songRanks.add(songRank);
                }
            }
        }
        return songRanks;
    }

    @Override
    public void onResult(JSONObject jsonObject, int id) {
        // Routes the cached-result callback into the normal response handling.
        onResponseJson(jsonObject, id);
    }
}
