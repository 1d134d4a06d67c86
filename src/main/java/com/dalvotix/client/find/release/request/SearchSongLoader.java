package com.dalvotix.client.find.release.request;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Song search of the publish page's song picker through go/search with t=0, filtered by song
 * type (filterType 1 yc, 2 fc, 3 bz, 0 all). The songs are the answer's "songArray".
 */
public class SearchSongLoader extends TypedListLoader<Song> {

    public SearchSongLoader(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void search(String key, Integer type, Integer page, Integer pageSize) {
        listType = 0;
        SearchApi.getInstance().search(this, key, 0, type, page, pageSize, 0, 325100, tag);
    }

    @Override
    public ArrayList<Song> parseItems(String json) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        if (json != null && json.length() > 0) {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Song song = SongParser.parseSongWithUser(array.getJSONObject(i));
                if (song != null && song.getUser() == null) {
                    // go/search rows carry the singer flat (singerId, singer), as SearchResultParser reads them
                    User user = new User();
                    user.setId(array.getJSONObject(i).optInt("singerId"));
                    user.setName(array.getJSONObject(i).optString("singer"));
                    song.setUser(user);
                }
                if (song != null) {
                    songs.add(song);
                }
            }
        }
        return songs;
    }
}
