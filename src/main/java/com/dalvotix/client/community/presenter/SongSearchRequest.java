/*
 * Searches songs on a remote song search service and prepares a song for sharing. searchSongs
 * sends a form request under request code 1, which this logic handles itself, answering 32500 with
 * a list of song book entities or 32503 otherwise. fetchAuthorImage posts a JSON body describing
 * one song (code 2) and copies the first author found into the entity. It then builds a share link
 * with buildShareUrl and passes it to shareSong, which signs the link and, on success, returns the
 * entity with its share urls under code 1. Parsed failures in the sharing chain and network errors
 * for codes 1 and 2 report 32502.
 */
package com.dalvotix.client.community.presenter;

import android.net.Uri;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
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

public class SongSearchRequest extends BaseLogic implements JsonResponseListener {

    public SongSearchRequest(String logicTag, LogicCallback callback) {
        super(logicTag, callback);
    }

    public void searchSongs(String query, int page, int size){
        // drop pending requests of this logic before a new search
        MyApplication.getRequestQueenManager().cancelAll(this.tag);
        // A LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String , String > param = new LinkedHashMap<>();
        param.put("keyword", query);
        param.put("serverid", "YOUR_APP_ID");
        param.put("filter", "7");
        param.put("inputtype", "1");
        param.put("platform", "AndroidFilter");
        param.put("PrivilegeFilter", "1");
        param.put("area_code", "1");
        param.put("page", String.valueOf(page));
        param.put("pagesize", String.valueOf(size));
        RequestSender.send(this,"http://songsearch.service.example/song_search_v2",param,1,this.tag);
    }

