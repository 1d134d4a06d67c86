/*
 * Adds keyword song search for claiming a song on top of MusicianApplyRequest and takes over two
 * of its request ids. Any reply with id 1 is parsed as a search result: its songArray becomes Song
 * objects with an attached User, reported as code 1, or as 2 on failure. Replies with id 2 are
 * only checked for standard success and reported as 3 or 4, without the parent's enum parsing.
 * Other ids, such as 3 for apply and update, still go to the parent's handlers.
 */
package com.dalvotix.client.inducted.apply;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 认领歌曲
 */

public class SongSearchRequest extends MusicianApplyRequest implements JsonResponseListener2 {
    public SongSearchRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * 搜索关键字歌曲
     *
     * @param keyWords
     * @param pageIndex
     * @param pageSize
     */
    public void searchSongs(String keyWords, int pageIndex, int pageSize) {
        // Request id 1. The API client fixes the search to yc songs with sort type 0.
        InductedApiClient.getInstance().searchSongs(keyWords, pageIndex, pageSize, this, 1, tag);
    }

    @Override
    public void onResponseJson(JSONObject obj, int requestId) {
        switch (requestId) {
            case 1:
                // Calls this class's own private handleLeadEntity; the parent's method of the same
                // name is private and is never reached from here.
                handleLeadEntity(obj);
                break;
            case 2:
                // Standard success alone decides between 3 and 4; the data object is not read.
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(obj);
                if (logicResult.isSuccess()) {
                    logicCallback(logicResult, 3);
                }else{
                    logicCallback(logicResult, 4);
                }
                break;
            default:
                super.onResponseJson(obj, requestId);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        switch (requestId) {
            case 1:
                // Search errors use code 2, the same code as a failed or empty search.
                logicCallback(getCommonErrString(error), 2);
                break;
            case 2:
                logicCallback(getCommonErrString(error), 4);
                break;
            default:
                super.onErrorResponse(error, requestId);
                break;
        }
    }

    private void handleLeadEntity(JSONObject obj) {
        LogicResult logicResult = ResponseParser.getInstance().parseStandard(obj);
        if (logicResult.isSuccess()) {
            JSONObject dataObject = obj.optJSONObject("data");
            // Success with a missing or empty data object, or without a songArray, falls through
            // to code 2 with the server message.
            if (dataObject != null && dataObject.length() > 0) {
                JSONArray array = dataObject.optJSONArray("songArray");
                if (array != null && array.length() > 0) {
                    List<Song> songs = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject songObj = array.optJSONObject(i);
                        Song song = new Song();
                        // Each field is set only when present and non-null, so absent keys leave
                        // the Song defaults in place.
                        if (!songObj.isNull("songId")) {
                            song.setId(songObj.optInt("songId"));
                        }
                        if (!songObj.isNull("songName")) {
                            song.setName(songObj.optString("songName"));
                        }
                        if (!songObj.isNull("popularity")) {
                            song.setRq(songObj.optLong("popularity"));
                        }
                        // Writer and composer always receive a string, which is empty when the key
                        // is missing or null.
                        song.setWrite(songObj.isNull("songWriter") ? "" : songObj.optString("songWriter"));
                        song.setCompose(songObj.isNull("composer") ? "" : songObj.optString("composer"));
                        int type = songObj.optInt("type");
                        // A present type maps 1 to yc, 2 to fc and any other value to bz, so 3
                        // gives bz. A missing type leaves the song type unset.
                        if (!songObj.isNull("type")) {
                            String typeStr = "bz";
                            if (type == 1) {
                                typeStr = "yc";
                            } else if (type == 2) {
                                typeStr = "fc";
                            }
                            song.setType(typeStr);
                        }
                        // The singer fields fill a fresh User that is attached to each song.
                        User user = new User();
                        if (!songObj.isNull("singerId")) {
                            user.setId(songObj.optInt("singerId"));
                        }
                        if (!songObj.isNull("singer")) {
                            user.setName(songObj.optString("singer"));
                        }
                        if (!songObj.isNull("Bigv")) {
                            user.setBigv(songObj.optInt("Bigv"));
                        }
                        song.setUser(user);
                        songs.add(song);
                    }
                    if (!songs.isEmpty()) {
                        logicResult.setReturnObject(songs);
                        logicCallback(logicResult, 1);
                    }
                    // Returns after any non-empty songArray, whether or not code 1 was sent.
                    return;
                }
            }
        }
        // Code 2 carries only the message string, not the LogicResult.
        logicCallback(logicResult.getMessage(), 2);
    }

}
