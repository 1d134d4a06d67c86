/*
 * Requests a song list through fetchRecommendedSongLists and parses each entry into a Song. Here
 * the song kind comes as a numeric code and the uploader as a nested object with short field
 * names.
 */
package com.dalvotix.client.classify.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.classify.api.ClassifyApi;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankedSongList extends ListLogic<Song> {
    public RankedSongList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void load(Object... args) {
        // args[0] must be a String and args[1] an Integer.
        ClassifyApi.getInstance().fetchRecommendedSongLists(this,
                (String) args[0], (Integer) args[1],
                325100, tag);
    }

    @Override
    protected ArrayList<Song> parseResponse(String result, LogicResult res) throws JSONException {
        JSONArray more = new JSONArray(result);
        ArrayList<Song> items = new ArrayList<>();
        for (int i = 0, count = more.length(); i < count; i++) {
            JSONObject object = more.optJSONObject(i);
            Song song = new Song();
            song.setId(object.optInt("songId"));
            song.setName(object.optString("songName"));
            int sk = object.optInt("SK");
            // song kind code: 1 = yc, 2 = fc, otherwise bz
            song.setType(sk == 1 ? "yc" : sk == 2 ? "fc" : "bz");
            JSONObject userData = object.optJSONObject("user");
            // When there is no nested user object, the song is left with no User at all, whereas
            // the other lists always attach one.
            if (userData != null) {
                User user = new User();
                user.setId(userData.optInt("ID"));
                user.setName(userData.optString("NN"));
                user.setPhoto(userData.optString("I"));
                song.setUser(user);
            }
            items.add(song);
        }
        return items;
    }
}
