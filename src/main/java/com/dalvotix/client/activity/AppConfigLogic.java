/*
 * Each public request method sends one call tagged with its own REQ code. ConfigRequester calls
 * reply through the wrapper made by listener(), while the PopApi and MusicPlayer calls reply to
 * this object directly, and both paths end in onResponseJson or onErrorResponse. onResponseJson
 * switches on the code, checks the status through ResponseParser, decodes the payload with Gson or
 * SongParser, and reports through logicCallback. The only state kept between calls is mainPop, and
 * failures reach the caller only for the codes onErrorResponse handles.
 */
package com.dalvotix.client.activity;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.live_audio.entity.LevelEntity;
import com.dalvotix.client.model.MainPopEntity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The main screen's start-up requests (app config, level icons, patch state, musician audit,
 * home pop, personal recommendations, teen mode, song info), made through PopApi, ConfigRequester
 * and MusicPlayer. Each answer goes to the callback under the code MainActivity's
 * onLogicCallback (and TeenyManager / OpenCloseTeenyActivity for the teen mode) reads:
 * 7 app config (arg1: MV cache flag) then 16 (start the audit check), 8/9 level icons, 11 musician audited, 13 patch to clean,
 * 14 song info, 15 passed plates, 10/17 home pop or none, 18/19 recommended songs, 20/21 songs for
 * a new registration, 22/23/24 teen mode (arg1 1 = on) / failure / network error.
 */
public class AppConfigLogic extends BaseLogic implements JsonResponseListener2 {

    /**
     * Each code comes back with its reply and selects the branch in both switches, so the codes
     * must stay distinct.
     */
    private static final int REQ_APP_CONFIG = 1;
    private static final int REQ_LEVEL_ICON = 2;
    private static final int REQ_PATCH = 3;
    private static final int REQ_CHECK_INFO = 4;
    private static final int REQ_MAIN_POP = 5;
    private static final int REQ_RECOMMEND = 6;
    private static final int REQ_NEW_REG = 7;
    private static final int REQ_JUVENILE = 8;
    private static final int REQ_SONG_INFO = 9;

    /** The home pop last received, until MainActivity reports it closed. */
    private MainPopEntity mainPop;

