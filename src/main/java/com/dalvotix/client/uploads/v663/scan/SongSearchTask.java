/*
 * Sends two kinds of requests through HttpRequestHelper, a keyword song search (request code 1)
 * and an audio detail lookup (request code 2), and turns their JSON replies into OriSong objects.
 * Replies arrive in onResponseJson, where parseResult decides success from status and error_code
 * before the request code picks a parser. Results reach the caller through logicCallback with code
 * 1 (song list), 2 (search failed), 3 (lyrics and composer) or 4 (detail failed), and network
 * errors map to the same failure codes. All requests share the task's tag, which searchSongs uses
 * to cancel earlier ones.
 */
package com.dalvotix.client.uploads.v663.scan;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.BaseLogic.LogicCallback;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.ums.util.DeviceIdProvider;
import com.dalvotix.client.uploads.v663.model.OriSong;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongSearchTask extends BaseLogic implements JsonResponseListener2 {

    public SongSearchTask(String tag, LogicCallback callback) {
        super(tag, callback);

    }

    /**
     * Cancels every pending request with this tag, detail lookups included, then asks for the
     * first page of 30 results.
     */
    public void searchSongs(String keyword) {
        //取消之前的搜索
        MyApplication.getRequestQueenManager().cancelAll(tag);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("keyword", keyword);
        params.put("serverid", "YOUR_APP_ID");
        params.put("page", String.valueOf(1));
        params.put("pagesize", String.valueOf(30));
        HttpRequestHelper.request(this, "http://songsearch.example/song_search_v2", params, 1, tag);
    }

    /**
     * Posts a JSON body whose data array holds three objects, one each for album_audio_id,
     * audio_id and hash. The device id fills both mid and key, and clienttime is in whole seconds,
     * so 5500 ms becomes "5".
     */
    public void requestAudioDetail(int albumAudioId, int audioId, String songHash) {

        try {
            JSONObject root = new JSONObject();
            root.put("appid", "YOUR_APP_ID");
            root.put("clientver", String.valueOf(610960));
            String unique = DeviceIdProvider.getDeviceId(MyApplication.getContext());
            root.put("mid", unique);
            root.put("key", unique);
            root.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
            JSONObject albumAudio = new JSONObject();
            albumAudio.put("album_audio_id", albumAudioId);
            JSONObject audio = new JSONObject();
            audio.put("audio_id", audioId);
            JSONObject hash = new JSONObject();
            hash.put("hash", songHash);
            JSONArray array = new JSONArray();
            array.put(albumAudio);
            array.put(audio);
            array.put(hash);
            root.put("data", array);
            HttpRequestHelper.postJson(this, "http://audio.service.example/v2/album_audio/audio", root, 2, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optInt yields 0 for missing keys, so a reply without status fails, while {"status":1}
     * without error_code succeeds with return code 0.
     */
    public LogicResult parseResult(JSONObject root) {
        int status = root.optInt("status");
        int errCode = root.optInt("error_code");
        LogicResult logicResult = new LogicResult();
        if (status == 1 && errCode == 0) {
            logicResult.setSuccess(true);
        } else {
            logicResult.setSuccess(false);
        }
        logicResult.setReturnCode(errCode);
        return logicResult;
    }

    @Override
    public void onResponseJson(JSONObject root, int reqCode) {
        LogicResult result = parseResult(root);
        // Other request codes are ignored and get no callback.
        switch (reqCode) {
            case 1:
                parseSongList(root, result);
                break;
            case 2:
                parseLyrics(root, result);
                break;
        }
    }

    /**
     * Expects data to be an array of arrays and uses the first JSON object found, where optString
     * turns missing lyrics or composer into "". Failure, missing data or no object at all gives
     * code 4, with arg1 also set to 4.
     */
    private void parseLyrics(JSONObject root, LogicResult result) {
        if (result.isSuccess()) {
            JSONArray data = root.optJSONArray("data");
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONArray array = data.optJSONArray(i);
                    if (array != null && array.length() > 0) {
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject lyJson = array.optJSONObject(j);
                            if (lyJson != null) {
                                OriSong oriSong = new OriSong();
                                oriSong.lyrics = lyJson.optString("lyrics");
                                oriSong.composer = lyJson.optString("composer");
                                result.setReturnObject(oriSong);
                                logicCallback(result, 3);
                                return;
                            }
                        }
                    }
                }
            }
        }
        result.setArg1(4);
        logicCallback(result, 4);
    }

    /**
     * Each entry of data.lists becomes an OriSong with empty lyrics and composer, and optInt turns
     * missing numbers into 0. A successful reply without a non-empty lists array still gives code
     * 2 with the parsed result.
     */
    private void parseSongList(JSONObject root, LogicResult result) {
        if (result.isSuccess()) {
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                JSONArray lists = data.optJSONArray("lists");
                if (lists != null && lists.length() > 0) {
                    ArrayList<OriSong> songs = new ArrayList<>();
                    for (int i = 0; i < lists.length(); i++) {
                        OriSong oriSong = new OriSong();
                        JSONObject item = lists.optJSONObject(i);
                        oriSong.songName = item.optString("OriSongName");
                        oriSong.singerName = item.optString("SingerName");
                        oriSong.composer = "";
                        oriSong.lyrics = "";
                        oriSong.albumId = item.optInt("AlbumID");
                        oriSong.hash = item.optString("FileHash");
                        oriSong.audioId = item.optInt("Audioid");
                        oriSong.fileName = item.optString("FileName");
                        songs.add(oriSong);
                    }
                    result.setReturnObject(songs);
                    logicCallback(result, 1);
                    return;
                }
            }
        }
        logicCallback(result, 2);
    }

    @Override
    public void onErrorResponse(VolleyError error, int reqCode) {
        // Error callbacks carry only the code, no LogicResult.
        switch (reqCode) {
            case 1:
                logicCallback(2);
                break;
            case 2:
                logicCallback(4);
                break;
        }
    }
}
