/*
 * Loads the classify page's style categories, merges them into a persisted log list, caches the
 * page's rule text lines, and fetches songs for a single style. load requests the styles and
 * creates the rule cache. Replies come through onResponseJson or onResponse; both run handleTypes
 * and differ only in the success code they report, 32500 or 32505. handleTypes acts only on
 * request code 325100: it reports the parsed types, then updates the application's log store and
 * saves data.text. loadSongsByTag gives the API both listener forms and sends either reply to
 * handleSongs, which reports code 1 with songs or code 2.
 */
package com.dalvotix.client.classify.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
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
 * 类别页请求逻辑
 */
public class TypeRequest extends ListLogic<Type> implements JsonResponseListener {
    /**
     * Created only in load; while it is null, handleTypes skips saving the rule text.
     */
    private JavaObjectFileUtil<ArrayList<String>> ruleCache;

    public TypeRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void load(Object... datas) {
        ClassifyApi.getInstance().fetchStyles(this, 325100, tag);
        ruleCache = new JavaObjectFileUtil<>(MyApplication.getContext(), "classify_rule");
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        handleTypes(response, requestCode, 32500);
    }

    private void handleTypes(JSONObject response, int requestCode, int successCode) {
        if (requestCode == 325100) {
            try {
                LogicResult logicResult = ResponseParser.getInstance().parseStatus(response);
                KGLog.d(tag, response.toString());
                if (logicResult.isSuccess()) {
                    JSONObject data = response.getJSONObject("data");
                    // The mv string must be stored before parseResponse runs, because
                    // parseResponse reads it to build the video entry.
                    logicResult.setStr1(data.optString("mv"));
                    ArrayList<Type> types = parseResponse(data.optString("list"), logicResult);
                    // An empty type list reports 32503 with the status message and skips all
                    // caching.
                    if (types == null || types.size() == 0) {
                        logicCallback(logicResult.getMessage(), 32503);
                    } else {
                        logicResult.setReturnObject(types);
                        // The callback fires before the log store is touched, so the caller gets
                        // the types whatever the saving does.
                        logicCallback(logicResult, successCode);
                        ArrayList<Type> logTypes = MyApplication.getInstance().getLogJOFU().getObject();
                        // With nothing saved yet, every type is copied in, and three named styles
                        // get like values 13, 12 and 11. These are the same Type objects already
                        // handed to the callback, so they change too.
                        if (logTypes == null) {
                            logTypes = new ArrayList<Type>();
                            for (int i = 0; i < types.size(); i++) {
                                Type type = types.get(i);
                                if (type.getStyle().equals("流行")) {
                                    type.setLike(13);
                                } else if (type.getStyle().equals("古风")) {
                                    type.setLike(12);
                                } else if (type.getStyle().equals("欧美")) {
                                    type.setLike(11);
                                }
                                logTypes.add(type);
                            }
                            MyApplication.getMyApplication().getLogJOFU().saveObject(logTypes);
                        } else {
                            JavaObjectFileUtil<ArrayList<Type>> logUtil = MyApplication.getMyApplication().getLogJOFU();
                            if (logUtil != null) {
                                ArrayList<Type> logArray = logUtil.getObject();
                                if (logArray != null) {
                                    for (int i = 0; i < types.size(); i++) {
                                        Type type = types.get(i);
                                        if (!logArray.contains(type)) {
                                            logArray.add(type);
                                        }
                                    }
                                    MyApplication.getMyApplication().getLogJOFU().saveObject(logArray);
                                }
                            }
                        }
                        JSONArray textArray = data.optJSONArray("text");
                        //解析分类页规则字典
                        if (textArray != null && textArray.length() > 0) {
                            // Each entry is kept as a string in array order, and the whole list
                            // replaces the cached rules.
                            ArrayList<String> texts = new ArrayList<>();
                            for (int i = 0; i < textArray.length(); i++) {
                                texts.add(textArray.optString(i));
                            }
                            if (ruleCache != null) {
                                ruleCache.saveObject(texts);
                            }
                        }
                    }
                } else {
                    // A failed status reports 32504 with the server's message.
                    logicCallback(logicResult.getMessage(), 32504);
                }
            } catch (JSONException e) {
                // A missing data object or a malformed list lands here and reports 32501 with the
                // server-error string.
                e.printStackTrace();
                logicCallback(getContextString(R.string.server_err), 32501);
            }
        }
    }

