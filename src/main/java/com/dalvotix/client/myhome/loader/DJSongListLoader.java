package com.dalvotix.client.myhome.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.DJSongListApi;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The song lists a user created (song/listsonglist), one page at a time, through ListLogic (32500
 * with the page, 32503 when empty).
 */
public class DJSongListLoader extends ListLogic<DJSongList> {

    public DJSongListLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * @param page 1-based page index
     */
    public void loadPage(int userId, int page, int pageSize) {
        DJSongListApi.getInstance().requestUserSongLists(this, userId, page, pageSize, 325100, tag);
    }

    /** data is the array of song lists. */
    @Override
    protected ArrayList<DJSongList> parseList(String json, LogicResult result) throws JSONException {
        ArrayList<DJSongList> lists = new ArrayList<>();
        if (json == null || json.length() <= 2) {
            return lists;
        }
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            DJSongList item = DJSongListParser.parse(array.getJSONObject(i));
            if (item != null) {
                lists.add(item);
            }
        }
        return lists;
    }
}