    public AppConfigLogic(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void requestAppConfig() {
        ConfigRequester.getInstance().requestAppHomeConfig(listener(), REQ_APP_CONFIG, tag);
    }

    public void requestLevelIconInfo() {
        PopApi.getInstance().postPlatConfig(this, REQ_LEVEL_ICON, tag);
    }

    /**
     * Makes the same call as requestAppConfig; only the code differs, and it makes the reply be
     * read for clean_patch instead of mv_cache.
     */
    public void requestPatchInfo() {
        ConfigRequester.getInstance().requestAppHomeConfig(listener(), REQ_PATCH, tag);
    }

    public void requestCheckInfo() {
        ConfigRequester.getInstance().requestAuditorWindow(listener(), REQ_CHECK_INFO, tag);
    }

    public void requestMainPop() {
        PopApi.getInstance().postOtherPop(this, REQ_MAIN_POP, tag);
    }

    public void onMainPopFinished() {
        mainPop = null;
    }

    public void requestRecommendSongs(int userId) {
        PopApi.getInstance().postRecommendSongs(this, userId, REQ_RECOMMEND, tag);
    }

    public void requestNewRegSongs(int userId) {
        PopApi.getInstance().postRecommendSongs(this, userId, REQ_NEW_REG, tag);
    }

    public void requestJuvenileMode() {
        PopApi.getInstance().postJuvenileMode(this, REQ_JUVENILE, tag);
    }

    /**
     * The tag parameter hides the tag field, so this request carries the caller's tag rather than
     * the one given to the constructor.
     */
    public void requestSongInfo(Song song, String tag) {
        MusicPlayer.getInstance().fetchSongInfo(this, REQ_SONG_INFO, song, tag);
    }

    /** ConfigRequester takes the http package's listener kind; it hands on to this logic. */
    private com.jalratia.wsing.http.JsonResponseListener listener() {
        // A new wrapper is made per call and forwards both callbacks to this object's methods, so
        // replies from both listener kinds meet in the same switch.
        return new com.jalratia.wsing.http.JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                AppConfigLogic.this.onResponseJson(json, reqCode);
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                AppConfigLogic.this.onErrorResponse(error, reqCode);
            }
        };
    }

    @Override
    public void onResponseJson(JSONObject json, int reqCode) {
        // A null reply is handled like a network error, so only the codes that onErrorResponse
        // handles report anything; the others are dropped.
        if (json == null) {
            onErrorResponse(null, reqCode);
            return;
        }
        LogicResult result;
        // data is read once as an object; when a reply's data is an array or a string this is
        // null, and those branches read json directly.
        JSONObject data = json.optJSONObject("data");
        switch (reqCode) {
            case REQ_APP_CONFIG:
                result = ResponseParser.getInstance().parseStandard(json);
                if (result.isSuccess() && data != null) {
                    // optInt gives 0 when mv_cache is missing.
                    result.setArg1(data.optInt("mv_cache"));
                    // Codes 7 and 16 share one result object; when the status fails or data is
                    // missing neither is sent, so the audit check does not start.
                    logicCallback(result, 7);
                    // the start's config read: MainActivity starts its musician audit check on 16
                    logicCallback(result, 16);
                }
                break;
            case REQ_LEVEL_ICON:
                result = ResponseParser.getInstance().parseStandard(json);
                LevelEntity levelEntity = null;
                if (result.isSuccess() && data != null) {
                    try {
                        // A Gson failure is logged and leaves levelEntity null, which leads to
                        // code 9.
                        levelEntity = GsonUtil.getInstall().fromJson(data.toString(), LevelEntity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (levelEntity != null) {
                    // The raw data JSON travels in str1 alongside the parsed entity.
                    result.setStr1(data.toString());
                    result.setReturnObject(levelEntity);
                    logicCallback(result, 8);
                } else {
                    logicCallback(result, 9);
                }
                break;
            case REQ_PATCH:
                result = ResponseParser.getInstance().parseStandard(json);
                if (result.isSuccess() && data != null) {
                    // The value is boxed so that it can travel as the return object; a missing
                    // clean_patch gives 0.
                    result.setReturnObject(Integer.valueOf(data.optInt("clean_patch")));
                    logicCallback(result, 13);
                }
                break;
            case REQ_CHECK_INFO:
                result = ResponseParser.getInstance().parseStandard(json);
                if (result.isSuccess() && data != null) {
                    // is_pass is stored on every successful reply, 0 included, so a 0 reply
                    // replaces an earlier positive value; only values above 0 send code 11.
                    int isPass = data.optInt("is_pass");
                    PrefsHelper.putInt(MyApplication.getContext(), "musicianAudited", isPass);
                    if (isPass > 0) {
                        logicCallback(result, 11);
                    }
                    JSONArray plates = data.optJSONArray("plates");
                    if (plates != null && plates.length() > 0) {
                        // A second result is parsed from the same reply so that the plate list
                        // does not change the result already sent with code 11.
                        LogicResult plateResult = ResponseParser.getInstance().parseStandard(json);
                        try {
                            // The TypeToken keeps the element type, so Gson builds Plate objects
                            // rather than maps.
                            ArrayList<Plate> list = GsonUtil.getInstall().fromJson(plates.toString(),
                                    new TypeToken<ArrayList<Plate>>() {
                                    }.getType());
                            plateResult.setReturnObject(list);
                            logicCallback(plateResult, 15);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case REQ_MAIN_POP:
                result = ResponseParser.getInstance().parseStandard(json);
                MainPopEntity pop = null;
                // An empty data object counts as no pop and sends 17.
                if (result.isSuccess() && data != null && data.length() > 0) {
                    try {
                        pop = GsonUtil.getInstall().fromJson(data.toString(), MainPopEntity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (pop != null) {
                    // The pop is kept until onMainPopFinished; a reply without a pop leaves any
                    // earlier one in place.
                    mainPop = pop;
                    result.setReturnObject(pop);
                    logicCallback(result, 10);
                } else {
                    logicCallback(result, 17);
                }
                break;
            case REQ_RECOMMEND:
            case REQ_NEW_REG: {
                result = ResponseParser.getInstance().parseStatus(json);
                ArrayList<Song> songs = new ArrayList<Song>();
                // The songs come either as data itself being an array or as data.list. When data
                // is an array, the object read above is null, so the first form applies.
                JSONArray array = json.optJSONArray("data");
                if (array == null && data != null) {
                    array = data.optJSONArray("list");
                }
                if (result.isSuccess() && array != null) {
                    // Items that are not objects, or that SongParser returns null for, are
                    // skipped, so a reply made only of such items counts as no songs.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            Song song = SongParser.parseSongWithUser(item);
                            if (song != null) {
                                songs.add(song);
                            }
                        }
                    }
                }
                // The outcome depends on the parsed list, so a successful reply with no usable
                // songs still sends the empty code. For example, REQ_NEW_REG with three songs
                // sends 20, and REQ_RECOMMEND with none sends 19.
                if (!songs.isEmpty()) {
                    result.setReturnObject(songs);
                    logicCallback(result, reqCode == REQ_RECOMMEND ? 18 : 20);
                } else {
                    logicCallback(result, reqCode == REQ_RECOMMEND ? 19 : 21);
                }
                break;
            }
            case REQ_JUVENILE:
                result = ResponseParser.getInstance().parseStatus(json);
                if (result.isSuccess() && data != null) {
                    // on_off goes in arg1. A failed status or missing data sends 23, while a
                    // network error or null reply sends 24 through onErrorResponse.
                    result.setArg1(data.optInt("on_off"));
                    logicCallback(result, 22);
                } else {
                    logicCallback(result, 23);
                }
                break;
            case REQ_SONG_INFO:
                result = ResponseParser.getInstance().parseStandard(json);
                // Here data holds the song as a string; optString also returns a JSON object value
                // as its text, so both forms reach the parser.
                String songText = json.optString("data");
                // A failed status, empty text, parse exception or null song sends nothing, so the
                // caller gets no callback for that request.
                if (result.isSuccess() && !TextUtils.isEmpty(songText)) {
                    try {
                        Song song = SongParser.parseSongWithUser(new JSONObject(songText));
                        if (song != null) {
                            result.setReturnObject(song);
                            logicCallback(result, 14);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int reqCode) {
        // Only these five codes report failures; errors for the config, patch, audit and song-info
        // requests are dropped.
        switch (reqCode) {
            case REQ_LEVEL_ICON:
                logicCallback(getCommonErrString(error), 9);
                break;
            case REQ_MAIN_POP:
                logicCallback(getCommonErrString(error), 17);
                break;
            case REQ_RECOMMEND:
                logicCallback(getCommonErrString(error), 19);
                break;
            case REQ_NEW_REG:
                logicCallback(getCommonErrString(error), 21);
                break;
            case REQ_JUVENILE:
                logicCallback(getCommonErrString(error), 24);
                break;
            default:
                break;
        }
    }
}
