/*
 * Loads a style's songs through ClassifyApi and parses them into Song objects that carry
 * popularity and the loader's play source and page. It also loads banner adverts for a type id.
 * Song lists go through the ListLogic template and its parse override, while banner replies are
 * picked out in onResponseJson after the template has handled the reply. Banner results reach the
 * callback with code 1 and a list of Banner objects. When the request fails or no banner can be
 * read, the callback gets code 2 with the LogicResult.
 */
package com.dalvotix.client.classify.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.classify.api.ClassifyApi;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.net.ServerException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortSongLoader extends ListLogic<Song> {

    public SortSongLoader(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void loadByName(Object... paramters) {
        // Only index 0 is read, and it must be a String; the other arguments to fetchSongsByStyle
        // are fixed.
        ClassifyApi.getInstance().fetchSongsByStyle(this, (String) paramters[0], 1, 325100, tag);
    }

    public void loadByType(int typeId) {
        ClassifyApi.getInstance().fetchAdvert(this, typeId, 1, tag);
    }

    @Override
    protected ArrayList<Song> parse(String response, LogicResult result) throws JSONException {
        JSONArray songsArray = new JSONArray(response);
        ArrayList<Song> list = new ArrayList<Song>();
        for (int i = 0, n = songsArray.length(); i < n; i++) {
            JSONObject songObject = songsArray.optJSONObject(i);
            Song song = new Song();
            song.setId(songObject.optInt("songId"));
            song.setName(songObject.optString("songName"));
            song.setType(songObject.optString("songKind"));
            song.setPlayCount(songObject.optLong("playTotal"));
            song.setComments(songObject.optLong("comments"));
            song.setRq(songObject.optLong("popularity"));
            // Play source and page come from the loader's inherited settings and are set on every
            // parsed song.
            song.setPlaySource(getPlaySource());
            song.setPlayPage(getPlayPage());

            User user = new User();
            user.setId(songObject.optInt("userId"));
            user.setName(songObject.optString("nickname"));
            user.setPhoto(songObject.optString("image"));
            song.setUser(user);
            list.add(song);
        }
        return list;
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        // The template handles the reply first; then request code 1 is checked for banners, and
        // other codes get no further handling here.
        super.onResponseJson(response, requestCode);
        LogicResult logicResult = ResponseParser.getInstance().parse(response);
        switch (requestCode) {
            case 1:
                if (logicResult.isSuccess()) {
                    try {
                        String data = response.optString("data");
                        ArrayList<Banner> banners = parseBanners(data);
                        if (banners.size() == 0) {
                            logicCallback(logicResult, 2);
                        } else {
                            logicResult.setReturnObject(banners);
                            logicCallback(logicResult, 1);
                        }
                    } catch (ServerException e) {
                        e.printStackTrace();
                        logicCallback(logicResult, 2);
                    }
                } else {
                    logicCallback(logicResult, 2);
                }
                break;
        }
    }

    /**
     * Returns a non-empty list or throws. Null or empty data skips parsing, JSON errors are
     * rethrown as ServerException, and an empty result also throws. Absent or JSON-null fields are
     * left unset on the Banner; for example, {"id":"5","url":null} yields a Banner with only its
     * id set.
     */
    private ArrayList<Banner> parseBanners(String data) throws ServerException {
        ArrayList<Banner> banners = new ArrayList<>();
        if (data != null && data.length() > 0) {
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0, z = array.length(); i < z; i++) {
                    JSONObject object = array.getJSONObject(i);
                    Banner banner = new Banner();
                    if (!object.isNull("id")) {
                        banner.setId(object.getString("id"));
                    }
                    if (!object.isNull("title")) {
                        banner.setTitle(object.getString("title"));
                    }
                    if (!object.isNull("thumb")) {
                        banner.setImgUrl(object.getString("thumb"));
                    }
                    if (!object.isNull("url")) {
                        banner.setLinkUrl(object.getString("url"));
                    }
                    if (!object.isNull("url_type")) {
                        banner.setBehaviorType(object.getString("url_type"));
                    }
                    banners.add(banner);
                }
            } catch (JSONException e) {
                throw new ServerException("Json解析异常");
            }
        }
        if (banners.size() == 0) {
            throw new ServerException("data数据为空");
        }
        return banners;
    }
}
