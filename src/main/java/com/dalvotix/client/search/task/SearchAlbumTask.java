/*
 * Album search task. search sends k, pn and ps to searchAlbums, and parseList reads the response's
 * list array into SearchAlbumEntity objects. fetchUsers gathers the albums' distinct user ids and
 * requests their portraits through requestUsers.
 */
package com.dalvotix.client.search.task;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.search.api2.SearchApi;
import com.dalvotix.client.search.entity.SearchAlbumEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAlbumTask extends BaseSearchTask<SearchAlbumEntity> {

    public SearchAlbumTask(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void search(String k, int t, int filterType, int pn, int ps, int sortType) {
        SearchApi.getInstance().searchAlbums(k,pn,ps,this,325100, this.tag);
    }

    public void fetchUsers(ArrayList<SearchAlbumEntity> list) {
        //滤重
        HashMap<Integer, ArrayList<SearchAlbumEntity>> hm = new HashMap<>();
        // Each distinct user id is appended once, in first-seen order, followed by a comma; user
        // ids 7, 3, 7 give "7,3," and then "7,3" once the trailing comma is removed below.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            int value = list.get(i).getUser_id();
            if (!hm.containsKey(value)) {
                hm.put(value, new ArrayList<SearchAlbumEntity>());
                ids.append(value).append(",");
            }
            hm.get(value).add(list.get(i));
        }
        // An empty list leaves ids empty, so requestUsers receives an empty string.
        if (ids.length() > 1) ids.deleteCharAt(ids.length() - 1);
        requestUsers(ids.toString());
    }


    @Override
    protected ArrayList<SearchAlbumEntity> parseList(String response, LogicResult dto) throws JSONException {
        JSONObject jo = new JSONObject(response);
        JSONArray jsonArray = jo.optJSONArray("list");
        return parseArray(jsonArray,SearchAlbumEntity.class);
    }
}
