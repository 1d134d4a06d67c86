/*
 * Runs the requests for one song list: its songs page by page, its details, checking, adding and
 * removing its collection, updating its information and deleting a song, all through SongListApi
 * with this object as the listener. Each action sends its own request code, and onResponseJson
 * maps the code and the outcome to logicCallback codes, with code 1 used for messages. Cached
 * answers take the same path as fresh ones. The songs field holds a copy that setSongs fills
 * before a delete, and request 6 returns it as callback 7.
 */
package com.dalvotix.client.dj.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.CacheResponseListener;
import com.jalratia.wsing.json.JsonResponseListener;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.parser.SongParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 歌单
 */

public class DJSongListRequest extends ListLogic<Song> implements JsonResponseListener, CacheResponseListener{

    /**
     * setSongs replaces this list's contents instead of keeping the caller's list, so later
     * changes to the caller's list don't reach callback 7.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    /**
     * 设置回调
     */
    public DJSongListRequest(String logicTag, BaseLogic.LogicCallback logicCallback) {
        super(logicTag, logicCallback);
    }

    //加载歌单歌曲，param[0] 为歌单id，param[1] 区分两种请求
    public void loadSongsByType(Object... param){
        SongListApi songListApi = SongListApi.getInstance();
        String listId = (String) param[0];
        // param[1] must be a non-null Boolean, because a null unboxes into a NullPointerException.
        // Both branches use request code 325100.
        Boolean isRecent = (Boolean) param[1];
        if(isRecent)
            songListApi.getRecentSongs(this, 325100,listId,tag);
        else
            songListApi.getSongListSongs(this, 325100,listId,tag);
    }

    /** The page request its screen makes through requestList(id, isRecent, ...): the songs of the list. */
    @Override
    public void load(Object... param) {
        loadSongsByType(param);
    }

    public void fetchSongs(String songListId) {
        // Request code 7 has no case in onResponseJson, so its answer reaches only the superclass
        // handler.
        SongListApi.getInstance().addRecentHit(this,7,songListId,tag);
    }
    
    public void fetchSongsPage(String songListId, boolean isRectent, boolean notShowAnimation) {
        if(isRectent){
            // Both branches use request code 1, whose answer is parsed as a DJSongList. The second
            // argument is this, or null when notShowAnimation is true.
            SongListApi.getInstance().getRecent(this, notShowAnimation ? null : this, 1, songListId, tag);
        } else {
            SongListApi.getInstance().getSongList(this, notShowAnimation ? null : this, 1, songListId, tag);
        }
    }

    public void loadSongsWithFilter(String songlistId,String songId) {
        // Uses request code 6: on success onResponseJson returns the songs stored by setSongs, so
        // call setSongs first.
        SongListApi.getInstance().deleteSongListSong(this, 6, songlistId,songId,tag);
    }

    /**
     * 暂存歌曲，请求 6 成功后随回调 7 返回
     * @param songs
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs.clear();
        this.songs.addAll(songs);
    }

    public void collectSongList(String songListId){
        // Code 2 answers become callback 3 on success and callback 4 on failure.
        SongListApi.getInstance().checkSongListCollection(this, 2, songListId, UserApi.getLoginSign(MyApplication.getContext()),tag);
    }

    public void addToCollect(String songListId) {
        // A code 3 success sends callback 3 and then an empty message on code 1.
        SongListApi.getInstance().addSongListCollection(this, 3, songListId, UserApi.getLoginSign(MyApplication.getContext()),tag);
    }

    public void removeFromCollect(String songListId) {
        SongListApi.getInstance().deleteSongListCollection(this, 4, songListId, UserApi.getLoginSign(MyApplication.getContext()),tag);
    }

    //修改歌单信息
    public void uploadSongList(DJSongList songList, File photoFile) {
        // Only UnsupportedEncodingException is caught, and it is only printed, so no callback
        // reaches the caller in that case.
        try {
            SongListApi.getInstance().updateSongList(this, 5, songList, photoFile,tag);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected ArrayList<Song> parseListData(String currentPage, LogicResult logicResult) throws JSONException {
        ArrayList<Song> result = new ArrayList<>();
        // Each array element goes through SongParser.parseSongWithUser and is added as returned,
        // in server order.
        JSONArray list = new JSONArray(currentPage);
        for (int i = 0; i < list.length(); i++) {
            JSONObject obj = list.getJSONObject(i);
            Song song = SongParser.parseSongWithUser(obj);
            result.add(song);
        }
        return result;
    }

    @Override
    public void onResponse(JSONObject json, int what) {

    }

    /** A cached answer is handled like a fresh one. */
    @Override
    public void onCacheResponseJson(JSONObject json, int what) {
        onResponseJson(json, what);
    }

