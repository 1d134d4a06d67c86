/*
 * Builds the song-list HTTP calls of the client. Each public method joins ApiUrls.apiBaseUrl with
 * a fixed path, fills an ordered parameter map or a multipart body, and hands it to
 * HttpRequestHelper with the caller's listener, task code and tag. No method here waits for or
 * reads the reply; the listener receives it, and the task code lets one listener tell replies
 * apart. Calls that act for the logged-in user read the login sign, and sometimes the user id,
 * through UserApi when the request is built, while the collection calls take the sign from the
 * caller. The class keeps no state beyond its single instance.
 */
package com.dalvotix.client.dj.request;

import android.net.Uri;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.myhome.UserApi;
import com.jalratia.wsing.json.CacheResponseListener;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class SongListApi {

    /**
     * Returns the one shared instance. The holder class is initialized only on the first call, and
     * JVM class initialization makes that creation happen once, even when several threads call at
     * the same time.
     */
    public static SongListApi getInstance() {
        return SongListApiHolder.instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private SongListApi() {
    }

    private static class SongListApiHolder {
        static final SongListApi instance = new SongListApi();
    }

    public void addRecentHit(JsonResponseListener2 listener, int taskCode,
                             String songListId, String tag) {
        // Sends only the song-list id under the key id; the reply goes to listener under taskCode.
        String uri = ApiUrls.apiBaseUrl + "recent/addHit";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", songListId);
        HttpRequestHelper.request(listener, uri,
                params, taskCode, tag);
    }

    public void addShareOfSongList(JsonResponseListener2 listener, int taskCode,
                                   String songListId, String tag) {
        String uri = ApiUrls.apiBaseUrl + "song/addshareofsonglist";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", songListId);
        HttpRequestHelper.request(listener, uri,
                params, taskCode, tag);
    }

    /**
     * 获得歌单信息
     */
    public void getSongList(JsonResponseListener2 listener, CacheResponseListener cacheListener, int taskCode,
                            String songListId, String tag) {
        String uri = ApiUrls.apiBaseUrl + "song/getsonglist";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", songListId);
        HttpRequestHelper.request(listener, uri, params, taskCode, tag);
    }

    /**
     * 获取足迹歌单下的歌曲列表
     */
    public void getRecentSongs(JsonResponseListener2 listener, int taskCode, String songListId, String tag) {
        String uri = ApiUrls.apiBaseUrl + "recent/zjSongs";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", songListId);
        // getSongListSongs sends the same two field strings, so songs from both endpoints are
        // requested with the same field set.
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        params.put("userfields", "ID,NN,I");
        HttpRequestHelper.request(listener, uri, params, taskCode, tag);
    }


    /**
     * 获取歌单下的歌曲列表
     */
    public void getSongListSongs(JsonResponseListener2 listener, int taskCode, String songListId, String tag) {
        String uri = ApiUrls.apiBaseUrl + "song/getsonglistsong";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", songListId);
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        params.put("userfields", "ID,NN,I");
        // Only this call adds a fixed version parameter; getRecentSongs sends the same fields
        // without it.
        params.put("version", "6.10.96");
        HttpRequestHelper.request(listener, uri, params, taskCode, tag);
    }

    /**
     * 删除歌单里的歌曲
     */
    public void deleteSongListSong(JsonResponseListener2 listener, int taskCode, String songListId,
                                   String songId, String tag) {
        String uri = ApiUrls.apiBaseUrl + "song/deletesonglistsong";
        // The sign and user id are read when the request is built, so they reflect the login state
        // at the moment of the call.
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", songListId);
        // Uri.decode turns percent escapes in the stored sign back into plain characters before
        // the sign goes into the map.
        params.put("sign", Uri.decode(sign));
        params.put("userid", String.valueOf(UserApi.getUserId()));
        params.put("songid", songId);
        HttpRequestHelper.request(listener, uri, params, taskCode, tag);
    }

    /**
     * Unlike deleteSongListSong, the three collection calls take the sign as an argument and send
     * no userid.
     */
    public void checkSongListCollection(JsonResponseListener2 listener, int taskCode, String songListId,
                                        String sign, String tag) {
        String uri = ApiUrls.apiBaseUrl + "song/songlistcollectioncheck";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", songListId);
        params.put("sign", Uri.decode(sign));
        HttpRequestHelper.request(listener, uri, params, taskCode,
                tag);
    }

    public void addSongListCollection(JsonResponseListener2 listener, int taskCode, String songListId,
                                      String sign, String tag) {
        String uri = ApiUrls.apiBaseUrl + "song/songlistcollectionadd";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", songListId);
        params.put("sign", Uri.decode(sign));
        HttpRequestHelper.request(listener, uri, params, taskCode, tag);
    }

    public void deleteSongListCollection(JsonResponseListener2 listener, int taskCode,
                                         String songListId, String sign, String tag) {
        String uri = ApiUrls.apiBaseUrl + "song/songlistcollectiondelete";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", songListId);
        params.put("sign", Uri.decode(sign));
        HttpRequestHelper.request(listener, uri, params, taskCode, tag);
    }

    /**
     * 获取用户足迹
     */
    public void getRecent(JsonResponseListener2 listener, CacheResponseListener cacheListener, int taskCode, String userId, String tag) {
        String uri = ApiUrls.apiBaseUrl + "recent/get";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", userId);
        // The only method in this class that goes through requestWithCache; cacheListener is
        // passed on as given, including when it is null.
        HttpRequestHelper.requestWithCache(listener, cacheListener, uri, params, taskCode, tag);
    }

    /**
     * 修改歌单内容
     */
    public void updateSongList(JsonResponseListener2 listener, int taskCode,
                               DJSongList songList, File file, String tag) throws UnsupportedEncodingException {
        // Uses a multipart body instead of the parameter map so that an optional photo file can
        // travel with the text fields.
        String uri = ApiUrls.apiBaseUrl + "song/updatesonglist";
        MultipartEntity multipartEntity = new MultipartEntity();

        StringBuilder builder = null;
        KGLog.d("photo", "content:" + songList.getDescribe());
        // URLDecoder.decode with a named charset declares UnsupportedEncodingException, which is
        // why this method throws it to its caller.
        multipartEntity.addPart("sign",
                new StringBody(URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext()), "utf-8")));
        // Text parts name UTF-8 explicitly, so titles, labels and descriptions with non-ASCII
        // characters are encoded the same way.
        multipartEntity
                .addPart("id", new StringBody(songList.getId(), Charset.forName("utf-8")));
        // Labels are joined with single spaces: for ["rock", "pop"] the builder holds "rock pop "
        // and deleteCharAt removes the trailing space, giving "rock pop". The size check keeps
        // deleteCharAt from running on an empty builder.
        if (songList.getLabels() != null && songList.getLabels().size() != 0) {
            builder = new StringBuilder();
            ArrayList<String> topicInfo = songList.getLabels();
            for (int i = 0; i < topicInfo.size(); i++) {
                builder.append(topicInfo.get(i));
                builder.append(" ");
            }
            builder.deleteCharAt(builder.length() - 1);
            multipartEntity
                    .addPart(
                            "label",
                            new StringBody(builder.toString(), Charset
                                    .forName("utf-8")));
        } else {
            // A null or empty label list still sends label as an empty string rather than leaving
            // the part out.
            multipartEntity.addPart("label",
                    new StringBody("", Charset.forName("utf-8")));
        }
        multipartEntity.addPart("title", new StringBody(songList.getName(),
                Charset.forName("utf-8")));
        multipartEntity.addPart("content", new StringBody(songList.getDescribe(),
                Charset.forName("utf-8")));
        // Without a file the photo part is left out and only the text fields are sent.
        if (file != null) {
            multipartEntity.addPart("photo", new FileBody(file));
        }
        HttpRequestHelper.postMultipart(listener, uri, multipartEntity, taskCode, tag);
    }

    /**
     * 增加歌单内歌曲
     */
    public void createSongListSong(JsonResponseListener2 listener, int taskCode,
                                   String songListId, String songId, String tag) {
        // Sends the same parameters as deleteSongListSong (id, decoded sign, userid, songid), but
        // to the create path.
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        String uri = ApiUrls.apiBaseUrl + "song/createsonglistsong";
        params.put("id", songListId);
        params.put("sign", Uri.decode(sign));
        params.put("userid", String.valueOf(UserApi.getUserId()));
        params.put("songid", songId);
        HttpRequestHelper.request(listener, uri, params, taskCode, tag);
    }

    public void bulkCollectSongList(JsonResponseListener2 listener, int taskCode,
                                    String idMapJson, String tag) {
        // idMapJson is sent as-is under songList; this method neither builds nor checks the JSON.
        String uri = ApiUrls.apiBaseUrl + "songList/BulkCollect";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("songList", idMapJson);
        HttpRequestHelper.request(listener, uri, params, taskCode,
                tag);
    }
}
