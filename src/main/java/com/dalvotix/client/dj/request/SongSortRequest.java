/*
 * Sends a song list's new order through DJSongListApi.sortSongs under request code 1. It reports
 * callback 1 on success and callback 2 on a local JSON error, a failed status or a network error.
 */
package com.dalvotix.client.dj.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 歌单歌曲排序请求类
 */

public class SongSortRequest extends BaseLogic implements JsonResponseListener2{

    public SongSortRequest(String logicTag,LogicCallback logicCallback) {
        super(logicTag,logicCallback);
    }

    /**
     * 排序
     * @param userId 用户id
     * @param songlistId 歌单id
     * @param songs 歌曲列表
     */
    public void sortSongs(String userId,String songlistId,ArrayList<Song> songs) {
        try {
            DJSongListApi.getInstance().sortSongs(this,userId,songlistId,songs,1,tag);
        }catch (JSONException e) {
            // A JSONException while building the body fails before any request is sent.
            logicCallback("本地数据异常", 2);
        }
    }

    @Override
    public void onResponseJson(JSONObject json, int what) {
        if (what==1) {
            // Success is judged by parseStatus, not by parseStandard as in the other song-list
            // requests.
            LogicResult logicResult= ResponseParser.getInstance().parseStatus(json);
            if(logicResult.isSuccess())
                logicCallback(logicResult, 1);
            else
                logicCallback(logicResult, 2);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int what) {
        // Only request code 1 is reported; errors for any other code are ignored.
        if (what==1) {
            logicCallback(getCommonErrString(volleyError),2);
        }
    }
}
