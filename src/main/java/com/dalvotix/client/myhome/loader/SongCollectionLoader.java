package com.dalvotix.client.myhome.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.api.SongCollectionApi;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's collected songs (song/collection). The list comes back through ListLogic:
 * 32500 with the songs, 32503 when there are none, 32501/32502/32504 on failures.
 */
public class SongCollectionLoader extends ListLogic<Song> {

    public static final int REQUEST_COLLECTION = 325100;

    public SongCollectionLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * Asks for the whole collection again.
     */
    public void refresh(Object... args) {
        SongCollectionApi.getInstance().getSongCollection(this, null, REQUEST_COLLECTION, tag);
    }

    /**
     * Each entry is a song in the server's short keys, with its uploader under "user".
     */
    @Override
    protected ArrayList<Song> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                songs.add(SongParser.parseSongWithUser(item));
            }
        }
        return songs;
    }
}
