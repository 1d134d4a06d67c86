/*
 * Loads DJ song lists page by page, creates a new list and removes collected ones, and reports
 * each outcome to the logic callback with an integer code. Paged loads go through DJSongListApi
 * with flag 325100, and their JSON arrays are turned into lists by parseSongListArray, whether
 * they arrive through parseList or through onResult. createSongList and removeFromCollection use
 * anonymous listeners that handle their own responses but pass errors back to onErrorResponse with
 * flags 1 and 4. The mode field, set before loading, decides whether parseList also writes the
 * lists into DjSongListCache.
 */
package com.dalvotix.client.dj.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.JsonResultCallback;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.ActionLogger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.database.UserCacheDb;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.myhome.UserApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DJSongListLoader extends ListLogic<DJSongList> implements JsonResultCallback{

    /**
     * Defaults to 0; only the value 1 makes parseList save the parsed lists to the database cache.
     */
    private int mode;

    /**
     * 构建一个逻辑类对象
     *
     * @param tag      逻辑类的标志
     * @param callback 逻辑回调
     */
    public DJSongListLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    /**
     * Reads four ints from args in a fixed order: page index, page size, type and refresh flag; a
     * missing or non-Integer argument throws at the cast. Type 1 requests created lists and type 2
     * collected ones, and any other type sends nothing. When refresh is 1, null is passed as the
     * second callback; otherwise this loader is passed.
     */
    public void loadByType(Object... args) {
        int pageIndex = (int) args[0];
        int pageSize = (int) args[1];
        int type = (int)args[2];
        int refresh = (int) args[3];

        switch (type){
            case 1://创建的
                DJSongListApi.getInstance().getSongsInList(this,refresh == 1? null : this,pageIndex, pageSize,325100,tag);
                break;
            case 2://收藏的
                DJSongListApi.getInstance().getCollectionList(this,refresh == 1? null : this,pageIndex, pageSize,325100,tag);
                break;
        }
    }

    @Override
    protected ArrayList<DJSongList> parseList(String jsonStr, LogicResult result) throws JSONException {

        ArrayList<DJSongList> results = parseSongListArray(jsonStr,result);

        // in mode 1 the loaded lists are also stored in the database
        if(results != null && results.size() > 0 && mode == 1){
            // The cache receives a separate list, so clearing it afterwards leaves the returned
            // results untouched.
            ArrayList<DJSongList> insertResult = new ArrayList<>();
            insertResult.addAll(results);

            DjSongListCache.saveSongLists(MyApplication.getContext(),insertResult);

            insertResult.clear();
        }

        return results;
    }

    /**
     * Returns an empty list for null or for text of two characters or fewer, such as "[]", without
     * parsing it. Longer text must be a JSON array of objects, or a JSONException reaches the
     * caller. Entries for which DJSongListParser returns null are dropped, so an array of three
     * with one such entry gives a list of two.
     */
    protected ArrayList<DJSongList> parseSongListArray(String jsonStr, LogicResult result) throws JSONException {

        ArrayList<DJSongList> results = new ArrayList<>();

        if(jsonStr != null && jsonStr.length() > 2){

            JSONArray songListArray = new JSONArray(jsonStr);
            int len = songListArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject songList = songListArray.getJSONObject(i);
                DJSongList entity = DJSongListParser.parseSongList(songList);

                if(entity != null){
                    results.add(entity);
                }
            }
        }

        return results;
    }

    /**
     * After the superclass handling, only flags 1 (createSongList) and 4 (removeFromCollection)
     * report a message with code 3. Paged loads use flag 325100 and get no message here.
     */
    @Override
    public void onErrorResponse(VolleyError error, int flag) {
        super.onErrorResponse(error, flag);
        switch (flag){
            case 1:
            case 4:
                switch (error.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), 3);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), 3);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + error.getType(), 3);
                        break;
                }
                break;
        }
    }

    /**
     * Handles only flag 325100. A successful response whose data string parses to at least one
     * list is passed on with code 32505; a failed result, empty data, an empty list or a printed
     * JSONException produce no callback.
     */
    @Override
    public void onResult(JSONObject response, int flag) {
        switch (flag){
            case 325100:
                try {
                    LogicResult queryResult = parseResponse(response);
                    if(queryResult.isSuccess()){
                        String listsString = getDataString(response);

                        if(!TextUtils.isEmpty(listsString)){
                            ArrayList<DJSongList> results = parseSongListArray(listsString,queryResult);

                            if(results != null && results.size() > 0){
                                queryResult.setReturnObject(results);

                                logicCallback(queryResult,32505);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Sends the new list's name with flag 1. On success with a non-empty id in "data", it builds a
     * local entity with zero songs and listeners, an empty photo URL and the cached current user
     * as creator, stores it in DjSongListCache and returns it with code 2. With an empty id, code
     * 2 is still sent without that entity. A failed result gives code 3.
     */
    public void createSongList(final String content) {
        DJSongListApi.getInstance().createSongList(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject response, int flag) {
                switch (flag){
                    case 1:
                        LogicResult queryResult = parseResponse(response);

                        if(queryResult.isSuccess()){
                            String id = response.optString("data");

                            if(!TextUtils.isEmpty(id)){
                                ActionLogger.log("", id, "");

                                DJSongList entity = new DJSongList();
                                entity.setId(id);
                                entity.setName(content);
                                entity.setSongCount(0);
                                entity.setPhotoUrl("");
                                entity.setListenersCount(0L);

                                UserCacheDb cacheDb = new UserCacheDb(MyApplication.getContext(),"client_user_cache8");

                                entity.setCreator(cacheDb.getUser(String.valueOf(UserApi.getUserId())));

                                DjSongListCache.saveSongList(MyApplication.getContext(),entity);

                                queryResult.setReturnObject(entity);
                            }

                            logicCallback(queryResult, 2);
                        } else {
                            logicCallback(queryResult, 3);
                        }
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int flag) {
                // Routes the error through the outer handler with flag 1, where it becomes a code
                // 3 message.
                DJSongListLoader.this.onErrorResponse(error,flag);
            }
        },content,1,tag);
    }

    /**
     * Sends the list id with flag 4. On success the same entity object is handed back with code 5;
     * a failed result gives code 3.
     */
    public void removeFromCollection(final DJSongList entity, final int position) {
        DJSongListApi.getInstance().deleteCollectedSongList(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject response, int flag) {
                LogicResult queryResult = parseResponse(response);

                if(queryResult.isSuccess()){
                    queryResult.setReturnObject(entity);
                    logicCallback(queryResult, 5);
                } else {
                    logicCallback(queryResult, 3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int flag) {
                DJSongListLoader.this.onErrorResponse(error,flag);
            }
        },entity.getId(), 4,tag);
    }
}
