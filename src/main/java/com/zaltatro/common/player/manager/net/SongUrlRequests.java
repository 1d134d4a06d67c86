/*
 * Issues the network requests the player needs for a song's playback URL and for listen
 * statistics. fetchSongUrl picks the endpoint from song.isUGC(). Songs that are not UGC go to
 * song/getSongUrl with a hashed token, and UGC songs go to the api.php endpoint with the user's
 * login sign. Both paths deliver through HttpRequestHelper to the given JsonResponseListener2.
 * fetchCircleAudioUrl calls OkHttp directly instead, with redirects disabled so that a 302
 * Location reaches UrlCallback.onRedirect. reportListen sends a listen record and discards the
 * reply.
 */
package com.zaltatro.common.player.manager.net;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.RequestHeaders;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ums.request.crypto.HashUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SongUrlRequests {

    /**
     * In the OkHttp path, requestId carries the HTTP status code, or -1 on a transport failure,
     * rather than an id chosen by the caller.
     */
    public interface  UrlCallback{
        void onSuccess(int requestId, String responseJson);
        void onError(int requestId, IOException e);
        void onRedirect(String location);
    }

    public static void fetchSongUrl(JsonResponseListener2 listener, int requestId, Song song, String tag) {
        if (!song.isUGC()) {
            fetchSongUrlByToken(listener, requestId, song, tag);
        } else {
            fetchUgcUrl(listener, requestId, song, tag);
        }
    }
    public static void fetchCircleAudioUrl(UrlCallback callback, int requestId, Song song, String tag){
        String baseUrl = ApiUrls.apiBaseUrl+"circle/circlemain";

        // The action is written into the raw query string, while appendQueryParameter URL-encodes
        // post_id, hash and type=1 after it.
        Uri uri = Uri.parse(baseUrl+"?"+"action=circle/audio_url").buildUpon()
                .appendQueryParameter("post_id", String.valueOf(song.getPost_id()))
                .appendQueryParameter("hash", song.getHash())
                .appendQueryParameter("type", String.valueOf(1))
                .build();
        String url = uri.toString();

        Request.Builder builder = new Request.Builder();
        // Each header from RequestHeaders is copied onto the OkHttp request by name.
        Map<String, String> headers = RequestHeaders.getHeaders();
        for (String name : headers.keySet()) {
            builder.header(name, headers.get(name));
        }
        Request request = builder.url(url).tag(tag).get().build();

        // With both redirect kinds disabled, OkHttp hands the raw 302 to onResponse instead of
        // following it; 30000 is passed to getHttpBuilder together with the URL.
        OkHttpClientUtil.getInstall().getHttpBuilder(30000, url).followRedirects(false)
                .followSslRedirects(false).build().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(final Call call, final IOException e) {
                        // Both callbacks run on an OkHttp worker thread, not on the caller's
                        // thread.
                        callback.onError(-1, e);
                    }

                    @Override
                    public void onResponse(final Call call, final Response response) throws IOException {

                        int responseCode = response.code();

                        // A 302 with a Location header goes to onRedirect, and one without becomes
                        // an error carrying the status code. Status codes other than 302 and 200
                        // also become an error carrying the status code.
                        if(responseCode == 302){
                            String responseUrl = response.header("Location");
                            response.close();
                            if(!TextUtils.isEmpty(responseUrl)){
                                callback.onRedirect(responseUrl);
                            }else{
                                callback.onError(responseCode,new IOException("responseCode = " + responseCode));
                            }
                        }else if(responseCode == 200){
                            try {
                                // ResponseBody.string() reads and closes the body; only the
                                // LogicResult message reaches onSuccess, with 200 in the requestId
                                // slot.
                                LogicResult parseStandard = ResponseParser.getInstance().parseStandard(new JSONObject(response.body().string()));
                                callback.onSuccess(responseCode, parseStandard.getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure while reading or parsing, invalid JSON included, is
                                // reported as an error carrying code 200.
                                callback.onError(responseCode,new IOException(e));
                            }
                        }else{
                            response.close();
                            callback.onError(responseCode,new IOException("responseCode = " + responseCode));
                        }
                    }
                });
    }

    private static void fetchSongUrlByToken(JsonResponseListener2 listener, int requestId, Song song, String tag) {
        String url = ApiUrls.apiBaseUrl+"song/getSongUrl";
        // A LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("songid", String.valueOf(song.getId()));
        params.put("songtype", song.getType());
        params.put("songfields", "ID,SN,SK,SW,SS,ST,SI,CT,M,S,ZQ,WO,ZC,HY,YG,CK,D,RQ,DD,E,R,RC,SG,C,CS,LV,LG,SY," +
                "UID,PT,SCSR,SC,KM5");
        params.put("userfields", "ID,NN,I,YCRQ,FCRQ");
        // The token is HashUtil.hash of the song id, the song type and a fixed suffix joined
        // without separators; for id 42 and type "fc", the hashed text begins with "42fc".
        String token = String.valueOf(song.getId()) + song.getType() + "TOKEN_SALT_PLACEHOLDER";
        params.put("token", HashUtil.hash(token));
        params.put("from", "com.dalvotix.client.player");
        HttpRequestHelper.request(listener, url, params, requestId, tag);
    }

    /**
     * Uses the same parameters and token as fetchSongUrlByToken but sends them to song/newget,
     * with from put before token; fetchSongUrl never calls it.
     */
    public static void fetchSongUrlNew(JsonResponseListener2 listener, int requestId, Song song, String tag) {

        String url = ApiUrls.apiBaseUrl+"song/newget";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("songid", String.valueOf(song.getId()));
        params.put("songtype", song.getType());
        params.put("songfields", "ID,SN,SK,SW,SS,ST,SI,CT,M,S,ZQ,WO,ZC,HY,YG,CK,D,RQ,DD,E,R,RC,SG,C,CS,LV,LG,SY," +
                "UID,PT,SCSR,SC,KM5");
        params.put("userfields", "ID,NN,I,YCRQ,FCRQ");
        params.put("from", "com.dalvotix.client.player");
        String token = String.valueOf(song.getId()) + song.getType() + "TOKEN_SALT_PLACEHOLDER";
        params.put("token", HashUtil.hash(token));
        HttpRequestHelper.request(listener, url, params, requestId, tag);
    }

    private static void fetchUgcUrl(JsonResponseListener2 listener, int requestId, Song song, String tag) {
        String url = ApiUrls.kgBaseUrl + "api.php";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("m","WsingApi");
        params.put("f", "getSongUrl");
        // The sign comes from the logged-in user through UserApi, and incr_id is taken from
        // song.getRq().
        params.put("sign", UserApi.getLoginSign(MyApplication.getContext()));
        params.put("hash", song.getHash());
        params.put("id", String.valueOf(song.getId()));
        params.put("incr_id",String.valueOf(song.getRq()));
        params.put("from", "com.dalvotix.client.player");

        HttpRequestHelper.request(listener, url, params, requestId, tag);
    }

    public static void reportListen(String songID, String songType,
                                    String singerID, int status, long currentTime,
                                    long totalTime) {
        String url = "https://stats.example/stat.ashx";
        Map<String,String> params = new LinkedHashMap<>();
        params.put("Command", "Listen");
        params.put("songID", songID);
        params.put("songType", songType);
        params.put("singerID", singerID);
        params.put("currentTime", String.valueOf(currentTime));
        params.put("totalTime", String.valueOf(totalTime));
        params.put("status", String.valueOf(status));
        params.put("source", String.valueOf(101));
        params.put("from", "com.dalvotix.client.player");
        // The listener ignores both outcomes, so nothing observes the result; requestId is fixed
        // at 2 and the tag is "Command".
        HttpRequestHelper.request(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int requestId) {
                // Do not handle
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestId) {
                // Do not handle
            }
        }, url, params, 2, "Command");
    }

}
