/*
 * Searches songs by keyword, then for a chosen song looks up its author's id, name and avatar and
 * asks a share service for a share link. The object is itself the listener for searches, which use
 * request id 1, while the author lookup and the share call use their own anonymous listeners.
 * fetchAuthorImage needs a song whose hash, fileName and album_audio_id are already set, as
 * parseSongList does. On success it chains straight into shareSong, which ends with callback code
 * 1 and the filled song. An answer counts as success only when parseResponse sees status 1 and
 * error_code 0.
 */
package com.dalvotix.client.community.list;

import android.net.Uri;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.community.entity.KuGouSongBookEntity;
import com.dalvotix.client.ums.request.crypto.HashUtil;
import com.dalvotix.client.ums.util.DeviceIdProvider;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongBookRequest extends BaseLogic implements JsonResponseListener2 {

    public SongBookRequest(String tag, LogicCallback l) {
        super(tag, l);
    }

    public void searchSongs(String key, int page, int pageSize) {
        // Requests filed under this tag are cancelled before the new search, and the author lookup
        // and share call use the same tag.
        MyApplication.getRequestQueenManager().cancelAll(tag);
        // LinkedHashMap keeps the parameters in insertion order.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("keyword", key);
        params.put("serverid", "YOUR_APP_ID");
        params.put("filter", "7");
        params.put("inputtype", "1");
        params.put("platform", "AndroidFilter");
        params.put("PrivilegeFilter", "1");
        params.put("area_code", "1");
        params.put("page", String.valueOf(page));
        params.put("pagesize", String.valueOf(pageSize));
        String url = "http://songsearch.example/song_search_v2";
        // Request id 1 routes the answer to onResponseJson and failures to the first case of
        // onErrorResponse.
        HttpRequestHelper.request(SongBookRequest.this, url, params, 1, this.tag);
    }

    public void fetchAuthorImage(final KuGouSongBookEntity song) {
        // 封装请求主体json
        JSONObject paramBody = new JSONObject();
        try {
            paramBody.put("appid", "YOUR_APP_ID");
            paramBody.put("clientver", String.valueOf(610960));
            // The same device id is sent as both mid and key.
            String mid = DeviceIdProvider.getDeviceId(MyApplication.getContext());
            paramBody.put("mid", mid);
            paramBody.put("key", mid);
            paramBody.put("author_image_type", "4,5");
            paramBody.put("album_image_type", "-3");
            // Client time is in whole seconds, so 12345678 ms becomes 12345.
            paramBody.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
            JSONObject dataObj1 = new JSONObject();
            dataObj1.put("album_audio_id", song.album_audio_id);
            JSONObject dataObj2 = new JSONObject();
            dataObj2.put("hash", song.hash);
            JSONObject dataObj3 = new JSONObject();
            dataObj3.put("filename", song.fileName);
            // The data array holds three single-key objects in the order hash, filename, album
            // audio id.
            JSONArray dataArray = new JSONArray();
            dataArray.put(dataObj2);
            dataArray.put(dataObj3);
            dataArray.put(dataObj1);
            paramBody.put("data", dataArray);
            // 发起请求
            HttpRequestHelper.post(new JsonResponseListener2() {
                @Override
                public void onResponseJson(JSONObject json, int what) {
                    LogicResult result = parseResponse(json);
                    if (result.isSuccess()) {
                        JSONArray dataArray = json.optJSONArray("data");
                        if (dataArray != null && dataArray.length() > 0) {

                            // Scans every data entry and each author in it, but stops at the first
                            // non-null author: its fields are copied into the song and the share
                            // request is sent.
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject sub = dataArray.optJSONObject(i);
                                if (sub != null) {
                                    JSONArray authors = sub.optJSONArray("author");
                                    if (authors != null && authors.length() > 0) {
                                        JSONObject author;
                                        for (int j = 0; j < authors.length(); j++) {
                                            author = authors.optJSONObject(j);
                                            if (author != null) {
                                                int author_id = author.optInt
                                                        ("author_id");
                                                String sizable_avatar =
                                                        author.optString("sizable_avatar");
                                                String author_name =
                                                        author.optString("author_name");
                                                song.author_id = author_id;
                                                // An empty avatar stays empty; otherwise the {size}
                                                // placeholder is replaced by 480, so
                                                // ".../{size}/a.jpg" becomes ".../480/a.jpg".
                                                song.author_avatar = ToolUtils.isEmpty
                                                        (sizable_avatar) ?
                                                        "" : sizable_avatar.replace
                                                        ("{size}", "480");
                                                song.author_name = author_name;
                                                shareSong(song, buildShareUrl(song
                                                        .fileName, song.hash, song
                                                        .album_audio_id));
                                                return;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                    // Reached when the answer failed, had no data, or held no non-null author, and
                    // in that case the song keeps its previous author fields.
                    SongBookRequest.this.logicCallback("头像获取失败", 32502);
                }

                @Override
                public void onErrorResponse(VolleyError err, int what) {
                    // Transport errors go to the outer handler with the id received here, where
                    // both 1 and 2 report 32502.
                    SongBookRequest.this.onErrorResponse(err, what);
                }
            }, "http://image-service.example/container/v1/image", paramBody,
                    2, this.tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public LogicResult parseResponse(JSONObject json) {
        // Missing fields read as 0, so an answer without status fails, while a missing error_code
        // alone still allows success. The return code is kept in both cases, so a success carries
        // 0.
        int status = json.optInt("status");
        int error_code = json.optInt("error_code");
        LogicResult result = new LogicResult();
        if (status == 1 && error_code == 0) {
            result.setSuccess(true);
        } else {
            result.setSuccess(false);
        }
        result.setReturnCode(error_code);
        return result;
    }


    @Override
    public void onResponseJson(JSONObject json, int what) {
        LogicResult result = parseResponse(json);
        // Only search answers, with id 1, are handled here, because the other requests bring their
        // own listeners.
        if (what == 1) {
            parseSongList(json, result);
        }
    }

    private void parseSongList(JSONObject json, LogicResult result) {
        if (result.isSuccess()) {
            JSONObject sub = json.optJSONObject("data");
            if (sub != null) {
                JSONArray lists = sub.optJSONArray("lists");
                // A successful answer with an empty or absent lists array falls through to 32503,
                // the same code a failed answer gets.
                if (lists != null && lists.length() > 0) {
                    ArrayList<KuGouSongBookEntity> songList = new ArrayList<KuGouSongBookEntity>();
                    for (int i = 0; i < lists.length(); i++) {
                        KuGouSongBookEntity song = new KuGouSongBookEntity();
                        JSONObject obj = lists.optJSONObject(i);
                        // Server fields map onto the song: AlbumID to album_audio_id, FileHash to
                        // hash, Audioid to audio_id, FileName to fileName. Missing ints become 0
                        // and missing strings become empty.
                        song.album_audio_id = obj.optInt("AlbumID");
                        song.hash = obj.optString("FileHash");
                        song.audio_id = obj.optInt("Audioid");
                        song.fileName = obj.optString("FileName");
                        song.SingerName = obj.optString("SingerName");
                        song.SongName = obj.optString("SongName");
                        song.Privilege = obj.optInt("Privilege");
                        songList.add(song);
                    }
                    result.setReturnObject(songList);
                    logicCallback(result, 32500);
                    return;
                }
            }
        }
        logicCallback(result, 32503);
    }

    @Override
    public void onErrorResponse(VolleyError err, int what) {
        // Search failures and author-lookup failures both report 32502 with a common error text,
        // and other ids are ignored.
        switch (what) {
            case 1:
                logicCallback(getCommonErrString(err), 32502);
                break;
            case 2:
                logicCallback(getCommonErrString(err), 32502);
                break;
            default:
                break;
        }
    }

    /**
     * Starts from an empty base, so the result holds no scheme or host, only the query.
     * Uri.Builder appends the parameters in order and percent-encodes each value, so a space in a
     * file name comes out as %20.
     */
    public String buildShareUrl(String song_name, String hash, int album_id) {
        String mShareUrl = "";
        Uri.Builder urlBuilder = Uri.parse(mShareUrl).buildUpon();
        urlBuilder.appendQueryParameter("action", "single");
        urlBuilder.appendQueryParameter("filename", song_name);
        urlBuilder.appendQueryParameter("hash", hash);
        urlBuilder.appendQueryParameter("issoft", "1");
        urlBuilder.appendQueryParameter("", "wechat");
        urlBuilder.appendQueryParameter("MicroBlog", "2");
        urlBuilder.appendQueryParameter("album_id", String.valueOf(album_id));
        urlBuilder.appendQueryParameter("source_type", "8");
        mShareUrl = urlBuilder.build().toString();
        return mShareUrl;
    }

    public void shareSong(final KuGouSongBookEntity song, String songurl) {
        int cmid = 5;
        String url = "http://share-service.example/app/";
        LinkedHashMap<String, String> parms = new LinkedHashMap<String, String>();
        // The key is built in two hashing steps: the share URL is hashed and lowercased, a fixed
        // prefix is put in front, and the whole string is hashed again.
        String slot = "YOUR_SHARE_SALT" + HashUtil.hash(songurl).toLowerCase();
        String hashkey = HashUtil.hash(slot);
        parms.put("cmid", String.valueOf(cmid));
        parms.put("url", songurl);
        parms.put("", hashkey);
        // cmid 5 and the song URL are sent along with this key, and the anonymous listener handles
        // the answer itself.
        HttpRequestHelper.request(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int what) {
                LogicResult result = parseResponse(json);
                if (result.isSuccess()) {
                    // On success the web share link comes from data and the music link from the
                    // song entity. The filled song goes back with callback code 1, and a failed
                    // answer reports 32502 with an empty message.
                    song.shareWebUrl = json.optString("data");
                    song.shareMusicUrl = song.getMusicUrl();
                    result.setReturnObject(song);
                    logicCallback(result, 1);
                } else {
                    SongBookRequest.this.logicCallback("", 32502);
                }
            }

            @Override
            public void onErrorResponse(VolleyError err, int what) {

            }
        }, url, parms, 2, tag);
    }

}
