/*
 * Loads a style's ranking as Song objects. load forwards the style id from its first argument to
 * ClassifyApi together with this loader. parse maps each element of the JSON array response to a
 * Song and attaches an uploader User read from the same element.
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

public class ClassifyRecommendSongLoader extends ListLogic<Song> {


    public ClassifyRecommendSongLoader(String url, BaseLogic.LogicCallback callback) {
        super(url, callback);
    }

    public void load(Object... args) {
        // Only args[0] is read, and it must be a String; any extra arguments are ignored.
        ClassifyApi.getInstance().fetchStyleRank(this, (String) args[0], 325100, tag);
    }

    @Override
    protected ArrayList<Song> parse(String json, LogicResult logicResult) throws JSONException {
        // A response that is not a JSON array throws JSONException here; absent fields become an
        // empty string or 0 through the opt getters.
        JSONArray array = new JSONArray(json);
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0, count = array.length(); i < count; ++i) {
            JSONObject object = array.optJSONObject(i);
            Song song = new Song();
            song.setId(object.optInt("songId"));
            song.setName(object.optString("songName"));
            song.setType(object.optString("songKind"));
            // Play source and page come from the loader, not from the JSON, so every song parsed
            // from one response gets the same values.
            song.setPlaySource(getPlaySource());
            song.setPlayPage(getPlayPage());

            User user = new User();
            user.setId(object.optInt("userId"));
            user.setName(object.optString("nickname"));
            user.setPhoto(object.optString("image"));
            song.setUser(user);
            songs.add(song);
        }
        return songs;
    }
}
