/*
 * Loads one rank's detail page through RankApi and turns the reply into the song list expected by
 * the ListLogic base. While parsing, it reports the rank header (id, name and photos) to the
 * callback with code 1 before returning the songs. The same SongRank, held in a field, then
 * receives the parsed songs.
 */
package com.dalvotix.client.musicbox.net;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.musicbox.SongRank;
import com.dalvotix.client.song.SongParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicBoxDetailLoader extends ListLogic<Song> {

    private SongRank playlist;

    public MusicBoxDetailLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void loadDetail(Object... args) {
        // args must be, in order: rank id (String), page size (int), page index (int) and time
        // (String, with empty meaning no time filter). A wrong type, a null int or fewer than four
        // values throws before any request is sent.
        RankApi.getInstance().getRankDetail(this, 325100, (String) args[0], (int) args[1], (int) args[2], (String) args[3], tag);
    }

    @Override
    protected ArrayList<Song> parseResponse(String content, LogicResult logicResult) throws JSONException {
        // Each parse replaces the previous SongRank, so the field always reflects the latest page.
        playlist = new SongRank();
        JSONObject jsonObject = new JSONObject(content);
        playlist.setId(jsonObject.optString("id"));
        playlist.setName(jsonObject.optString("name"));
        playlist.setPhotoUrl(jsonObject.optString("photo"));
        playlist.setBigPhotoUrl(jsonObject.optString("photoBig"));

        LogicResult logicResult1 = new LogicResult();
        logicResult1.setReturnObject(playlist);
        // The header is sent before the songs are parsed, so the caller gets it even if song
        // parsing throws afterwards.
        logicCallback(logicResult1, 1);

        ArrayList<Song> songs = new ArrayList<>();
        // When "songs" is missing or null, an empty list is returned and the rank's songs stay
        // unset.
        if (!jsonObject.isNull("songs")) {
            JSONArray jsonArray = new JSONArray(jsonObject.getString("songs"));
            for (int i = 0; i < jsonArray.length(); i++) {
                Song song = SongParser.parseSongWithUser(jsonArray.getJSONObject(i));
                songs.add(song);
            }
            playlist.setSongs(songs);
        }
        return songs;
    }
}
