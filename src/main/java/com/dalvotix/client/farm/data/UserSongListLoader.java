/*
 * Loads pages of online musicians from musician/onlineList and turns each reply item into a Song
 * that carries its user. After ListLogic has parsed a page, onListParsed asks UserAttentionApi for
 * the follow state of that page's users, with this loader as listener and the same tag. Both
 * replies come back through onResponseJson and onErrorResponse, which split them by request code.
 * Only the list request reaches ListLogic's own handling, so follow-state replies never disturb
 * the list.
 */
package com.dalvotix.client.farm.data;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newlive.api.UserAttentionApi;
import com.dalvotix.client.parser.SongParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Pages of the musicians online now, one song each (read from "song" or "Song" with its user).
 * When signed in, each page is followed by the follow state of its users, handed on under code
 * 51 as a map from user id to 1 (followed) or 0.
 */
public class UserSongListLoader extends ListLogic<Song> {
    /**
     * Request code of the page request; every reply or error whose code is not REQ_FOLLOW_STATES
     * is handed to ListLogic.
     */
    private static final int REQ_LIST = 325100;
    /**
     * Must stay different from REQ_LIST, since this code alone keeps a reply away from ListLogic.
     */
    private static final int REQ_FOLLOW_STATES = 2;
    /**
     * Sent as pagesize, so each page asks for up to 20 musicians.
     */
    private static final int PAGE_SIZE = 20;

    public UserSongListLoader(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    /** Asks for page (from 1) of the online musicians of the given type (0 all). */
    public void loadUserSongs(int page, int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageindex", String.valueOf(page));
        params.put("pagesize", String.valueOf(PAGE_SIZE));
        params.put("type", String.valueOf(type));
        params.put("fields", "ID,NN,I,M,YCRQ,FCRQ");
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        HttpRequestHelper.request(this, ApiUrls.apiBaseUrl + "musician/onlineList", params, REQ_LIST, tag);
    }

    @Override
    protected ArrayList<Song> parseDataList(String data, LogicResult result) throws JSONException {
        JSONArray musicians = new JSONArray(data);
        ArrayList<Song> songs = new ArrayList<Song>();
        for (int i = 0; i < musicians.length(); i++) {
            JSONObject item = musicians.getJSONObject(i);
            Song song;
            // The lower-case key is tried first, then "Song". A value whose text is "[]" counts as
            // no song. getString gives the text of a nested object as well as of a string, so new
            // JSONObject reparses either form.
            if (item.has("song") && !"[]".equals(item.getString("song"))) {
                song = SongParser.parseSongWithUser(new JSONObject(item.getString("song")));
            } else if (item.has("Song") && !"[]".equals(item.getString("Song"))) {
                song = SongParser.parseSongWithUser(new JSONObject(item.getString("Song")));
            } else {
                // With no song the musician still gets a row, as an empty Song that carries only
                // the user set below.
                song = new Song();
            }
            // The user is always read from the item itself and replaces any user the song parser
            // attached.
            User user = SongParser.parseUser(item);
            song.setUser(user);
            songs.add(song);
        }
        return songs;
    }

    @Override
    protected void onListParsed(ArrayList<Song> list, JSONObject json) {
        // When not signed in, or when the page is empty, no follow-state request is made and
        // nothing arrives under code 51.
        if (!MyApplication.getInstance().isLogin || list.isEmpty()) {
            return;
        }
        // Ids are joined with commas, for example users 7, 9 and 12 give "7,9,12". Songs without a
        // user are skipped.
        StringBuilder ids = new StringBuilder();
        for (Song song : list) {
            if (song.getUser() != null) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(song.getUser().getId());
            }
        }
        // The reply comes back to onResponseJson with REQ_FOLLOW_STATES.
        UserAttentionApi.getInstance().requestAttention(String.valueOf(UserApi.getUserId()), ids.toString(),
                this, REQ_FOLLOW_STATES, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int reqCode) {
        if (reqCode != REQ_FOLLOW_STATES) {
            super.onResponseJson(json, reqCode);
            return;
        }
        // A null reply, or one with no "data" object, passes nothing on.
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data == null) {
            return;
        }
        Map<String, Integer> states = new HashMap<String, Integer>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String userId = keys.next();
            JSONObject state = data.optJSONObject(userId);
            // Each key is a user id. A state object with AtnFlag true gives 1, anything else gives
            // 0. For example {"7":{"AtnFlag":true},"9":{}} gives 7→1 and 9→0.
            states.put(userId, state != null && state.optBoolean("AtnFlag") ? 1 : 0);
        }
        LogicResult result = new LogicResult();
        result.setSuccess(true);
        result.setReturnObject(states);
        logicCallback(result, 51);
    }

    /** A failed follow-state request leaves the rows as they are; list errors go on as usual. */
    @Override
    public void onErrorResponse(VolleyError error, int reqCode) {
        if (reqCode != REQ_FOLLOW_STATES) {
            super.onErrorResponse(error, reqCode);
        }
    }
}
