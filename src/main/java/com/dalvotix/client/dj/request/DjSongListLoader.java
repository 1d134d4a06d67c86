/*
 * Sends the song-list requests of the DJ pages through SongListHttpApi and turns their replies
 * into logicCallback codes for the page. Each request carries a request id (cid) that comes back
 * in the reply, and onResponseJson, onErrorResponse and onResult each switch on it: 1 song-list
 * info, 2 check before creating a list, 3 collect, 4 cancel collect, 5 upload, 6 delete songs, and
 * 325100 the songs of a list. The id is how a reply finds its handling, so a request and its case
 * must use the same number. setSongList keeps the copy of the songs that a successful delete hands
 * back.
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
import com.dalvotix.client.dj.DjListDetailActivity2;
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

public class DjSongListLoader extends ListLogic<Song> implements JsonResultCallback {

    /**
     * The page's copy of the list's songs, filled by setSongList and sent back with code 7 after a
     * successful delete; the local songList in the cid 1 cases is a different variable.
     */
    private ArrayList<Song> songList = new ArrayList<Song>();
    private int sourceType;

    public DjSongListLoader(String playDetailSource, BaseLogic.LogicCallback logicCallback) {
        super(playDetailSource, logicCallback);
        // songs loaded for the DJ list detail page get source type 2, all others 0
        if ( !TextUtils.isEmpty(playDetailSource) && playDetailSource.contains(DjListDetailActivity2.class
                .getSimpleName())){
            sourceType = 2;
        }else{
            sourceType = 0;
        }
    }

    /**
     * args[0] must be the list id String and args[1] a Boolean. Fewer arguments, a missing flag or
     * a flag of another type fail with an exception before any request is made. true asks for the
     * recent songs, false for the list's songs. Both use cid 325100, whose reply this class parses
     * only in onResult.
     */
    public void collectOrCancel(Object... args) {
        if ((boolean) args[1]) {
            SongListHttpApi.getInstance()
                    .getRecentSongs(this, 325100, (String) args[0],
                            tag);
        } else {
            SongListHttpApi.getInstance()
                    .getSongListSongs(this, 325100, (String) args[0],
                            tag);
        }
    }

    public void loadSongs(String id) {
        SongListHttpApi.getInstance()
                .addRecentHit(this, 7, id, tag);
    }

    /**
     * Both branches send the same request. The loader passes itself as the second argument only
     * when fromCache is false, and null when it is true.
     */
    public void loadSongList(String id, boolean self, boolean fromCache) {
        if (self) {
            SongListHttpApi.getInstance()
                    .getSongList(this, !fromCache ? this : null, 1, id, tag);
        } else {
            SongListHttpApi.getInstance()
                    .getSongList(this, !fromCache ? this : null, 1, id, tag);
        }
    }

    /**
     * songIds is passed through as given; the reply comes back under cid 6.
     */
    public void deleteSongs(String id, String songIds) {
        SongListHttpApi.getInstance()
                .deleteSongListSong(this, 6, id, songIds, tag);
    }

    public void setSongList(ArrayList<Song> s) {
        songList.clear();
        songList.addAll(s);
    }

    public void createSongList(String newSongListName) {
        SongListHttpApi.getInstance()
                .checkSongListCollection(this, 2,
                        newSongListName, UserApi.getLoginSign(MyApplication.getContext()),
                        tag);
    }

    public void collectSongList(String sign) {
        SongListHttpApi.getInstance()
                .addSongListCollection(this, 3, sign,
                        UserApi.getLoginSign(MyApplication.getContext()),
                        tag);
    }

    public void cancelCollectSongList(String sign) {
        SongListHttpApi.getInstance()
                .deleteSongListCollection(this, 4, sign,
                        UserApi.getLoginSign(MyApplication.getContext()),
                        tag);
    }

    /**
     * If the list cannot be encoded, the exception is only printed and no request is sent, so the
     * caller gets no callback at all.
     */
    public void uploadSongList(DJSongList list, File coverfile) {
        try {
            SongListHttpApi.getInstance()
                    .updateSongList(this, 5, list, coverfile,
                            tag);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * data must be a JSON array, or a JSONException goes up to the caller. Each element becomes
     * one Song, tagged with this loader's source type and the play page and play source known to
     * ListLogic.
     */
    @Override
    protected ArrayList<Song> parseSongs(String data, LogicResult result)
            throws JSONException {
        ArrayList<Song> songs = new ArrayList<Song>();
        JSONArray songsArray = new JSONArray(data);
        for (int i = 0; i < songsArray.length(); i++) {
            JSONObject object = songsArray.getJSONObject(i);
            Song song = SongParser.parseSongWithUser(object);
            song.setSource(sourceType);
            song.setPlayPage(getPlayPage());
            song.setPlaySource(getPlaySource());
            songs.add(song);
        }
        return songs;
    }

    @Override
    public void onResponseJson(JSONObject json, int cid) {
        // The parent handles the reply first; the switch below then adds this class's own
        // callbacks.
        super.onResponseJson(json, cid);
        LogicResult result;
        switch (cid) {
            case 1:
                result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    String data = json.optString("data");
                    // A success without a data part is still reported as a failure, with code 1
                    // and a message.
                    if (TextUtils.isEmpty(data)) {
                        logicCallback("获取歌单信息失败了!", 1);
                        return;
                    }
                    try {
                        DJSongList songList = DJSongListParser
                                .parseSongList(new JSONObject(data));
                        result.setReturnObject(songList);
                        // Code 2 carries the parsed DJSongList as the result's return object.
                        logicCallback(result, 2);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        logicCallback(getContextString(R.string.server_err),
                                1);
                        return;
                    }
                } else {
                    // return code 24: the song list has been deleted
                    if (result.getReturnCode() == 24) {
                        logicCallback(result, 32503);
                    }
                    // This is reached for every failure, so a deleted list gets code 32503 first
                    // and then the general failure code 1 as well.
                    logicCallback(result, 1);
                }
                break;
            case 6:

                result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    // A fresh result carries the page's current songs with code 7, before the
                    // toast text (code 1) and the server's own result (code 6).
                    LogicResult rs = new LogicResult();
                    rs.setReturnObject(songList);
                    logicCallback(rs, 7);
                    logicCallback("删除成功", 1);
                    logicCallback(result, 6);
                } else {
                    logicCallback(result.getMessage(), 1);
                }
                break;
            case 2:
                result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    // Only the check's result is reported here, as 11 on success and 12 on
                    // failure.
                    logicCallback(result, 11);
                } else {
                    logicCallback(result, 12);
                }
                break;
            case 3:
                result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    logicCallback(result, 3);
                    logicCallback("收藏成功", 1);
                } else {
                    logicCallback(result.getMessage(), 1);
                }
                break;
            case 4:
                result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    logicCallback(result, 4);
                    logicCallback("取消收藏成功", 1);
                } else {
                    logicCallback(result.getMessage(), 1);
                }
                break;
            case 5:
                KGLog.d(tag, json.toString());
                result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    logicCallback(result, 5);
                    logicCallback("上传成功", 1);
                } else {
                    logicCallback(result.getMessage(), 1);
                }
                break;
            case 8:
                result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    JSONObject obj = json.optJSONObject("data");
                    // The share count is read from data's "shares", defaulting to 0, and handed
                    // back as a Long with code 8. A failure is reported as code 9.
                    result.setReturnObject(obj.optLong("shares", 0L));
                    logicCallback(result, 8);
                } else {
                    logicCallback(result, 9);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int cid) {
        super.onErrorResponse(error, cid);
        final LogicResult result = new LogicResult();
        switch (cid) {
            case 1:
                // No break: cid 1 falls into the shared handling below, with arg1 1 marking that
                // the failure came from the list-info request.
                result.setArg1(1);
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Every error type ends in code 1 with a message. Only NETWORK gets the network
                // text; SERVER and any other type get the server text.
                switch (error.getType()) {
                    case SERVER:
                        result.setMessage(getContextString(R.string.server_err));
                        logicCallback(result, 1);
                        break;
                    case NETWORK:
                        result.setMessage(getContextString(R.string.other_net_err));
                        logicCallback(result, 1);
                        break;
                    default:
                        result.setMessage(getContextString(R.string.server_err));
                        logicCallback(result, 1);
                        break;
                }
                break;
            // Errors for cid 8, 325100 and any other id get no callback from this class.
            default:
                break;
        }
    }

    @Override
    public void onResult(JSONObject json, int cid) {
        KGLog.d("onCacheResponseJson", "onCacheResponseJson: " + cid);
        LogicResult result;
        switch (cid) {
            case 1:
                result = ResponseParser.getInstance().parse(json);
                if (result.isSuccess()) {
                    String data = json.optString("data");
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            DJSongList songList = DJSongListParser
                                    .parseSongList(new JSONObject(data));
                            result.setReturnObject(songList);
                            logicCallback(result,
                                    2);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 325100:
                result = parseResult(json);
                if (result.isSuccess()) {
                    String data = parseDataString(json);
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            // For example, a data array of three songs is reported with code 32505
                            // holding those three Songs. An empty array or empty data sends
                            // nothing.
                            ArrayList<Song> songs = parseSongs(data, result);
                            if (songs != null && songs.size() > 0) {
                                result.setReturnObject(songs);
                                logicCallback(result,
                                        32505);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
