/*
 * Overall search task. search calls searchOverall with k, pn and a fixed 3, and the combined
 * response is split into sections. handleJson replaces the base list handling: it returns the
 * parsed songs with code 32500 and then requests their singers' portraits. Every other section is
 * reported during parsing on its own pair of codes, one carrying a list when entries exist and one
 * with no payload when the section is empty: top results 9 and 10, videos 1 and 2, song lists 3
 * and 4, albums 5 and 6, musicians 7 and 8.
 */
package com.dalvotix.client.search.task;

import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.google.gson.JsonSyntaxException;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.search.api2.SearchApi;
import com.dalvotix.client.search.entity.SearchAlbumEntity;
import com.dalvotix.client.search.entity.SearchMVEntity;
import com.dalvotix.client.search.entity.SearchTopEntity;
import com.dalvotix.client.search.session.SearchSessionManager;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSongTask extends BaseSearchTask<Song> {


    public SearchSongTask(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void search(String k, int pn, int ps) {
        SearchApi.getInstance().searchOverall(k,pn,3,this,325100, this.tag);
    }

    @Override
    protected void handleJson(JSONObject jsonObject) {
        try {
            // parseResult judges success from the envelope, and the data string is checked
            // separately, so a successful envelope with empty data ends on code 32503 with the
            // result's message instead of an empty list.
            LogicResult result = parseResult(jsonObject);
            KGLog.d(tag, jsonObject.toString());
            if (result.isSuccess()) {
                String response = getDataString(jsonObject);
                if (TextUtils.isEmpty(response)) {
                    logicCallback(result.getMessage(), 32503);
                    return;
                }
                // parseList sends the section callbacks (top, videos, song lists, albums,
                // musicians) while it runs, so listeners receive those codes before 32500.
                ArrayList<Song> list = parseList(response, result);
                onListParsed(list, jsonObject);
                result.setReturnObject(list);
                logicCallback(result, 32500);
                // Portraits are requested only after the list callback, using the parsed songs'
                // singer ids; an empty song list still sends a request with an empty id string.
                fetchUsers(list);
            } else logicCallback(result.getMessage(), 32504);
        } catch (JSONException e) {
            // Malformed JSON (JSONException) and Gson mapping errors (JsonSyntaxException from the
            // section parsers) both end on code 32501 with the server error string; when the
            // failure comes part-way through, section callbacks sent before it have already gone
            // out.
            e.printStackTrace();
            logicCallback(getContextString(R.string.server_err), 32501);
        } catch (JsonSyntaxException e1) {
            e1.printStackTrace();
            logicCallback(getContextString(R.string.server_err), 32501);
        }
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
        // Songs by singers 9, 9 and 4 give "9,4," and then "9,4".
        if (ids.length() > 1) ids.deleteCharAt(ids.length() - 1);
        requestUsers(ids.toString());
    }

    @Override
    protected ArrayList<Song> parseList(String response, LogicResult dto) throws JSONException {

        JSONObject jo = new JSONObject(response);
        ArrayList<Song> list = new ArrayList<>();
        // An empty data object returns an empty list and sends no section callbacks; a non-empty
        // one is expected to hold the list object that every section except the top results is
        // read from.
        if(jo.length() > 0){
            //TOP
            JSONArray topArray = jo.optJSONArray("searchTop");
            // searchTop sits at the top level of the data, beside list, unlike the other sections.
            handleSearchTop(topArray);
            //单曲
            JSONObject listObject = jo.optJSONObject("list");
            // Songs are the only section added to the returned list; the other sections are
            // delivered only through callbacks.
            JSONArray songs = listObject.optJSONArray("songs");
            parseSongs(list, songs);
            //视频
            JSONArray jsonArray =  listObject.optJSONArray("videos");
            parseMvs(jsonArray);
            //专题
            JSONArray albums = listObject.optJSONArray("songlists");
            parseSongLists(albums);
            //专辑
            JSONArray albums2 = listObject.optJSONArray("albums");
            parseAlbums(albums2);
            //乐人
            JSONArray musicians = listObject.optJSONArray("musicians");
            parseMusicians(musicians);
        }
        return list;
    }

    /**
     * Parses the top results into SearchTopEntity objects, drops any whose kind lies outside 1 to
     * 5, and reports the rest with code 9. It sends code 10 when the array is missing or empty, or
     * when nothing is left after filtering.
     */
    private void handleSearchTop(JSONArray jsonArray) {
        if(jsonArray == null || jsonArray.length() == 0) {
            logicCallback(10);
            return;
        }
        ArrayList<SearchTopEntity> list = parseArray(jsonArray,SearchTopEntity.class);
        ArrayList<SearchTopEntity> delList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SearchTopEntity searchTopEntity = list.get(i);
            // Kind 5 entries that carry a user get isFollow set to -1 before delivery.
            if (searchTopEntity.getKind() == 5 && searchTopEntity.toUser() != null) {
                searchTopEntity.toUser().setIsFollow(-1);
            }
            if (searchTopEntity.getKind() < 1 || searchTopEntity.getKind() > 5){
                delList.add(searchTopEntity);
            }
        }
        // Removal is deferred to a separate list, because removing inside the index loop would
        // skip the element that follows each removed one.
        list.removeAll(delList);

        if (!list.isEmpty()) {
            LogicResult result = new LogicResult();
            result.setReturnObject(list);
            logicCallback(result, 9);
        } else {
            logicCallback(10);
        }

    }

    /**
     * 解析专题(Dj)
     *
     * @param albums
     */
    private void parseSongLists(JSONArray albums) throws JSONException {
        // Each entry becomes a DJSongList built the same way as in the song-list search and is
        // sent with code 3; a non-object element makes getJSONObject throw, and handleJson turns
        // that into code 32501.
        if (albums != null && albums.length() > 0) {
            ArrayList<DJSongList> tmpSl = new ArrayList<>();
            for (int i = 0; i < albums.length(); i++) {
                JSONObject jo2 = albums.getJSONObject(i);
                DJSongList dj = new DJSongList();
                dj.setId(jo2.optString("id"));
                dj.setName(jo2.optString("title"));
                dj.setPhotoUrl(jo2.optString("cover_url"));
                dj.setListenersCount(jo2.optLong("hits"));
                dj.setSongCount(jo2.optInt("elements"));
                User user = new User();
                user.setId(jo2.optInt("user_id"));
                user.setName(jo2.optString("nickname"));
                dj.setCreator(user);
                tmpSl.add(dj);
            }
            LogicResult logicResult = new LogicResult();
            logicResult.setReturnObject(tmpSl);
            logicCallback(logicResult, 3);
        } else {
            logicCallback(4);
        }
    }

    /**
     * 解析视频
     *
     * @param jsonArray
     */
    private void parseMvs(JSONArray jsonArray) {
        // Gson maps each video from the element's string form; a JsonSyntaxException here
        // propagates to handleJson.
        ArrayList<SearchMVEntity> tmpVideoList = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                tmpVideoList.add(GsonUtil.getInstall().fromJson(jsonArray.optString(i),SearchMVEntity.class));
            }
            LogicResult logicResult = new LogicResult();
            logicResult.setReturnObject(tmpVideoList);
            logicCallback(logicResult, 1);
        } else {
            logicCallback(2);
        }
    }

    /**
     * 解析专辑
     *
     * @param jsonArray
     */
    private void parseAlbums(JSONArray jsonArray) {
        ArrayList<SearchAlbumEntity> tmpVideoList = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Albums are mapped the same way as videos and delivered with code 5, or with code
                // 6 when the array is absent or empty.
                tmpVideoList.add(GsonUtil.getInstall().fromJson(jsonArray.optString(i),SearchAlbumEntity.class));
            }
            LogicResult logicResult = new LogicResult();
            logicResult.setReturnObject(tmpVideoList);
            logicCallback(logicResult, 5);
        } else {
            logicCallback(6);
        }
    }

    /**
     *
     * 解析乐人
     */
    private void parseMusicians(JSONArray jsonArray) {
        ArrayList<User> tmpList = new ArrayList<>();
        if (null != jsonArray && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Musicians are mapped directly to User by Gson and delivered with code 7, or with
                // code 8 when the array is absent or empty.
                tmpList.add(GsonUtil.getInstall().fromJson(jsonArray.optString(i),User.class));
            }
            LogicResult compoundDto = new LogicResult();
            compoundDto.setReturnObject(tmpList);
            logicCallback(compoundDto, 7);
        } else {
            logicCallback(8);
        }
    }

    /**
     *
     * 解析单曲
     */
    private void parseSongs(ArrayList<Song> list, JSONArray songs) throws JSONException {
        // A missing or empty songs array leaves list unchanged and sends no callback of its own.
        if (songs != null && songs.length() > 0) {
            for (int i = 0; i < songs.length(); i++) {
                Song s = new Song();
                JSONObject jo2 = songs.optJSONObject(i);

                s.setId(jo2.getInt("songId"));
                s.setName(jo2.getString("songName"));
                s.setRq(jo2.getLong("popularity"));

                // Type mapping and session labels follow the member search, but here the singer
                // name comes from nickname and no Bigv value is read.
                int type = jo2.getInt("type");
                if (!jo2.isNull("type")) {
                    if (type == 1) {
                        s.setType("yc");
                    } else if (type == 2) {
                        s.setType("fc");
                    } else {
                        s.setType("bz");
                    }
                }

                User u = new User();
                u.setId(jo2.getInt("singerId"));
                u.setName(jo2.getString("nickname"));
                s.setUser(u);

                if(SearchSessionManager.getInstance().getSession() != null){
                    String type2;
                    type2 = SearchSessionManager.getInstance().getSession().getState().getType();
                    s.setSearchName(SearchSessionManager.getInstance().getSession().getState().getInputString());
                    // A null session type is switched as "", so no input type is set and no
                    // exception is thrown.
                    switch (type2 == null ? "" : type2){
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

                list.add(s);
            }
        }
    }
}
