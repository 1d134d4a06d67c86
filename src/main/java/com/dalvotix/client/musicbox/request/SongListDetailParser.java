/*
 * Loads one rank list's detail page and parses it into a header Rank plus that page of songs.
 * loadSongList unpacks positional arguments into an uncached RankApi detail request. parseResponse
 * first reports the header through the callback with code 1, then returns the parsed songs, which
 * are also attached to the header. The songList field keeps the header of the latest parsed page.
 */
package com.dalvotix.client.musicbox.request;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.musicbox.Rank;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListDetailParser extends ListLogic<Song> {

    /**
     * Replaced on every parse, so it always reflects the last reply.
     */
    private Rank songList;

    public SongListDetailParser(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * objects must be songListId String, pageSize Integer, page Integer, time String, in that
     * order; fewer items or other types throw before any request.
     */
    public void loadSongList(Object... objects) {
        RankApi.getInstance().requestRankDetail(this, 325100, (String) objects[0],
                (int) objects[1], (int) objects[2], (String) objects[3], tag);
    }

    @Override
    protected ArrayList<Song> parseResponse(String json, LogicResult logicResult) throws JSONException {
        songList = new Rank();

        JSONObject jsonObject = new JSONObject(json);
        songList.setId(jsonObject.optString("id"));
        songList.setName(jsonObject.optString("name"));
        songList.setPhotoUrl(jsonObject.optString("photo"));
        songList.setBigPhotoUrl(jsonObject.optString("photoBig"));

        LogicResult logicResult1 = new LogicResult();
        logicResult1.setReturnObject(songList);
        // The header is reported before the songs are parsed, so the caller gets it even if the
        // song array then fails.
        logicCallback(logicResult1, 1);

        ArrayList<Song> songs = new ArrayList<>();
        // A missing or null "songs" field returns an empty list and leaves the header's songs
        // unset.
        if (!jsonObject.isNull("songs")) {
            JSONArray jsonArray = new JSONArray(jsonObject.getString("songs"));
            for (int i = 0; i < jsonArray.length(); i++) {
                songs.add(SongParser.parseSongWithUser(jsonArray.getJSONObject(i)));
            }
            songList.setSongs(songs);
        }
        return songs;
    }

}
