/*
 * Requests DJ playlists for a style through ClassifyApi and turns the JSON array in the response
 * body into DJSongList items. Each item gets a creator User built from fields of the same JSON
 * object.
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

public class DjPlaylistList extends ListLogic<DJSongList> {
    public DjPlaylistList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void load(Object... args) {
        // Only args[0] varies; the other request values are fixed here. A non-String args[0]
        // throws ClassCastException, and empty args throw ArrayIndexOutOfBoundsException.
        ClassifyApi.getInstance().fetchStyleSongLists(this,
                (String) args[0], 1,
                325100, tag);
    }

    @Override
    protected ArrayList<DJSongList> parseResponse(String result, LogicResult res) throws JSONException {
        // Throws JSONException when the body is not a top-level JSON array.
        JSONArray more = new JSONArray(result);
        ArrayList<DJSongList> items = new ArrayList<>();
        for (int i = 0, count = more.length(); i < count; i++) {
            // Missing fields fall back to the opt* defaults, an empty string or 0, rather than
            // failing the whole list.
            JSONObject object = more.optJSONObject(i);
            DJSongList songList = new DJSongList();
            songList.setId(object.optString("songListId"));
            songList.setName(object.optString("title"));
            songList.setPhotoUrl(object.optString("image"));
            songList.setListenersCount(object.optLong("playTotal"));
            songList.setCollects(object.optLong("collect"));
            User creator = new User();
            creator.setId(object.optInt("userId"));
            creator.setName(object.optString("nickName"));
            songList.setCreator(creator);
            items.add(songList);
        }
        return items;
    }
}
