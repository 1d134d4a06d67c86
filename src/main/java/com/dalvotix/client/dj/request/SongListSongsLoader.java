/*
 * Fetches one song list's details and songs, and sends the related collection, update, share-check
 * and song-delete requests through SongListHttpApi, with this loader as the listener. Each request
 * carries a flag, and onResponseJson switches on that flag to turn the parsed response into
 * logicCallback calls with result codes. onErrorResponse maps transport errors for flags 1 to 6
 * onto code 1. The songs field is filled by setSongs and handed back after a successful flag-6
 * request.
 */
package com.dalvotix.client.dj.request;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResultCallback;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.song.SongParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListSongsLoader extends ListLogic<Song> implements JsonResultCallback {

    /**
     * The loader's own copy of the songs. setSongs replaces it, and a successful flag-6 response
     * returns it with code 7.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    /**
     * 构建一个逻辑类对象
     *
     * @param tag      逻辑类的标志
     * @param callback 逻辑回调
     */
    public SongListSongsLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * args[0] must be a String and args[1] a Boolean. True requests recent songs and false the
     * songs of the list, both with flag 325100.
     */
    public void toggleCollect(Object... args){
        if((Boolean) args[1]){
            SongListHttpApi.getInstance().getRecentSongs(this,325100,(String)args[0],tag);
        }
        else {
            SongListHttpApi.getInstance().getSongListSongs(this,325100,(String)args[0],tag);
        }
    }

    /**
     * 添加热门
     * @param resid 资源ID
     */
    public void addHit(String resid){
        // Flag 7 has no case in onResponseJson, so this response reaches only the superclass
        // handler.
        SongListHttpApi.getInstance().addRecentHit(this, 7, resid, tag);
    }

    /**
     * Sends with flag 1 and passes this loader as the second callback only for pages after the
     * first; otherwise it passes null. isHistory picks the recent-history endpoint over the
     * song-list one.
     */
    public void loadSongsOf(String songListId,boolean isHistory,boolean isFirstPage){
        JsonResultCallback seqCallback = null;
        if(!isFirstPage){
            seqCallback = this;
        }
        if(isHistory){
            SongListHttpApi.getInstance().getRecentHistory(this,seqCallback,1,songListId,tag);
        }
        else {
            SongListHttpApi.getInstance().getSongList(this,seqCallback,1,songListId,tag);
        }
    }

    /**
     * Sends songListId and zjSongs to the delete endpoint with flag 6, which case 6 of
     * onResponseJson handles.
     */
    public void loadSongsPage(String songListId, String zjSongs){
        SongListHttpApi.getInstance().deleteSongListSong(this,6,songListId,zjSongs,tag);
    }

    /**
     * Clears before copying, so the call replaces the stored songs, and later changes to the
     * caller's list don't reach them.
     */
    public void setSongs(ArrayList<Song> songs){
        this.songs.clear();
        this.songs.addAll(songs);
    }

    public void shareSongList(String songListId){
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        SongListHttpApi.getInstance().checkSongListCollection(this,2,songListId,sign,tag);
    }

    public void addCollection(String songListId) {
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        SongListHttpApi.getInstance().addSongListCollection(this,3,songListId,sign,tag);
    }

    public void cancelCollection(String songListId) {
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        SongListHttpApi.getInstance().deleteSongListCollection(this,4,songListId,sign,tag);
    }

    /**
     * An encoding failure while building the body is only printed; no request is sent and no
     * callback follows.
     */
    public void updateSongList(DJSongList entity,File photoFile){
        try {
            SongListHttpApi.getInstance().updateSongList(this,5,entity,photoFile,tag);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ArrayList<Song> parseList(String jsonStr, LogicResult result) throws JSONException {

        // Parses every array element with SongParser.parseSongWithUser and adds whatever it
        // returns. Text that isn't a JSON array throws a JSONException to the caller.
        ArrayList<Song> results = new ArrayList<>();

        JSONArray songList = new JSONArray(jsonStr);

        for (int i = 0; i < songList.length(); i++) {
            JSONObject song = songList.getJSONObject(i);
            results.add(SongParser.parseSongWithUser(song));
        }

        return results;
    }

    @Override
    public void onResponseJson(JSONObject response, int flag) {
        super.onResponseJson(response, flag);
        switch (flag) {
            // On success, empty data yields an empty code 1 message. Otherwise the data is parsed
            // into a DJSongList and sent with code 2, and a parse failure becomes a server-error
            // message with code 1.
            case 1:
                LogicResult queryResult = ResponseParser.getInstance().parse(response);
                if(queryResult.isSuccess()){
                    String data = response.optString("data");
                    if(TextUtils.isEmpty(data)){
                        logicCallback("",1);
                    }
                    else {
                        try {
                            DJSongList songList = DJSongListParser.parseSongList(new JSONObject(data));
                            queryResult.setReturnObject(songList);
                            logicCallback(queryResult,2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            logicCallback(getContextString(R.string.server_err), 1);
                        }
                    }
                }
                else {
                    // Return code 24 adds a code 32503 callback before the usual code 1 failure
                    // callback, so both are delivered.
                    if(queryResult.getReturnCode()==24){
                        logicCallback(queryResult,32503);
                    }
                    logicCallback(queryResult, 1);
                }
                break;
            // Code 3 also follows a flag-3 success, and code 4 a flag-4 success, so the same code
            // can come from different requests.
            case 2:
                queryResult = ResponseParser.getInstance().parse(response);
                if(queryResult.isSuccess()){
                    logicCallback(queryResult,3);
                }
                else {
                    logicCallback(queryResult, 4);
                }
                break;
            case 3:
                queryResult = ResponseParser.getInstance().parse(response);
                if(queryResult.isSuccess()){
                    logicCallback(queryResult,3);
                    logicCallback("",1);
                }
                else {
                    logicCallback(queryResult.getMessage(), 1);
                }
                break;
            case 4:
                queryResult = ResponseParser.getInstance().parse(response);
                if(queryResult.isSuccess()){
                    logicCallback(queryResult,4);
                    logicCallback("取消收藏成功", 1);
                }
                else {
                    logicCallback(queryResult.getMessage(), 1);
                }
                break;
            // As with flags 3, 4 and 6, a success sends its own code followed by a code 1 message,
            // and a failure passes the server's message with code 1.
            case 5:
                KGLog.d(tag,response.toString());
                queryResult = ResponseParser.getInstance().parse(response);
                if(queryResult.isSuccess()){
                    logicCallback(queryResult,5);
                    logicCallback("",1);
                }
                else {
                    logicCallback(queryResult.getMessage(), 1);
                }
                break;
            case 6:
                queryResult = ResponseParser.getInstance().parse(response);
                if(queryResult.isSuccess()){
                    // The order is fixed: the stored songs go out first with code 7, then an empty
                    // code 1 message, then the server result with code 6.
                    LogicResult songListResult = new LogicResult();
                    songListResult.setReturnObject(this.songs);
                    logicCallback(songListResult,7);
                    logicCallback("",1);
                    logicCallback(queryResult,6);
                }
                else {
                    logicCallback(queryResult.getMessage(), 1);
                }
                break;
            case 8://获取分享总数返回回调
                queryResult = ResponseParser.getInstance().parse(response);
                if(queryResult.isSuccess()){
                    // Reads "shares" from the data object, using 0 when the key is missing, and
                    // returns it as a long with code 8; a failed result gives code 9.
                    JSONObject dataObject = response.optJSONObject("data");
                    queryResult.setReturnObject(dataObject.optLong("shares", 0));
                    logicCallback(queryResult, 8);
                }else{//获取分享总数失败回调
                    logicCallback(queryResult, 9);
                }
                break;
        }

    }

    @Override
    public void onErrorResponse(VolleyError error, int flag) {
        super.onErrorResponse(error, flag);

        LogicResult returnResult = new LogicResult();

        // For flag 1, arg1 is set to 1 and the case falls through to the shared branch, so flags 1
        // to 6 all end in a code 1 callback. Any error type other than network gets the
        // server-error text. Other flags get only the superclass handling.
        switch (flag) {
            case 1:
                returnResult.setArg1(1);
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                switch (error.getType()) {
                    case SERVER:
                        returnResult.setMessage(getContextString(R.string.server_err));
                        logicCallback(returnResult, 1);
                        break;
                    case NETWORK:
                        returnResult.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(returnResult, 1);
                        break;
                    default:
                        returnResult.setMessage(getContextString(R.string.server_err));
                        logicCallback(returnResult, 1);
                }
                break;
        }
    }

    /**
     * Ignores every response given to it.
     */
    @Override
    public void onResult(JSONObject response, int flag) {

    }
}
