/*
 * Loads pages of a user's own or collected song lists and creates new lists, parsing answers into
 * DJSongList items for a ListLogic. requestSongLists picks the endpoint from its arguments and
 * routes the answer back to this object under request code 325100. parseListData turns each page
 * into items and, when sortType is 1, also stores them in DjSongListCache. createSongList and
 * addSongListToCollect use one-off listeners and report through logicCallback codes 2, 3 and 5.
 */
package com.dalvotix.client.dj.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.myhome.UserApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 歌单列表
 */

public class DJSongListListRequest extends ListLogic<DJSongList>  {

    /**
     * Only the value 1 turns on caching of parsed pages in parseListData; the default is 0.
     */
    private int sortType;

    public DJSongListListRequest(String logicTag,BaseLogic.LogicCallback logicCallback) {
        super(logicTag,logicCallback);
    }

    public void setSortType(int sortType){
        this.sortType = sortType;
    }

    //请求用户或收藏列表
    public void requestSongLists(Object... param){
        DJSongListApi songListApi = DJSongListApi.getInstance();
        // param is positional: [0] page index, [1] page size, [2] request type (1 for own lists, 2
        // for collected lists), [3] user id, all Integers. A wrong type or a short array throws.
        int requestType = (Integer) param[2];
        int userId = (Integer) param[3];
        // Any other request type sends nothing, and no callback follows.
        switch (requestType){
            case 1://用户歌单
                songListApi.requestUserSongLists(this,userId,(Integer)param[0],(Integer)param[1],325100,tag);
                break;
            case 2://收藏歌单
                songListApi.requestCollectedSongLists(this,userId,(Integer)param[0],(Integer)param[1],325100,tag);
                break;
        }
    }

    /**
     * 解析数据
     */
    @Override
    protected ArrayList<DJSongList> parseListData(String currentPage, LogicResult logicResult) throws JSONException {
        ArrayList<DJSongList> songLists = parseSongLists(currentPage, logicResult);
        // Only a non-empty page with sortType 1 is cached, and the cache receives a separate copy
        // of the list.
        if(songLists!=null && songLists.size()>0 && sortType==1){
            ArrayList<DJSongList> songListsTemp = new ArrayList<>();
            songListsTemp.addAll(songLists);
            DjSongListCache.saveSongLists(MyApplication.getContext(),songListsTemp);
            songListsTemp.clear();
        }
        return songLists;
    }

    protected ArrayList<DJSongList> parseSongLists(String currentPage,LogicResult logicResult)throws JSONException{
        ArrayList<DJSongList> result = new ArrayList<>();
        // A null page, or one of at most two characters such as "[]", returns an empty list
        // without parsing.
        if (currentPage == null || currentPage.length() <= 2)
            return result;
        JSONArray list = new JSONArray(currentPage);
        for (int i = 0, size = list.length(); i < size; i++) {
            JSONObject obj = list.getJSONObject(i);
            DJSongList item = DJSongListParser.parse(obj);
            // Lists the parser rejects for their status come back null and are skipped.
            if(item!=null)
                result.add(item);
        }
        return result;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int what){
        super.onErrorResponse(volleyError,what);
        switch (what) {
            // Only request codes 1 and 4, used by createSongList and addSongListToCollect, get an
            // error message here, as callback code 3. Page errors under 325100 get only the
            // superclass handling.
            case 4:
            case 1:
                switch (volleyError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err),3);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err),3);
                        break;
                    default:
                        logicCallback("出现了一个错误:类型为:" + volleyError.getType(),3);
                        break;

                }
            break;
        }
    }

    //创建歌单
    public void createSongList(final String title){
        DJSongListApi.getInstance().createSongList(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int what) {
                // Only request code 1, the one createSongList passes, is handled.
                if(what==1){
                    LogicResult logicResult = parseResponse(json);
                    if(logicResult.isSuccess()){
                        String songlistid = json.optString("data");
                        // An empty data field still reports success on code 2, but no return
                        // object is set.
                        if(!TextUtils.isEmpty(songlistid)){
                            StatisticsReporter.reportStatisticsEvent("",songlistid,"");
                            // The new list is built locally with zero songs and listeners, an
                            // empty cover and the cached signed-in user as creator. It is saved to
                            // DjSongListCache before callers see it.
                            DJSongList songList = new DJSongList();
                            songList.setId(songlistid);
                            songList.setName(title);
                            songList.setSongCount(0);
                            songList.setPhotoUrl("");
                            songList.setListenersCount(0);
                            songList.setCreator(new UserCache(MyApplication.getContext(), "client_user_cache8").getUser(String.valueOf(UserApi.getUserId())));
                            DjSongListCache.saveSongList(MyApplication.getContext(),songList);
                            logicResult.setReturnObject(songList);
                        }
                        logicCallback(logicResult, 2);
                    } else {
                        logicCallback(logicResult, 3);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int what) {
                DJSongListListRequest.this.onErrorResponse(volleyError, what);
            }
        },title,1,tag);
    }

    public void addSongListToCollect(final DJSongList songList, int status){
        // Sends the delete-collection request for the list under request code 4. On success the
        // same list object comes back as callback code 5; otherwise the parsed result comes back
        // as code 3.
        DJSongListApi.getInstance().deleteCollectedSongList(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int what) {
                LogicResult logicResult = parseResponse(json);
                if(logicResult.isSuccess()) {
                    logicResult.setReturnObject(songList);
                    logicCallback(logicResult,5);
                } else {
                    logicCallback(logicResult,3);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int what) {
                DJSongListListRequest.this.onErrorResponse(volleyError, what);
            }
        },songList.getId(),4,tag);
    }
}