    public void loadSongsByTag(final String style) {
        // Both listener forms send their reply to handleSongs; a network error reports code 2 with
        // an empty message.
        ClassifyApi.getInstance().fetchSongsByStyleWithCallback(
                new JsonResponseListener2() {
                    @Override
                    public void onResponseJson(JSONObject response, int requestCode) {
                        handleSongs(response, style);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int requestCode) {
                        logicCallback("", 2);
                    }
                },
                new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response, int requestCode) {
                        handleSongs(response, style);
                    }
                },
                style, 1, 1, tag);
    }

    private void handleSongs(JSONObject response, String style) {
        LogicResult logicResult = ResponseParser.getInstance().parseStandard(response);
        if (logicResult.isSuccess()) {
            String data = response.optString("data");
            try {
                ArrayList<Song> songs = parseSongs(data);
                if (songs.size() == 0) {
                    logicCallback(logicResult, 2);
                } else {
                    // The style goes back in str1 so the receiver knows which style these songs
                    // belong to.
                    logicResult.setStr1(style);
                    logicResult.setReturnObject(songs);
                    logicCallback(logicResult, 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed song data reports code 2 with the success result object unchanged.
                logicCallback(logicResult, 2);
            }
        } else {
            logicCallback(logicResult, 2);
        }
    }

    @Override
    protected ArrayList<Type> parseResponse(String data, LogicResult logicResult) throws JSONException {
        // Each array element is turned into a Type with Gson. A video entry, with advert id -1 and
        // the mv string as its white value, is added last only when at least one type was parsed
        // and mv is non-empty; for example, five types and a non-empty mv give six entries.
        JSONArray jsonArray = new JSONArray(data);
        int size = jsonArray.length();
        ArrayList<Type> types = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Type type = GsonUtil.getInstall().fromJson(jsonArray.optString(i), Type.class);
            types.add(type);
        }
        Type video = new Type();
        video.setWhite(logicResult.getStr1());
        video.setStyle("视频");
        video.setAdvert_id(-1);
        if (types.size() > 0 && !TextUtils.isEmpty(logicResult.getStr1())) {
            types.add(video);
        }
        return types;
    }

    /**
     * Reads camelCase song keys and, unlike the other song parsers here, does not read popularity.
     */
    public static ArrayList<Song> parseSongs(String data) throws JSONException {
        JSONArray jsonArray = new JSONArray(data);
        ArrayList<Song> songs = new ArrayList<>();
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Song song = new Song();
            song.setId(jsonObject.optInt("songId"));
            song.setName(jsonObject.optString("songName"));
            song.setType(jsonObject.optString("songKind"));
            song.setPlayCount(jsonObject.optLong("playTotal"));
            song.setComments(jsonObject.optLong("comments"));
            User user = new User();
            user.setId(jsonObject.optInt("userId"));
            user.setName(jsonObject.optString("nickname"));
            user.setPhoto(jsonObject.optString("image"));
            song.setUser(user);
            songs.add(song);
        }
        return songs;
    }

    /**
     * Reads snake_case keys, takes song_type as an int, and expects each song to carry a nested
     * user object, from which it also reads bigv.
     */
    public static ArrayList<Song> parseSongList(JSONArray songDatas) {
        ArrayList<Song> songList = new ArrayList<>();
        int size = songDatas.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = songDatas.optJSONObject(i);
            Song song = new Song();
            song.setId(jsonObject.optInt("song_id"));
            song.setName(jsonObject.optString("song_name"));
            song.setType(jsonObject.optInt("song_type"));
            JSONObject user = jsonObject.optJSONObject("user");
            User u = new User();
            u.setId(user.optInt("user_id"));
            u.setName(user.optString("nickname"));
            u.setPhoto(user.optString("image"));
            u.setBigv(user.optInt("bigv"));
            song.setUser(u);
            songList.add(song);
        }
        return songList;
    }

    @Override
    public void onResponse(JSONObject response, int requestCode) {
        handleTypes(response, requestCode, 32505);
    }
}
