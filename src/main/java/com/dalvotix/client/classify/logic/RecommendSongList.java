/*
 * Requests a style ranking through fetchStyleRank, using only the style string, and parses each
 * entry into a Song with a flat uploader.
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

public class RecommendSongList extends ListLogic<Song> {
    public RecommendSongList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void load(Object... args) {
        ClassifyApi.getInstance().fetchStyleRank(this,
                (String) args[0],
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
            // The kind string is taken as sent, with no code mapping.
            song.setType(object.optString("songKind"));
            // A User is always attached, even when the user fields are absent, in which case it
            // holds 0 and empty strings.
            User user = new User();
            user.setId(object.optInt("userId"));
            user.setName(object.optString("nickname"));
            user.setPhoto(object.optString("image"));
            song.setUser(user);
            items.add(song);
        }
        return items;
    }
}