    @Override
    public void onResponseJson(JSONObject json, int what) {
        // The superclass sees every answer first; then the request code picks the handling.
        super.onResponseJson(json, what);
        switch (what){
            case 1:
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(json);
                if (logicResult.isSuccess()) {
                    String data = json.optString("data");
                    if(TextUtils.isEmpty(data)){
                        // Success with empty data is reported only as an empty message on code 1,
                        // with no list on code 2.
                        logicCallback("", 1);
                    } else {
                        try {
                            logicResult.setReturnObject(DJSongListParser.parse(new JSONObject(data)));
                            logicCallback(logicResult, 2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logicCallback(getContextString(R.string.server_err), 1);
                        }
                    }
                } else {
                    // Return code 24 first raises callback 32503 and then still sends the ordinary
                    // failure on code 1, so code 1 listeners see it too.
                    if(logicResult.getReturnCode()==24){
                        logicCallback(logicResult, 32503);
                    }
                    logicCallback(logicResult, 1);
                }
                break;
                
            case 2:
                logicResult = ResponseParser.getInstance().parseStandard(json);
                if (logicResult.isSuccess()) {
                    logicCallback(logicResult,3);
                } else {
                    logicCallback(logicResult ,4);
                }
                break;
                
            case 3:
                logicResult = ResponseParser.getInstance().parseStandard(json);
                if (logicResult.isSuccess()) {
                    logicCallback(logicResult,3);
                    logicCallback("", 1);
                } else {
                    logicCallback(logicResult.getMessage(), 1);
                }
                break;
                
            //取消收藏
            case 4:
                logicResult = ResponseParser.getInstance().parseStandard(json);
                if (logicResult.isSuccess()) {
                    // An uncollect success reuses callback 4, the same code a failed collection
                    // check reports in case 2.
                    logicCallback(logicResult,4);
                    logicCallback("取消收藏成功", 1);
                } else {
                    logicCallback(logicResult.getMessage(), 1);
                }
                break;
                
            case 5:
                // The raw answer is logged before it is parsed.
                KGLog.d(tag,json.toString());
                logicResult = ResponseParser.getInstance().parseStandard(json);
                if (logicResult.isSuccess()) {
                    logicCallback(logicResult,5);
                    logicCallback("", 1);
                } else {
                    logicCallback(logicResult.getMessage(), 1);
                }
                break;
            case 6:
                logicResult = ResponseParser.getInstance().parseStandard(json);
                if (logicResult.isSuccess()) {
                    // A fresh LogicResult wraps the stored songs, and the callbacks fire in the
                    // order 7, 1, 6.
                    LogicResult logicResultTemp = new LogicResult();
                    logicResultTemp.setReturnObject(songs);
                    logicCallback(logicResultTemp,7);
                    logicCallback("", 1);
                    logicCallback(logicResult,6);
                } else {
                    logicCallback(logicResult.getMessage(), 1);
                }
                break;
            case 8:
                logicResult = ResponseParser.getInstance().parseStandard(json);
                if (logicResult.isSuccess()) {
                    // The share count is read from data.shares and defaults to 0 when absent.
                    long shares = json.optJSONObject("data").optLong("shares", 0);
                    logicResult.setReturnObject(shares);
                    logicCallback(logicResult,8);
                } else {
                    logicCallback(logicResult,9);
                }
                break;

        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int what){
        super.onErrorResponse(volleyError,what);
        LogicResult logicResult = new LogicResult();
        // Code 8 errors are silent. Code 1 sets arg1 to 1 and falls through to the shared message
        // handling of codes 2 to 6, so listeners can tell a failed load from the other failures.
        // Other codes get only the superclass handling.
        switch (what){
            case 8:
                break;
            case 1:
                logicResult.setArg1(1);
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                switch (volleyError.getType()) {
                    case SERVER:
                        logicResult.setMessage(getContextString(R.string.server_err));
                        logicCallback(logicResult, 1);
                        break;
                    case NETWORK:
                        logicResult.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(logicResult, 1);
                        break;
                    // Unknown error types also report the server error message.
                    default:
                        logicResult.setMessage(getContextString(R.string.server_err));
                        logicCallback(logicResult, 1);
                        break;
                }
                break;

        }
    }

}
