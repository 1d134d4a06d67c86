/*
 * Requests the newest songs for a category through ClassifyApi and turns the JSON array passed to
 * parse into Song objects, each with its uploader as a User. The creation time stored on each song
 * is the result of DateUtil.twoDateDistance between that song's creation time and now.
 */
package com.dalvotix.client.classify.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.classify.api.ClassifyApi;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentSongLoader extends ListLogic<Song> {

    public RecentSongLoader(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * Expects a String at index 0 and an Integer at index 1; other types throw ClassCastException,
     * and fewer than two arguments throw ArrayIndexOutOfBoundsException.
     */
    public void loadRecentSongs(Object... paramters) {
        ClassifyApi.getInstance().fetchNewestSongs(this, (String) paramters[0], (Integer) paramters[1], 325100, tag);
    }

    @Override
    protected ArrayList<Song> parse(String response, LogicResult result) throws JSONException {
        JSONArray songsArray = new JSONArray(response);
        ArrayList<Song> list = new ArrayList<Song>();
        for (int i = 0, n = songsArray.length(); i < n; i++) {
            JSONObject songObject = songsArray.optJSONObject(i);
            Song song = new Song();
            // Missing fields fall back to the opt defaults: 0 for numbers and an empty string for
            // text.
            song.setId(songObject.optInt("songId"));
            song.setName(songObject.optString("songName"));
            song.setType(songObject.optString("songKind"));
            song.setPlayCount(songObject.optLong("playTotal"));
            song.setComments(songObject.optLong("comments"));
            // createtime is in seconds and is scaled to milliseconds to match
            // System.currentTimeMillis; for example, 1600000000 becomes 1600000000000.
            song.setCreatTime(DateUtil.twoDateDistance(MyApplication.getContext(), (long) (songObject.optLong("createtime") * 1000), System.currentTimeMillis()));

            User user = new User();
            user.setId(songObject.optInt("userId"));
            user.setName(songObject.optString("nickname"));
            user.setPhoto(songObject.optString("image"));
            song.setUser(user);
            list.add(song);
        }
        return list;
    }
}
