/*
 * Sends support, ranking, visitor and song-save requests for songs and users, and turns each reply
 * into a LogicResult for the callback owner. Each request method passes a distinct request code.
 * onResponseJson branches on that code, places numbers in arg1 and arg2 or an object in the return
 * slot, and then calls logicCallback with a result code. After the switch the reply is also passed
 * to the inherited ListLogic onResponseJson, except when the visitor branch returns early.
 * parseList supplies the user entries for that inherited list logic.
 */
package com.dalvotix.client.play.comment;

import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.play.api.MusicPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户列表管理
 *
 */
public class UserListRequest extends ListLogic<User> {

    public UserListRequest(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * 请求用户排名与支持数
     *
     * @param params
     */
    public void loadRankInfo(Object... params) {
        // Arguments are read by position and cast: an Integer type, a String song id and an
        // Integer song kind. Other types throw ClassCastException, and fewer than three arguments
        // throw ArrayIndexOutOfBoundsException.
        int type = (Integer) params[0];
        String songId = (String) params[1];
        int songKind = (Integer) params[2];
        MusicPlayer.getInstance().loadSupportRank(this, 325100, type, songId, songKind, tag);
    }

    /**
     * 请求用户排名与支持数
     *
     * @param param
     * @param type
     */
    public void loadUserPage(int param, String type) {
        // Uses request code 1 and a fixed song kind of 1, and its reply shares the rank branch
        // with loadRankInfo.
        MusicPlayer.getInstance().loadSupportRank(this, 1, param, type, 1, tag);
    }

    /**
     * 歌曲打赏
     */
    public void submitSupport(int songId, String songName, String openId, String msg) {
        MusicPlayer.getInstance().supportSong(this, String.valueOf(songId), songName, openId, 4115, msg);
    }

    /**
     * 请求主页访客榜
     */
    public void loadVisitorRank(int userId) {
        MyHomeApi.getInstance().getUserInfo(this, userId, 1020, tag);
    }

    public void loadSupportState(int songId, String songName) {
        MusicPlayer.getInstance().loadSupportNumber(this, String.valueOf(songId), songName, 4114, tag);
    }

    /**
     * 保存歌曲
     *
     * @param song
     */
    public void saveSong(Song song) {
        MusicPlayer.getInstance().fetchSongInfo(this, 4102, song, tag);
    }

    @Override
    protected ArrayList<User> parseList(String str, LogicResult logicResult)
            throws JSONException {
        // The input text must be a JSON array, because new JSONArray throws JSONException
        // otherwise. The array's length tells parseUsers how many entries to read.
        ArrayList<User> userList = new ArrayList<>();
        SongCommentRequest.parseUsers(userList, str, new JSONArray(str).length());
        return userList;
    }

    @Override
    public void onResponseJson(JSONObject jObj, int requestCode) {
        switch (requestCode) {
            case 1:
            case 325100:
                LogicResult logicResult;
                // Missing keys read as -1, so both values must be present and non-negative.
                // Example: userRank 5 with userSupport 0 reports code 2 with arg1 5 and arg2 0,
                // while a reply without userSupport reports code 3.
                int rank = jObj.optInt("userRank", -1);
                int support = jObj.optInt("userSupport", -1);
                if (rank > -1 && support > -1) {
                    logicResult = new LogicResult();
                    // The request code goes into the return code, so the caller can tell a code 1
                    // reply from a code 325100 reply.
                    logicResult.setReturnCode(requestCode);
                    logicResult.setArg1(rank);
                    logicResult.setArg2(support);
                    logicCallback(logicResult, 2);
                } else {
                    logicCallback("", 3);
                }
                break;
            case 1020:
                try {
                    logicResult = ResponseParser.getInstance().parseStandard(jObj);
                    if (logicResult.isSuccess()) {
                        JSONObject object = jObj.getJSONObject("data");
                        if (object.length() == 0) {
                            // Returning here, rather than breaking, also skips the inherited
                            // onResponseJson call after the switch. A missing data key instead
                            // throws JSONException, which is caught, and that call still runs.
                            return;
                        }
                        logicResult.setReturnObject(SongParser.parseUser(object));
                        logicCallback(logicResult, 100001);
                    }
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4115:
                logicResult = ResponseParser.getInstance().parseStandard(jObj);
                if (logicResult.isSuccess()) {
                    // The data value goes to arg1 and the number value to arg2. A non-success
                    // reply reports 8214 with the same parse result.
                    int songSurpport = jObj.optInt("data");
                    int userSupport = jObj.optInt("number");
                    logicResult.setArg1(songSurpport);
                    logicResult.setArg2(userSupport);
                    logicCallback(logicResult, 8213);
                } else {
                    logicCallback(logicResult, 8214);
                }
                break;
            case 4114:
                logicResult = ResponseParser.getInstance().parseStandard(jObj);
                if (logicResult.isSuccess()) {
                    String dataText = jObj.optString("data");
                    if (!TextUtils.isEmpty(dataText) && dataText.length() > 2) {
                        try {
                            JSONObject object = new JSONObject(
                                    dataText);
                            // getInt throws when the supoort key is absent, and the catch below
                            // absorbs that with no callback. Only this value reaches the caller,
                            // as arg1 with code 8212.
                            int supportMe = object.getInt("supoort");
                            int shareNum = object.optInt("share");
                            logicResult.setArg1(supportMe);
                            logicCallback(logicResult, 8212);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 4102:
                logicResult = ResponseParser.getInstance().parseStandard(jObj);
                if (logicResult.isSuccess()) {
                    String dataText = jObj.optString("data");
                    if (!TextUtils.isEmpty(dataText) && !TextUtils.isEmpty(dataText) && dataText.length() > 2) {
                        dataText = dataText.replace("", "");
                        dataText = dataText.replace("", "");
                        try {
                            JSONObject songJson = new JSONObject(dataText);
                            Song mSong = SongParser.parseSongWithUser(songJson);
                            if (mSong != null) {
                                // The song is cached before it is marked, and a null parse result
                                // is still reported with code 8195.
                                SongCache.saveSong(mSong, MyApplication.getContext());
                                mSong.setFromName("from_success");
                            }
                            logicResult.setReturnObject(mSong);
                            logicCallback(logicResult, 8195);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any non-success reply reports code 8226 with the parse result.
                    logicCallback(logicResult, 8226);
                }
                break;
            default:
                break;
        }
        super.onResponseJson(jObj, requestCode);
    }

}
