/*
 * Requests the rank list and turns the server's JSON array into Rank objects for a list screen.
 * loadRankList registers this object as both listeners, so cached and fresh replies arrive here.
 * onResponse forwards them to the inherited onResponseJson, and parseResponse builds the list. One
 * entry is moved to the front by its id.
 */
package com.dalvotix.client.musicbox.request;

import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.musicbox.Rank;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankListParser extends ListLogic implements JsonResponseListener {

    public RankListParser(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * Any arguments are ignored; the request code 325100 and the instance tag are fixed.
     */
    public void loadRankList(Object... objects) {
        RankApi.getInstance().requestRankList(this, this, 325100, tag);
    }

    @Override
    protected ArrayList parseResponse(String json, LogicResult logicResult) throws JSONException {
        ArrayList<Rank> rankList = new ArrayList<>();
        // The body must be a top-level JSON array; an object here throws JSONException out of
        // parseResponse.
        JSONArray jsonArray = new JSONArray(json);

        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Rank rank = new Rank();
                rank.setId(jsonObject.optString("id"));
                rank.setName(jsonObject.optString("name"));
                rank.setPhotoUrl(jsonObject.optString("photo"));
                rank.setBigPhotoUrl(jsonObject.optString("photoBig"));

                //解析top排行的歌曲名称
                final String songs = jsonObject.optString("songs", "");
                // "songs" holds the top song names as JSON array text. A missing field gives ""
                // and leaves the names unset, and a missing slot becomes an empty name.
                if (!TextUtils.isEmpty(songs)) {
                    JSONArray songsJson = new JSONArray(songs);
                    String[] songNames = new String[songsJson.length()];
                    for (int j = 0; j < songsJson.length(); j++) {
                        songNames[j] = songsJson.optString(j, "");
                    }
                    rank.setTopSongNames(songNames);
                }

                // The entry with id "list25" goes to index 0, so ids a, list25, b come out as
                // list25, a, b. If several entries share that id, each later one is inserted ahead
                // of the earlier ones.
                if (!TextUtils.isEmpty(rank.getId()) && rank.getId().equals("list25")) {
                    rankList.add(0, rank);
                } else {
                    rankList.add(rank);
                }

            }
        }

        return rankList;
    }

    @Override
    public void onResponse(JSONObject response, int actionId) {
        // Both listener paths end in the same handler with the same action id.
        onResponseJson(response, actionId);
    }
}
