/*
 * Loads songs in one of two modes chosen by byCategory: by style string or by two integer
 * arguments. load and parseResponse both branch on the same flag, so it must not change between a
 * request and the parsing of its response, or the body is read with the wrong parser.
 */
package com.dalvotix.client.classify.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.classify.api.ClassifyApi;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SongSearchList extends ListLogic<Song> {
    /**
     * Defaults to false, which is style mode.
     */
    private boolean byCategory;

    public SongSearchList(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void setByCategory(boolean byCategory) {
        this.byCategory = byCategory;
    }

    public void load(Object... args) {
        if (!byCategory) {
            // Style mode needs args[0] to be a String; the other request values are fixed.
            ClassifyApi.getInstance().fetchSongsByStyle(this,
                    (String) args[0], 1,
                    325100, tag);
        } else {
            // Category mode needs two Integer arguments instead of a style string.
            ClassifyApi.getInstance().fetchRecommendAreaSongs(this,
                    (Integer) args[0], (Integer) args[1],
                    325100, tag);
        }
    }


    @Override
    protected ArrayList<Song> parseResponse(String result, LogicResult res) throws JSONException {
        ArrayList<Song> items;
        if (!byCategory) {
            // In style mode the raw body goes straight to TypeRequest.parseSongs; in category mode
            // it is first read as a JSON array, which throws JSONException when it is not one.
            items = TypeRequest.parseSongs(result);
        } else {
            JSONArray more = new JSONArray(result);
            items = TypeRequest.parseSongList(more);
        }
        return items;
    }

}
