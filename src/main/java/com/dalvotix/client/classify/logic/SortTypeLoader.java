/*
 * Loads the style tags for the classify screen through ClassifyApi, and loads the songs for a
 * single style. The type reply can arrive through onResponseJson or onResult, and both delegate to
 * handleResponse with different success codes. handleResponse parses the types, reports them,
 * merges them into the application-wide type cache, and saves the reply's text array in the file
 * cache that loadTypes opens. Song replies for loadRules arrive through either of two listener
 * interfaces; both go to handleSongs, which reports code 1 with the songs and style, or code 2 on
 * any failure.
 */
package com.dalvotix.client.classify.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.JsonResultCallback;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.api.ClassifyApi;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.JavaObjectFileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类页的分类标签加载类
 *
 */
public class SortTypeLoader extends ListLogic<Type> implements JsonResultCallback {

    /**
     * File-backed string list opened by loadTypes; until then it is null, and handleResponse skips
     * saving the texts.
     */
    private JavaObjectFileUtil<ArrayList<String>> textCache;

    public SortTypeLoader(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void loadTypes(Object... pararms) {
        // The arguments are ignored; handleResponse processes only request code 325100, which is
        // the same value passed here.
        ClassifyApi.getInstance().fetchStyles(this, 325100, tag);
        textCache = new JavaObjectFileUtil<>(MyApplication.getContext(), "classify_rule");
    }

    public void loadRules(String style) {
        // Two listener types are supplied, and both forward to handleSongs with the captured
        // style; a transport error reports code 2 with an empty message.
        ClassifyApi.getInstance().fetchSongsByStyleWithCallback(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject response, int requestCode) {
                handleSongs(response, style);
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                logicCallback("", 2);
            }
        }, new com.jalratia.wsing.json.JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response, int requestCode) {
                handleSongs(response, style);
            }
        }, style, 1, 1, tag);
    }

    /**
     * Code 1 carries the songs as the return object and the requested style in str1. A failed
     * result, an empty list or unparsable data reports code 2 with the LogicResult.
     */
    private void handleSongs(JSONObject response, String style) {
        LogicResult result = ResponseParser.getInstance().parse(response);
        if (result.isSuccess()) {
            String songJson = response.optString("data");
            try {
                ArrayList<Song> rules = parseSongs(songJson);
                if (rules.size() == 0) {
                    logicCallback(result, 2);
                } else {
                    result.setStr1(style);
                    result.setReturnObject(rules);
                    logicCallback(result, 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                logicCallback(result, 2);
            }
        } else {
            logicCallback(result, 2);
        }
    }

    @Override
    protected ArrayList<Type> parse(String response, LogicResult result) throws JSONException {
        JSONArray array = new JSONArray(response);
        int size = array.length();
        ArrayList<Type> types = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            types.add(GsonUtil.getInstall().fromJson(array.optString(i), Type.class));
        }

        // An extra entry is appended with a fixed style literal, advert id -1 and white taken from
        // str1, which handleResponse fills from the reply's mv field. It is added only when at
        // least one type was parsed and str1 is non-empty; for example, three parsed types with mv
        // "x" give four entries, and an empty array gives none.
        Type type = new Type();
        type.setWhite(result.getStr1());
        type.setStyle("视频");
        type.setAdvert_id(-1);
        if (types.size() > 0 && !TextUtils.isEmpty(result.getStr1())) {
            types.add(type);
        }

        return types;
    }

    /**
     * Uses the same field mapping as the other song parsers, without play source or creation time;
     * missing fields read as 0 or an empty string.
     */
    protected ArrayList<Song> parseSongs(String data) throws JSONException {
        JSONArray songsArray = new JSONArray(data);
        ArrayList<Song> list = new ArrayList<>();
        int n = songsArray.length();
        for (int i = 0; i < n; i++) {
            JSONObject songObject = songsArray.optJSONObject(i);
            Song song = new Song();
            song.setId(songObject.optInt("songId"));
            song.setName(songObject.optString("songName"));
            song.setType(songObject.optString("songKind"));
            song.setPlayCount(songObject.optLong("playTotal"));
            song.setComments(songObject.optLong("comments"));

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
        // Both entry points share handleResponse, and only the success code differs: 32500 here
        // and 32505 from onResult.
        handleResponse(response, requestCode, 32500);
    }

    @Override
    public void onResult(JSONObject response, int requestCode) {
        handleResponse(response, requestCode, 32505);
    }

    private void handleResponse(JSONObject response, int requestCode, int action) {
        switch (requestCode) {
            // Empty data or an empty type list reports 32503 with the message, an unsuccessful
            // result reports 32504, a JSON error reports 32501 with the server error string, and
            // success reports the action code with the list.
            case 325100:
                try {
                    LogicResult result = parseLogicResult(response);
                    KGLog.d(tag, response.toString());
                    if (result.isSuccess()) {
                        String data = parseDataString(response);
                        // This must be set before parse, which reads str1 to decide whether to add
                        // the extra entry.
                        result.setStr1(response.optString("mv"));
                        if (TextUtils.isEmpty(data)) {
                            logicCallback(result.getMessage(), 32503);
                        } else {
                            ArrayList<Type> types = parse(data, result);
                            if (types == null) {
                                return;
                            }
                            if (types.size() == 0) {
                                logicCallback(result.getMessage(), 32503);
                            } else {
                                result.setReturnObject(types);
                                // The callback runs before the cache step, so it receives the same
                                // Type objects whose like values may be changed just below.
                                logicCallback(result, action);

                                // With no cached list yet, all types are saved, and three specific
                                // style literals get like values 13, 12 and 11. Otherwise, types
                                // not already in the cached list (compared with Type.equals) are
                                // appended and the whole list is saved back, so cached entries
                                // keep their earlier values.
                                if (MyApplication.getInstance().getLogJOFU().getObject() == null) {
                                    ArrayList<Type> saveList = new ArrayList<>();
                                    for (int i = 0; i < types.size(); i++) {
                                        Type type = types.get(i);
                                        if (type.getStyle().equals("流行")) {
                                            type.setLike(13L);
                                        } else if (type.getStyle().equals("古风")) {
                                            type.setLike(12L);
                                        } else if (type.getStyle().equals("欧美")) {
                                            type.setLike(11L);
                                        }
                                        saveList.add(type);
                                    }
                                    MyApplication.getMyApplication().getLogJOFU().saveObject(saveList);
                                } else {
                                    JavaObjectFileUtil<ArrayList<Type>> cache = MyApplication.getMyApplication().getLogJOFU();
                                    if (cache != null) {
                                        ArrayList<Type> cacheList = cache.getObject();
                                        if (cacheList != null) {
                                            for (int i = 0; i < types.size(); i++) {
                                                Type type = types.get(i);
                                                if (!cacheList.contains(type)) {
                                                    cacheList.add(type);
                                                }
                                            }
                                            MyApplication.getMyApplication().getLogJOFU().saveObject(cacheList);
                                        }
                                    }
                                }

                                // If the reply has a non-empty text array, it is saved to
                                // textCache; elements that are not strings are stored in their
                                // string form.
                                JSONArray array = response.optJSONArray("text");
                                if (array != null && array.length() > 0) {
                                    ArrayList<String> texts = new ArrayList<>();
                                    for (int i=0; i<array.length(); i++) {
                                        texts.add(array.optString(i));
                                    }
                                    if (textCache != null) {
                                        textCache.saveObject(texts);
                                    }
                                }
                            }
                        }
                    } else {
                        logicCallback(result.getMessage(), 32504);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logicCallback(getContextString(R.string.server_err), 32501);
                }
                break;
        }
    }
}
