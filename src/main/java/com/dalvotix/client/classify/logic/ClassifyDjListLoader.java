/*
 * Turns a style's DJ song-list response into DJSongList objects. load asks ClassifyApi for song
 * lists for the style id given as its first argument and passes this loader along. parse converts
 * the returned JSON array into a list with one entry per element, each carrying a creator User
 * built from the same element.
 */
package com.dalvotix.client.classify.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.classify.api.ClassifyApi;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyDjListLoader extends ListLogic<DJSongList> {

    public ClassifyDjListLoader(String url, BaseLogic.LogicCallback callback) {
        super(url, callback);
    }

    /**
     * args[0] must be a String, or the call fails with ArrayIndexOutOfBoundsException or
     * ClassCastException; the 1 and 325100 are sent unchanged on every call.
     */
    public void load(Object... args) {
        ClassifyApi.getInstance().fetchStyleSongLists(this, (String) args[0], 1, 325100, tag);
    }

    @Override
    protected ArrayList<DJSongList> parse(String json, LogicResult logicResult) throws JSONException {

        // The body must be a top-level JSON array, or the JSONArray constructor throws the
        // JSONException that parse declares; missing fields fall back to org.json defaults, an
        // empty string for text and 0 for counts and the user id.
        JSONArray array = new JSONArray(json);
        ArrayList<DJSongList> songLists = new ArrayList<>();
        for (int i = 0, count = array.length(); i < count; ++i) {
            JSONObject object = array.optJSONObject(i);
            DJSongList songlist = new DJSongList();

            songlist.setId(object.optString("songListId"));
            songlist.setName(object.optString("title"));
            songlist.setPhotoUrl(object.optString("image"));
            songlist.setListenersCount(object.optLong("playTotal"));
            songlist.setCollects(object.optLong("collect"));

            User user = new User();
            user.setId(object.optInt("userId"));
            user.setName(object.optString("nickName"));
            songlist.setCreator(user);

            songLists.add(songlist);
        }
        return songLists;
    }
}
