/*
 * Builds and sends three song-download HTTP calls: the permission check, the download-URL lookup
 * and the download. Each call puts its parameters in a map and hands them to HttpRequestHelper
 * with the caller's listener, request code and tag. The object keeps no state, and callers share
 * one instance. Each call includes the current user's URL-decoded login sign.
 */
package com.dalvotix.client.songdownload;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class SongDownloadApi {
    private SongDownloadApi() {
    }

    public static SongDownloadApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: class initialization creates the instance on the first getInstance call.
     */
    private static class InstanceHolder {
        static final SongDownloadApi instance = new SongDownloadApi();
    }

    /**
     * 获取下载权限
     */
    public void requestPermission(JsonResponseListener2 jsonresponse, int songid, int songtype, int requestCode, String tag) {
        String apiurl = ApiUrls.apiBaseUrl + "songdownload/getPermission";
        // LinkedHashMap keeps the parameters in insertion order: sign, songtype, songid.
        LinkedHashMap<String, String> paramsPlay = new LinkedHashMap<>();
        paramsPlay.put("sign", URLDecoder.decode(UserApi.getLoginSign(BaseApplication.getBaseContext())));
        paramsPlay.put("songtype", String.valueOf(songtype));
        paramsPlay.put("songid", String.valueOf(songid));

        // requestCode travels with the listener; the presenters choose their response branch by
        // this same number.
        HttpRequestHelper.request(jsonresponse, apiurl, paramsPlay, requestCode,tag);
    }


    /**
     * 获取下载地址
     */
    public void  requestDownloadUrl(JsonResponseListener2 jsonresponse, Song songItem,int requestCode, String tag){
        // This call goes to ApiUrls.kgBaseUrl and sends the song's id, its rq value as incr_id,
        // and its hash, instead of songid and songtype.
        String apiurl = ApiUrls.kgBaseUrl + "api.php?m=WsingApi&f=getDownloadUrl";
        LinkedHashMap paramsPlay = new LinkedHashMap<>();
        paramsPlay.put("sign", URLDecoder.decode(UserApi.getLoginSign(BaseApplication.getBaseContext())));
        paramsPlay.put("id", ""+songItem.getId());
        paramsPlay.put("incr_id", ""+songItem.getRq());
        paramsPlay.put("hash", String.valueOf(songItem.getHash()));

        HttpRequestHelper.request(jsonresponse, apiurl, paramsPlay, requestCode,tag);
    }

    /**
     * 下载
     */
    public void requestDownload(JsonResponseListener2 jsonresponse, int songid, int songtype, int requestCode, String tag) {
        String apiurl = ApiUrls.apiBaseUrl + "songdownload/download";
        LinkedHashMap<String, String> paramsPlay = new LinkedHashMap<>();
        paramsPlay.put("sign", URLDecoder.decode(UserApi.getLoginSign(BaseApplication.getBaseContext())));
        paramsPlay.put("songtype", String.valueOf(songtype));
        paramsPlay.put("songid", String.valueOf(songid));

        HttpRequestHelper.request(jsonresponse, apiurl, paramsPlay, requestCode,tag);
    }
}
