/*
 * Fetches recommended songs for a style and turns the JSON array response into Song objects. load
 * passes the style id and an Integer from its first two arguments to ClassifyApi along with this
 * loader. parse reads each element's id, name and numeric kind code, and attaches a User only when
 * a nested user object is present.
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

public class ClassifySongLoader extends ListLogic<Song> {


    public ClassifySongLoader(String url, BaseLogic.LogicCallback callback) {
        super(url, callback);
    }

    public void load(Object... args) {
        // Both args[0] as a String and args[1] as an Integer are required; fewer arguments or
        // other types throw before any request is made.
        ClassifyApi.getInstance().fetchRecommendedSongLists(this, (String) args[0], (Integer) args[1], 325100, tag);
    }

    @Override
    protected ArrayList<Song> parse(String json, LogicResult logicResult) throws JSONException {
        JSONArray array = new JSONArray(json);
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0, count = array.length(); i < count; ++i) {
            JSONObject object = array.optJSONObject(i);
            Song song = new Song();
            song.setId(object.optInt("songId"));
            song.setName(object.optString("songName"));
            // "SK" kind code: 1 -> "yc", 2 -> "fc", anything else -> "bz"
            int kind = object.optInt("SK");
            String songkind;
            if (kind == 1) {
                songkind = "yc";
            } else if (kind == 2) {
                songkind = "fc";
            } else {
                songkind = "bz";
            }
            song.setType(songkind);
            // Here the user data is a nested, optional object with short keys; when it is missing
            // or not an object, setUser is skipped for that song.
            JSONObject userJson = object.optJSONObject("user");
            if (userJson != null) {
                User user = new User();
                user.setId(userJson.optInt("ID"));
                user.setName(userJson.optString("NN"));
                user.setPhoto(userJson.optString("I"));
                song.setUser(user);
            }
            songs.add(song);
        }
        return songs;
    }

}
