/*
 * Song-list search task. search calls searchSonglists with k, pn and ps. parseList turns each
 * entry of the response's list array into a DJSongList whose creator is a User holding the entry's
 * user_id and nickname. fetchUsers reads those creators' ids and requests their portraits through
 * requestUsers.
 */
package com.dalvotix.client.search.task;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.User;
import com.dalvotix.client.search.api2.SearchApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDjListTask extends BaseSearchTask<DJSongList> {
    public SearchDjListTask(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void search(String k, int t, int filterType, int pn, int ps, int sortType) {
        SearchApi.getInstance().searchSonglists(k,pn,ps,this,325100, this.tag);
    }

    @Override
    protected ArrayList<DJSongList> parseList(String response, LogicResult dto) throws JSONException {
        ArrayList<DJSongList> tmpSl = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(response);
        // An empty response object, or one without a list array, yields an empty list rather than
        // an error; getJSONObject still throws JSONException when an element is not an object.
        if(jsonObject.length() > 0){
            JSONArray albums = jsonObject.optJSONArray("list");
            for (int i = 0; albums != null && i < albums.length(); i++) {
                JSONObject jo2 = albums.getJSONObject(i);
                DJSongList dj = new DJSongList();
                dj.setId(jo2.optString("id"));
                dj.setName(jo2.optString("title"));
                dj.setPhotoUrl(jo2.optString("cover_url"));
                dj.setListenersCount(jo2.optLong("hits"));
                dj.setSongCount(jo2.optInt("elements"));

                // Every parsed song list gets a creator here, which fetchUsers depends on when it
                // calls getCreator().getId().
                User user = new User();
                user.setId(jo2.optInt("user_id"));
                user.setName(jo2.optString("nickname"));
                dj.setCreator(user);
                tmpSl.add(dj);
            }
        }
        return tmpSl;
    }

    public void fetchUsers(ArrayList<DJSongList> list) {
        //滤重
        HashMap<Integer, ArrayList<DJSongList>> hm = new HashMap<>();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            int value = list.get(i).getCreator().getId();
            if (!hm.containsKey(value)) {
                hm.put(value, new ArrayList<DJSongList>());
                ids.append(value).append(",");
            }
            hm.get(value).add(list.get(i));
        }
        // A single creator id 42 gives "42," and then "42"; with no song lists ids stays empty and
        // an empty string is requested.
        if (ids.length() > 1) ids.deleteCharAt(ids.length() - 1);
        requestUsers(ids.toString());
    }
}
