/*
 * Song search task that can also report a matched member. search forwards all six parameters to
 * searchSongs. parseList first sends a CertainMember with callback code 3 when the response
 * carries one with a non-zero ID, and then builds Song objects from songArray. Each song is tagged
 * with fixed play page and play source labels and, when a search session exists, with the
 * session's input string and an input-type label. fetchUsers collects the distinct singer ids and
 * passes them to requestUsers.
 */
package com.dalvotix.client.search.task;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.model.CertainMember;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.search.api2.SearchApi;
import com.dalvotix.client.search.session.SearchSessionManager;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSongMemberTask extends BaseSearchTask<Song> {
    public SearchSongMemberTask(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void search(String k, int t, int filterType, int pn, int ps, int sortType) {
        SearchApi.getInstance().searchSongs(k,t,filterType,pn,ps,sortType,this,325100, this.tag);
    }

    public void fetchUsers(ArrayList<Song> list) {
        //滤重
        HashMap<Integer, ArrayList<Song>> hm = new HashMap<>();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            int value = list.get(i).getUser().getId();
            if (!hm.containsKey(value)) {
                hm.put(value, new ArrayList<Song>());
                ids.append(value).append(",");
            }
            hm.get(value).add(list.get(i));
        }
        if (ids.length() > 1) ids.deleteCharAt(ids.length() - 1);
        requestUsers(ids.toString());
    }

    @Override
    protected ArrayList<Song> parseList(String response, LogicResult dto) throws JSONException {
        ArrayList<Song> tmpSl = new ArrayList<>();

        JSONObject jsonObject = new JSONObject(response);

        //certainMember
        JSONObject certainMember = jsonObject.optJSONObject("certainMember");
        // length() > 2 requires more than two keys, so a certainMember object with two or fewer
        // fields is never handed to Gson.
        if(certainMember != null && certainMember.length() > 2){
            CertainMember certainMember1 = GsonUtil.getInstall().fromJson(certainMember.toString(),CertainMember.class);
            if (certainMember1 != null && certainMember1.getID() != 0) {
                // The member goes out on its own callback during parsing, before the song list is
                // returned to ListLogic.
                LogicResult logicResult = new LogicResult();
                logicResult.setSuccess(true);
                logicResult.setReturnObject(certainMember1);
                logicCallback(logicResult, 3);
            }
        }

        //songArray
        if(jsonObject.length() > 0){
            JSONArray songArray = jsonObject.optJSONArray("songArray");
            // getInt, getString and getLong throw JSONException when a key is missing or has the
            // wrong type, which aborts the whole parse rather than skipping that one song.
            for (int i = 0; i < songArray.length(); i++) {
                JSONObject db = songArray.getJSONObject(i);
                Song s = new Song();
                s.setId(db.getInt("songId"));
                s.setName(db.getString("songName"));
                s.setRq(db.getLong("popularity"));

                // Type 1 maps to "yc", 2 to "fc", and any other value to "bz".
                int type = db.getInt("type");
                if (!db.isNull("type")) {
                    if (type == 1) {
                        s.setType("yc");
                    } else if (type == 2) {
                        s.setType("fc");
                    } else {
                        s.setType("bz");
                    }
                }

                User u = new User();
                u.setId(db.getInt("singerId"));
                u.setName(db.getString("singer"));
                // Bigv is optional: optInt gives 0 when it is absent.
                u.setBigv(db.optInt("Bigv"));
                s.setUser(u);

                s.setPlayPage("发现页");
                s.setPlaySource("搜索");

                // Session data is read from the SearchSessionManager singleton at parse time, so
                // it reflects the session state when the response is parsed.
                if(SearchSessionManager.getInstance().getSession() != null){
                    String type2;
                    type2 = SearchSessionManager.getInstance().getSession().getState().getType();
                    s.setSearchName(SearchSessionManager.getInstance().getSession().getState().getInputString());
                    // A null type becomes "" so the string switch does not throw; codes other than
                    // "1" to "4" leave the input type unset.
                    if (type2 == null) {
                        type2 = "";
                    }
                    switch (type2){
                        case "1":
                            s.setInputType("手工全部输入");
                            break;
                        case "2":
                            s.setInputType("手工部分输入");
                            break;
                        case "3":
                            s.setInputType("历史搜索");
                            break;
                        case "4":
                            s.setInputType("热门搜索");
                            break;
                    }
                }

                tmpSl.add(s);
            }
        }
        return tmpSl;
    }
}
