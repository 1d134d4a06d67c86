/*
 * Loads one page of a musician's song list and turns the returned JSON array into Song objects for
 * the ListLogic base. loadPage forwards the first two varargs as integers. parseData walks each
 * array element and takes its song from a "song" key, else from a "Song" key, else starts an empty
 * Song. It then attaches the user parsed from that element.
 */
package com.dalvotix.client.doki.logic;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.song.SongParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DokiSongLoader extends ListLogic<Song> {
    public DokiSongLoader(String str, BaseLogic.LogicCallback logicCallback) {
        super(str, logicCallback);
    }

    public void loadPage(Object... objArr) {
        // objArr must hold at least two Integer values: fewer throws
        // ArrayIndexOutOfBoundsException, and any other type throws ClassCastException.
        RankApi.getInstance().loadMusicianList(this, 325100, (Integer) objArr[0], (Integer) objArr[1], this.tag);
    }

    @Override
    protected ArrayList<Song> parseData(String str, LogicResult logicResult) throws JSONException {
        JSONArray jSONArray = new JSONArray(str);
        ArrayList<Song> arrayList = new ArrayList<>();
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObject = jSONArray.getJSONObject(i);
            Song song;
            // A value of "[]" counts as absent, so an element with "song":"[]" and a real "Song"
            // object still parses the latter.
            if (jSONObject.has("song") && !"[]".equals(jSONObject.getString("song"))) {
                song = SongParser.parseSongFields(new JSONObject(jSONObject.getString("song")));
            } else if (!jSONObject.has("Song") || "[]".equals(jSONObject.getString("Song"))) {
                song = new Song();
            } else {
                song = SongParser.parseSongFields(new JSONObject(jSONObject.getString("Song")));
            }
            // The user is parsed from the outer element, not from the song object.
            User parseUser = SongParser.parseUser(jSONObject);
            song.setUser(parseUser);
            // When no user parses, the song keeps whatever photo, name and id its own fields gave
            // it.
            if (parseUser != null) {
                song.setPhoto(parseUser.getPhoto());
                song.setUserName(parseUser.getName());
                song.setUserId(parseUser.getId());
            }
            arrayList.add(song);
        }
        return arrayList;
    }
}