    /**
     * The body's data array holds three single-key objects in order: hash, filename and
     * album_audio_id. The device id goes in as both mid and key. clienttime is in whole seconds,
     * so 5999 ms becomes 5.
     */
    public void fetchAuthorImage(KuGouSongBookEntity bookEntity){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", "YOUR_APP_ID");
            jsonObject.put("clientver", String.valueOf(69720));
            String mid = DeviceIdProvider.getDeviceId(MyApplication.getContext());
            jsonObject.put("mid",mid);
            jsonObject.put("key", mid);
            jsonObject.put("author_image_type", "4,5");
            jsonObject.put("album_image_type","-3");
            jsonObject.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000L));
            JSONObject jsonAlbumId = new JSONObject();
            jsonAlbumId.put("album_audio_id", bookEntity.album_audio_id);
            JSONObject jsonHash = new JSONObject();
            jsonHash.put("hash", bookEntity.hash);
            JSONObject jsonSongName = new JSONObject();
            jsonSongName.put("filename", bookEntity.fileName);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonHash);
            jsonArray.put(jsonSongName);
            jsonArray.put(jsonAlbumId);
            jsonObject.put("data", jsonArray);
            RequestSender.sendJsonRequest(new JsonResponseListener() {
                @Override
                public void onResponseJson(JSONObject json, int requestType) {
                    // Only the first non-null author object of the first result that has one is
                    // used: it fills the author fields, starts shareSong and returns. 32502 is
                    // therefore sent only when no author is found at all or the status check
                    // fails.
                    if(parseResult(json).isSuccess()){
                        JSONArray jsonData = json.optJSONArray("data");
                        if(jsonData != null && jsonData.length() > 0){
                            for(int i=0;i<jsonData.length();i++){
                                JSONObject jsonResult = jsonData.optJSONObject(i);
                                if(jsonResult != null){
                                    JSONArray authors = jsonResult.optJSONArray("author");
                                    if(authors != null && authors.length() >0){
                                        for(int k=0;k<authors.length();k++) {
                                            JSONObject authorObject = authors.optJSONObject(k);
                                            if (authorObject != null) {
                                                int authorId = authorObject.optInt("author_id");
                                                String sizableAvatar = authorObject.optString("sizable_avatar");
                                                String authorName = authorObject.optString("author_name");
                                                bookEntity.author_id = authorId;
                                                // The {size} placeholder in the avatar url is
                                                // replaced with 480, so .../{size}/a.jpg becomes
                                                // .../480/a.jpg; an empty avatar stays empty.
                                                bookEntity.author_avatar = !ToolUtils.isEmpty(sizableAvatar) ? sizableAvatar.replace("{size}", "480") : "";
                                                bookEntity.author_name = authorName;

                                                // album_audio_id is passed as the third argument,
                                                // which buildShareUrl writes as album_id.
                                                String shareUrl = buildShareUrl(bookEntity.fileName, bookEntity.hash, bookEntity.album_audio_id);
                                                shareSong(bookEntity,shareUrl);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    logicCallback("头像获取失败",32502);
                }

                @Override
                public void onErrorResponse(VolleyError volleyError, int requestType) {
                    SongSearchRequest.this.onErrorResponse(volleyError,requestType);
                }
            }, "http://images.service.example/container/v1/image", jsonObject,2,this.tag);
        } catch (JSONException e) {
            // A JSONException while building the body is only printed; no request is sent and no
            // callback is made.
            e.printStackTrace();
        }
    }

    /**
     * Success needs status 1 and error_code 0. optInt turns missing fields into 0, so {"status":1}
     * succeeds while an empty object fails. error_code becomes the return code either way.
     */
    public LogicResult parseResult(JSONObject jsonObject){
        int status = jsonObject.optInt("status");
        int errorCode = jsonObject.optInt("error_code");
        LogicResult logicResult = new LogicResult();
        if(status == 1 && errorCode == 0){
            logicResult.setSuccess(true);
        }else{
            logicResult.setSuccess(false);
        }
        logicResult.setReturnCode(errorCode);
        return logicResult;
    }

    @Override
    public void onResponseJson(JSONObject json, int requestCode) {
        LogicResult logicResult = parseResult(json);
        switch (requestCode){
            case 1:
                handleSongList(json, logicResult);
                break;

        }
    }

    /**
     * Each entry maps the service's capitalised fields onto a new song book entity, with optInt
     * and optString giving 0 or an empty string for missing fields. A failed status, a missing
     * data object or an empty lists array all end in 32503.
     */
    private void handleSongList(JSONObject json, LogicResult logicResult) {
        if(logicResult.isSuccess()){
            JSONObject jsonData = json.optJSONObject("data");
            if(jsonData != null){
                JSONArray jsonLists = jsonData.optJSONArray("lists");
                if(jsonLists != null && jsonLists.length() > 0){
                    ArrayList<KuGouSongBookEntity> list = new ArrayList<>();
                    for(int i=0;i<jsonLists.length();i++){
                        KuGouSongBookEntity kuGouSongBookEntity = new KuGouSongBookEntity();
                        JSONObject data = jsonLists.optJSONObject(i);
                        kuGouSongBookEntity.album_audio_id = data.optInt("AlbumID");
                        kuGouSongBookEntity.hash = data.optString("FileHash");
                        kuGouSongBookEntity.audio_id = data.optInt("Audioid");
                        kuGouSongBookEntity.fileName = data.optString("FileName");
                        kuGouSongBookEntity.SingerName = data.optString("SingerName");
                        kuGouSongBookEntity.SongName = data.optString("SongName");
                        kuGouSongBookEntity.Privilege = data.optInt("Privilege");
                        list.add(kuGouSongBookEntity);
                    }
                    logicResult.setReturnObject(list);
                    logicCallback(logicResult,32500);
                    return;
                }
            }
        }
        logicCallback(logicResult,32503);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestType) {
        // Both the search (1) and the author-image request (2) report network errors as 32502. The
        // image request reaches this method through its listener's delegation.
        switch (requestType){
            case 1:
                logicCallback(getCommonErrString(volleyError),32502);
                break;
            case 2:
                logicCallback(getCommonErrString(volleyError),32502);
                break;
        }
    }

    /**
     * Builds the share link's query with Uri.Builder, which encodes each value; the filePrivilege
     * argument is written as album_id.
     */
    public String buildShareUrl(String fileName, String fileHash, int filePrivilege) {
        Uri.Builder url = Uri.parse("").buildUpon();
        url.appendQueryParameter("action", "single");
        url.appendQueryParameter("filename", fileName);
        url.appendQueryParameter("hash", fileHash);
        url.appendQueryParameter("issoft", "1");
        url.appendQueryParameter("", "wechat");
        url.appendQueryParameter("MicroBlog", "2");
        url.appendQueryParameter("album_id", String.valueOf(filePrivilege));
        url.appendQueryParameter("source_type", "8");
        return url.build().toString();
    }

    /**
     * The sign is HashUtil.hash of a fixed salt followed by the lowercased HashUtil.hash of the
     * url, so any change to the url from buildShareUrl changes the sign. On success, shareWebUrl
     * takes the data string, shareMusicUrl comes from getMusicUrl, and the entity is returned with
     * code 1. A parsed failure gives 32502.
     */
    public void shareSong(KuGouSongBookEntity bookEntity,String url) {
        LinkedHashMap<String ,String> param = new LinkedHashMap<>();
        // signature over the salted hash of the share url
        String sign = HashUtil.hash("YOUR_SHARE_SIGN_SALT" + HashUtil.hash(url).toLowerCase());
        param.put("cmid", String.valueOf(5));
        param.put("url",url);
        param.put("",sign);
        RequestSender.send(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int requestType) {
                LogicResult logicResult = parseResult(json);
                if(logicResult.isSuccess()){
                    bookEntity.shareWebUrl = json.optString("data");
                    bookEntity.shareMusicUrl = bookEntity.getMusicUrl();
                    logicResult.setReturnObject(bookEntity);
                    logicCallback(logicResult,1);
                }else{
                    logicCallback("",32502);
                }
            }
            @Override
            public void onErrorResponse(VolleyError volleyError, int requestType) {

            }
        },"http://share.service.example/app/",param,2,this.tag);

    }
}
