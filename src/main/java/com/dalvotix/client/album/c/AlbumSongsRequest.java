/*
 * Loads an album's song list and the same user's other albums, through the ListLogic base class.
 * loadSongs uses request code 325100, and its replies first go through ListLogic, which this class
 * calls for every code and which uses parseList to turn the data array into Songs. After that
 * comes one extra callback with code 3 and an empty string. loadOtherAlbums uses request code 1,
 * and this class parses that reply into AlbumInfo objects. It reports code 1 with a non-empty
 * list, or code 2 on failure or an empty list.
 */
package com.dalvotix.client.album.c;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumSongsRequest extends ListLogic<Song> {
    /**
     * Passed to parseSong as isExpired; when true, every song parsed afterwards gets sale status
     * -1. It must be set before the song response arrives.
     */
    private boolean playable;

    public AlbumSongsRequest(String s, LogicCallback logicCallback) {
        super(s, logicCallback);
    }

    public void loadSongs(Object... objects) {
        // Expects objects[0] as a String id, objects[1] as an Integer int id and objects[2] as an
        // Integer page. Other types throw ClassCastException, a null Integer throws on unboxing,
        // and fewer than three elements throws ArrayIndexOutOfBoundsException. pageSize 0 leaves
        // the page size out of the request.
        AlbumApi.getInstance().requestSongs(this, 325100, (String) objects[0], (Integer) objects[1], (Integer) objects[2], 0, tag);

    }

    public void loadOtherAlbums(AlbumInfo album) {
        // Asks for at most 10 albums under request code 1.
        AlbumApi.getInstance().requestOtherAlbums(this, 1, album, 10, tag);
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    @Override
    protected ArrayList<Song> parseList(String dataJson, LogicResult logicResult) throws JSONException {
        ArrayList<Song> list = new ArrayList<>();
        // dataJson must be a JSON array of objects. One element that is not an object makes
        // getJSONObject throw, and the whole list fails.
        JSONArray array = new JSONArray(dataJson);
        for (int i = 0; i < array.length(); i++) {
            list.add(parseSong(array.getJSONObject(i), playable, getPlayPage(), getPlaySource()));
        }
        return list;
    }

    public static Song parseSong(JSONObject jsonObj, boolean isExpired, String playPage, String playSource) {
        Song song = new Song();
        song.setId(jsonObj.optInt("songId"));
        song.setType(jsonObj.optString("songKind"));
        song.setName(jsonObj.optString("songName"));
        song.setPrice(jsonObj.optString("price"));
        song.setCreatTime(jsonObj.optString("createTime"));
        song.setFreeListen(jsonObj.optInt("freeListen") == 1);
        song.setPreSale(jsonObj.optInt("isSale") == 1);
        song.setBuy(jsonObj.optInt("isBuy") == 1);
        // When isExpired is true, the payload's saleStatus is ignored and -1 is stored.
        song.setSaleStatus(isExpired ? -1 : jsonObj.optInt("saleStatus"));
        song.setStartTime(jsonObj.optString("startTime"));
        song.setMsg(jsonObj.optString("msg"));

        // As in AlbumInfo.parseJson, a song without a "user" object gets a user with default values.
        JSONObject userJsonObj = jsonObj.optJSONObject("user");
        if (userJsonObj == null) userJsonObj = new JSONObject();
        User user = new User();
        user.setId(userJsonObj.optInt("ID"));
        user.setPhoto(userJsonObj.optString("I"));
        user.setName(userJsonObj.optString("NN"));
        user.setBigv(userJsonObj.optInt("Bigv"));
        song.setUser(user);

        return song;
    }

    @Override
    public void onResponseJson(JSONObject response, int tagCode) {
        // Called for every code, so ListLogic also receives the other-albums replies under code 1
        // before the handling below.
        super.onResponseJson(response, tagCode);
        if (tagCode == 1) {
            LogicResult parseResult = parseResponse(response);
            if (parseResult.isSuccess()) {
                ArrayList<AlbumInfo> albums = parseAlbums(response);
                if (albums == null || albums.size() <= 0)
                    logicCallback(parseResult, 2);
                else {
                    parseResult.setReturnObject(albums);
                    logicCallback(parseResult, 1);
                }
            } else
                logicCallback(parseResult, 2);
        } else if (tagCode == 325100) {// 假回调
            // Runs after ListLogic has already processed the song list for this code.
            logicCallback("", 3);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int tagCode) {
        super.onErrorResponse(error, tagCode);
        if (tagCode == 1)
            logicCallback("", 2);
        else if (tagCode == 325100)// 假回调
            logicCallback("", 3);
    }

    private ArrayList<AlbumInfo> parseAlbums(JSONObject response) {
        JSONArray dataArray = response.optJSONArray("data");
        ArrayList<AlbumInfo> albums = new ArrayList<>();
        // Returns null for a missing or empty array, so onResponseJson reports code 2.
        if (dataArray == null || dataArray.length() == 0)
            return null;
        for (int i = 0; i < dataArray.length(); i++) {
            // An element that fails to parse is skipped, so the result can be shorter than the
            // array; if every element fails, the empty list also leads to code 2.
            try {
                albums.add(AlbumInfo.parseJson(dataArray.optString(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return albums;
    }
}
