/*
 * Loads songs through VlogApi using the two paging arguments passed to loadSongs, with this object
 * as the response listener, and turns the returned JSON array into a list of Song objects. Entries
 * that lack required data are dropped during parsing.
 */
package com.dalvotix.client.vlog.selectMusic;

import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.vlog.VlogApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SongListRequest extends ListLogic<Song> {
    public SongListRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * Expects at least two boxed Integer arguments: fewer throw ArrayIndexOutOfBoundsException,
     * and values of another type throw ClassCastException when cast.
     */
    public void loadSongs(Object... args) {
        VlogApi.getInstance().getSongs((int) args[0], (int) args[1], 325100, tag, this);
    }

    @Override
    protected ArrayList<Song> parseSongs(String json, LogicResult result) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        ArrayList<Song> list = new ArrayList<>();
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Song song = SongParser.parseSongWithUser(jsonArray.optJSONObject(i));
                // Only songs with a positive id, a non-empty type and an attached user are kept,
                // so the list can be shorter than the array or empty.
                if (song.getId() > 0 && !TextUtils.isEmpty(song.getType()) && null != song.getUser())
                    list.add(song);
            }
        }
        return list;
    }
}
